/*
 * Command-line front end. The first argument picks a check and the rest become an option map.
 * check then builds a Callable, wrapping either a task or a CommandHandler call, over one shared
 * ResultSet. run calls it and prints each node's status and details from that set, then the errors
 * tied to no node and a final verdict, and turns the verdict into an exit code. Because the
 * Callable is built before anything runs, option errors surface as usage errors, while exceptions
 * thrown during the check propagate out of run and main.
 */
package oracle.ops.verification.framework;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.cluster.verification.util.VerificationType;
import oracle.ops.verification.framework.engine.GlobalContext;
import oracle.ops.verification.framework.engine.Result;
import oracle.ops.verification.framework.engine.ResultSet;
import oracle.ops.verification.framework.engine.factory.context.VerificationTaskContext;
import oracle.ops.verification.framework.engine.factory.data.ExecutableArgument;
import oracle.ops.verification.framework.engine.factory.data.ExecutableInfo;
import oracle.ops.verification.framework.engine.task.TaskOraclePatchCollection;
import oracle.ops.verification.framework.engine.task.TaskNameServiceSwitch;
import oracle.ops.verification.framework.network.CommandHandler;
import oracle.ops.verification.framework.network.NetworkInfo;
import oracle.ops.verification.framework.report.ReportUtil;
import oracle.ops.verification.framework.util.VerificationUtil;

/** The start: runs one check on the given nodes and prints its results. */
public class NodeCheck {
  private static final String USAGE = String.join(System.lineSeparator(),
      "usage: nsswitch -n NODE[,NODE...] [-type VERIFICATION_TYPE] [-verbose]",
      "       patches -component CRS|DATABASE -n NODE[,NODE...] [-verbose]",
      "       reach -src NODE -dest HOST",
      "       ipconn -src NODE -srcip IP -destip IP [-family 4|6]",
      "       mtu -src NODE -srcip IP -destip IP -mtu BYTES",
      "       ifinfo -n NODE");

  public static void main(String[] args) throws Exception {
    System.exit(run(args, new ResultSet()));
  }

  /** Runs the command into rs: 0 when the check passed, 1 when it failed, 2 for a usage error. */
  static int run(String[] args, ResultSet rs) throws Exception {
    Map<String, String> opts = new HashMap<String, String>();
    // Options start at index 1 because args[0] is the command. A flag that is followed by another
    // flag, or that comes last, gets the empty string: "-n a,b -verbose" gives {-n=a,b,
    // -verbose=""}.
    for (int i = 1; i < args.length; i++) {
      boolean hasValue = i + 1 < args.length && !args[i + 1].startsWith("-");
      opts.put(args[i], hasValue ? args[++i] : "");
    }
    Callable<Boolean> check;
    try {
      // An empty args array gives the command "", which falls to the default branch and so to the
      // usage text.
      check = check(args.length > 0 ? args[0] : "", opts, rs);
    }
    catch (IllegalArgumentException e) {
      System.err.println(e.getMessage() + System.lineSeparator() + USAGE);
      return 2;
    }
    // Verbosity is set once the Callable exists and before it is called.
    ReportUtil.setVerbose(opts.containsKey("-verbose"));
    boolean passed = check.call();
    for (Map.Entry<String, Result> entry : rs.getResults().entrySet()) {
      // Only status 1 prints as passed. Any other status prints as failed, including 0 for a node
      // that was touched but never given a status.
      ReportUtil.sureprintln(entry.getKey() + ": "
          + (entry.getValue().getStatus() == 1 ? "passed" : "failed"));
      for (Object detail : entry.getValue().getDetails()) {
        ReportUtil.sureprintln("  " + detail);
      }
    }
    rs.getErrorDescriptions().forEach(errDesc -> ReportUtil.sureprintln(errDesc.toString()));
    ReportUtil.sureprintln(passed ? "PASSED" : "FAILED");
    // The exit code follows the check's return value, not the statuses printed above. A task that
    // is skipped returns true and prints no node lines.
    return passed ? 0 : 1;
  }

  private static Callable<Boolean> check(String command, Map<String, String> opts, ResultSet rs) {
    CommandHandler handler = CommandHandler.getCommandHandler();
    switch (command) {
    case "nsswitch": {
      TaskNameServiceSwitch task = new TaskNameServiceSwitch(nodes(opts));
      // The type goes into the global context because Task.perform reads it from there through
      // isTaskApplicable. Without -type it is COMPONENT, and a -type given with no value fails
      // valueOf and becomes a usage error.
      GlobalContext.getInstance().setVerificationType(
          VerificationType.valueOf(opts.getOrDefault("-type", "COMPONENT")));
      return () -> task.perform(rs);
    }
    case "patches": {
      // The -component value is passed as the task argument named COMPONENT.
      ExecutableInfo execInfo = new ExecutableInfo(
          List.of(new ExecutableArgument("COMPONENT", required(opts, "-component"))));
      String[] nodes = nodes(opts);
      // The mode is set before the task is constructed, so it already holds when the Task
      // constructor calls init().
      VerificationUtil.setBaselineCollectionMode(true);
      TaskOraclePatchCollection task =
          new TaskOraclePatchCollection(new VerificationTaskContext(nodes, execInfo));
      return () -> task.perform(rs);
    }
    case "reach": {
      String src = required(opts, "-src");
      String dest = required(opts, "-dest");
      return () -> handler.checkNodeReachability(src, dest, rs);
    }
    case "ipconn": {
      String src = required(opts, "-src");
      String srcIP = required(opts, "-srcip");
      String destIP = required(opts, "-destip");
      // Without -family, the overload that takes no family is called.
      if (!opts.containsKey("-family")) {
        return () -> handler.checkIPConnectivity(src, srcIP, destIP, rs);
      }
      // The number is parsed here rather than inside the lambda, so a bad value becomes a usage
      // error before anything runs.
      int family = Integer.parseInt(opts.get("-family"));
      return () -> handler.checkIPConnectivity(src, srcIP, destIP, family, rs);
    }
    case "mtu": {
      String src = required(opts, "-src");
      String srcIP = required(opts, "-srcip");
      String destIP = required(opts, "-destip");
      // Parsed before the lambda for the same reason: a non-numeric -mtu is reported as a usage
      // error.
      int mtu = Integer.parseInt(required(opts, "-mtu"));
      return () -> handler.checkPacketWithoutFragment(src, srcIP, destIP, mtu, rs);
    }
    case "ifinfo": {
      String node = required(opts, "-n");
      return () -> {
        NetworkInfo network = handler.getInterfaceInfo(node, rs);
        // A null NetworkInfo prints nothing. The verdict then rests on what getInterfaceInfo
        // recorded, and with no node in rs, allSuccess gives false.
        if (network != null) {
          network.getInterfaces().forEach(nif -> ReportUtil.sureprintln(nif));
        }
        return rs.allSuccess();
      };
    }
    default:
      throw new IllegalArgumentException("unknown command: " + command);
    }
  }

  private static String[] nodes(Map<String, String> opts) {
    // The list is split on commas only, so spaces stay part of a name: "a, b" gives "a" and " b".
    return required(opts, "-n").split(",");
  }

  private static String required(Map<String, String> opts, String name) {
    String value = opts.get(name);
    // An absent option arrives here as null and a valueless flag as the empty string. Whatever
    // isStringGood rejects becomes a "missing" usage error.
    if (!VerificationUtil.isStringGood(value)) {
      throw new IllegalArgumentException("missing " + name);
    }
    return value;
  }
}
