/*
 * Collects one Result per node, keyed by node name in the order first seen, plus errors tied to no
 * node. Tasks fill a ResultSet of their own and merge it into the caller's. Any add for an unseen
 * node creates its Result, so an error alone registers the node with status 0.
 */
package oracle.ops.verification.framework.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The results of a check, a node each, and the errors that are not of one node. */
public class ResultSet {
  /**
   * LinkedHashMap keeps nodes in the order they were first touched, which is the order NodeCheck
   * prints them.
   */
  private final Map<String, Result> m_results = new LinkedHashMap<String, Result>();
  private final List<ErrorDescription> m_errors = new ArrayList<ErrorDescription>();

  /** A later status replaces an earlier one, except that 1 (passed) never replaces a failure. */
  public void addResult(String node, int status) {
    Result result = node(node);
    // Any status other than 1 always overwrites. For example, 3 then 1 leaves 3; 0 then 1 gives 1;
    // 2 then 3 gives 3; 1 then 2 gives 2.
    if (status != 1 || result.m_status <= 1) {
      result.m_status = status;
    }
  }

  public void addResult(String[] nodes, int status) {
    for (String node : nodes) {
      addResult(node, status);
    }
  }

  public void addResult(List<String> nodes, int status) {
    addResult(nodes.toArray(new String[0]), status);
  }

  public Result getResult(String node) {
    return m_results.get(node);
  }

  public Map<String, Result> getResults() {
    return m_results;
  }

  public List<ErrorDescription> getErrorDescriptions() {
    return m_errors;
  }

  public void addErrorDescription(ErrorDescription errDesc) {
    m_errors.add(errDesc);
  }

  public void addErrorDescription(String node, ErrorDescription errDesc) {
    node(node).m_errors.add(errDesc);
  }

  public void addCollectionElement(String node, CollectionElement element) {
    node(node).m_elements.add(element);
  }

  /** Merges the statuses of rs by the rule of addResult, and its errors, infos and data. */
  public void addResultSetData(ResultSet rs) {
    merge(rs, false);
  }

  /** The nodes of rs take its statuses as they are; its errors are added. */
  public void overwriteResultSet(ResultSet rs) {
    merge(rs, true);
  }

  private void merge(ResultSet rs, boolean overwrite) {
    for (Map.Entry<String, Result> entry : rs.m_results.entrySet()) {
      Result from = entry.getValue();
      Result to = node(entry.getKey());
      // Overwrite copies the status as it is, even 0 or 1 over a failure, and leaves out the
      // source's infos and collected data. Only the errors are carried in both modes.
      if (overwrite) {
        to.m_status = from.m_status;
      }
      else {
        // Goes through addResult rather than plain assignment, so a passed status cannot clear a
        // failure that is already here.
        addResult(entry.getKey(), from.m_status);
        to.m_infos.addAll(from.m_infos);
        to.m_elements.addAll(from.m_elements);
      }
      to.m_errors.addAll(from.m_errors);
    }
    // Errors tied to no node are appended in both modes, so merging the same set twice lists them
    // twice.
    m_errors.addAll(rs.m_errors);
  }

  public String[] getSuccNodes() {
    return m_results.keySet().stream().filter(node -> m_results.get(node).m_status == 1)
        .toArray(String[]::new);
  }

  public boolean anySuccess() {
    return getSuccNodes().length > 0;
  }

  /** True when there is at least one node and every node passed. */
  public boolean allSuccess() {
    // An empty set is not all success: with no nodes, allSuccess and anySuccess are both false.
    return !m_results.isEmpty() && getSuccNodes().length == m_results.size();
  }

  private Result node(String node) {
    return m_results.computeIfAbsent(node, n -> new Result());
  }
}
