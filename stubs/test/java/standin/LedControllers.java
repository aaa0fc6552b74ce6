/*
 * Stand-in for the LED controllers (devices that can't be had here), for runs under Robolectric.
 * Each address that it serves answers connectGatt: the connection comes up on the main looper and
 * offers the controllers' service with its write characteristic. Every byte array that the app
 * writes is recorded, in order, per address.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LedControllers {
    private final Map<String, List<byte[]>> written = new LinkedHashMap<>();

    /** Serves these addresses from now on, for the rest of the test. */
    public static LedControllers serve(String... addresses) {
        LedControllers controllers = new LedControllers();
        for (String address : addresses) {
            controllers.written.put(address, new ArrayList<>());
            shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                    .setGattConnectionInterceptor(gatt -> controllers.answer(address, gatt));
        }
        return controllers;
    }

    private void answer(String address, BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothSender.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothSender.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.get(address).add(c.getValue().clone());
                app.onCharacteristicWrite(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(address));
    }

    /** Every byte array written to this address, in order. */
    public List<byte[]> written(String address) {
        return written.get(address);
    }

    /** The last byte array written to this address, or null. */
    public byte[] last(String address) {
        List<byte[]> frames = written.get(address);
        return frames.isEmpty() ? null : frames.get(frames.size() - 1);
    }

    public void clear() {
        for (List<byte[]> frames : written.values()) frames.clear();
    }
}
