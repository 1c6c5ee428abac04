// Stand-in for the JSyn class AudioDevice, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** One stand-in device, id 0, with 2 input and 2 output channels; the default for both. */
public class AudioDevice {

    static final String NAME = "Stand-in Audio Device";

    public static int getNumDevices() {
        return 1;
    }

    public static int getDefaultInputDeviceID() {
        return 0;
    }

    public static int getDefaultOutputDeviceID() {
        return 0;
    }

    public static int getMaxInputChannels(int deviceID) {
        return deviceID == 0 ? 2 : 0;
    }

    public static int getMaxOutputChannels(int deviceID) {
        return deviceID == 0 ? 2 : 0;
    }

    public static String getName(int deviceID) {
        if (deviceID != 0) throw new SynthException("No audio device " + deviceID);
        return NAME;
    }
}
