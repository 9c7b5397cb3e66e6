/*
 * Pairs the node list with the arguments a task is built with. Task's context constructor takes
 * the node list out of it.
 */
package oracle.ops.verification.framework.engine.factory.context;

import oracle.ops.verification.framework.engine.factory.data.ExecutableInfo;

/** What a task is created with: the nodes it runs on and its arguments. */
public class VerificationTaskContext {
  private final String[] m_nodeList;
  private final ExecutableInfo m_execInfo;

  public VerificationTaskContext(String[] nodeList, ExecutableInfo execInfo) {
    // The array reference is stored, so later changes to the caller's array show through
    // getNodeList.
    m_nodeList = nodeList;
    m_execInfo = execInfo;
  }

  public String[] getNodeList() {
    return m_nodeList;
  }

  public ExecutableInfo getExecInfo() {
    return m_execInfo;
  }
}
