// Stand-in for the JSyn class BusReader, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Reads the bus connected to its bus input. */
public class BusReader extends SynthUnit {

    public SynthBusInput busInput = new SynthBusInput(this, "busInput");
    public SynthOutput output = new SynthOutput(this, "output");
}
