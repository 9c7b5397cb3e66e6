/*
 * Returns a new NativeSystem each call.
 */
package oracle.ops.mgmt.nativesystem;

/** Stand-in for the factory of the native system layer. */
public class SystemFactory {

  public NativeSystem CreateSystem() {
    return new NativeSystem();
  }
}
