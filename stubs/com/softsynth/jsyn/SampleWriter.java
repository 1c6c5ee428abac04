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

    @Override
    public void delete() {
        super.delete();
        samplePort.release();
    }
}
