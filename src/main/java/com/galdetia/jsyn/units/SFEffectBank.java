/*
 * Base for effects that can be switched on and off and sit between an upstream output and a
 * downstream input. It keeps both ends, the effect's own input and output, and an on/off flag.
 * Subclasses splice the effect in through connectIn and connectOut, and disconnectIO joins the two
 * ends directly to bypass it.
 */
package com.galdetia.jsyn.units;

import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

public abstract class SFEffectBank {

    protected boolean _state;
    protected SynthInput _in;
    protected SynthInput _effectIn;
    protected SynthOutput _out;
    protected SynthOutput _effectOut;

    /**
     * The naming is crossed: connectOutput stores the downstream input, and connectInput stores
     * the upstream output.
     */
    public SFEffectBank(SynthInput in, SynthOutput out) {
	connectOutput(in);
	connectInput(out);
    }

    public void connectOutput(SynthInput in) {
	_in = in;
    }

    public void connectInput(SynthOutput out) {
	_out = out;
    }

    public SynthInput getInput() {
	return _in;
    }

    public SynthOutput getOutput() {
	return _out;
    }

    public void setState(boolean state) throws Exception {
	_state = state;
    }

    public void disconnectIO() {
	_in.connect(_out);
    }

    public SynthOutput getEffectOutput() {
	return _effectOut;
    }

    public void setEffectOutput(SynthOutput out) {
	_effectOut = out;
    }

    public SynthInput getEffectInput() {
	return _effectIn;
    }

    public void setEffectInput(SynthInput in) {
	_effectIn = in;
    }

    public boolean isConnected() {
	return _state;
    }

    protected abstract void connectIn();

    protected abstract void connectOut();
}
