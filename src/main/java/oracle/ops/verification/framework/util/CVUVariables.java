/*
 * Looks up a named setting, letting a JVM system property override the environment variable of the
 * same name, and returns null when neither is set.
 */
package oracle.ops.verification.framework.util;

/** The settings of a run: a system property of the name, else the environment variable. */
public class CVUVariables {

  public static String getValue(String name) {
    String value = System.getProperty(name);
    return value != null ? value : System.getenv(name);
  }
}
