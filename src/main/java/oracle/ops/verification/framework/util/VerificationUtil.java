/*
 * Static helpers shared by the checks: string joins and tests, and grouping of nodes under a key.
 * It also reads run settings through CVUVariables, keeps a JVM-wide collection-mode flag and looks
 * up a host's address family. Lastly, it checks on each node that a home exists, recording the
 * results in a ResultSet.
 */
package oracle.ops.verification.framework.util;

import java.io.File;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import oracle.cluster.verification.common.CVUException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.ResultSet;

public class VerificationUtil {
  private static boolean s_baselineCollectionMode;

  public static boolean isStringGood(String str) {
    // Null, empty or whitespace-only strings give false.
    return str != null && !str.trim().isEmpty();
  }

  public static String strList2List(List<String> list) {
    return strCollection2String(list);
  }

  public static String strArr2String(String[] arr, String separator) {
    // String.join throws NullPointerException when arr is null.
    return String.join(separator, arr);
  }

  /** The items joined with commas; null gives "". */
  public static String strCollection2String(Collection<String> items) {
    return items == null ? "" : String.join(",", items);
  }

  /** Adds the node to the list that the table keeps under the key. */
  public static void updateResultMap(Hashtable<String, List<String>> table, String key,
      String node) {
    // A key's list is made on first use, so grouping nodes a and b under "hosts: files" yields one
    // list [a, b]; a node added twice appears twice.
    table.computeIfAbsent(key, k -> new ArrayList<String>()).add(node);
  }

  /** The program's folder under the system temporary folder, ending in the separator. */
  public static String getCVUSubDirPath() {
    // With tmpdir /tmp this gives "/tmp/nodecheck/"; the folder is not created here.
    return new File(System.getProperty("java.io.tmpdir"), "nodecheck").getPath() + File.separator;
  }

  public static void traceAndLog(String msg) {
    Trace.out(msg);
  }

  public static String getCRSActiveVersion() {
    return CVUVariables.getValue(CVUVariableConstants.CRS_ACTIVE_VERSION);
  }

  /** On while the start runs a collection. */
  public static boolean isBaselineCollectionMode() {
    return s_baselineCollectionMode;
  }

  public static void setBaselineCollectionMode(boolean baselineCollectionMode) {
    // The flag is static, so it holds for every caller in the JVM until it is set again.
    s_baselineCollectionMode = baselineCollectionMode;
  }

  public static boolean isCVUResource() {
    // parseBoolean is true only for "true" in any letter case; an unset setting gives null and
    // therefore false.
    return Boolean.parseBoolean(CVUVariables.getValue(CVUVariableConstants.CVU_RESOURCE));
  }

  /** True when the host's address is an IPv6 one. */
  public static boolean isIPV6Host(String host) throws CVUException {
    try {
      return InetAddress.getByName(host) instanceof Inet6Address;
    }
    catch (UnknownHostException e) {
      // A name that cannot be resolved becomes a CVUException with message 5613 naming the host.
      throw new CVUException(MessageBundle.VERIFICATION.getMessage("5613", true,
          new String[] { host }));
    }
  }

  /**
   * Records 1 for each node that holds the home; 3 with an error where it does not, and 2 where
   * the node cannot be reached.
   */
  public static void validateOracleHome(String[] nodes, String home, ResultSet rs) {
    ClusterCmd clusterCmd = new ClusterCmd();
    for (String node : nodes) {
      // Built before the check because both the missing-home and the unreachable branch report it.
      String msg = MessageBundle.VERIFICATION.getMessage("5610", true, new String[] { home, node });
      try {
        boolean exists = clusterCmd.fileExists(node, home);
        rs.addResult(node, exists ? 1 : 3);
        if (!exists) {
          rs.addErrorDescription(node, new ErrorDescription(msg));
        }
      }
      catch (ClusterException e) {
        // The node cannot be checked, so it gets 2, with the message and the exception text on a
        // new line.
        rs.addResult(node, 2);
        rs.addErrorDescription(node,
            new ErrorDescription(msg + System.lineSeparator() + e.getMessage()));
      }
    }
  }
}
