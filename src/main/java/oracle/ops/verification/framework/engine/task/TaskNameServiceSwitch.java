/*
 * Checks that the name service switch file is present and readable on each node and carries one
 * identical hosts line everywhere. On Unix only, performTask resets the state and calls
 * performNSSwitchConfValidation. That method first runs prepareNameSrvConfMap, which copies each
 * node's file into a local scratch directory and parses its hosts lines into m_hostsEntryMap. It
 * then runs performHostsEntryValidation, which compares those lines. Both steps share
 * m_confOKVector, m_hostsEntryMap and m_resultSet, so they must run in that order. The verdict is
 * m_resultSet.allSuccess(), not the methods' return values.
 */
package oracle.ops.verification.framework.engine.task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import oracle.cluster.verification.VerificationException;
import oracle.cluster.verification.util.VerificationType;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.factory.context.VerificationTaskContext;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.CVUVariableConstants;
import oracle.ops.verification.framework.util.CVUVariables;
import oracle.ops.verification.framework.util.VerificationUtil;
import oracle.ops.verification.framework.util.CommandsUtil;

public class TaskNameServiceSwitch extends Task {
  private CommandsUtil m_cmdsUtil = null;
  /**
   * Path of the switch file, fetched from CommandsUtil at each validation and used in every
   * message.
   */
  String m_nsswConfFile;
  /**
   * Maps a node to its normalized hosts lines. A node whose copy could not be read has no key.
   */
  HashMap<String, List<String>> m_hostsEntryMap;
  /**
   * Nodes whose file was copied; a node is removed again when its copy cannot be read.
   */
  List<String> m_confOKVector;
  /**
   * Set when no node was found with the file, which turns the whole check into a pass.
   */
  boolean m_nsswConfMissingAllNodes = false;
  String m_hostsEntry;
  /**
   * Only the normalized line is matched, so leading space and any spacing before the ':' or '='
   * are allowed. The keyword must be exactly "hosts": "hostsx: files" does not match.
   */
  final String m_hostsLineFormat = "^[\\s]*hosts[\\s]*[:=].*";

  public TaskNameServiceSwitch(VerificationTaskContext ctx) {
    super(ctx);
  }

  @Override
  protected boolean isTaskApplicable() throws VerificationException {
    // Read when perform runs, so the type must be set in GlobalContext before then.
    VerificationType vType = m_globalContext.getVerificationType();
    switch (vType) {
    case PREREQ_RACNODE_ADD:
    case PREREQ_NODE_ADD:
    case PREREQ_FARM_HEALTH:
      return true;
    default:
      // For other verification types, the check applies only when the SCAN name is not set or DHCP
      // is configured.
      return (!VerificationUtil.isStringGood(CVUVariables
        .getValue(CVUVariableConstants.SCAN_NAME)) || m_globalContext
        .isDHCPConfigured());

    }
  }

  /**
   * Node-list constructor used by NodeCheck; m_ctx stays null and this task does not read it.
   */
  public TaskNameServiceSwitch(String[] nodeList) {
    m_nodeList = nodeList;
  }

  @Override
  public boolean performTask() {
    // The containers and the flag are reset on each run so an earlier run does not leak in.
    m_hostsEntryMap = new HashMap<String, List<String>>();
    m_confOKVector = new ArrayList<String>();
    m_nsswConfMissingAllNodes = false;
    // A new SystemFactory is made on each run; only its Unix answer is used here.
    NativeSystem nativeSystem = new SystemFactory().CreateSystem();
    // On non-Unix systems the task passes without adding any results or messages.
    if (!nativeSystem.isUnixSystem()) {
      return true;
    }
    // The return value is ignored, because the verdict comes from m_resultSet alone.
    performNSSwitchConfValidation();
    String msg;
    // True only when every touched node has status 1; a node left at 0, 2 or 3 makes the message
    // and the result a failure.
    if (m_resultSet.allSuccess()) {
      msg =
        s_gMsgBundle.getMessage("2062", false,
          new String[] { m_nsswConfFile })
          + LSEP;
    } else {
      msg =
        s_gMsgBundle.getMessage("2063", false,
          new String[] { m_nsswConfFile })
          + LSEP;
    }
    ReportUtil.sureprintln(msg);
    if (m_resultSet.allSuccess())
      return true;
    return false;
  }

  /**
   * Steps run in order: copy and parse, skip if the file is absent on all nodes, then validate
   * hosts entries. Every node is marked as success only when all steps pass.
   */
  boolean performNSSwitchConfValidation() {
    // A new CommandsUtil on each validation, so the file path is fetched fresh for every run.
    m_cmdsUtil = new CommandsUtil();
    m_nsswConfFile = m_cmdsUtil.getNsswitch();
    ReportUtil.sureprintln(LSEP
      + s_gMsgBundle.getMessage("2051", false,
        new String[] { m_nsswConfFile }));
    // False means some node could not be checked, copied or read, or the scratch directory is
    // unusable. The hosts comparison is then skipped, and nodes that copied fine get no status at
    // all.
    if (!prepareNameSrvConfMap()) {
      return false;
    }
    // Every node was already marked passed when no node had the file.
    if (m_nsswConfMissingAllNodes) {
      return true;
    }
    if (m_confOKVector.size() == 0)
      return false;
    // On a false return, the per-node failures are already in m_resultSet.
    if (!performHostsEntryValidation()) {
      return false;
    }
    // Nodes that lack the file were given 3 while the copy step still returned true. Adding 1 here
    // cannot clear that, so with nodes a (no file) and b (good file), a ends at 3, b at 1, and the
    // run fails.
    for (String node : m_nodeList) {
      m_resultSet.addResult(node, 1);
      if (VerificationUtil.isStringGood(m_hostsEntry))
        m_resultSet.getResult(node).addResultInfo(m_hostsEntry);
    }
    return true;
  }

  /**
   * Copies and parses each node's file. Returns false when a node could not be checked, copied or
   * read, or when the scratch directory is unusable. Returns true otherwise, including when some
   * nodes merely lack the file.
   */
  private boolean prepareNameSrvConfMap() {
    boolean status = true;
    final String nssw_conf_prefix = "nssw_conf_";
    // The subdirectory path and "scratch" are joined with no separator added.
    String scratchPath = VerificationUtil.getCVUSubDirPath() + "scratch";
    File tempArea = new File(scratchPath);
    if (!tempArea.exists()) {
      tempArea.mkdirs();
    }
    // The path may exist as a plain file. It is replaced by a directory, and the check below
    // re-tests because mkdir can fail.
    if (!tempArea.isDirectory()) {
      tempArea.delete(); // Just in case
      tempArea.mkdir();
    }

    if (tempArea.exists() && tempArea.isDirectory()) {
      List<String> nsswConfnotExistNodes = new ArrayList<String>();
      List<String> nsswConfExistNodes = new ArrayList<String>();
      ClusterCmd clusterCmd = new ClusterCmd();
      // Each node goes to the absent list, or to the present list where its copy either joins
      // m_confOKVector or fails with 2. A ClusterException gives 2 and puts the node in neither
      // list.
      for (String node : m_nodeList) {
        boolean successfulCopy = false;
        Trace.out("copying file from node:" + node);
        try {
          // A ClusterException marks only this node with result 2 and clears status. The loop
          // still checks the remaining nodes.
          boolean currentNodeStatus =
            clusterCmd.fileExists(node, m_nsswConfFile);
          if (!currentNodeStatus) {
            Trace.out("\'" + m_nsswConfFile
              + "\' does not exist on node" + node);
            nsswConfnotExistNodes.add(node);
          } else {
            nsswConfExistNodes.add(node);
            // Each copy is named nssw_conf_ plus the node name, so nodes do not overwrite one
            // another's copies.
            String filePath =
              scratchPath + "/" + nssw_conf_prefix + node;
            File fileRef = new File(filePath);
            // A stale copy from an earlier run is removed, so the file parsed later always comes
            // from this run's copy.
            if (fileRef.exists()) {
              fileRef.delete();
            }
            successfulCopy =
              clusterCmd.copyFileFromNode(node, m_nsswConfFile,
                filePath);
            Trace.out("successfulCopy = " + successfulCopy);
            if (successfulCopy) {
              m_confOKVector.add(node);
            } else {
              // Status 2 means the file could not be checked. The error is filed under the node
              // and also printed.
              m_resultSet.addResult(node, 2);
              String msg =
                s_gMsgBundle.getMessage("2002", true, new String[] {
                  m_nsswConfFile, node, m_localNode });
              m_resultSet
                .addErrorDescription(node, new ErrorDescription(msg));
              ReportUtil.sureprintln(msg);
              status = false;
            }
          }
        }

        catch (ClusterException e) {
          Trace.out("ClusterException while looking for \'"
            + m_nsswConfFile + "\'");
          m_resultSet.addResult(node, 2);
          // The exception text is appended on its own line after the standard message.
          String msg =
            s_gMsgBundle.getMessage("2002", true, new String[] {
              m_nsswConfFile, node, m_localNode })
              + LSEP + e.getMessage();
          m_resultSet
            .addErrorDescription(node, new ErrorDescription(msg));
          ReportUtil.sureprintln(msg);
          status = false;
        }

      }
      // The file is present on some nodes and absent on others. The absent nodes get result 3, and
      // checking continues with the nodes that have the file.
      if ((nsswConfnotExistNodes.size() > 0)
        && (nsswConfExistNodes.size() > 0)) {
        Trace.out("configuration file exists on some nodes");
        String msg =
          s_msgBundle.getMessage(
            "5605",
            true,
            new String[] {
              m_nsswConfFile,
              VerificationUtil.strList2List(nsswConfnotExistNodes) });
        ErrorDescription errDesc = new ErrorDescription(msg);
        m_resultSet.addResult(
          nsswConfnotExistNodes.toArray(new String[0]),
          3);
        // This error is filed once for the set, not per node, and names every node that lacks the
        // file.
        m_resultSet.addErrorDescription(errDesc);
        ReportUtil.sureprintln(msg);
        ReportUtil.sureprintln(s_msgBundle.getMessage("0008", false));
        ReportUtil.sureprintNodelist(nsswConfExistNodes
          .toArray(new String[0]));
        ReportUtil.sureprintln("");
      } else if (nsswConfExistNodes.size() == 0) {
        // Taken whenever no node was found with the file, including when every node threw. It
        // returns true even then, but a node that threw keeps its 2, because 1 never replaces a
        // failure, so the run still fails.
        Trace.out("no configuration file on any node. not an error just skip the test");
        ReportUtil.sureprintln(s_msgBundle.getMessage("5606", false,
          new String[] { m_nsswConfFile }));
        m_resultSet.addResult(m_nodeList, 1);
        m_nsswConfMissingAllNodes = true;
        return true;
      }

      // The file exists somewhere, but no copy succeeded, so there is nothing to parse.
      if (m_confOKVector.size() == 0)
        return false;
      // iterate over a copy, nodes may be removed from the list below
      for (String node : new ArrayList<String>(m_confOKVector)) {
        boolean badConfFile = false;
        List<String> localList = new ArrayList<String>();
        List<String> hostsEntryList = new ArrayList<String>();
        Trace.out("Parsing configuration file of node:" + node);
        try {
          // Reads this run's copy of the node's file. A read failure drops the node from
          // m_confOKVector so that the comparison ignores it.
          BufferedReader in =
            new BufferedReader(new FileReader(scratchPath + "/"
              + nssw_conf_prefix + node));
          String line;
          while ((line = in.readLine()) != null) {
            // Normalization trims the line, skips blank and comment lines, cuts at the first # and
            // then the first ;, and collapses whitespace runs to one space. For example, "  hosts:
            // files  dns # x" becomes "hosts: files dns".
            line = line.trim();
            if (line.length() == 0)
              continue;
            if (line.startsWith("#") || line.startsWith(";"))
              continue;
            // remove trailing comments if any after #, or ;
            // anything as comment after # or ; (unlikely)
            int index = line.indexOf("#");
            if (index != -1) {
              line = line.substring(0, index).trim();
            }
            index = line.indexOf(";");
            if (index != -1) {
              line = line.substring(0, index).trim();
            }
            // now substitute multiple white spaces with single one
            String[] tokens = line.split("\\s+");
            line = VerificationUtil.strArr2String(tokens, " ");
            if (line.matches(m_hostsLineFormat)) {
              Trace.out(node + ":Found hosts entry==>" + line);
              hostsEntryList.add(line);
              // This keeps the last hosts line parsed from the last node read, not a per-node
              // value. It is reported for every node only after validation passes.
              m_hostsEntry = line;
            }
          }
          // A file with no hosts line still gets an empty list. A node whose file could not be
          // read gets no entry and is dropped from m_confOKVector.
          m_hostsEntryMap.put(node, hostsEntryList);
          in.close();
        } catch (IOException e) {
          Trace.out("IOException while reading copied configuration file for node :"
            + node);
          // Status 2 here means the copied file could not be read, not that its contents were
          // wrong.
          m_resultSet.addResult(node, 2);
          String msg =
            s_msgBundle.getMessage("5629", true, new String[] {
              m_nsswConfFile, node })
              + LSEP + e.getMessage();
          ErrorDescription errDesc = new ErrorDescription(msg);
          m_resultSet.addErrorDescription(node, errDesc);
          ReportUtil.sureprintln(msg);
          m_confOKVector.remove(node); // no longer a node with a usable file
          status = false;
        }
      }
      // Lets clean up after ourselves.
      for (String node : m_nodeList) {
        // Copies are removed for every node in m_nodeList, including nodes never copied; a delete
        // that fails is not reported.
        String tempLocation =
          scratchPath + "/" + nssw_conf_prefix + node;
        File nsswConf = new File(tempLocation);
        if (nsswConf.exists()) {
          nsswConf.delete();
        }
      }

      // Still true when some nodes lack the file, since that case only marks those nodes with 3.
      return status;
    } else {
      Trace.out("Couldn't create " + tempArea.getName());
      // No node can be checked without scratch space, so every node gets 2 and one error is filed
      // that is tied to no node.
      m_resultSet.addResult(m_nodeList, 2);
      String msg =
        s_msgBundle.getMessage("5642", true,
          new String[] { scratchPath });
      ErrorDescription errDesc = new ErrorDescription(msg);
      m_resultSet.addErrorDescription(errDesc);
      ReportUtil.sureprintln(msg);
      return false;
    }
  }

  /**
   * Results are gathered in locRes and applied with overwriteResultSet on every exit path. The
   * return value is false on any missing, multiple or mismatched hosts entry.
   */
  public boolean performHostsEntryValidation() {
    // overwriteResultSet replaces the statuses, even a failure, for the nodes in locRes. These
    // nodes had no earlier status, because a successful copy records none.
    ResultSet locRes = new ResultSet();
    boolean toRejectAllConfigFiles = false;
    boolean status = true;
    ReportUtil.println(s_gMsgBundle.getMessage("2050", false,
      new String[] { m_nsswConfFile }));
    List<String> hostsExistNode = new ArrayList<String>();
    List<String> hostsNonExistantNodes = new ArrayList<String>();
    // Determine the nodes where hosts entry exists and doesn't
    // exists. We will flag an error in later case.
    for (String node : m_confOKVector) {
      // Only nodes with a readable copy are considered; a node missing from the map counts as
      // having no hosts line.
      if ((m_hostsEntryMap.get(node) == null)
        || (m_hostsEntryMap.get(node).size() == 0)) {
        Trace.out("hosts does not exist on node :" + node);
        hostsNonExistantNodes.add(node);
      } else {
        Trace.out("hosts exists on node :" + node);
        hostsExistNode.add(node);
      }
    }
    // hosts entry is missing on some of the nodes; report an error
    if ((hostsExistNode.size() > 0)
      && (hostsNonExistantNodes.size() > 0)) {
      // The nodes without a hosts line get 3, while the nodes with one stay undecided until the
      // counts below.
      String[] hostsNonExistantArray =
        hostsNonExistantNodes.toArray(new String[0]);
      String msg =
        s_gMsgBundle
          .getMessage(
            "2052",
            true,
            new String[] {
              m_nsswConfFile,
              VerificationUtil
                .strList2List(hostsNonExistantNodes) });
      locRes.addResult(hostsNonExistantArray, 3);
      ErrorDescription errDesc = new ErrorDescription(msg);
      locRes.addErrorDescription(errDesc);
      ReportUtil.sureprintln(msg);
      status = false;
    } else {
      // if none of the nodes has a hosts entry
      if (hostsExistNode.size() == 0) {
        ReportUtil.sureprintln(s_gMsgBundle.getMessage("2056", false,
          new String[] { m_nsswConfFile }));
      }
      // Either all usable nodes have a hosts entry or none do, so all of them start as success.
      locRes.addResult(m_confOKVector.toArray(new String[0]),
        1);
    }

    // With no hosts entry anywhere there is nothing further to compare.
    if (hostsExistNode.size() == 0) {
      Trace.out("hosts name doesn't exist on any node");
      // With no hosts line on any node, status is still true, so files that all lack a hosts line
      // pass.
      m_resultSet.overwriteResultSet(locRes);
      return status;
    }
    List<String> singleHostsNodes = new ArrayList<String>();
    List<String> multiHostsNodes = new ArrayList<String>();
    ReportUtil.println(s_gMsgBundle.getMessage("2053", false,
      new String[] { m_nsswConfFile }));
    // process each node
    for (String node : hostsExistNode) {
      // Only nodes with at least one line get here, so the map entry exists and the count is at
      // least 1.
      int hostsCount = m_hostsEntryMap.get(node).size();
      Trace.out("There are " + hostsCount + " hosts on " + node);
      // multiple hosts entry
      if (hostsCount > 1) {
        multiHostsNodes.add(node);
      } else {
        // One line passes for now, and the node joins the cross-node comparison.
        locRes.addResult(node, 1);
        singleHostsNodes.add(node);
      }
    }
    if (multiHostsNodes.size() > 0) {
      toRejectAllConfigFiles = true;
      String[] multiHostsArray =
        multiHostsNodes.toArray(new String[0]);
      String msg =
        s_gMsgBundle
          .getMessage(
            "2054",
            true,
            new String[] {
              m_nsswConfFile,
              VerificationUtil.strList2List(multiHostsNodes) });
      // Several lines fail that node with 3, and such nodes take no part in the comparison below.
      locRes.addResult(multiHostsArray, 3);
      ErrorDescription errDesc = new ErrorDescription(msg);
      locRes.addErrorDescription(errDesc);
      ReportUtil.sureprintln(msg);
      status = false;
    } else {
      ReportUtil.println(s_gMsgBundle.getMessage("2055", false,
        new String[] { m_nsswConfFile }));
    }
    // Zero or one single-entry node leaves nothing to compare for equality.
    if (singleHostsNodes.size() <= 1) {
      Trace.out("no or only one nodes with single hosts name");
      m_resultSet.overwriteResultSet(locRes);
      return status;
    }
    // a single entry on each node, now check for equality
    // insert each node with single hosts entry, to a hashtable
    Hashtable<String, List<String>> hostsTable = new Hashtable<String, List<String>>();
    // The table is keyed by the normalized hosts line and maps each line to the nodes that have
    // it, which is how the failure report reads it.
    for (String node : singleHostsNodes) {
      Trace.out("Node with single hosts entry:" + node);
      VerificationUtil.updateResultMap(hostsTable, m_hostsEntryMap
        .get(node).get(0), node);
    }

    // now lets analyze the hostsTable, according to size
    if (hostsTable.size() == 1) {
      // Even when all single entries agree, a node with several hosts lines blocks success for the
      // whole set.
      if (!toRejectAllConfigFiles) {
        // One key means every single-line node has the same normalized line. For example,
        // "hosts:files dns" and "hosts:  files   dns" count as equal after whitespace collapsing.
        locRes.addResult(singleHostsNodes, 1);
        ReportUtil.sureprintln(s_gMsgBundle.getMessage("2057",
          false, new String[] { m_nsswConfFile }));
      }
    } else {
      // report failure- incompatible hosts entries
      StringBuilder msg = new StringBuilder();
      msg.append(s_gMsgBundle.getMessage("2058", true,
        new String[] { m_nsswConfFile }));
      // Hashtable key order is not defined, so the distinct entries may be listed in any order.
      Enumeration<String> e = hostsTable.keys();
      while (e.hasMoreElements()) {
        String key = e.nextElement();
        String nodeListStr =
          VerificationUtil.strList2List(hostsTable.get(key));
        msg.append(LSEP
          + s_gMsgBundle.getMessage("2059", false, new String[] {
            key, nodeListStr }));
      }
      // Every single-entry node fails, and the message lists each distinct entry with its nodes.
      locRes.addResult(singleHostsNodes, 3);
      locRes.addErrorDescription(new ErrorDescription(msg.toString()));
      ReportUtil.sureprintln(msg.toString());
      status = false;
    }
    // Applied once every step is done, so the statuses in locRes replace those in m_resultSet for
    // these nodes.
    m_resultSet.overwriteResultSet(locRes);
    return status;
  }

  @Override
  public String getDefaultElementName() {
    return s_msgBundle.getMessage("9503", false);
  }

  @Override
  public String getTaskID() {
    // A fixed ID replaces the class-name default from Task, and it is what the skip message in
    // Task.perform prints.
    return "DNS_CONFIG";
  }

  @Override
  public String getDefaultDescription() {
    return s_msgBundle.getMessage("9604", false);
  }
}
