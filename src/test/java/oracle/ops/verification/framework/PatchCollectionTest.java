/*
 * Checks patch collection for the CRS and DATABASE components by building a home on each node,
 * with a copied patch tool and an inventory file, and then comparing each node's details or
 * status. The Oracle home is found from the ORACLE_HOME and CRS_HOME system properties. Where /u01
 * is mounted as acfs, only the nodes named in HUB_NODES are read. Failures show up as exit 1 with
 * an error description, or as a node status of 2 or 3.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

public class PatchCollectionTest extends ClusterTestBase {
  private static final String HOME = "/u01/db";
  /**
   * Bug numbers are expected in string order. The inputs "22 11 9" and "9 22 11" both give 11, 22,
   * 9, because "9" sorts after "22".
   */
  private static final String PATCH = "300 [BUG_LIST=11,22,9]";

  /** Makes the home on the node (on this machine when node is "") with the stand-in patch tool. */
  private String home(String node, String patches) throws IOException {
    // Makes the folders and the file first, so that the copy of stubs/opatch can replace it. It is
    // then marked executable so that it can be run from the node's folder.
    File tool = write(node, HOME + "/OPatch/opatch", "");
    Files.copy(new File("stubs/opatch").toPath(), tool.toPath(),
        StandardCopyOption.REPLACE_EXISTING);
    tool.setExecutable(true);
    // A null value leaves no inventory file. The tool can then not read one, which is the failure
    // that the last test checks.
    if (patches != null) {
      write(node, HOME + "/OPatch/patches", patches);
    }
    // The path is under the temporary root. With node "" this is the root followed directly by
    // HOME, which is this machine's own copy.
    return new File(m_tmp.getRoot(), node + HOME).getPath();
  }

  private void mounts(String type) throws IOException {
    // The type of the /u01 mount decides whether the database home counts as shared: ext4 is read
    // on every node, acfs only on hub nodes.
    write(host(), "/proc/mounts",
        "/dev/sda1 / ext4 rw 0 0\n/dev/asm/v1 /u01 " + type + " rw 0 0\n");
  }

  @Test
  public void collectsTheClusterwareHomeOnEachNode() throws Exception {
    // CRS_HOME is set to the full temporary path of the single home, so both localhost and host()
    // collect from it, each with its own inventory result.
    System.setProperty("CRS_HOME", home("", "300 22 11 9\n400 5\n"));
    assertEquals(0, run("patches", "-component", "CRS", "-n", "localhost," + host()));
    assertTrue(details("localhost").contains(PATCH));
    assertTrue(details(host()).contains("400 [BUG_LIST=5]"));
  }

  @Test
  public void databaseHomeIsCollectedWhereItIs() throws Exception {
    useClusterRoot();
    mounts("ext4");
    System.setProperty("ORACLE_HOME", HOME);
    home("a", "300 9 22 11\n");
    // Node b exists but holds no home. Its check gets status 3 with a detail starting with 5610,
    // not an error status.
    new File(m_tmp.getRoot(), "b").mkdir();
    assertEquals(0, run("patches", "-component", "DATABASE", "-n", "a,b"));
    assertEquals(PATCH, m_rs.getResult("a").getDetails().get(0).toString());
    assertEquals(3, status("b"));
    assertTrue(details("b").startsWith("[5610"));
    // The lower-case component name is not accepted as DATABASE, and the run exits 1.
    assertEquals(1, run("patches", "-component", "database", "-n", "b"));
  }

  @Test
  public void acfsHomeInABigClusterIsReadFromHubNodes() throws Exception {
    useClusterRoot();
    mounts("acfs");
    System.setProperty("ORACLE_HOME", HOME);
    System.setProperty("CRS_HOME", "/u01/crs");
    home("a", "300 9 22 11\n");
    home("b", "300 9 22 11\n");
    // Only a is a hub node, so a is read and b's details stay empty.
    System.setProperty("HUB_NODES", "a");
    assertEquals(0, run("patches", "-component", "DATABASE", "-n", "a,b"));
    assertEquals("[" + PATCH + "]", details("a"));
    assertEquals("[]", details("b"));
    // No hub node is among those checked, so nothing is read, yet the run still exits 0.
    System.setProperty("HUB_NODES", "c");
    assertEquals(0, run("patches", "-component", "DATABASE", "-n", "a,b"));
    assertEquals("[]", details("a"));
    // Without CRS_HOME an acfs home cannot be handled; the run fails with error 11421.
    System.clearProperty("CRS_HOME");
    assertEquals(1, run("patches", "-component", "DATABASE", "-n", "a,b"));
    assertTrue(m_rs.getErrorDescriptions().get(0).toString().startsWith("11421"));
    // Without the mounts file the mount type is unknown, so every node fails with status 2 and
    // error 11420.
    new File(m_tmp.getRoot(), host() + "/proc/mounts").delete();
    assertEquals(1, run("patches", "-component", "DATABASE", "-n", "a,b"));
    assertEquals(2, status("a"));
    assertEquals(2, status("b"));
    assertTrue(m_rs.getErrorDescriptions().get(0).toString().startsWith("11420"));
  }

  @Test
  public void unknownComponentOrEmptyHomeDoesNotApply() throws Exception {
    System.setProperty("ORACLE_HOME", "/u01/db");
    assertEquals(0, run("patches", "-component", "NOSUCH", "-n", "localhost"));
    assertTrue(m_rs.getResults().isEmpty());
    // An empty ORACLE_HOME counts as unset, so no node gets a result.
    System.setProperty("ORACLE_HOME", "");
    assertEquals(0, run("patches", "-component", "DATABASE", "-n", "localhost"));
    assertTrue(m_rs.getResults().isEmpty());
  }

  @Test
  public void nodeWhereThePatchToolFailsIsFailed() throws Exception {
    useClusterRoot();
    System.setProperty("CRS_HOME", HOME);
    home("a", "300 9 22 11\n");
    // Node b has the tool but no inventory. Its failure is recorded as status 2 while the run as a
    // whole still exits 0.
    home("b", null);
    assertEquals(0, run("patches", "-component", "CRS", "-n", "a,b"));
    assertEquals("[" + PATCH + "]", details("a"));
    assertEquals(2, status("b"));
    assertTrue(details("b").contains("cannot read the patch inventory"));
  }
}
