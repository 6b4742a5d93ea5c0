package com.evdarex.datacenter.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public final class FileIOUtil {
    private FileIOUtil() {
    }

    /**
     * Copies the input to the output and closes both.
     *
     * @return false when reading or writing failed
     */
    public static boolean writeOSFromIS(OutputStream os, InputStream is) {
        try (InputStream in = is; OutputStream out = os) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
