/*
 * Holds the id, type, channel count and name of an audio device, plus the pair of channel indices
 * in use. Only the channel pair can change after construction.
 */
package com.galdetia.audio;

/** Describes an audio input or output device.
 *
 */
public class AudioDeviceInfo {

    public static final int INPUT_DEVICE = 1;
    public static final int OUTPUT_DEVICE = 2;
    public AudioDeviceInfo(int id, int type, int numChannels, String name) {
        // Uses channels 0 and 1 as the default left and right pair.
        this(id, type, numChannels, name, 0, 1);
    }

    public AudioDeviceInfo(int id, int type, int numChannels, String name, int leftIndex, int rightIndex) {
        _name = name;
        _numChannels = numChannels;
        _id = id;
        _type = type;
        _left = leftIndex;
        _right = rightIndex;
    }

    /**
     * These initial values are replaced in every constructor, because field initializers run
     * before the constructor body.
     */
    String _name = "";
    int _numChannels = 0;
    int _id = -1;
    int _type = INPUT_DEVICE;
    int _left = 0;
    int _right = 1;

    public String getName() {
        return _name;
    }

    public int getID() {
        return _id;
    }

    public int getNumChannels() {
        return _numChannels;
    }

    public int getType() {
        return _type;
    }

    public void setActiveChannels(int l, int r) {
        _left = l;
        _right = r;
    }

    public int getLeftChannelIndex() {
        return _left;
    }

    public int getRightChannelIndex() {
        return _right;
    }
    public String toString() {
        // Any type other than OUTPUT_DEVICE prints as inputs; for example id 3, name "Line", 2
        // outputs gives "[3] Line (2 outputs) using 0-1".
        String typeStr = (_type == OUTPUT_DEVICE) ? "outputs" : "inputs";
        return "[" + _id + "] " + _name + " (" + _numChannels + " " + typeStr + ")" + " using " + _left + "-" + _right;
    }
}
