// Stand-in for the JSyn class SampleWriter, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Records its input into the samples queued on its sample port, at the frame rate while it runs. */
public class SampleWriter extends SynthUnit {

    public SynthInput input;
    public SynthSampleQueue samplePort;

    SampleWriter(SynthContext context, int channelsPerFrame) {
        super(context);
        input = new SynthInput(this, "input", channelsPerFrame);
        samplePort = new SynthSampleQueue(this, "samplePort", channelsPerFrame, input);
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
