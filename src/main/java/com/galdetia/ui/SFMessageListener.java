package com.galdetia.ui;

import java.util.EventListener;

/**
 * Listener for the buttons of an SFMessageFrame, such as MESSAGE_QUIT.
 */
public interface SFMessageListener extends EventListener {
	public void handleMessage(int type);
}
