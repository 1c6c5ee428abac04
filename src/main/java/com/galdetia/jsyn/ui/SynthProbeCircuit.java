package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.SynthCircuit;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;

import java.util.Vector;

/**
 * Holds the scope's probes. Each probe records size frames of one output part; compile (the
 * circuit's), trigger and readData act on every probe.
 */
class SynthProbeCircuit extends SynthCircuit
{
	SynthContext	_synthContext;
	int				_size;
	Vector			_probes	= new Vector();

	public SynthProbeCircuit(SynthContext synthContext, int size) throws SynthException
	{
		_synthContext = synthContext;
		_size = size;
	}

	/** Makes a probe of the circuit's size on part partNum of outPort. */
	public SynthProbe addProbe(SynthOutput outPort, int partNum) throws SynthException
	{
		SynthProbe probe = new SynthProbe(_synthContext, outPort, partNum, _size);
		add(probe);
		_probes.addElement(probe);
		return probe;
	}

	/**
	 * Queues a fresh recording on every probe and starts its writer, which nothing else starts
	 * and which stops itself when the recording is done.
	 */
	public void trigger() throws SynthException
	{
		for (int i = 0; i < _probes.size(); i++)
		{
			SynthProbe probe = (SynthProbe) _probes.elementAt(i);
			probe.trigger();
			probe.start();
		}
	}

	/** Copies every probe's recording into its data array, which its trace draws. */
	public void readData() throws SynthException
	{
		for (int i = 0; i < _probes.size(); i++)
		{
			((SynthProbe) _probes.elementAt(i)).readData();
		}
	}
}
