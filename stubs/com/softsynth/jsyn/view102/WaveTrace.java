// Stand-in for the JSyn class WaveTrace, for building and running Galdetia without the engine.
package com.softsynth.jsyn.view102;

import java.awt.Color;

/** One trace of a wave display: the 16-bit data it shows, its colour and its vertical scale. */
public class WaveTrace {

    public short[] data;
    public Color color;
    public double scale;

    public WaveTrace(short[] data, Color color, double scale) {
        this.data = data;
        this.color = color;
        this.scale = scale;
    }
}
