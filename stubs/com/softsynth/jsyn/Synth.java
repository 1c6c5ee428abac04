// Stand-in for the JSyn class Synth, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/**
 * The engine's static entry points. Nothing is computed or played; start runs the shared
 * context's clock at the frame rate on the one stand-in device (see AudioDevice).
 */
public class Synth {

    private static SynthContext sharedContext;
    private static int trace;

    public static synchronized SynthContext getSharedContext() {
        if (sharedContext == null) sharedContext = new SynthContext();
        return sharedContext;
    }

    public static void initialize() {
        getSharedContext();
    }

    public static void setTrace(int level) {
        trace = level;
    }

    /**
     * Starts the clock. A device id other than the stand-in's (0, or -1 for the default) or more
     * channels than it has is refused when channels are asked of it.
     */
    public static void start(int flags, double frameRate, int inputDeviceID, int numInputChannels,
            int outputDeviceID, int numOutputChannels) {
        checkDevice(inputDeviceID, numInputChannels, AudioDevice.getMaxInputChannels(0));
        checkDevice(outputDeviceID, numOutputChannels, AudioDevice.getMaxOutputChannels(0));
        getSharedContext().startClock(frameRate);
    }

    private static void checkDevice(int id, int numChannels, int maxChannels) {
        if (numChannels > 0 && (id > 0 || id < -1 || numChannels > maxChannels)) {
            throw new SynthException("No audio device " + id + " with " + numChannels + " channels.");
        }
    }

    public static void stop() {
        getSharedContext().stopClock();
    }

    public static void stopEngine() {
        stop();
    }

    public static int getTickCount() {
        return getSharedContext().tickCount();
    }

    public static double getFrameRate() {
        return getSharedContext().frameRate();
    }

    /** No engine runs, so it uses no processor time. */
    public static double getUsage() {
        return 0.0;
    }

    public static String getVersion() {
        return "stand-in (no synthesis engine)";
    }
}
