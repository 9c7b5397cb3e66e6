/*
 * Base for node checks. A subclass supplies the applicability test, the check itself and its
 * display strings, and records per-node results in its own m_resultSet. perform is the entry
 * point: it tests applicability, prints a header, runs performTask, then merges m_resultSet into
 * the caller's set so that a pass never hides a failure.
 */
package oracle.ops.verification.framework.engine.task;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.cluster.verification.VerificationException;
import oracle.cluster.verification.util.CollectionGroup;
import oracle.ops.verification.framework.engine.GlobalContext;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.factory.context.VerificationTaskContext;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.MessageBundle;

/** A check that runs on a list of nodes and records a result for each. */
public abstract class Task {
  protected static final MessageBundle s_gMsgBundle = MessageBundle.GLOBAL;
  protected static final MessageBundle s_msgBundle = MessageBundle.VERIFICATION;
  protected static final String LSEP = System.lineSeparator();

  protected VerificationTaskContext m_ctx;
  protected String[] m_nodeList;
  /**
   * Looked up once for each task instance as it is built; an unresolvable host gives "localhost".
   */
  protected String m_localNode = localHostName();
  protected ResultSet m_resultSet = new ResultSet();
  protected GlobalContext m_globalContext = GlobalContext.getInstance();
  protected CollectionGroup m_collectionGroup;

  public Task() {
  }

  /** Takes the nodes from the context, then calls init() for the task's own arguments. */
  public Task(VerificationTaskContext ctx) {
    m_ctx = ctx;
    m_nodeList = ctx.getNodeList();
    // init() runs inside this constructor, before the subclass's field initializers and
    // constructor body, so an override sees the subclass fields still unset.
    init();
  }

  /**
   * Keeps only the node list. m_ctx stays null here and with the no-argument constructor, so code
   * that reads m_ctx needs the context constructor.
   */
  public Task(String[] nodeList, MultiTaskHandler multiTaskHandler, int actionOnCompletion) {
    m_nodeList = nodeList;
  }

  protected void init() {
  }

  protected abstract boolean isTaskApplicable() throws VerificationException;

  public abstract boolean performTask();

  public String getTaskID() {
    return getClass().getSimpleName();
  }

  public abstract String getDefaultElementName();

  public abstract String getDefaultDescription();

  /**
   * Runs the task and adds its results to rs. A task that does not apply to this run is skipped
   * and counts as passed.
   */
  public boolean perform(ResultSet rs) throws VerificationException {
    if (!isTaskApplicable()) {
      ReportUtil.sureprintln(s_msgBundle.getMessage("9000", false, new String[] { getTaskID() }));
      // A skipped task adds nothing to rs, so the caller gets no node results for it.
      return true;
    }
    ReportUtil.sureprintln(getDefaultElementName() + ": " + getDefaultDescription());
    boolean passed = performTask();
    // The merge happens whatever performTask returned. An unchecked exception thrown from
    // performTask skips the merge.
    rs.addResultSetData(m_resultSet);
    return passed;
  }

  private static String localHostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e) {
      return "localhost";
    }
  }
}
