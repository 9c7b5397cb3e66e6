package oracle.ops.verification.framework.network;

/** The constants of the network checks that the platform handlers share; none is used yet. */
public interface NetworkConstants {
}
