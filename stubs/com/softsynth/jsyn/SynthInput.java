// Stand-in for the JSyn class SynthInput, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/**
 * An input port. It keeps the values set on it and the output each part is connected to;
 * connecting a part replaces its source.
 */
public class SynthInput extends SynthPort {

    private final double[] values;
    private final SynthOutput[] sources;
    private final int[] sourceParts;
    private double minimum = -Double.MAX_VALUE;
    private double maximum = Double.MAX_VALUE;

    SynthInput(SynthUnit unit, String name) {
        this(unit, name, 1);
    }

    SynthInput(SynthUnit unit, String name, int numParts) {
        super(unit, name, numParts);
        values = new double[numParts];
        sources = new SynthOutput[numParts];
        sourceParts = new int[numParts];
    }

    public synchronized void set(double value) {
        values[0] = value;
    }

    /** The value is kept at once; the stand-in plays nothing that the time would schedule. */
    public void set(int time, double value) {
        set(value);
    }

    /** Sets the range and the value. */
    public synchronized void setup(double minimum, double value, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        values[0] = value;
    }

    public synchronized double get() {
        return values[0];
    }

    public double getCurrent() {
        return get();
    }

    public void connect(SynthOutput source) {
        connect(0, source, 0);
    }

    public synchronized void connect(int part, SynthOutput source, int sourcePart) {
        sources[part] = source;
        sourceParts[part] = sourcePart;
    }

    public synchronized void disconnect() {
        for (int i = 0; i < numParts; i++) sources[i] = null;
    }

    /** What the unit receives on a part: a connected output reads 0, else the value set. */
    synchronized double signal(int part) {
        return sources[part] != null ? sources[part].get(sourceParts[part]) : values[part];
    }
}
