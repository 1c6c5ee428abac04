/*
 * Holds an item id, a channel id, a description and a channel count, set together through setInfo
 * and read back by the getters or toString.
 */
package com.galdetia.jsyn;

public class MixerChannelInfo {

	String _desc;
	int _itemID=0;
	int _channelID = 0;
	int _numChannels=0;
	
	public MixerChannelInfo() { }
	
	public MixerChannelInfo(int id,int chan,String desc,int numChannels) {
		setInfo(id,chan,desc,numChannels);
	}

	/**
	 * This short form resets the description to an empty string and the channel count to zero.
	 */
	public void setInfo(int id,int chan) { setInfo(id,chan,"",0); }
	
	public void setInfo(int id, int chan,String desc,int numChannels) {
		_itemID = id;
		_channelID = chan;
		_desc = desc;
		_numChannels = numChannels;
    }
	
	public int getID() { return _itemID; } 
	public int getChannelID() { return _channelID; } 
	public int getNumChannels() { return _numChannels; }
	public String getDescription() { return _desc; }
	
	public String toString() {
		String s = "MixerChannelInfo: "
			+ "ID " + _itemID
			+ " channel (" + _channelID + ")"
			+ " description: " + _desc
			+ " numChannels: " + _numChannels;
		return s;
	}
	
}
