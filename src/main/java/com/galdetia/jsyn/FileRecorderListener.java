/*
 * Callback for RecorderEvents sent by FileRecorder.
 */
package com.galdetia.jsyn;

import java.util.EventListener;

public interface FileRecorderListener extends EventListener {

    public void handleFileRecorderStatus(RecorderEvent event);

}
