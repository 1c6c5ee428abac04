// Stand-in for the JSyn class SynthOutput, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** An output port. No signal is computed, so it reads 0. */
public class SynthOutput extends SynthPort {

    SynthOutput(SynthUnit unit, String name) {
        this(unit, name, 1);
    }

    SynthOutput(SynthUnit unit, String name, int numParts) {
        super(unit, name, numParts);
    }

    public double get() {
        return 0.0;
    }

    double get(int part) {
        return 0.0;
    }

    public double getCurrent() {
        return 0.0;
    }

    public void connect(SynthInput input) {
        input.connect(0, this, 0);
    }

    public void connect(int part, SynthInput input, int inputPart) {
        input.connect(inputPart, this, part);
    }
}
