package com.telvazo.wonjunlee.bdir.singletone;

import android.bluetooth.BluetoothDevice;

import com.telvazo.wonjunlee.bdir.adapter.ListViewAdapter;
import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;

import java.util.ArrayList;

/**
 * 장비 데이터를 저장하는 클래스
 */
public class DeviceData {

    /**
     * Device Model 숫자
     */
    public static int MODEL = 0;
    /**
     * 선택된 라디오 그룹 아이디
     */
    public static int SELECTED_RADIO_GROUP = -1;
    /**
     * 저장 데이터 개수
     */
    public static int STORE_DATA_COUNT = -1;
    /**
     * 장비에서 들어온 메시지 데이터
     */
    public static byte[] COLLECTED_MESSAGE = new byte[]{};
    /**
     * 블루투스 장비
     */
    public static BluetoothDevice CONNECT_DEVICE = null;

    /**
     * 장비에서 수집한 데이터 저장 리스트
     */
    public static ArrayList<MeasurementPacket> ARRAY_MEASUREMENT = new ArrayList<MeasurementPacket>();
    /**
     * ListView 데이터 어댑터
     */
    public static ListViewAdapter LIST_ADAPTER = new ListViewAdapter();
}
