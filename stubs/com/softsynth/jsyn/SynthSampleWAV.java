// Stand-in for the JSyn class SynthSampleWAV, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A SynthSample whose load takes WAV files only. */
public class SynthSampleWAV extends SynthSample {

    @Override
    boolean accepts(String id) {
        return id.equals("RIFF");
    }
}
