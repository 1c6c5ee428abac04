// Stand-in for the JSyn interface EditListener, for building and running Galdetia without the engine.
package com.softsynth.jsyn.view11x;

/** Told when an editor has changed the object it edits. */
public interface EditListener {

    void objectEdited(Object editor, Object edited);
}
