/*
 * A per-node record that only ResultSet fills. Its fields are package-private so that ResultSet
 * can set the status and append to the lists directly, while other callers use the getters and
 * addResultInfo.
 */
package oracle.ops.verification.framework.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a check on one node: status 1 passed, 2 the check could not be made, 3 it found a
 * fault (0 while none is set); with the node's infos, errors and collected data.
 */
public class Result {
  int m_status;
  final List<String> m_infos = new ArrayList<String>();
  final List<ErrorDescription> m_errors = new ArrayList<ErrorDescription>();
  final List<CollectionElement> m_elements = new ArrayList<CollectionElement>();

  public void addResultInfo(String info) {
    m_infos.add(info);
  }

  public int getStatus() {
    return m_status;
  }

  /** The infos, then the errors, then the collected data. */
  public List<Object> getDetails() {
    // A new list is built on each call, so changing it leaves the Result unchanged.
    List<Object> details = new ArrayList<Object>(m_infos);
    details.addAll(m_errors);
    details.addAll(m_elements);
    return details;
  }
}
