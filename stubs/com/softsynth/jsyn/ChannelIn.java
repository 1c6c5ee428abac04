// Stand-in for the JSyn class ChannelIn, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** One input channel of the audio device; the stand-in device records nothing, so it reads 0. */
public class ChannelIn extends SynthUnit {

    public SynthOutput output = new SynthOutput(this, "output");

    final int channel;

    public ChannelIn(int channel) {
        this.channel = channel;
    }
}
