/*
 * Runs network probes from a source node and records each outcome in a ResultSet. Each public
 * check asks the platform subclass to build a command; runConnectivityCmd then executes it and has
 * the subclass judge it. record stores status 1, 2 or 3, and on failure it also stores the trimmed
 * output as an error. The interface listing uses the same record step, but it judges success by
 * exit code alone and then parses the output into a NetworkInfo. Subclasses supply the command
 * builders and the success test, and getCommandHandler picks the subclass.
 */
package oracle.ops.verification.framework.network;

import oracle.ops.verification.framework.command.VerificationCommand;
import oracle.ops.verification.framework.engine.ErrorDescription;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.util.MessageBundle;

/**
 * Builds, runs and reads the network commands of a platform. Each check records the source node's
 * result in the result set: 1 when it succeeded, else a failure with the command's output.
 */
public abstract class CommandHandler {

  /** The handler of this platform; Linux's is the one here. */
  public static CommandHandler getCommandHandler() {
    // A new handler is made on every call; neither class here has instance fields, so sharing one
    // would change nothing.
    return new LinuxCommandHandler();
  }

  protected abstract VerificationCommand generateReachabilityCommand(String srcNode,
      String destNode);

  protected abstract VerificationCommand generateIPConnectivityCommand(String srcNode,
      String srcIP, String destIP);

  protected abstract VerificationCommand generateIPConnectivityCommand(String srcNode,
      String srcIP, String destIP, int family);

  protected abstract VerificationCommand generateICMPCommandWithoutFragment(String srcNode,
      String srcIP, String destIP, int mtuSize);

  /**
   * Called only after the command has run; its answer is the success flag that record turns into
   * status 1 or a failure.
   */
  protected abstract boolean parseConnectivityCmd(VerificationCommand vfyCmd);

  public boolean checkNodeReachability(String srcNode, String destNode, ResultSet rs) {
    return runConnectivityCmd(generateReachabilityCommand(srcNode, destNode), srcNode, rs);
  }

  public boolean checkIPConnectivity(String srcNode, String srcIP, String destIP, ResultSet rs) {
    return runConnectivityCmd(generateIPConnectivityCommand(srcNode, srcIP, destIP), srcNode, rs);
  }

  public boolean checkIPConnectivity(String srcNode, String srcIP, String destIP, int family,
      ResultSet rs) {
    return runConnectivityCmd(generateIPConnectivityCommand(srcNode, srcIP, destIP, family),
        srcNode, rs);
  }

  /** Sends a packet of the MTU's size that may not be fragmented. */
  public boolean checkPacketWithoutFragment(String srcNode, String srcIP, String destIP,
      int mtuSize, ResultSet rs) {
    return runConnectivityCmd(
        generateICMPCommandWithoutFragment(srcNode, srcIP, destIP, mtuSize), srcNode, rs);
  }

  /** The node's interfaces; null when they cannot be listed. */
  public NetworkInfo getInterfaceInfo(String node, ResultSet rs) {
    VerificationCommand vfyCmd = new VerificationCommand(node, new String[] { "-getifinfo" }, null);
    vfyCmd.execute();
    // Success here is exit code 0 alone, not parseConnectivityCmd. Status 1 is recorded before
    // parsing, so lines that fail to parse add errors while the node keeps status 1.
    if (!record(node, vfyCmd.getVfyCode() == 0, vfyCmd, rs)) {
      return null;
    }
    return parseGetIfInfoCommandOutput(vfyCmd.getOutput(), node, rs);
  }

  /** Reads the lines "name address prefix"; a line that it cannot read is an error of the node. */
  protected NetworkInfo parseGetIfInfoCommandOutput(String fmtdStr, String node,
      ResultSet resultSet) {
    NetworkInfo network = new NetworkInfo();
    // \R splits on any line break. The outer trim drops leading and trailing blank lines, but an
    // empty output still yields one empty line, which is reported as unreadable, and inner blank
    // lines are reported too.
    for (String line : fmtdStr.trim().split("\\R")) {
      String[] fields = line.trim().split("\\s+");
      if (fields.length == 3 && fields[2].matches("\\d+")) {
        network.addInterface(fields[0], fields[1], Integer.parseInt(fields[2]));
      }
      else {
        resultSet.addErrorDescription(node, new ErrorDescription(MessageBundle.VERIFICATION
            .getMessage("5614", true, new String[] { line, node })));
      }
    }
    return network;
  }

  private boolean runConnectivityCmd(VerificationCommand vfyCmd, String srcNode, ResultSet rs) {
    // Execute must come first, because the parse reads the exit code and the output.
    vfyCmd.execute();
    return record(srcNode, parseConnectivityCmd(vfyCmd), vfyCmd, rs);
  }

  /** A command that could not run on the node (exit code -1) gives status 2, another failure 3. */
  private boolean record(String node, boolean succ, VerificationCommand vfyCmd, ResultSet rs) {
    // Status follows succ first. A failed command with exit code -1 gives 2, one with exit code 1
    // gives 3, and a successful one gives 1 whatever its code.
    rs.addResult(node, succ ? 1 : vfyCmd.getVfyCode() < 0 ? 2 : 3);
    if (!succ) {
      rs.addErrorDescription(node, new ErrorDescription(vfyCmd.getOutput().trim()));
    }
    return succ;
  }
}
