/*
 * Builds and runs the synthesizer's main Swing window and turns mouse, slider and toggle input
 * into calls on the JSyn wrapper. Construction has a fixed order: handler objects first, then
 * every panel and control from the Resources layout keys, then MIDI, then saved preferences, which
 * end by wiring the audio input sources. At run time, pointer positions over the XY canvas become
 * oscillator frequencies, and slider changes become amplitudes, volumes, lags and pans. Modifier
 * keys held during motion redirect the pointer delta to one chosen slider instead. Toggle buttons
 * act as the shared state that every handler reads, and _mouseX, _mouseY and the previous-position
 * fields carry the XY state between events.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.util.NumericOutput;
import com.galdetia.app.Preferences;
import com.galdetia.app.Galdetia;
import com.galdetia.audio.NoteUtils;
import com.galdetia.ca.midi.MidiSetup;
import com.galdetia.jsyn.JSyn;
import com.galdetia.jsyn.ui.ProgressPanel;
import com.galdetia.jsyn.ui.SFScope;
import com.galdetia.jsyn.ui.UsagePanel;
import com.galdetia.jsyn.ui.VUPanel;
import com.galdetia.ui.SFSlider;
import com.galdetia.ui.XYCanvas;
import com.galdetia.util.ClockPanel;
import com.galdetia.util.GlobalKeyFilter;
import com.galdetia.util.SFList;
import com.galdetia.util.SoundInfoPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MouseInputListener;

/**
 *******************************************************************************
 *
 *			ui/UI
 *
 * Main graphical user interface 
 *
 *******************************************************************************
 */
public class UI implements MouseInputListener, ChangeListener {
	// Action listeners
	protected UIKeyHandler _keyHandler;
	/**
	 * Passed to most toggles and buttons as they are created, so it must exist before
	 * initComponents runs.
	 */
	protected UIActionHandler _actionHandler;
	protected UIListHandler _listHandler;
	protected UIPlaylistHandler _playlistHandler;
	protected UIRecorderHandler _recorderHandler;
	protected UIPresetsHandler _presetsHandler;
	protected UIDocumentHandler _documentHandler;
	protected UIEnvelopeHandler _envelopeHandler;
	protected UIMidiInputHandler _midiHandler;
	protected UIToolTipHandler _toolTipHandler;
	// Class references
	protected Galdetia _sf;
	/**
	 * stateChanged, initHandlers and initJSyn skip their audio work when this is null.
	 */
	protected JSyn _jsyn;
	/**
	 * May be null, in which case initMidi creates no _midiHandler and initPreferences skips every
	 * MIDI key.
	 */
	protected MidiSetup _midiSetup;
	// Master GUI panels
	protected JPanel _northP; // North panel.
	protected JPanel _southP; // South panel.
	protected JPanel _eastP; // East panel.
	protected JPanel _libraryP; // Library panel.
	protected JPanel _recordP; // Record panel.
	protected JPanel _presetsP; // Presets panel.
	// Sub panels
	UsagePanel _usage;
	SoundInfoPanel _sndInfoPanel;
	/**
	 * Taken from _jsyn.getScope(); initNorth places it only when that call returns an object.
	 */
	SFScope _scope;
	SFSlider _scopeRateS;
	JLabel _scopeRateL;
	/**
	 * Reads the JSyn output monitor and is switched active as soon as it is placed.
	 */
	VUPanel _vu;
	ProgressPanel _progressPanel;
	// Sliders
	protected SFSlider _inputLevelS;
	protected SFSlider _masterOutputLevelS;
	// Canvases
	protected XYCanvas _xyP;
	// List
	protected SFList _list;
	// Controls
	protected JComboBox _listPlaylistCB;
	protected JButton _listSaveB;
	protected JButton _listLoadB;
	protected JButton _listLoadRecursiveB;
	protected JButton _listPlayB;
	protected JButton _listLoopB;
	protected JButton _listStopB;
	protected JButton _listMuteB;
	/**
	 * One entry per oscillator, filled from keys numbered from 1, so oscillator 0 uses
	 * GUI.ListLoadToOscButton1.
	 */
	protected JButton[] _listLoadOscB;
	/**
	 * Sized from _listLoadOscB so the load and stream buttons of an oscillator share an index.
	 */
	protected JToggleButton[] _listStreamTB;
	protected JButton _listLoadSamplerB;
	protected JToggleButton _listWalkUpTB;
	protected JToggleButton _listWalkDownTB;
	protected JLabel[] _oscL;
	/**
	 * The main play state. setPlayState and panic flip it with doClick, so its action handler runs
	 * just as it does for a user click.
	 */
	protected JToggleButton _oscPlayTB;
	/**
	 * While selected, setPlayState(false) leaves the play toggle on.
	 */
	protected JToggleButton _oscSustainTB;
	/**
	 * While selected, the y position copies x and JSyn frequency 1 is not set from the pointer.
	 */
	protected JToggleButton _yToXTB;
	/**
	 * Selected by default when initSouth creates it.
	 */
	protected JToggleButton _mouseXYTB;
	/**
	 * Disabled until initMidi finds at least one MIDI input. While selected, x frequency is not
	 * taken from the pointer and releasing the mouse does not stop play.
	 */
	protected JToggleButton _midiXYTB;
	/**
	 * Acts like _midiXYTB: it blocks pointer control of x and keeps play on after mouse release.
	 */
	protected JToggleButton _playKeysTB;
	protected JToggleButton _xyCrossTB;
	protected JToggleButton _xyCoordsTB;
	/**
	 * Together with _xyPitchTB it picks the readout text in setXYCoordinates: frequency here, note
	 * name there, raw coordinates otherwise.
	 */
	protected JToggleButton _xyFreqTB;
	protected JToggleButton _xyPitchTB;
	/**
	 * While selected, mouseMoved tracks the pointer over every component this class listens to,
	 * not only the canvas.
	 */
	protected JToggleButton _xyFollowMouseTB;
	/**
	 * Only entries 0 (x lock) and 1 (y lock) are created, in initSouth.
	 */
	protected JToggleButton[] _axisLockTB; // Axis lock toggle buttons
	protected JToggleButton _pitchLockTB; // Lock to pitch freq.
	protected JButton[] _centerFreqB; // Center freq. buttons
	protected JToggleButton _snapBackTB; // Snap-back toggle
	protected JLabel _snapBackL; // Snap-back coordinates label
	/**
	 * Written by setSnapBack from the current position, and read back by mouseReleased when
	 * snap-back is selected.
	 */
	protected int _snapBackX; // Snap-back x coordinate
	protected int _snapBackY; // Snap-back y coordinate
	protected JButton _prefsB; // Preferences
	protected JButton _helpB; // Help button
	protected JButton _panicB;
	protected JLabel _infoL;
	/**
	 * Disabled by setLicenseState(false).
	 */
	protected JToggleButton _recordTB;
	protected JLabel _recordInfoL;
	protected ClockPanel _recordClockP;
	protected EnvelopePanel _envelopeP;
	protected FilterPanel _filterP;
	protected DelayPanel _delayP;
	protected PitchFollowerPanel _pitchFollowerP;
	protected SamplerPanel _samplerP;
	// Button arrays
	protected JToggleButton[] _sineTB;
	protected JToggleButton[] _triangleTB;
	protected JToggleButton[] _squareTB;
	protected JToggleButton[] _sawTB;
	protected JToggleButton[] _isawTB;
	protected JToggleButton[] _pulseTB;
	protected JToggleButton[] _noiseTB;
	protected JToggleButton[] _inputStreamTB;
	protected JToggleButton[] _sampleTB;
	/**
	 * Kept outside _oscButtons, so resetButtonRow clears it separately.
	 */
	protected JToggleButton[] _directionTB;
	protected JButton[] _scrambleB;
	/**
	 * A canvas coordinate, 204 when the resource is absent, that centerSampleFreq uses as the
	 * centre on either axis.
	 */
	protected int _originalXSamplePitch;
 	protected JToggleButton _oscPhaseTB;
	/**
	 * Filled from GUI.OscSlider1 to GUI.OscSlider5. In stateChanged, index 0 sets amp 0, index 1
	 * sets amps 1 and 2, index 2 sets modulation depth, and indices 3 and 4 set the frequency lag
	 * of oscillators 0 and 1.
	 */
	protected SFSlider[] _oscS; // Oscillator slider components in one array
	/**
	 * In stateChanged, index 0 is synth volume, 1 is sound-file master volume, 2 is the current
	 * list file's volume, 3 is synth pan and 4 is list file pan.
	 */
	protected SFSlider[] _mixerS; // Mixer slider components in an array
	/**
	 * Only index 0 is created, in initSouth.
	 */
	protected JToggleButton[] _mixerMuteTB; // Mix toggle buttons
	protected JComboBox _presetsCB;
	protected JButton _presetsSaveB;
	// Other
	protected Vector[] _oscButtons; // Button objects
	protected int _oscCount; // Number of oscillators
	protected int _mixerBusses; // Number of mixer busses
	/**
	 * Kept in canvas coordinates, and left unchanged on a locked axis.
	 */
	protected int _mouseX; // Mouse x location
	protected int _mouseY; // Mouse y location
	/**
	 * Last pointer position seen; motion deltas are measured from it. mouseMoved updates it on
	 * every event, mouseDragged only over the canvas.
	 */
	protected int _mouseXPrev;
	protected int _mouseYPrev;
	private String _lockXKey; // Command key for locking x-axis
	private String _lockYKey; // Command key for locking y-axis
	private String _fontName; // Font name
	// Settings
	protected static Color _frameColor;
	protected static Color _foregroundColor;
	protected static Color _xyPLineColor;
	protected static Color _xyPFontOnColor;
	protected static Color _xyPFontOffColor;
	protected static Font _font;
	EtchedBorder _etchedBorder = new EtchedBorder();
	// JSyn-specific
	protected boolean _noteOn = true; // Flag to determine note on/off state
	// Other
	protected boolean _saveStateOnQuit = false;
	/**
	 * Set last in the constructor. Until then resetButtonRow skips setXYCoordinates, which reads
	 * _oscPlayTB; that toggle is created in initSouth, after initOSC has already clicked the sine
	 * buttons.
	 */
	boolean _initDone = false; // Make sure initialization checks are done once
	
	/**
	 * Constructor.
	 * @param sf the main app class
	 */
	public UI( Galdetia sf ) {
		_sf = sf;
		// Both references are fetched before init, because initHandlers, initNorth and initMidi
		// use them.
		_jsyn = _sf.getJSyn();

		_midiSetup = _sf.getMidiSetup();
		// Builds handlers, components and MIDI; everything below needs those objects to exist.
		init();
		// Must follow init: it writes into the panels and into _midiHandler, and finishes by
		// wiring the audio inputs.
		initPreferences();
		// Draws the starting crosshair at the canvas centre set by initXY.
		setXYCoordinates();
		// Registered after init because initComponents replaces the content pane; this listener
		// lets follow-mouse mode see the pointer anywhere in the window.
		_sf.getContentPane().addMouseMotionListener( this );
		_initDone = true;
	}
	
	/**
	 * State of UI components according to license state.
	 * @param valid flag for valid/invalid state
	 */
	public void setLicenseState( boolean valid ) {
		// Only valid after construction, since before then these controls are null.
		_recordTB.setEnabled( valid );
		_presetsSaveB.setEnabled( valid );
		_listSaveB.setEnabled( valid );
		_samplerP.setLicenseState( valid );
	}

	/**
	 * Initialize preferences in UI.
	 */
	public void initPreferences() {
		// Values are stored as strings. Boolean.valueOf yields true only for "true", ignoring
		// case, so any other text turns a feature off.
		Map prefs = Preferences.getMap(); // prefs from file
		// With no preferences map, every setting keeps its built-in default, but initInputHandler
		// still runs below.
		if ( prefs != null ) {
			Object key;
			key = "PKEY_SHOW_TOOLTIPS";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				_toolTipHandler.setActive( value ); // set tooltip status 
			}
			key = "PKEY_SAVE_STATE_ON_QUIT";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				setSaveStateOnQuit( value );
			}
			key = "PKEY_NORMALIZE_RECORDED_AUDIO";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				// The sampler panel is created in initLibrary; the check only matters if that
				// object is absent.
				if ( _samplerP != null ) {
					_samplerP.setNormalizeState( value );
				}
			}
			// Skipped when initMidi made no _midiHandler (no MIDI setup). Every control index is
			// assigned, and a missing or unparsable entry assigns -1.
			for ( int i = 0; _midiHandler != null && i < _midiHandler.getControlItemsLength(); i++ ) {
				key = "PKEY_MIDICTRL_COMPONENT_" + i;
				int value = -1;
				try {
					if ( prefs.containsKey( key ) ) {
						String str = (String)prefs.get( key );
						value = Integer.parseInt( str );
					}
				} catch ( Exception err ) {}
				_midiHandler.assignControlNumber( i, value );
			}
			key = "PKEY_MIDICTRL_TOUCH_SENSITIVE";
			if ( _midiHandler != null && prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				_midiHandler.setTouchSensitive( value );
			}
			key = "PKEY_MIDICTRL_NOTE_ON_ACTION";
			if ( _midiHandler != null && prefs.containsKey( key ) ) {
				// A malformed number leaves the handler's current note-on action unchanged; the
				// pitch-bend and pressure blocks below behave the same way.
				try {
					int value = Integer.parseInt( (String)prefs.get( key ) );
					_midiHandler.setNoteOnAction( value );
				} catch( NumberFormatException err ) {}
			}
			key = "PKEY_MIDICTRL_PITCH_BEND_ACTION";
			if ( _midiHandler != null && prefs.containsKey( key ) ) {
				try {
					int value = Integer.parseInt( (String)prefs.get( key ) );
					_midiHandler.setPitchBendAction( value );
				} catch( NumberFormatException err ) {}
			}
			key = "PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION";
			if ( _midiHandler != null && prefs.containsKey( key ) ) {
				try {
					int value = Integer.parseInt( (String)prefs.get( key ) );
					_midiHandler.setChannelPressureAction( value );
				} catch( NumberFormatException err ) {}
			}
			// The three palette keys restore whether the usage, scope and VU displays are shown.
			key = "PKEY_PALLETTE_USAGE_STATE";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				_usage.setState( value ); // set
			}
			key = "PKEY_PALLETTE_SCOPE_STATE";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				_scope.setState( value ); // set
			}
			key = "PKEY_PALLETTE_VUMETER_STATE";
			if ( prefs.containsKey( key ) ) {
				boolean value = Boolean.valueOf( (String)prefs.get( key ) ).booleanValue();
				_vu.setState( value ); // set
			}
		}
		// Runs whether or not a preferences map exists, so the audio inputs are always wired once
		// the UI is built.
		initInputHandler();
	}

	/**
	 * Initialize custom windows.
	 */
	public void initWindows() {
		
	}
	
	/**
	 * Initialize input stream handler(s). Used to recorder audio inputs.
	 */
	public void initInputHandler() {
		// Becomes true when any input source, either the pitch follower or any per-oscillator
		// stream recorder, is missing.
		boolean noInput = false;
		// Without a default input device, the sampler's input is switched off instead of being
		// given channel indexes.
		if ( _jsyn.getDevice().getDefaultInputDeviceInfo() != null ) {
			int left = _jsyn.getDevice().getDefaultInputDeviceInfo().getLeftChannelIndex();
			int right = _jsyn.getDevice().getDefaultInputDeviceInfo().getRightChannelIndex();
			_samplerP.setInputChannels( left, right );
		} else {
			_samplerP.setInputState( false );
		}
		if ( _jsyn.getPitchFollower() != null ) {
			// The recorder handler receives the pitches the follower detects.
			_jsyn.getPitchFollower().addPitchListener( _recorderHandler );
			// Starts the follower right away when its toggle is already selected.
			if ( getPitchFollowerPanel()._pitchFollowInputTB.isSelected() ) {
				_jsyn.setPitchFollowerState( true );
			}
		} else {
			noInput = true;
			// With no follower, its toggle, interval slider and field are all disabled.
			getPitchFollowerPanel()._pitchFollowInputTB.setEnabled( false );
			getPitchFollowerPanel()._pitchFollowerIntervalS.setEnabled( false );
			getPitchFollowerPanel()._field.setEnabled( false );
		}
		int i = 0;
		// Register stream recorder listeners
		for ( i = 0; i < _oscCount; i++ ) {
			if ( _jsyn.getInputStreamRecorder( i ) != null ) {
				_jsyn.getInputStreamRecorder( i ).addStreamRecorderListener( _recorderHandler );
				// Stopping and then starting restarts the stream of any oscillator whose input
				// toggle is already selected.
				if ( _inputStreamTB[ i ] != null && _inputStreamTB[ i ].isSelected() ) {
					_jsyn.stopStreamInput( i );
					_jsyn.startStreamInput( i );
				}
			} else {
				// A single oscillator without a recorder is enough to disable audio input for all
				// oscillators below.
				noInput = true;
			}
		}
		if ( noInput ) {
			_inputLevelS.setEnabled( false );
			// The preference window's audio-input items are disabled as well, so they agree with
			// the controls here.
			_sf.getPreferenceFrame().disableAudioInputItems();
			for ( int j = 0; j < _oscCount; j++ ) {
				_inputStreamTB[ j ].setEnabled( false );
			}
		}
	}

	/**
	 * Initialize UI components.
	 */
	public void init() {
		// Tooltips start off globally. UIToolTipHandler switches them on later when the preference
		// asks for it.
		ToolTipManager.sharedInstance().setEnabled( false );
		// Both counts default to 2 when the resource keys are absent, and they size every
		// per-oscillator and per-bus array.
		_oscCount = Resources.getInteger( "JSYN.OscChannels", 2 );
		_mixerBusses = Resources.getInteger( "JSYN.MixerBusses", 2 );
		// The font must resolve, since getName is called on it at once.
		_font = Resources.getFont( "GUI.Font" );
		_fontName = _font.getName();
		_frameColor = Resources.getColor( "GUI.FrameColor" );
		_foregroundColor = Resources.getColor( "GUI.FColor" );
		_lockXKey = Resources.getString( "GUI.XYLockXCmdKey" );
		_lockYKey = Resources.getString( "GUI.XYLockYCmdKey" );
		_originalXSamplePitch = Resources.getInteger( "GUI.XYPanelOriginalPitchPoint", 204 );
		// Handlers are created before components because the component factories receive them as
		// listeners. MIDI comes last because initMidi enables _midiXYTB, which initSouth creates.
		initHandlers();
		initComponents();
		initMidi();
	}

	/**
	 * Initialize event listeners/handlers.
	 */
	public void initHandlers() {
		_actionHandler = new UIActionHandler( this );
		_keyHandler = new UIKeyHandler( this );
		GlobalKeyFilter gfe = GlobalKeyFilter.getInstance();
		// Registered with the shared GlobalKeyFilter rather than with any one component.
		gfe.addKeyListener( _keyHandler );
		_presetsHandler = new UIPresetsHandler( this );
		_listHandler = new UIListHandler( this );
		_playlistHandler = new UIPlaylistHandler( this );
		_recorderHandler = new UIRecorderHandler( this );
		if ( _jsyn != null ) {
			// The list handler also hears mixer events from JSyn.
			_jsyn.addMixerListener( _listHandler );
		}
		_documentHandler = new UIDocumentHandler( this );
		_toolTipHandler = new UIToolTipHandler( this );
	}

	/**
	 * Initialize MIDI capabilities.
	 */
	public void initMidi() {
		// With no MIDI setup there is no handler, and every MIDI branch in initPreferences is
		// skipped.
		if ( _midiSetup != null ) {
			_midiHandler = new UIMidiInputHandler( this  );
			_midiSetup.addMidiInputListener( _midiHandler );
			// The MIDI XY toggle stays disabled, as initSouth left it, unless at least one input
			// port exists.
			if ( _midiSetup.getNumIns() > 0 ) {
				_midiXYTB.setEnabled( true );
			}
		}
	}
	
	/**
	 * Initialize GUI Swing components.
	 */
	public void initComponents() {
		// A fresh content pane with no layout manager, so each panel and control sits at the
		// bounds given by its resource entry.
		JPanel pane = new JPanel();
		_sf.setContentPane( pane );
		pane.setLayout( null );
		//Master Panel Initializations
		_eastP = Resources.getPanel( "GUI.EastPanel" );
		pane.add( _eastP );
		_southP = Resources.getPanel( "GUI.SouthPanel" );
		pane.add( _southP );
		_northP = Resources.getPanel( "GUI.NorthPanel" );
		pane.add( _northP );
		_recordP = Resources.getPanel( "GUI.RecordPanel" );
		// The record panel lives inside the north panel, so initRecord's controls appear there.
		_northP.add( _recordP );
		_libraryP = Resources.getPanel( "GUI.LibraryPanel" );
		pane.add( _libraryP );
		//Object Initialization
		_oscButtons = new Vector[ _oscCount ];
		// Always five oscillator sliders, whatever _oscCount is.
		_oscS = new SFSlider[ 5 ];
		_mixerS = new SFSlider[ _mixerBusses ];
		_mixerMuteTB = new JToggleButton[ _mixerBusses ];
		_sineTB = new JToggleButton[ _oscCount ];
		_triangleTB = new JToggleButton[ _oscCount ];
		_squareTB = new JToggleButton[ _oscCount ];
		_sawTB = new JToggleButton[ _oscCount ];
		_isawTB = new JToggleButton[ _oscCount ];
		_pulseTB = new JToggleButton[ _oscCount ];
		_noiseTB = new JToggleButton[ _oscCount ];
		_inputStreamTB = new JToggleButton[ _oscCount ];
		_sampleTB = new JToggleButton[ _oscCount ];
		_directionTB = new JToggleButton[ _oscCount ];
		_scrambleB = new JButton[ _oscCount ];
		_axisLockTB = new JToggleButton[ _oscCount ];
		_centerFreqB = new JButton[ _oscCount ];
		_listLoadOscB = new JButton[ _oscCount ];
		_listStreamTB = new JToggleButton[ _listLoadOscB.length ];
		//Standard Panel Initializations
		_sf.getSplashFrame().setInfo( Resources.getString( "APP.StartUp5" ) );
		// library
		initLibrary();
		_sf.getSplashFrame().setInfo( Resources.getString( "APP.StartUp3" ) );
		// record
		initRecord();
		// sliders
		initSliders( pane );
		// xy panel
		initXY( pane );
		// oscillators
		initOSC( pane );
		// jsyn
		initJSyn( pane );
		_sf.getSplashFrame().setInfo( Resources.getString( "APP.StartUp4" ) );
		//GUI Panel Initializations
		_envelopeHandler = new UIEnvelopeHandler( this  );
		_envelopeP = new EnvelopePanel( this, _oscCount, _envelopeHandler );
		if ( _envelopeP != null ) {
			Point p = Resources.getPoint( "GUI.EnvelopePanelLoc" );
			Dimension d = Resources.getDimension( "GUI.EnvelopePanelSize" );
			_envelopeP.setBounds( new Rectangle( p, d ) );
			pane.add( _envelopeP );
		}
		_filterP = new FilterPanel( this );
		if ( _filterP != null ) {
			Point p = Resources.getPoint( "GUI.FilterPanelLoc" );
			Dimension d = Resources.getDimension( "GUI.FilterPanelSize" );
			_filterP.setBounds( new Rectangle( p, d ) );
			pane.add( _filterP );
		}
		_delayP = new DelayPanel( this );
		if ( _delayP != null ) {
			Point p = Resources.getPoint( "GUI.DelayPanelLoc" );
			Dimension d = Resources.getDimension( "GUI.DelayPanelSize" );
			_delayP.setBounds( new Rectangle( p, d ) );
			pane.add( _delayP );
		}
		_infoL = Resources.getLabel( "GUI.InfoLabel" );
		if ( _infoL != null ) { pane.add( _infoL ); }
		// South, north and east are built after the XY canvas and oscillators, which their toggles
		// refer to.
		initSouth();
		initNorth();
		initEast();
		// Runs last, so the default preset it selects finds every other control already created.
		initPresetPanel( pane );
	}
	
	/**
	 * Initialize presets panel components.
	 * @param pane pane to receive components
	 */
	public void initPresetPanel( JPanel pane ) {
		_presetsP = Resources.getPanel( "GUI.PresetsPanel" );
		if ( _presetsP != null ) {
			_presetsCB = Resources.getComboBox( "GUI.PresetsComboB" );
			if ( _presetsCB != null ) {
				// Uses a heavyweight popup window, so the list stays visible over any heavyweight
				// component it overlaps.
				_presetsCB.setLightWeightPopupEnabled( false );
				_presetsCB.setMaximumRowCount( 40 );
				_presetsP.add( _presetsCB );
				// Update preset list
				try {
					// Fills the preset list; a failure is printed and building carries on with
					// whatever entries exist.
					_presetsHandler.getPresets().update();
				} catch ( Exception err ) { err.printStackTrace(); }
				// The listener is attached before the placeholder item is inserted and selected,
				// so that selection reaches the presets handler. The playlist combo in initLibrary
				// does the opposite.
				_presetsCB.addItemListener( _presetsHandler );
				_presetsCB.insertItemAt( Resources.getString("GUI.PresetsComboBItem0Text"), 0 );
				_presetsCB.setSelectedIndex( 0 );
				// Selects the preset named by the APP.PresetDefaultFileName resource.
				_presetsHandler.selectPreset( Resources.getString( "APP.PresetDefaultFileName" ) );
				_presetsCB.addMouseListener( _toolTipHandler );
			}
			_presetsSaveB = Resources.getButton( "GUI.PresetsSaveButton", _presetsHandler );
			if ( _presetsSaveB != null ) {
				_presetsP.add( _presetsSaveB );
				_presetsSaveB.addMouseListener( _toolTipHandler );
			}
			JLabel l = Resources.getLabel( "GUI.PresetsLabel" );
			if ( l != null ) { _presetsP.add( l ); }
		}
		// Added outside the null check above, so the presets panel resource must exist.
		pane.add( _presetsP );
	}
	
	/**
	 * Initialize components in North panel.
	 */
	public void initNorth() {
		// The VU meter reads JSyn's output monitor, so _jsyn must be non-null here.
		_vu = new VUPanel( _jsyn.getOutputMonitor() );
		// Copies of the resource dimension and point, so setBounds never shares the objects
		// Resources returned.
		Dimension d = new Dimension( Resources.getDimension( "VU.Size" ) );
		Point p = new Point( Resources.getPoint( "VU.Loc" ) );
		_vu.setBounds( new Rectangle( p, d ) );
		_northP.add( _vu );
		_vu.setActive( true );
		_panicB = Resources.getButton( "GUI.MasterStopButton", _actionHandler );
		if ( _panicB != null ) {
			_northP.add( _panicB );
			_panicB.addMouseListener( _toolTipHandler );
		}
		_usage = new UsagePanel();
		if ( _usage != null ) {
			d = new Dimension( Resources.getDimension( "USAGE.PanelSize" ) );
			p = new Point( Resources.getPoint( "USAGE.PanelLoc" ) );
			_usage.setBounds( new Rectangle( p, d ) );
			_northP.add( _usage );
			_usage.setActive( true );
		}
		// The scope belongs to JSyn; it is placed only when JSyn provides one, and its label is
		// added with it.
		_scope = _jsyn.getScope();
		if ( _scope  != null ) {
			p = Resources.getPoint( "GUI.ScopePanelLoc" );
			d = Resources.getDimension( "GUI.ScopePanelSize" );
			_scope.setBounds( new Rectangle( p, d ) );
			_scope.setActive( true );
			_northP.add( _scope );
			JLabel label = Resources.getLabel( "GUI.ScopeLabel" );
			if ( label != null ) { _northP.add( label ); }
		}
		_progressPanel = new ProgressPanel();
		if ( _progressPanel != null ) {
			d = new Dimension( Resources.getDimension( "PROGRESS.Size" ) );
			p = new Point( Resources.getPoint( "PROGRESS.Loc" ) );
			_progressPanel.setBounds( new Rectangle( p, d ) );
			_northP.add( _progressPanel );
		}
		_inputLevelS = Resources.getSFSlider( "GUI.InputLevelSlider" );
		if ( _inputLevelS != null ) {
			_inputLevelS.addChangeListener( this );
			_inputLevelS.addMouseListener( _toolTipHandler );
			_northP.add( _inputLevelS );
		}
		_masterOutputLevelS = Resources.getSFSlider( "GUI.MasterOutputLevelSlider" );
		if ( _masterOutputLevelS != null ) {
			_masterOutputLevelS.addChangeListener( this );
			_masterOutputLevelS.addMouseListener( _toolTipHandler );
			_northP.add( _masterOutputLevelS );
		}
	}

	/**
	 * Initialize components in Library panel.
	 */
	public void initLibrary() {
		JLabel l = Resources.getLabel( "GUI.LibraryLabel1" );
		if ( l != null ) { _libraryP.add( l ); }
		l = Resources.getLabel( "GUI.LibraryLabel2" );
		if ( l != null ) { _libraryP.add( l ); }
		l = Resources.getLabel( "GUI.LibraryLabel3" );
		if ( l != null ) { _libraryP.add( l ); }
		Point p = Resources.getPoint( "GUI.ListPanelLoc" );
		Dimension d = Resources.getDimension( "GUI.ListPanelSize" );
		Rectangle rect = new Rectangle( p, d );
		_list = new SFList( rect, Resources.getFont( "GUI.ListPanelFont" ) );
		_list.addSFListListener( _listHandler );
		// Motion over the inner list reaches mouseMoved, where modifier keys adjust the list's
		// mixer sliders.
		_list.getList().addMouseMotionListener( this );
		_libraryP.add( _list );
		_listSaveB = Resources.getButton( "GUI.ListSaveButton", _playlistHandler );
		if ( _listSaveB != null ) {
			_libraryP.add( _listSaveB );
			_listSaveB.addMouseListener( _toolTipHandler );
		}
		_listPlaylistCB = Resources.getComboBox( "GUI.ListPlaylistComboB" );
		if ( _listPlaylistCB != null ) {
			_listPlaylistCB.setLightWeightPopupEnabled( false );
			_listPlaylistCB.setMaximumRowCount( 40 );
			_libraryP.add( _listPlaylistCB );
			// Update playlist list
			try {
				_playlistHandler.getPlaylists().update();
			} catch ( Exception err ) { err.printStackTrace(); }
			// The placeholder item is inserted and selected before the listener is attached, so
			// building the combo raises no playlist event.
			_listPlaylistCB.insertItemAt( Resources.getString( "GUI.ListPlaylistComboBItem0Text" ), 0 );
			_listPlaylistCB.setSelectedIndex( 0 );
			_listPlaylistCB.addItemListener( _playlistHandler );
			_listPlaylistCB.addMouseListener( _toolTipHandler );
		}
		_listLoadB = Resources.getButton( "GUI.ListLoadButton", _listHandler );
		if ( _listLoadB != null ) {
			_libraryP.add( _listLoadB );
			_listLoadB.addMouseListener( _toolTipHandler );
		}
		_listLoadRecursiveB = Resources.getButton( "GUI.ListLoadRecursiveButton", _listHandler );
		if ( _listLoadRecursiveB != null ) {
			_libraryP.add( _listLoadRecursiveB );
			_listLoadRecursiveB.addMouseListener( _toolTipHandler );
		}
		_listPlayB = Resources.getButton( "GUI.ListPlayButton", _listHandler );
		if ( _listPlayB != null ) {
			_libraryP.add( _listPlayB );
			_listPlayB.addMouseListener( _toolTipHandler );
		}
		_listLoopB = Resources.getButton( "GUI.ListLoopButton", _listHandler );
		if ( _listLoopB != null ) {
			_libraryP.add( _listLoopB );
			_listLoopB.addMouseListener( _toolTipHandler );
		}
		_listStopB = Resources.getButton( "GUI.ListStopButton", _listHandler );
		if ( _listStopB != null ) {
			_listStopB.addMouseListener( _toolTipHandler );
			_libraryP.add( _listStopB );
		}
		int resNum;
		// Keys are numbered from 1, so with two oscillators the buttons are ...Button1 and
		// ...Button2.
		for ( int i = 0; i < _oscCount; i++ ) {
			resNum = i+1;
			_listLoadOscB[ i ] = Resources.getButton( "GUI.ListLoadToOscButton" + resNum, _listHandler );
			if ( _listLoadOscB[ i ] != null ) {
				_listLoadOscB[ i ].addMouseListener( _toolTipHandler );
				_libraryP.add( _listLoadOscB[ i ] );
			}
			_listStreamTB[ i ] = Resources.getToggleButton( "GUI.ListStreamToOscButton" + resNum, _listHandler );
			if ( _listStreamTB[ i ] != null ) {
				_listStreamTB[ i ].addMouseListener( _toolTipHandler );
				_libraryP.add( _listStreamTB[ i ] );
			}
		}
		_listLoadSamplerB = Resources.getButton( "GUI.ListLoadSamplerButton", _listHandler );
		if ( _listLoadSamplerB != null ) {
			_listLoadSamplerB.addMouseListener( _toolTipHandler );
			_libraryP.add( _listLoadSamplerB );
		}
		_sndInfoPanel = new SoundInfoPanel( Resources.getFont( "GUI.Font" ) );
		if ( _sndInfoPanel != null ) {
			p = Resources.getPoint( "GUI.SoundInfoPanelLoc" );
			d = Resources.getDimension( "GUI.SoundInfoPanelSize" );
			_sndInfoPanel.setBounds( new Rectangle( p, d ) );
			// The sound info panel is drawn opaque, with a one-pixel light grey border and colors
			// from resources, and starts cleared.
			_sndInfoPanel.setBorder( BorderFactory.createLineBorder( new Color( 200, 200, 200 ), 1 ) );
			_sndInfoPanel.setOpaque( true );
			_sndInfoPanel.setBackground( Resources.getColor( "GUI.SoundInfoPanelBColor" ) );
			_sndInfoPanel.setForeground( Resources.getColor( "GUI.SoundInfoPanelFColor" ) );
			_sndInfoPanel.clear();
			_sndInfoPanel.addMouseListener( _toolTipHandler );
			_libraryP.add( _sndInfoPanel );
		}
		// The sampler lives in the library panel; setLicenseState and initInputHandler later
		// depend on it.
		_samplerP = new SamplerPanel( this );
		if ( _samplerP != null ) {
			p = Resources.getPoint( "GUI.SamplerPanelLoc" );
			d = Resources.getDimension( "GUI.SamplerPanelSize" );
			_samplerP.setBounds( new Rectangle( p, d ) );
			_libraryP.add( _samplerP );
		}
	}

	/**
	 * Initialize components in Record panel.
	 */
	public void initRecord() {
		_recordTB = Resources.getToggleButton( "GUI.RecordButton", _actionHandler );
		if ( _recordTB != null ) {
			_recordP.add( _recordTB );
			_recordTB.addMouseListener( _toolTipHandler );
		}
		JLabel l = Resources.getLabel( "GUI.RecordInfoLabel1" );
		if  ( l != null ) { _recordP.add( l ); }
		// The record clock uses the RecordClockPanelFontOffColor resource as its starting text
		// color.
		_recordClockP = new ClockPanel();
		Dimension d = new Dimension( Resources.getDimension( "GUI.RecordClockPanelSize" ) );
		Point p = new Point( Resources.getPoint( "GUI.RecordClockPanelLoc" ) );
		_recordClockP.setBounds( new Rectangle( p, d ) );
		_recordClockP.setFont( Resources.getFont( "GUI.RecordClockPanelFont" ) );
		_recordClockP.setForeground( Resources.getColor( "GUI.RecordClockPanelFontOffColor" ) );
		_recordP.add( _recordClockP );
	}

	/**
	 * Initialize components in XY Panel.
	 * @param pane pane to receive components
	 */
	public void initXY( JPanel pane ) {
		_xyP = new XYCanvas();
		Point p = Resources.getPoint( "GUI.XYPanelLoc" );
		Dimension d = Resources.getDimension( "GUI.XYPanelSize" );
		_xyP.setBounds( new Rectangle( p, d ) );
		_xyP.setBackground( Color.white );
		_xyP.setFrameColor( _frameColor );
		// Stored statically so that releases and redraws can restore the normal line color after
		// an axis lock recolors it.
		_xyPLineColor = Resources.getColor( "GUI.XYPanelFColor" );
		_xyP.setLineColor( _xyPLineColor );
		_xyPFontOnColor = Resources.getColor( "GUI.XYPanelFontOnColor" );
		_xyPFontOffColor = Resources.getColor( "GUI.XYPanelFontOffColor" );
		// Starts with the off color; mousePressed switches to the on color and mouseReleased
		// switches back.
		_xyP.setFontColor( _xyPFontOffColor );
		_xyP.setFont( Resources.getFont( "GUI.XYPanelFont" ));
		// Press, release, move and drag over the canvas all arrive at this class.
		_xyP.addMouseListener( this );
		_xyP.addMouseMotionListener( this );
		pane.add( _xyP );
		// Starts at the canvas centre; a 400 by 300 canvas gives (200,150).
		_mouseX = d.width/2;
		_mouseY = d.height/2;
	}

	/**
	 * Initialize components in South Panel.
	 */
	public void initSouth() {
		_oscPlayTB = Resources.getToggleButton( "GUI.OSCPlayButton", _actionHandler );
		if ( _oscPlayTB != null ) {
			_oscPlayTB.addMouseListener( _toolTipHandler );
			_southP.add( _oscPlayTB );
		}
		_mixerMuteTB[ 0 ] = Resources.getToggleButton( "GUI.MixerMuteButton1", _actionHandler );
		if ( _mixerMuteTB[ 0 ] != null ) {
			_southP.add( _mixerMuteTB[ 0 ] );
			_mixerMuteTB[ 0 ].addMouseListener( _toolTipHandler );
		}
		_oscSustainTB = Resources.getToggleButton( "GUI.OSCSustainButton", _actionHandler );
		if ( _oscSustainTB != null ) {
			_oscSustainTB.addMouseListener( _toolTipHandler );
			_southP.add( _oscSustainTB );
		}
		_mouseXYTB = Resources.getToggleButton( "GUI.MouseXYButton", _actionHandler );
		if ( _mouseXYTB != null ) {
			_southP.add( _mouseXYTB );
			_mouseXYTB.addMouseListener( _toolTipHandler );
			// Mouse XY control is on by default.
			_mouseXYTB.setSelected( true );
		}
		_playKeysTB = Resources.getToggleButton( "GUI.PlayKeysButton", _actionHandler );
		if ( _playKeysTB != null ) {
			_southP.add( _playKeysTB );
			_playKeysTB.addMouseListener( _toolTipHandler );
		}
		_midiXYTB = Resources.getToggleButton( "GUI.MidiXYButton", _actionHandler );
		if ( _midiXYTB != null ) {
			_midiXYTB.addMouseListener( _toolTipHandler );
			_southP.add( _midiXYTB );
			// Disabled here; initMidi enables it when a MIDI input exists.
			_midiXYTB.setEnabled( false );
		}
		_pitchFollowerP = new PitchFollowerPanel( this );
		Point p = Resources.getPoint( "GUI.PitchFollowerPanelLoc" );
		Dimension d = Resources.getDimension( "GUI.PitchFollowerPanelSize" );
		_pitchFollowerP.setBounds( new Rectangle( p, d ) );
		_southP.add( _pitchFollowerP );
		_pitchLockTB = Resources.getToggleButton( "GUI.XYPitchLockButton", _actionHandler );
		if ( _pitchLockTB != null ) {
			_southP.add( _pitchLockTB );
			_pitchLockTB.addMouseListener( _toolTipHandler );
		}
		// Index 0 is the x lock and index 1 the y lock, as handleMouseMotionEventAction reads
		// them.
		_axisLockTB[ 0 ] = Resources.getToggleButton( "GUI.XYAxisLockButton1", _actionHandler );
		if ( _axisLockTB[ 0 ]  != null ) { 
			_southP.add( _axisLockTB[ 0 ] );
			_axisLockTB[ 0 ].addMouseListener( _toolTipHandler );
		}
		_axisLockTB[ 1 ] = Resources.getToggleButton( "GUI.XYAxisLockButton2", _actionHandler );
		if ( _axisLockTB[ 1 ] != null ) { 
			_southP.add( _axisLockTB[ 1 ] );
			_axisLockTB[ 1 ].addMouseListener( _toolTipHandler );
		}
		_yToXTB = Resources.getToggleButton( "GUI.YToXLockButton", _actionHandler );
		if ( _yToXTB != null ) {
			_southP.add( _yToXTB );
			_yToXTB.addMouseListener( _toolTipHandler );
		}
		_snapBackTB = Resources.getToggleButton( "GUI.XYSnapBackButton", _actionHandler );
		if ( _snapBackTB != null ) {
			_southP.add( _snapBackTB );
			_snapBackTB.addMouseListener( _toolTipHandler );
		}
		_snapBackL = Resources.getLabel( "GUI.XYSnapBackLabel" );
		if ( _snapBackL != null ) { _southP.add( _snapBackL ); }
		JLabel l;
		// Adds the four south labels that exist among GUI.SouthLabel1 to GUI.SouthLabel4.
		for ( int i = 1; i <= 4; i++ ) {
			l = Resources.getLabel( "GUI.SouthLabel" + i );
			if ( l != null ) { _southP.add( l ); }
		}
	}
	
	/**
	 * Initialize components in East Panel.
	 */
	public void initEast() {
		_xyPitchTB = Resources.getToggleButton( "GUI.XYPitchButton", _actionHandler );
		if ( _xyPitchTB != null ) {
			_eastP.add( _xyPitchTB );
			_xyPitchTB.addMouseListener( _toolTipHandler );
		}
		_xyFreqTB = Resources.getToggleButton( "GUI.FreqSelectorButton", _actionHandler );
		if ( _xyFreqTB != null ) {
			_eastP.add( _xyFreqTB );
			// doClick rather than setSelected, so the action handler runs as for a user click. The
			// frequency readout, crosshair and coordinates all start on this way.
			_xyFreqTB.doClick();
			_xyFreqTB.addMouseListener( _toolTipHandler );
		}
		_xyCrossTB = Resources.getToggleButton( "GUI.XYButton", _actionHandler );
		if ( _xyCrossTB != null ) {
			_eastP.add( _xyCrossTB );
			_xyCrossTB.doClick();
			_xyCrossTB.addMouseListener( _toolTipHandler );
		}
		_xyCoordsTB = Resources.getToggleButton( "GUI.CoordsButton", _actionHandler );
		if ( _xyCoordsTB != null ) {
			_eastP.add( _xyCoordsTB );
			_xyCoordsTB.doClick();
			_xyCoordsTB.addMouseListener( _toolTipHandler );
		}
		_xyFollowMouseTB = Resources.getToggleButton( "GUI.XYFollowButton", _actionHandler );
		if ( _xyFollowMouseTB != null ) {
			_xyFollowMouseTB.addMouseListener( _toolTipHandler );
			_eastP.add( _xyFollowMouseTB );
		}
		// Only oscillator 0 gets a centre button.
		_centerFreqB[ 0 ] = Resources.getButton( "GUI.XYCenterPitchButton1", _actionHandler );
		if ( _centerFreqB[ 0 ] != null ) {
			_eastP.add( _centerFreqB[ 0 ] );
			_centerFreqB[ 0 ].addMouseListener( _toolTipHandler );
		}
		_helpB = Resources.getButton( "GUI.HelpButton", _actionHandler );
		if ( _helpB != null ) {
			_eastP.add( _helpB );
			_helpB.addMouseListener( _toolTipHandler );
		}
		_prefsB = Resources.getButton( "GUI.PrefsButton", _actionHandler );
		if ( _prefsB != null ) {
			_eastP.add( _prefsB );
			_prefsB.addMouseListener( _toolTipHandler );
		}
	}
	
	/**
	 * Initialize components with global positioning.
	 */
	public void initGlobal( JPanel pane ) {}

	/**
	 * Initialize slider components.
	 * @param pane pane to receive components
	 */
	public void initSliders( JPanel pane ) {
		JPanel oscSliderPanel = Resources.getPanel( "GUI.OscSlidersPanel" );
		pane.add( oscSliderPanel );
		// Keys are numbered from 1, so _oscS[0] comes from GUI.OscSlider1.
		for ( int a = 0; a < _oscS.length; a++ ) {
			_oscS[ a ] = Resources.getSFSlider( "GUI.OscSlider" + ( a+1 ) );
			if ( _oscS[ a ] != null ) {
				_oscS[ a ].addChangeListener( this );
				_oscS[ a ].addMouseListener( _toolTipHandler );
				oscSliderPanel.add( _oscS[ a ] );
			}
		}
		for ( int a = 0; a < _mixerS.length; a++ ) {
			int resNum = a + 1;
			_mixerS[ a ] = Resources.getSFSlider( "GUI.MixerSlider" + resNum );
			if ( _mixerS[ a ] != null ) {
				_mixerS[ a ].addChangeListener( this );
				_mixerS[ a ].addMouseListener( _toolTipHandler );
				// Buses 1 and 4 (indices 0 and 3, synth volume and synth pan) go beside the
				// oscillator sliders; the others, which act on list playback, go in the library
				// panel. Bus 2 therefore lands in the library.
				if ( resNum != 1 && resNum != 4 ) {
					_libraryP.add( _mixerS[ a ] );
				} else {
					oscSliderPanel.add( _mixerS[ a ] );
				}
			}
		}
	}
	
	/**
	 * Initialize components in Oscillator panel.
	 * @param pane pane to receive components
	 */
	public void initOSC( JPanel pane ) {
		JPanel oscButtonsPanel = Resources.getPanel( "GUI.OscButtonsPanel" );
		pane.add( oscButtonsPanel );
		// Osc phase
		_oscPhaseTB = Resources.getToggleButton( "GUI.OSCPhaseButton", _actionHandler );
		if ( _oscPhaseTB != null ) {
			oscButtonsPanel.add( _oscPhaseTB );
			_oscPhaseTB.addMouseListener( _toolTipHandler );
		}
		// Oscillators
		int resNum;
		for ( int i = 0; i < _oscCount; i++ ) {
			resNum = i+1;
			// Each oscillator's radio group starts empty and collects only the waveform and source
			// toggles created below.
			_oscButtons[ i ] = new Vector();
			_sineTB[ i ] = Resources.getToggleButton( "GUI.SineButton" + resNum, _actionHandler );
			if ( _sineTB[ i ] != null ) {
				oscButtonsPanel.add( _sineTB[ i ] );
				_oscButtons[ i ].addElement( _sineTB[ i ] );
				// Selects sine as each oscillator's default waveform through its action handler.
				_sineTB[ i ].doClick();
			}
			_triangleTB[ i ] = Resources.getToggleButton( "GUI.TriangleButton" + resNum, _actionHandler );
			if ( _triangleTB[ i ] != null ) {
				oscButtonsPanel.add( _triangleTB[ i ] );
				_oscButtons[ i ].addElement( _triangleTB[ i ] );
			}
			_squareTB[ i ] = Resources.getToggleButton( "GUI.SquareButton" + resNum, _actionHandler );
			if ( _squareTB[ i ] != null ) {
				oscButtonsPanel.add( _squareTB[ i ] );
				_oscButtons[ i ].addElement( _squareTB[ i ] );
			}
			_sawTB[ i ] = Resources.getToggleButton( "GUI.SawButton" + resNum, _actionHandler );
			if ( _sawTB[ i ] != null ) {
				oscButtonsPanel.add( _sawTB[ i ] );
				_oscButtons[ i ].addElement( _sawTB[ i ] );
			}
			_isawTB[ i ] = Resources.getToggleButton( "GUI.InverseSawButton" + resNum, _actionHandler );
			if ( _isawTB[ i ] != null ) {
				oscButtonsPanel.add( _isawTB[ i ] );
				_oscButtons[ i ].addElement( _isawTB[ i ] );
			}
			_pulseTB[ i ] = Resources.getToggleButton( "GUI.PulseButton" + resNum, _actionHandler );
			if ( _pulseTB[ i ] != null ) {
				oscButtonsPanel.add( _pulseTB[ i ] );
				_oscButtons[ i ].addElement( _pulseTB[ i ] );
			}
			_noiseTB[ i ] = Resources.getToggleButton( "GUI.NoiseButton" + resNum, _actionHandler );
			if ( _noiseTB[ i ] != null ) {
				oscButtonsPanel.add( _noiseTB[ i ] );
				_oscButtons[ i ].addElement( _noiseTB[ i ] );
			}
			_inputStreamTB[ i ] = Resources.getToggleButton( "GUI.StreamInputButton" + resNum, _actionHandler );
			if ( _inputStreamTB[ i ] != null ) {
				oscButtonsPanel.add( _inputStreamTB[ i ] );
				_oscButtons[ i ].addElement( _inputStreamTB[ i ] );
			}
			_sampleTB[ i ] = Resources.getToggleButton( "GUI.SampleButton" + resNum, _actionHandler );
			if ( _sampleTB[ i ] != null ) {
				oscButtonsPanel.add( _sampleTB[ i ] );
				_oscButtons[ i ].addElement( _sampleTB[ i ] );
			}
			_directionTB[ i ] = Resources.getToggleButton( "GUI.DirectionButton" + resNum, _actionHandler );
			// The direction toggle is not added to the group, so the group loop below gives it no
			// tooltip listener.
			if ( _directionTB[ i ] != null ) {
				oscButtonsPanel.add( _directionTB[ i ] );
			}
			_scrambleB[ i ] = Resources.getButton( "GUI.ScrambleButton" + resNum, _actionHandler );
			if ( _scrambleB[ i ] != null ) {
				oscButtonsPanel.add( _scrambleB[ i ] );
			}
			// Tool tips for the waveform buttons
			Enumeration en = _oscButtons[ i ].elements();
			JToggleButton b;
			while ( en.hasMoreElements() ) {
			 b = (JToggleButton)en.nextElement();
				if ( b != null ) { b.addMouseListener( _toolTipHandler ); }
			}
		}
	}

	/**
	 * Initialize JSyn.
	 * @param pane pane to receive components
	 */
	public void initJSyn( JPanel pane ) {
		try {
			if ( _jsyn != null ) {
				// Sends the first three oscillator sliders as the starting amplitudes; index 2 is
				// sent as a plain amplitude, as setJSynModDepth does when envelope 1 is off.
				for ( int i = 0; i < 3; i++ ) {
					_jsyn.setAmp( i, _oscS[ i ].getValue() );
				}
				_jsyn.getFileRecorder().addFileRecorderListener( _recorderHandler );
				_jsyn.addSoundFileListener( _recorderHandler );
			}
		} catch ( Exception err ) { Debug.trace( "initJSyn() : " + err.toString() ); }
	}
	
	/**
	 * Return the usage panel.
	 * @return usage panel
	 */
	public UsagePanel getUsagePanel() {
		return _usage;
	}
	
	/**
	 * Return the sound info panel.
	 * @return sound info panel
	 */
	public SoundInfoPanel getSoundInfoPanel() {
		return _sndInfoPanel;
	}
	
	/**
	 * Return the progress panel.
	 * @return progress panel
	 */
	public ProgressPanel getProgressPanel() {
		return _progressPanel;
	}
	
	/**
	 * Return the pitch follower panel.
	 * @return pitch follower panel
	 */
	public PitchFollowerPanel getPitchFollowerPanel() {
		return _pitchFollowerP;
	}
	
	/**
	 * Return the VU panel.
	 * @return VU panel
	 */
	public VUPanel getVUPanel() {
		return _vu;
	}
	
	/**
	 * Return the scope refresh rate from the scope refresh slider.
	 * @return slider value
	 */
	public int getScopeRefreshRate() {
		return _scopeRateS.getValue();
	}
	
	/**
	 * Return the clock panel.
	 * @return clock panel
	 */
	public ClockPanel getClockPanel() {
		return _recordClockP;
	}
	
	/**
	 * Return the JSampler panel.
	 * @return JSampler panel
	 */
	public SamplerPanel getSamplerPanel() {
		return _samplerP;
	}
	/**
	 * Return general foreground color.
	 * @return foreground color
	 */
	public static Color getForegroundColor() {
		// Static and filled by init, so it is null before a UI has been built.
		return _foregroundColor;
	}
	
	/**
	 * Return general frame color.
	 * @return frame color
	 */
	public static Color getFrameColor() {
		return _frameColor;
	}

	/**
	 * Return general application font.
	 * @return font
	 */
	public static Font getFont() {
		return _font;
	}
	
	/**
	 * Return key event handler.
	 * @return key event listener
	 */
	public UIKeyHandler getKeyHandler() {
		return _keyHandler;
	}

	/**
	 * Returns the list event handler.
	 * @return list handler
	 */
	public UIListHandler getListHandler() {
		return _listHandler;
	}
	
	/**
	 * Returns the playlist event handler.
	 * @return playlist handler
	 */
	public UIPlaylistHandler getPlaylistHandler() {
		return _playlistHandler;
	}
	
	/**
	 * Returns the document event handler.
	 * @return the document handler
	 */
	public UIDocumentHandler getDocumentHandler() {
		return _documentHandler;
	}
	
	/**
	 * Returns the presets handler.
	 * @return the presets handler
	 */
	public UIPresetsHandler getPresetsHandler() {
		return _presetsHandler;
	}

	/**
	 * Returns the tool tip handler.
	 * @return tool tip handler
	 */
	public UIToolTipHandler getToolTipHandler() {
		return _toolTipHandler;
	}
	
	/**
	 * Reset button row.
	 * @param whichRow oscillator index to reset
	 * @param src object to NOT reset
	 */
	public void resetButtonRow( int whichRow, JToggleButton src ) {
		// Makes the row behave like a radio group: every selected member except src is cleared.
		Enumeration en = _oscButtons[ whichRow ].elements();
		while( en.hasMoreElements() ) {
			JToggleButton b = (JToggleButton)en.nextElement();
			if ( b != src && b.isSelected() ) {
				// Deselecting the input-stream toggle of oscillator 0 or 1 also stops that stream.
				// The match is by object identity.
				if ( b == _inputStreamTB[0] ) {
					_jsyn.stopStreamInput( 0 ); // stop input streaming
				} else if ( b == _inputStreamTB[1] ) {
					_jsyn.stopStreamInput( 1 ); // stop input streaming
				}
				b.setSelected( false );
			}
		}
		// The direction toggle sits outside the group and is always cleared when the row changes.
		if ( _directionTB[ whichRow ] != null ) {
			_directionTB[ whichRow ].setSelected( false );
		}
		// The modulation depth is applied again, since the waveform choice may have changed.
		setJSynModDepth();
		// Skipped during construction; see _initDone.
		if ( _initDone ) {
			setXYCoordinates();
		}
	}

	/**
	 * State change event handler.
	 * @param e change event
	 */
	public void stateChanged( ChangeEvent e ) {
		Object src = e.getSource();
		// With no JSyn nothing happens, although the slider itself still moves.
		if ( _jsyn != null ) {
			if ( src == _oscS[ 0 ] ) {
				_jsyn.setAmp( 0, _oscS[ 0 ].getValue() );
				setXYCoordinates();
			} else if ( src == _oscS[ 1 ] ) {
				// Slider 1 also sends slider 2's value as amp 2 directly, whatever the envelope
				// state; moving slider 2 itself goes through setJSynModDepth instead.
				_jsyn.setAmp( 1, _oscS[ 1 ].getValue() );
				_jsyn.setAmp( 2, _oscS[ 2 ].getValue() );
				setXYCoordinates();
			} else if ( src == _oscS[ 2 ] ) {
				setJSynModDepth();
				setXYCoordinates();
			} else if ( src == _oscS[ 3 ] ) {
				int value = _oscS[ 3 ].getValue();
				// Lag is the slider value divided by 10, so 25 becomes 2.5.
				_jsyn.setFrequencyLag( 0, (double)value / 10.0 );
			} else if ( src == _oscS[ 4 ] ) {
				int value = _oscS[ 4 ].getValue();
				_jsyn.setFrequencyLag( 1, (double)value / 10.0 );
			} else if ( src == _mixerS[ 0 ] ) {
				setJSynMixerVolumeFromSlider();
			} else if ( src == _mixerS[ 1 ] ) {
				if ( !_list.getListData().isEmpty() ) {
					int value = _mixerS[ 1 ].getValue();
					// A value of 80 becomes a master volume of 0.8. Copying it to slider 2 fires
					// stateChanged again, which sets the current list file to the same volume.
					_jsyn.getSoundFileMixer().setMasterVolume( (double)value / 100.0 );
					_mixerS[ 2 ].setValue( value );
				}
			} else if ( src == _mixerS[ 2 ] ) {
				if ( !_list.getListData().isEmpty()  ) {
					_listHandler.setListFileVolume( _mixerS[ 2 ].getValue() );
				}
			} else if ( src == _mixerS[ 4 ] ) {
				if ( !_list.getListData().isEmpty()  ) {
					int value = _mixerS[ 4 ].getValue();
					// range from -1 to 1 
					double val = ( ( (double)value / 100.0 ) * 2.0 ) - 1.0;
					_listHandler.setListFilePan( val );
				}
			} else if ( src == _mixerS[ 3 ] ) {		
				// range from -1 to 1 
				int value = _mixerS[ 3 ].getValue();
				double val = ( ( (double)value / 100.0 ) * 2.0 ) - 1.0;
				_jsyn.setSynthPan( val );
			} else if ( src == _inputLevelS ) {
				// 50 becomes 0.5 for both JSyn and the sampler panel.
				double value = (double)_inputLevelS.getValue() / 100.0;
				_jsyn.setInputLevel( value );
				_samplerP.setInputLevel( value );
			} else if ( src == _masterOutputLevelS ) {
				double value = (double)_masterOutputLevelS.getValue() / 100.0;
				_jsyn.setMasterOutputLevel( value );
			}
		}
	}

	/**
	 * Mouse movement event handler.
	 * @param e event
	 */
	public void mouseMoved( MouseEvent e ) {
		Object src = e.getSource();
		int currX = e.getX();
		int currY = e.getY();
		// Deltas are measured from the last motion event, whichever component it came from.
		int xmdiff = currX - _mouseXPrev;
		int ymdiff = currY - _mouseYPrev;
		// Playing with follow on sends the pointer, translated into canvas space, into the
		// frequency logic.
		if ( _oscPlayTB.isSelected() && _xyFollowMouseTB.isSelected() ) {
 			handleMouseMotionEventAction( e, true ); // using entire window... to follow
		} else if ( !_oscPlayTB.isSelected() && _xyFollowMouseTB.isSelected()  ) {
			_xyP.setXY( currX, currY );
			_xyP.setCoordinates( String.valueOf( currX ), String.valueOf( currY ) );
			_xyP.repaint();
		}
		if ( src == _xyP ) { // mouse control over xy panel
			// Over the canvas, held modifier keys turn the horizontal delta into slider changes.
			setOscSlidersFromMouseEvent( xmdiff, ymdiff, e );
		} else if ( src == _list.getList() ) { // mouse control over list
			// control labels, mixer sliders
			if ( e.isAltDown() && e.isShiftDown() ) {
				int baseVal = _mixerS[ 1 ].getValue();
				// The delta is added to the current value, so 60 with a 5-pixel move right becomes
				// 65.
				int v = baseVal += xmdiff;
				_mixerS[ 1 ].setValue( v );
			} else if ( e.isShiftDown() && e.isControlDown() ) {
				int baseVal = _mixerS[ 4 ].getValue();
				int v = baseVal += xmdiff;
				_mixerS[ 4 ].setValue( v );
			} else if ( e.isShiftDown() ) {
				int baseVal = _mixerS[ 2 ].getValue();
				int v = baseVal += xmdiff;
				_mixerS[ 2 ].setValue( v );
			}
		}
		// Stored last, so the next event measures its delta from this one.
		_mouseXPrev = currX;
		_mouseYPrev = currY;
	}

	/**
	 * Set oscillator slider values from mouse event. 
	 * @param xmdiff difference between current and previous x coordinate
	 * @param ymdiff difference between current and previous y coordinate
	 * @param e event
	 */
	public void setOscSlidersFromMouseEvent( int xmdiff, int ymdiff, MouseEvent e ) {
		// Tested from the most modifiers to the fewest, so the first matching branch wins. Meta
		// with alt and control but no shift reaches the second branch, not the meta-and-alt one.
		if ( e.isMetaDown() && e.isAltDown() && e.isControlDown() && e.isShiftDown() ) {
			int baseVal = _filterP._filterS[ 3 ].getValue();
			int v = baseVal += xmdiff;
			_filterP._filterS[ 3 ].setValue( v );
		} else if ( e.isMetaDown() && e.isAltDown() && e.isControlDown() ) {
			int baseVal = _filterP._filterS[ 1 ].getValue();
			int v = baseVal += xmdiff;
			_filterP._filterS[ 1 ].setValue( v );
		} else if ( e.isMetaDown() && e.isAltDown() && e.isShiftDown() ) {
			int baseVal = _filterP._filterS[ 2 ].getValue();
			int v = baseVal += xmdiff;
			_filterP._filterS[ 2 ].setValue( v );
		} else if ( e.isMetaDown() && e.isAltDown()  ) {
			int baseVal = _filterP._filterS[ 0 ].getValue();
			// This filter slider moves 100 units per pixel, so a 3-pixel move adds 300.
			int v = baseVal += xmdiff * 100;
			_filterP._filterS[ 0 ].setValue( v );
		} else if ( e.isAltDown() && e.isControlDown() ) {
			int baseVal = _oscS[ 2 ].getValue();
			int v = baseVal += xmdiff;
			_oscS[ 2 ].setValue( v );
		} else if ( e.isAltDown() && e.isShiftDown() ) {
			int baseVal = _masterOutputLevelS.getValue();
			int v = baseVal += xmdiff;
			_masterOutputLevelS.setValue( v );
		} else if ( e.isControlDown() && e.isShiftDown() ) {
			int baseVal = _mixerS[ 3 ].getValue();
			int v = baseVal += xmdiff;
			_mixerS[ 3 ].setValue( v );
		} else if ( e.isMetaDown() ) {
			int baseVal = _oscS[ 0 ].getValue();
			int v = baseVal += xmdiff;
			_oscS[ 0 ].setValue( v );
		} else if ( e.isAltDown() ) {
			int baseVal = _oscS[ 1 ].getValue();
			int v = baseVal += xmdiff;
			_oscS[ 1 ].setValue( v );
		} else if ( e.isShiftDown() ) {
			int baseVal = _mixerS[ 0 ].getValue();
			int v = baseVal += xmdiff;
			_mixerS[ 0 ].setValue( v );
		} else if ( e.isControlDown() ) {
			int baseVal = _oscS[ 3 ].getValue();
			int v = baseVal += xmdiff;
			_oscS[ 3 ].setValue( v );
		}
	}

	/**
	 * Mouse drag motion event handler.
	 * @param e mouse event
	 */
	public void mouseDragged( MouseEvent e ) {
		Object src = e.getSource();
		// Frequencies are updated from the drag first; slider changes below come second.
		handleMouseMotionEvent( e );
		if ( src == _xyP ) {
			int currX = e.getX();
			int currY = e.getY();
			int xmdiff = currX - _mouseXPrev;
			int ymdiff = currY - _mouseYPrev;
			_mouseXPrev = currX;
			_mouseYPrev = currY;
			// The deltas are passed in swapped order, so during a drag the vertical movement
			// drives the chosen slider; dragging down 4 pixels adds 4.
			setOscSlidersFromMouseEvent( ymdiff, xmdiff, e );
		}
	}

	/**
	 * Mouse pressed event handler.
	 * @param e mouse event
	 */
	public void mousePressed( MouseEvent e ) {
		Object src = e.getSource();
		if ( src == _xyP ) {
			// The modulator phase is reset before play starts, so a sampled modulator begins from
			// its start.
			resetJSynModPhase();
			setPlayState( true );
			// The frequency is taken from the press point at once, without waiting for a drag.
			handleMouseMotionEvent( e );
			// A locked axis draws its line in the foreground color while the button is held.
			if ( _axisLockTB[ 0 ].isSelected() ) {
				_xyP.setXLineColor( _foregroundColor );
			}
			if ( _axisLockTB[ 1 ].isSelected() ) {
				_xyP.setYLineColor( _foregroundColor );
			} 
			_xyP.setFontColor( _xyPFontOnColor );
			_xyP.repaint();
		}
	}
	
	public void mouseClicked( MouseEvent e ) {}
	public void mouseEntered( MouseEvent e ) {}
	public void mouseExited( MouseEvent e ) {}

	/**
	 * Mouse released event handler.
	 * @param e mouse event
	 */
	public void mouseReleased( MouseEvent e ) {
		// Play stays on while keys or MIDI drive the notes. Otherwise setPlayState(false) stops
		// it, unless sustain is on.
		if ( !_playKeysTB.isSelected() && !_midiXYTB.isSelected() ) {
			setPlayState( false );
		}
		_xyP.setFontColor( _xyPFontOffColor );
		_xyP.setLineColor( _xyPLineColor );
		_xyP.repaint();
		// Snap-back jumps to the stored point and tells JSyn directly, honouring pitch lock; a
		// saved point of (100,80) puts the crosshair back there on every release.
		if ( _snapBackTB.isSelected() ) {
			 _mouseX = _snapBackX;
			 _mouseY = _snapBackY;
			 _jsyn.setXY( _mouseX, _mouseY, _pitchLockTB.isSelected() );
			 setXYCoordinates();
		}
	}

	/**
	 * Handle mouse motion event for XY panel.
	 */ 
	public void handleMouseMotionEvent( MouseEvent e ) {
		Object src = e.getSource();
		// Only canvas events are handled; follow mode calls the action method directly with the
		// whole window.
		if ( src == _xyP ) {
			handleMouseMotionEventAction( e, false );
		}
	}
	
	/** 	
	 * Handle mouse motion event for XY panel.
	 * @param e mouse event to handle
	 * @param useEntireWindow use entire window range
	 */
	public void handleMouseMotionEventAction( MouseEvent e, boolean useEntireWindow ) {
		// All four toggles are read once, so the whole event uses one consistent set of options.
		boolean lockX = _axisLockTB[ 0 ].isSelected();
		boolean lockY = _axisLockTB[ 1 ].isSelected(); 
		boolean lockToPitch = _pitchLockTB.isSelected();
		boolean yToX = _yToXTB.isSelected();
		Object src = e.getSource();
		if ( src != _xyP ) {
			// translatePoint changes the event itself, moving it from its source's space (the
			// window or the list) into XY canvas space. With the canvas at (120,40), a window point
			// of (300,200) becomes (180,160). Any later getX or getY on this event returns the
			// translated values.
			Point p = SwingUtilities.convertPoint( (Component)src, e.getPoint(), _xyP );
			e.translatePoint( p.x - e.getX(), p.y - e.getY() );
		}
		// x follows the pointer only when it is unlocked and neither key nor MIDI mode is
		// supplying the pitch.
		if ( !lockX && !_playKeysTB.isSelected() && !_midiXYTB.isSelected() ) {
			_mouseX = e.getX();
			_jsyn.setFrequency( 0, _mouseX, lockToPitch, yToX );
		}
		if ( !lockY ) {
			// With y-to-x on, y copies x. Frequency 1 is not set here, because the setFrequency
			// call for oscillator 0 already receives the yToX flag.
			if ( yToX ) {
				_mouseY = _mouseX;
			} else {
				_mouseY = e.getY();
				_jsyn.setFrequency( 1, _mouseY, lockToPitch );
			}
		}
		// Locked axes keep their old position and label in the redraw.
		setXYCoordinates( lockX, lockY );
	}
	
	/**
	 * Set x,y coordinates in XYCanvas panel.
	 */
	protected void setXYCoordinates() {
		// Both axes are redrawn as unlocked.
		setXYCoordinates( false, false );
	}
	
	/**
	 * Set x,y coordinates in XYCanvas panel.
	 * @param lockX use lock values of x axis
	 * @param lockY use lock values of y axis
	 */
	protected void setXYCoordinates( boolean lockX, boolean lockY ) {
		String x = "";
		String y = ""; 
		// Frequencies are shown only while playing; otherwise the raw canvas coordinates are
		// shown.
		if ( _oscPlayTB.isSelected() && _xyFreqTB.isSelected() ) {
			x = NumericOutput.doubleToString( _jsyn.getFrequency( 0 ), 4, 4 );
			y = NumericOutput.doubleToString( _jsyn.getFrequency( 1 ), 4, 4 );
		} else if ( _oscPlayTB.isSelected() && _xyPitchTB.isSelected() ) {
			x = NoteUtils.getPitchFromFrequency( _jsyn.getFrequency( 0 ) );
			y = NoteUtils.getPitchFromFrequency( _jsyn.getFrequency( 1 ) );
		} else {
			x = String.valueOf( _mouseX );
			y = String.valueOf( _mouseY );
		}
		// A locked axis keeps its previous position and text and is drawn in the foreground color.
		if ( !lockX ) {
			_xyP.setXCoordinate( x );
			_xyP.setX( _mouseX );
			_xyP.setXLineColor( _xyPLineColor );
		} else {
			_xyP.setXLineColor( _foregroundColor );
		}
		if ( !lockY ) {
			_xyP.setYCoordinate( y );
			_xyP.setY( _mouseY );
			_xyP.setYLineColor( _xyPLineColor );
		} else {
			_xyP.setYLineColor( _foregroundColor );
		}
		_xyP.repaint();
	}
	
	/**
	 * Sets freqency location of JSyn object points.
	 */
	protected void setJSynXY() {
		// Re-applies the stored position to JSyn with the same rules as pointer motion. In key or
		// MIDI mode, oscillator 0 gets its current scale degree again instead of the x position.
		if ( !_playKeysTB.isSelected() && !_midiXYTB.isSelected() ) {
			_jsyn.setFrequency( 0, _mouseX, _pitchLockTB.isSelected(), _yToXTB.isSelected() );
			if ( !_yToXTB.isSelected() ) {
				_jsyn.setFrequency( 1, _mouseY, _pitchLockTB.isSelected() );
			}
		} else {
			_jsyn.setMidiPitchFromScaleDegree( 0, _jsyn.getMidiScaleDegree( 0 ), _yToXTB.isSelected() );
			if ( !_yToXTB.isSelected() ) {
				_jsyn.setFrequency( 1, _mouseY, _pitchLockTB.isSelected() );
			}
		}
	}

	/**
	 * Set modulation depth from the modulation slider.
	 */
	public void setJSynModDepth() {
		// When envelope 1 is active, the slider sets that envelope's maximum instead of the
		// amplitude. Slider 40 with an amp multiplier of 2.0 gives a maximum of 80.
		if ( _jsyn.getModulator().getEnvelopeState( 1 ) ) {
			double value = (double)( _oscS[ 2 ].getValue() );
			if ( value == 0.0 ) {
				// A zero slider becomes 0.001, so the envelope maximum never reaches exactly zero.
				value = .001;
			}
			double max = value * _jsyn.getAmpMult( 1 );
			_envelopeP.setMaximumValue( 1, max );
		} else {
			// Without the envelope, the slider value is sent directly as amp 2.
			_jsyn.setAmp( 2, _oscS[ 2 ].getValue() );
		}
	}
	
	/**
	 * Resets JSyn modulation phase.
	 */
	public void resetJSynModPhase() {
		// Only resets when oscillator 0 is in sample mode and the phase toggle is on.
		if ( _sampleTB[ 0 ].isSelected() && _oscPhaseTB.isSelected() ) {
			_jsyn.resetModulatorPhase();
		}
	}
	
	/**
	 * Center sample frequency.
	 * @param which oscillator to center
	 */
	public void centerSampleFreq( int which ) {
		if ( which == 0 ) {
			if ( _pitchLockTB.isSelected() ) {
				// Pitch lock is switched off with a click, so its action handler runs before the
				// centre value is applied.
				_pitchLockTB.doClick();
			}
			// Oscillator 0 also has its first slider set to 50.
			_oscS[ 0 ].setValue( 50 );
			_mouseX = _originalXSamplePitch;
		} else if ( which == 1 ) {
			_mouseY = _originalXSamplePitch;
		}
		// Centred without pitch lock, so the frequency comes from _originalXSamplePitch itself,
		// 204 by default.
		_jsyn.setFrequency( which, _originalXSamplePitch, false );
		setXYCoordinates();
	}

	/**
	 * Set JSyn level.
	 */
	public void setJSynMixerVolumeFromSlider() {
		// Nothing changes while bus 0 is muted or a note is off; otherwise a value of 70 sets
		// volume 0.7.
		if ( !_mixerMuteTB[0].isSelected() && _noteOn ) {
			int value = _mixerS[ 0 ].getValue();
			_jsyn.setSynthVolume( (double)value / 100.0 );
		}
	}
	
	/**
	 * Set mouse x location.
	 * @param x location to set
	 */
	protected void setMouseX( int x ) {
		_mouseX = x;
	}

	/**
	 * Set mouse y location.
	 * @param y location to set
	 */
	protected void setMouseY( int y ) {
		_mouseY = y;
	}
	
	/**
	 * Set snap-back point.
	 */
	protected void setSnapBack() {
		// The label shows the stored point as "x,y", for example "120,85".
		_snapBackX = _mouseX;
		_snapBackY = _mouseY;
		String t = _mouseX + "," + _mouseY;
		_snapBackL.setText( t );		
	}

	/**
	 * Set the playing state of the application.
	 * @param state play state
	 */
	protected void setPlayState( boolean state ) {
		// Each branch clicks only when the state must change, so the action handler runs once per
		// real transition. Turning play off is refused while sustain is on.
		if ( state ) {
			if ( !_oscPlayTB.isSelected() ) {
				_oscPlayTB.doClick();
			}
		} else {
			if ( !_oscSustainTB.isSelected() && _oscPlayTB.isSelected() ) {
				_oscPlayTB.doClick();
			}
		}
	}

	/**
	 * Note on event.
	 */
	protected void noteOn() {
		// While muted, neither the volume nor _noteOn changes.
		if ( !_mixerMuteTB[0].isSelected() ) {
			_jsyn.setSynthVolume( (double)_mixerS[ 0 ].getValue() / 100.0 );
			_noteOn = true;
		}
	}
	
	/**
	 * Note off event.
	 */
	protected void noteOff() {
		// Silences the synth even when muted. Clearing _noteOn stops the volume slider from
		// raising the level again until noteOn.
		_jsyn.setSynthVolume( 0.0 );
		_noteOn = false;
	}
	
	/**
	 * Handle MIDI trigger.
	 */
	protected void handleMidiTrigger() {
		// Volume comes up before play starts and before the modulator is told to play.
		noteOn();
		setPlayState( true );
		_jsyn.getModulator().play();
	}

	/**
	 * Sets info on info panel.
	 * @param s info text
	 */
	public void setInfo( String s ) {
		_infoL.setText( s );
	}

	/**
	 * Prefs property.
	 * @param state flag
	 */
	public void setSaveStateOnQuit( boolean state ) {
		_saveStateOnQuit = state;
	}

	/**
	 * Stop everything.
	 */
	public void panic() {
		// The oscillators stop through the play toggle's own click handling, then the sampler and
		// list playback are stopped.
		if ( _oscPlayTB.isSelected() ) {
			_oscPlayTB.doClick();
		}
		_samplerP.stopAll();
		_listHandler.stopAll();
	}
	
	/**
	 * Close all resources.
	 */
	public void term() throws Exception {
		// Saves the current UI as the preset file "default.sf" only when the save-on-quit
		// preference is on.
		if ( _saveStateOnQuit ) {
			_presetsHandler.saveCurrentUIToFile( "default.sf" );
		}
	}

}
