package com.galdetia.jsyn.ui;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.alletro.util.Resources;
import com.softsynth.jsyn.ChannelIn;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SampleReader_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;
import com.galdetia.jsyn.InputRecorderListener;
import com.galdetia.jsyn.RecorderEvent;
import com.galdetia.jsyn.SFInputRecorder;
import com.galdetia.ui.SampleEditorEvent;
import com.galdetia.ui.SampleEditorListener;
import com.galdetia.ui.SampleMeterCanvas;
import com.galdetia.util.SFUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EtchedBorder;

/**
 * One sampler strip. It records the two outputs it is built with (or, with the input button
 * selected, the audio input channels) through an SFInputRecorder, shows the take in a
 * SampleMeterCanvas whose markers set the loop, plays the loop on its stereo output and loads it
 * into an oscillator. The recorder's events are sent on with this sampler as their source; the
 * load buttons send LOAD with the oscillator index, and play or clear with meta mode on send a
 * GROUP_COMMAND for all samplers.
 * <p>
 * A take is kept like a loaded file: its interleaved data in a one-channel sample, with the
 * number of channels kept beside it.
 */
public class SFInputSampler extends JPanel implements ActionListener, InputRecorderListener, SampleEditorListener
{
	SFInputRecorder		_recorder;
	SynthOutput			_synthL;
	SynthOutput			_synthR;
	/** Record source per channel: synth output or audio input, times the input gain. */
	MultiplyUnit[]		_source			= new MultiplyUnit[2];
	ChannelIn[]			_channelIn		= new ChannelIn[2];
	int					_inputL			= -1;
	int					_inputR			= -1;
	double				_inputGain		= 1.0;

	SampleReader_16F2	_player;
	SynthSample			_sample;
	/** The take as a two-channel sample for the player, made when first played. */
	SynthSample			_playSample;
	String				_name;
	double				_seconds;
	int					_numChannels	= 2;
	/** Loop markers as fractions of the take. */
	double				_loopStart		= 0.0;
	double				_loopEnd		= 1.0;
	/** Frames in the queued loop, and the player's frame count when it was queued. */
	int					_loopFrames		= 1;
	int					_loopFramesMovedStart;
	boolean				_recording;
	boolean				_playing;
	boolean				_metaMode;
	Monitor				_monitor;
	Vector				_listeners		= new Vector();

	JToggleButton		_recordTB;
	JToggleButton		_inputTB;
	JToggleButton		_playTB;
	JButton				_saveB;
	JButton				_clearB;
	JToggleButton[]		_loadTB;
	SampleMeterCanvas	_meter;
	JLabel				_label;
	String				_labelInitText;

	public SFInputSampler(SynthOutput left, SynthOutput right) throws SynthException
	{
		setLayout(null);
		_synthL = left;
		_synthR = right;

		for (int i = 0; i < 2; i++)
		{
			_source[i] = new MultiplyUnit();
			_source[i].start();
		}
		_recorder = new SFInputRecorder(_source[0].output, _source[1].output);
		_recorder.addInputRecorderListener(this);
		_player = new SampleReader_16F2();

		JPanel pane = Resources.getPanel("SF.InputSamplerMeterPanel");
		pane.setBorder(new EtchedBorder());
		_meter = new SampleMeterCanvas(Resources.getColor("GUI.FColor"), false);
		// Inset by 1 inside the etched border, as in the progress panel.
		_meter.setBounds(1, 1, pane.getSize().width - 3, pane.getSize().height - 3);
		_meter.setScale(1.0, 1.0);
		_meter.addSampleEditorListener(this);
		pane.add(_meter);
		add(pane);

		_recordTB = Resources.getToggleButton("SF.InputSamplerRecordButton", this);
		_inputTB = Resources.getToggleButton("SF.InputSamplerInputButton", this);
		_playTB = Resources.getToggleButton("SF.InputSamplerPlayButton", this);
		_saveB = Resources.getButton("SF.InputSamplerSaveButton", this);
		_clearB = Resources.getButton("SF.InputSamplerClearButton", this);
		_loadTB = new JToggleButton[Resources.getInteger("JSYN.OscChannels", 2)];
		for (int i = 0; i < _loadTB.length; i++)
		{
			_loadTB[i] = Resources.getToggleButton("SF.InputSamplerLoadButton" + (i + 1), this);
			addButton(_loadTB[i]);
		}
		addButton(_recordTB);
		addButton(_inputTB);
		addButton(_playTB);
		addButton(_saveB);
		addButton(_clearB);
		// Saving follows the license state, see setSaveEnabled.
		setSaveEnabled(false);

		_label = Resources.getLabel("SF.InputSamplerInfoLabel");
		add(_label);
		_labelInitText = _label.getText();

		updateInputConnections();
	}

	void addButton(AbstractButton b)
	{
		if (b != null) add(b);
	}

	//
	// Input
	//

	public void setInputChannels(int left, int right)
	{
		_inputL = left;
		_inputR = right;
	}

	/**
	 * Connects the record sources: the audio input channels while the input button is selected
	 * (and input channels are set), otherwise the synth outputs given to the constructor.
	 */
	public void updateInputConnections()
	{
		for (int i = 0; i < 2; i++)
		{
			if (_channelIn[i] != null)
			{
				_channelIn[i].stop();
				_channelIn[i].delete();
				_channelIn[i] = null;
			}
		}
		if (isInputSelected())
		{
			_channelIn[0] = new ChannelIn(_inputL);
			// Without a right channel the left one is recorded on both.
			_channelIn[1] = new ChannelIn(_inputR != -1 ? _inputR : _inputL);
			for (int i = 0; i < 2; i++)
			{
				_channelIn[i].start();
				_source[i].inputA.connect(_channelIn[i].output);
				_source[i].inputB.set(_inputGain);
			}
		}
		else
		{
			_source[0].inputA.connect(_synthL);
			_source[1].inputA.connect(_synthR);
			_source[0].inputB.set(1.0);
			_source[1].inputB.set(1.0);
		}
	}

	boolean isInputSelected()
	{
		return _inputTB != null && _inputTB.isSelected() && _inputL != -1;
	}

	/** The input level; it scales the audio input, not the synth outputs. */
	public void setInputGain(double v)
	{
		_inputGain = v;
		if (isInputSelected())
		{
			_source[0].inputB.set(v);
			_source[1].inputB.set(v);
		}
	}

	//
	// Recording
	//

	public void capture(boolean state)
	{
		try
		{
			if (state && !_recording)
			{
				if (_playing) play(false);
				_recording = true;
				_meter.setState(false);
				_recorder.start(Synth.getTickCount());
			}
			else if (!state && _recording)
			{
				_recording = false;
				// The take is kept when the recorder reports STOP.
				_recorder.stop();
			}
		}
		catch (Exception err)
		{
			_recording = false;
			Debug.trace("SFInputSampler.capture() " + err.toString());
		}
		if (_recordTB != null) _recordTB.setSelected(_recording);
	}

	public boolean isRecording()
	{
		return _recording;
	}

	/** Keeps the recorder's data as the take, named from the time like output recordings. */
	void takeRecording()
	{
		short[] data = _recorder.getData();
		if (data == null || data.length == 0) return;
		SynthSample ss = new SynthSample(data.length);
		ss.write(data);
		setTake(ss, SFUtilities.getFileNameFromTime("SF_", "wav"), _recorder.getNumSecondsRecorded(), _recorder
				.getNumChannels());
	}

	void setTake(SynthSample ss, String name, double seconds, int numChannels)
	{
		if (_playing) play(false);
		_sample = ss;
		_playSample = null;
		_name = name;
		_seconds = seconds;
		_numChannels = numChannels;
		_loopStart = 0.0;
		_loopEnd = 1.0;
		_meter.clearMarkers();
		_meter.setState(true);
		resetLabel();
	}

	/**
	 * Saves the loop of the recorded take through the recorder's save dialog. A take loaded from
	 * a file is not saved again (the recorder is cleared when one is set).
	 */
	public void save()
	{
		try
		{
			if (_sample == null) return;
			// Indices into the interleaved data, on whole frames.
			int start = getLoopStart() / _numChannels * _numChannels;
			int end = (getLoopStart() + getLoopLength()) / _numChannels * _numChannels;
			_recorder.saveAs(_name, start, end);
		}
		catch (Exception err)
		{
			Debug.trace("SFInputSampler.save() " + err.toString());
		}
	}

	public void setSaveEnabled(boolean state)
	{
		if (_saveB != null) _saveB.setEnabled(state);
	}

	public SFInputRecorder getRecorder()
	{
		return _recorder;
	}

	//
	// Take
	//

	/** Sets a take loaded from a file; the caller then sets its seconds and channels. */
	public void setSample(SynthSample ss, String name)
	{
		_recorder.clear();
		setTake(ss, name, 0.0, 1);
	}

	public SynthSample getSample()
	{
		return _sample;
	}

	public void setSecondsRecorded(double seconds)
	{
		_seconds = seconds;
	}

	public void setNumChannels(int numChannels)
	{
		_numChannels = numChannels;
		_playSample = null;
	}

	/** Shows the take's name and length, or the label's first text without a take. */
	public void resetLabel()
	{
		if (_sample == null)
			_label.setText(_labelInitText);
		else
			_label.setText(_name + " " + (Math.round(_seconds * 10.0) / 10.0) + " s");
	}

	/** First frame of the loop in the take. */
	public int getLoopStart()
	{
		if (_sample == null) return 0;
		return (int) (_loopStart * _sample.getNumFrames());
	}

	/** Frames in the loop, at least 1 while there is a take. */
	public int getLoopLength()
	{
		if (_sample == null) return 0;
		return Math.max(1, (int) (_loopEnd * _sample.getNumFrames()) - getLoopStart());
	}

	/**
	 * Clears the take. With group true the clear goes to every sampler instead, as a group
	 * command through the listeners.
	 */
	public void clear(boolean group)
	{
		if (group)
		{
			sendGroupCommand(RecorderEvent.GROUP_COMMAND_CLEAR, -1);
			return;
		}
		if (_playing) play(false);
		if (_recording)
		{
			_recording = false;
			try
			{
				_recorder.stop(false);
			}
			catch (Exception err)
			{
				Debug.trace(err.toString());
			}
			_recordTB.setSelected(false);
		}
		_recorder.clear();
		_sample = null;
		_playSample = null;
		_name = null;
		_seconds = 0.0;
		_loopStart = 0.0;
		_loopEnd = 1.0;
		_meter.clearMarkers();
		_meter.setState(false);
		for (int i = 0; i < _loadTB.length; i++)
		{
			if (_loadTB[i] != null) _loadTB[i].setSelected(false);
		}
		resetLabel();
	}

	/** Loop markers moved: the loop follows them, and a playing loop restarts on the new one. */
	public void handleSampleEdit(SampleEditorEvent ev)
	{
		if (ev.getType() != SampleEditorEvent.LOOP_MARKER_CHANGE) return;
		double last = _meter.getWidth() - 1;
		if (last <= 0) return;
		_loopStart = ((Integer) ev.getParam(0)).intValue() / last;
		_loopEnd = ((Integer) ev.getParam(1)).intValue() / last;
		if (_playing)
		{
			try
			{
				queueLoop();
			}
			catch (Exception err)
			{
				Debug.trace(err.toString());
			}
		}
	}

	//
	// Playback
	//

	public SynthOutput getOutput()
	{
		return _player.output;
	}

	public void play(boolean state)
	{
		play(state, Synth.getTickCount());
	}

	/** Starts or stops looping the take at the given tick. Without a take nothing plays. */
	public void play(boolean state, int time)
	{
		try
		{
			if (state && !_playing && _sample != null && !_recording)
			{
				queueLoop();
				_player.start(time);
				_playing = true;
				_monitor = new Monitor();
				_monitor.start();
			}
			else if (!state && _playing)
			{
				_playing = false;
				_monitor = null;
				_player.samplePort.clear();
				_player.stop(time);
				_meter.setPosition(0.0);
			}
		}
		catch (Exception err)
		{
			Debug.trace("SFInputSampler.play() " + err.toString());
		}
		if (_playTB != null) _playTB.setSelected(_playing);
	}

	public boolean isPlaying()
	{
		return _playing;
	}

	void queueLoop() throws SynthException
	{
		SynthSample ps = getPlaySample();
		int start = (int) (_loopStart * ps.getNumFrames());
		_loopFrames = Math.max(1, (int) (_loopEnd * ps.getNumFrames()) - start);
		_player.samplePort.clear();
		_loopFramesMovedStart = _player.samplePort.getNumFramesMoved();
		_player.samplePort.queueLoop(ps, start, _loopFrames);
	}

	/**
	 * The take as two channels: stereo data is split into frames, mono data is doubled. For
	 * example 1000 interleaved stereo values give 500 frames.
	 */
	SynthSample getPlaySample() throws SynthException
	{
		if (_playSample == null)
		{
			short[] data = new short[_sample.getNumFrames()];
			_sample.read(data);
			int frames = (_numChannels == 2) ? data.length / 2 : data.length;
			short[] stereo = new short[frames * 2];
			for (int i = 0; i < frames; i++)
			{
				if (_numChannels == 2)
				{
					stereo[2 * i] = data[2 * i];
					stereo[2 * i + 1] = data[2 * i + 1];
				}
				else
				{
					stereo[2 * i] = data[i];
					stereo[2 * i + 1] = data[i];
				}
			}
			_playSample = new SynthSample(Math.max(1, frames), 2);
			_playSample.write(stereo);
		}
		return _playSample;
	}

	/** Moves the meter's position bar through the loop while playing. */
	class Monitor extends Thread
	{
		int	_time	= 50;

		public void run()
		{
			try
			{
				while (_monitor == this)
				{
					int moved = _player.samplePort.getNumFramesMoved() - _loopFramesMovedStart;
					_meter.setPosition((moved % _loopFrames) / (double) _loopFrames);
					sleep(_time);
				}
			}
			catch (Exception err)
			{
				Debug.trace(err.toString());
			}
		}
	}

	//
	// Buttons and modes
	//

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == _recordTB)
		{
			capture(_recordTB.isSelected());
		}
		else if (src == _inputTB)
		{
			updateInputConnections();
		}
		else if (src == _playTB)
		{
			// With meta held, all samplers start or stop together.
			if (_metaMode)
				sendGroupCommand(RecorderEvent.GROUP_COMMAND_PLAY, _playTB.isSelected() ? 1 : 0);
			else
				play(_playTB.isSelected());
		}
		else if (src == _saveB)
		{
			save();
		}
		else if (src == _clearB)
		{
			clear(_metaMode);
		}
		else
		{
			for (int i = 0; i < _loadTB.length; i++)
			{
				if (src == _loadTB[i])
				{
					// The listener copies the loop into oscillator i; without a take nothing loads.
					_loadTB[i].setSelected(_sample != null);
					if (_sample != null)
					{
						Vector params = new Vector();
						params.add(0, new Integer(i));
						sendNotification(RecorderEvent.LOAD, params);
					}
				}
			}
		}
	}

	public void setMetaMode(boolean state)
	{
		_metaMode = state;
		_meter.setMetaMode(state);
	}

	/** Option mode makes the meter move its second (end) marker. */
	public void setOptionMode(boolean state)
	{
		_meter.setOptionMode(state);
	}

	public JToggleButton getRecordButton()
	{
		return _recordTB;
	}

	public JToggleButton getInputButton()
	{
		return _inputTB;
	}

	public JToggleButton getPlayButton()
	{
		return _playTB;
	}

	/** The load button for oscillator which. */
	public JToggleButton getLoadButton(int which)
	{
		return _loadTB[which];
	}

	public SampleMeterCanvas getMeter()
	{
		return _meter;
	}

	/** The tooltip listener hears the buttons and the meter. */
	public void addToolTipListener(MouseListener l)
	{
		AbstractButton[] buttons = { _recordTB, _inputTB, _playTB, _saveB, _clearB };
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i] != null) buttons[i].addMouseListener(l);
		}
		for (int i = 0; i < _loadTB.length; i++)
		{
			if (_loadTB[i] != null) _loadTB[i].addMouseListener(l);
		}
		_meter.addMouseListener(l);
	}

	//
	// Events
	//

	/** Recorder events: STOP keeps the take; every event is sent on with this sampler as source. */
	public void handleInputRecorderStatus(RecorderEvent e)
	{
		switch (e.getType())
		{
			case RecorderEvent.STOP:
				_recording = false;
				if (_recordTB != null) _recordTB.setSelected(false);
				takeRecording();
				break;
			case RecorderEvent.TIME_REMAINING:
				_label.setText(e.getParam(0) + " s");
				break;
			default:
				break;
		}
		sendNotification(e.getType(), e.getAllParams());
	}

	void sendGroupCommand(int command, int value)
	{
		Vector params = new Vector();
		params.add(0, new Integer(command));
		if (value != -1) params.add(1, new Integer(value));
		sendNotification(RecorderEvent.GROUP_COMMAND, params);
	}

	public void addInputRecorderListener(InputRecorderListener listener)
	{
		if (listener != null) _listeners.addElement(listener);
	}

	protected void sendNotification(int type, Vector params)
	{
		RecorderEvent event = new RecorderEvent(this, type, params);
		new EventDispatcher(event, _listeners, false)
		{
			protected void sendMessageTo(EventObject event, Object listener)
			{
				((InputRecorderListener) listener).handleInputRecorderStatus((RecorderEvent) event);
			}
		};
	}
}
