// Stand-in for the JSyn class SynthMixer, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** A mixer of numInputs inputs onto numOutputs outputs, with a gain for each pair. */
public class SynthMixer extends SynthUnit {

    private final SynthInput[] inputs;
    private final SynthOutput[] outputs;
    private final double[][] gains;

    public SynthMixer(int numInputs, int numOutputs) {
        inputs = new SynthInput[numInputs];
        outputs = new SynthOutput[numOutputs];
        gains = new double[numInputs][numOutputs];
        for (int i = 0; i < numInputs; i++) inputs[i] = new SynthInput(this, "input" + i);
        for (int j = 0; j < numOutputs; j++) outputs[j] = new SynthOutput(this, "output" + j);
    }

    public void connectInput(int inputIndex, SynthOutput source, int sourcePart) {
        inputs[inputIndex].connect(0, source, sourcePart);
    }

    public void connectOutput(int outputIndex, SynthInput destination, int destinationPart) {
        outputs[outputIndex].connect(0, destination, destinationPart);
    }

    public synchronized void setGain(int inputIndex, int outputIndex, double gain) {
        gains[inputIndex][outputIndex] = gain;
    }
}
