/*
 * A checked exception that carries only a message, used when a node's storage type cannot be
 * determined.
 */
package oracle.ops.verification.framework.storage;

/** Thrown when the storage of a path cannot be told. */
public class StorageException extends Exception {

  public StorageException(String msg) {
    super(msg);
  }
}
