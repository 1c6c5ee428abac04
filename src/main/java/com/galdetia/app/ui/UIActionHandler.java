/*
 * A single ActionListener for the main UI buttons that matches the event source against fields of
 * UI. The one-off controls are checked first, then a loop over the oscillator index checks each
 * oscillator's buttons. Wave and input buttons behave as a radio row: selecting one loads it and
 * calls resetButtonRow, while clicking the selected one re-selects it. The mouse, keys and MIDI XY
 * modes exclude one another, and setMidiInputState switches between them and records the current
 * state.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.galdetia.jsyn.WaveTable;
import com.galdetia.ui.XYCanvas;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

public class UIActionHandler implements ActionListener
{
  private UI                _ui;
  /**
   * Records the mode last set through setMidiInputState.
   */
  private boolean           _midiInputState = false;
  
  public UIActionHandler( UI ui )
  {
    _ui = ui;
  }
  
  public void actionPerformed( ActionEvent e )
  {
    Object src = e.getSource();
    
    if( src.equals( _ui._oscPlayTB ))
    {
      if( _ui._oscPlayTB.isSelected() )
      {
        _ui._jsyn.setOSCState( true );
      }
      else
      {
        _ui._jsyn.setOSCState( false );
        XYCanvas canvas = _ui._xyP;
        // When the oscillator stops, the XY panel text switches to the off colour.
        canvas.setFontColor( UI._xyPFontOffColor );
      }
      
      //force coords update
      _ui.setXYCoordinates();
    }
    
    else if( src.equals( _ui._panicB ))
    {
      _ui.panic();
    }
    
    else if( src.equals( _ui._prefsB ))
    {
      _ui._sf.handlePrefs();
    }
    
    else if( src.equals( _ui._helpB ))
    {
      if( _ui._sf.getAboutFrame() != null )
      {
        _ui._sf.getAboutFrame().setTab( AboutFrame.HELP );
        _ui._sf.getAboutFrame().setVisible( true );
      }
    }
    
    else if( src.equals( _ui._recordTB ))
    {
      if( _ui._recordTB.isSelected() )
      {
        // If recording fails to start, the button is deselected so it matches the recorder.
        if( !_ui._jsyn.startRecord() )
        {
          _ui._recordTB.setSelected( false );
        }
      }
      else
      {
        _ui._jsyn.stopRecord();
      }
    }
    
    else if( src.equals( _ui._oscSustainTB ))
    {
      boolean selected = _ui._oscSustainTB.isSelected();
      // Turning sustain off also stops play.
      if( !selected ) _ui.setPlayState( false );
      _ui._jsyn.getModulator().setSustain( selected );
    }
    
    else if( src == _ui._mouseXYTB )
    {
      // Choosing mouse XY turns off MIDI input and the pitch follower, and clicking it while
      // selected re-selects it, so it only goes off when keys or MIDI XY is chosen.
      if( _ui._mouseXYTB.isSelected() )
      {
        setMidiInputState( false );
        _ui.getPitchFollowerPanel().setState( false );
        _ui._jsyn.setPitchFollowerState( false );
      }
      else
      {
        _ui._mouseXYTB.setSelected( true );
      }
    }
    
    else if( src == _ui._playKeysTB )
    {
      // Keys and MIDI XY both enable MIDI input but exclude each other, and neither can be turned
      // off by clicking it again.
      if( _ui._playKeysTB.isSelected() )
      {
        setMidiInputState( true );
        _ui._midiXYTB.setSelected( false );
        _ui.getPitchFollowerPanel().setState( false );
        _ui._jsyn.setPitchFollowerState( false );
      }
      else
      {
        _ui._playKeysTB.setSelected( true );
      }
    }
    
    else if( src == _ui._midiXYTB )
    {
      if( _ui._midiXYTB.isSelected() )
      {
        setMidiInputState( true );
        _ui._playKeysTB.setSelected( false );
        _ui.getPitchFollowerPanel().setState( false );
        _ui._jsyn.setPitchFollowerState( false );
      }
      else
      {
        _ui._midiXYTB.setSelected( true );
      }
    }
    
    else if( src.equals( _ui._xyCrossTB ))
    {
      if( _ui._xyCrossTB.isSelected() )
        _ui._xyP.setCrosshairVisible( true );
      else
        _ui._xyP.setCrosshairVisible( false );
    }
    
    else if( src.equals( _ui._xyCoordsTB ))
    {
      if( _ui._xyCoordsTB.isSelected() )
        _ui._xyP.setCoordinatesVisible( true );
      else
        _ui._xyP.setCoordinatesVisible( false );
    }
    
    else if( src.equals( _ui._xyFollowMouseTB ))
    {
      //nothing to do here
    }
    
    else if( src.equals( _ui._xyFreqTB ))
    {
      // Frequency and pitch display exclude each other, though both may be off.
      if( _ui._xyFreqTB.isSelected() ) _ui._xyPitchTB.setSelected( false );
      _ui.setXYCoordinates();
    }
    
    else if( src.equals( _ui._xyPitchTB ))
    {
      if( _ui._xyPitchTB.isSelected() ) _ui._xyFreqTB.setSelected( false );
      _ui.setXYCoordinates();
    }
    
    else if( src.equals( _ui._pitchLockTB ))
    {
      if( _ui._pitchLockTB.isSelected() )
      {
        // Pitch lock needs one display mode, so pitch is chosen through doClick, which fires the
        // button's action listeners as a user click would.
        if( !_ui._xyPitchTB.isSelected() && !_ui._xyFreqTB.isSelected() )
        {
          _ui._xyPitchTB.doClick();
        }
      }
      _ui.setXYCoordinates();
    }
    
    else if( src.equals( _ui._oscPhaseTB ))
    {
      // Phase stays selected only while oscillator 0's sample button is selected.
      if( !_ui._sampleTB[ 0 ].isSelected() ) _ui._oscPhaseTB.setSelected( false );
    }
    
    else if( src.equals( _ui._snapBackTB ))
    {
      if( _ui._snapBackTB.isSelected() ) _ui.setSnapBack();
    }
    
    else if( src.equals( _ui._mixerMuteTB[ 0 ]))
    {
      if( _ui._mixerMuteTB[ 0 ].isSelected() )
      {
        _ui._jsyn.setSynthVolume( 0.0 );
      }
      else
      {
        // Unmuting restores the slider level as a fraction, so 80 gives a volume of 0.8.
        _ui._jsyn.setSynthVolume( _ui._mixerS[ 0 ].getValue() / 100.0 );
      }
    }
    
    //loop numerically throughout oscillators
    for( int i = 0; i < _ui._oscCount; i++ )
    {
      if( src.equals( _ui._sineTB[ i ] ))
      {
        // Each wave button below follows the same pattern: selecting it loads that wave and resets
        // the row, and a click that deselects it selects it again, so the row always keeps a
        // choice.
        if( _ui._sineTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.SINE );
          _ui.resetButtonRow( i, _ui._sineTB[ i ] );
        }
        else
        {
          _ui._sineTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._triangleTB[ i ] ))
      {
        if( _ui._triangleTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.TRIANGLE );
          _ui.resetButtonRow( i, _ui._triangleTB[ i ] );
        }
        else
        {
          _ui._triangleTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._squareTB[ i ] ))
      {
        if( _ui._squareTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.SQUARE );
          _ui.resetButtonRow( i, _ui._squareTB[ i ] );
        }
        else
        {
          _ui._squareTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._sawTB[ i ] ))
      {
        if( _ui._sawTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.SAW );
          _ui.resetButtonRow( i, _ui._sawTB[ i ] );
        }
        else
        {
          _ui._sawTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._isawTB[ i ] ))
      {
        if( _ui._isawTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.ISAW );
          _ui.resetButtonRow( i, _ui._isawTB[ i ] );
        }
        else
        {
          _ui._isawTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._pulseTB[ i ] ))
      {
        if( _ui._pulseTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.PULSE );
          _ui.resetButtonRow( i, _ui._pulseTB[ i ] );
        }
        else
        {
          _ui._pulseTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._noiseTB[ i ] ))
      {
        if( _ui._noiseTB[ i ].isSelected() )
        {
          loadWave( i, WaveTable.NOISE );
          _ui.resetButtonRow( i, _ui._noiseTB[ i ] );
        }
        else
        {
          _ui._noiseTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._inputStreamTB[ i ] ))
      {
        if( _ui._inputStreamTB[ i ].isSelected() )
        {
          // Failure leaves the button off; success also drops the playlist load token for this
          // oscillator.
          if( !_ui._jsyn.startStreamInput( i ))
          {
            _ui._inputStreamTB[ i ].setSelected( false );
            Debug.trace( "Failed to start stream input..." );
          }
          else
          {
            _ui.resetButtonRow( i, _ui._inputStreamTB[ i ] );
            
            //remove the playlist load token for this oscillator
            if( _ui._listHandler != null )
            {
              _ui._listHandler.removeOscLoadToken( i );
            }
          }
        }
        else
        {
          _ui._inputStreamTB[ i ].setSelected( true );
        }
      }
      
      else if( src.equals( _ui._sampleTB[ i ] ))
      {
        if( _ui._sampleTB[ i ].isSelected() )
        {
          try
          {
            // Loads the returned file through the list handler; a null file or any exception
            // leaves the button deselected.
            File file = _ui._jsyn.getSoundFile();
            if( file != null )
              _ui._listHandler.loadSample( i, file );
            else
              _ui._sampleTB[ i ].setSelected( false );
          }
          catch( Exception err )
          {
            Debug.trace( err.toString() );
            _ui._sampleTB[ i ].setSelected( false );
          }
        }
        else
        {
          // The click has deselected the button, so doClick selects it again and re-enters this
          // method through the selected branch, asking for a file once more.
          _ui._sampleTB[ i ].doClick();
        }
      }
      
      else if( src.equals( _ui._directionTB[ i ] ))
      {
        _ui._jsyn.reverseTable( i );
      }
      
      else if( src.equals( _ui._scrambleB[ i ] ))
      {
        _ui._jsyn.scrambleTable( i );
      }
      
      else if( src.equals( _ui._centerFreqB[ i ] ))
      {
        _ui.centerSampleFreq( i );
      }
    }
  }
  
  /**
   * Loads a built-in wave, then drops that oscillator's playlist token and clears its load buttons
   * on every sampler; does nothing while _jsyn is null.
   */
  public void loadWave( int which, int type )
  {
    if( _ui._jsyn != null )
    {
      _ui._jsyn.loadWave( which, type );
      if( _ui._listHandler != null ) _ui._listHandler.removeOscLoadToken( which );
      if( _ui.getSamplerPanel() != null ) _ui.getSamplerPanel().resetLoadButtons( which );
    }
  }
  
  /**
   * On true it sends note off, turns play on, matches sustain to the first envelope button,
   * switches to pitch display and releases mouse XY. On false it stops play, sends note on,
   * switches to frequency display and returns to mouse XY with both MIDI modes and both pitch
   * follower buttons off.
   */
  public void setMidiInputState( boolean state )
  {
    _midiInputState = state;
    if( state )
    {
      _ui.noteOff();
      
      //turn on osc if not already
      _ui.setPlayState( true );
      
      //set mod env to sustain only if selected
      if( _ui._envelopeP._envelopeTB[ 0 ].isSelected() )
      {
        _ui._oscSustainTB.setSelected( true );
      }
      if( !_ui._xyPitchTB.isSelected() )
      {
        _ui._xyPitchTB.doClick();
      }
      
      _ui._mouseXYTB.setSelected( false );
    }
    else
    {
      // doClick deselects play and fires its action listeners as a user click would.
      if( _ui._oscPlayTB.isSelected() ) _ui._oscPlayTB.doClick();
      _ui.noteOn();
      if( !_ui._xyFreqTB.isSelected() ) _ui._xyFreqTB.doClick();
      
      //back to mouse xy control
      _ui._mouseXYTB.setSelected( true );
      _ui._playKeysTB.setSelected( false );
      _ui._midiXYTB.setSelected( false );
      
      //turn off pitch follower for any input
      _ui.getPitchFollowerPanel()._pitchFollowInputTB.setSelected( false );
      _ui.getPitchFollowerPanel()._pitchFollowFileTB.setSelected( false );
    }
  }
  
  public boolean getMidiInputState(){ return _midiInputState; }
}
