// Stand-in for the JSyn class SynthTable, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A table of 16-bit values, as played by a TableOscillator. */
public class SynthTable {

    private final short[] data;

    public SynthTable(int numFrames) {
        data = new short[numFrames];
    }

    /** Writes data from the start of the table; values past its end are left out. */
    public synchronized void write(short[] values) {
        System.arraycopy(values, 0, data, 0, Math.min(values.length, data.length));
    }
}
