/*
 * Traces to standard error at trace.level 1 and above.
 */
package oracle.ops.mgmt.trace;

/**
 * Stand-in for the management tracing facility: with -Dtrace.level=N, trace lines go to standard
 * error.
 */
public class Trace {

  /** True when the trace level set is n or higher. */
  public static boolean isLevelEnabled(int n) {
    return Integer.getInteger("trace.level", 0) >= n;
  }

  public static void out(String msg) {
    if (isLevelEnabled(1)) {
      System.err.println(msg);
    }
  }
}
