/*
 * Tests Parser and Merger directly with hand-built frames, with no Bluetooth link involved.
 * frame() wraps a body in 0x02 and 0x03 plus a CRC.getCRC8 byte. glucose() builds a model 1 to 3
 * measurement frame, and strip() builds a model 5 one. parse() joins the frames into
 * COLLECTED_MESSAGE and runs collectedMessageParse with a null activity. Parser's grouping statics
 * and the measurement list persist between tests, so reset() clears them first.
 */
package com.telvazo.wonjunlee.bdir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvazo.wonjunlee.bdir.packet.MeasurementPacket;
import com.telvazo.wonjunlee.bdir.packet.SerialNumberPacket;
import com.telvazo.wonjunlee.bdir.protocol.CRC;
import com.telvazo.wonjunlee.bdir.protocol.Merger;
import com.telvazo.wonjunlee.bdir.protocol.Parser;
import com.telvazo.wonjunlee.bdir.singletone.DeviceData;
import com.telvazo.wonjunlee.bdir.util.ByteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The meter protocol's rules: Parser's frames, grouping and limits, and Merger's requests. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    @Before
    public void reset() {
        DeviceData.ARRAY_MEASUREMENT.clear();
        Parser.multiType = Parser.MULTITYPE_NONE;
        Parser.index = Parser.NULL_INT;
        Parser.lastnum = Parser.NULL_INT;
    }

    /** 0x02, the body, 0x03 and the CRC over all the bytes before it. */
    private static byte[] frame(byte... body) {
        // The CRC covers every byte up to and including 0x03, and it is appended last.
        byte[] f = ByteUtils.mergeByteArrays(ByteUtils.mergeByteArrays(new byte[]{0x02}, body), new byte[]{0x03});
        return ByteUtils.mergeByteArrays(f, new byte[]{CRC.getCRC8(f)});
    }

    /** A model 1 to 3 measurement frame of the given value, dated 26/12/01 08:00:00. */
    private static byte[] glucose(int value) {
        // The date as ASCII in the layout YYMMDDhhmmss.
        byte[] date = "261201080000".getBytes(StandardCharsets.US_ASCII);
        // Command 0x04, then the record index 1 as two bytes.
        byte[] body = ByteUtils.mergeByteArrays(new byte[]{0x04, 0, 1}, date);
        // The value is two bytes high byte first, followed by one trailing 0.
        return frame(ByteUtils.mergeByteArrays(body, new byte[]{(byte) (value >> 8), (byte) value, 0}));
    }

    /** A model 5 measurement frame: strip, data code and float value. */
    private static byte[] strip(int strip, int data, float value) {
        byte[] body = ByteUtils.mergeByteArrays(new byte[]{0x04, 0, 1}, "261201080000".getBytes(StandardCharsets.US_ASCII));
        // The float's bits are written lowest byte first, which is the same little-endian order
        // Meter uses.
        int bits = Float.floatToIntBits(value);
        return frame(ByteUtils.mergeByteArrays(body, new byte[]{(byte) strip, (byte) data,
                (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), (byte) (bits >> 24), 0}));
    }

    private static void parse(int model, byte[]... frames) {
        DeviceData.MODEL = model;
        byte[] all = new byte[0];
        for (byte[] f : frames) all = ByteUtils.mergeByteArrays(all, f);
        DeviceData.COLLECTED_MESSAGE = all;
        // A null activity is passed, so only parsing into DeviceData is exercised.
        Parser.collectedMessageParse(null);
    }

    private static List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Newlines become commas, so a merged row reads like "TC,TG,HDL=180,120,45".
        for (MeasurementPacket p : DeviceData.ARRAY_MEASUREMENT) rows.add(p.get_dataTypeStr().replace("\n", ",") + "=" + p.getValue().replace("\n", ","));
        return rows;
    }

    @Test
    public void parserSkipsJunkBadChecksumAndShortFrames() {
        byte[] bad = glucose(100);
        // Changing the last byte breaks only the CRC.
        bad[bad.length - 1]++;
        byte[] shortFrame = new byte[15];
        // These are the first 15 bytes of a valid frame, with its end and CRC cut off.
        System.arraycopy(glucose(300), 0, shortFrame, 0, 15);
        // The input holds junk, a bad-CRC frame, a valid 101, a three-byte fragment, a valid 102
        // and a truncated frame. Only the two valid frames become rows, and the buffer ends empty,
        // with the trailing short frame dropped as well.
        parse(1, new byte[]{0x55, 0x03}, bad, glucose(101), new byte[]{0x02, 0x04, 0x09}, glucose(102), shortFrame);
        assertEquals(List.of("GLU=101", "GLU=102"), rows());
        assertEquals(0, DeviceData.COLLECTED_MESSAGE.length);
    }

    @Test
    public void fallingDataCodesOpenRowsAndStripsSwitchGroups() {
        // Strip 1 with codes 2, 3, 4 makes one row. Code 2 again does not rise, so TC=170 starts a
        // new row. Strip 5 opens a new group with 2 and 4, then 2 starts a row. Strip 1 opens a
        // group for 2 and 3, strip 8 code 1 gives GLU, and strip 1 gives TC=150.
        parse(5, strip(1, 2, 180), strip(1, 3, 120), strip(1, 4, 45), strip(1, 2, 170),
                strip(5, 2, 200), strip(5, 4, 50), strip(5, 2, 210),
                strip(1, 2, 160), strip(1, 3, 90), strip(8, 1, 99), strip(1, 2, 150));
        assertEquals(List.of("TC,TG,HDL=180,120,45", "TC=170", "TC,HDL=200,50", "TC=210", "TC,TG=160,90", "GLU=99", "TC=150"), rows());
    }

    @Test
    public void limitsAtEachTypesBoundsAndNotAvailable() {
        // Each entry is {data type, lower bound, upper bound}. Both bounds count as in range: the
        // bound itself prints as its number, while 0.01 beyond it prints Low or High.
        int[][] bounds = {{0x01, 20, 600}, {0x02, 50, 450}, {0x03, 30, 650}, {0x04, 10, 100}, {0x08, 5, 25}};
        for (int[] b : bounds) {
            MeasurementPacket p = new MeasurementPacket();
            Parser.limitConversionValue(p, b[1] - 0.01f, b[0]);
            assertEquals("Low", p.getValue());
            Parser.limitConversionValue(p, b[1], b[0]);
            assertEquals(String.valueOf(b[1]), p.getValue());
            Parser.limitConversionValue(p, b[2], b[0]);
            assertEquals(String.valueOf(b[2]), p.getValue());
            Parser.limitConversionValue(p, b[2] + 0.01f, b[0]);
            assertEquals("High", p.getValue());
        }
        // 32767 for data code 5 shows "N/A" with an empty unit, and 700 for glucose is above 600,
        // so it shows "High".
        parse(5, strip(1, 5, 32767), strip(8, 1, 700));
        assertEquals(List.of("LDL=N/A", "GLU=High"), rows());
        assertEquals("", DeviceData.ARRAY_MEASUREMENT.get(0).getUnitStr());
    }

    @Test
    public void storageCountAndSerialNumberFrames() {
        // Command 0x03 with the count 0x01 0x02, which is 258 high byte first.
        byte[] count = frame((byte) 0x03, (byte) 0x01, (byte) 0x02);
        assertArrayEquals(count, Parser.parse(count));
        Parser.parseStorageCount(count);
        assertEquals(258, DeviceData.STORE_DATA_COUNT);
        // A frame whose command is not 0x03 resets the count to NULL_INT.
        Parser.parseStorageCount(new byte[]{0x02, 0x04, 0x01, 0x02, 0x03});
        assertEquals(Parser.NULL_INT, DeviceData.STORE_DATA_COUNT);

        // The serial request is 0x01, the model, then the ten ASCII characters, framed.
        byte[] serial = Merger.reqSerialSetting("AB12345678", 4);
        assertArrayEquals(frame(ByteUtils.mergeByteArrays(new byte[]{0x01, 4}, "AB12345678".getBytes(StandardCharsets.US_ASCII))), serial);
        // This turns the request into a reply with command 0x02. The CRC is recomputed over its
        // first 14 bytes: start, command, model, ten characters and 0x03.
        serial[1] = 0x02;
        serial[14] = CRC.getCRC8(java.util.Arrays.copyOf(serial, 14));
        SerialNumberPacket packet = Parser.parseSerialNumber(Parser.parse(serial));
        assertEquals(4, packet.getModel());
        assertEquals("AB12345678", packet.getSerialNumber());
    }

    @Test
    public void mergerBuildsIndexedAndSettingRequests() {
        DeviceData.MODEL = 6;
        // Model 6 requests one record by index, 258 becoming 0x01 0x02.
        assertArrayEquals(frame((byte) 0x04, (byte) 0x01, (byte) 0x02), Merger.reqMeasureData(0, 258));
        DeviceData.MODEL = 5;
        // Model 5 asks for all records with the same four bytes whatever index is given.
        assertArrayEquals(new byte[]{0x02, 0x04, 0x03, 0x09}, Merger.reqMeasureData(0, 258));
        DeviceData.MODEL = 0;
        // No model gives no request.
        assertNull(Merger.reqMeasureData(0, 1));
        byte[] date = "261212093005".getBytes(StandardCharsets.US_ASCII);
        // GregorianCalendar months start at 0, so 11 is December and the date reads
        // "261212093005". The 82 is carried as the second byte.
        assertArrayEquals(frame(ByteUtils.mergeByteArrays(new byte[]{0x06, 82}, date)),
                Merger.reqDeviceTimeSet(82, new GregorianCalendar(2026, 11, 12, 9, 30, 5).getTime()));
    }
}
