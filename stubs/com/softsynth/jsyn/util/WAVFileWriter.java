// Stand-in for the JSyn class WAVFileWriter, for building and running Galdetia without the engine.
package com.softsynth.jsyn.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Writes a 16-bit PCM WAV file: writeHeader, then the little-endian sample bytes through this
 * stream, then fixSizes to fill in the sizes.
 */
public class WAVFileWriter extends OutputStream {

    private final RandomAccessFile file;
    private long riffStart;
    private long dataStart;

    public WAVFileWriter(RandomAccessFile file) {
        this.file = file;
    }

    /** Writes the header at the current file position, with sizes of 0 until fixSizes. */
    public void writeHeader(int channelsPerFrame, int frameRate) throws IOException {
        riffStart = file.getFilePointer();
        writeId("RIFF");
        writeLE(0, 4);
        writeId("WAVE");
        writeId("fmt ");
        writeLE(16, 4);
        writeLE(1, 2);
        writeLE(channelsPerFrame, 2);
        writeLE(frameRate, 4);
        writeLE(frameRate * channelsPerFrame * 2, 4);
        writeLE(channelsPerFrame * 2, 2);
        writeLE(16, 2);
        writeId("data");
        writeLE(0, 4);
        dataStart = file.getFilePointer();
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    /** Sets the RIFF and data sizes from the bytes written so far. */
    public void fixSizes() throws IOException {
        long end = file.length();
        file.seek(riffStart + 4);
        writeLE(end - riffStart - 8, 4);
        file.seek(dataStart - 4);
        writeLE(end - dataStart, 4);
        file.seek(end);
    }

    private void writeId(String id) throws IOException {
        file.writeBytes(id);
    }

    private void writeLE(long value, int numBytes) throws IOException {
        for (int i = 0; i < numBytes; i++) file.write((int) (value >> (8 * i)));
    }
}
