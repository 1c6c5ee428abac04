// Stand-in for the JSyn class EnvelopePlayer, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Plays the envelopes queued on its envelope port. */
public class EnvelopePlayer extends SynthUnit {

    public SynthEnvelopeQueue envelopePort = new SynthEnvelopeQueue(this, "envelopePort");
    public SynthOutput output = new SynthOutput(this, "output");
}
