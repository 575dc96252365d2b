/*
 * Encodes bytes to standard base64 text and decodes it back, using two static tables filled in the
 * static initializer: base64Alphabet maps a character code to its 6-bit value or -1, and
 * lookUpBase64Alphabet maps a 6-bit value to its character. encodeBase64 turns each 3 input bytes
 * into 4 characters and pads the last group with '='. decodeBase64 first drops every byte outside
 * the alphabet, then turns each 4 characters back into up to 3 bytes. encodeBase64 adds no line
 * separators, and decodeBase64 skips them along with any other non-alphabet byte.
 */
package org.apache.commons.codec.binary;

import org.apache.commons.codec.BinaryDecoder;
import org.apache.commons.codec.BinaryEncoder;

public class Base64 implements BinaryEncoder, BinaryDecoder {

    // Line separator
    public static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();
    // Decode table: base64 character -> 6-bit value, -1 for characters outside the alphabet
    public static byte[] base64Alphabet = new byte[255];
    // Encode table: 6-bit value -> base64 character
    public static byte[] lookUpBase64Alphabet = new byte[64];

    // Decodes base64 data; characters outside the alphabet are skipped.
    public static byte[] decodeBase64(byte[] base64Data) {
        // The first pass copies every '=' (61) and every byte with a non-negative alphabet entry
        // into data, compacting to i entries; negative bytes are rejected before indexing, because
        // a table index must be 0 or more. For example "TW\r\nE=" compacts to "TWE=" with i = 4.
        byte[] data = new byte[base64Data.length];
        int i = 0;
        int j;
        for (j = 0; j < base64Data.length; j++) {
            boolean isValid = base64Data[j] == (byte) 61 || (base64Data[j] >= (byte) 0 && base64Alphabet[base64Data[j]] != (byte) -1);
            if (isValid) {
                data[i] = base64Data[j];
                i++;
            }
        }
        byte[] rightSizeBase64Data = new byte[i];
        System.arraycopy(data, 0, rightSizeBase64Data, 0, i);
        // Empty input, or input with no alphabet characters, gives an empty result.
        if (rightSizeBase64Data.length == 0) {
            return new byte[0];
        }
        j = rightSizeBase64Data.length / 4;
        i = rightSizeBase64Data.length;
        // i ends as the count without trailing '=', and j is the number of 4-character groups;
        // input made only of '=' returns empty.
        while (rightSizeBase64Data[i - 1] == (byte) 61) {
            i--;
            if (i == 0) {
                return new byte[0];
            }
        }
        // Each full group yields 3 bytes and each '=' one byte fewer, so the size is i - j: "TWFu"
        // gives 4 - 1 = 3, "TWE=" gives 3 - 1 = 2 and "TQ==" gives 2 - 1 = 1.
        data = new byte[(i - j)];
        int dataIndex = 0;
        for (int quad = 0; quad < j; quad++) {
            int index = quad * 4;
            byte obtain2a = rightSizeBase64Data[index + 2];
            byte obtain3a = rightSizeBase64Data[index + 3];
            byte sextet0 = base64Alphabet[rightSizeBase64Data[index]];
            byte sextet1 = base64Alphabet[rightSizeBase64Data[index + 1]];
            // With no padding, the four 6-bit values are split into three bytes of 6+2, 4+4 and
            // 2+6 bits.
            if (obtain2a != (byte) 61 && obtain3a != (byte) 61) {
                byte sextet2 = base64Alphabet[obtain2a];
                byte sextet3 = base64Alphabet[obtain3a];
                data[dataIndex] = (byte) ((sextet0 << 2) | (sextet1 >> 4));
                data[dataIndex + 1] = (byte) (((sextet1 & 15) << 4) | ((sextet2 >> 2) & 15));
                data[dataIndex + 2] = (byte) ((sextet2 << 6) | sextet3);
            } else if (obtain2a == (byte) 61) {
                // With '=' in the third position only one byte exists, built from the first
                // value's 6 bits and the top 2 bits of the second.
                data[dataIndex] = (byte) ((sextet1 >> 4) | (sextet0 << 2));
            } else if (obtain3a == (byte) 61) {
                // With '=' only in the fourth position, two bytes are built as in the unpadded
                // case.
                byte sextet2 = base64Alphabet[obtain2a];
                data[dataIndex] = (byte) ((sextet0 << 2) | (sextet1 >> 4));
                data[dataIndex + 1] = (byte) (((sextet1 & 15) << 4) | ((sextet2 >> 2) & 15));
            }
            // dataIndex advances by 3 per group; for a padded last group, the array is sized to
            // end before the unused slots.
            dataIndex += 3;
        }
        return data;
    }

    // Encodes binary data to base64 without line separators.
    public static byte[] encodeBase64(byte[] binaryData) {
        int numberTriplets;
        // The output has 4 characters for each started 3-byte group: 1 byte gives 8 bits,
        // remainder 8, one group and 4 characters; 3 bytes give exactly one group; an empty array
        // gives 0 groups and an empty result.
        int lengthDataBits = binaryData.length * 8;
        int fewerThan24Bits = lengthDataBits % 24;
        if (fewerThan24Bits != 0) {
            numberTriplets = (lengthDataBits / 24) + 1;
        } else {
            numberTriplets = lengthDataBits / 24;
        }
        byte[] encodedData = new byte[(numberTriplets * 4)];
        byte k;
        byte l;
        byte val1;
        byte val2;
        int encodedIndex = 0;
        int dataIndex = 0;
        // Full 24-bit groups
        for (int triplet = 0; triplet < lengthDataBits / 24; triplet++) {
            byte obtainb3 = binaryData[dataIndex + 2];
            byte obtainb2 = binaryData[dataIndex + 1];
            byte obtainb1 = binaryData[dataIndex];
            l = (byte) (obtainb2 & 15);
            k = (byte) (obtainb3 & 63);
            // Java's >> on a negative byte copies the sign bit into the top bits, and the XOR
            // clears those copied bits. For 0xFF, -1 >> 2 is still -1, and XOR 192 leaves 63, the
            // correct top 6 bits.
            val1 = ((byte) (obtainb1 & 128)) == ((byte) 0) ? (byte) (obtainb1 >> 2) : (byte) ((obtainb1 >> 2) ^ 192);
            val2 = ((byte) (obtainb2 & 128)) == ((byte) 0) ? (byte) (obtainb2 >> 4) : (byte) ((obtainb2 >> 4) ^ 240);
            byte val3 = ((byte) (obtainb3 & 128)) == ((byte) 0) ? (byte) (obtainb3 >> 6) : (byte) ((obtainb3 >> 6) ^ 252);
            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            // The second character takes the low 2 bits of the first byte above the high 4 bits of
            // the second; the third takes the low 4 bits of the second above the high 2 bits of
            // the third; the fourth takes the low 6 bits of the third.
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[((obtainb1 & 3) << 4) | val2];
            encodedData[encodedIndex + 2] = lookUpBase64Alphabet[(l << 2) | val3];
            encodedData[encodedIndex + 3] = lookUpBase64Alphabet[k];
            encodedIndex += 4;
            dataIndex += 3;
        }
        // One leftover byte gives two characters and two '=' pad bytes; two leftover bytes give
        // three characters and one '='.
        if (fewerThan24Bits == 8) {
            byte obtainb1a = binaryData[dataIndex];
            k = (byte) (obtainb1a & 3);
            val1 = ((byte) (obtainb1a & 128)) == ((byte) 0) ? (byte) (obtainb1a >> 2) : (byte) ((obtainb1a >> 2) ^ 192);
            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[k << 4];
            encodedData[encodedIndex + 2] = (byte) 61;
            encodedData[encodedIndex + 3] = (byte) 61;
        } else if (fewerThan24Bits == 16) {
            byte obtainb1a = binaryData[dataIndex];
            byte obtainb2a = binaryData[dataIndex + 1];
            l = (byte) (obtainb2a & 15);
            k = (byte) (obtainb1a & 3);
            val1 = ((byte) (obtainb1a & 128)) == ((byte) 0) ? (byte) (obtainb1a >> 2) : (byte) ((obtainb1a >> 2) ^ 192);
            val2 = ((byte) (obtainb2a & 128)) == ((byte) 0) ? (byte) (obtainb2a >> 4) : (byte) ((obtainb2a >> 4) ^ 240);
            encodedData[encodedIndex] = lookUpBase64Alphabet[val1];
            encodedData[encodedIndex + 1] = lookUpBase64Alphabet[val2 | (k << 4)];
            encodedData[encodedIndex + 2] = lookUpBase64Alphabet[l << 2];
            encodedData[encodedIndex + 3] = (byte) 61;
        }
        return encodedData;
    }

    static {
        // Every entry starts as -1, so any byte not assigned below counts as outside the alphabet
        // and is skipped by decodeBase64.
        for (int index = 0; index < 255; index++) {
            base64Alphabet[index] = (byte) -1;
        }
        // 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61, '+' to 62 and '/' to 63.
        for (int index = 90; index >= 65; index--) {
            base64Alphabet[index] = (byte) (index - 65);
        }
        for (int index = 122; index >= 97; index--) {
            base64Alphabet[index] = (byte) ((index - 97) + 26);
        }
        for (int index = 57; index >= 48; index--) {
            base64Alphabet[index] = (byte) ((index - 48) + 52);
        }
        base64Alphabet[43] = (byte) 62;
        base64Alphabet[47] = (byte) 63;
        // Fills the inverse table in the same order, so lookUpBase64Alphabet[base64Alphabet[c]]
        // equals c for each alphabet character c.
        for (int index = 0; index <= 25; index++) {
            lookUpBase64Alphabet[index] = (byte) (index + 65);
        }
        for (int index = 26, letter = 0; index <= 51; index++, letter++) {
            lookUpBase64Alphabet[index] = (byte) (letter + 97);
        }
        for (int index = 52, digit = 0; index <= 61; index++, digit++) {
            lookUpBase64Alphabet[index] = (byte) (digit + 48);
        }
        lookUpBase64Alphabet[62] = (byte) 43;
        lookUpBase64Alphabet[63] = (byte) 47;
    }
}
