/*
 * Calls LinuxCommandHandler directly to check the ping command lines it builds for IPv4 and IPv6
 * addresses, and how it parses interface output, recording unreadable lines as errors of the node.
 */
package oracle.ops.verification.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import oracle.ops.verification.framework.engine.ResultSet;

public class CommandLineTest {
  private final LinuxCommandHandler m_handler = new LinuxCommandHandler();

  @Test
  public void commandLinesFollowTheAddress() {
    assertEquals("/bin/ping6 ::1 -c 1 -w3",
        m_handler.generateReachabilityCommand("n", "::1").getCommandLine());
    // The payload size is the MTU less the headers. For IPv6 that is 1500 − 40 − 8 = 1452; for
    // IPv4 it is 1500 − 20 − 8 = 1472.
    assertTrue(m_handler.generateICMPCommandWithoutFragment("n", "::1", "::1", 1500)
        .getCommandLine().startsWith("/bin/ping6 ::1 -c 1 -w 3 -M do -s 1452"));
    assertTrue(m_handler.generateICMPCommandWithoutFragment("n", "127.0.0.1", "127.0.0.1", 1500)
        .getCommandLine().startsWith("/bin/ping 127.0.0.1 -c 1 -w 3 -M do -s 1472"));
    // The %eth0 scope of the source becomes "-I eth0", and the source address itself is left out
    // of the command.
    assertEquals("/bin/ping6 fe80::2 -c 1 -w 3 -I eth0",
        m_handler.generateIPConnectivityCommand("n", "fe80::1%eth0", "fe80::2", 6)
            .getCommandLine());
  }

  @Test
  public void unreadableInterfaceLineIsAnErrorOfTheNode() {
    ResultSet rs = new ResultSet();
    NetworkInfo network =
        m_handler.parseGetIfInfoCommandOutput("lo 127.0.0.1 8\nlo ::1\n", "n", rs);
    assertEquals("[lo 127.0.0.1/8]", network.getInterfaces().toString());
    assertTrue(rs.getResult("n").getDetails().get(0).toString().startsWith("5614"));
  }
}
