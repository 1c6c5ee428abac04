/*
 * Builds and drives a JSyn audio graph in which modulator `_mod` is steered by two lag-smoothed
 * frequencies, passes through a pan unit and a synth mixer, and reaches bus mixer `_mixerBus`
 * alongside the sound-file mixer. Bus outputs 0-1 feed the audio device, 2-3 the file recorder and
 * 4-5 two peak followers. The constructor calls initClasspath and then init, and init calls start,
 * which starts the engine and device and builds the input recorders, before it reads preferences
 * and wires the units. Per-channel arrays indexed by `which` hold the panel, frequency and
 * amplitude state that the setters share.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.EqualTemperedTuning;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.PeakFollower;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.galdetia.app.Preferences;
import com.galdetia.audio.AudioDeviceInfo;
import com.galdetia.jsyn.handlers.PitchDetectorHandler;
import com.galdetia.jsyn.ui.SFScope;
import com.galdetia.jsyn.units.DelayBank;
import com.galdetia.jsyn.units.FilterBank;
import com.galdetia.jsyn.units.Modulator;
import com.galdetia.util.SFFileFilter;
import com.galdetia.util.SFUtilities;

import java.awt.Dimension;
import java.util.Map;
import java.util.StringTokenizer;

public class JSyn
{
  /**
   * Bus mixer size: inputs 0-1 take the synth mixer, 2-3 the sound-file mixer and 4-5 the sampler
   * pair named in setSamplerBusVolume; outputs pair up as device, recorder and peak monitors.
   */
  public static final int MIXER_INPUTS = 6;
  public static final int MIXER_OUTPUTS = 6;
  public static final int MIXER_OSC_TYPE = 0;
  public static final int MIXER_SAMPLE_TYPE = 1;
  public static final int STOP = 0;
  public static final int PLAY = 1;
  public static final int LOOP = 2;
  public static final int FREQ_SCALE_LOG_TYPE = 1;
  public static final int FREQ_SCALE_LINEAR_TYPE = 2;
  /**
   * Initial glide time for each frequency lag; setFrequencyLag can change it later.
   */
  public static final double FREQ_LAG_TIME = 0.005D;
  /**
   * Amplitude multiplier given to channel 1 when channel 0 holds a generated waveform rather than
   * a sample.
   */
  int WAVE_AMP_MOD_MULT = 20;
  private SynthLagMixer _mixerSynth;
  private SynthLagMixer _mixerBus;
  private FileRecorder _recorder;
  private InputStreamRecorder[] _streamRecorder;
  private InputPitchDetector _pitchFollower;
  protected PitchDetectorHandler _pitchFollowerHandler;
  private PeakFollower[] _outputMonitor = new PeakFollower[2];
  protected PanUnit _panMod;
  private LinearLag _panLag;
  private int _panMode = -1;
  private FilterBank _filterBank;
  private DelayBank _delayBank;
  private int _numChannels;
  /**
   * The exponential panel mapping spans this many octaves; `_octavespow` caches 2^10 = 1024 so the
   * panel's left edge lands at 1/1024 of the range.
   */
  private double _numOctaves;
  private double _octavespow;
  private int _freqScaleType = FREQ_SCALE_LOG_TYPE;
  private double[] _freqMult;
  /**
   * Number of equal-tempered steps spanned by the panel width in locked mode, set by setAmp to
   * value + 3.
   */
  private int[] _freqMidiMult;
  private double[] _freqRange;
  /**
   * Scale degree and octave offset that setMidiPitchFromScaleDegree adds together to get a pitch.
   */
  int[] _midiScaleDegree;
  int[] _midiScaleOctave;
  private double[] _f;
  private int[] _midiPitch;
  private int _x;
  private int _y;
  private int[] _xySize;
  private double[] _amp;
  private double[] _mixerVolume;
  /**
   * Playback-rate factor per channel: 1 for waveforms and streams, sampleRate / (numFrames * 256)
   * after a sample loads.
   */
  private double[] _fractMult;
  private double[] _ampMult;
  protected Modulator _mod;
  private LinearLag[] _freqLag;
  private EqualTemperedTuning _equalTemp;
  private SFScope _scope;
  /**
   * While false, setFrequency does nothing, so panel moves are ignored until setOSCState(true).
   */
  private boolean _oscState = false;
  private java.util.Vector _soundFileListeners = new java.util.Vector();
  private boolean _normalizeSampleOnLoad = false;
  private boolean _normalizeRecordedAudio = false;
  private boolean _addCapturedAudioToPlaylist = false;
  /**
   * Count of sound-file mixer channels, twice the preference value (stereo pairs) or a resource
   * default of 4; it must be set before init sizes the mixers.
   */
  private int _sampleChannels = 0;
  private int _oscCount;
  private int _inputChannels = 2;
  private int _mixerChannels;
  private double _maxRecordTime = 30.0D;
  private String[] _soundFileTypes;
  protected JSynAudioDevice _device;
  protected SoundFileMixer _sfm;
  protected java.io.File[] _sampleFile;

  public JSyn()
    throws Exception
  {
    initClasspath();
    init();
  }

  public void init() throws Exception
  {
    // Defaults to two channels; init writes indexes 0 and 1 of several arrays, so at least two are
    // needed.
    this._oscCount = Resources.getInteger("JSYN.OscChannels", 2);

    // Allocated before start(), because start leads to initInputHandler, which fills this array.
    this._streamRecorder = new InputStreamRecorder[this._oscCount];

    // start must run first: initPreferences uses `_device`, which start creates. `_mixerBus` is
    // still null here, so restart skips connecting outputs and init connects them later.
    start();
    initPreferences();

    this._numOctaves = 10.0D;
    this._octavespow = Math.pow(2.0D, this._numOctaves);

    // Uses `_sampleChannels`, so it must follow initPreferences.
    this._mixerChannels = (this._oscCount + this._sampleChannels);
    this._mixerVolume = new double[this._mixerChannels];

    this._sampleFile = new java.io.File[this._oscCount];
    this._freqMult = new double[this._oscCount];
    this._freqMidiMult = new int[this._oscCount];
    this._freqRange = new double[this._oscCount];
    this._fractMult = new double[this._oscCount];
    this._ampMult = new double[this._oscCount];
    this._amp = new double[this._oscCount];
    this._f = new double[this._oscCount];
    this._midiPitch = new int[this._oscCount];
    this._freqLag = new LinearLag[this._oscCount];

    this._midiScaleDegree = new int[this._oscCount];
    this._midiScaleOctave = new int[this._oscCount];

    // Pitch index 0 is 32.7032 Hz, and each index step is a twelfth of an octave.
    this._equalTemp = new EqualTemperedTuning(32.7032D, 12);

    Dimension size = Resources.getDimension("GUI.XYPanelSize");
    this._xySize = new int[this._oscCount];
    this._xySize[0] = size.width;
    this._xySize[1] = size.height;

    for (int i = 0; i < this._oscCount; i++) {
      this._freqMult[i] = 1.0D;
      this._freqRange[i] = 1.0D;
      this._fractMult[i] = 1.0D;
      this._ampMult[i] = 1.0D;
      this._amp[i] = 1.0D;
      this._f[i] = 1.0D;

      // One lag per channel smooths frequency jumps: channel 0 drives the modulator frequency and
      // channel 1 its modulation rate.
      this._freqLag[i] = new LinearLag();
      this._freqLag[i].time.set(FREQ_LAG_TIME);
      this._freqLag[i].start();
    }

    this._soundFileTypes = Resources.getStringArray("JSYN.SoundFileTypes");

    // Synth mixer with one input per oscillator channel and a stereo output.
    this._mixerSynth = new SynthLagMixer(this._oscCount, 2);

    this._mixerBus = new SynthLagMixer(MIXER_INPUTS, MIXER_OUTPUTS);
    // Routes every stereo input pair to every output pair at unity, so the device, recorder and
    // monitors all get the same mix.
    setMasterOutputLevel(1.0D);

    // The recorder taps bus outputs 2 and 3, which carry a copy of the left and right mix.
    this._recorder = new FileRecorder(this._mixerBus.getOutput(2), this._mixerBus.getOutput(3));

    this._outputMonitor[0] = new PeakFollower();
    this._outputMonitor[1] = new PeakFollower();

    this._panMod = new PanUnit();
    this._panLag = new LinearLag();
    this._panLag.time.set(0.02D);
    this._panMod.pan.connect(this._panLag.output);

    this._mod = new Modulator();

    // The stream recorders were built before `_mod` existed, so the modulator is attached here;
    // they are null when no input device was active.
    if (this._streamRecorder[0] != null) {
      this._streamRecorder[0].getRecorder().setModulator(this._mod);
    }
    if (this._streamRecorder[1] != null) {
      this._streamRecorder[1].getRecorder().setModulator(this._mod);
    }
    this._freqLag[0].output.connect(0, this._mod.frequency, 0);
    this._freqLag[1].output.connect(0, this._mod.modRate, 0);

    // The filter and delay banks sit between the modulator and the pan input but stay bypassed
    // until setFilterState or setDelayState rewires them.
    this._filterBank = new FilterBank(this._panMod.input, this._mod.output);
    this._delayBank = new DelayBank(this._panMod.input, this._mod.output);

    this._scope = makeScope();

    // Direct path from modulator to pan, used while no effect is inserted.
    this._panMod.input.connect(this._mod.output);

    this._mixerSynth.connectInput(0, this._panMod.output, 0);
    this._mixerSynth.connectInput(1, this._panMod.output, 1);

    this._sfm = new SoundFileMixer(this._sampleChannels);
    this._sfm.setModulator(this._mod);

    // With two oscillator channels this sends pan left to output 0 and pan right to output 1.
    setSynthVolume(1.0D);

    this._mixerBus.connectInput(0, this._mixerSynth.getOutput(0), 0);
    this._mixerBus.connectInput(1, this._mixerSynth.getOutput(1), 0);
    this._mixerBus.connectInput(2, this._sfm.getOutput(0), 0);
    this._mixerBus.connectInput(3, this._sfm.getOutput(1), 0);

    connectMixerToOutputs();

    this._mixerBus.connectOutput(4, this._outputMonitor[0].input, 0);
    this._mixerBus.connectOutput(5, this._outputMonitor[1].input, 0);

    this._panMod.start();
    this._panLag.start();
    this._mixerSynth.start();
    this._mixerBus.start();
    this._outputMonitor[0].start();
    this._outputMonitor[1].start();
  }

  /**
   * If the default devices fail, the system devices are tried and saved as preferences so later
   * launches pick them. A failure of the second restart is not caught and leaves start with the
   * exception.
   */
  private void start() {
    Synth.initialize();
    Synth.setTrace(0);

    this._device = new JSynAudioDevice();
    try
    {
      restart();
    }
    catch (SynthException err) {
      // fall back to the system devices and remember them
      String oname = this._device.getSystemOutputDeviceInfo()
        .getName();
      String iname = this._device.getSystemInputDeviceInfo().getName();
      this._device.setOutputDevice(oname);
      this._device.setInputDevice(iname);
      restart();
      Preferences.getMap().put("PKEY_INPUT_DEVICE", iname);
      Preferences.getMap().put("PKEY_OUTPUT_DEVICE", oname);
    }
  }

  public void restart()
    throws SynthException
  {
    restart(this._device.getDefaultInputDeviceInfo(), this._device.getDefaultOutputDeviceInfo());
  }

  public void restart(AudioDeviceInfo in, AudioDeviceInfo out)
    throws SynthException
  {
    // The engine and device are stopped first so they can be reopened with the new device IDs.
    Synth.stop();

    this._device.stop();

    Debug.trace("Synth.DEFAULT_FRAME_RATE: 44100.0");
    Debug.trace("Synth.RATE_AUDIO: 0");

    // With no input device the engine starts output-only, passing input ID -1 and zero input
    // channels; `out` must not be null.
    if (in != null)
      Synth.start(32, 44100.0D, in.getID(), in
        .getNumChannels(), out.getID(), out
        .getNumChannels());
    else {
      Synth.start(32, 44100.0D, -1, 0, out.getID(), out
        .getNumChannels());
    }
    this._device.start();
    // Input recorders and the pitch detector are rebuilt so they read from the newly opened input.
    initInputHandler();

    // On later restarts the device's channel units may be new, so the bus outputs are reconnected
    // to them.
    if (this._mixerBus != null)
      connectMixerToOutputs();
  }

  public void connectMixerToOutputs()
  {
    this._mixerBus.connectOutput(0, this._device.getChannelOut(0).input, 0);
    this._mixerBus.connectOutput(1, this._device.getChannelOut(1).input, 0);
  }

  public void initInputHandler()
  {
    // Without an input device or while the device reports it is not running, the existing
    // recorders and pitch detector are kept, which leaves them null at first startup.
    if ((this._device.getDefaultInputDeviceInfo() != null) && (this._device.getDeviceState())) {
      int left = this._device.getDefaultInputDeviceInfo().getLeftChannelIndex();
      int right = this._device.getDefaultInputDeviceInfo().getRightChannelIndex();

      for (int i = 0; i < this._oscCount; i++) {
        // Each old recorder is terminated before its slot is replaced, then the modulator is
        // reattached if it exists yet.
        if (this._streamRecorder[i] != null) {
          this._streamRecorder[i].term();
          this._streamRecorder[i] = null;
        }
        this._streamRecorder[i] = new InputStreamRecorder(2048, 2, this._inputChannels, left, right);
        if (this._mod != null) {
          this._streamRecorder[i].getRecorder().setModulator(this._mod);
        }
      }
      // The pitch detector listens only to the left input channel, and its handler is recreated
      // with it.
      if (this._pitchFollower != null) {
        this._pitchFollower.term();
        this._pitchFollower = null;
        this._pitchFollowerHandler = null;
      }
      this._pitchFollower = new InputPitchDetector(left);
      this._pitchFollowerHandler = new PitchDetectorHandler(this);
      this._pitchFollower.addPitchListener(this._pitchFollowerHandler);
    }
  }

  public SynthOutput getOutput(int which)
  {
    return this._mixerBus.getOutput(which);
  }

  public void initClasspath()
  {
    // On Mac it only traces the extension directories; other platforms do nothing.
    if (SFUtilities.MAC) {
      String extDir = System.getProperty("java.ext.dirs", ".");
      Debug.trace("EXTS: " + extDir);
      java.io.File jsynClasses = new java.io.File("/Library/Java/Extensions/JsynClasses.jar");
      if (jsynClasses.exists());
    }
  }

  /**
   * Every key is optional. Booleans go through Boolean.valueOf, so any text other than "true" in
   * any case gives false. A null map keeps the normalize flag off and takes the sample channel
   * count from resources.
   */
  public void initPreferences()
  {
    Map prefs = Preferences.getMap();
    if (prefs != null) {
      Object key = "PKEY_NORMALIZE_AUDIO";
      if (prefs.containsKey(key)) {
        boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
        this._normalizeSampleOnLoad = value;
      }
      key = "PKEY_NORMALIZE_RECORDED_AUDIO";
      if (prefs.containsKey(key)) {
        boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
        this._normalizeRecordedAudio = value;
      }
      key = "PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST";
      if (prefs.containsKey(key)) {
        boolean value = Boolean.valueOf((String)prefs.get(key)).booleanValue();
        this._addCapturedAudioToPlaylist = value;
      }
      key = "PKEY_SAMPLE_CHANNELS";
      if (prefs.containsKey(key)) {
        int value = Integer.parseInt((String)prefs.get(key));
        // The preference counts stereo pairs: a value of 2 gives 4 channels.
        this._sampleChannels = (value * 2);
      }
      key = "PKEY_RECORD_CHANNELS";
      if (prefs.containsKey(key)) {
        String value = (String)prefs.get(key);
        this._inputChannels = (value.equalsIgnoreCase("stereo") ? 2 : 1);
      }
      key = "PKEY_INPUT_DEVICE";
      if (prefs.containsKey(key)) {
        String value = (String)prefs.get(key);
        this._device.setInputDevice(value);
      }
      key = "PKEY_INPUT_DEVICE_CHANNELS";
      // Channel choices apply only when an input device exists. In mono the value is a single
      // 1-based number, so "3" selects index 2; unparsable text falls back to index 0, with -1 as
      // the right channel.
      if ((prefs.containsKey(key)) && (this._device.getDefaultInputDeviceInfo() != null)) {
        String value = (String)prefs.get(key);
        if (this._inputChannels == 2) {
          int[] chan = parseDeviceChannelsPreference(value);
          this._device.getDefaultInputDeviceInfo().setActiveChannels(chan[0], chan[1]);
        } else {
          int chan = 0;
          try {
            chan = Integer.parseInt(value) - 1;
          } catch (NumberFormatException err) {
            chan = 0;
          }
          this._device.getDefaultInputDeviceInfo().setActiveChannels(chan, -1);
        }
      }
      key = "PKEY_OUTPUT_DEVICE";
      if (prefs.containsKey(key)) {
        String value = (String)prefs.get(key);
        this._device.setOutputDevice(value);
      }
      key = "PKEY_OUTPUT_DEVICE_CHANNELS";
      if (prefs.containsKey(key)) {
        String value = (String)prefs.get(key);
        int[] chan = parseDeviceChannelsPreference(value);
        // The output channel pair goes through the same parser as the input pair, so "3-4" selects
        // indexes 2 and 3.
        this._device.getDefaultOutputDeviceInfo().setActiveChannels(chan[0], chan[1]);
      }
    }
    else {
      this._normalizeSampleOnLoad = false;
      this._sampleChannels = Resources.getInteger("JSYN.SampleChannels", 4);
    }
  }

  // parses a 1-based "left-right" channel pair into 0-based indices
  public int[] parseDeviceChannelsPreference(String value) {
    // Trace: "3-4" gives {2, 3}; "5" gives {4, 0} because the second slot keeps its zero; a
    // non-number or a third token throws, and the catch resets the pair to {0, 1}; an empty string
    // gives {0, 0}.
    int[] chan = new int[2];
    try {
      int i = 0;
      StringTokenizer st = new StringTokenizer(value, "-");
      while (st.hasMoreTokens()) {
        String item = st.nextToken();
        chan[i] = (Integer.parseInt(item) - 1);
        i++;
      }
    } catch (Exception err) {
      chan[0] = 0;
      chan[1] = 1;
    }

    return chan;
  }

  public void addMixerListener(MixerListener listener) {
    // Mixer listeners are forwarded to the sound-file mixer and are dropped if it has not been
    // built.
    if (this._sfm != null)
      this._sfm.addMixerListener(listener);
  }

  public void removeMixerListener(MixerListener listener)
  {
    if (this._sfm != null)
      this._sfm.removeMixerListener(listener);
  }

  /**
   * The listener vector is passed to each SoundFile that loadSample creates. Null listeners are
   * ignored, and adding the same listener twice stores it twice.
   */
  public void addSoundFileListener(SoundFileListener listener)
  {
    if (listener != null)
      this._soundFileListeners.add(listener);
  }

  public void removeSoundFileListener(SoundFileListener listener)
  {
    if (listener != null)
      this._soundFileListeners.remove(listener);
  }

  /**
   * x drives the modulator frequency (channel 0) and y its modulation rate (channel 1).
   */
  public void setXY(int x, int y, boolean lockToEvenTempered)
  {
    setFrequency(0, x, lockToEvenTempered);
    setFrequency(1, y, lockToEvenTempered);
  }

  public void setFrequency(int which, int value, boolean lockToEvenTempered)
  {
    setFrequency(which, value, lockToEvenTempered, false);
  }

  /**
   * Locked mode applies only to channel 0: pitch = value / width * `_freqMidiMult`, so with a
   * width of 400, a value of 200 and a multiplier of 13 this gives 6.5, truncated to 6. Otherwise
   * the frequency is 2^(value * 10 / width) / 1024 * range * `_fractMult`: with a range of 2000, a
   * factor of 1 and the middle of the panel this is 32 / 1024 * 2000 = 62.5 Hz.
   */
  public void setFrequency(int which, int value, boolean lockToEvenTempered, boolean yToX)
  {
    if (this._oscState) {
      this._mod.play();

      if ((lockToEvenTempered) && (which == 0)) {
        int pitch = (int)((double)value / this._xySize[which] * this._freqMidiMult[0]);
        setMidiPitch(which, pitch, yToX);
      } else {
        // map the panel position exponentially across _numOctaves
        this._f[which] = (Math.pow(2.0D, value * this._numOctaves / this._xySize[which]) / this._octavespow * this._freqRange[which] * this._fractMult[which]);

        this._freqLag[which].input.set(this._f[which]);

        // yToX makes the modulation rate track the carrier frequency.
        if ((which == 0) && (yToX))
          setOscFrequency(1, this._f[which]);
      }
    }
  }

  /**
   * Sets a lag target directly, skipping the oscillator-state check and the `_fractMult` scaling.
   */
  public void setOscFrequency(int which, double val)
  {
    this._f[which] = val;
    this._freqLag[which].input.set(this._f[which]);
  }

  public void setMidiPitchFromFrequency(int which, double f, boolean yToX)
  {
    // The offset of 24 makes the standard MIDI number match the index that setMidiPitch passes to
    // `_equalTemp`; the result is truncated, not rounded.
    double p = EqualTemperedTuning.getMIDIPitch(f) - 24.0D;
    setMidiPitch(which, (int)p, yToX);
  }

  /**
   * Example: an octave offset of 12 and degree 4 give pitch 16. Only setAmp(0, ...) sets an
   * octave, so channel 1 adds 0.
   */
  public void setMidiPitchFromScaleDegree(int which, int scaleDegree, boolean yToX)
  {
    this._midiScaleDegree[which] = scaleDegree;
    int pitch = scaleDegree + this._midiScaleOctave[which];
    setMidiPitch(which, pitch, yToX);
  }

  /**
   * `_f` keeps the plain tuning frequency, while the lag receives it times `_fractMult` so samples
   * play at the right rate. With yToX, channel 1 copies channel 0's frequency and pitch.
   */
  public void setMidiPitch(int which, int value, boolean yToX)
  {
    this._f[which] = this._equalTemp.getFrequency(value);
    double val = this._f[which] * this._fractMult[which];
    this._freqLag[which].input.set(val);
    this._midiPitch[which] = value;

    if ((yToX) && (which == 0)) {
      this._f[1] = this._f[0];
      this._freqLag[1].input.set(val);
      this._midiPitch[1] = value;
    }
  }

  public int getMidiScaleDegree(int which) {
    return this._midiScaleDegree[which];
  }

  /**
   * Only same-side gains are set (left to left, right to right) for each input pair into each
   * output pair, and cross gains are left as they were.
   */
  public void setMasterOutputLevel(double val) {
    for (int i = 0; i < MIXER_OUTPUTS; i += 2)
      for (int j = 0; j < MIXER_INPUTS; j += 2) {
        this._mixerBus.setGain(j, i, val);
        this._mixerBus.setGain(j + 1, i + 1, val);
      }
  }

  /**
   * Even oscillator inputs go to synth output 0 and odd inputs to output 1.
   */
  public void setSynthVolume(double val)
  {
    for (int i = 0; i < this._oscCount; i += 2) {
      this._mixerSynth.setGain(i, 0, val);
      this._mixerSynth.setGain(i + 1, 1, val);
    }
  }

  public void setSynthBusVolume(double val)
  {
    setBusVolume(0, 1, val);
  }

  public void setSFMBusVolume(double val) {
    setBusVolume(2, 3, val);
  }

  public void setSamplerBusVolume(double val) {
    setBusVolume(4, 5, val);
  }

  /**
   * Sets one input pair's gain on all three output pairs, so the device, recorder and monitor
   * levels for that source change together, replacing what setMasterOutputLevel set for it.
   */
  public void setBusVolume(int start, int end, double val)
  {
    for (int i = 0; i < MIXER_OUTPUTS; i += 2) {
      this._mixerBus.setGain(start, i, val);
      this._mixerBus.setGain(end, i + 1, val);
    }
  }

  public void setSynthPan(double value)
  {
    this._panLag.input.set(value);
  }

  /**
   * A zero glide time is replaced by 0.01.
   */
  public void setFrequencyLag(int which, double value)
    throws SynthException
  {
    if (value == 0.0D) {
      value = 0.01D;
    }
    this._freqLag[which].time.set(value);
  }

  /**
   * For channel 0, value 5 gives range 1000, `_freqMult` 0.5, a 8-step locked span and octave
   * offset 12 * round(0.5) = 12. Channel 1 uses range value * 5. Selector 2 sets channel 1's
   * amplitude to value * `_ampMult`[1]. Any other selector is ignored.
   */
  public void setAmp(int which, int value)
  {
    if (which == 0) {
      double rangeMod = value / 10.0D;
      this._freqRange[0] = (value * 200);
      this._freqMult[0] = rangeMod;
      this._freqMidiMult[0] = (value + 3);
      this._midiScaleOctave[0] = (12 * (int)Math.round(rangeMod));
    } else if (which == 1) {
      double rangeMod = value / 10.0D;
      this._freqRange[1] = (value * 5);
      this._freqMult[1] = rangeMod;
      this._freqMidiMult[1] = (value + 3);
    } else if (which == 2) {
      this._amp[1] = (value * this._ampMult[1]);
      this._mod.setAmplitude(1, this._amp[1]);
    }
  }

  public double getAmp(int which) {
    return this._amp[which];
  }

  public double getAmpMult(int which) {
    return this._ampMult[which];
  }

  public void setFreqMult(int which, double value) {
    this._freqMult[which] = value;
  }

  public double getFreqMult(int which) {
    return this._freqMult[which];
  }

  public double getFractMult(int which) {
    return this._fractMult[which];
  }

  /**
   * Clearing the sample file lets the same file load again later, since loadSample skips a file
   * that matches the current one.
   */
  public void loadWave(int which, int type)
  {
    this._fractMult[which] = 1.0D;

    if (which == 0)
      this._ampMult[1] = this.WAVE_AMP_MOD_MULT;
    this._mod.setWave(which, type);
    this._sampleFile[which] = null;
  }

  /**
   * The prompt lists the supported extensions separated by spaces; loadSample treats a null result
   * as no choice.
   */
  public java.io.File getSoundFile()
    throws Exception
  {
    String loadText = "";
    if (this._soundFileTypes != null) {
      for (int i = 0; i < this._soundFileTypes.length; i++) {
        loadText = loadText + " " + this._soundFileTypes[i];
      }
    }
    return SFUtilities.getFile(loadText, new SFFileFilter(this._soundFileTypes));
  }

  public SoundFile loadSample(int which) throws Exception {
    java.io.File file = getSoundFile();
    if (file != null) {
      return loadSample(which, file);
    }

    return null;
  }

  /**
   * Reloading the current file returns null without work. If the file yields no data, null is
   * returned and the current file stays as it was.
   */
  public SoundFile loadSample(int which, java.io.File file)
    throws Exception
  {
    if (file.equals(this._sampleFile[which])) {
      return null;
    }
    SoundFile sf = new SoundFile(file, this._soundFileListeners);
    short[] data = sf.getData();
    if (data != null) {
      loadSampleData(which, data, sf.getSampleRate(), sf.getNumFrames());
      this._sampleFile[which] = file;
      setModSampleAmp(which);
    } else {
      sf = null;
    }
    return sf;
  }

  /**
   * Only channel 1 is affected. With a waveform on channel 0 it gets the fixed multiplier; with a
   * sample it scales the value from setSampleMult by 10, so 2048 frames give 0.25 * 10 = 2.5.
   */
  public void setModSampleAmp(int which)
  {
    if ((which == 1) && (this._mod.getWaveType(0) != WaveTable.SAMPLE)) {
      this._ampMult[1] = this.WAVE_AMP_MOD_MULT;
    } else if ((which == 1) && (this._mod.getWaveType(0) == WaveTable.SAMPLE)) {
      this._ampMult[1] *= 10.0D;
    }
  }

  public void setSampleFile(int which, java.io.File f) {
    this._sampleFile[which] = f;
  }

  public java.io.File getSampleFile(int which) {
    return this._sampleFile[which];
  }

  public void reverseTable(int which) {
    this._mod.reverseTable(which);
  }

  /**
   * The chunk count is random from 4 to 9 inclusive.
   */
  public void scrambleTable(int which) {
    int chunkCount = (int)(Math.random() * 6.0D) + 4;
    this._mod.scrambleTable(which, chunkCount);
  }

  /**
   * Example: 44100 / (2048 * 256) ≈ 0.0841 and 512 / 2048 = 0.25. The long constant keeps the
   * product from overflowing int, and zero frames gives Infinity for both values.
   */
  public void setSampleMult(int which, double sampleRate, int numFrames)
  {
    this._fractMult[which] = (sampleRate / (numFrames * 256L));
    this._ampMult[1] = (512.0D / numFrames);
  }

  /**
   * The multipliers are set before the data reaches the modulator.
   */
  public void loadSampleData(int which, short[] data, double sampleRate, int numFrames)
  {
    setSampleMult(which, sampleRate, numFrames);
    this._mod.setWave(which, data, this._normalizeSampleOnLoad);
  }

  public void handleFile(java.io.File f, int action, int itemID) throws Exception {
    handleFile(f, action, itemID, -1);
  }

  /**
   * A file sent to a modulator part is assumed to be 44100 Hz with 2048 frames when setting the
   * multipliers.
   */
  public void handleFile(java.io.File f, int action, int itemID, int modPartID)
    throws Exception
  {
    if (modPartID != -1) {
      setSampleMult(modPartID, 44100.0D, 2048);
    }
    this._sfm.handleFile(f, action, itemID, modPartID);
  }

  /**
   * Offers a time-based "SF_" wav name. Cancelling returns false, and any error is traced and
   * reported as false.
   */
  public boolean startRecord() {
    try {
      String name = SFUtilities.getFileNameFromTime("SF_", "wav");
      java.io.File file = SFUtilities.putFile(Resources.getString("JSYN.RecordDialogText"), new SFFileFilter(this._soundFileTypes), name);

      if (file == null) {
        return false;
      }
      return startRecord(file);
    } catch (Exception err) {
      Debug.trace(err.toString()); }
    return false;
  }

  public boolean startRecord(java.io.File file)
  {
    try
    {
      this._recorder.start(file);
      return true;
    } catch (Exception err) {
      Debug.trace(err.toString()); }
    return false;
  }

  public void stopRecord()
  {
    try {
      this._recorder.stop();
    } catch (Exception err) {
      Debug.trace(err.toString());
    }
  }

  /**
   * Returns false when no input device created a recorder. The channel leaves sample mode, and
   * starting channel 0 resets channel 1's amplitude multiplier to 1.
   */
  public boolean startStreamInput(int which) {
    if (this._streamRecorder[which] == null)
    {
      return false;
    }try {
      this._sampleFile[which] = null;
      this._fractMult[which] = 1.0D;

      if (which == 0) {
        this._ampMult[1] = 1.0D;
      }
      this._streamRecorder[which].start(which);
      return true; } catch (Exception err) {
      err.printStackTrace(); }
    return false;
  }

  public void stopStreamInput(int which)
  {
    if (this._streamRecorder[which] != null)
      try {
        this._streamRecorder[which].stop();
      } catch (Exception err) {
        Debug.trace(err.toString());
      }
  }

  public InputStreamRecorder getInputStreamRecorder(int which) {
    return this._streamRecorder[which];
  }

  /**
   * Starts or stops the detector only when its state would change. If no detector exists, the
   * resulting exception is only traced.
   */
  public void setPitchFollowerState(boolean state) {
    try {
      if (state) {
        if (!this._pitchFollower.getState())
          this._pitchFollower.start();
      }
      else if (this._pitchFollower.getState())
        this._pitchFollower.stop();
    }
    catch (Exception err)
    {
      Debug.trace(err.toString());
    }
  }

  /**
   * Applies the level to the pitch detector and the first two stream recorders, skipping any that
   * are null.
   */
  public void setInputLevel(double v)
  {
    if (this._pitchFollower != null) {
      this._pitchFollower.setInputLevel(v);
    }
    if (this._streamRecorder[0] != null) {
      this._streamRecorder[0].setInputLevel(v);
    }
    if (this._streamRecorder[1] != null)
      this._streamRecorder[1].setInputLevel(v);
  }

  /**
   * The scope probes bus outputs 0 and 1, the device feed, with the right-channel probe created
   * before the left.
   */
  private SFScope makeScope()
  {
    SFScope scope = new SFScope(512);

    scope.setClickStateColors(
      Resources.getColor("GUI.ScopeOffColor"), 
      Resources.getColor("GUI.ScopeOnColor"));

    scope
      .createProbe(this._mixerBus.getOutput(1), 0, "R", Resources.getColor("GUI.ScopeTrace2Color"), 
      1.0D);
    scope.createProbe(this._mixerBus.getOutput(0), 0, "L", Resources.getColor("GUI.ScopeTrace1Color"), 
      1.0D);

    scope.getWaveDisplay().setFrameColor(
      Resources.getColor("GUI.FrameColor"));
    scope.setCaptureRate(Resources.getInteger("JSYN.ScopeCaptureRate", 1));
    scope.finish(false);

    return scope;
  }

  public SFScope getScope()
  {
    return this._scope;
  }

  /**
   * On the exponential path this value already includes `_fractMult`; on the pitch path it does
   * not.
   */
  public double getFrequency(int which)
  {
    return this._f[which];
  }

  public int getMidiPitch(int which)
  {
    return this._midiPitch[which];
  }

  public double getAmplitude(int which)
  {
    return this._amp[which];
  }

  public String[] getSupportedSoundFileTypes()
  {
    return this._soundFileTypes;
  }

  public Modulator getModulator() {
    return this._mod;
  }

  /**
   * Resets only the phase of modulator part 0.
   */
  public void resetModulatorPhase()
  {
    this._mod.setPhase(0, Modulator.PHASE_RESET);
  }

  public PeakFollower[] getOutputMonitor()
  {
    return this._outputMonitor;
  }

  public int getSampleChannelCount()
  {
    return this._sampleChannels;
  }

  public SoundFileMixer getSoundFileMixer() {
    return this._sfm;
  }

  public SynthLagMixer getSynthMixer() {
    return this._mixerSynth;
  }

  public SynthLagMixer getMainMixer()
  {
    return this._mixerBus;
  }

  public FileRecorder getFileRecorder()
  {
    return this._recorder;
  }

  public boolean getAddCapturedAudioToPlaylist()
  {
    return this._addCapturedAudioToPlaylist;
  }

  public InputPitchDetector getPitchFollower() {
    return this._pitchFollower;
  }

  public PitchDetectorHandler getPitchFollowerHandler() {
    return this._pitchFollowerHandler;
  }

  public JSynAudioDevice getDevice()
  {
    return this._device;
  }

  public void setFreqScaleType(int type)
  {
    this._freqScaleType = type;
  }

  /**
   * Besides starting or stopping the modulator, this flag gates setFrequency.
   */
  public void setOSCState(boolean state) {
    this._oscState = state;
    if (state)
      this._mod.start();
    else
      this._mod.stop();
  }

  public boolean getOSCState()
  {
    return this._oscState;
  }

  public void setEnvelopeState(int which, boolean state) {
    this._mod.setEnvelopeState(which, state);
  }

  public FilterBank getFilterBank() {
    return this._filterBank;
  }

  public DelayBank getDelayBank() {
    return this._delayBank;
  }

  /**
   * When the delay is in use the chain becomes modulator, filter, delay, pan; otherwise the filter
   * feeds the pan directly. Wiring is done before the state is switched.
   */
  public void setFilterState(boolean state)
    throws Exception
  {
    if (this._delayBank.isConnected()) {
      this._filterBank.connectOutput(this._delayBank.getEffectInput());
      this._filterBank.connectInput(this._mod.output);
    } else {
      this._filterBank.connectOutput(this._panMod.input);
      this._filterBank.connectInput(this._mod.output);
    }
    this._filterBank.setState(state);
  }

  /**
   * Takes the filter's output when the filter is in use, else the modulator's, and always ends at
   * the pan input.
   */
  public void setDelayState(boolean state)
    throws Exception
  {
    if (this._filterBank.isConnected()) {
      this._delayBank.connectInput(this._filterBank.getEffectOutput());
    } else {
      this._delayBank.connectInput(this._mod.output);
    }
    this._delayBank.connectOutput(this._panMod.input);
    this._delayBank.setState(state);
  }

  /**
   * Recording and both stream inputs are stopped before the modulator and engine so no unit is fed
   * after the engine halts.
   */
  public void term()
    throws SynthException
  {
    Debug.trace("JSyn.term()");
    stopRecord();
    stopStreamInput(0);
    stopStreamInput(1);
    this._mod.stop();
    Synth.stopEngine();
  }
}
