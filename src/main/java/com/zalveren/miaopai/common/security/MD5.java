/*
 * Computes MD5 digests of a string or of a file's bytes and returns them as lowercase hexadecimal,
 * two digits per byte, so a result is 32 characters long. Failures are printed and yield null
 * instead of being thrown, except a missing MD5 algorithm in the file method, which is declared.
 */
package com.zalveren.miaopai.common.security;

import com.zalveren.miaopai.common.utils.IOUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 运用 Java Security 进行 MD5 加密
 */
public class MD5 {

    /**
     * MD5 加密
     */
    public static String encrypt(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that charset.
            byte[] bytes = digest.digest(str.getBytes());
            return toHexString(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 计算文件的 MD5 值,读取失败时返回 null
     */
    public static String getMd5Hash(String inputFile) throws NoSuchAlgorithmException {
        int numRead;
        InputStream inputStream =null;
        try {

            // An unopenable file returns null here; the outer finally still runs and hands a null
            // stream to IOUtil.close.
            try {
                inputStream = new FileInputStream(inputFile);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            byte[] buffer = new byte[1024];
            MessageDigest complete = MessageDigest.getInstance("MD5");
            // Reads 1024-byte chunks until read returns -1 at end of file, feeding the digest only
            // the bytes actually read in each chunk.
            do {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    complete.update(buffer, 0, numRead);
                }
            } while (numRead > 0);

            byte[] digest = complete.digest();
            return toHexString(digest);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtil.close(inputStream);
        }

    }


    private static String toHexString(byte[] bytes) {
        StringBuilder buffer = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 becomes 255 and prints ff
            // rather than ffffffff; values below 16 give one digit and get a leading 0, so 10
            // prints as 0a.
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                buffer.append(0);
            }
            buffer.append(hex);
        }
        return buffer.toString();
    }
}
