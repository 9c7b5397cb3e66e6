/*
 * Checked exception carrying the cluster failure's message.
 */
package oracle.ops.mgmt.cluster;

/** Stand-in for the cluster layer's failure: a node that cannot be reached or a command not run. */
public class ClusterException extends Exception {

  public ClusterException(String msg) {
    super(msg);
  }
}
