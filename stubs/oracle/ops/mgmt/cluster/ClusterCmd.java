// Stand-in for the outside cluster layer (see README).
package oracle.ops.mgmt.cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the layer that reaches the nodes of a cluster. Every node is this machine, and a
 * node whose name does not resolve is unreachable. With -Dcluster.root=DIR, node N is the folder
 * DIR/N: its files are under that folder, a node without a folder is unreachable, and a program
 * that the folder holds is run from there (other programs from this machine).
 */
public class ClusterCmd {

  public boolean fileExists(String node, String path) throws ClusterException {
    return new File(nodeRoot(node), path).exists();
  }

  /** Copies a file of the node to a local path; false when it cannot be read. */
  public boolean copyFileFromNode(String node, String src, String dest) throws ClusterException {
    try (InputStream in = new FileInputStream(new File(nodeRoot(node), src))) {
      Files.copy(in, Paths.get(dest), StandardCopyOption.REPLACE_EXISTING);
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  /** Runs the command on the node, appends its output and errors to out, returns its exit code. */
  public int runCmd(String node, String[] argv, StringBuilder out) throws ClusterException {
    String[] cmd = argv.clone();
    File onNode = new File(nodeRoot(node), cmd[0]);
    if (onNode.isFile()) {
      cmd[0] = onNode.getPath();
    }
    try {
      Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      out.append(new String(process.getInputStream().readAllBytes()));
      return process.waitFor();
    }
    catch (IOException | InterruptedException e) {
      throw new ClusterException("could not run " + cmd[0] + " on node " + node + ": "
          + e.getMessage());
    }
  }

  private static File nodeRoot(String node) throws ClusterException {
    String root = System.getProperty("cluster.root");
    if (root == null) {
      try {
        InetAddress.getByName(node);
      }
      catch (UnknownHostException e) {
        throw new ClusterException("node " + node + " is unreachable: unknown host");
      }
      return new File("/");
    }
    File dir = new File(root, node);
    if (!dir.isDirectory()) {
      throw new ClusterException("node " + node + " is unreachable: no folder " + dir);
    }
    return dir;
  }
}
