// Stand-in for the JSyn class SynthNote, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.ArrayList;

/** A circuit played as a note, with frequency and amplitude ports. */
public class SynthNote extends SynthCircuit {

    private static final ArrayList<SynthNote> notes = new ArrayList<>();

    public SynthInput frequency;
    public SynthInput amplitude;

    public SynthNote() {
        synchronized (notes) {
            notes.add(this);
        }
    }

    /** Stage 0 starts the note at the given time, any other stage stops it. */
    public void setStage(int time, int stage) {
        if (stage == 0) start(time);
        else stop(time);
    }

    /** Deletes every note made so far. */
    public static void deleteAll() {
        ArrayList<SynthNote> all;
        synchronized (notes) {
            all = new ArrayList<>(notes);
            notes.clear();
        }
        for (SynthNote note : all) note.deleteUnits();
    }
}
