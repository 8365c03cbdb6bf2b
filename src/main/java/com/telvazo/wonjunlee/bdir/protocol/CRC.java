/*
 * Computes a one-byte checksum: the unsigned sum of all bytes, modulo 256.
 */
package com.telvazo.wonjunlee.bdir.protocol;

import android.util.Log;

public class CRC {
    public static byte getCRC8(byte[] array){
        int[] intarray = new int[array.length];
        for(int i=0;i<array.length;i++){
            // Masking makes byte -1 count as 255.
            intarray[i]=array[i]&0xff;
        }
        int sum=0;
        for(int i=0;i<intarray.length;i++){
            sum=sum+intarray[i];
        }
        // Bytes 2, 65, 3 give 70.
        int crcValue = sum % 256;
        Log.d("TAG", "CRC8: " + crcValue);

        return (byte)crcValue;
    }
}
