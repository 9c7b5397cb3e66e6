/*
 * Runs the network checks (node reachability, IP connectivity, unfragmented packets and interface
 * listing) through the base class's run, with localhost as the source and loopback addresses as
 * the endpoints. Each test asserts the exit code, then reads the per-node status or details that
 * the run left behind.
 */
package oracle.ops.verification.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.network.CommandHandler;

/** Sends packets to loopback addresses only. */
public class NetworkCheckTest extends ClusterTestBase {

  /** Runs the command from localhost, from srcIP to destIP. */
  private int ping(String command, String srcIP, String destIP, String... more) throws Exception {
    // List.of gives a fixed-size list, so it is copied into an ArrayList before the extra
    // arguments are appended.
    List<String> args = new ArrayList<String>(
        List.of(command, "-src", "localhost", "-srcip", srcIP, "-destip", destIP));
    args.addAll(List.of(more));
    return run(args.toArray(new String[0]));
  }

  @Test
  public void nodeReachability() throws Exception {
    assertEquals(0, run("reach", "-src", "localhost", "-dest", "localhost"));
  }

  @Test
  public void ipConnectivity() throws Exception {
    assertEquals(0, ping("ipconn", "127.0.0.1", "127.0.0.1"));
    // The IPv6 loopback needs "-family 6" to be checked as IPv6.
    assertEquals(0, ping("ipconn", "::1", "::1", "-family", "6"));
    // a source address that this machine does not hold: ping cannot bind and sends nothing
    assertEquals(1, ping("ipconn", "198.51.100.1", "127.0.0.1"));
    assertTrue(details("localhost").contains("bind"));
  }

  @Test
  public void packetWithoutFragmentation() throws Exception {
    assertEquals(0, ping("mtu", "127.0.0.1", "127.0.0.1", "-mtu", "1500"));
    // 70000 bytes is more than the 65535 that an IPv4 packet's 16-bit length field can hold, so no
    // unfragmented packet of that size can be sent, and the check exits 1.
    assertEquals(1, ping("mtu", "127.0.0.1", "127.0.0.1", "-mtu", "70000"));
  }

  @Test
  public void interfaceInfo() throws Exception {
    ResultSet rs = new ResultSet();
    assertTrue(CommandHandler.getCommandHandler().getInterfaceInfo("localhost", rs)
        .getInterfaces().contains("lo 127.0.0.1/8"));
    assertTrue(rs.allSuccess());
  }

  @Test
  public void unknownSourceNodeFailsWithItsReason() throws Exception {
    useClusterRoot();
    // The name "nosuch" has no node behind it, so the run exits 1, and that node gets status 2
    // with the reason in its details.
    assertEquals(1, run("reach", "-src", "nosuch", "-dest", "localhost"));
    assertEquals(2, status("nosuch"));
    assertTrue(details("nosuch").contains("unreachable"));
  }
}
