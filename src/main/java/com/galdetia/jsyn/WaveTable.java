/*
 * Builds single-cycle waveforms as short arrays and wraps them in SynthTable objects; static
 * helpers reverse, scramble, normalize and scale sample arrays. The type constants select a
 * generator in getSynthTableData. SAMPLE, STREAM and unknown types yield no data, so getSynthTable
 * returns null for them. Every generator returns size + 1 samples, and the last sample is copied
 * from the first so the array ends where the cycle starts. The instance size only sets the default
 * length passed to the static generators.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.SynthTable;

public class WaveTable {

    public static final int SINE = 0;

    public static final int TRIANGLE = 1;

    public static final int ISAW = 2;

    public static final int SAW = 3;

    public static final int SQUARE = 4;

    public static final int PULSE = 5;

    public static final int NOISE = 6;

    public static final int SAMPLE = 7;

    public static final int STREAM = 8;

    public static final int DEFAULT_SIZE = 1024;

    private int _size;

    public WaveTable ( int size ) {
        _size = size;
    }

    public WaveTable () {
        this(DEFAULT_SIZE);
    }

    public void setSize ( int size ) {
        _size = size;
    }

    public int getSize () {
        return _size;
    }

    public SynthTable getSynthTable ( int type ) {
        return getSynthTable(type, _size);
    }

    public SynthTable getSynthTable ( int type, int size ) {
        short[] data = getSynthTableData(type, size);
        return getSynthTable(type, size, data);
    }

    public SynthTable getSynthTable ( int type, int size, short[] data ) {
        SynthTable table = null;
        if ( data != null ) {
            // Type and size are not used here: the table length comes from data.length, and null
            // data gives a null table.
            table = new SynthTable(data.length);
            table.write(data);
        }
        return table;
    }

    public short[] getSynthTableData ( int type, int size ) {
        short[] data = null;
        // getBuzzSaw has no type constant and cannot be reached through this switch.
        switch (type) {
            case SINE:
            data = getSine(size);
            break;
            case TRIANGLE:
            data = getTriangle(size);
            break;
            case ISAW:
            data = getISaw(size);
            break;
            case SAW:
            data = getSaw(size);
            break;
            case SQUARE:
            data = getSquare(size);
            break;
            case PULSE:
            data = getPulse(size);
            break;
            case NOISE:
            data = getNoise(size);
            break;
        }
        return data;
    }

    //------------------------------------

    public short[] getSine () {
        return getSine(_size);
    }

    public static short[] getSine ( int size ) {

        short[] data = new short[size + 1];
        // Phase step per sample; size 8 gives steps of 45 degrees, so index 2 holds 32767.
        double tmpFloat = (2 * Math.PI) / size;

        for (int i = 0; i < size; i++) {
            data[i] = (short) (32767 * Math.sin(tmpFloat * i));
        }

        data[size] = data[0];

        return data;

    }

    public short[] getTriangle () {
        return getTriangle(_size);
    }

    public static short[] getTriangle ( int size ) {

        short[] data = new short[size + 1];
        double tmpFloat = -1;
        // Rises by 4/size over the first half, then falls by the same step; size 8 steps by 0.5 to
        // give -0.5, 0, 0.5, 1, 0.5, 0, -0.5, -1, which scale to -16383, 0, 16383, 32767, 16383,
        // 0, -16383, -32767.
        double increment = 4.0 / size;

        for (int i = 0; i < size; i++) {
            if ( i < size >> 1 ) {
                tmpFloat += increment;
            } else {
                tmpFloat -= increment;
            }
            data[i] = (short) (tmpFloat * 32767);
        }

        data[size] = data[0];

        return data;

    }

    public short[] getSquare () {
        return getSquare(_size);
    }

    public static short[] getSquare ( int size ) {

        short[] data = new short[size + 1];

        for (int i = 0; i < size; i++) {
            // First half at 32767 and second half at -32768; size >> 1 rounds down, so an odd size
            // puts the extra sample in the low half.
            if ( i < size >> 1 ) {
                data[i] = 32767;
            } else {
                data[i] = -32768;
            }
        }

        data[size] = data[0];

        return data;

    }

    public short[] getSaw () {
        return getSaw(_size);
    }

    public static short[] getSaw ( int size ) {

        short[] data = new short[size + 1];
        double tmpFloat = -1;
        double increment = 2.0 / size;

        for (int i = 0; i < size; i++) {

            // The step is added before storing, so size 4 yields -0.5, 0, 0.5, 1.0 and no sample
            // holds -1.
            tmpFloat = tmpFloat + increment;
            data[i] = (short) (tmpFloat * 32767);
        }

        data[size] = data[0];

        return data;

    }

    public short[] getISaw () {
        return getISaw(_size);
    }

    public static short[] getISaw ( int size ) {

        short[] data = new short[size + 1];
        double tmpFloat = 1;
        double increment = 2.0 / size;

        for (int i = 0; i < size; i++) {

            // Mirror of getSaw: size 4 yields 0.5, 0, -0.5, -1.0.
            tmpFloat = tmpFloat - increment;
            data[i] = (short) (tmpFloat * 32767);
        }

        data[size] = data[0];

        return data;

    }

    public short[] getPulse () {
        return getPulse(_size);
    }

    public static short[] getPulse ( int size ) {

        short[] data = new short[size + 1];

        for (int i = 0; i < size; i++) {
            // High only for the first size/16 samples; size 1024 gives 64 high and 960 low, and
            // any size below 16 gives no high samples.
            if ( i < size >> 4 ) {
                data[i] = 32767;
            } else {
                data[i] = -32768;
            }
        }

        data[size] = data[0];

        return data;

    }

    public short[] getNoise () {
        return getNoise(_size);
    }

    public static short[] getNoise ( int size ) {

        short[] data = new short[size + 1];
        double tmpFloat = -1;
        double seed;
        // Each block of 5 samples shares one random level in [-1, 1); the index check keeps the
        // last block from writing at or past size.
        int width = 5;

        for (int i = 0; i < size; i += width) {
            seed = Math.random() * 2;
            for (int j = 0; j < width; j++) {
                int index = (i + j);
                if ( index < size )
                    data[i + j] = (short) ((seed + tmpFloat) * 32767);
            }
        }

        data[size] = data[0];

        return data;

    }

    public static short[] getBuzzSaw ( int size ) {

        short[] data = new short[size + 1];
        double tmpFloat = -1;
        double seed;
        double increment = 2.0 / size;

        for (int i = 0; i < size; i++) {
            tmpFloat += increment;
            // A rising ramp like getSaw in which each sample is multiplied by its own random
            // factor in [0, 1), so each value lies between 0 and the ramp.
            seed = Math.random();
            data[i] = (short) ((tmpFloat * seed) * 32767);
        }

        data[size] = data[0];

        return data;

    }

    public static short[] reverse ( short[] data ) throws Exception {
        Debug.trace("reversing...");
        // Reverses the whole array, guard sample included, into a new array and leaves the input
        // unchanged.
        short[] out = new short[data.length];
        int len = data.length - 1;
        for (int i = 0; i <= len; i++) {
            out[i] = data[len - i];
        }
        return out;
    }

    public static short[] scramble ( short[] data, int chunkCount ) throws Exception {
        Debug.trace("WaveTable.scramble() into " + chunkCount + " chunks");
        short[] out = new short[data.length];
        int len = data.length - 1;
        // Chunk length is (length - 1) / chunkCount; 1025 samples in 4 chunks gives 256.
        int chunkSize = len / chunkCount;
        int counter = 0;
        int start = 0;
        int end = len;
        // go chunk by chunk through data
        for (int c = 0; c < chunkCount; c++) {
            // get random chunk start
            start = (int) (Math.random() * len);
            // Each chunk starts at a random index below len and is clipped at len. Chunks can
            // therefore overlap or repeat, a clipped chunk copies fewer samples, index len is
            // never copied, and any slots at the end of out that are not filled stay zero.
            end = start + chunkSize;
            // if too large, correct for end
            if ( end > len ) {
                end = len;
            }
            // copy data starting at random index for chunkSize indices into output
            for (int i = start; i < end; i++) {
                out[counter] = data[i];
                counter++;
            }
        }
        return out;
    }

    public static short[] normalize ( short[] data ) {
        Debug.trace("normalizing...");
        // Scales in place so the largest magnitude becomes 32767; min -100 and max 50 give absMax
        // 100 and scalar 327.67, which maps -100 to -32767.
        MinMax mm = getMinMax(data);
        short min = mm.getMin();
        short max = mm.getMax();
        // get biggest end of wave range, positive or negative
        double absMax = Math.max(Math.abs(min), Math.abs(max));
        // avoid divide by zero if it was a flat line wave table
        if ( absMax < 0.001 )
            absMax = 0.001;
        // scale theoretical max by actual max to set amplitude to 1.0(positive or negative)
        double scalar = 32767 / absMax;
        Debug.trace("WaveTable.normalize() min=" + min + " max=" + max + " absMax = " + absMax + ", scalar = " + scalar);
        // The input array itself is modified and returned.
        data = scale(data, scalar);
        return data;
    }

    public static MinMax getMinMax ( short[] data ) {
        // Starts at the opposite extremes so any sample replaces them; an empty array returns min
        // Short.MAX_VALUE and max Short.MIN_VALUE.
        short min = Short.MAX_VALUE;
        short max = Short.MIN_VALUE;
        short curVal;
        for (int i = 0; i < data.length; i++) {
            curVal = data[i];
            if ( curVal < min )
                min = curVal;
            if ( curVal > max )
                max = curVal;
        }
        return new MinMax(min, max);
    }

    public static short[] scale ( short[] data, double scalar ) {
        for (int i = 0; i < data.length; i++) {
            // Multiplies in place and casts back to short, which truncates the fraction and wraps
            // any result outside the short range.
            data[i] = (short) (data[i] * scalar);
        }
        return data;
    }

    /**
     * Holds the smallest and largest sample found by getMinMax.
     */
    public static class MinMax {

        private short _min;

        private short _max;

        public MinMax ( short min, short max ) {
            setMin(min);
            setMax(max);
        }

        public void setMin ( short min ) {
            _min = min;
        }

        public void setMax ( short max ) {
            _max = max;
        }

        public short getMin () {
            return _min;
        }

        public short getMax () {
            return _max;
        }

    }
}
