// Stand-in for the JSyn class ChannelOut, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** One output channel of the audio device; the stand-in device plays nothing. */
public class ChannelOut extends SynthUnit {

    public SynthInput input = new SynthInput(this, "input");

    final int channel;

    public ChannelOut(int channel) {
        this.channel = channel;
    }
}
