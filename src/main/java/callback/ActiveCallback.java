package callback;

/**
 * The outcome of telling the BLE agent whether the app is active.
 */
public interface ActiveCallback {
    void onResult(ActiveResult result);

    final class ActiveResult {
        public final boolean success;

        public ActiveResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
