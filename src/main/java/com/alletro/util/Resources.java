package com.alletro.util;

import com.galdetia.ui.SFSlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.jar.JarFile;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Static wrapper around a shared ResourceBundle.
 * <p>
 * Allows setting of _root, _bundleName, and _locale; changing any of them
 * makes the next get() load a new bundle.
 */

public class Resources
{
  /**
   * A null _resources marks the cache as empty. Each setter that changes its value clears it, and
   * the next get() rebuilds the bundle.
   */
  protected  static ResourceBundle _resources    = null;
  protected  static Locale         _locale       = Locale.getDefault();
  protected  static String         _bundleName   = null;
  protected  static URL            _root         = null;

  /** Set the URL prefix which will be used to find resources loaded with
   *  the get[type] methods.  This URL is passed on via ResourceBundle.setRoot().
   *  @param root The root URL, which will point, usually, at a directory.
   */  
  public static void setRoot(URL root) {
    // Passing null while _root is already null still clears the cached bundle.
    if (_root == null || !_root.equals(root)) {
      // set the new root URL, and force get() to load a new
      // ResourceBundle:
      _root = root;
      _resources = null;
    }
  }

  /** Get the current root URL from the shared ResourceBundle.
   */
  public static URL  getRoot() { return get().getRoot(); }

  /** Set a new root bundle name. This is the first part of the
   *  name used to retrieve the actual resource bundle in use.
   */
  public static void setBundleName(String name) {
    // A null current name or any different name, including null, replaces the name and clears the
    // cached bundle.
    if (_bundleName == null || !_bundleName.equals(name)) {
      // set the new bundle name, and force get() to load a new
      // ResourceBundle:
      _bundleName = name;
      _resources = null;
    }
  }

  /** Find out which bundle is used in this class's ResourceBundle.
   */
  public static String getBundleName()  { return _bundleName; }

  /** Set a new default locale.
   */
  public static void setLocale(Locale loc) {
    // Accepts null as well; any change clears the cached bundle.
    if (_locale == null || !_locale.equals(loc)) {
      // set the new locale, and force get() to load a new
      // ResourceBundle:
      _locale = loc;
      _resources = null;
    }
  }

  /** get the current locale.
   */
  public static Locale getLocale()  { return _locale; }
  
  /**
   * Acts on the current bundle instance, loading it first if needed. get() reapplies only _root to
   * a newly built bundle.
   */
  public static void setJar(String fileName) {
    get().setJar(fileName);
  }

  public static JarFile getJar() {
    return get().getJar();
  }

  public  static ResourceBundle get() {
    // The bundle is created lazily so that _bundleName, _locale and _root
    // can be changed before it is first used.
    if (_resources == null) {
      // Fallback example: the bundle name "app" is retried as "resources.properties.app" with the
      // same locale. A MissingResourceException from that retry reaches the caller.
      try {
        // first try to find the bundle name from exactly what the user passes in...
        _resources = new ResourceBundle(_bundleName, _locale);
      } catch (MissingResourceException ex) {
        // then fall back to the resources.properties package...
        _resources =
          new ResourceBundle("resources.properties." + _bundleName, _locale);
      }
      // Applied after either lookup path, so both bundles get the same root.
      if (_root != null) _resources.setRoot(_root);
    }
    return _resources;
  }

  /**
   * Changes the shared locale for every later call, not just this one.
   */
  public static ResourceBundle get(Locale locale) {
    setLocale(locale);
    return get();
  }

  /**
   * Every accessor below goes through get(), so the first call of any of them loads the bundle.
   */
  public static String          getString     (String tag)                   {
      return get().getString(tag);
    }
  public static boolean         getBoolean    (String tag) { return get().getBoolean(tag); }
  public static boolean         getBoolean    (String tag, boolean    defaultValue) { return get().getBoolean(tag, defaultValue); }
  public static int             getInteger    (String tag, int        defaultValue) { return get().getInteger(tag, defaultValue); }
  public static float           getFloat      (String tag, float      defaultValue) { return get().getFloat(tag, defaultValue); }
  public static int[]           getIntArray   (String tag) { return get().getIntArray(tag); }
  public static String[]        getStringArray(String tag) { return get().getStringArray(tag); }

  public static java.net.URL    getURL        (String tag) { return get().getURL(tag); }
  public static java.net.URL    getURL        (java.net.URL root, String name) { return get().getURL(root, name); }
  public static Icon            getIcon       (String tag) { return get().getIcon(tag); }
  public static Point           getPoint      (String tag) { return get().getPoint(tag); }
  public static Dimension       getDimension  (String tag) { return get().getDimension(tag); }

  public static int             getOrientation(String id)  { return get().getOrientation(id); }
  public static int             getAlignment  (String id)  { return get().getAlignment(id); }

  public static Color            getColor(String id)  { return get().getColor(id); }
  public static Font             getFont (String id)  { return get().getFont(id); }
  /**
   * Like setJar, this acts on the current bundle instance only.
   */
  public static void             setGlobalFont(Font f)  { get().setGlobalFont(f); }
  public static Font             getGlobalFont()  { return get().getGlobalFont(); }

  public static JLabel           getLabel           (String rName) { return get().getLabel(rName); }
  public static JButton          getButton          (String rName, ActionListener lis) { return get().getButton(rName, lis); }
  public static JButton          getButton          (String rName, ActionListener lis, String cmd) { return get().getButton(rName, lis, cmd); }
  public static JToggleButton    getToggleButton    (String rName, ActionListener lis) { return get().getToggleButton(rName, lis); }
  public static JToggleButton    getToggleButton    (String rName, ActionListener lis, String cmd) { return get().getToggleButton(rName, lis, cmd); }
  public static JCheckBox        getCheckBox        (String rName) { return get().getCheckBox(rName); }
  public static JRadioButton     getRadioButton     (String rName) { return get().getRadioButton(rName); }
  public static JMenuItem        getMenuItem        (String rName, ActionListener lis, String cmdPart) {
    return get().getMenuItem(rName, lis, cmdPart);
  }
  public static JComboBox        getComboBox        (String rName, ActionListener lis) { return get().getComboBox(rName, lis); }
  public static JComboBox        getComboBox        (String rName, ItemListener lis) { return get().getComboBox(rName, lis); }
  public static JComboBox        getComboBox        (String rName                              ) { return get().getComboBox(rName              ); }
  public static JTabbedPane      getTabbedPane      (String rName                              ) { return get().getTabbedPane(rName            ); }
  public static JTextField       getTextField       (String rName                              ) { return get().getTextField(rName             ); }
  public static JTextArea        getTextArea        (String rName                              ) { return get().getTextArea(rName              ); }
  public static JEditorPane      getEditorPane      (String rName                              ) { return get().getEditorPane(rName            ); }
  public static JEditorPane      getEditorPane      (String rName, String type                 ) { return get().getEditorPane(rName, type      ); }
  public static JSlider          getSlider          (String rName                              ) { return get().getSlider(rName                ); }
  public static SFSlider         getSFSlider        (String rName                              ) { return get().getSFSlider(rName                ); }

  public static JPanel           getPanel           (String rName) { return get().getPanel(rName); }
  /**
   * The bundle method takes the name first and the component second.
   */
  public static void             setComponentProperties(JComponent comp, String rName) {
    get().setComponentProperties(rName, comp);
  }

  public static String formatMessage(String pattern, String[] params) { return get().formatMessage(pattern, params); }

}
