// Stand-in for the JSyn class SampleReader, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Plays the samples queued on its sample port: consumes them at the frame rate while it runs. */
public class SampleReader extends SynthUnit {

    public SynthSampleQueue samplePort;
    public SynthInput amplitude;
    public SynthOutput output;

    SampleReader(SynthContext context, int channelsPerFrame) {
        super(context);
        samplePort = new SynthSampleQueue(this, "samplePort", channelsPerFrame, null);
        amplitude = new SynthInput(this, "amplitude");
        output = new SynthOutput(this, "output", channelsPerFrame);
    }

    /** The frames due before a stop are moved first, however late the mover thread runs. */
    @Override
    public void stop(int time) {
        samplePort.advance(context.frameCount());
        super.stop(time);
    }

    @Override
    public void delete() {
        super.delete();
        samplePort.release();
    }
}
