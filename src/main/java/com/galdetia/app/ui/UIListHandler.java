/*
 * Connects the sound-file list to JSyn playback, the sound-file mixer and oscillator sample
 * loading. Button actions and list events are routed to handleListPlay and handleIndexAction,
 * which read prefix tokens on each entry's display string to decide between play and stop before
 * passing the file to JSyn. Mixer start and stop events then write those tokens into the list's
 * display data or strip them out. Two fields are shared state: _modPartIndex records which stream
 * toggle is on, and _selectedMixerChan is the channel that the volume and pan setters act on.
 * Samples load on SampleLoader or SamplerLoader threads; SampleLoader returns its UI work to the
 * event thread.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.SynthOutput;
import com.galdetia.jsyn.JSyn;
import com.galdetia.jsyn.MixerChannelInfo;
import com.galdetia.jsyn.MixerEvent;
import com.galdetia.jsyn.MixerListener;
import com.galdetia.jsyn.SoundFile;
import com.galdetia.jsyn.SoundFileInfo;
import com.galdetia.jsyn.WaveTable;
import com.galdetia.ui.SFMessageFrame;
import com.galdetia.util.SFFileFilter;
import com.galdetia.util.SFListEvent;
import com.galdetia.util.SFListListener;
import com.galdetia.util.SFUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * An entry's state is kept as prefix tokens on its display string. The list's file data, display
 * data and description data are vectors read at the same index.
 */
public class UIListHandler implements SFListListener, MixerListener, ActionListener {
	
	UI _ui;

	/**
	 * Token text comes from Resources. Tokens are tested with startsWith, so the order in which
	 * they are joined onto a name matters.
	 */
	private String _listFileLoadedToken;
	private String _listFileLoopedToken;
	private String _listFilePlayingToken;
	
	private String _listFileIsCarrierToken;
	private String _listFileIsOscToken;
	
	private String _listFileStreamToken;
	
	/**
	 * Set to 0 or 1 while that stream toggle is on and to -1 when neither is on. It is passed to
	 * JSyn.handleFile and used to index _sampleTB.
	 */
	private int _modPartIndex = -1;
	
	private SFMessageFrame _messageFrame;
	
	/**
	 * Left mixer channel (channel ID * 2) of the selected playing entry, or -1, in which case
	 * setListFileVolume and setListFilePan do nothing.
	 */
	private int _selectedMixerChan;
	
	public UIListHandler(UI ui) {
		_ui = ui;
		// _ui._sf must already exist, because the message frame is read from it here.
		_messageFrame = _ui._sf.getMessageFrame();
		
		_listFileLoadedToken = Resources.getString("GUI.ListFileIsLoadedToken");
		_listFileLoopedToken = Resources.getString("GUI.ListFileIsLoopedToken");
		_listFilePlayingToken = Resources.getString("GUI.ListFileIsPlayingToken");
		_listFileIsOscToken = Resources.getString("GUI.ListFileIsOscToken");
		_listFileIsCarrierToken = Resources.getString("GUI.ListFileIsCarrierToken");
		_listFileStreamToken = Resources.getString("GUI.ListFileIsStreamedToken");
		
	}
	/* End of constructor */
	
	
	
	/**********************
	 * ACTIONLISTENER METHODS
	 **********************/
	
	/**
	 * Implemented method of the ActionListener interface.
	 */
	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		// Sources are matched by equals. A source that matches no branch is ignored.
		if(src.equals(_ui._listLoadB)){
			handleLoadList(false); //false: add only the chosen file
		}else if(src.equals(_ui._listLoadRecursiveB)) {
			handleLoadList(true); //true: load directory
		}else if(src.equals(_ui._listMuteB)){
			// Slider 2 is the one setChannelGain reads as a percentage, so 0 means silent.
			_ui._mixerS[2].setValue(0);
		}else if(src.equals(_ui._listPlayB)){
			handleListPlay(JSyn.PLAY);
		}else if(src.equals(_ui._listLoopB)){
			handleListPlay(JSyn.LOOP);
		}else if(src.equals(_ui._listStopB)){
			handleListPlay(JSyn.STOP);
		}else if(src.equals(_ui._listLoadOscB[0])){
			loadSampleFromSelection(0);
		}else if(src.equals(_ui._listLoadOscB[1])){
			loadSampleFromSelection(1);
		}else if(src.equals(_ui._listStreamTB[0])){
			// The two stream toggles are kept exclusive. Turning one on turns the other off and
			// records its index. Turning one off resets to -1 only when the other is also off.
			if( _ui._listStreamTB[0].isSelected()){
				_modPartIndex = 0;
				_ui._listStreamTB[1].setSelected(false);
			}else{
				if(!_ui._listStreamTB[1].isSelected()){
					_modPartIndex = -1;
				}
			}
		}else if(src.equals(_ui._listStreamTB[1])){
			if( _ui._listStreamTB[1].isSelected()){
				_modPartIndex = 1;
				_ui._listStreamTB[0].setSelected(false);
			}else{
				if(!_ui._listStreamTB[0].isSelected()){
					_modPartIndex = -1;
				}
			}
		}else if(src.equals(_ui._listLoadSamplerB)){
			loadSamplerOfIndexFromSelection(_ui.getSamplerPanel().getNextSamplerIndex());
		}
	}
	
	
	
	public void loadSamplerOfIndexFromSelection(int sampIndex){
		try{
			// With no selection the index is -1. getFileFromIndex then throws, and the catch below
			// traces the error.
			int index = _ui._list.getList().getSelectedIndex();
			File snd = getFileFromIndex(index);
			// The sampler number is shown 1-based, so index 0 displays as "Loading to sampler
			// 1...".
			setSampleLoadingInfo(snd.getName(), "Loading to sampler " + (sampIndex + 1) + "...");
			SamplerLoader sl = new SamplerLoader(snd, index, sampIndex);
			sl.start();
		}catch(Exception err){
			Debug.trace(err.toString());
		}
		
	}
	
	public String getPlayingToken(){
		return _listFilePlayingToken;
	}
	
	public String getLoopedToken(){
		return _listFileLoopedToken;
	}
	
	public void handleLoadList(boolean recursive){
		try{
			
			SFFileFilter filter = new SFFileFilter(_ui._jsyn.getSupportedSoundFileTypes());
				
			File file;
			file = SFUtilities.getFile(Resources.getString("JSYN.LoadSampleDialogText"), filter);
			
			if(file != null){ //user might cancel out of dialog
				// In recursive mode, every file the filter accepts in the chosen file's own
				// directory is added.
				if(recursive){
					addRecursiveItems(file, filter);
				}else{
					addItem(file);
				}
			}
		}catch(Exception err){
			Debug.trace(err.toString());
		}
	}
	
	public void addItem(File file) throws Exception{
		
		// A name ending in ".sf", in any letter case, is opened as a playlist rather than added as
		// a sound.
		if(file.getName().toLowerCase().endsWith(".sf")){
			_ui._playlistHandler.handleOpenPList(file);
			return;
		}
		
		SoundFileInfo info = SoundFileInfo.fromFile(file);
		_ui._list.addItem(file, file.getName(), info);
		_ui._list.getList().setSelectedValue(file.getName(), true);
		
	}
	
	public void addRecursiveItems(File file, SFFileFilter filter) throws Exception{
		
		if(file.getName().toLowerCase().endsWith(".sf")){
			_ui._playlistHandler.handleOpenPList(file);
			return;
		}
		
		// Lists the chosen file's parent directory. ".sf" files are skipped in the loop, and each
		// added entry is selected in turn, so the last one stays selected.
		File[] soundFile = file.getParentFile().listFiles(filter);
		for (int i = 0; i < soundFile.length; i++){
			SoundFileInfo info = SoundFileInfo.fromFile(soundFile[i]);
			String name = soundFile[i].getName();
			if(!name.toLowerCase().endsWith(".sf")){
				_ui._list.addItem(soundFile[i], name, info);
				_ui._list.getList().setSelectedValue(name, true);
			}
		}
	}
		
	/***************
	* SFLISTEVENT HANDLERS
	***************/

	public void handleSFListSelect(SFListEvent e){
		if (e.getSource() == _ui._list) {
			
			// Parameters used here: 1 is the display string, 2 the File and 3 its SoundFileInfo.
			File file = (File)e.getParam(2);

			SoundFileInfo info = (SoundFileInfo)e.getParam(3);

			if (info != null){
				boolean doHighlight = false;
				// Highlighting applies only when the name begins with an oscillator or carrier
				// token directly followed by the loaded token.
				if (((String)e.getParam(1)).startsWith(_listFileIsCarrierToken + _listFileLoadedToken) ||
					((String)e.getParam(1)).startsWith(_listFileIsOscToken + _listFileLoadedToken)){
					doHighlight = true;
				}else{
					doHighlight = false;
				}

				if(((String)e.getParam(1)).startsWith(_listFilePlayingToken) || ((String)e.getParam(1)).startsWith(_listFileLoopedToken)){
					
					MixerChannelInfo mci = _ui._jsyn.getSoundFileMixer().getInfoFromFile(file);
					
					if (mci != null){
						// Each channel ID takes two mixer channels, and the left one is ID * 2;
						// for example, ID 3 gives channel 6.
						int mChanL = mci.getChannelID() * 2;	
						setSelectedMixerChan(mChanL);
						double gain = _ui._jsyn.getSoundFileMixer().getMixer().getGain(mChanL, 0);
						_ui._mixerS[2].setValue((int)(gain * 100));
						
						double pan = _ui._jsyn.getSoundFileMixer().getChannelPan(mChanL) ; //-1 .. 1
						// Maps pan from -1..1 onto the slider's 0..100: 0.5 gives 25 + 50 = 75,
						// and -1 gives 0.
						int panval = (int)((pan * 100) / 2) + 50;
						_ui._mixerS[4].setValue(panval);
					}else{
						Debug.trace("mci was null, that's a problem!");
						setSelectedMixerChan(-1);
					}
					
				}else{
					// An entry that is not playing has no mixer channel, so the sliders return to
					// full volume (100) and centre pan (50).
					setSelectedMixerChan(-1);
					_ui._mixerS[2].setValue(100);
					_ui._mixerS[4].setValue(50);
				}
				_ui._sndInfoPanel.setInfo(info, doHighlight);
			}
		}
	}

	public void handleSFListDoubleClick(SFListEvent e){
		if (e.getSource() == _ui._list) {
			try{
				MouseEvent me = (MouseEvent)e.getParam(4);
				boolean gotAlt = me.isAltDown();
				// Holding Alt loads into oscillator 1; a plain double-click loads into oscillator
				// 0.
				int targetOsc = 0;
				if(gotAlt){
					targetOsc = 1;
				}
				int index = ((Integer)e.getParam(0)).intValue();
				File snd = (File)e.getParam(2);
				
				loadSample(targetOsc, snd, index);
				
			}catch(Exception err){
				Debug.trace(err.toString());
			}
		}
	}

	public void handleSFListRemove(SFListEvent e){
		if (e.getSource() == _ui._list) {

			// The info panel is cleared once the list holds no entries.
			if (_ui._list.getListData().size() == 0){
				_ui._sndInfoPanel.clear();
			}

			Vector params = e.getAllParams();
			try{
				// Each parameter is read as a list index and stopped with a null file. A parameter
				// that is not an Integer ends the loop in the catch.
				for(int i = 0; i < params.size(); i++) {
					_ui._jsyn.handleFile(null, JSyn.STOP, ((Integer)e.getParam(i)).intValue());
				}
			}catch(Exception err){
				Debug.trace("handleSFListRemove: " + err.toString());
			}
		}
	}

	public void handleSFListError(SFListEvent e){
		if(!e.getAllParams().isEmpty()){
			try{
				// Errors while reading the parameter are swallowed, so logging can't throw.
				Debug.trace("handleSFListError: " + e.getType() + " item: " + e.getParam(0));
			}catch (Exception err){}
		}
	}

	/*************
	* LIST INTERACTION METHODS
	*************/


	public void handleListPlay(){
		handleListPlay(JSyn.PLAY);
	}

	public void handleListPlay(int action){ 
		
		try{
			
			JList list = _ui._list.getList();
			// An empty list or empty selection does nothing.
			if (_ui._list.getListData().isEmpty() || list.isSelectionEmpty())
			{
				return;
			}
			
			int[] selected = list.getSelectedIndices();
			int length = selected.length;
			try{
				if (length == 1){			
					this.handleIndexAction(selected[0], action);
				}else{
					// Only play and loop are capped, at JSyn's sample channel count; for example,
					// 5 selected with 4 channels handles the first 4. Stop applies to every
					// selected index.
					if (action != JSyn.STOP){
						int maxPlay = _ui._jsyn.getSampleChannelCount();
						if (length > maxPlay){
							length = maxPlay;
						}
					}
					for(int i = 0; i < length; i++){
						this.handleIndexAction(selected[i], action);
					}
				}
			}catch(IOException err){
				// IOExceptions are shown to the user in the message frame. Other exceptions only
				// print a stack trace.
				_messageFrame.setInfo(err.getMessage());
				_messageFrame.setVisible(true);
				Debug.trace(err.toString());
			}
		}catch(Exception err){
			err.printStackTrace();
		}
	}

	public void handleIndexAction(int index) throws IOException, Exception{
		handleIndexAction(index, JSyn.PLAY);
	}
	
	public void handleIndexAction(int index, int action) throws IOException, Exception{

		if (action != JSyn.STOP){
			String disp = (String)_ui._list.getListDisplayData().get(index);
			// A playing or looped entry is stopped whatever action was asked for, so pressing Play
			// on it toggles it off.
			if (disp.startsWith(_listFilePlayingToken) || disp.startsWith(_listFileLoopedToken)){
				action = JSyn.STOP;
			}
			
			// While a stream toggle is on, the played entry becomes that oscillator's streamed
			// source. Its loaded token is replaced by a stream token. A stop streams nothing.
			if(_modPartIndex != -1 && action != JSyn.STOP){
				_ui._sampleTB[_modPartIndex].setSelected(true);
				_ui.resetButtonRow(_modPartIndex, _ui._sampleTB[_modPartIndex]);
				removeOscLoadToken(_modPartIndex);
				addOscToken(_modPartIndex, index, _listFileStreamToken);
			}	
		}

		File file = (File)_ui._list.getListData().get(index);

		
		if(action == JSyn.STOP){
			// Fades the channel before JSyn receives the stop.
			handleIndexStop(file);
		}
		
		_ui._jsyn.handleFile(file, action, index, _modPartIndex);
	}
	
	/**
	 * Sends STOP for every index. handleIndexAction skips the token check for STOP, so JSyn gets a
	 * stop even for entries that are not playing. The first exception ends the loop.
	 */
	public void stopAll(){
		int size = _ui._list.getListData().size();
		try{
			for (int i = 0; i < size; i++){
				handleIndexAction(i, JSyn.STOP);
			}
		}catch (Exception err){
			err.printStackTrace();
		}
	}
	
	public void handleIndexStop(File file){
		MixerChannelInfo mci = _ui._jsyn.getSoundFileMixer().getInfoFromFile(file);
		if (mci != null){
			// Sets the file's left mixer channel to zero volume, then pauses briefly
			// (SFUtilities.sleep(80)) before the stop is issued.
			int mChanL = mci.getChannelID() * 2;
			_ui._jsyn.getSoundFileMixer().setChannelVolume(mChanL, 0.0);
			SFUtilities.sleep(80);
		}
	}
	
	/*************
	* JSYN MIXEREVENT HANDLERS
	**************/

	public void handleChannelStart(MixerEvent e){

		try{
			// Parameter 0 is the list index and parameter 1 the sample-reader channel.
			int listIndex = ((Integer)e.getParam(0)).intValue();
			int channel = ((Integer)e.getParam(1)).intValue();

			// The new channel takes its gain and pan from the current slider positions.
			setChannelGain(channel);
			setChannelPan(channel);
		
			Vector dispData = _ui._list.getListDisplayData();
			String name = dispData.get(listIndex).toString();
		
			// A looped event adds the looped token and any other event adds the playing token,
			// placed in front of the current display name.
			String token = (e.getType() == MixerEvent.CHANNEL_LOOPED) ? _listFileLoopedToken : _listFilePlayingToken;
			dispData.set(listIndex, token + name);

			_ui._list.getList().setSelectedIndex(listIndex);
			_ui._list.update();
			
			// Fires the list's selection event again so that selection handling sees the new token
			// and binds the sliders to this channel.
			_ui._list.sendSelectionEvent();
			
			handlePitchFollowChannelState(true, channel);
			
		}catch(Exception err){
			Debug.trace(err.toString());
		}

	}

	/**
	 * true connects the pitch follower to this channel's sample-reader output; false resets its
	 * input.
	 */
	public void handlePitchFollowChannelState(boolean state, int channel) throws Exception{
		if (state){
			SynthOutput out = _ui._jsyn.getSoundFileMixer().getSampleReader(channel).getOutput();
			_ui._jsyn.getPitchFollower().connectInput(out);
		}else{
			_ui._jsyn.getPitchFollower().resetInput();
		}
	}

	public void handleChannelStop(MixerEvent e){
		int listIndex = ((Integer)e.getParam(0)).intValue();
		handleChannelStop(listIndex);
	}

	public void handleChannelStop(int listIndex){
		
		try {
			
			Vector dispData = _ui._list.getListDisplayData();
			String name = dispData.get(listIndex).toString();
		
			// Strips the playing, looped and stream tokens. removeStreamToken may also click the
			// oscillator play toggle.
			name = SFUtilities.strRemove(_listFilePlayingToken, name);
			name = SFUtilities.strRemove(_listFileLoopedToken, name);
			name = removeStreamToken(name);
		
			dispData.set(listIndex, name);

			_ui._list.update();
			
			// If the stopped entry is selected, the sliders stop targeting its channel.
			if (_ui._list.getList().getSelectedIndex() == listIndex)
				setSelectedMixerChan(-1);
				
		}catch(Exception err){
			err.printStackTrace();
		}

	}
	
	public void setListFileVolume(int value){
		if(_selectedMixerChan != -1)
			_ui._jsyn.getSoundFileMixer().setChannelVolume(_selectedMixerChan, (double)value / (double)100);
	}
	
	public void setListFilePan(double value){
		if(_selectedMixerChan != -1)
			_ui._jsyn.getSoundFileMixer().setChannelPan(value);
	}
	
	
	public void setChannelGain(int srChan){
		// srChan is a sample-reader channel, and its left mixer channel is twice that.
		int mChanL = srChan * 2;
		
		double gain = _ui._mixerS[2].getValue() / (double)100;
		_ui._jsyn.getSoundFileMixer().setChannelVolume(mChanL, gain);
	}
	
	public void setChannelPan(int srChan){
		int mChanL = (srChan * 2);
		
		int value = _ui._mixerS[4].getValue();
		// Inverse of the mapping in handleSFListSelect: slider 75 gives 0.75 * 2 - 1 = 0.5.
		double pan = ((double)value / (double)100) * 2 - 1;
		
		// The focus must be set first, because setChannelPan pans the focused channel.
		_ui._jsyn.getSoundFileMixer().setPanFocus(mChanL);
		
		_ui._jsyn.getSoundFileMixer().setChannelPan(pan);  
	}
	
	public void setSelectedMixerChan(int chan){
		_selectedMixerChan = chan;
		// Passing -1 clears the selection but leaves the mixer's pan focus unchanged.
		if (chan != -1)
			_ui._jsyn.getSoundFileMixer().setPanFocus(chan);
	}
	
	public int getSelectedMixerChan(){
		return _selectedMixerChan;
	}
	
	
	/******************************
	* OSCILLATOR/CARRIER LOAD METHODS
	*******************************/
	
	public void loadSampleFromSelection(int which){ 
		loadSampleFromSelection(which, -1);
	}
	
	public void loadSampleFromSelection(int which, int modPartID){ 
		// An empty list returns without loading anything.
		if (_ui._list.getListData().isEmpty()) 
			return;
		
		try{
			
			int index = _ui._list.getList().getSelectedIndex();
			
			loadSample(which, getFileFromIndex(index), index);
			
		}catch(Exception err){
			Debug.trace("loadSampleFromSelection: " + err.toString());
		}
	}	
	
	private File getFileFromIndex(int index){
		// Vector.get throws for -1 or any index past the end.
		return (File)_ui._list.getListData().get(index);
	}
	
	
	public void loadSample(int which, File snd) throws Exception{
		loadSample(which, snd, -1);
	}
	
	/**
	 * A listIndex of -1 means the file's place in the list is not known. Loading runs on a
	 * SampleLoader thread, so this returns at once.
	 */
	public void loadSample(int which, File snd, int listIndex) throws Exception{
		if (snd != null){
			setSampleLoadingInfo(snd.getName(), "Loading...");
			SampleLoader sl = new SampleLoader(which, snd, listIndex);
			sl.start();			
		}else{
			Debug.trace("ERROR in loadSample, SoundFile is null");
		}
	}
		
	private void setSampleLoadingInfo(String name, String loadText) throws Exception{
		Vector tempInfo = new Vector();
		tempInfo.add(name);
		tempInfo.add(loadText);			
		_ui._sndInfoPanel.clear();
		// Shows the file name and status text in the highlight colour until real info replaces it.
		_ui._sndInfoPanel.setInfo(tempInfo, _ui._sndInfoPanel.getHighlightColor());  
	}
		
	public void setSampleFileInfo(int which, File snd, int listIndex, SoundFile sf){
		SoundFileInfo info = sf.getInfo();
		
		// A file with zero channels is treated as a failed load, so no toggle or token changes.
		if(info.getChannels() == 0){
			return;
		}else{
			_ui._sampleTB[which].setSelected(true);

			_ui.resetButtonRow(which, _ui._sampleTB[which]);
	
			if (!_ui._list.getListData().contains(snd)){
				// A new file is appended, so an unknown index becomes the old size; with 3 entries
				// it gets index 3.
				if (listIndex == -1){
					listIndex = _ui._list.getListData().size();
				}
				_ui._list.addItem(snd, snd.getName(), info);
			}else{
				if (listIndex == -1){
					// For a file already in the list with an unknown index, the index is found by
					// selecting its name.
					_ui._list.getList().setSelectedValue(snd.getName(), true);
					listIndex = _ui._list.getList().getSelectedIndex();
				}
				updateDescription(listIndex, info);
			}
			// Marks this entry with the oscillator's loaded token. addOscToken first removes that
			// token from any other entry.
			addOscToken(which, listIndex, _listFileLoadedToken);
		}
	}
	
	public void updateDescription(int listIndex, SoundFileInfo info){ 
		Vector descData = _ui._list.getListDescriptionData();
		// Replaces the stored description at that index and shows it highlighted.
		descData.setElementAt(info, listIndex);			
		_ui._sndInfoPanel.setInfo(info, true); 
	}
		
	/**
	 * Whatever token the caller passes is what gets written after the oscillator token.
	 */
	private void addOscToken(int which, int listIndex, String token){
		
		String whichNameToken = "";
		// 0 selects the oscillator token and 1 the carrier token. Any other value leaves an empty
		// prefix.
		switch(which){
			case 0:
				whichNameToken = _listFileIsOscToken;
				break;
			case 1:
				whichNameToken = _listFileIsCarrierToken;
				break;
		}
		
		Vector dispData = _ui._list.getListDisplayData();
		// Strips the joined token from every entry, so at most one entry carries it for each
		// oscillator. The target entry's stream tokens are then removed before the new prefix is
		// added.
		dispData = SFUtilities.removeStringFromVector(dispData, whichNameToken + token); //first strip this token from any entry that already has it
		String name = (String)dispData.get(listIndex);
		name = removeStreamToken(name);
	
		dispData.set(listIndex, whichNameToken + token + name);
		_ui._list.getList().setSelectedIndex(listIndex); 
		_ui._list.update();
	}

	public void removeOscLoadToken(int which){
		removeOscLoadToken(which, _listFileLoadedToken);
	}
	
	public void removeOscLoadToken(int which, String token){
		Vector dispData = _ui._list.getListDisplayData();
		// Skips the work when the list has no entries.
		if (!dispData.isEmpty()){
			String whichNameToken = "";
			// Maps which to the oscillator or carrier token, the same way addOscToken does.
			switch(which){
				case 0:
					whichNameToken = _listFileIsOscToken;
					break;
				case 1:
					whichNameToken = _listFileIsCarrierToken;
					break;
			}
			dispData = SFUtilities.removeStringFromVector(dispData, whichNameToken + token);
			_ui._list.update();
		}
	}
	
	private String removeStreamToken(String name){
		// Called by addOscToken and handleChannelStop, so the toggle check below can run on either
		// path.
		name = SFUtilities.strRemove(_listFileIsOscToken + _listFileStreamToken, name);
		name = SFUtilities.strRemove(_listFileIsCarrierToken + _listFileStreamToken, name);
		
		//if osc play mode is on and the streaming mod part uses the sample wave type,
		//turn osc play mode off as well
		if (_ui._oscPlayTB.isSelected() && _modPartIndex != -1){
			if(_ui._jsyn.getModulator().getWaveType(_modPartIndex) == WaveTable.STREAM){
				// doClick fires the toggle's own listeners as a user click would.
				_ui._oscPlayTB.doClick();
			}
		}
		
		return name;
	}

	public void setSelection(int listIndex){
		_ui._list.getList().clearSelection();
		// An index of -1 falls back to the first entry.
		if (listIndex == -1){
			listIndex = 0;
		}
		_ui._list.getList().setSelectedIndex(listIndex);  
		_ui._list.update();
	}
	
	//loading handlers
	
	class SampleLoader extends Thread{
		int which;
		File snd;
		int listIndex;
		
		SampleLoader(int which, File snd, int listIndex){
			this.which = which;
			this.snd = snd;
			this.listIndex = listIndex;
		}
		
		/**
		 * Loads on its own thread, then updates the list and panels on the event thread. On
		 * failure the selection falls back to the first entry.
		 */
		public void run(){
			try{
				// The load runs on this thread. invokeAndWait then blocks until the list and
				// panels are updated on the event thread.
				final SoundFile sf = _ui._jsyn.loadSample(which, snd);
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){
						_ui.setJSynModDepth();
						// A null SoundFile skips the info update, but the selection and load
						// buttons are still updated.
						if(sf != null) 
							setSampleFileInfo(which, snd, listIndex, sf);
						// Without a list index, the file's place in the list is selected.
						if (listIndex == -1)
							listIndex = _ui._list.getListData().indexOf(snd);
						setSelection(listIndex);
						if (_ui.getSamplerPanel() != null){
							_ui.getSamplerPanel().resetLoadButtons(which);
						}
					}
				});
			}catch(Exception err){
				Debug.trace("SampleLoader.run() " + err.toString());
				SwingUtilities.invokeLater(new Runnable(){ public void run(){ setSelection(0); }});
			}
		}
	}

	/**
	 * Loads into the sampler panel and then updates the entry's description.
	 */
	class SamplerLoader extends Thread{
		int which;
		File snd;
		int listIndex;
		int whichSampler;
		
		SamplerLoader(File snd, int listIndex, int whichSampler){
			this.snd = snd;
			this.listIndex = listIndex;
			this.whichSampler = whichSampler;
		}
		
		public void run(){
			try{
				// The returned info replaces the description at the stored list index. Unlike
				// SampleLoader, this calls the UI updates directly from the loader thread.
				SoundFileInfo info = _ui.getSamplerPanel().loadSample(snd, whichSampler);
				
				updateDescription(listIndex, info);
			}catch(Exception err){
				Debug.trace("SamplerLoader.run() " + err.toString());
				// After a failure, the first list entry is selected.
				setSelection(0);
			}
		}
	}
}
