/*
 * Checked exception that carries only a message, raised when a verification cannot run.
 */
package oracle.cluster.verification;

/** Thrown when a verification cannot be carried out. */
public class VerificationException extends Exception {

  public VerificationException(String msg) {
    super(msg);
  }
}
