/*
 * Exercises the nsswitch check end to end through NodeCheck.run. The asserted exit codes are 0
 * when the check passes or is skipped, 1 when a node fails, and 2 for a usage error. Per node, 1
 * passes, 2 marks an unreachable node or an unreadable file, and 3 marks a missing file or bad
 * content. Fake nodes are folders under the temporary cluster root, each holding
 * etc/nsswitch.conf, and each failure is identified by the message id that starts the first error
 * description.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;

public class NameServiceSwitchTest extends ClusterTestBase {
  private static final String NSSWITCH = "/etc/nsswitch.conf";

  @Test
  public void passesOnThisMachine() throws Exception {
    // No cluster root is set here, so both names refer to the real machine, and its details start
    // with the hosts entry found.
    assertEquals(0, run("nsswitch", "-n", "localhost," + host()));
    assertTrue(details(host()).startsWith("[hosts:"));
  }

  @Test
  public void usageErrors() throws Exception {
    // An unknown check, a missing -n list and an unknown -type each give 2.
    assertEquals(2, run("nosuch", "-n", "localhost"));
    assertEquals(2, run("nsswitch", "-verbose"));
    assertEquals(2, run("nsswitch", "-n", "localhost", "-type", "NOSUCH"));
  }

  @Test
  public void differentEntriesFailWithEachEntryAndItsNodes() throws Exception {
    useClusterRoot();
    write("a", NSSWITCH, "passwd: files\nhosts: files dns\n");
    write("b", NSSWITCH, "# hosts: dns\n  hosts :   files   # local\n");
    // For b, the commented line is ignored, the trailing comment dropped and runs of blanks
    // collapsed, yet the space before the colon stays. Its entry therefore differs from a's, and
    // both nodes get 3.
    assertEquals(1, run("nsswitch", "-n", "a,b"));
    assertEquals(3, status("a"));
    assertEquals(3, status("b"));
    String msg = m_rs.getErrorDescriptions().get(0).toString();
    assertTrue(msg, msg.startsWith("2058") && msg.contains("\"hosts: files dns\" on nodes: a")
        && msg.contains("\"hosts : files\" on nodes: b"));
  }

  @Test
  public void nodesWithTooManyOrNoEntriesFail() throws Exception {
    useClusterRoot();
    write("a", NSSWITCH, "hosts: files\nhosts: dns\n");
    write("b", NSSWITCH, "hosts: files\n");
    write("c", NSSWITCH, "passwd: files\n");
    // a has two hosts lines and fails with 2054; the status of b is not asserted in this run.
    assertEquals(1, run("nsswitch", "-n", "a,b"));
    assertEquals(3, status("a"));
    assertTrue(m_rs.getErrorDescriptions().get(0).toString().startsWith("2054"));
    // c has no hosts line at all, while b alone passes.
    assertEquals(1, run("nsswitch", "-n", "b,c"));
    assertEquals(1, status("b"));
    assertEquals(3, status("c"));
    assertTrue(m_rs.getErrorDescriptions().get(0).toString().startsWith("2052"));
  }

  @Test
  public void missingFilesAndUnreachableNodes() throws Exception {
    useClusterRoot();
    write("a", NSSWITCH, "hosts: files\n");
    write("b", NSSWITCH, "hosts: files\n");
    new File(m_tmp.getRoot(), "c").mkdir();
    // c has a folder but no file, so it fails with 3 and message 5605 rather than with 2.
    assertEquals(1, run("nsswitch", "-n", "a,b,c"));
    assertEquals(1, status("a"));
    assertEquals(3, status("c"));
    assertTrue(m_rs.getErrorDescriptions().get(0).toString().startsWith("5605"));
    // on no node: the check is skipped and passes
    assertEquals(0, run("nsswitch", "-n", "c"));
    // d has no folder at all, so it counts as unreachable: status 2, with details that start with
    // message 2002.
    assertEquals(1, run("nsswitch", "-n", "a,d"));
    assertEquals(2, status("d"));
    assertTrue(details("d").startsWith("[2002"));
    // a file that exists but cannot be copied fails its node
    new File(m_tmp.getRoot(), "e" + NSSWITCH).mkdirs();
    assertEquals(1, run("nsswitch", "-n", "a,e"));
    assertEquals(2, status("e"));
  }

  @Test
  public void applicabilityFollowsTheTypeScanNameAndDhcp() throws Exception {
    // With SCAN_NAME set and no type, the check records nothing and passes. The PREREQ_NODE_ADD
    // type, and later DHCP_CONFIGURED, make it run again while SCAN_NAME stays set.
    System.setProperty("SCAN_NAME", "scan");
    assertEquals(0, run("nsswitch", "-n", "localhost"));
    assertTrue(m_rs.getResults().isEmpty());
    assertEquals(0, run("nsswitch", "-n", "localhost", "-type", "PREREQ_NODE_ADD"));
    assertEquals(1, status("localhost"));
    System.setProperty("DHCP_CONFIGURED", "true");
    assertEquals(0, run("nsswitch", "-n", "localhost"));
    assertEquals(1, status("localhost"));
  }

  @Test
  public void verboseAddsProgressLines() throws Exception {
    // System.out is swapped for each run and restored in finally, so a failing run does not leave
    // output redirected.
    PrintStream out = System.out;
    ByteArrayOutputStream quiet = new ByteArrayOutputStream();
    ByteArrayOutputStream verbose = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(quiet));
      run("nsswitch", "-n", "localhost");
      System.setOut(new PrintStream(verbose));
      run("nsswitch", "-n", "localhost", "-verbose");
    }
    finally {
      System.setOut(out);
    }
    // The progress line must appear only in the -verbose run.
    assertTrue(!quiet.toString().contains("Checking the hosts entries")
        && verbose.toString().contains("Checking the hosts entries"));
  }
}
