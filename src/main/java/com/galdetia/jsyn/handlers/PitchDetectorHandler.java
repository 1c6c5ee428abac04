/*
 * Retunes up to two oscillators of the JSyn object to each detected pitch, each scaled by that
 * oscillator's own multiplier from getFractMult. The follow flags choose which oscillators track
 * the input, and oscillator 0 is the default.
 */
package com.galdetia.jsyn.handlers;

import com.galdetia.jsyn.InputPitchListener;
import com.galdetia.jsyn.JSyn;

public class PitchDetectorHandler implements InputPitchListener {
    JSyn _jsyn;
    boolean _lockToEvenTempered = false;
    boolean _followX = true;
    boolean _followY = false;

    public PitchDetectorHandler(JSyn jsyn) {
        _jsyn = jsyn;
    }

    public void setLockToEvenTempered(boolean lockToEvenTempered) {
        _lockToEvenTempered = lockToEvenTempered;
    }

    public void setFollowX(boolean state) {
        _followX = state;
    }

    public void setFollowY(boolean state) {
        _followY = state;
    }

    public void handlePitchInputNotify(int notifyMode) {
    }

    public void pitchPerformed(double freq, double confidence, double level) {
        // A confidence of exactly zero leaves both oscillators at their current frequency.
        if (confidence != 0) {
            if (_followX == true) {
                // Example: a detected 220 Hz with a multiplier of 2.0 sets oscillator 0 to 440 Hz.
                _jsyn.setOscFrequency(0, freq * _jsyn.getFractMult(0));
            }
            if (_followY == true) {
                _jsyn.setOscFrequency(1, freq * _jsyn.getFractMult(1));
            }
        }
    }
}
