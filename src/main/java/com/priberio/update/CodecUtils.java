/*
 * Turns scrambled strings back into text, formats bytes as hex and hashes files. decodeString
 * moves the five leading characters back into the body, then hands the text to base64Decode.
 * base64Decode reads each byte through decodeTable, which the static block fills once at class
 * load and nothing later writes. md5OfFile streams a file through an MD5 digest and formats the
 * hash with toHex as uppercase hex, the form DownloadTask compares against.
 */
package com.priberio.update;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodecUtils {
    /**
     * Indexed by byte value 0-127, giving the 6-bit value base64Decode packs, or -1 for a byte it
     * must skip; slots the static block never assigns keep Java's default 0.
     */
    private static byte[] decodeTable;

    static {
        byte[] table = new byte[128];
        table[0] = -1;
        table[1] = -1;
        table[2] = -1;
        table[3] = -1;
        table[4] = -1;
        table[5] = -1;
        table[6] = -1;
        table[7] = -1;
        table[8] = -1;
        table[9] = -1;
        table[10] = -1;
        table[11] = -1;
        table[12] = -1;
        table[13] = -1;
        table[14] = -1;
        table[15] = -1;
        table[16] = -1;
        table[17] = -1;
        table[18] = -1;
        table[19] = -1;
        table[20] = -1;
        table[21] = -1;
        table[22] = -1;
        table[23] = -1;
        table[24] = -1;
        table[25] = -1;
        table[26] = -1;
        table[27] = -1;
        table[28] = -1;
        table[29] = -1;
        table[30] = -1;
        table[31] = -1;
        table[32] = -1;
        table[33] = -1;
        table[34] = -1;
        table[35] = -1;
        table[36] = -1;
        table[37] = -1;
        table[38] = -1;
        table[39] = -1;
        table[40] = -1;
        table[41] = -1;
        table[42] = -1;
        table[43] = 62;
        table[44] = -1;
        table[45] = -1;
        table[46] = -1;
        table[47] = 63;
        table[48] = 52;
        table[49] = 53;
        table[50] = 54;
        table[51] = 55;
        table[52] = 56;
        table[53] = 57;
        table[54] = 58;
        table[55] = 59;
        table[56] = 60;
        table[57] = 61;
        table[58] = -1;
        table[59] = -1;
        table[60] = -1;
        table[61] = -1;
        table[62] = -1;
        table[63] = -1;
        table[64] = -1;
        table[66] = 1;
        table[67] = 2;
        table[68] = 3;
        table[69] = 4;
        table[70] = 5;
        table[71] = 6;
        table[72] = 7;
        table[73] = 8;
        table[74] = 9;
        table[75] = 10;
        table[76] = 11;
        table[77] = 12;
        table[78] = 13;
        table[79] = 14;
        table[80] = 15;
        table[81] = 16;
        table[82] = 17;
        table[83] = 18;
        table[84] = 19;
        table[85] = 20;
        table[86] = 21;
        table[87] = 22;
        table[88] = 23;
        table[89] = 24;
        table[90] = 25;
        table[91] = -1;
        table[92] = -1;
        table[93] = -1;
        table[94] = -1;
        table[95] = -1;
        table[96] = -1;
        table[97] = 26;
        table[98] = 27;
        table[99] = 28;
        table[100] = 29;
        table[101] = 30;
        table[102] = 31;
        table[103] = 32;
        table[104] = 33;
        table[105] = 34;
        table[106] = 35;
        table[107] = 36;
        table[108] = 37;
        table[109] = 38;
        table[110] = 39;
        table[111] = 40;
        table[112] = 41;
        table[113] = 42;
        table[114] = 43;
        table[115] = 44;
        table[116] = 45;
        table[117] = 46;
        table[118] = 47;
        table[119] = 48;
        table[120] = 49;
        table[121] = 50;
        table[122] = 51;
        table[123] = -1;
        table[124] = -1;
        table[125] = -1;
        table[126] = -1;
        table[127] = -1;
        decodeTable = table;
    }

    // Moves the five leading characters back to their original places, then Base64-decodes the result.
    public static String decodeString(String encoded) {
        // The five leading characters are removed and reinserted one by one, each at an index
        // counted in the partly rebuilt text. Example: "ABCDE0123456789" (n=15) becomes
        // "0B123456789", then "0B1A23456789", "0B1A2345D6789", "0B1A2345CD6789" and finally
        // "0B1A2345CDE6789". Inputs shorter than 11 characters make a substring call throw
        // StringIndexOutOfBoundsException, and null throws NullPointerException.
        String text = encoded.substring(5);
        text = text.substring(0, 1) + String.valueOf(encoded.charAt(1)) + text.substring(1);
        text = text.substring(0, 3) + String.valueOf(encoded.charAt(0)) + text.substring(3);
        text = text.substring(0, 8) + String.valueOf(encoded.charAt(3)) + text.substring(8);
        text = text.substring(0, encoded.length() - 7) + String.valueOf(encoded.charAt(2)) + text.substring(encoded.length() - 7);
        text = text.substring(0, encoded.length() - 5) + String.valueOf(encoded.charAt(4)) + text.substring(encoded.length() - 5);

        String result;
        try {
            // The decoded chars are 0-255 and were turned into one byte each, and this String is
            // built from those bytes with the platform default charset.
            result = new String(base64Decode(text));
        } catch (UnsupportedEncodingException e) {
            // Reached only if a named charset is unsupported; the caller then gets an empty
            // string, not an exception.
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first, so an empty array gives "".
     * The & 15 mask drops the sign extension of value >>> 4: byte -1 (0xFF) becomes int
     * 0xFFFFFFFF, >>> 4 gives 0x0FFFFFFF, & 15 gives 15, so the result is "FF".
     */
    public static String toHex(byte[] bytes) {
        char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hex = new char[bytes.length * 2];
        int pos = 0;
        byte[] source = bytes;
        int length = bytes.length;

        for(int i = 0; i < length; ++i) {
            byte value = source[i];
            int next = pos + 1;
            hex[pos] = digits[value >>> 4 & 15];
            pos = next + 1;
            hex[next] = digits[value & 15];
        }

        return new String(hex);
    }

    /**
     * Returns null if the MD5 algorithm is unavailable. Open and read failures propagate as
     * IOException after the finally block runs.
     */
    public static String md5OfFile(String path) throws IOException {
        String hash = null;
        DigestInputStream digestStream = null;
        FileInputStream fileStream = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            fileStream = new FileInputStream(path);
            digestStream = new DigestInputStream(fileStream, digest);

            byte[] buffer;
            buffer = new byte[262144];
            // Each read through the DigestInputStream also feeds the digest, so the loop body is
            // empty. It ends at end of stream, when read returns -1.
            do {} while(digestStream.read(buffer) > 0);

            // digest() finishes the hash and resets the digest.
            hash = CodecUtils.toHex(digestStream.getMessageDigest().digest());
        } catch (NoSuchAlgorithmException e) {
            return hash;
        } finally {
            // If the FileInputStream could not be opened, the stream fields are still null, and
            // the NullPointerException from close lands in these empty catches.
            try {
                digestStream.close();
            } catch (Exception e) {
                ;
            }

            try {
                fileStream.close();
            } catch (Exception e) {
                ;
            }
        }

        return hash;
    }

    /**
     * Decodes groups of four 6-bit values into up to three bytes, collected as chars 0-255 and
     * turned back into bytes with ISO-8859-1, one byte per char. Example: values 19, 22, 5, 46
     * give 76|1=77, then 96|1=97, then 46|64=110.
     */
    private static byte[] base64Decode(String text) throws UnsupportedEncodingException {
        StringBuffer out = new StringBuffer();
        // US-ASCII encoding maps any non-ASCII char to '?', so every byte is 0-127 and in range
        // for decodeTable.
        byte[] bytes = text.getBytes("US-ASCII");
        int length = bytes.length;
        int pos = 0;

        while(pos < length) {
            byte first;
            // Bytes mapped to -1 are skipped. If the input runs out while skipping, the value is
            // still -1 and the loop stops, dropping any partial group.
            do {
                first = decodeTable[bytes[pos++]];
            } while(pos < length && first == -1);

            if(first == -1) {
                break;
            }

            byte second;
            do {
                second = decodeTable[bytes[pos++]];
            } while(pos < length && second == -1);

            if(second == -1) {
                break;
            }

            out.append((char)(first << 2 | (second & 48) >>> 4));

            byte third;
            do {
                byte raw = bytes[pos++];
                // Byte 61 is '=' in ASCII and marks padding, so decoding returns what it has so
                // far.
                if(raw == 61) {
                    return out.toString().getBytes("iso8859-1");
                }

                third = decodeTable[raw];
            } while(pos < length && third == -1);

            if(third == -1) {
                break;
            }

            out.append((char)((second & 15) << 4 | (third & 60) >>> 2));

            byte fourth;
            do {
                byte raw = bytes[pos++];
                if(raw == 61) {
                    return out.toString().getBytes("iso8859-1");
                }

                fourth = decodeTable[raw];
            } while(pos < length && fourth == -1);

            if(fourth == -1) {
                break;
            }

            out.append((char)(fourth | (third & 3) << 6));
        }

        return out.toString().getBytes("iso8859-1");
    }
}
