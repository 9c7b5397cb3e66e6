/*
 * Supplies the fixed path of the name service switch configuration file.
 */
package oracle.ops.verification.framework.util;

/** The paths of the system files that the Unix checks read. */
public class CommandsUtil {

  public String getNsswitch() {
    return "/etc/nsswitch.conf";
  }
}
