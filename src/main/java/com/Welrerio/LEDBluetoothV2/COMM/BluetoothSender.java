/*
 * Keeps one GATT connection per controller address and sends byte commands to them through one
 * shared instance. connect opens the connections. The callback then discovers services on each
 * link and stores its write characteristic, and only after that can write succeed for that
 * address. send writes a short command to several controllers at once. sendModeData splits a long
 * frame into parts and sends them one by one, each next part going out from onCharacteristicWrite
 * once the previous write has finished. The maps are shared by callers and GATT callbacks, which
 * can run on another thread, so they are concurrent maps.
 */
package com.Welrerio.LEDBluetoothV2.COMM;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Writes commands to the LED controllers over Bluetooth LE: one GATT connection per controller,
 * keyed by its Bluetooth address, and its write characteristic once the services are discovered.
 */
public class BluetoothSender {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    /** The longest write a controller takes. */
    public static final int MAX_PART = 20;

    private static final BluetoothSender instance = new BluetoothSender();

    /**
     * Connections by the address given to connect; closed and replaced as a whole on the next
     * connect.
     */
    private final Map<String, BluetoothGatt> gatts = new ConcurrentHashMap<>();
    /**
     * Filled only once a controller's service with WRITE_UUID is found; an address missing here
     * makes write return false.
     */
    private final Map<String, BluetoothGattCharacteristic> writers = new ConcurrentHashMap<>();
    /** The parts of a long frame not yet written, per address; the next goes when one is written. */
    private final Map<String, Queue<byte[]>> pendingParts = new ConcurrentHashMap<>();

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Writing is not possible until the services are discovered; onServicesDiscovered
                // completes the setup.
                gatt.discoverServices();
            } else {
                // Any other state drops the characteristic, so later writes to this controller
                // return false.
                writers.remove(gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // A controller without the service, or a service without the characteristic, never
            // enters writers and so never takes a command.
            BluetoothGattCharacteristic writer = service == null ? null : service.getCharacteristic(WRITE_UUID);
            if (writer != null) writers.put(gatt.getDevice().getAddress(), writer);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Runs after every finished write, a plain send included, so it moves on any frame
            // still queued for this address; with nothing queued it does nothing.
            writeNextPart(gatt.getDevice().getAddress());
        }
    };

    public static BluetoothSender getInstance() {
        return instance;
    }

    /** Drops the connections that there are and connects to each of these controllers. */
    public void connect(Context context, List<String> uniIds) {
        // Closing every old connection first makes a second call replace the set of controllers
        // instead of adding to it.
        for (BluetoothGatt gatt : gatts.values()) gatt.close();
        gatts.clear();
        writers.clear();
        pendingParts.clear();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (String uniId : uniIds) {
            // autoConnect is false, so this is a direct connection attempt; each id must be an
            // address that getRemoteDevice accepts.
            gatts.put(uniId, adapter.getRemoteDevice(uniId).connectGatt(context, false, callback));
        }
    }

    /** True only when every controller took the command; false when one is not connected or refuses it. */
    public boolean send(String[] uniIds, byte[] command) {
        boolean sent = true;
        for (String uniId : uniIds) {
            // The non-short-circuit &= still tries every controller after one has failed.
            sent &= write(uniId, command);
        }
        return sent;
    }

    /** Writes a long frame to each controller in parts of at most MAX_PART bytes, in order. */
    public void sendModeData(String[] uniIds, byte[] data) {
        for (String uniId : uniIds) {
            Queue<byte[]> parts = new ConcurrentLinkedQueue<>();
            // For a 52-byte custom mode frame this gives parts of 20, 20 and 12 bytes.
            for (int from = 0; from < data.length; from += MAX_PART) {
                parts.add(Arrays.copyOfRange(data, from, Math.min(data.length, from + MAX_PART)));
            }
            // Replaces any queue still pending for this address, so a new frame cuts the old one
            // off.
            pendingParts.put(uniId, parts);
            writeNextPart(uniId);
        }
    }

    private void writeNextPart(String uniId) {
        Queue<byte[]> parts = pendingParts.get(uniId);
        byte[] part = parts == null ? null : parts.poll();
        // A part that fails to start drops the rest of its frame, since no write callback will
        // come to carry it on.
        if (part != null && !write(uniId, part)) pendingParts.remove(uniId);
    }

    private boolean write(String uniId, byte[] data) {
        BluetoothGatt gatt = gatts.get(uniId);
        BluetoothGattCharacteristic writer = writers.get(uniId);
        if (gatt == null || writer == null) return false;
        writer.setValue(data);
        return gatt.writeCharacteristic(writer);
    }
}
