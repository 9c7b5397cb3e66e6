/*
 * Reads node roles from the HUB_NODES variable on each call. A value that isStringGood accepts
 * makes the cluster big, and the names in that value decide which of the given nodes are hubs.
 */
package oracle.cluster.verification.nodemgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.ops.verification.framework.util.CVUVariableConstants;
import oracle.ops.verification.framework.util.CVUVariables;
import oracle.ops.verification.framework.util.MessageBundle;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * The roles of the cluster's nodes. The clusterware keeps them; here the variable HUB_NODES lists
 * the hub nodes, and a cluster is big when it is set.
 */
public class NodeManager {

  public boolean isBigCluster() {
    return VerificationUtil.isStringGood(CVUVariables.getValue(CVUVariableConstants.HUB_NODES));
  }

  /** The given nodes that are hub nodes; NoSuchNodesException when none is. */
  public String[] getConfiguredHubNodes(String[] nodes) throws NoSuchNodesException {
    // After trimming, the value is split on commas with any spaces around them, so " a , b " gives
    // [a, b]. An unset (null) variable gives an empty list, so no node matches and the exception
    // follows.
    String hubs = CVUVariables.getValue(CVUVariableConstants.HUB_NODES);
    List<String> hubList =
        hubs == null ? List.of() : Arrays.asList(hubs.trim().split("\\s*,\\s*"));
    List<String> hubNodes = new ArrayList<String>();
    for (String node : nodes) {
      if (hubList.contains(node)) {
        hubNodes.add(node);
      }
    }
    // A node array with no hub, or an empty one, ends here rather than returning an empty array.
    if (hubNodes.isEmpty()) {
      throw new NoSuchNodesException(MessageBundle.VERIFICATION.getMessage("5612", true,
          new String[] { VerificationUtil.strArr2String(nodes, ",") }));
    }
    // Hubs keep the order of the given array, and a node listed twice there is returned twice.
    return hubNodes.toArray(new String[0]);
  }
}
