/*
 * Gives out node managers only while a clusterware home is configured. getInstance checks CRS_HOME
 * once, and each getNodeManager call then returns a new NodeManager, which reads HUB_NODES for
 * itself.
 */
package oracle.cluster.verification.nodemgr;

import oracle.ops.verification.framework.util.CVUVariableConstants;
import oracle.ops.verification.framework.util.CVUVariables;
import oracle.ops.verification.framework.util.MessageBundle;
import oracle.ops.verification.framework.util.VerificationUtil;

public class NodeManagerFactory {

  /** Fails when no clusterware is configured, that is when CRS_HOME is empty. */
  public static NodeManagerFactory getInstance() throws NodeManagerFactoryException {
    if (!VerificationUtil.isStringGood(CVUVariables.getValue(CVUVariableConstants.CRS_HOME))) {
      throw new NodeManagerFactoryException(MessageBundle.GLOBAL.getMessage("11421", true));
    }
    // Each call builds a new factory, and no instance is kept between calls.
    return new NodeManagerFactory();
  }

  public NodeManager getNodeManager() {
    return new NodeManager();
  }
}
