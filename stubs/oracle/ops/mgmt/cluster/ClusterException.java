package oracle.ops.mgmt.cluster;

/** Stand-in for the cluster layer's failure: the node could not be reached or the command not run. */
public class ClusterException extends Exception {

  public ClusterException(String msg) {
    super(msg);
  }
}
