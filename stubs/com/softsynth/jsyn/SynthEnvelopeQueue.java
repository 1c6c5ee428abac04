// Stand-in for the JSyn class SynthEnvelopeQueue, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.ArrayList;

/** The envelope port of an EnvelopePlayer: keeps the envelopes queued on it until cleared. */
public class SynthEnvelopeQueue extends SynthPort {

    private final ArrayList<SynthEnvelope> queued = new ArrayList<>();

    SynthEnvelopeQueue(SynthUnit unit, String name) {
        super(unit, name, 1);
    }

    public synchronized void queueOn(SynthEnvelope envelope) {
        queued.add(envelope);
    }

    public synchronized void queueOff(SynthEnvelope envelope) {
        queued.add(envelope);
    }

    public synchronized void queueLoop(int time, SynthEnvelope envelope) {
        queued.add(envelope);
    }

    public synchronized void clear() {
        queued.clear();
    }
}
