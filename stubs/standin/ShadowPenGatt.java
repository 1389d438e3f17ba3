package standin;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Robolectric's BluetoothGatt shadow, plus the radio between the app and a PenStandIn: what the
 * app writes to a characteristic is handed to the pen attached to this connection. While the pen
 * is stalled a write is never acknowledged. As over the air, the disconnect is reported later, not
 * inside disconnect(). Without a pen it is Robolectric's shadow unchanged.
 */
@Implements(BluetoothGatt.class)
public class ShadowPenGatt extends ShadowBluetoothGatt {
    public volatile PenStandIn pen;
    volatile PenStandIn lastPen;

    @Override
    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        PenStandIn pen = this.pen;
        byte[] value = characteristic.getValue() == null ? null : characteristic.getValue().clone();
        if (pen != null && pen.stalled) {
            return true;
        }
        boolean written = super.writeCharacteristic(characteristic);
        if (written && pen != null && value != null) {
            pen.receive(value);
        }
        return written;
    }

    @Override
    @Implementation
    protected void disconnect() {
        PenStandIn pen = this.pen != null ? this.pen : this.lastPen;
        if (pen == null) {
            super.disconnect();
            return;
        }
        this.pen = null;
        // a second disconnect (the app's reset after the link went down) is deferred too
        this.lastPen = pen;
        pen.thread.execute(super::disconnect);
    }

    /** The link drops with a GATT error status (such as 133): the app hears it once, and the connection is over. */
    void drop(BluetoothGatt gatt, int status) {
        BluetoothGattCallback callback = getGattCallback();
        this.pen = null;
        super.close();
        callback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
    }
}
