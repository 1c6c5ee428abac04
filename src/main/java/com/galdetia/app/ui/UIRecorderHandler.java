/*
 * Reflects recorder, sound-file loading, pitch-follower and input-stream notifications from the
 * audio layer in the shared UI: the progress panel label and meter, the clock panel, the VU colour
 * and the playlist. Three flags decide which input source currently owns the progress panel. The
 * pitch follower and the stream input each claim it on START only when the other sources are idle,
 * and release it on STOP under the same condition. The recorder and file-load handlers catch any
 * exception and only trace it, so a bad event parameter never reaches the caller.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.jsyn.FileRecorderListener;
import com.galdetia.jsyn.InputPitchListener;
import com.galdetia.jsyn.InputRecorderListener;
import com.galdetia.jsyn.InputStreamRecorderListener;
import com.galdetia.jsyn.RecorderEvent;
import com.galdetia.jsyn.SoundFileEvent;
import com.galdetia.jsyn.SoundFileListener;
import com.galdetia.ui.SFMessageFrame;

import java.io.File;

public class UIRecorderHandler implements InputRecorderListener, FileRecorderListener, SoundFileListener, InputPitchListener, InputStreamRecorderListener {

    private UI _ui;
    private SFMessageFrame _messageFrame;
    /**
     * Set while the matching input source holds the progress panel; each handler checks the other
     * flags before rewriting the label or meter, so one source's updates do not overwrite
     * another's.
     */
    private boolean _inputRecorderActive = false;
    private boolean _streamInputActive = false;
    private boolean _pitchFollowerActive = false;

    public UIRecorderHandler(UI ui) {
        _ui = ui;
        // Fetched once here, so every ERROR event reuses the same message frame.
        _messageFrame = _ui._sf.getMessageFrame();
    }

    // --------- InputRecorderListener
    public void handleInputRecorderStatus(RecorderEvent e) {
        try {
            int type = e.getType();
            // Only SAVE is handled; a null or non-File first parameter throws and is caught below.
            switch (type) {
                case RecorderEvent.SAVE:
                    File file = (File) e.getParam(0);
                    Debug.trace(file.toString());
                    _ui._listHandler.addItem(file);
                    break;
            }
        } catch (Exception err) {
            Debug.trace(err.toString());
        }
    }

    // --------- FileRecorderListener
    public void handleFileRecorderStatus(RecorderEvent e) {
        try {
            int type = e.getType();
            File file;
            switch (type) {
                case RecorderEvent.START:
                    file = (File) e.getParam(0);
                    // set progress label
                    if (!_streamInputActive && !_pitchFollowerActive && !_inputRecorderActive) {
                        _ui.getProgressPanel().getLabel().setText(Resources.getString("GUI.RecordInfoLabelCapturingTo") + file.getName() + "...");
                    }
                    Debug.trace("START: " + file.toString());
                    // reset/initialize display
                    _ui.getClockPanel().setForeground(Resources.getColor("GUI.RecordClockPanelFontOnColor"));
                    // The VU panel switches to its record colour while capturing; STOP switches it
                    // back to the output colour.
                    _ui.getVUPanel().setColor(_ui.getVUPanel().getRecordColor());
                    break;
                case RecorderEvent.STOP:
                    file = (File) e.getParam(0);
                    // reset/initialize status
                    if (!_streamInputActive && !_pitchFollowerActive && !_inputRecorderActive) {
                        _ui.getProgressPanel().getLabel().setText(_ui.getProgressPanel().getLabelInitText());
                    }
                    Debug.trace("STOP: " + file.toString());
                    // reset/initialize display
                    _ui.getClockPanel().setForeground(Resources.getColor("GUI.RecordClockPanelFontOffColor"));
                    // The clock is reset on each STOP, so the next START counts from zero.
                    _ui.getClockPanel().reset();
                    _ui.getVUPanel().setColor(_ui.getVUPanel().getOutputColor());
                    // The captured file joins the playlist only when the audio engine's
                    // add-to-playlist setting is on.
                    if (_ui._jsyn.getAddCapturedAudioToPlaylist()) {
                        _ui._listHandler.addItem(file);
                    } 
                    break;
                case RecorderEvent.TIME_ELAPSED:
                    // The frame count is read but not used: the clock advances by one step per
                    // event.
                    int frameCount = ((Integer) e.getParam(0)).intValue();
                    _ui.getClockPanel().increment();
                    break;
            }
        } catch (Exception err) {
            Debug.trace(err.toString());
        }
    }

    // --------- SoundFileListener
    public void handleSoundFileLoadStatus(SoundFileEvent e) {
        try {
            double scale;
            int type = e.getType();
            switch (type) {
                case SoundFileEvent.LOAD_START:
                    Debug.trace("LOAD_START");
                    _ui.getProgressPanel().reset();
                    _ui.getProgressPanel().setState(true);
                    break;
                case SoundFileEvent.LOAD_STATUS:
                    long read = ((Long) e.getParam(0)).longValue();
                    long length = ((Long) e.getParam(1)).longValue();
                    // The meter is left at its reset value until some bytes are read; for example
                    // 250 of 1000 gives a scale of 0.25.
                    if (read > 0) {
                        scale = (double) read / length;
                        _ui.getProgressPanel().getMeter().setScale(scale, 1.0);
                    }
                    Debug.trace("LOAD_STATUS: " + read + " of " + length + " read");
                    break;
                case SoundFileEvent.LOAD_COMPLETE:
                    Debug.trace("LOAD_COMPLETE");
                    _ui.getProgressPanel().setState(false);
                    break;
                case SoundFileEvent.ERROR:
                    // The error text from the event is shown in the shared message frame.
                    String message = (String) e.getParam(0);
                    _messageFrame.setInfo(message);
                    _messageFrame.setVisible(true);
                    break;
            }
        } catch (Exception err) {
            Debug.trace("handleSoundFileLoadStatus() " + err.toString());
        }
    }

    // ---------- InputPitchListener
    public void handlePitchInputNotify(int mode) {
        if (mode == InputPitchListener.START) {
            Debug.trace("InputPitchListener.START");
            // The pitch follower claims the panel only when neither the stream input nor the
            // recorder is active; otherwise its flag stays false.
            if (!_streamInputActive && !_inputRecorderActive) {
                _ui.getProgressPanel().getLabel().setText("pitch follow " + Resources.getString("PROGRESS.InputLevelMessage"));
                _ui.getProgressPanel().reset();
                _ui.getProgressPanel().setState(true);
                _pitchFollowerActive = true;
            }
        } else if (mode == InputPitchListener.STOP) {
            Debug.trace("InputPitchListener.STOP ");
            // STOP releases the panel under the same condition that START claimed it.
            if (!_streamInputActive && !_inputRecorderActive) {
                _ui.getProgressPanel().getLabel().setText(_ui.getProgressPanel().getLabelInitText());
                _ui.getProgressPanel().setState(false);
                _pitchFollowerActive = false;
            }
        }
    }

    public void pitchPerformed(double f, double confidence, double level) {
        // Pitch results are ignored unless one of the input or file pitch-follow toggles is
        // selected.
        if (!_ui.getPitchFollowerPanel()._pitchFollowInputTB.isSelected() && !_ui.getPitchFollowerPanel()._pitchFollowFileTB.isSelected()) {
            return;
        }
        // A non-zero confidence counts as a detected pitch; zero confidence ends the note unless
        // sustain is selected.
        if (confidence != 0.0) {
            _ui.handleMidiTrigger();
            // Maps frequency to pixels at width/2000 per hertz, so 2000 Hz reaches the full width;
            // with width 400, 440 Hz gives 0.2 * 440 = 88.
            double size = _ui._xyP.getSize().width / 2000.0;
            int mouse = (int) (size * f);
            // X and Y are tested separately, so both axes can follow the same frequency at once.
            if (_ui.getPitchFollowerPanel()._pitchFollowXTB.isSelected()) {
                _ui.setMouseX(mouse);
            } if (_ui.getPitchFollowerPanel()._pitchFollowYTB.isSelected()) {
                _ui.setMouseY(mouse);
            }
            _ui.setXYCoordinates();

            // The level drives the meter only when the stream input and the recorder are idle.
            if (!_streamInputActive && !_inputRecorderActive) {
                _ui.getProgressPanel().getMeter().setScale(level, 1.0);
            }

        } else {
            if (!_ui._oscSustainTB.isSelected()) {
                _ui.noteOff();
            }
        }
    }

    public void handleStreamRecorderInputNotify(int mode) {
        if (mode == InputStreamRecorderListener.START) {
            Debug.trace("InputStreamRecorderListener.START");
            // Mirrors the pitch follower's START: the stream input takes the panel only when the
            // pitch follower and the recorder are idle.
            if (!_pitchFollowerActive && !_inputRecorderActive) {
                _ui.getProgressPanel().getLabel().setText(Resources.getString("PROGRESS.InputLevelMessage"));
                _ui.getProgressPanel().reset();
                _ui.getProgressPanel().setState(true);
                _streamInputActive = true;
            }
        } else if (mode == InputStreamRecorderListener.STOP) {
            Debug.trace("InputStreamRecorderListener.STOP ");
            if (!_pitchFollowerActive && !_inputRecorderActive) {
                _ui.getProgressPanel().getLabel().setText(_ui.getProgressPanel().getLabelInitText());
                _ui.getProgressPanel().setState(false);
                _streamInputActive = false;
            }
        }
    }

    public void handleStreamRecorderInputLevel(double l) {
        // The level is written whatever the flags say.
        _ui.getProgressPanel().getMeter().setScale(l, 1.0);
    }
}
