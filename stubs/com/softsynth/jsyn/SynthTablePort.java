// Stand-in for the JSyn class SynthTablePort, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** The port that holds the table a TableOscillator plays. */
public class SynthTablePort extends SynthPort {

    private SynthTable table;

    SynthTablePort(SynthUnit unit, String name) {
        super(unit, name, 1);
    }

    public synchronized void setTable(SynthTable table) {
        this.table = table;
    }
}
