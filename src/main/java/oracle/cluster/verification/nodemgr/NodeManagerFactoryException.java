/*
 * Checked exception with only a message, raised by NodeManagerFactory.getInstance when CRS_HOME is
 * not set.
 */
package oracle.cluster.verification.nodemgr;

/** Thrown when no node manager can be had, as when no clusterware is configured. */
public class NodeManagerFactoryException extends Exception {

  public NodeManagerFactoryException(String msg) {
    super(msg);
  }
}
