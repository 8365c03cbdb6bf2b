/*
 * Four-byte request frames made of 0x02, a Command code, 0x03, and a last byte equal to the sum of
 * the first three bytes.
 */
package com.telvazo.wonjunlee.bdir.constants;

public class FixedPacket {
    public static byte[] REQUEST_SERIAL_NUMBER = {0x02, 0x02, 0x03, 0x07};
    public static byte[] REQUEST_STORAGE_COUNT = {0x02, 0x03, 0x03, 0x08};
    public static byte[] REQUEST_MEASUREMENT_DATA_TYPE1 = {0x02, 0x04, 0x03, 0x09};
    public static byte[] REQUEST_MEASUREMENT_DATA_DELETION = {0x02, 0x05, 0x03, 0x0a};
}
