/*
 * Stand-in for commons-codec's BinaryDecoder, which the Base64 codec
 * org.apache.commons.codec.binary.Base64 implements; it calls no member of it. The served
 * commons-codec declares decode here, which that codec lacks, so the served jar can't take this
 * file's place.
 */
package org.apache.commons.codec;

public interface BinaryDecoder {
}
