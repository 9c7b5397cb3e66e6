/*
 * Checked exception with only a message, raised when a utility cannot deliver its result.
 */
package oracle.cluster.verification.common;

/** Thrown when a utility of the verification cannot get what it was asked for. */
public class CVUException extends Exception {

  public CVUException(String msg) {
    super(msg);
  }
}
