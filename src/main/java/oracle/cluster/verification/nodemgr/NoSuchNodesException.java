/*
 * Checked exception with only a message, raised by getConfiguredHubNodes when it leaves no node.
 */
package oracle.cluster.verification.nodemgr;

/** Thrown when none of the nodes asked for has the role asked for. */
public class NoSuchNodesException extends Exception {

  public NoSuchNodesException(String msg) {
    super(msg);
  }
}
