// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.eio;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/** Opens URLs in the system's browser through java.awt.Desktop. */
public class FileManager {
	public static void openURL(String url) throws IOException {
		if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			throw new IOException("no browser to open " + url);
		}
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (URISyntaxException err) {
			throw new IOException(err.toString());
		}
	}
}
