/*
 * Snapshot of an SFDelay's current per-delay feedbacks and times, its gain, dry level and delay
 * count.
 */
package com.galdetia.jsyn.units;

public class SFDelayDescriptor {

    public double[] feedbacks;
    public double[] times;
    public double gain;
    public double dry;
    public int length;

    public SFDelayDescriptor(SFDelay delay) {
	feedbacks = delay.getFeedbacks();
	times = delay.getDelayTimes();
	gain = delay.getGain();
	dry = delay.getDryLevel();
	length = delay.getDelayCount();
    }
}
