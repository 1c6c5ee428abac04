/*
 * Static helpers for a desktop audio tool: platform detection, paths for the application jar and
 * its resources, AWT file dialogs, file, stream and URL reading and writing, window placement,
 * small string and number formatting, and loading a properties file into a map. The members are
 * independent and keep no mutable shared state. The MAC and WIN flags are computed once when the
 * class loads, and several methods branch on MAC. The timecode, HTML and color helpers can be
 * chained: convertSecondsToTimecode uses roundDouble, and colorToHexString yields the hex value
 * that setHTMLString expects.
 */
package com.galdetia.util;

import com.apple.eio.FileManager;
import com.alletro.util.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.Vector;

public class SFUtilities {

    public final static String OS = System.getProperty("os.name");
    public final static String OS_VERSION = System.getProperty("os.version");

    /**
     * Both flags are fixed when the class is initialised, so later changes to system properties do
     * not affect them.
     */
    public static final boolean MAC = isMac();
    public static final boolean WIN = isWin();
    
    public static boolean isMac(){
        // A Mac is recognised only by the presence of the mrj.version system property, not by
        // os.name.
        if(System.getProperty("mrj.version") != null){
            return true;
        } else {
            return false;
        }
    }

    public static boolean isWin(){
        // This is a case-sensitive substring test on os.name, so any name containing "Win"
        // matches.
        if(OS.indexOf("Win") != -1){
            return true;
        } else {
            return false;
        }
    }

    public static URL getAppJarURL(String mainClass){
        return getAppJarURL(mainClass, null);
    }

    public static URL getAppJarURL(String mainClass, String theFile){
        URL url = null;
        try {
            // Returns null if the URL cannot be built. Without a file it names the jar's root.
            url = new URL("jar:file://" + getAppJarPath(mainClass, theFile == null ? "" : theFile));
        } catch (Exception err){
        }
        return url;
    }

    public static String getAppJarPath(String mainClass){
        return getAppJarPath(mainClass, null);
    }

    public static String getAppJarPath(String mainClass, String theFile){
        // The jar is assumed to be named after mainClass and to sit in the working directory. For
        // example, "Main" run from /cwd resolves to /cwd/Main.jar, and with theFile "a.txt" it
        // becomes /cwd/Main.jar!/a.txt.
        String theJar = mainClass + ".jar";
        File f = new File(theJar);
        String jarPath = f.getAbsolutePath();
        // conform to jar protocol "syntax"...
        if(theFile != null) jarPath += "!/" + theFile;
        Debug.trace("getAppJarPath() " + jarPath);
        return jarPath;
    }
    
    // resources are looked up in the parent of the working directory
    public static File getAppResourceFile(String mainClass, String theFile){
        // mainClass is not used here; the result depends only on theFile and the working
        // directory.
        return new File("../" + theFile);
    }
    
    public static File getFile(String dialogText, FilenameFilter filter) throws Exception {
        return getFile(dialogText, filter, "");
    }

    public static File getFile(String dialogText, FilenameFilter filter, String fileName) throws Exception {
        // A new, never-shown Frame is created as the owner on each call, because FileDialog needs
        // a parent frame.
        FileDialog fd = new FileDialog(new Frame(), dialogText, FileDialog.LOAD);
        fd.setFile(fileName);
        return handleFileDialog(fd, filter);
    }

    public static File putFile(String dialogText, FilenameFilter filter, String fileName) throws Exception {
        return putFile(dialogText, filter, fileName, null);
    }
    public static File putFile(String dialogText, FilenameFilter filter, String fileName, String dir) throws Exception {
        FileDialog fd = new FileDialog(new Frame(), dialogText, FileDialog.SAVE);
        if(fileName != null) fd.setFile(fileName);
        if(dir != null) fd.setDirectory(dir);
        return handleFileDialog(fd, filter);
    }

    private static File handleFileDialog(FileDialog fd, FilenameFilter filter) {
        File f = null;
        fd.setFilenameFilter(filter);
        // setVisible blocks until the user closes the dialog, because AWT file dialogs are modal.
        // If the user cancels, getFile returns null and the method returns null.
        fd.setVisible(true);
        if(fd.getFile() != null){
            f = new File(fd.getDirectory() + fd.getFile());
        }
        return f;        
    }

    public static void writeFile(File file, String data) throws IOException {
        // FileWriter replaces any existing contents and encodes with the platform default charset.
        FileWriter writer = new FileWriter(file);
        writer.write(data, 0, data.length());
        writer.close();
    }

    public static String getFileNameFromTime(String prefix, String ext) {

        SimpleDateFormat formatter;
        String dateString;

        // The pattern gives month, day and two-digit year, then a 12-hour hour, minutes and
        // seconds with no AM/PM marker.
        formatter = new SimpleDateFormat ("MMddyy-hhmmss");
        Date now = new Date();
        dateString = prefix + formatter.format(now) + "." + ext;
        return dateString;
    }

    // returns the upper-cased file extension, or "" if there is none
    public static String getFileType(File file) throws IOException {
        String typeString = "";
        if(MAC){
	}
	// Any value that is still blank falls back to the text after the last dot. For example,
	// "take.1.wav" gives "WAV", and a name with no dot gives "".
	if(typeString.trim().length() == 0){
            int dot = file.getName().lastIndexOf(".");
            if(dot != -1) typeString = file.getName().substring(dot + 1).toUpperCase(); 
	}
	return typeString;
    }
    public static File findFileFromCWD(String path) {
    	File file = new File(path);
    	
    	// if not found, resolve it relative to the directory four levels above the working directory
    	if (!file.exists()) {
	    	File wkdir = new File(System.getProperty("user.dir"));
	    	// The fallback path is returned whether or not it exists, so callers must still check
	    	// exists().
	    	File resolvedCWD = wkdir.getParentFile().getParentFile().getParentFile().getParentFile();
	    	path = resolvedCWD + "/" + path;
    	}
    	return new File(path);
    }
    
    public static void copyStreamToFile(InputStream in, FileOutputStream out) throws IOException {
		// The stream is copied in 1 KB chunks until end of stream. Both streams are closed
		// afterwards, so callers must not reuse them.
		byte[] buffer = new byte[1024];
		int read  = -1;
		while ( (read = in.read(buffer, 0, buffer.length)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		out.close();
    }
    public static String getStringFromFile(String path) throws FileNotFoundException, IOException  {
        RandomAccessFile raf = new RandomAccessFile(path, "r");
        // The whole file is read into one array sized by a cast of its length to int. The bytes
        // are decoded with the platform default charset.
        byte[] b = new byte[(int)raf.length()];
        raf.readFully(b);
        raf.close();
        return new String(b);
    }
    public static byte[] getURLBytes(URL theUrl) throws Exception {
	java.io.InputStream is = theUrl.openStream();
	java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();

	byte[] buffer = new byte[4096];
	int read = 0;

	// The loop stops on a read that returns 0 or less, not only on -1.
	while ( (read = is.read(buffer)) > 0) {
	    bos.write(buffer, 0, read);
	}
	byte[] dataBytes = bos.toByteArray();
	bos.close();
	is.close();

	return dataBytes;
    } // end getURLBytes(URL)

    public static void setAlertLocation(Component c){
        // KULDGE: adjusts the alert window to appear slightly above the
        // center
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // The component must already have its final size, for example after pack(). For a 400x200
        // component on a 1280x800 screen, x = 440 and y = 300 - 40 = 260.
        int w = c.getSize().width;
        int h = c.getSize().height;
        int x = (dim.width-w)/2;
        int y = (dim.height-h)/2 - 40;
        c.setLocation(x, y);
    } // end setAlertLocation()

    public static Vector removeStringFromVector(Vector in, String token) {
        Enumeration en = in.elements();
        // out is the same Vector as in, so the caller's Vector is changed in place and also
        // returned.
        Vector out = in;
        String newItem;
        int index;
        while(en.hasMoreElements()){
            Object item = en.nextElement();
            String tokenClass = token.getClass().getName();
            // Only elements whose class name matches that of token, which is a String, are edited.
            // In each one the first occurrence of token is removed.
            if (item.getClass().getName().equals(tokenClass)){
                newItem = strRemove(token, (String) item);
                if(newItem != null){
                    // indexOf finds the first element equal to item. set replaces it without
                    // structurally changing the Vector, so the enumeration keeps going.
                    index = out.indexOf(item);
                    out.set(index, newItem);
                }
            }
        } // end while
        return out;
    }

    public static double roundDouble(double in) {
        double out = 0.0;
        double mod = 1000.0;
        in = Math.round(in*mod);
        out = in/mod;
        return out;
    }

    public static String strRemove(String needle, String haystack){
        String out = haystack;
        // Only the first occurrence is removed. For example, removing "ab" from "xabab" gives
        // "xab". If there is no match, haystack itself is returned.
        int pos = haystack.indexOf(needle);
        if (pos != -1){
            out = haystack.substring(0, pos) + haystack.substring(pos + needle.length());
        }
        return out;
    }


    public static String setHTMLString(String in, String fontName, String size, String hcolor) {
        // hcolor is written after a "#", so it must be bare hex digits such as the output of
        // colorToHexString. size is inserted unquoted.
        return "<html><font face=\"" + fontName + "\" size=" + size + " color=\"#" + hcolor + "\">" + in + "</font></html>";
    } // end setHTMLString

    public static String fontSizeToHTMLSize(int size) {
        // The result is an HTML font size, where "3" is the default. Sizes 12, 13, 17, 20, 24 and
        // 28 or more match no branch and keep "3". For example, 15 gives "+1" and 9 gives "-2".
        String out = "3";
        if(size <= 10) {
            out = "-2";
            } else if(size > 10 && size < 12){
                out = "-1";
            } else if(size > 13 && size < 17){
                out = "+1";
            } else if(size > 17 && size < 20){
                out = "+2";
            } else if(size > 20 && size < 24){
                out = "+3";
            } else if(size > 24 && size < 28){
                out = "+4";
            }
        return out;
    } // end fontSizeToHTMLSize

    public static String colorToHexString(Color c){
        char [] hexDigits = { 
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

        int rgb = c.getRGB();
        // Only interested in the RGB values of the color
        // i.e, 6 hex digits appear in the solution
    
        char [] cdata = new char[6];

        // Each pass takes the lowest four bits, fills the string from the right and shifts, so the
        // alpha byte is never reached. For example, Color(255, 128, 0) has RGB 0xFFFF8000 and
        // yields "FF8000".
        for(int i = 0; i < 6; i ++) {
            cdata[5-i] = hexDigits[rgb & 0xf];
            rgb >>= 4;
        // Convert to NEXT hex digit
        }
        return new String(cdata);
    }
 
    public static double memoryUsed() {
        Runtime rt = Runtime.getRuntime();
        double free = rt.freeMemory();
        double total = rt.totalMemory();
        double used = total - free;
        // The result is the fraction of the heap the JVM currently holds that is in use, from 0 to
        // 1. It is not a fraction of the maximum heap.
        return used / total;
    } // end memoryUsed()

    public static void sleep(int msecs) {
        try {
            // An interruption ends the wait early and is swallowed.
            Thread.sleep(msecs);
        } catch (Exception err){
        }
    }
    
    public static void printByteArray(byte[] data) {
		String s = "";
		for (int i=0; i < data.length; i++) {
			// Bytes are printed as signed values, for example "0 (12)  1 (-3)  ".
			s += i + " (" + data[i] + ")  ";
		}
		Debug.trace(s);
	}
    
    public static Map getMapFromResourceFile(File file) throws Exception {
    	Map map = null;
    	// A missing file yields an empty synchronized map, not null. Values come from the
    	// properties format and so are Strings.
    	if (file.exists()) {
	    	PropertyResourceBundle res = new PropertyResourceBundle(new FileInputStream(file));
	    	if (res != null) {
	    		Enumeration en = res.getKeys();
	    		map = Collections.synchronizedMap(new HashMap());
	    		while (en.hasMoreElements()) {
	    			String key = (String)en.nextElement();
	    			Object value = res.handleGetObject(key);
	    			map.put(key, value);
	    		}
	    	}
    	} else {
    		map = Collections.synchronizedMap(new HashMap());
    	}
    	return map;
    }
    
    public static void getURL(String url) {
        // On non-Mac systems this method does nothing.
        if (MAC) {
            try {
                FileManager.openURL(url);
            } catch (IOException err){
                Debug.trace("getURL: " + err.toString());
            }
        }
    }
    
    // converts seconds into a variable-length hh:mm:ss format
    public static String convertSecondsToTimecode(double ts) {
    	double hr     = Math.floor(ts / 3600);
    	// For example, 3725.5 gives hr = 1, rawsec = 125.5, min = 2 and sec = 5.5, which produces
    	// "01:02:05.5".
    	double rawsec = (ts - (hr * 3600));
    	double sec    = Math.floor(rawsec);
    	double min    = Math.floor(sec / 60); 
    	      sec    = roundDouble(rawsec - (min * 60));
    	int h = (int)hr;
    	int m = (int)min;
    	// sec is a double, so whole seconds still show a decimal. For example, 65 gives "01:05.0".
    	// Hours appear only when there is at least one full hour.
    	String secs = ""+sec;
    	String mins = ""+m;
    	if (m < 10) { mins = "0" + m;}
    	if (sec < 10) { secs = "0"+sec; }
    	String out = mins +":"+secs;
    	if (h > 0) {
    		String hrs = ""+h;
    		if (h < 10) { hrs = "0"+h; }
    		out=hrs+":"+out;
    	}
    	return out;
    }

} // end class
