/*
 * Builds a panel of five input samplers whose stereo outputs feed a private lag mixer, which in
 * turn feeds inputs 4 and 5 of the main mixer. Most public methods pass one setting to every
 * sampler in turn. The panel also listens to each sampler's recorder events. Saves can add the
 * file to the list handler, group commands play or clear all samplers at one shared start tick,
 * and load requests copy a sampler's loop region into an oscillator. The constructor must finish
 * first, since every other method indexes _sampler.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthSample;
import com.galdetia.jsyn.InputRecorderListener;
import com.galdetia.jsyn.RecorderEvent;
import com.galdetia.jsyn.SoundFile;
import com.galdetia.jsyn.SoundFileInfo;
import com.galdetia.jsyn.SynthLagMixer;
import com.galdetia.jsyn.WaveTable;
import com.galdetia.jsyn.ui.SFInputSampler;
import com.galdetia.ui.SFSlider;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SamplerPanel
  extends JPanel
  implements InputRecorderListener, ChangeListener
{
  /**
   * Sizes the sampler array, bounds every loop and sets the mixer width at two inputs per sampler,
   * so 5 samplers give 10 mixer inputs.
   */
  int                       SAMPLER_COUNT = 5;
  UI                        _ui;
  JLabel                    _label;
  SFInputSampler[]          _sampler;
  SFSlider                  _masterGainS;
  SynthLagMixer             _mixer;
  /**
   * Starts at -1 so the first getNextSamplerIndex call returns 0.
   */
  int                       _sampleListCounter = -1;
  /**
   * Kept so loadSample can normalize loaded files the same way the recorders normalize captures.
   */
  boolean                   _normalizeState = false;
  
  public SamplerPanel(UI ui)
  {
    super();
    // No layout manager, so each child is placed by the size and location read from Resources.
    setLayout(null);
    _ui = ui;
    // One input per sampler channel (10) and two outputs, left and right.
    _mixer = new SynthLagMixer( SAMPLER_COUNT * 2, 2 );
    _mixer.start();
    
    _sampler = new SFInputSampler[ SAMPLER_COUNT ];
    try
    {
      //master gain control
      _masterGainS = Resources.getSFSlider("SF.InputSamplerMasterGain");
      // The master gain slider is optional; without its resource the mixer simply stays at the
      // unity gain set below.
      if( _masterGainS != null )
      {
        _masterGainS.addMouseListener( _ui.getToolTipHandler() );
        _masterGainS.addChangeListener( this );
        add( _masterGainS );
      }
      
      // Mixer input index: sampler i uses inputs 2i (left) and 2i+1 (right), so sampler 2 uses
      // inputs 4 and 5.
      int mChan = 0;
      for( int i = 0; i < SAMPLER_COUNT; i++ )
      {
        // One-based so resource keys such as "SF.InputSampler1Loc" belong to array index 0.
        int resNum = i+1;
        
        _sampler[ i ] = new SFInputSampler( _ui._jsyn.getOutput(0), _ui._jsyn.getOutput(1) );
        _sampler[ i ].addToolTipListener( _ui.getToolTipHandler() );
        _sampler[ i ].setSize( Resources.getDimension( "SF.InputSamplerSize" ));
        _sampler[ i ].setLocation( Resources.getPoint( "SF.InputSampler"+ resNum +"Loc" ));
        _sampler[ i ].addInputRecorderListener( this );
        _sampler[ i ].getRecordButton().setToolTipText( Resources.getString("SF.InputSamplerRecordButton" + resNum + "Tip" ));
        _sampler[ i ].getInputButton().setToolTipText( Resources.getString("SF.InputSamplerInputButton" + resNum + "Tip" ));
        _sampler[ i ].getPlayButton().setToolTipText( Resources.getString("SF.InputSamplerPlayButton" + resNum + "Tip" ));
        _sampler[ i ].getMeter().setToolTipText( Resources.getString("SF.InputSamplerMeterPanelTip" ));
        
        // Part 0 of the sampler output goes to the even (left) input and part 1 to the odd (right)
        // input.
        _mixer.connectInput( mChan, _sampler[ i ].getOutput(), 0 );
        _mixer.connectInput( mChan+1, _sampler[ i ].getOutput(), 1 );
        
        add( _sampler[ i ] );
        mChan += 2;
      }
      
      // Gain starts at unity whatever the slider's starting position; the slider only takes effect
      // once it changes.
      setGain( 1.0 );
      
      // The lag mixer's left and right outputs become main mixer inputs 4 and 5.
      _ui._jsyn.getMainMixer().connectInput( 4, _mixer.getOutput( 0 ), 0 );
      _ui._jsyn.getMainMixer().connectInput( 5, _mixer.getOutput( 1 ), 0 );
    }
    catch( Exception err ) { err.printStackTrace(); }
  }
  
  /**
   * updateInputConnections runs after setInputChannels so each sampler rewires to the new channels
   * at once.
   */
  public void setInputChannels( int l, int r )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].setInputChannels( l, r );
      _sampler[ i ].updateInputConnections();
    }
  }
  
  public void setInputLevel( double v )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].setInputGain( v );
    }
  }
  
  /**
   * Clears oscillator which's load button on every sampler; UIActionHandler.loadWave calls it when
   * a built-in wave replaces that oscillator's sample.
   */
  public void resetLoadButtons( int which )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].getLoadButton( which ).setSelected( false );
    }
  }
  
  public void setLicenseState( boolean state )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].setSaveEnabled( state );
    }
  }
  
  public void setInputState( boolean state )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].getInputButton().setEnabled( state );
    }
  }
  
  /**
   * The flag is stored as well as passed to each recorder, so later file loads in loadSample
   * follow it too.
   */
  public void setNormalizeState( boolean state )
  {
    _normalizeState = state;
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].getRecorder().setNormalizeState( state );
    }
  }
  
  /**
   * A sampler that is playing is only stopped from playing; the recording check runs only when it
   * is not playing.
   */
  public void stopAll()
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      if( _sampler[ i ].isPlaying() )
      {
        _sampler[ i ].play( false );
      }
      else if( _sampler[ i ].isRecording() )
      {
        _sampler[ i ].capture( false );
      }
    }
  }
  
  public void setMetaMode( boolean state )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].setMetaMode( state );
    }
  }
  
  public void setOptionMode( boolean state )
  {
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _sampler[ i ].setOptionMode( state );
    }
  }
  
  public void stateChanged( ChangeEvent e )
  {
    Object src = e.getSource();
    if( src == _masterGainS )
    {
      int value = _masterGainS.getValue();
      // The slider value is read as a percentage, so 75 gives a gain of 0.75.
      double val = ((double)value/100);
      setGain( val );
    }
  }
  
  /**
   * Sets gain only on the straight paths, left input to output 0 and right input to output 1; for
   * sampler 1 that is setGain(2,0,val) and setGain(3,1,val).
   */
  public void setGain( double val )
  {
    int mChan = 0;
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      _mixer.setGain( mChan, 0, val );
      _mixer.setGain( mChan+1, 1, val );
      mChan += 2;
    }
  }
  
  /**
   * Round robin over the samplers: from -1 it returns 0,1,2,3,4 and then wraps back to 0.
   */
  public int getNextSamplerIndex()
  {
    _sampleListCounter++;
    if( _sampleListCounter == SAMPLER_COUNT ) _sampleListCounter = 0;
    return _sampleListCounter;
  }
  
  /**
   * Reads the file, optionally normalizes it, writes the data into a new SynthSample of the same
   * length and hands that to sampler which. Any exception is only traced, and the method then
   * returns whatever info had been read, which is null if the failure came before getInfo.
   */
  public SoundFileInfo loadSample( File snd, int which )
  {
    SoundFileInfo info = null;
    
    try
    {
      String name = snd.getName();
      SoundFile sf = new SoundFile( snd );
      short[] data = sf.getData();
      if( _normalizeState ) data = WaveTable.normalize( data );
      
      info = sf.getInfo();
      SynthSample ss = new SynthSample( data.length );
      ss.write( data );
      // Drops the local references to the raw arrays before the sampler is set up.
      data = null;
      sf = null;
      _sampler[ which ].setSample( ss, name );
      _sampler[ which ].setSecondsRecorded( info.getTime() );
      _sampler[ which ].setNumChannels( info.getChannels() );
      _sampler[ which ].resetLabel();
    }
    catch( Exception err ){ Debug.trace( err.toString() ); }
    
    return info;
  }
  
  /**
   * Finds the sending sampler by identity; events from any other source are ignored, and bad event
   * parameters are caught and printed.
   */
  public void handleInputRecorderStatus( RecorderEvent e )
  {
    Object src = e.getSource();
    for( int i = 0; i < SAMPLER_COUNT; i++ )
    {
      if( src == _sampler[ i ])
      {
        try
        {
          int type = e.getType();
          switch( type )
          {
            case RecorderEvent.SAVE: //add to playlist
              if( _ui._jsyn.getAddCapturedAudioToPlaylist() )
              {
                // Parameter 0 of a SAVE event is the saved File.
                File file = (File)e.getParam( 0 );
                _ui._listHandler.addItem( file );
              }
            break;
            
            case RecorderEvent.GROUP_COMMAND: //group command, goes out to all samplers
              // Parameter 1 is optional; when it is absent, -1 is passed, which handleGroupCommand
              // treats as a play value of "stop".
              int value = -1;
              if( e.getParam( 1 ) != null ) value = ((Integer)e.getParam( 1 )).intValue();
              handleGroupCommand( i, ((Integer)e.getParam( 0 )).intValue(), value );
            break;
              
            case RecorderEvent.LOAD: //param is osc num, which is also the _loadButton array index
              int which = ((Integer)e.getParam( 0 )).intValue();
              // The index i of the sending sampler names the sampler whose loop is copied.
              loadSampleData( which, i );
            break;
            
            default:
            break;
          }
        }
        catch( Exception err ){ err.printStackTrace(); }
      }
    }
  }
  
  public void handleGroupCommand( int whichSampler, int type, int value )
  {
    //force the start time a little ahead to hide lag
    int time = Synth.getTickCount() + 50;
      
    switch( type )
    {
      case RecorderEvent.GROUP_COMMAND_PLAY: //play
        // A value above 0 starts playback; 0 or the -1 default stops it.
        boolean state = value > 0;
        for( int i = 0; i < SAMPLER_COUNT; i++ )
        {
          _sampler[ i ].play( state, time );
        }
      break;
      
      case RecorderEvent.GROUP_COMMAND_CLEAR: //clear
        for( int i = 0; i < SAMPLER_COUNT; i++ )
        {
          _sampler[ i ].clear( false );
        }
        // Asks the JVM to reclaim the sample buffers just cleared.
        System.gc();
      break;
    }
  }
  
  /**
   * Copies the loop region of sampler whichSamp into oscillator whichOsc and does nothing if that
   * sampler has no sample. It then selects the oscillator's sample button, clears the playlist
   * token and file name, and deselects this oscillator's load button on the other samplers, so
   * only one sampler shows itself as the source.
   */
  public void loadSampleData( int whichOsc, int whichSamp ) throws Exception
  {
    SynthSample ss = _sampler[ whichSamp ].getSample();
    int len = _sampler[ whichSamp ].getLoopLength();
    
    if( ss != null )
    {
      // The buffer holds exactly the loop, read starting at the loop start, so a loop of 1000
      // frames from frame 200 copies frames 200 to 1199.
      short[] data = new short[ len ];
      ss.read( _sampler[ whichSamp ].getLoopStart(), data, 0, len );
      
      _ui._jsyn.loadSampleData( whichOsc, data, ss.getSampleRate(), len );
      data = null;
      _ui._jsyn.setModSampleAmp( whichOsc );
      
      _ui._sampleTB[ whichOsc ].setSelected( true );
      _ui.resetButtonRow( whichOsc, _ui._sampleTB[ whichOsc ]);
      _ui.getListHandler().removeOscLoadToken( whichOsc );
      
      //reset sound file name
      _ui._jsyn.setSampleFile( whichOsc, null );
      
      for( int i = 0; i < SAMPLER_COUNT; i++ )
      {
        if( i != whichSamp )
        {
          _sampler[ i ].getLoadButton( whichOsc ).setSelected( false );
        }
      }
    }
  }
  
  public int getSampleListCounter(){ return _sampleListCounter; }
  public SFInputSampler getSampler( int which ){ return _sampler[ which ]; }
}
