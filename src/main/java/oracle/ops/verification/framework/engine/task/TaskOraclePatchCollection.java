/*
 * Collects the patch IDs, and the bug numbers each patch fixes, that are installed in either the
 * clusterware home or a database home on each node, and stores them as collection elements in the
 * task's result set. init reads the COMPONENT argument to choose the home, the release and the
 * collection group; the setters fill the same fields for tasks built from a node list.
 * isTaskApplicable lets the task run only with a usable home. performTask may narrow the node list
 * for a database home, fetches a patch table per node, and adds each patch with a BUG_LIST child.
 */
package oracle.ops.verification.framework.engine.task;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import oracle.cluster.verification.VerificationException;
import oracle.cluster.verification.nodemgr.NoSuchNodesException;
import oracle.cluster.verification.nodemgr.NodeManager;
import oracle.cluster.verification.nodemgr.NodeManagerFactory;
import oracle.cluster.verification.nodemgr.NodeManagerFactoryException;
import oracle.cluster.verification.util.CollectionGroup;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.CollectionElement;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.factory.context.VerificationTaskContext;
import oracle.ops.verification.framework.engine.factory.data.ExecutableArgument;
import oracle.ops.verification.framework.engine.factory.data.ExecutableInfo;
import oracle.ops.verification.framework.storage.StorageException;
import oracle.ops.verification.framework.storage.VerifyStorage;
import oracle.ops.verification.framework.util.CVUHelperUtil;
import oracle.ops.verification.framework.util.CVUVariableConstants;
import oracle.ops.verification.framework.util.CVUVariables;
import oracle.ops.verification.framework.util.VerificationUtil;

/**
 * 
 * This class collects the patches installed on the software component that could be either the CRS home or
 * a database home.
 * 
 */
public class TaskOraclePatchCollection extends Task {

  /**
   * Holds "crs" or "database" as set by init. performTask and the default name and description
   * methods compare it case-insensitively to pick the database path.
   */
  private String m_softwareComponent;

  /**
   * Home whose patches are listed. While it is null or not a good string, isTaskApplicable returns
   * false.
   */
  private String m_softwareComponentHome;

  /**
   * Release passed to CVUHelperUtil.getOraclePatchList: the active CRS version for CRS, or the
   * RAC_VERSION variable for a database.
   */
  private String m_release;

  /**
   * Creates the task from a verification task context
   */
  public TaskOraclePatchCollection(VerificationTaskContext ctx) {
    super(ctx);
  }

  /**
   * Only the COMPONENT argument is used. A value other than CRS or DATABASE (in any case) sets
   * nothing, so the home stays unset and the task is not applicable. Other argument names are
   * traced and skipped. If COMPONENT appears twice, the later recognised value wins.
   */
  protected void init() {
    ExecutableInfo execInfo = m_ctx.getExecInfo();
    for (ExecutableArgument arg : execInfo.getExecutableArgs()) {
      String argName = arg.getArgName();
      String argVal = arg.getArgVal(true);
      if ("COMPONENT".equals(argName)) {
        if ("CRS".equalsIgnoreCase(argVal)) {
          m_softwareComponent = "crs";
          m_softwareComponentHome = m_globalContext.getCRSHome();
          m_release = VerificationUtil.getCRSActiveVersion();
          m_collectionGroup = CollectionGroup.CRS_PATCH_COLLECTION;
        }
        else if ("DATABASE".equalsIgnoreCase(argVal)) {
          m_softwareComponent = "database";
          m_softwareComponentHome = CVUVariables.getValue(CVUVariableConstants.ORACLE_HOME);
          m_release = CVUVariables.getValue(CVUVariableConstants.RAC_VERSION);
          m_collectionGroup = CollectionGroup.DB_PATCH_COLLECTION;
        }
      }
      else {
        Trace.out("unknown argument. name=" + argName + ". value=" + argVal);
      }
    }
  }

  /**
   * Requires a home string, plus either baseline collection mode or running as the CVU resource.
   */
  protected boolean isTaskApplicable() throws VerificationException {
    return VerificationUtil.isStringGood(m_softwareComponentHome)
        && (VerificationUtil.isBaselineCollectionMode() || VerificationUtil.isCVUResource());
  }

  /**
   * Delegates with a null handler and an action-on-completion value of 1.
   */
  public TaskOraclePatchCollection(String[] nodeList) {
    this(nodeList, null, 1);
  }

  public TaskOraclePatchCollection(String[] nodeList, String configFile,
      MultiTaskHandler multiTaskHandler) {
    this(nodeList, multiTaskHandler, 1);
  }

  public TaskOraclePatchCollection(String[] nodeList, MultiTaskHandler multiTaskHandler,
      int actionOnCompletion) {
    super(nodeList, multiTaskHandler, actionOnCompletion);
  }

  public boolean performTask() {
    if (Trace.isLevelEnabled(2)) {
      Trace.out("Performing patch collection... ");
    }
    // Every requested node gets result 1 up front. The failure paths below overwrite all of
    // m_nodeList with 2, even when only the hub subset was queried.
    m_resultSet.addResult(m_nodeList, 1);
    String[] nodeList = m_nodeList;

    if (m_softwareComponent.equalsIgnoreCase("database")) {
      // For a home on ACFS in a big cluster, retrieve the oracle patch list from the hub nodes.
      try {
        VerifyStorage verifyStorage = new VerifyStorage();
        if (verifyStorage.isACFS(m_localNode, m_softwareComponentHome)) {
          VerificationUtil.traceAndLog("Oracle Home " + m_softwareComponentHome
              + " put on ACFS file system");
          NodeManager nodeMgr = NodeManagerFactory.getInstance().getNodeManager();
          if (nodeMgr.isBigCluster()) {
            Trace.out("Getting HUB nodes to retrieve oracle patch list");
            // Replaces only the local node list; m_nodeList still holds the full request and is
            // used for error results.
            nodeList = nodeMgr.getConfiguredHubNodes(m_nodeList);
          }
        }
      }
      catch (StorageException se) {
        // The error text is message 11420 for the home, with the storage exception's message
        // appended on a new line when it has one.
        VerificationUtil.traceAndLog("Failed to retrieve the storage type of  Oracle Home "
            + m_softwareComponentHome);
        String errStr = s_gMsgBundle.getMessage("11420",
            true, new String[] { m_softwareComponentHome });
        if (VerificationUtil.isStringGood(se.getMessage())) {
          errStr += LSEP + se.getMessage();
        }
        m_resultSet.addResult(m_nodeList, 2);
        m_resultSet.addErrorDescription(new ErrorDescription(errStr));
        return false;
      }

      catch (NodeManagerFactoryException nmEx) {
        Trace.out("NodeManagerFactoryException: " + nmEx.getMessage());
        m_resultSet.addResult(m_nodeList, 2);
        m_resultSet.addErrorDescription(new ErrorDescription(nmEx.getMessage()));
        return false;
      }
      catch (NoSuchNodesException ne) {
        // Ignore this exception
        Trace.out("NoSuchNodesException : " + ne.getMessage());
        // A missing-nodes condition ends the task as successful with no patches collected.
        return true;
      }

      // Get Software home Nodes
      ResultSet orclHomeRsltSet = new ResultSet();
      // Checks the home on the chosen nodes into a separate result set. That set's results are
      // merged into the task's, and its success nodes become the only nodes queried for patches.
      VerificationUtil.validateOracleHome(nodeList, m_softwareComponentHome, orclHomeRsltSet);
      m_resultSet.addResultSetData(orclHomeRsltSet);

      nodeList = orclHomeRsltSet.getSuccNodes();
      if (nodeList.length > 0) {
        Trace.out("Software home " + m_softwareComponentHome + " exists on nodes: "
            + Arrays.asList(nodeList));
      }
      else {
        Trace.out("Oracle home does not exists on all the applicable nodes");
        // Fails when the home was found on none of the nodes.
        return false;
      }
    }

    ResultSet resultSet = new ResultSet();
    // Maps each node name to a table of patch ID to the bug numbers that patch fixes.
    Hashtable<String, Hashtable<String, List<String>>> nodeWisePatchList =
        CVUHelperUtil.getOraclePatchList(nodeList, m_softwareComponentHome, m_release, resultSet);
    m_resultSet.addResultSetData(resultSet);

    // Elements are added only if at least one node succeeded. A node absent from the map simply
    // gets no elements.
    if (resultSet.anySuccess()) {
      Enumeration<String> nodes = Collections.enumeration(nodeWisePatchList.keySet());
      while (nodes.hasMoreElements()) {
        String node = nodes.nextElement();
        Hashtable<String, List<String>> patchTable = nodeWisePatchList.get(node);
        // Patch Hashtable
        Enumeration<String> patchEnum = Collections.enumeration(patchTable.keySet());
        while (patchEnum.hasMoreElements()) {
          String patchId = patchEnum.nextElement();
          // Patch CE
          CollectionElement patchCE = new CollectionElement(patchId, null, null, null, patchId,
              1);
          // Bug CE
          List<String> bugList = patchTable.get(patchId);
          // Sorting happens in place on the list held by the table, so the BUG_LIST string has a
          // stable order. For example, bugs ["300", "100"] become "100" before "300". A null or
          // empty list skips the sort but is still converted and attached.
          if (bugList != null && bugList.size() > 0) {
            // Sort the bug list
            Collections.sort(bugList);
          }
          String bugListStr = VerificationUtil.strCollection2String(bugList);
          // For patch "12345", the element named 12345 gets one child named BUG_LIST whose value
          // is the joined, sorted bug list.
          CollectionElement bugListCE = new CollectionElement(
              "BUG_LIST", bugListStr, null, null,
              "BUG_LIST", 1);
          // Add Bug CE to Patch CE
          patchCE.addChild(bugListCE);
          // Add Patch CE to Node
          m_resultSet.addCollectionElement(node, patchCE);
        }
      }
    }
    // Returns true even when no node succeeded; per-node failures are already in the merged result
    // set.
    return true;
  }

  public void setSoftwareComponent(String softwareComponent) {
    m_softwareComponent = softwareComponent;
  }

  public void setSoftwareComponentHome(String softwareComponentHome) {
    m_softwareComponentHome = softwareComponentHome;
  }

  public String getSoftwareComponentHome() {
    return m_softwareComponentHome;
  }

  public void setRelease(String release) {
    m_release = release;
  }

  /**
   * Any component other than "database" falls through to the clusterware message 11667; database
   * uses 11669. Both take the home as their only parameter.
   */
  public String getDefaultElementName() {
    if (m_softwareComponent.equalsIgnoreCase("database")) {
      return s_gMsgBundle.getMessage("11669", false,
          new String[] { m_softwareComponentHome });
    }
    return s_gMsgBundle.getMessage("11667", false,
        new String[] { m_softwareComponentHome });
  }

  /**
   * Chooses the description the same way: 11670 for database, otherwise 11668, each given the
   * home.
   */
  public String getDefaultDescription() {
    if (m_softwareComponent.equalsIgnoreCase("database")) {
      return s_gMsgBundle.getMessage("11670", false,
          new String[] { m_softwareComponentHome });
    }
    return s_gMsgBundle.getMessage("11668", false,
        new String[] { m_softwareComponentHome });
  }

}
