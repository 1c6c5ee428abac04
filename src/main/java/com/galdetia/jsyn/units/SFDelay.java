package com.galdetia.jsyn.units;

import com.softsynth.jsyn.BusReader;
import com.softsynth.jsyn.MultiplyAddUnit;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthBusInput;
import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;

/**
 * Delay lines fed from one bus, each also mixing in the previous line's output. The last line
 * carries the wet signal. Output = (input × dryGain + wet) × gain.
 */
public class SFDelay extends SynthCircuit {

    SFDelayElement[] delays;
    MultiplyAddUnit myMixer;
    MultiplyUnit gainUnit;
    BusReader busIn;
    SynthBusInput busInput;
    double _maxDelay;
    static final double[] DEFAULT_TIMES = {1, 2, 4, 8};
    private double[] _maxTimes;
    SynthInput dryGain;
    SynthInput gain;
    int _delayCount;

    public SFDelay() throws SynthException {
	this(DEFAULT_TIMES);
    }

    /**
     * maxTimes needs at least one entry, because the wiring below indexes delays[_delayCount - 1].
     */
    public SFDelay(double[] maxTimes) throws SynthException {
	_maxTimes = maxTimes;
	_delayCount = _maxTimes.length;
	delays = new SFDelayElement[_delayCount];
	add(busIn = new BusReader());
	add(myMixer = new MultiplyAddUnit());
	add(gainUnit = new MultiplyUnit());
	// Each line gets 0.9 / count of amplitude: with five lines, that is 0.18 each.
	for (int i = 0; i < _delayCount; i++) {
	    // CREATE NEW DELAY ELEMENT
	    delays[i] = new SFDelayElement(_maxTimes[i]);
	    // SET DEFAULT DELAY TIME
	    setDelayTime(i, 0.0);
	    // ADD TO CIRCUIT
	    add(delays[i]);
	    // CONNECT INPUT TO DELAY INPUT
	    busIn.output.connect(delays[i].input);
	    // SCALE EACH DELAY'S AMPLITUDE BY THE DELAY COUNT
	    delays[i].amplitude.set(0.9 / _delayCount);
	    // CHAIN PREVIOUS DELAYS
	    if (i > 0) {
		delays[i - 1].output.connect(delays[i].mix);
	    }
	}
	// CONNECT INPUT BUS TO DRY MIXER INPUT
	busIn.output.connect(myMixer.inputA);
	// CONNECT LAST DELAY OUTPUT TO WET MIXER INPUT
	delays[_delayCount - 1].output.connect(myMixer.inputC);
	// CONNECT MIXER OUTPUT TO GAIN UNIT
	gainUnit.inputA.connect(myMixer.output);
	// EXPOSE PORTS
	addPort(busInput = busIn.busInput, "busInput");
	addPort(dryGain = myMixer.inputB, "dryGain");
	addPort(gain = gainUnit.inputB, "gain");
	addPort(output = gainUnit.output);
	// DRY SIGNAL - EQUAL TO GAIN = 1
	dryGain.set(1.0);
	// By default the output is half of the dry-plus-wet sum.
	gain.set(0.5);
	compile();
    }

    /**
     * A time of 0 becomes 0.01. While feedback is below -1.1, a time under 0.2 is ignored and the
     * previous time stays.
     */
    public void setDelayTime(int which, double time) {
	// SET TIME AND RENEW BUFFER
	if (time == 0.0) {
	    time = 0.01;
	}
	if (!(delays[which].feedback.getCurrent() < -1.1 && time < 0.2)) {
	    delays[which].time.set(time);
	}
    }

    public void setFeedback(int which, double feedback) {
	delays[which].feedback.set(feedback);
    }

    public void setDryLevel(double level) {
	dryGain.set(level);
    }

    public void setGain(double value) {
	gain.set(value);
    }

    public void setStateFromDescriptor(SFDelayDescriptor desc) {
	for (int i = 0; i < _delayCount; i++) {
	    // Only the first min(count, desc.length) lines are restored. Gain and dry level are set
	    // only when at least one line is.
	    if (i <= desc.length - 1) {
		setDelayTime(i, desc.times[i]);
		setFeedback(i, desc.feedbacks[i]);
		setGain(desc.gain);
		setDryLevel(desc.dry);
	    }
	}
    }

    /**
     * @return int Returns the number of delays
     */
    public int getDelayCount() {
	return delays.length;
    }

    /**
     * @return double[] Returns the current feedback of each delay
     */
    public double[] getFeedbacks() {
	double feedbacks[] = new double[_delayCount];
	for (int i = 0; i < _delayCount; i++) {
	    feedbacks[i] = delays[i].feedback.getCurrent();
	}
	return feedbacks;
    }

    /**
     * @return double[] Returns the current time of each delay
     */
    public double[] getDelayTimes() {
	double times[] = new double[_delayCount];
	for (int i = 0; i < _delayCount; i++) {
	    times[i] = delays[i].time.getCurrent();
	}
	return times;
    }

    /**
     * @return double Returns the gain
     */
    public double getGain() {
	return gain.getCurrent();
    }

    /**
     * @return double Returns the dry level
     */
    public double getDryLevel() {
	return dryGain.getCurrent();
    }

    /**
     * Get descriptor containing pertinent delay settings -- good for initialization
     */
    public SFDelayDescriptor getDescriptor() {
	return new SFDelayDescriptor(this);
    }
}
