package com.telvazo.wonjunlee.bdir.protocol;

import android.util.Log;

import com.telvazo.wonjunlee.bdir.constants.Command;
import com.telvazo.wonjunlee.bdir.constants.FixedPacket;
import com.telvazo.wonjunlee.bdir.constants.Model;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;
import com.telvazo.wonjunlee.bdir.util.ByteUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Merger {

    /*
    * 장치 시리얼번호 요청 packet 얻기
    * */
    public static byte[] reqSerial(){
        return FixedPacket.REQUEST_SERIAL_NUMBER;
    }

    /*
    * 저장된 측정 data 개수 요청 packet 얻기
    * */
    public static byte[] reqStorageCnt(){
        return FixedPacket.REQUEST_STORAGE_COUNT;
    }

    /*
    * index - 1 ~ n
    *
    * */
    public static byte[] reqMeasureData(int interval,int index){

        Log.d("reqMeasureData","MODEL: " + DeviceData.MODEL);

        // Models 4 and 6 need an indexed request, while the other listed models reuse one fixed
        // packet and ignore the index.
        switch(DeviceData.MODEL){
            case Model.MODEL_MGD_1001 :
            case Model.MODEL_MGD_1001_PL :
            case Model.MODEL_MGD_2001 :
            case Model.MODEL_MMD_1_BL :
            case Model.MODEL_MSD_1_BLUE :
                return FixedPacket.REQUEST_MEASUREMENT_DATA_TYPE1;
            case Model.MODEL_MGD_1002_A :
            case Model.MODEL_MHD_1 :

                byte[] indexByte = ByteUtils.intIndexToTwoByte(index);
                // Frame is 0x02, 0x04, two index bytes, 0x03, then a checksum over those five
                // bytes.
                return frame(Command.CMD_MEASUREMENT_DATA, indexByte);
        }

        // 알 수 없는 기기 모델이면 null 반환
        return null;
    }

    /*
    * 저장된 측정 data 모두 삭제 packet 얻기
    * */
    public static byte[] reqMeasureDataDeletion(){
        return FixedPacket.REQUEST_MEASUREMENT_DATA_DELETION;
    }

    /*
    * 장치 시각 설정 packet 얻기
    * */
    public static byte[] reqDeviceTimeSet(int country, Date date){
        // 날짜는 폰의 시간대로 YYMMDDhhmmss, 두 자리 ASCII 씩
        byte[] dateByte = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(date).getBytes(StandardCharsets.US_ASCII);
        return frame(Command.CMD_SET_DEVICE_TIME, ByteUtils.mergeByteArrays(new byte[]{(byte)country}, dateByte));
    }

    /*
    * 장치 시리얼번호 설정 packet 얻기
    * */
    public static byte[] reqSerialSetting(String serial,int productNum){
        byte[] serialByte = serial.getBytes(StandardCharsets.US_ASCII);
        return frame(Command.CMD_SN_SETTING, ByteUtils.mergeByteArrays(new byte[]{(byte)productNum}, serialByte));
    }

    /*
    * 0x02, command, payload, 0x03, 그 앞 모든 바이트의 CRC
    * */
    private static byte[] frame(int command, byte[] payload){
        byte[] beforeCRC = ByteUtils.mergeByteArrays(new byte[]{0x02,(byte)command},payload);
        beforeCRC = ByteUtils.mergeByteArrays(beforeCRC,new byte[]{0x03});
        return ByteUtils.mergeByteArrays(beforeCRC,new byte[]{CRC.getCRC8(beforeCRC)});
    }
}
