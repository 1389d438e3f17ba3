package callback;

/**
 * Passed along with a Wi-Fi connect request; the agent calls nothing on it.
 */
public interface ConnectCallback {
}
