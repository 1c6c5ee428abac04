// Stand-in for the JSyn class SynthSampleAIFF, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A SynthSample whose load takes AIFF files only. */
public class SynthSampleAIFF extends SynthSample {

    @Override
    boolean accepts(String id) {
        return id.equals("FORM");
    }
}
