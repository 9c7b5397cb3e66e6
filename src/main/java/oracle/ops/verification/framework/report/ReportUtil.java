/*
 * Writes report lines to standard output. The sure methods always print, while println prints only
 * after setVerbose(true) has set the shared flag.
 */
package oracle.ops.verification.framework.report;

/** Prints the report of a run; the progress lines of println only with the start's -verbose. */
public class ReportUtil {
  /**
   * Static, so one setVerbose call affects every later caller in the JVM until it is set again.
   */
  private static boolean s_verbose;

  public static void setVerbose(boolean verbose) {
    s_verbose = verbose;
  }

  public static void sureprintln(String msg) {
    System.out.println(msg);
  }

  public static void println(String msg) {
    if (s_verbose) {
      System.out.println(msg);
    }
  }

  public static void sureprintNodelist(String[] nodes) {
    for (String node : nodes) {
      System.out.println("  " + node);
    }
  }
}
