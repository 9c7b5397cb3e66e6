/*
 * Treats any non-Windows os.name as Unix.
 */
package oracle.ops.mgmt.nativesystem;

/** Stand-in for the native system layer: tells the kind of operating system from os.name. */
public class NativeSystem {

  public boolean isUnixSystem() {
    return !System.getProperty("os.name").startsWith("Windows");
  }
}
