/*
 * Reads a whole text file into a String and pumps one stream into another, optionally through gzip
 * decompression. Both copy methods read 4096-byte chunks until end of stream, then flush and close
 * their buffered wrappers. Those wrappers close the streams the caller passed, so the caller
 * cannot reuse them afterwards.
 */
package com.priberio.update;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public class FileUtils {
    /**
     * Returns null when the file does not exist or a read fails, and "" for an empty file.
     * FileReader decodes with the platform default charset.
     */
    public static String readText(String path) {
        String text = null;
        if(new File(path).exists()) {
            StringBuffer buffer = new StringBuffer(16384);

            try {
                BufferedReader reader = new BufferedReader(new FileReader(path));
                char[] chunk = new char[4096];

                while(true) {
                    int read = reader.read(chunk);
                    if(read == -1) {
                        reader.close();
                        break;
                    }

                    buffer.append(String.valueOf(chunk, 0, read));
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return text;
            } catch (IOException e) {
                e.printStackTrace();
                return text;
            }

            text = buffer.toString();
        }

        return text;
    }

    /**
     * Returns true whenever it returns normally; errors come out as IOException, for example when
     * the GZIPInputStream constructor rejects input without a gzip header.
     */
    public static boolean gunzipTo(InputStream input, OutputStream output) throws IOException {
        byte[] chunk = new byte[4096];
        GZIPInputStream gzipInput = new GZIPInputStream(new BufferedInputStream(input));
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

        while(true) {
            int read = gzipInput.read(chunk);
            if(read == -1) {
                gzipInput.close();
                bufferedOutput.flush();
                bufferedOutput.close();
                return true;
            }

            bufferedOutput.write(chunk, 0, read);
        }
    }

    /**
     * Copies until the input reports end of stream; like gunzipTo, it returns true or throws.
     */
    public static boolean copyStream(InputStream input, OutputStream output, long length) throws IOException {
        byte[] chunk = new byte[4096];
        BufferedInputStream bufferedInput = new BufferedInputStream(input);
        BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);

        while(true) {
            int read = bufferedInput.read(chunk);
            if(read == -1) {
                bufferedInput.close();
                bufferedOutput.flush();
                bufferedOutput.close();
                return true;
            }

            bufferedOutput.write(chunk, 0, read);
        }
    }
}
