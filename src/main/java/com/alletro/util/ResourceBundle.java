package com.alletro.util;

import com.galdetia.ui.SFSlider;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * Finds and reads resources associated with an application. Resources
 * include strings of text and URLs that point to related data such as
 * images. If a resource string cannot be found then the methods
 * return null or a default value. Messages containing keywords (as
 * specified in a <code>MessageFormat</code>) can be formatted with
 * <code>formatMessage</code>.
 *
 * <p>
 * <code>ResourceBundle</code> is a wrapper around a
 * <code>java.util.ResourceBundle</code> which is used to retrieve
 * strings. The name of the bundle is defined once, when the
 * <code>ResourceBundle</code> is created, and Swing components can
 * be built directly from the keys found in the bundle.
 *
 * @see java.util.ResourceBundle
 * @see java.text.MessageFormat
 */
public class ResourceBundle {

    /**
     * Created on first use by getFormatter.
     */
    private MessageFormat _formatter;

    /**
     * Base for relative icon and URL values; while null, getURL and root-based getIcon return
     * null.
     */
    private URL _root;
    private JarFile _jarFile;
    /**
     * All lookups go through this bundle; keys are a resource name plus a suffix, so "ok" with
     * "Text" reads "okText".
     */
    private java.util.ResourceBundle _resources;
    /**
     * When set, applied to every component before its own "Font" resource.
     */
    private Font _globalFont;

    /**
     * Create resource bundle.
     * @param bundleName is a String that specifies the name of bundle to use.
     * @param locale is the Locale for the bundle.
     */
    public ResourceBundle(String bundleName, Locale locale) {
        // getBundle throws MissingResourceException when no bundle exists for the name, so
        // construction fails instead of yielding an empty bundle.
        _resources = java.util.ResourceBundle.getBundle(bundleName, locale);
    }

    /**
     * Set the root URL for the bundle. When files for the
     * bundle are specified by URL they should be relative to home
     * directory of the application.
     */
    public void setRoot(URL root) {
        _root = root;
    }

    /**
     * Return the root URL that's is used when a relative
     * URL is specified.
     */
    public URL getRoot() {
        return _root;
    }

    /**
     * Add a JAR File to be used when getting references to
     * Icons (ImageIcon) for GUI components.
     */
    public void setJar(String fileName) {
        try {
            // If the JAR cannot be opened the exception is dropped and the previous value,
            // initially null, stays, so getIcon keeps using the root URL.
            _jarFile = new JarFile(fileName);
        } catch (IOException ex) {
        }
    }

    /**
     * Get the JAR file.
     */
    public JarFile getJar() {
        return _jarFile;
    }

    /**
     * Return locale information for the resource bundle.
     */
    public Locale getLocale() {
        return _resources.getLocale();
    }

    /**
     * Retrieve the string associated with a tag.
     * If the tag isn't found then null is returned.
     *
     * @return null if no string can be retrieved.
     */
    public String getString(String key) {
        try {
            // A missing key becomes null instead of MissingResourceException; every typed getter
            // below relies on this to fall back to its default.
            return _resources.getString(key);
        } catch(MissingResourceException ex) {
            return null;
        }
    }

    /**
     * Returns a boolean value associated
     * with this key.  Returns true only if the associated string is
     * "yes," "true," or "on" (ignoring case).
     *
     * @param key String identifier.
     *
     * @return true if this boolean value is true.
     */
    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Returns a boolean value associated
     * with this key.  Returns true only if the associated string is
     * "yes," "true," or "on" (ignoring case).
     *
     * @param key String identifier.
     * @param defaultValue will be used if the key is not defined
     *	in the bundle.
     *
     * @return true if this boolean value is true.
     */
    public boolean getBoolean(String key, boolean defaultValue) {

        String value = getString( key );
        if (value == null) {
            return defaultValue;
        }

        // Trimmed and lower-cased first, so " Yes " counts as true.
        value = value.trim().toLowerCase();
        if (value.equals("yes") || value.equals("true") || value.equals("on")) {
            return true;
        } else {
            // Every value other than yes, true or on ends in false; values that are not no, false
            // or off are reported here first.
            Debug.dAssert((value.equals("no") || value.equals("false") || value.equals("off")),
                    "Value " + value + " undefined for boolean keys.");
        }

        return false;
    }

    /**
     * Returns an integer value associated with this key.
     *
     * @param tag String identifier.
     * @return The default if tag can't be found.
     */
    public int getInteger(String tag, int defaultValue) {

        String str = getString( tag );
        if (str == null) {
            return defaultValue;
        }

        try {
            // Surrounding spaces are removed; a value that does not parse, such as "4.5" or an
            // empty string, returns the default just like a missing key.
            return Integer.parseInt( str.trim() );
        } catch(Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Return a floating value associated with this key.
     *
     * @param tag String identifier.
     * @return The default if tag can't be found.
     */
    public float getFloat(String tag, float defaultValue) {

        String str = getString( tag );
        if (str == null) {
            return defaultValue;
        }

        try {
            return Float.parseFloat( str.trim() );
        } catch(Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Return an integer array for the key.
     */
    public int[] getIntArray(String tag) {

        String str = getString( tag );
        if (str == null) {
            return null;
        }

        try {

            // Count how many integers are in this string.
            int count = 0;
            // Counts the commas after position 0; n commas give n + 1 values, so "3, 7,12" has two
            // commas and yields {3, 7, 12}.
            int index = str.indexOf( ',' );
            while (index > 0) {
                count++;
                index = str.indexOf( ',', index + 1 );
            }

            // Construct the array.
            int [] array = new int[ count + 1 ];
            int prev = 0;
            index = str.indexOf( ',' );
            for (int i = 0; index > 0; i++) {
                String val = str.substring( prev, index );
                // Each piece is trimmed before parsing; one piece that is not an integer makes the
                // whole call return null through the catch below.
                array[i] = Integer.parseInt( val.trim() );
                prev = index + 1;
                index = str.indexOf( ',', index + 1 );
            }
            // The text after the last comma, or the whole string when there is none, fills the
            // final slot, so "5" yields {5}.
            array[count] = Integer.parseInt( str.substring( prev ).trim() );
            return array;
        } catch(Exception ex) {
            return null;
        }
    }

    /**
     * Return a string array for the key.
     */
    public String[] getStringArray(String tag) {

        String str = getString( tag );
        if (str == null) {
            return null;
        }

        try {

            // Count how many entries are in this string.
            int count = 0;
            // As in getIntArray, n commas give n + 1 entries, so "a,b,c" gives three.
            int index = str.indexOf( ',' );
            while (index > 0) {
                count++;
                index = str.indexOf( ',', index + 1 );
            }

            // Construct the array.
            String [] array = new String[ count + 1 ];
            int prev = 0;
            index = str.indexOf( ',' );
            for (int i = 0; index > 0; i++) {
                array[i] = str.substring( prev, index );
                prev = index + 1;
                index = str.indexOf( ',', index + 1 );
            }
            array[count] = str.substring( prev ).trim();
            return array;
        } catch(Exception ex) {
            return null;
        }
    }

    /**
     * Retrieve a URL that resides in the home
     * directory for the application.  The string
     * associated with <code>key</code> is assumed to
     * point to a file in the home directory.
     *
     * @return null if the tag is not found.
     */
    public URL getURL(String key) {
        return getURL(_root, key);
    }

    /**
     * Retrieve a URL from a string.
     *
     * @param root The root to use when the string doesn't
     * specific a full URL.
     * @param key A string identifier for the URL.
     *
     * @return null if the tag is not found.
     */
    public URL getURL(URL root, String key) {

        String value = getString( key );
        // Without a root no URL is built, even for an absolute value; with a root, a relative
        // value is resolved against it and an absolute one replaces it.
        if (value == null || root == null) {
            return null;
        }

        try {
            return new URL( root, value );
        } catch(MalformedURLException ex) {
            return null;
        }
    }

    /**
     * @return a reference to an Icon for the tag, read from the JAR
     * file if one is set, otherwise relative to the root URL.
     */
    public Icon getIcon(String key) {
        // When a JAR is set it is the only source for icons; a key whose entry is absent from the
        // JAR gives null without trying the root URL.
        if (_jarFile != null) {
            return getIcon(_jarFile, key);
        } else {
            return getIcon(_root, key);
        }
    }

    /**
     * @return a reference to an Icon for the tag.
     */
    public Icon getIcon(URL root, String key) {

        URL url = getURL( root, key );
        if (url != null) {
            return new ImageIcon( url );
        }

        return null;
    }

    /**
     * Get an icon from a JAR file.
     */
    public Icon getIcon(JarFile jarFile, String key) {

        Debug.dAssert(jarFile != null);
        String filename = getString( key );
        if (filename == null) {
            return null;
        }

        try {
            JarEntry entry = jarFile.getJarEntry( filename );
            if (entry == null) {
                return null;
            }

            // The entry is read completely into an array sized from the JAR entry; an IOException,
            // including a short read from readFully, makes the method return null.
            byte [] imageData = new byte[(int)entry.getSize()];
            DataInputStream stream = new DataInputStream(
                jarFile.getInputStream( entry ) );
            stream.readFully( imageData, 0, imageData.length );
            stream.close();

            return new ImageIcon( imageData );
        } catch(IOException ex) { 
        }

        return null;
    }

    /**
     * Get a point associated with the tag.
     */
    public Point getPoint(String key) {

        String str = getString(key);
        if (str == null) {
            return null;
        }

        // The first separator type found wins, in the order comma, 'x', space: "640x480" gives
        // (640, 480), and "10, 20" splits on the comma and trims to (10, 20). A value with no
        // separator gives null.
        int i = str.indexOf(",");
        if (i == -1) {
            i = str.indexOf("x");
        }
        if (i == -1) {
            i = str.indexOf(" ");
        }
        if (i == -1) {
            return null;
        }

        // new Integer throws NumberFormatException for a non-numeric part; it is not caught here,
        // unlike in getInteger.
        int x = new Integer(str.substring(0,i).trim()).intValue();
        int y = new Integer(str.substring(i+1).trim()).intValue();
        return new Point(x, y);
    }

    /**
     * Create a dimension for a tag. The resource must be of the
     * form #,# or #x# or # #.
     */
    public Dimension getDimension(String key) {

        String str = getString(key);
        if (str == null) {
            return null;
        }

        // Same separator rules as getPoint; a value with no separator gives null, while
        // non-numeric parts throw NumberFormatException.
        int i = str.indexOf(",");
        if (i == -1) {
            i = str.indexOf("x");
        }
        if (i == -1) {
            i = str.indexOf(" ");
        }
        if (i == -1) {
            return null;
        }

        int x = new Integer(str.substring(0,i).trim()).intValue();
        int y = new Integer(str.substring(i+1).trim()).intValue();
        return new Dimension(x, y);
    }

    /**
     * Retrieve an integer for an orientation.
     */
    public int getOrientation(String tag) {
        String str = getString( tag );
        if (str == null) {
            return SwingConstants.VERTICAL;
        }

        str = str.trim().toLowerCase();
        if (str.equals("vertical")) {
            return SwingConstants.VERTICAL;
        } else if (str.equals("horizontal")) {
            return SwingConstants.HORIZONTAL;
        }

        Debug.dAssert("Illegal alignment: " + str);
        return 2;
    }

    /**
     * Retrieve an integer for an alignment. Valid values for
     * are:
     *
     * <blockquote>
     * <table border=1>
     * <tr> <td> Value </td> <td> Alignment </td> </tr>
     * <tr> <td> center </td> <td> CENTER </td> </tr>
     * <tr> <td> bottom </td> <td> BOTTOM </td> </tr>
     * <tr> <td> east </td> <td> EAST </td> </tr>
     * <tr> <td> left </td> <td> LEFT </td> </tr>
     * <tr> <td> north </td> <td> NORTH </td> </tr>
     * <tr> <td> northeast </td> <td> NORTH_EAST </td> </tr>
     * <tr> <td> northwest </td> <td> NORTH_WEST </td> </tr>
     * <tr> <td> right </td> <td> RIGHT </td> </tr>
     * <tr> <td> south </td> <td> SOUTH </td> </tr>
     * <tr> <td> southeast </td> <td> SOUTH_EAST </td> </tr>
     * <tr> <td> southwest </td> <td> SOUTH_WEST </td> </tr>
     * <tr> <td> top </td> <td> TOP </td> </tr>
     * <tr> <td> west </td> <td> WEST </td> </tr>
     * </table>
     * </blockquote>
     */
    public int getAlignment(String tag) {

        String str = getString( tag );
        if (str == null) {
            // A missing key gives LEFT; each diagonal accepts both spellings, such as "northeast"
            // and "north_east".
            return SwingConstants.LEFT;
        }

        str = str.trim().toLowerCase();
        if (str.equalsIgnoreCase("bottom")) {
            return SwingConstants.BOTTOM;
        } else if (str.equalsIgnoreCase("center")) {
            return SwingConstants.CENTER;
        } else if (str.equalsIgnoreCase("east")) {
            return SwingConstants.EAST;
        } else if (str.equalsIgnoreCase("left")) {
            return SwingConstants.LEFT;
        } else if (str.equalsIgnoreCase("north")) {
            return SwingConstants.NORTH;
        } else if (str.equalsIgnoreCase("northeast") || str.equalsIgnoreCase("north_east")) {
            return SwingConstants.NORTH_EAST;
        } else if (str.equalsIgnoreCase("northwest") || str.equalsIgnoreCase("north_west")) {
            return SwingConstants.NORTH_WEST;
        } else if (str.equalsIgnoreCase("right")) {
            return SwingConstants.RIGHT;
        } else if (str.equalsIgnoreCase("south")) {
            return SwingConstants.SOUTH;
        } else if (str.equalsIgnoreCase("southeast") || str.equalsIgnoreCase("south_east")) {
            return SwingConstants.SOUTH_EAST;
        } else if (str.equalsIgnoreCase("southwest") || str.equalsIgnoreCase("south_west")) {
            return SwingConstants.SOUTH_WEST;
        } else if (str.equalsIgnoreCase("top")) {
            return SwingConstants.TOP;
        } else if (str.equalsIgnoreCase("west")) {
            return SwingConstants.WEST;
        }

        // Unknown values are reported to Debug.dAssert, and LEFT is returned once that call
        // returns.
        Debug.dAssert("Illegal alignment: " + str);
        return SwingConstants.LEFT;
    }

    /**
     * Get a color entry.
     */
    public Color getColor(String key) {
        String str = getString( key );
        if (str == null) {
            return null;
        }

        return Util.getColor(str);
    }

    /**
     * Get a font for a string.
     */
    public Font getFont(String key) {

        String str = getString( key );
        if (str == null) {
            return null;
        }

        // Syntax should be NAME,SIZE,STYLE
        int i = str.indexOf(",");
        if (i == -1) {
            return null;
        }

        int j = str.indexOf(",", i + 1);
        if (j == -1) {
            return null;
        }

        // For "Dialog,12,bold" the name is "Dialog", the size 12 and the style BOLD; the name is
        // taken untrimmed.
        String name = str.substring(0, i);
        // A size that is not an integer throws NumberFormatException to the caller.
        int size = new Integer(str.substring(i + 1, j).trim()).intValue();
        // The style is compared without trimming, so it must follow the second comma directly;
        // anything unmatched, including " bold", gives PLAIN.
        String styleStr = str.substring(j + 1);

        int style = Font.PLAIN;
        if (styleStr.equalsIgnoreCase("italic")) {
            style = Font.ITALIC;
        } else if (styleStr.equalsIgnoreCase("bold")) {
            style = Font.BOLD;
        } else if (styleStr.equalsIgnoreCase("bold+italic") ||
                   styleStr.equalsIgnoreCase("italic+bold")) {
            style = Font.BOLD + Font.ITALIC;
        }

        return new Font(name, style, size);
    }

    /**
     * Set a font that is applied to every component whose
     * properties are set, unless the component has its own
     * font resource.
     */
    public void setGlobalFont(Font f) {
        _globalFont = f;
    }

    /**
     * Get the global font.
     */
    public Font getGlobalFont() {
        return _globalFont;
    }

    /**
     * Read the resources associated with a label and create
     * and return a JLabel.
     */
    public JLabel getLabel(String rName) {

        String text = getString(rName + "Text");
        Icon icon = getIcon(rName + "Image");

        // A label with neither text nor image gets a single space, so it still has text to size
        // from.
        if (text == null && icon == null) {
            text = " ";
        }

        JLabel label = new JLabel();
        if (text != null) {
            label.setText(text);
        }
        if (icon != null) {
            label.setIcon(icon);
        }

        String str = getString(rName + "HAlign");
        if (str != null) {
            // Alignment is read only when the key exists, because getAlignment returns LEFT for a
            // missing key and would override the label's own default.
            label.setHorizontalAlignment(getAlignment(rName + "HAlign"));
        }

        str = getString(rName + "VAlign");
        if (str != null) {
            label.setVerticalAlignment(getAlignment(rName + "VAlign"));
        }

        setComponentProperties(rName, label);
        return label;
    }

    /**
     * Read the resources associated with a button and create
     * and return a JButton.
     */
    public JButton getButton(String rName, ActionListener listener) {
        return getButton(rName, listener, null);
    }

    /**
     * Read the resources associated with a button and create
     * and return a JButton.
     */
    public JButton getButton(String rName, ActionListener listener, String command) {
        String text = getString(rName + "Text");
        Icon icon = getIcon(rName + "Image");

        // A button requires text or an image.
        if (text == null && icon == null) {
            // Callers get null, not an empty button, when neither "Text" nor "Image" is defined.
            return null;
        }

        JButton button = new JButton();
        setButtonProperties(rName, button);

        if (listener != null) {
            button.addActionListener(listener);
        }

        if (command != null) {
            button.setActionCommand(command);
        }

        return button;
    }

    /**
     * Retrieve a JToggleButton definition from the resource bundle.
     */
    public JToggleButton getToggleButton(String rName, ActionListener listener) {
        return getToggleButton(rName, listener, null);
    }

    /**
     * Retrieve a JToggleButton definition from the resource bundle.
     */
    public JToggleButton getToggleButton(String rName, ActionListener listener,
            String command) {
        String text = getString(rName + "Text");
        Icon icon = getIcon(rName + "Image");

        // A button requires text or an image.
        if (text == null && icon == null) {
            Debug.trace("Resources.getLabel: can't make button for " + rName);
            return null;
        }

        JToggleButton button = new JToggleButton();
        setButtonProperties(rName, button);

        if (listener != null) {
            button.addActionListener(listener);
        }

        if (command != null) {
            button.setActionCommand(command);
        }

        return button;
    }

    /**
     * Retrieve a JCheckBox definition from the resource bundle.
     */
    public JCheckBox getCheckBox(String rName) {
        JCheckBox box = new JCheckBox();
        box.setContentAreaFilled(false);
        setButtonProperties(rName, box);
        return box;
    }

    /**
     * Retrieve a JRadioButton definition from the resource bundle.
     */
    public JRadioButton getRadioButton(String rName) {
        JRadioButton box = new JRadioButton();
        box.setContentAreaFilled(false);
        setButtonProperties(rName, box);
        return box;
    }

    /**
     * Create a menuitem. Menu items are created by setting the "<name>Text"
     * key.
     */
    public JMenuItem getMenuItem(String rName, ActionListener listener, String command) {
        String text = getString(rName + "Text");
        Icon icon = getIcon(rName + "Image");

        // A button requires text or an image.
        if (text == null && icon == null) {
            return null;
        }

        // Create the type.
        JMenuItem item = null;
        String type = getString(rName + "Type");
        // A missing or unrecognised "Type" gives a plain JMenuItem; "menu" gives a JMenu, which
        // can hold further items.
        if (type == null) {
            item = new JMenuItem();
        } else if (type.equalsIgnoreCase("radio")) {
            item = new JRadioButtonMenuItem();
        } else if (type.equalsIgnoreCase("checkbox")) {
            item = new JCheckBoxMenuItem();
        } else if (type.equalsIgnoreCase("menu")) {
            item = new JMenu();
        } else {
            item = new JMenuItem();
        }
        setButtonProperties(rName, item);

        text = getString(rName + "Accel");
        if (text != null) {
            // The character is widened to an int and used as a key code, so the "Accel" value
            // should start with an upper-case letter or a digit, whose char values equal their VK
            // codes; for example "S" gives Ctrl+S.
            item.setAccelerator(KeyStroke.getKeyStroke(text.charAt(0),
                                ActionEvent.CTRL_MASK));
        }

        if (listener != null) {
            item.addActionListener(listener);
        }

        if (command != null) {
            item.setActionCommand(command);
        }

        return item;
    }

    /**
     * Initialize an instance of a button using information
     * retrieved from the resource bundle.
     */
    private void setButtonProperties(String rName, AbstractButton button) {

        String text = getString(rName + "Text");
        if (text != null) {
            button.setText(text);
        } else {

            // Make the interior of the button invisible and the border invisible.
            // Now the button looks like it's an image.

            // No borders or margins.
            button.setBorderPainted(false);
            button.setContentAreaFilled(false);
            button.setMargin(new Insets(0, 0, 0, 0));
        }

        text = getString(rName + "Acc");
        if (text != null) {
            // Only the first character of "Acc" is used as the mnemonic.
            button.setMnemonic(text.charAt(0));
        }

        // Image suffixes map to button states: Image normal, RImage rollover, PImage pressed,
        // DImage disabled, SImage selected, DSImage disabled-selected and RSImage
        // rollover-selected; a missing key leaves that state's icon unset.
        Icon icon = getIcon(rName + "Image");
        if (icon != null) {
            button.setIcon(icon);
        }

        icon = getIcon(rName + "RImage");
        if (icon != null) {
            button.setRolloverIcon(icon);
        }

        icon = getIcon(rName + "PImage");
        if (icon != null) {
            button.setPressedIcon(icon);
        }

        icon = getIcon(rName + "DImage");
        if (icon != null) {
            button.setDisabledIcon(icon);
        }

        icon = getIcon(rName + "SImage");
        if (icon != null) {
            button.setSelectedIcon(icon);
        }

        icon = getIcon(rName + "DSImage");
        if (icon != null) {
            button.setDisabledSelectedIcon(icon);
        }

        icon = getIcon(rName + "RSImage");
        if (icon != null) {
            button.setRolloverSelectedIcon(icon);
        }

        // Common properties come last, so location, size, colour and font resources apply to the
        // finished button.
        setComponentProperties(rName, button);
    }

    /**
     * Allow a resource label to be displayed in a JList by copying
     * its icon and text into a renderer label.
     */
    private class JLabelBoxRenderer extends JLabel implements ListCellRenderer {

        /**
         * Constructs a JLabelBoxRenderer.  This is a
         * special renderer used with JLabels that appear in a JComboBox.
         */
        public JLabelBoxRenderer() {
            // A JLabel is transparent by default; making it opaque lets the selection background
            // set below be painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,			// value to display
            int index,			// cell index
            boolean isSelected,		// is the cell selected
            boolean cellHasFocus) {

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            // A JLabel item shows its icon and text, an Icon item its image, and any other value
            // its toString().
            if (value instanceof JLabel) {
                setIcon(((JLabel)value).getIcon());
                setText(((JLabel)value).getText());
            } else if (value instanceof Icon) {
                setIcon((Icon)value);
            } else {
                setText(value.toString());
            }

            return this;
        }
    }

    /**
     * Create a combo box.
     */
    public JComboBox getComboBox(String rName, ActionListener listener) {
        JComboBox box = getComboBox(rName);
        if (box != null && listener != null) {
            box.addActionListener(listener);
        }

        return box;
    }

    /**
     * Create a combo box.
     */
    public JComboBox getComboBox(String rName, ItemListener listener) {
        JComboBox box = getComboBox(rName);
        if (box != null && listener != null) {
            box.addItemListener(listener);
        }

        return box;
    }

    /**
     * Create a combo box.
     */
    public JComboBox getComboBox(String rName) {

        // A combo box is built only when a "Loc" key exists for it; otherwise null is returned.
        if (getString(rName + "Loc") == null) {
            return null;
        }

        String text = getString(rName + "Item0Text");
        Icon icon = getIcon(rName + "Item0Image");
        boolean editable = getBoolean(rName + "Editable");

        JComboBox box = new JComboBox();
        setComponentProperties(rName, box);
        box.setEditable(editable);

        // Items are read from Item0, Item1 and so on; the list ends at the first index with
        // neither text nor image, so a gap in the numbering ends it early.
        for (int i = 0; text != null || icon != null; i++) {

            // Text alone is added as a String, an image alone as an Icon, and both together as a
            // JLabel aligned TRAILING.
            if (icon == null) {
                box.addItem(text);
            } else if (text == null) {
                box.addItem(icon);
            } else {
                box.addItem(new JLabel(text, icon, SwingConstants.TRAILING));
            }

            // Read the next item.
            text = getString(rName + "Item" + (i + 1) + "Text");
            icon = getIcon(rName + "Item" + (i + 1) + "Image");
        }

        return box;
    }

    /**
     * Create and initialize a tabbed pane.
     */
    public JTabbedPane getTabbedPane(String rName) {

        JTabbedPane pane = new JTabbedPane();
        setComponentProperties(rName, pane);
        String str = getString(rName + "Side");
        if (str != null) {
            // Placement is set only when "Side" exists; getAlignment would otherwise return LEFT
            // and move the tabs off the default top side.
            pane.setTabPlacement(getAlignment(rName + "Side"));
        }

        return pane;
    }

    /**
     * Create an edit field.
     */
    public JTextField getTextField(String rName) {
        return getTextField(rName, true);
    }

    /**
     * Create an edit field.
     */
    public JTextField getTextField(String rName, boolean useDefaultBorder) {

        JTextField pane = null;
        boolean password = getBoolean(rName + "Password");
        int columns = getInteger(rName + "Columns", 20);
        if (password) {
            // The "Password" flag selects a JPasswordField; both kinds default to 20 columns.
            pane = new JPasswordField(columns);
        } else {
            pane = new JTextField(columns);
        }
        if (!useDefaultBorder) {
            pane.setBorder(null);
        }

        boolean fixed = getBoolean(rName + "Fixed");
        pane.setEditable(!fixed);

        String str = getString(rName + "HAlign");
        if (str != null) {
            pane.setHorizontalAlignment(getAlignment(rName + "HAlign"));
        }
        setComponentProperties(rName, pane, false);
        return pane;
    }

    /**
     * Create a text area.
     */
    public JTextArea getTextArea(String rName) {

        // Rows and Columns default to 10 and 20 when missing or not integers.
        int rows = getInteger(rName + "Rows", 10);
        int columns = getInteger(rName + "Columns", 20);
        JTextArea  pane = new JTextArea(rows, columns);
        pane.setBorder(null);

        boolean fixed = getBoolean(rName + "Fixed");
        pane.setEditable(!fixed);

        boolean linewrap = getBoolean(rName + "LineWrap");
        pane.setLineWrap(linewrap);

        boolean wordwrap = getBoolean(rName + "WordWrap");
        pane.setWrapStyleWord(wordwrap);

        setComponentProperties(rName, pane, fixed);
        return pane;
    }

    /**
     * Create an editor pane.
     */
    public JEditorPane getEditorPane(String rName) {
        return getEditorPane(rName, "text/html");
    }

    /**
     * Create an editor pane of a given type.
     */
    public JEditorPane getEditorPane(String rName, String type) {

        // Built with empty text; a missing "Opaque" key leaves the pane non-opaque.
        JEditorPane pane = new JEditorPane(type, "");
        String text = getString(rName + "Text");
        boolean opaque = getBoolean(rName + "Opaque");

        if (text != null) {
            pane.setText(text);
        }

        pane.setOpaque(opaque);
        boolean fixed = getBoolean(rName + "Fixed");
        pane.setEditable(!fixed);
        setComponentProperties(rName, pane, fixed);
        return pane;
    }

    /**
     * Create an slider pane.
     */
    public JSlider getSlider(String rName) {

        JSlider slider = new JSlider();

        String text = getString(rName + "Orientation");
        if (text != null) {
            // Only set when present, since getOrientation falls back to VERTICAL while a new
            // JSlider is horizontal.
            slider.setOrientation(getOrientation(rName + "Orientation"));
        }

        boolean b = getBoolean(rName + "Invert");
        slider.setInverted(b);

        b = getBoolean(rName + "NoTrack");
        slider.setPaintTrack(!b);

        b = getBoolean(rName + "Snap");
        slider.setSnapToTicks(b);

        // A result of -1 means the key is missing or not an integer, which leaves the JSlider
        // default; Extent, Max, Min and Value accept 0, while Tick and MTick need at least 1 and
        // then turn on tick painting.
        int val = getInteger(rName + "Extent", -1);
        if (val >= 0) {
            slider.setExtent(val);
        }

        val = getInteger(rName + "Max", -1);
        if (val >= 0) {
            // Maximum is applied before minimum; after each call the JSlider model adjusts the
            // other bounds, value and extent to keep min <= value <= value + extent <= max.
            slider.setMaximum(val);
        }

        val = getInteger(rName + "Min", -1);
        if (val >= 0) {
            slider.setMinimum(val);
        }

        val = getInteger(rName + "Tick", -1);
        if (val > 0) {
            slider.setMajorTickSpacing(val);
            slider.setPaintTicks(true);
        }

        val = getInteger(rName + "MTick", -1);
        if (val > 0) {
            slider.setMinorTickSpacing(val);
            slider.setPaintTicks(true);
        }

        val = getInteger(rName + "Value", -1);
        if (val >= 0) {
            // The value is set after the range so that it is clamped into the final minimum and
            // maximum rather than the JSlider defaults of 0 to 100.
            slider.setValue(val);
        }

        getInteger(rName + "Columns", 20);
        setComponentProperties(rName, slider);
        return slider;
    }
    
    /**
     * Create a SFSlider based on properties in the resource bundle.
     */
    public SFSlider getSFSlider(String rName) {
        
        // Value, Min and Max default to 0, 0 and 100 when missing or not integers.
        int val = getInteger(rName + "Value", 0);
        int max = getInteger(rName + "Max", 100);
        int min = getInteger(rName + "Min", 0);
        String text = getString(rName + "Text");
        String dragSuffix = getString(rName + "DragValueSuffix");
        boolean showValueOnDrag = getBoolean(rName+"DragShowValue");
        boolean small = getBoolean(rName + "Small");
        boolean lockToInitialValue = getBoolean(rName + "LockToInitValue");
        
        SFSlider slider = new SFSlider(val, min, max, text, small);
        slider.setLockToInitialValue(lockToInitialValue);
        // MinInitLock defaults to 4 when missing or not an integer.
        int minInc = getInteger(rName + "MinInitLock", 4);
        slider.setLockToMinIncrement(minInc);
        slider.setShowValueDuringDrag(showValueOnDrag);
        slider.setDragValueSuffix(dragSuffix);
        
        setComponentProperties(rName, slider);
        return slider;
    }

    /**
     * Create a panel.
     */
    public JPanel getPanel(String rName) {

        JPanel panel = new JPanel();
        boolean opaque = getBoolean(rName + "Opaque");
        panel.setOpaque(opaque);
        setPanelLayout(rName, panel);
        setComponentProperties(rName, panel);
        return panel;
    }

    /**
     * Set the layout manager of a panel from the "Layout" resource
     * and its gap, row, column and alignment resources.
     */
    public void setPanelLayout(String rName, JPanel panel) {

        // -1 marks a gap, row or column count that is missing or not an integer.
        int hGap = getInteger(rName + "HGap", -1);
        int vGap = getInteger(rName + "VGap", -1);
        int rows = getInteger(rName + "Rows", -1);
        int cols = getInteger(rName + "Columns", -1);

        String alignStr = getString(rName + "Align");
        int align = FlowLayout.LEFT;
        if (alignStr == null) {
            // -1 marks a missing "Align"; an unrecognised value keeps LEFT.
            align = -1;
        } else if (alignStr.equalsIgnoreCase("center")) {
            align = FlowLayout.CENTER;
        } else if (alignStr.equalsIgnoreCase("leading")) {
            align = FlowLayout.LEADING;
        } else if (alignStr.equalsIgnoreCase("left")) {
            align = FlowLayout.LEFT;
        } else if (alignStr.equalsIgnoreCase("right")) {
            align = FlowLayout.RIGHT;
        } else if (alignStr.equalsIgnoreCase("trailing")) {
            align = FlowLayout.TRAILING;
        }

        String text = getString(rName + "Layout");
        // A missing "Layout", or one matching none of the names below, leaves the panel's current
        // layout.
        if (text == null) {
            return;
        } else if (text.equalsIgnoreCase("none")) {
            panel.setLayout(null);
        } else if (text.equalsIgnoreCase("border")) {
            // Gaps are used only when both HGap and VGap are at least 0.
            if (hGap >= 0 && vGap >= 0) {
                panel.setLayout(new BorderLayout(hGap, vGap));
            } else {
                panel.setLayout(new BorderLayout());
            }
        } else if (text.equalsIgnoreCase("box.x")) {
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        } else if (text.equalsIgnoreCase("box.y")) {
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        } else if (text.equalsIgnoreCase("card")) {
            if (hGap >= 0 && vGap >= 0) {
                panel.setLayout(new CardLayout(hGap, vGap));
            } else {
                panel.setLayout(new CardLayout());
            }
        } else if (text.equalsIgnoreCase("flow")) {
            // Without "Align" the default FlowLayout is used and the gaps are ignored.
            if (alignStr == null) {
                panel.setLayout(new FlowLayout());
            } else if (hGap >= 0 && vGap >= 0) {
                panel.setLayout(new FlowLayout(align, hGap, vGap));
            } else {
                panel.setLayout(new FlowLayout(align));
            }
        } else if (text.equalsIgnoreCase("grid")) {
            // With neither Rows nor Columns set, the no-argument GridLayout is used.
            if (rows < 0 && cols < 0) {
                panel.setLayout(new GridLayout());
            } else if (hGap < 0 && vGap < 0) {
                panel.setLayout(new GridLayout(rows, cols));
            } else {
                panel.setLayout(new GridLayout(rows, cols, hGap, vGap));
            }
        }
    }

    /**
     * Set component properties such as color, font, location, tooltip, etc.
     */
    public void setComponentProperties(String rName, JComponent component) {
        setComponentProperties(rName, component, true);
    }

    /**
     * Set component properties such as color, font, location, tooltip, etc.
     */
    public void setComponentProperties(String rName, JComponent component, boolean clearInputMap) {

        // Each property is applied only when its key exists, so missing keys leave the component's
        // own defaults.
        Point pt = getPoint(rName + "Loc");
        if (pt != null) {
            component.setLocation(pt);
        }

        Dimension dim = getDimension(rName + "Size");
        if (dim != null) {
            component.setSize(dim);
        }

        String text = getString(rName + "Tip");
        if (text != null) {
            component.setToolTipText(text);
        }

        Color color = getColor(rName + "FColor");
        if (color != null) {
            component.setForeground(color);
        }

        color = getColor(rName + "BColor");
        if (color != null) {
            component.setBackground(color);
        }

        if (_globalFont != null) {
            // The global font is applied before the "Font" resource so a per-component font always
            // wins.
            component.setFont(_globalFont);
        }

        Font font = getFont(rName + "Font");
        if (font != null) {
            component.setFont(font);
        }

        if (clearInputMap) {
            // Replacing the focused input map with an empty InputMap drops every key binding the
            // look and feel installed for the focused state; getTextField, and getTextArea and
            // getEditorPane for an editable pane, pass false so its typing and editing keys stay
            // bound.
            component.setInputMap(JComponent.WHEN_FOCUSED, new InputMap());
        }
    }

    /**
     * @return the MessageFormat instance, allocating it if necessary.
     */
    private MessageFormat getFormatter() {
        if (_formatter == null) {
            // Created once on first use with the bundle's locale; formatMessage replaces its
            // pattern on every call, so no pattern carries over between calls.
            _formatter = new MessageFormat("");
            _formatter.setLocale( getLocale() );
        }

        return _formatter;
    }

    /**
     * Format a message using the current locale and arguments.
     *
     * @param pattern String pattern (which appears in the <code>MessageFormat</code>
     *	documentation.
     * @param args Arguments used in <code>MessageFormat</code>.
     *
     * @return a string with all substitutions made.
     */
    public String formatMessage(String pattern, String args[]) {

        MessageFormat fmt = getFormatter();
        fmt.applyPattern(pattern);
        return fmt.format(args);
    }
}
