package callback;

import com.torsatec.penblesdk.Constants;

/**
 * The end of a firmware push: finished, or failed with a reason.
 */
public interface DeviceCallback {
    void otaPushFinish();

    void otaPushError(Constants.OtaPushError error);
}
