/*
 * Wraps one wave trace for a scope display; useDisplay attaches the trace to a given display, or
 * on null removes it from the display last given.
 */
package com.galdetia.jsyn;

import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.Color;

import javax.swing.JPanel;

class SynthScopeProbePanel extends JPanel
{

    SFWaveDisplay _display;
    WaveTrace _trace;

    public SynthScopeProbePanel( WaveTrace trace, String name ) throws SynthException
    {
        _trace = trace;
    }

    void useDisplay( SFWaveDisplay display )
    {
        // Null means detach, so a previous call must have stored a display.
        if ( display == null )
            _display.removeTrace( _trace );
        else
        {
            display.addTrace( _trace );
        }
        _display = display;
    }

    public void setColor( Color color )
    {
        _trace.color = color;
    }

    public Color getColor()
    {
        return _trace.color;
    }

    public WaveTrace getTrace()
    {
        return _trace;
    }

}
