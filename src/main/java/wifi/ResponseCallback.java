package wifi;

/**
 * Receives the reply frame to a Wi-Fi request.
 */
public interface ResponseCallback {
    void onResponse(byte[] data);
}
