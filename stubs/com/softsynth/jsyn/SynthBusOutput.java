// Stand-in for the JSyn class SynthBusOutput, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** The bus port of a BusWriter. */
public class SynthBusOutput extends SynthPort {

    SynthBusOutput(SynthUnit unit, String name) {
        super(unit, name, 1);
    }

    /** Connecting a bus input replaces its source. */
    public void connect(SynthBusInput input) {
        input.connect(this);
    }
}
