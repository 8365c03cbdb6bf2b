package com.telvazo.wonjunlee.bdir.util;

/**
 * Byte 관련 유틸 클래스
 */
public class ByteUtils {
    /**
     * 인덱스를 2 바이트로 바꾸는 함수 (상위 바이트 먼저)
     */
    public static byte[] intIndexToTwoByte(int index){
        // Only the low 16 bits are kept: 258 gives {0x01, 0x02}, and 65536 gives {0, 0}.
        return new byte[]{(byte)(index >> 8), (byte)index};
    }

    /**
     * a 뒤에 b 를 붙인 배열을 돌려주는 함수
     */
    public static byte[] mergeByteArrays(byte[] a, byte[] b){
        // Throws on a null array; an empty one just yields a copy of the other.
        byte[] merged = new byte[a.length + b.length];
        System.arraycopy(a, 0, merged, 0, a.length);
        System.arraycopy(b, 0, merged, a.length, b.length);
        return merged;
    }
}
