// Stand-in for the JSyn class EnvelopePoints, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.Vector;

/** An editable list of envelope points, each {duration, value}, with a name and a maximum value. */
public class EnvelopePoints extends Vector<double[]> {

    private String name;
    private double maximumValue = 1.0;

    /** Appends a point lasting duration seconds that ends at value. */
    public void add(double duration, double value) {
        add(new double[] {duration, value});
    }

    /** The point itself, so changes to it change the envelope. */
    public double[] getPoint(int index) {
        return get(index);
    }

    /** The sum of the point durations. */
    public synchronized double getTotalDuration() {
        double total = 0.0;
        for (double[] point : this) total += point[0];
        return total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(double maximumValue) {
        this.maximumValue = maximumValue;
    }
}
