/*
 * Callbacks for InputPitchDetector: START or STOP notices and periodic frequency, confidence and
 * level readings.
 */
package com.galdetia.jsyn;

import java.util.EventListener;

public interface InputPitchListener extends EventListener {
    static final int START = 1;
    static final int STOP  = 2;

    public void pitchPerformed (double frequency, double confidence, double level);
    public void handlePitchInputNotify(int notifyType);
}
