// Stand-in for this interface of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.mrj;

/** Told when the Finder asks the application to open a file. */
public interface MRJOpenDocumentHandler {
	public void handleOpenFile(java.io.File file);
}
