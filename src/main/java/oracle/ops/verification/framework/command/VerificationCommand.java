/*
 * Runs one request against a named node. execute picks the mode from args[0] and stores an exit
 * code and output text, which the getters then read. Before execute runs, the getters give -1 and
 * the empty string.
 */
package oracle.ops.verification.framework.command;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.cluster.ClusterException;

/**
 * A command run on a node. With "-runexe" it runs the command line in args[1]; with "-getifinfo"
 * it lists the node's interfaces, a line "name address prefix" for each address. On the stand-in
 * cluster every node is this machine, so the interfaces are this machine's.
 */
public class VerificationCommand {
  private final String m_node;
  private final String[] m_args;
  /**
   * Stays -1 when execute catches a ClusterException or SocketException, and is -1 until execute
   * completes.
   */
  private int m_vfyCode = -1;
  private String m_output = "";

  public VerificationCommand(String node, String[] args, String[] env) {
    m_node = node;
    m_args = args;
  }

  /** Runs the command; a node that cannot be reached gives exit code -1 and the reason. */
  public void execute() {
    StringBuilder out = new StringBuilder();
    try {
      if ("-runexe".equals(m_args[0])) {
        // The command line is the last argument, trimmed and split on runs of whitespace, so a
        // quoted argument that contains spaces is broken apart.
        m_vfyCode = new ClusterCmd().runCmd(m_node, getCommandLine().split("\\s+"), out);
      }
      else {
        // reaches the node before its interfaces are listed
        new ClusterCmd().fileExists(m_node, "/");
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
          for (InterfaceAddress addr : nif.getInterfaceAddresses()) {
            out.append(nif.getName() + " " + addr.getAddress().getHostAddress() + " "
                + addr.getNetworkPrefixLength() + System.lineSeparator());
          }
        }
        // Zero is set only after every address is listed. A SocketException partway through keeps
        // -1 and replaces the partial listing with the exception message.
        m_vfyCode = 0;
      }
      m_output = out.toString();
    }
    catch (ClusterException | SocketException e) {
      m_output = e.getMessage();
    }
  }

  public String getCommandLine() {
    // Takes the last element, so a one-element args array returns the mode flag itself.
    return m_args[m_args.length - 1].trim();
  }

  public int getVfyCode() {
    return m_vfyCode;
  }

  public String getOutput() {
    return m_output;
  }
}
