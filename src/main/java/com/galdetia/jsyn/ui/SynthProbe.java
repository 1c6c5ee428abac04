/*
 * Records one part of a synth output into a mono sample of size frames: trigger queues the sample
 * for writing, and readData copies it into the public data array.
 */
package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;

/* Read 16F1 data. */
class SynthProbe extends SampleWriter_16F1
{
	SynthSample	mySamp;
	public short[]	data;

	public SynthProbe(SynthContext _synthContext, SynthOutput outPort, int partNum, int size) throws SynthException
	{
		super(_synthContext);

		data = new short[size];
		outPort.connect(partNum, input, 0);
		mySamp = new SynthSample(_synthContext, size, 1); // mono sample
	}

	void trigger() throws SynthException
	{
		// Clearing first drops any sample queued earlier, so each capture fills from frame 0.
		samplePort.clear();
		samplePort.queue(mySamp, 0, mySamp.getNumFrames(), 16);
	}

	void readData() throws SynthException
	{
		mySamp.read(0, data, 0, mySamp.getNumFrames());
	}

}
