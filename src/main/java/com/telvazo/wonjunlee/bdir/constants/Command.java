/*
 * Integer codes for the six device commands, 0x01 to 0x06; FixedPacket's request frames carry
 * these values as their second byte.
 */
package com.telvazo.wonjunlee.bdir.constants;

public class Command {
    public static final int CMD_SN_SETTING              = 0x01;
    public static final int CMD_SN                      = 0x02;
    public static final int CMD_DATA_STORAGE_COUNT      = 0x03;
    public static final int CMD_MEASUREMENT_DATA        = 0x04;
    public static final int CMD_DELETE_MEASUREMENT      = 0x05;
    public static final int CMD_SET_DEVICE_TIME         = 0x06;
}
