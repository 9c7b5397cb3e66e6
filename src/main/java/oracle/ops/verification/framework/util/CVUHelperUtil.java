/*
 * Gathers, for each node, which bug fixes each installed patch carries. It runs the home's opatch
 * through VerificationCommand and parses the output into per-node tables. Each node's status goes
 * into rs.
 */
package oracle.ops.verification.framework.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.ResultSet;

public class CVUHelperUtil {

  /**
   * Asks the patch tool of the home on each node for the bugs fixed. Each output line "<bug>
   * <patch>" adds the bug to that patch in the node's table; a node where the tool fails gets
   * status 2 with the tool's output as its error.
   */
  public static Hashtable<String, Hashtable<String, List<String>>> getOraclePatchList(
      String[] nodes, String home, String release, ResultSet rs) {
    Trace.out("Getting the patches of home " + home + ", release " + release);
    Hashtable<String, Hashtable<String, List<String>>> nodeWisePatchList =
        new Hashtable<String, Hashtable<String, List<String>>>();
    // The argument array is built once and reused for every node, so all nodes run the same path
    // under home.
    String[] args =
        { "-runexe", new File(home, "OPatch/opatch").getPath() + " lsinventory -bugs_fixed" };
    for (String node : nodes) {
      VerificationCommand cmd = new VerificationCommand(node, args, null);
      cmd.execute();
      if (cmd.getVfyCode() != 0) {
        rs.addResult(node, 2);
        rs.addErrorDescription(node, new ErrorDescription(cmd.getOutput()));
        // A failed node is left out of the returned table, so callers must expect missing keys.
        continue;
      }
      Hashtable<String, List<String>> patchTable = new Hashtable<String, List<String>>();
      for (String line : cmd.getOutput().split("\\R")) {
        String[] tokens = line.trim().split("\\s+");
        // For "12345 67890 fix", patch 67890 gets bug 12345. Lines whose first two tokens are not
        // both digits, such as headers, are skipped.
        if (tokens.length > 1 && tokens[0].matches("\\d+") && tokens[1].matches("\\d+")) {
          patchTable.computeIfAbsent(tokens[1], p -> new ArrayList<String>()).add(tokens[0]);
        }
      }
      // Status 1 is recorded even when no line parsed, which leaves an empty table for the node.
      rs.addResult(node, 1);
      nodeWisePatchList.put(node, patchTable);
    }
    return nodeWisePatchList;
  }
}
