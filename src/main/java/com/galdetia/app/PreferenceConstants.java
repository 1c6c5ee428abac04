/*
 * String constants for preference keys, grouped into general, audio device, palette, MIDI control
 * and online settings; most values equal their constant names.
 */
package com.galdetia.app;

public interface PreferenceConstants {
	
	public static final String PKEY_SHOW_TOOLTIPS = "PKEY_SHOW_TOOLTIPS";
	public static final String PKEY_CONFIRM_QUIT = "PKEY_CONFIRM_QUIT";
	public static final String PKEY_SAVE_STATE_ON_QUIT = "PKEY_SAVE_STATE_ON_QUIT";
	/**
	 * Unlike its neighbours, this value is a file name rather than a key, and it ends in the .sf
	 * extension.
	 */
	public static final String PKEY_SAVE_STATE_FILENAME = "default.sf";
	
	/* 
	 * Audio properties
	 */
	public static final String PKEY_NORMALIZE_AUDIO = "PKEY_NORMALIZE_AUDIO";
	public static final String PKEY_NORMALIZE_RECORDED_AUDIO = "PKEY_NORMALIZE_RECORDED_AUDIO";
	public static final String PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST = "PKEY_ADD_CAPTURED_AUDIO_TO_PLAYLIST";
	public static final String PKEY_RECORD_CHANNELS = "PKEY_RECORD_CHANNELS";
	public static final String PKEY_SAMPLE_CHANNELS = "PKEY_SAMPLE_CHANNELS";
	
	public static final String PKEY_OUTPUT_DEVICE = "PKEY_OUTPUT_DEVICE";
	public static final String PKEY_OUTPUT_DEVICE_CHANNELS = "PKEY_OUTPUT_DEVICE_CHANNELS";
	/**
	 * Not a key name like the others; its value is a single character.
	 */
	public static final String PKEY_DEVICE_CHANNEL_TOKEN = "-";
	
	public static final String PKEY_INPUT_DEVICE = "PKEY_INPUT_DEVICE";
	public static final String PKEY_INPUT_DEVICE_CHANNELS = "PKEY_INPUT_DEVICE_CHANNELS";
	public static final String PKEY_LINK_DEVICES = "PKEY_LINK_DEVICES";
	
	public static final String PKEY_PALLETTE_USAGE_STATE = "PKEY_PALLETTE_USAGE_STATE";
	public static final String PKEY_PALLETTE_SCOPE_STATE = "PKEY_PALLETTE_SCOPE_STATE";
	public static final String PKEY_PALLETTE_VUMETER_STATE = "PKEY_PALLETTE_VUMETER_STATE";
	
	/* MIDI Control */
	public static final String PKEY_MIDICTRL_COMPONENT = "PKEY_MIDICTRL_COMPONENT_";
	public static final String PKEY_MIDICTRL_INPUT_DEVICE = "PKEY_MIDICTRL_INPUT_DEVICE";
	public static final String PKEY_MIDICTRL_TOUCH_SENSITIVE = "PKEY_MIDICTRL_TOUCH_SENSITIVE";
	public static final String PKEY_MIDICTRL_NOTE_ON_ACTION = "PKEY_MIDICTRL_NOTE_ON_ACTION";
	public static final String PKEY_MIDICTRL_PITCH_BEND_ACTION = "PKEY_MIDICTRL_PITCH_BEND_ACTION";
	public static final String PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION = "PKEY_MIDICTRL_CHANNEL_PRESSURE_ACTION";
	
	/* Online preferences */
	public static final String PKEY_ONLINE_VERSION = "PKEY_ONLINE_VERSION";
	public static final String PKEY_NO_REMINDER_ONLINE_VERSION = "PKEY_NO_REMINDER_ONLINE_VERSION";
	
}
