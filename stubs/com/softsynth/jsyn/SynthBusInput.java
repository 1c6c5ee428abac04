// Stand-in for the JSyn class SynthBusInput, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** The bus port of a BusReader; keeps the bus output connected to it. */
public class SynthBusInput extends SynthPort {

    private SynthBusOutput source;

    SynthBusInput(SynthUnit unit, String name) {
        super(unit, name, 1);
    }

    synchronized void connect(SynthBusOutput source) {
        this.source = source;
    }
}
