package com.galdetia.jsyn.units;

import com.softsynth.jsyn.DelayUnit;
import com.softsynth.jsyn.MultiplyAddUnit;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;

/**
 * One delay line of up to maxTime seconds. The line takes input + delayed x feedback, and
 * output = delayed x amplitude + mix, so SFDelay can chain the lines through mix.
 */
public class SFDelayElement extends SynthCircuit {

    DelayUnit delayUnit;
    MultiplyAddUnit feedbackMixer;
    MultiplyAddUnit outputMixer;
    public SynthInput input;
    public SynthInput mix;
    public SynthInput amplitude;
    public SynthInput time;
    public SynthInput feedback;

    public SFDelayElement(double maxTime) throws SynthException {
	add(delayUnit = new DelayUnit(maxTime));
	add(feedbackMixer = new MultiplyAddUnit());
	add(outputMixer = new MultiplyAddUnit());
	// FEEDBACK LOOP: DELAYED x FEEDBACK + INPUT INTO THE LINE
	delayUnit.output.connect(feedbackMixer.inputA);
	feedbackMixer.output.connect(delayUnit.input);
	// OUTPUT: DELAYED x AMPLITUDE + MIX
	delayUnit.output.connect(outputMixer.inputA);
	// EXPOSE PORTS
	addPort(input = feedbackMixer.inputC, "input");
	addPort(feedback = feedbackMixer.inputB, "feedback");
	addPort(time = delayUnit.delay, "time");
	addPort(amplitude = outputMixer.inputB, "amplitude");
	addPort(mix = outputMixer.inputC, "mix");
	addPort(output = outputMixer.output);
	feedback.set(0.0);
	amplitude.set(1.0);
    }
}
