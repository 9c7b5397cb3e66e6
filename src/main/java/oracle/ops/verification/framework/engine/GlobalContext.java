/*
 * A single process-wide instance. The verification type is a field that NodeCheck sets and tasks
 * read, while the CRS home and the DHCP flag are read again from CVUVariables on each call.
 */
package oracle.ops.verification.framework.engine;

import oracle.cluster.verification.util.VerificationType;
import oracle.ops.verification.framework.util.CVUVariableConstants;
import oracle.ops.verification.framework.util.CVUVariables;

/** What holds for the whole run: its verification type, set by the start, and cluster settings. */
public class GlobalContext {
  private static final GlobalContext s_instance = new GlobalContext();
  /**
   * Stays COMPONENT until setVerificationType is called.
   */
  private VerificationType m_verificationType = VerificationType.COMPONENT;

  public static GlobalContext getInstance() {
    return s_instance;
  }

  public VerificationType getVerificationType() {
    return m_verificationType;
  }

  public void setVerificationType(VerificationType verificationType) {
    m_verificationType = verificationType;
  }

  public String getCRSHome() {
    return CVUVariables.getValue(CVUVariableConstants.CRS_HOME);
  }

  public boolean isDHCPConfigured() {
    // Boolean.parseBoolean gives true only for "true" in any case, so null or any other text
    // counts as not configured.
    return Boolean.parseBoolean(CVUVariables.getValue(CVUVariableConstants.DHCP_CONFIGURED));
  }
}
