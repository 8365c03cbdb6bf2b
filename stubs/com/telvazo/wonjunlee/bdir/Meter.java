package com.telvazo.wonjunlee.bdir;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.telvazo.wonjunlee.bdir.protocol.CRC;
import com.telvazo.wonjunlee.bdir.util.ByteUtils;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the meter, a device that is not rebuilt here. It plays the meter on the far end of
 * Robolectric's Bluetooth socket and answers each request from the records it holds: the storage
 * count, one record by index (models 4 and 6) or all records, each frame in the layout that Parser
 * reads for its model, closed by CRC.getCRC8.
 * Records file: the first line is the model; each further line is one record,
 * "YY/MM/DD hh:mm:ss VALUE", and for models 5 and 7 also "STRIP DATA".
 */
public class Meter extends Thread {

    final int model;
    final List<String[]> records = new ArrayList<>();
    private final BluetoothDevice device;

    /** Reads the records file and pairs the meter under the given name. */
    public Meter(String name, File recordsFile) throws IOException {
        List<String> lines = Files.readAllLines(recordsFile.toPath());
        model = Integer.parseInt(lines.get(0).trim());
        for (String line : lines.subList(1, lines.size())) {
            if (!line.trim().isEmpty()) records.add(line.trim().split("[/ :]+"));
        }
        device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        setDaemon(true);
        start();
    }

    /** Waits for the app to connect, then answers its requests while the link is up. */
    @Override
    public void run() {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
            ShadowBluetoothSocket link = shadowOf(socket);
            while (!socket.isConnected()) Thread.sleep(10);
            InputStream requests = link.getOutputStreamSink();
            OutputStream answers = link.getInputStreamFeeder();
            List<Byte> request = new ArrayList<>();
            while (socket.isConnected()) {
                if (requests.available() == 0) {
                    Thread.sleep(10);
                    continue;
                }
                request.add((byte) requests.read());
                byte[] frame = answer(request);
                if (frame != null) {
                    answers.write(frame);
                    answers.flush();
                }
            }
            answers.close();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** Answers a whole request and clears it; gives null while the request is still incomplete. */
    private byte[] answer(List<Byte> request) {
        int indexed = model == 4 || model == 6 ? 6 : 4;
        if (request.get(0) != 0x02) {
            request.clear();
            return null;
        }
        if (request.size() < 2 || request.size() < (request.get(1) == 0x04 ? indexed : 4)) return null;
        byte command = request.get(1);
        int index = indexed == 6 ? (request.get(2) & 0xff) * 256 + (request.get(3) & 0xff) : 0;
        request.clear();
        if (command == 0x03) {
            return frame(0x03, ByteUtils.intIndexToTwoByte(records.size()));
        }
        if (command != 0x04) return null;
        if (indexed == 6) return index >= 1 && index <= records.size() ? record(index) : null;
        byte[] all = new byte[0];
        for (int i = 1; i <= records.size(); i++) all = ByteUtils.mergeByteArrays(all, record(i));
        return all;
    }

    /** Record i (from 1) in the frame layout of the meter's model. */
    private byte[] record(int i) {
        String[] r = records.get(i - 1);
        ByteBuffer b = ByteBuffer.allocate(21);
        b.put(ByteUtils.intIndexToTwoByte(i));
        if (model == 4 || model == 6) {
            for (int f = 0; f < (model == 4 ? 5 : 6); f++) b.put((byte) Integer.parseInt(r[f]));
        } else {
            b.put((r[0] + r[1] + r[2] + r[3] + r[4] + r[5]).getBytes(StandardCharsets.US_ASCII));
        }
        float value = Float.parseFloat(r[6]);
        if (model == 5 || model == 7) {
            b.put((byte) Integer.parseInt(r[7])).put((byte) Integer.parseInt(r[8]));
            b.order(ByteOrder.LITTLE_ENDIAN).putFloat(value);
        } else {
            b.put(ByteUtils.intIndexToTwoByte(Math.round(model == 6 ? value * 10 : value)));
        }
        b.put((byte) 0);
        if (model == 6) b.put((byte) 0);
        byte[] payload = new byte[b.position()];
        b.flip();
        b.get(payload);
        return frame(0x04, payload);
    }

    /** 0x02, command, payload, 0x03, then the CRC over all the bytes before it. */
    private static byte[] frame(int command, byte[] payload) {
        byte[] f = ByteUtils.mergeByteArrays(new byte[]{0x02, (byte) command}, payload);
        f = ByteUtils.mergeByteArrays(f, new byte[]{0x03});
        return ByteUtils.mergeByteArrays(f, new byte[]{CRC.getCRC8(f)});
    }
}
