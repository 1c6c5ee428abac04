// Stand-in for the JSyn class SynthSample, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * 16-bit sample data, frames of interleaved channels. load reads a WAV or AIFF file: the header
 * (frames, channels, rate, data offset, base frequency) and, when asked, the data, which
 * javax.sound.sampled turns into 16-bit values.
 */
public class SynthSample {

    private short[] data;
    private int numFrames;
    private int channelsPerFrame;
    private double sampleRate;
    private double baseFrequency;
    private int offset;
    private long fileSize;
    private volatile long numBytesRead;
    private InputStream in;

    public SynthSample() {
        this(0, 1);
    }

    public SynthSample(int numFrames) {
        this(numFrames, 1);
    }

    public SynthSample(int numFrames, int channelsPerFrame) {
        this(Synth.getSharedContext(), numFrames, channelsPerFrame);
    }

    public SynthSample(SynthContext context, int numFrames, int channelsPerFrame) {
        this.numFrames = numFrames;
        this.channelsPerFrame = channelsPerFrame;
        this.sampleRate = context.frameRate();
        // JSyn keeps sample memory in its engine, off the Java heap, from whose free memory the
        // program sizes its recordings; so the data here grows only as frames are written.
        data = new short[0];
    }

    /** Makes room for the first frames frames (up to numFrames). */
    private void grow(int frames) {
        int size = Math.min(frames, numFrames) * channelsPerFrame;
        if (data.length < size) data = Arrays.copyOf(data, Math.max(size, Math.min(numFrames * channelsPerFrame, data.length * 2)));
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getChannelsPerFrame() {
        return channelsPerFrame;
    }

    public double getSampleRate() {
        return sampleRate;
    }

    /** From the file's instrument data (WAV smpl, AIFF INST chunk); 0 when it has none. */
    public double getBaseFrequency() {
        return baseFrequency;
    }

    /** Byte position of the first sample frame in the loaded file. */
    public int getOffset() {
        return offset;
    }

    /** Size of the loaded file, from its header. */
    public long getFileSize() {
        return fileSize;
    }

    /** Bytes taken from the stream by the current or last load. */
    public long getNumBytesRead() {
        return numBytesRead;
    }

    /** Reads from the first frame until values is full. */
    public synchronized void read(short[] values) {
        int n = Math.min(values.length, data.length);
        System.arraycopy(data, 0, values, 0, n);
        // frames not written yet read as silence
        Arrays.fill(values, n, values.length, (short) 0);
    }

    /** Reads numFrames frames from startFrame into values, starting at frame valuesFrame there. */
    public synchronized void read(int startFrame, short[] values, int valuesFrame, int numFrames) {
        int ch = channelsPerFrame;
        int written = Math.max(0, Math.min(numFrames, data.length / ch - startFrame));
        System.arraycopy(data, startFrame * ch, values, valuesFrame * ch, written * ch);
        Arrays.fill(values, (valuesFrame + written) * ch, (valuesFrame + numFrames) * ch, (short) 0);
    }

    /** Writes from the first frame; values past the end are left out. */
    public synchronized void write(short[] values) {
        grow((values.length + channelsPerFrame - 1) / channelsPerFrame);
        System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
    }

    /** Frames the sample holds, written or not (none after a header-only load). */
    synchronized int framesHeld() {
        return data == null ? 0 : numFrames;
    }

    /** Fills n frames from startFrame with the signal at source, as a SampleWriter records it. */
    synchronized void fill(int startFrame, int n, SynthInput source) {
        int ch = channelsPerFrame;
        grow(startFrame + n);
        short[] frame = new short[ch];
        for (int c = 0; c < ch; c++) {
            double value = source.signal(Math.min(c, source.numParts - 1));
            frame[c] = (short) Math.max(-32768, Math.min(32767, Math.round(value * 32767.0)));
        }
        // A sample reallocated while queued keeps only the frames it still holds.
        for (int i = startFrame * ch; i < Math.min(startFrame + n, framesHeld()) * ch; i += ch) {
            System.arraycopy(frame, 0, data, i, ch);
        }
    }

    /** Loads the file and returns its interleaved 16-bit data (null when loadData is false). */
    public short[] loadShorts(InputStream stream, boolean loadData) throws IOException {
        load(stream, loadData);
        return data;
    }

    /** Reads a WAV or AIFF header and, if loadData, the sample data. */
    public void load(InputStream stream, boolean loadData) throws IOException {
        in = stream;
        numBytesRead = 0;
        data = null;
        baseFrequency = 0.0;
        try {
            String id = readId();
            if (id.equals("RIFF") && accepts(id)) loadWAV(loadData);
            else if (id.equals("FORM") && accepts(id)) loadAIFF(loadData);
            else throw new SynthException("Not a sound file of this kind (starts with \"" + id + "\").");
        } finally {
            in = null;
        }
    }

    /** Whether load takes a file starting with this id: RIFF (WAV) or FORM (AIFF). */
    boolean accepts(String id) {
        return true;
    }

    private void loadWAV(boolean loadData) throws IOException {
        fileSize = (le32(readBytes(4), 0) & 0xffffffffL) + 8;
        if (!readId().equals("WAVE")) throw new SynthException("Not a WAVE file.");
        AudioFormat.Encoding encoding = null;
        int bits = 0;
        int blockAlign = 0;
        boolean haveData = false;
        while (true) {
            byte[] head = in.readNBytes(8);
            numBytesRead += head.length;
            if (head.length < 8) {
                if (haveData) return;
                throw new EOFException("No sample data in WAV file.");
            }
            String chunk = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            long size = le32(head, 4) & 0xffffffffL;
            if (chunk.equals("fmt ")) {
                byte[] f = readBytes((int) size);
                int tag = le16(f, 0);
                channelsPerFrame = le16(f, 2);
                sampleRate = le32(f, 4);
                blockAlign = le16(f, 12);
                bits = le16(f, 14);
                if (tag == 3) encoding = AudioFormat.Encoding.PCM_FLOAT;
                else if (tag == 1 || tag == 0xFFFE)
                    encoding = bits == 8 ? AudioFormat.Encoding.PCM_UNSIGNED : AudioFormat.Encoding.PCM_SIGNED;
                else throw new SynthException("Unsupported WAV encoding " + tag + ".");
            } else if (chunk.equals("smpl") && size >= 20) {
                byte[] s = readBytes((int) size);
                setBaseNote(le32(s, 12) + (le32(s, 16) & 0xffffffffL) / 4294967296.0);
            } else if (chunk.equals("data") && !haveData) {
                if (encoding == null) throw new SynthException("WAV data comes before its format.");
                offset = (int) numBytesRead;
                numFrames = (int) (size / blockAlign);
                haveData = true;
                if (!loadData) return;
                data = decode(readBytes(numFrames * blockAlign), encoding, bits, false);
                skip(size - (long) numFrames * blockAlign);
            } else {
                skip(size);
            }
            if ((size & 1) != 0) skip(1);
        }
    }

    private void loadAIFF(boolean loadData) throws IOException {
        fileSize = (be32(readBytes(4), 0) & 0xffffffffL) + 8;
        String form = readId();
        boolean aifc = form.equals("AIFC");
        if (!aifc && !form.equals("AIFF")) throw new SynthException("Not an AIFF file.");
        int bits = 0;
        boolean bigEndian = true;
        boolean haveFormat = false;
        while (true) {
            byte[] head = in.readNBytes(8);
            numBytesRead += head.length;
            if (head.length < 8) throw new EOFException("No sample data in AIFF file.");
            String chunk = new String(head, 0, 4, StandardCharsets.ISO_8859_1);
            long size = be32(head, 4) & 0xffffffffL;
            if (chunk.equals("COMM")) {
                byte[] c = readBytes((int) size);
                channelsPerFrame = be16(c, 0);
                numFrames = be32(c, 2);
                bits = be16(c, 6);
                sampleRate = extended(c, 8);
                if (aifc && size >= 22) {
                    String compression = new String(c, 18, 4, StandardCharsets.ISO_8859_1);
                    if (compression.equals("sowt")) bigEndian = false;
                    else if (!compression.equals("NONE") && !compression.equals("twos"))
                        throw new SynthException("Unsupported AIFF-C compression " + compression + ".");
                }
                haveFormat = true;
            } else if (chunk.equals("INST") && size >= 2) {
                byte[] c = readBytes((int) size);
                setBaseNote((c[0] & 0xff) + c[1] / 100.0);
            } else if (chunk.equals("SSND")) {
                if (!haveFormat) throw new SynthException("AIFF data comes before its format.");
                int dataOffset = be32(readBytes(8), 0);
                skip(dataOffset);
                offset = (int) numBytesRead;
                if (!loadData) return;
                int length = numFrames * channelsPerFrame * ((bits + 7) / 8);
                data = decode(readBytes(length), AudioFormat.Encoding.PCM_SIGNED, bits, bigEndian);
                return;
            } else {
                skip(size);
            }
            if ((size & 1) != 0) skip(1);
        }
    }

    /** Turns the file's frames into 16-bit little-endian values through javax.sound.sampled. */
    private short[] decode(byte[] bytes, AudioFormat.Encoding encoding, int bits, boolean bigEndian)
            throws IOException {
        float rate = (float) sampleRate;
        AudioFormat from = new AudioFormat(encoding, rate, bits, channelsPerFrame,
                channelsPerFrame * ((bits + 7) / 8), rate, bigEndian);
        AudioFormat to = new AudioFormat(rate, 16, channelsPerFrame, true, false);
        AudioInputStream frames = new AudioInputStream(new ByteArrayInputStream(bytes), from, numFrames);
        if (!from.matches(to)) {
            try {
                frames = AudioSystem.getAudioInputStream(to, frames);
            } catch (IllegalArgumentException e) {
                throw new SynthException("Cannot read " + bits + "-bit " + encoding + " samples.");
            }
        }
        byte[] le = frames.readAllBytes();
        short[] values = new short[le.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = (short) ((le[2 * i] & 0xff) | (le[2 * i + 1] << 8));
        }
        return values;
    }

    private void setBaseNote(double midiNote) {
        baseFrequency = 440.0 * Math.pow(2.0, (midiNote - 69.0) / 12.0);
    }

    /** Reads n bytes, counting them as they come (a load monitor polls the count). */
    private byte[] readBytes(int n) throws IOException {
        byte[] b = new byte[n];
        int done = 0;
        for (int r; done < n && (r = in.read(b, done, Math.min(n - done, 65536))) >= 0; done += r) {
            numBytesRead += r;
        }
        if (done < n) throw new EOFException("Sound file ends early.");
        return b;
    }

    private String readId() throws IOException {
        return new String(readBytes(4), StandardCharsets.ISO_8859_1);
    }

    /** Skips up to n bytes; stops at the end of the stream. */
    private void skip(long n) throws IOException {
        while (n > 0) {
            long done = in.skip(n);
            if (done <= 0) {
                if (in.read() < 0) return;
                done = 1;
            }
            numBytesRead += done;
            n -= done;
        }
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int le32(byte[] b, int i) {
        return le16(b, i) | le16(b, i + 2) << 16;
    }

    private static int be16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    private static int be32(byte[] b, int i) {
        return be16(b, i) << 16 | be16(b, i + 2);
    }

    /** An 80-bit IEEE extended number, as AIFF gives the sample rate. */
    private static double extended(byte[] b, int i) {
        int exponent = be16(b, i) & 0x7fff;
        long mantissa = (be32(b, i + 2) & 0xffffffffL) << 32 | (be32(b, i + 6) & 0xffffffffL);
        double value = (mantissa >>> 1) * Math.pow(2.0, exponent - 16383 - 62);
        return (b[i] & 0x80) != 0 ? -value : value;
    }
}
