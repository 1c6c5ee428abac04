// Stand-in for the JSyn class SynthException, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

/** Trouble reported by the synthesis stand-in; unchecked. */
public class SynthException extends RuntimeException {

    public SynthException(String message) {
        super(message);
    }
}
