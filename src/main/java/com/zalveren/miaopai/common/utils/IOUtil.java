/*
 * Static stream and file helpers built on an 8 KB buffer. copy pumps one stream into another and
 * counts bytes. The read overloads load a path, File or stream into a String. The write overloads
 * save a stream to a path, File or OutputStream. Once they reach their copy loop, copy, read and
 * write close the streams they work on, so callers must not reuse them. IOException is printed and
 * turned into a count, null or false result instead of being thrown.
 */
package com.zalveren.miaopai.common.utils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description:IO相关工具类
 */
public class IOUtil {

    private static final int LENGTH_BYTE = 8 * 1024;

    public static int copy(InputStream fromStream, OutputStream target) {
        int count = 0;
        int n;

        byte[] buffer = new byte[LENGTH_BYTE];

        // Both caller streams are wrapped, so close(bis, bos) in finally also closes the caller's
        // streams.
        BufferedInputStream bis = new BufferedInputStream(fromStream, LENGTH_BYTE);
        BufferedOutputStream bos = new BufferedOutputStream(target, LENGTH_BYTE);

        try {
            while ((n = bis.read(buffer, 0, LENGTH_BYTE)) != -1) {
                bos.write(buffer, 0, n);
                count += n;
            }
            // Flushes the buffered tail explicitly before the streams are closed.
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(bis, bos);
        }
        // After an IOException the count still holds the bytes passed to the output before the
        // failure, for example 16384 after two full reads.
        return count;
    }


    public static String read(String from) {
        return read(new File(from));
    }

    /**
     * Returns null when the path is missing, is a directory, or cannot be opened.
     */
    public static String read(File from) {
        String content = null;
        try {
            // The check rules out missing paths and directories before opening.
            if (isFile(from)) {
                //TODO 编码需要调整
                content = read(new FileInputStream(from));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Decodes the whole stream at once with the platform default charset. Returns null on null input or
     * IOException and always closes fromStream.
     */
    public static String read(InputStream fromStream) {
        String content = null;

        if (null == fromStream) {
            close(fromStream);
            return content;
        }

        try {
            // The whole content is collected in memory before decoding, so it must fit in the
            // heap.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[LENGTH_BYTE];
            int length;
            //TODO 编码需要调整
            while ((length = fromStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            content = bytes.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fromStream);
        }
        return content;
    }


    public static boolean write(InputStream fromStream, String path) {
        // A null or empty path returns false, and short-circuiting skips creating a File or
        // writing.
        return !TextUtils.isEmpty(path) && write(fromStream, new File(path));
    }

    public static boolean write(InputStream fromStream, File output) {
        boolean success = false;

        if (null == output) {
            return false;
        }
        File parent = output.getParentFile();
        // Creates missing parent directories and returns false if mkdirs fails. A bare file name
        // has no parent, so it skips this check.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(output);
            // The OutputStream overload performs the copy and closes both streams. The close in
            // finally also covers the case where the FileOutputStream could not be opened.
            success = write(fromStream, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            //关闭流
            close(fromStream, fos);
        }
        return success;
    }


    public static boolean write(InputStream fromStream, OutputStream output) {
        // Starts as true and becomes false only on IOException, so an empty input returns true
        // with nothing written.
        boolean success = true;

        if (null == fromStream || null == output) {
            return false;
        }

        try {
            byte[] buffer = new byte[LENGTH_BYTE];
            int length;
            // Unbuffered: each chunk of up to 8192 bytes goes straight to the output.
            while ((length = fromStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            //关闭流
            if (null != fromStream) {
                close(fromStream);
            }
            if (null != output) {
                close(output);
            }
        }
        return success;
    }

    /**
     * False for directories and for paths that do not exist.
     */
    private static boolean isFile(File file) {
        return (file.exists() && file.isFile());
    }


    /**
     * Skips null entries and swallows each close failure, so every later closeable in the list is
     * still closed.
     */
    public static void close(Closeable... closeables) {

        if (null == closeables || closeables.length == 0) {
            return;
        }

        for (Closeable closeable : closeables) {
            if (null != closeable) {
                try {
                    closeable.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
