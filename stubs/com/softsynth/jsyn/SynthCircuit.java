// Stand-in for the JSyn class SynthCircuit, for building and running Galdetia without the engine.
package com.softsynth.jsyn;

import java.util.ArrayList;

/** A unit made of units. Starting, stopping or deleting it does the same to its parts. */
public class SynthCircuit extends SynthUnit {

    public SynthOutput output;

    private final ArrayList<SynthUnit> units = new ArrayList<>();
    private final ArrayList<SynthPort> ports = new ArrayList<>();

    public SynthCircuit() {
        super();
    }

    public void add(SynthUnit unit) {
        units.add(unit);
    }

    public void addPort(SynthPort port) {
        ports.add(port);
    }

    public void addPort(SynthPort port, String name) {
        port.name = name;
        addPort(port);
    }

    /** Nothing to prepare without an engine. */
    public void compile() {
    }

    @Override
    public void start(int time) {
        super.start(time);
        for (SynthUnit unit : units) unit.start(time);
    }

    @Override
    public void stop(int time) {
        super.stop(time);
        for (SynthUnit unit : units) unit.stop(time);
    }

    @Override
    public void delete() {
        deleteUnits();
    }

    final void deleteUnits() {
        super.delete();
        for (SynthUnit unit : units) unit.delete();
    }
}
