package com.galdetia.jsyn;

import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;

class SynthProbe extends SampleWriter_16F1
{
    SynthSample mySamp;
    
    public short data[];

    /**
     * Create a sample to record into and connect
     * the writer to the source.
     * @throws SynthException 
     */
    public SynthProbe( SynthContext _synthContext, SynthOutput outPort, int partNum, int size ) throws SynthException
    {
        super( _synthContext );
        // The data array and the recorded sample both hold size frames, so readData fills the
        // array exactly.
        data = new short[size];
        // Feeds the chosen part of the output into the writer's only input.
        outPort.connect( partNum, input, 0 );

        mySamp = new SynthSample( _synthContext, size, 1 );
    }

    /**
     * Trigger recording.
     * @throws SynthException 
     */
    void trigger() throws SynthException
    {
        // Clear any previous settings.
        samplePort.clear();
        // Queue the sample so the source gets written into it.
        samplePort.queue( mySamp, 0, mySamp.getNumFrames(), 16 );
    }

    /**
     * Read the data sampled from the source and save it in an array.
     * @throws SynthException 
     */
    void readData() throws SynthException
    {
        // Read from the sample we just recorded.
        mySamp.read( 0, data, 0, mySamp.getNumFrames() );
    }

}
