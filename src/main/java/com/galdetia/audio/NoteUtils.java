/*
 * Converts a frequency to a note name, octave and cent offset using a twelve-note table that
 * starts at BASE_FREQ. It also converts a pitch number to a name. In getPitchFromFrequency, octave
 * 0 begins at BASE_FREQ.
 */
package com.galdetia.audio;

public class NoteUtils {
    
                /*
                * string representation of notes
                */
    public static final String[] NOTES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
                /*
                * frequency of each note
                */
    public static final double[] FREQS = { 32.7032, 34.64783, 36.7081, 38.89088, 41.20345, 43.65353, 46.2493, 48.99943, 51.91309, 55.0, 58.27047, 61.73541 };
                /*
                * lowest frequency
                */
    public static final double BASE_FREQ = 32.7032;
    
    public NoteUtils() {}
    
    public static String getPitchFromFrequency(double f) {

		double k = 1.0594630944;	// 12th root of 2
		// The octave is floor(log2(f / BASE_FREQ)); for 440 Hz, 440 / 32.7032 is about 13.45,
		// whose log2 is about 3.75, giving octave 3.
		int octave = (int) Math.floor(Math.log(f/BASE_FREQ) / Math.log(2.0));
		double octstart = BASE_FREQ * Math.pow(2.0, octave);

		double n = Math.log(f/octstart) / Math.log(k);
		// Truncation picks the semitone at or just below f; floating error can land one semitone
		// low or reach 12.
		int noteNum = (int) n;

		// A value of 12 means f sits at the top edge of the octave, so it wraps to note 0 of the
		// next octave.
		if ( noteNum==12 ) {
			noteNum = 0;
			octave++;
		}

		double  octm = Math.pow(2.0,octave);
		double f2 = FREQS[noteNum] * octm;
		double fdiff = f - f2;
		double pdiff;

		// pdiff is the width of the semitone step on the side where f lies; the neighbours at 11
		// and 0 come from the next and previous octaves.
		if (f > f2) {
			double f3 = (noteNum == 11) ? BASE_FREQ * Math.pow(2.0,octave+1) : FREQS[ noteNum+1 ] * octm;
			pdiff = f3 - f2;
		}
		else {
			double f3 = (noteNum == 0) ? FREQS[ 11 ] * Math.pow(2.0,octave-1) : FREQS[ noteNum-1 ] * octm;
			pdiff = f2 - f3;
		}

		// Cents is the offset from the table note as a share of that step; its sign is kept.
		int cents = (int) Math.round( 100.0 * fdiff / pdiff);

		// A value of 100 means f is really the next note; for example 440 Hz truncated to G#
		// (415.3 Hz) gives 100 cents and becomes A3 with 0 cents.
		if ( cents == 100 ) {
			noteNum++;
			cents = 0;
			if ( noteNum == 12 ) {
				noteNum = 0;
				octave++;
			}
		}

                StringBuffer sb = new StringBuffer();
                sb.append( NOTES[ noteNum ] );
                sb.append( String.valueOf( octave ) );
                // The cent offset is added only when it is non-zero.
                if ( cents != 0 ) {
                    sb.append( " +" );
                    sb.append( String.valueOf( cents ) );
                }
		return sb.toString();
    }
    
    public static String pitchToString(int pitch) {
		// Example: 60 gives octave 4 and note 0, "C4"; 69 gives "A4". A negative pitch gives a
		// negative remainder and an index outside the table.
		int octave = (pitch / 12) - 1;
		int note = pitch % 12;
		return NOTES[note] + octave;
    }
}
