/*
 * Holds the setting names looked up through CVUVariables.getValue; each name serves as both the
 * system property and the environment variable consulted.
 */
package oracle.ops.verification.framework.util;

/** The names of the settings that CVUVariables reads. */
public class CVUVariableConstants {
  public static final String ORACLE_HOME = "ORACLE_HOME";
  public static final String RAC_VERSION = "RAC_VERSION";
  public static final String SCAN_NAME = "SCAN_NAME";
  public static final String CRS_HOME = "CRS_HOME";
  /**
   * Read by VerificationUtil.getCRSActiveVersion, just as CVU_RESOURCE is read by isCVUResource.
   */
  public static final String CRS_ACTIVE_VERSION = "CRS_ACTIVE_VERSION";
  public static final String HUB_NODES = "HUB_NODES";
  public static final String DHCP_CONFIGURED = "DHCP_CONFIGURED";
  public static final String CVU_RESOURCE = "CVU_RESOURCE";
}
