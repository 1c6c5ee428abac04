/*
 * Callback for RecorderEvents sent by InputRecorder.
 */
package com.galdetia.jsyn;

import java.util.EventListener;

public interface InputRecorderListener extends EventListener {

    public void handleInputRecorderStatus(RecorderEvent event);

}
