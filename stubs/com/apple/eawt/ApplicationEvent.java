// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.eawt;

/** One application menu or Finder event: the file it names (if any) and whether it was handled. */
public class ApplicationEvent {
	private String _filename;
	private boolean _handled = false;

	public ApplicationEvent(String filename) {
		_filename = filename;
	}

	public String getFilename() {
		return _filename;
	}

	public void setHandled(boolean handled) {
		_handled = handled;
	}
}
