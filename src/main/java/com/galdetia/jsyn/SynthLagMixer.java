/*
 * Mixes numInputs signals into numOutputs outputs, with one gain per input and output pair that
 * glides instead of jumping. Each pair has a MultiplyAddUnit whose inputB is driven by an
 * ExponentialLag holding the gain. The units of one output column are chained through inputC, so
 * the last row's output carries the sum of every input times its gain. setGain moves a lag's
 * target, connectInput feeds a source into every column of its row, and getOutput and
 * connectOutput read the bottom of a column.
 */
package com.galdetia.jsyn;

import com.softsynth.jsyn.ExponentialLag;
import com.softsynth.jsyn.MultiplyAddUnit;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

public class SynthLagMixer extends SynthCircuit {

    public static final double DEFAULT_LAG = 0.01;

    private ExponentialLag[][] _lagUnit;

    private double _lagTime;

    /**
     * Records which lag units setGain has already started.
     */
    private boolean[][] _lagActive;

    int _numInputs;

    int _numOutputs;

    private MultiplyAddUnit[][] _nodes;

    /**
     * Last gain requested for each pair, returned by getGain without reading the lag.
     */
    private double[][] _channelGain;

    public SynthLagMixer ( int numInputs, int numOutputs ) throws SynthException {
        this(numInputs, numOutputs, DEFAULT_LAG);
    }

    public SynthLagMixer ( int numInputs, int numOutputs, double lagTime ) throws SynthException {
        _numInputs = numInputs;
        _numOutputs = numOutputs;
        _lagTime = lagTime;
        _nodes = new MultiplyAddUnit[numInputs][numOutputs];
        _channelGain = new double[numInputs][numOutputs];
        _lagActive = new boolean[numInputs][numOutputs];
        _lagUnit = new ExponentialLag[numInputs][numOutputs];

        for (int i = 0; i < _numInputs; i++) {
            for (int j = 0; j < _numOutputs; j++) {
                // Each node computes inputA * inputB + inputC, where inputB is the lagged gain;
                // only the nodes are added to the circuit.
                add(_nodes[i][j] = new MultiplyAddUnit());
                _lagUnit[i][j] = new ExponentialLag();
                _lagUnit[i][j].halfLife.set(_lagTime);
                _nodes[i][j].inputB.connect(0, _lagUnit[i][j].output, 0);
                // Row i adds row i - 1's result through inputC, and row 0 leaves inputC open; with
                // 3 inputs, output j of row 2 is in0*g0 + in1*g1 + in2*g2.
                if ( i > 0 )
                    _nodes[i - 1][j].output.connect(_nodes[i][j].inputC);
            }
        }
    }

    public void setGain ( int inputIndex,
                          int outputIndex,
                          double gain ) {
        // Schedules the change at the current tick, so it takes effect at once.
        setGain(inputIndex, outputIndex, gain, Synth.getTickCount());
    }

    /**
     * A lag unit is started on the first call for its input and output index and keeps running, so
     * that each gain change glides all the way to its target.
     */
    public void setGain ( int inputIndex,
                          int outputIndex,
                          double gain,
                          int time ) throws SynthException {
        // the first time the LagUnit is accessed, it needs to be started
        if ( !_lagActive[inputIndex][outputIndex] ) {
            _lagUnit[inputIndex][outputIndex].start();
            _lagActive[inputIndex][outputIndex] = true;
        }

        // The lag moves toward the new gain with the configured half-life (0.01 by default) from
        // the given tick, while getGain reports the target immediately.
        _lagUnit[inputIndex][outputIndex].input.set(time, gain);
        _channelGain[inputIndex][outputIndex] = gain;
    }

    public double getGain ( int inputIndex,
                            int outputIndex ) throws SynthException {
        return _channelGain[inputIndex][outputIndex];
    }

    /** Apply source output to all output nodes.
     *
     * @param inputIndex
     * @param port
     * @param partNum
     */
    public void connectInput ( int inputIndex, SynthOutput port, int partNum ) throws SynthException {
        for (int i = 0; i < _numOutputs; i++) {
            MultiplyAddUnit node = _nodes[inputIndex][i];
            // The same part of the source feeds inputA of this row's node in every output column,
            // so the per-output gains alone decide where the signal goes.
            port.connect(partNum, node.inputA, 0);
        }
    }

    public SynthOutput getOutput ( int outputIndex ) {
        // The last row holds the full sum for this output.
        return _nodes[_numInputs - 1][outputIndex].output;
    }

    public void connectOutput ( int outputIndex, SynthInput port, int partNum ) throws SynthException {
        MultiplyAddUnit node = _nodes[_numInputs - 1][outputIndex];
        node.output.connect(0, port, partNum);
    }

    public int getNumInputs () {
        return _numInputs;
    }

    public int getNumOutputs () {
        return _numOutputs;
    }

}
