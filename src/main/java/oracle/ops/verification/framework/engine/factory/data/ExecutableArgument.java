/*
 * A named argument value; getArgVal can return it trimmed.
 */
package oracle.ops.verification.framework.engine.factory.data;

/** An argument of a task: a name and its value. */
public class ExecutableArgument {
  private final String m_name;
  private final String m_value;

  public ExecutableArgument(String name, String value) {
    m_name = name;
    m_value = value;
  }

  public String getArgName() {
    return m_name;
  }

  /** The value, without the spaces around it when trimmed is true. */
  public String getArgVal(boolean trimmed) {
    // A null value comes back null whether or not trimming is asked for, since trim is applied
    // only to a non-null value.
    return trimmed && m_value != null ? m_value.trim() : m_value;
  }
}
