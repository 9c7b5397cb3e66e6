/*
 * Test base that runs NodeCheck.run with a fresh ResultSet and reads a node's status and details
 * back. With cluster.root set to the JUnit temporary folder, each node name maps to a subfolder.
 * write places files there, so node a and path /etc/nsswitch.conf give root/a/etc/nsswitch.conf.
 * clearSettings removes the system properties that tests set, because they are JVM-wide and
 * CVUVariables reads them before environment variables.
 */
package oracle.ops.verification.framework;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import oracle.ops.verification.framework.engine.ResultSet;

/** Runs the start on nodes that are folders of a temporary cluster root. */
public abstract class ClusterTestBase {
  @Rule
  public TemporaryFolder m_tmp = new TemporaryFolder();
  protected ResultSet m_rs;

  protected static String host() throws IOException {
    // The local host name lets tests address the real machine when no cluster root is set.
    return InetAddress.getLocalHost().getHostName();
  }

  protected void useClusterRoot() {
    System.setProperty("cluster.root", m_tmp.getRoot().getPath());
  }

  /** Writes the file at path on the node, making the node's folder. */
  protected File write(String node, String path, String content) throws IOException {
    // path needs a leading "/" so that it lands inside the node's folder.
    File file = new File(m_tmp.getRoot(), node + path);
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), content);
    return file;
  }

  protected int run(String... args) throws Exception {
    // A new ResultSet per run, so status and details always read the latest run.
    m_rs = new ResultSet();
    return NodeCheck.run(args, m_rs);
  }

  protected int status(String node) {
    return m_rs.getResult(node).getStatus();
  }

  protected String details(String node) {
    return m_rs.getResult(node).getDetails().toString();
  }

  @After
  public void clearSettings() {
    for (String name : new String[] { "cluster.root", "CRS_HOME", "ORACLE_HOME", "HUB_NODES",
        "SCAN_NAME", "DHCP_CONFIGURED" }) {
      System.clearProperty(name);
    }
  }
}
