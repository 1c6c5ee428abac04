// Stand-in for the JSyn class EqualTemperedTuning, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Equal-tempered frequencies: notesPerOctave equal steps per octave above a base frequency. */
public class EqualTemperedTuning {

    private final double baseFrequency;
    private final int notesPerOctave;

    public EqualTemperedTuning(double baseFrequency, int notesPerOctave) {
        this.baseFrequency = baseFrequency;
        this.notesPerOctave = notesPerOctave;
    }

    /** The frequency of the given step above the base frequency. */
    public double getFrequency(int pitch) {
        return baseFrequency * Math.pow(2.0, (double) pitch / notesPerOctave);
    }

    /** The MIDI pitch of a frequency, fractional between notes; 440 Hz is 69. */
    public static double getMIDIPitch(double frequency) {
        return 69.0 + 12.0 * Math.log(frequency / 440.0) / Math.log(2.0);
    }
}
