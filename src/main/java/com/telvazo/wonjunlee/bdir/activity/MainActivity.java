/*
 * Connects to a paired meter over an RFCOMM serial socket, sends requests built by Merger and
 * feeds the replies to Parser. bleConnect either closes the link or lists the bonded devices in a
 * dialog. The chosen device is connected on a background thread, which then stays in read(),
 * appending bytes to DeviceData.COLLECTED_MESSAGE until the stream ends. The static socket and
 * mConnected are shared by the UI thread and that reader thread; disconnect is synchronized and
 * acts only on the socket that is still current. btSync clears Parser's grouping state before each
 * request, and for two models a storage-count reply makes handOn request every record by index.
 */
package com.telvazo.wonjunlee.bdir.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.telvazo.wonjunlee.bdir.R;
import com.telvazo.wonjunlee.bdir.constants.Command;
import com.telvazo.wonjunlee.bdir.constants.Model;
import com.telvazo.wonjunlee.bdir.fragment.BluetoothFragment;
import com.telvazo.wonjunlee.bdir.protocol.Merger;
import com.telvazo.wonjunlee.bdir.protocol.Parser;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;
import com.telvazo.wonjunlee.bdir.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Shows BluetoothFragment above ListFragment and holds the meter's Bluetooth serial link.
 */
public class MainActivity extends FragmentActivity {

    /**
     * 표준 SPP (시리얼 포트) UUID
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * 받은 데이터를 Parser 에 넘기기 전 기다리는 조용한 시간 (ms). 두 번에 나뉘어 온 frame 을 버리지 않기 위함.
     */
    private static final int QUIET_MS = 100;

    /**
     * Set to the newest activity in onCreate.
     */
    public static MainActivity at = null;
    /**
     * True from a successful connect until disconnect; bleConnect and btSync branch on it, and the
     * reader thread as well as the UI thread write it.
     */
    public static boolean mConnected = false;
    /**
     * Static, so progressOnOff can be called without an instance; it stays null until onCreate has
     * run.
     */
    private static ProgressBar progress;
    /**
     * The current link; disconnect compares against it so that a reader thread ending after a
     * newer connect leaves that connection alone.
     */
    private static BluetoothSocket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        at = this;
        setContentView(R.layout.activity_main);
        progress = (ProgressBar)findViewById(R.id.progress);
    }

    public static void progressOnOff(boolean on) {
        // The null check covers calls made before any onCreate.
        if (progress != null) progress.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    /**
     * Connect 버튼: 연결되어 있으면 끊고, 아니면 페어링된 장비 목록을 보여준다.
     */
    public void bleConnect(View v) {
        // The same button toggles: a second tap while connected closes the link and returns
        // without showing the dialog.
        if (mConnected) {
            disconnect(socket);
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return;
        // names is filled in the same order as devices, so the dialog's `which` index picks the
        // matching device.
        final BluetoothDevice[] devices = adapter.getBondedDevices().toArray(new BluetoothDevice[0]);
        String[] names = new String[devices.length];
        for (int i = 0; i < devices.length; i++) {
            names[i] = devices[i].getName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // connect does the blocking socket work on its own thread, off the UI thread.
                connect(devices[which]);
            }
        }).show();
    }

    /**
     * Sync 버튼: 선택된 모델의 측정 데이터를 요청한다. 모델 4, 6 은 저장 개수를 먼저 요청한다.
     */
    public void btSync(View v) {
        if (!mConnected) return;
        // The request is built first only for its null check: Merger.reqMeasureData gives null
        // while no model is chosen (MODEL 0, as ProtocolTest shows), so Sync then sends nothing.
        byte[] request = Merger.reqMeasureData(0, 1);
        if (request == null) return;
        // Clears Parser's grouping state so that rows from this sync are not merged with the last
        // packet of an earlier one.
        Parser.multiType = Parser.MULTITYPE_NONE;
        Parser.index = Parser.NULL_INT;
        Parser.lastnum = Parser.NULL_INT;
        // For these two models the storage count is requested instead; handOn answers the count
        // reply with one indexed request per record.
        if (DeviceData.MODEL == Model.MODEL_MGD_1002_A || DeviceData.MODEL == Model.MODEL_MHD_1) {
            request = Merger.reqStorageCnt();
        }
        send(socket, request);
    }

    private void connect(final BluetoothDevice device) {
        new Thread() {
            @Override
            public void run() {
                final BluetoothSocket s;
                try {
                    // connect() blocks until the link is up or fails; on failure only a log is
                    // written and mConnected stays false.
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                } catch (IOException e) {
                    Log.d("MainActivity", "connect failed", e);
                    return;
                }
                // Shared state is set only after connect succeeds, so a failed attempt leaves the
                // app disconnected.
                socket = s;
                DeviceData.CONNECT_DEVICE = device;
                mConnected = true;
                // The fragment's views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothFragment.setConnect(true);
                    }
                });
                // This thread stays in read() for the whole life of the link.
                read(s);
            }
        }.start();
    }

    /**
     * 받은 바이트를 COLLECTED_MESSAGE 에 붙이고, 조용해지면 Parser 에 넘긴다. 링크가 끊기면 연결 해제 상태로 돌아간다.
     */
    private void read(BluetoothSocket s) {
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Each chunk is appended, so a frame split across two reads is joined before
                // parsing.
                DeviceData.COLLECTED_MESSAGE = ByteUtils.mergeByteArrays(DeviceData.COLLECTED_MESSAGE, Arrays.copyOf(buffer, n));
                // Waits in 10 ms steps, at most 10 sleeps for QUIET_MS 100, while no new byte is
                // waiting; a byte arriving ends the wait early, and the loop then reads again
                // without parsing.
                for (int waited = 0; waited < QUIET_MS && in.available() == 0; waited += 10) {
                    Thread.sleep(10);
                }
                // Only a quiet stream is handed on; if bytes are still waiting after 100 ms, they
                // are read first.
                if (in.available() == 0) {
                    handOn(s);
                }
            }
        } catch (IOException | InterruptedException e) {
            Log.d("MainActivity", "link closed", e);
        }
        // Reached both on end of stream (-1) and on an exception, so either way the link is torn
        // down.
        disconnect(s);
    }

    private void handOn(BluetoothSocket s) {
        // frame[1] is the command byte of the parsed frame. When it is a valid storage-count
        // reply, frame.length bytes are cut off the front of the buffer, so collectedMessageParse
        // does not see the count frame again. For a count of 258 (bytes 0x01 0x02), requests for
        // indexes 1 to 258 are sent, and none are sent for a count of 0.
        byte[] frame = Parser.parse(DeviceData.COLLECTED_MESSAGE);
        if (frame != null && frame[1] == Command.CMD_DATA_STORAGE_COUNT && Parser.parseStorageCount(frame)) {
            DeviceData.COLLECTED_MESSAGE = Arrays.copyOfRange(DeviceData.COLLECTED_MESSAGE, frame.length, DeviceData.COLLECTED_MESSAGE.length);
            for (int i = 1; i <= DeviceData.STORE_DATA_COUNT; i++) {
                send(s, Merger.reqMeasureData(0, i));
            }
        }
        // Parses the measurement frames now in the buffer into rows.
        Parser.collectedMessageParse(this);
    }

    private void send(BluetoothSocket s, byte[] request) {
        try {
            // A failed write is only logged; no retry or disconnect follows.
            s.getOutputStream().write(request);
        } catch (IOException e) {
            Log.d("MainActivity", "send failed", e);
        }
    }

    private synchronized void disconnect(BluetoothSocket s) {
        // A null or replaced socket makes this a no-op. After a button disconnect, the socket is
        // already null, so the reader thread's own closing call returns here.
        if (s == null || s != socket) return;
        try {
            s.close();
        } catch (IOException e) {
            Log.d("MainActivity", "close failed", e);
        }
        socket = null;
        mConnected = false;
        DeviceData.CONNECT_DEVICE = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothFragment.setConnect(false);
                // Runs after the fragment update, so the adapter's snapshot count is refreshed at
                // the end.
                DeviceData.LIST_ADAPTER.notifyDataSetChanged();
            }
        });
    }
}
