// Stand-in for the JSyn class SynthPort, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A named port of a unit, with one or more parts (channels). */
public abstract class SynthPort {

    final SynthUnit unit;
    String name;
    final int numParts;

    SynthPort(SynthUnit unit, String name, int numParts) {
        this.unit = unit;
        this.name = name;
        this.numParts = numParts;
    }
}
