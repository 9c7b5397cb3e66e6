/*
 * Wraps an error message; toString returns it unchanged, which is how NodeCheck prints it.
 */
package oracle.ops.verification.framework.engine;

/** The text of an error that a check reports. */
public class ErrorDescription {
  private final String m_message;

  public ErrorDescription(String message) {
    m_message = message;
  }

  @Override
  public String toString() {
    return m_message;
  }
}
