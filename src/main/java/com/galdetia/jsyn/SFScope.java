package com.galdetia.jsyn;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * A simple scope for viewing your synth's output.
 * <p>
 * This scope is similar to {@link SynthScope} but adds the ability to automatically update. By default
 * captures automatically occur once per second. Click on the wave display to turn the auto-capture on or
 * off.
 * </p>
 * 
 * 
 */
public class SFScope extends JPanel implements Runnable, MouseListener
{

    SynthProbeCircuit _probeCircuit;
    SFWaveDisplay _waveDisplay;
    Thread _autoThread;
    boolean _state;
    boolean _activeState = true;
    double _autoRate;
    int _sampleSize;
    SynthContext _synthContext;
    JPanel _controlPanel;
    Color _colorOn = Color.white;
    Color _colorOff = new Color( 247, 247, 247 );

    /**
     * Make a scope that uses the temporary shared Context.
     */
    public SFScope( int sampleSize )
    {
        this( Synth.getSharedContext(), sampleSize );
    }

    /**
     * Make a scope. Specify the number of samples to capture at a time. The scope will display the
     * contents of the sample so a larger number of points will provide better resolution on the
     * horizontal axis. In general, do not make it larger than the number of pixels on the horizontal
     * axis.
     * <P>
     * To start the scope, capture one screenfull or start auto capture by clicking on the wave display.
     * 
     * @param sampleSize
     *            number of samples to display
     */
    public SFScope( SynthContext synthContext, int sampleSize )
    {

        _sampleSize = sampleSize;
        _synthContext = synthContext;
        setLayout( new BorderLayout() );
        // Called before the wave display exists, which is fine because this only stores the rate.
        setCaptureRate( 1.0 );
        _waveDisplay = new SFWaveDisplay();
        add( _waveDisplay, BorderLayout.CENTER );
        _waveDisplay.setForeground( new Color( 200, 200, 200 ) );
        _waveDisplay.setBackground( Color.white );
        // set up mouse listener
        _waveDisplay.addMouseListener( this );
        _controlPanel = new JPanel();
        _probeCircuit = new SynthProbeCircuit( _synthContext, _sampleSize );
    }

    /**
     * Turn on or off the automatic capture and display of audio data.
     */
    public void setState( boolean state )
    {
        if ( state )
        {
            _state = true;
            _waveDisplay.setBackground( _colorOn );
            // Only one capture thread is started, because the loop never ends on its own. A later
            // off/on toggle reuses the running thread.
            if ( _autoThread == null )
            {
                _autoThread = new Thread( this );
                // It never ends on its own, so it must not keep the program from exiting.
                _autoThread.setDaemon( true );
                _autoThread.start();
            }
        }
        else
        {
            _state = false;
            _waveDisplay.setBackground( _colorOff );
        }
        _waveDisplay.repaint();
    }

    /**
     * @return true if auto capture is on, false otherwise.
     */
    public boolean getState()
    {
        return _state;
    }

    public void setActive( boolean state )
    {
        _activeState = state;
    }

    /**
     * Must be called after all probes have been created and before
     * auto capture starts.
     * @param autoEnabled
     */
    public void finish( boolean autoEnabled )
    {
        // The probe circuit must be compiled before setState can start captures that trigger it.
        _probeCircuit.compile();
        setState( autoEnabled );
    }

    public void finish()
    {
        finish( true );
    }

    /**
     * Repeatedly capture data for the display.
     */
    public void run()
    {
        try
        {
            while ( true )
            {
                // Both flags must be true to capture. Turning auto capture off only skips
                // captures; the thread keeps looping.
                if ( _state && _activeState )
                    capture();

                // Sleep interval in ms from the capture rate, e.g. 1.0 gives 1000 ms and the 30.0
                // cap gives 33 ms.
                Thread.sleep( (int) ( 1000.0 / _autoRate ) );
            }
        } catch( InterruptedException e )
        {
        } catch( SynthException e )
        {
            // Shown as off, as captures have stopped.
            setState( false );
        }
        // Reached only when sleep is interrupted or a capture throws. Clearing the field lets the
        // next setState(true) start a fresh thread.
        _autoThread = null;
    }

//----- Mouse Listener Interface ---------- 

    public void mouseClicked( MouseEvent e )
    {
        Object src = e.getSource();
        if ( src == _waveDisplay )
        {
            // A click toggles auto capture and the background color.
            if ( _state )
                setState( false );
            else
                setState( true );
        } 
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    public void mousePressed( MouseEvent e )
    {
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    /**
     * @param off color to use when scope is off
     * @param on color to use when scope is on
     */
    public void setClickStateColors( Color off, Color on )
    {
        // New colors show up only at the next setState call, which sets the background and
        // repaints.
        _colorOn = on;
        _colorOff = off;
    }

    /**
     * @param capturesPerSecond number of times data should be captured for the display, at most 30
     */
    public void setCaptureRate( double capturesPerSecond )
    {
        // Capped at 30 so the loop sleeps at least 33 ms between captures.
        if( capturesPerSecond > 30.0 )
            capturesPerSecond = 30.0;
        _autoRate = capturesPerSecond;
    }

    public double getCaptureRate()
    {
        return _autoRate;
    }

    /**
     * Start a multi-probe capture and display.
     * This should be called on a separate thread.
     * @throws SynthException
     */
    public synchronized void capture()
    {
        _probeCircuit.trigger();
        // Wait long enough for the whole sample to be recorded before reading it. Integer division
        // rounds down, so one extra tick covers the remainder. For example, 1000 samples at 64
        // frames per tick gives 15 + 1 = 16 ticks.
        _synthContext.sleepForTicks( _sampleSize / _synthContext.getFramesPerTick() + 1 );
        _probeCircuit.readData();
        _waveDisplay.repaint();
    }

    public void addProbe( SynthScopeProbePanel probePanel ) throws SynthException
    {
        probePanel.useDisplay( _waveDisplay );
        _controlPanel.add( probePanel );
        // Marks the layout stale so the added panel is laid out again.
        invalidate();
    }

    public void removeProbe( SynthScopeProbePanel probePanel ) throws SynthException
    {
        probePanel.useDisplay( null );
        _controlPanel.remove( probePanel );
        invalidate();
    }

    public SynthScopeProbePanel createProbe( SynthOutput outPort, int partNum, String name, Color color,
            double scale )
    {
        // Create a probe and a trace to display it.
        SynthProbe probe = _probeCircuit.addProbe( outPort, partNum );
        WaveTrace trace = new WaveTrace( probe.data, color, scale );
        SynthScopeProbePanel probePanel = new SynthScopeProbePanel( trace, name );
        addProbe( probePanel );
        return probePanel;
    }

    public SynthScopeProbePanel createProbe( SynthOutput outPort, String name, Color color, double scale )
    {
        // Part 0 of the output port is probed.
        return createProbe( outPort, 0, name, color, scale );
    }

    public SynthScopeProbePanel createProbe( SynthOutput outPort, String name, Color color )
    {
        // Uses part 0 and a scale of 1.0.
        return createProbe( outPort, 0, name, color, 1.0 );
    }

    public SFWaveDisplay getWaveDisplay()
    {
        return _waveDisplay;
    }

}
