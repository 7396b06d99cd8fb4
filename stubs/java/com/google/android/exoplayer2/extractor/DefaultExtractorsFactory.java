/*
 * Stand-in for ExoPlayer r2.4's DefaultExtractorsFactory: reads the MP4 (ISO base media) boxes up
 * to the end of 'moov': the duration from 'mvhd' and the picture size from the first video 'tkhd'.
 * Other containers are not recognised.
 */
package com.google.android.exoplayer2.extractor;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public long[] readHeader(InputStream in) throws IOException {
        long[] header = {-1, 0, 0};
        readBoxes(new DataInputStream(new BufferedInputStream(in)), Long.MAX_VALUE, header);
        // Only an MP4 'mvhd' box sets the duration, so other streams fail with a plain
        // IOException, where ExoPlayer throws UnrecognizedInputFormatException.
        if (header[0] < 0) {
            throw new IOException("None of the available extractors could read the stream.");
        }
        return header;
    }

    /**
     * Reads the boxes within length bytes; returns false once 'moov' has been read.
     */
    private static boolean readBoxes(DataInputStream in, long length, long[] header) throws IOException {
        while (length >= 8) {
            long size;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return true;
            }
            byte[] type = new byte[4];
            in.readFully(type);
            long body = size - 8;
            if (size == 1) {
                body = in.readLong() - 16;
            }
            length -= body + (size == 1 ? 16 : 8);
            switch (new String(type, "US-ASCII")) {
                case "moov":
                    readBoxes(in, body, header);
                    return false;
                case "trak":
                    readBoxes(in, body, header);
                    break;
                case "mvhd":
                    int version = in.readInt() >>> 24;
                    skip(in, version == 1 ? 16 : 8);
                    long timescale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    header[0] = duration * 1000 / timescale;
                    skip(in, body - (version == 1 ? 32 : 20));
                    break;
                case "tkhd":
                    int tkhdVersion = in.readInt() >>> 24;
                    skip(in, (tkhdVersion == 1 ? 32 : 20) + 52);
                    int width = in.readInt() >>> 16;
                    int height = in.readInt() >>> 16;
                    // The size comes from the first track header with a nonzero width, while
                    // ExoPlayer takes it from the video sample description.
                    if (header[1] == 0 && width > 0) {
                        header[1] = width;
                        header[2] = height;
                    }
                    skip(in, body - (tkhdVersion == 1 ? 96 : 84));
                    break;
                default:
                    skip(in, body);
            }
        }
        return true;
    }

    private static void skip(DataInputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                throw new EOFException();
            }
            count -= skipped;
        }
    }
}
