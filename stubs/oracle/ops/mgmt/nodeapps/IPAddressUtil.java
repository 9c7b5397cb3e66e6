// Stand-in for the outside address helper (see README).
package oracle.ops.mgmt.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** Stand-in for the node applications' address helper. */
public class IPAddressUtil {

  /** True for an IPv6 address literal, with or without a %scope suffix; no name is looked up. */
  public static boolean isIPv6AddressString(String addr) {
    String bare = addr.replaceFirst("%.*", "");
    if (bare.indexOf(':') < 0 || !bare.matches("[0-9A-Fa-f:][0-9A-Fa-f:.]*")) {
      return false;
    }
    try {
      return InetAddress.getByName(bare) != null;
    }
    catch (UnknownHostException e) {
      return false;
    }
  }
}
