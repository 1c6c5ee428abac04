// Stand-in for this class of Apple's Java runtime, so that Galdetia builds and runs here.
package com.apple.mrj;

import java.io.IOException;

/** Opens URLs in the system's browser (as com.apple.eio.FileManager does). */
public class MRJFileUtils {
	public static void openURL(String url) throws IOException {
		com.apple.eio.FileManager.openURL(url);
	}
}
