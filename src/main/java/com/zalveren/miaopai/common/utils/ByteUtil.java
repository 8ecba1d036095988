package com.zalveren.miaopai.common.utils;

/**
 * 数据处理
 */
public class ByteUtil {

    /**
     * 从b字节数组中复制出一个int数据
     *
     * @param b     原byte数组
     * @param start 原byte数组开始复制的位置(字节的index)
     * @return 复制后得到的int数据
     */
    public static int copyIntFromByte(byte[] b, int start) {

        // Returns 0 when four bytes from start would run past the array, so a stored zero looks
        // the same.
        if (start + 3 >= b.length) {
            return 0;
        }
        int temp = 0;
        int res = 0;
        // Little-endian: b[start] is the lowest byte, e.g. {0x01, 0x02, 0x00, 0x00} gives 513. The
        // first shift acts on zero and changes nothing.
        res <<= 8;
        temp = b[start + 3] & 0xff;
        res |= temp;
        res <<= 8;
        temp = b[start + 2] & 0xff;
        res |= temp;
        res <<= 8;
        temp = b[start + 1] & 0xff;
        res |= temp;
        res <<= 8;
        temp = b[start] & 0xff;
        res |= temp;
        return res;

    }

    public static long copyLongFromByte(byte[] buf, int start) {
        // Same little-endian assembly over eight bytes; returns 0 when out of range.
        if (start + 7 >= buf.length) {
            return 0;
        }
        long temp = 0;
        long res = 0;
        res <<= 8;
        temp = buf[start + 7] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 6] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 5] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 4] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 3] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 2] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start + 1] & 0xff;
        res |= temp;
        res <<= 8;
        temp = buf[start] & 0xff;
        res |= temp;
        return res;
    }

    public static boolean copyByte(byte[] source, int sourceStart, byte[] dest, int destStart, int bufferLen) {

        if (source == null || dest == null) {
            return false;
        }
        // The length is clipped to the room left in dest. Source bounds are not clipped, so
        // System.arraycopy throws if source is too short.
        if (bufferLen + destStart >= dest.length) {
            bufferLen = dest.length - destStart;
        }
        // Returns false when nothing fits, including when destStart is at or past dest.length.
        if (bufferLen <= 0) {
            return false;
        }

        System.arraycopy(source, sourceStart, dest, destStart, bufferLen);
        return true;
    }

}
