/*
 * Holds process-wide debug settings in static fields: an enabled flag, a numeric trace level and
 * the PrintStream that trace lines go to. Settings come from Parameters or Properties objects or
 * from command-line arguments, or can be set directly. Each trace method checks the enabled flag
 * and level before writing, and the stack, thread, property and reflection dumps all go through
 * trace(int, String). The dAssert methods print a stack trace, wait 15 seconds and exit the
 * process with status -1, but only while debugging is enabled.
 */
package com.alletro.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Some simple utility methods for use in debugging Java apps.
 */

public class Debug {

  // Trace levels. When debugging is enabled, assertion failures cause program exit,
  // and trace() and traceStack() only print while debugging is enabled.
  public static final int TRACE_ALL  = -1;
  /**
   * Both sentinels are negative, so they never collide with ordinary levels, which setTraceLevel
   * requires to be zero or more.
   */
  public static final int TRACE_NONE = -2;

  //------------------------------------------------------------------------------
  // ********** DEFAULTS FOR ALL OPTIONS ********** 

  // Defaults; use the command line or debug properties file to change the settings.
  private static final boolean ENABLE_DEFAULT = true;
  private static final int LEVEL_DEFAULT      = TRACE_ALL;
  /**
   * Compared by identity in readDebugProperties and closeTraceFile, so a sink that is still this
   * object counts as never having been configured.
   */
  private static final PrintStream FILE_DEFAULT =
    System.out;

  private static boolean    _enabled     = ENABLE_DEFAULT;
  private static int        _traceLevel  = LEVEL_DEFAULT;
  private static PrintStream _traceFile   = FILE_DEFAULT;

  public static void readDebugProperties(com.alletro.util.Parameters parm) {
    readDebugProperties(parm, true);
  }

  /**
   * Wraps the Properties in the Parameters interface so both entry points share one parser.
   */
  public static void readDebugProperties(java.util.Properties prop) {
    com.alletro.util.Parameters parm = new PropertiesParameters(prop);
      readDebugProperties(parm, true);
  }

  /**
   * With force false, each setting is applied only while it still holds its starting value; see
   * readDebugProperties.
   */
  public static void extendDebugProperties(com.alletro.util.Parameters parm) {
    readDebugProperties(parm, false);
  }

  public static void extendDebugProperties(java.util.Properties prop) {
    com.alletro.util.Parameters parm = new PropertiesParameters(prop);
      readDebugProperties(parm, false);
  }

  private static class PropertiesParameters implements com.alletro.util.Parameters {
    private java.util.Properties _prop;
    public PropertiesParameters(java.util.Properties prop) { _prop = prop; }
    public boolean contains(String  name)    { return _prop.containsKey(name); }
    public String  get     (String  name)    { return (String) _prop.get(name); }
  }

  /**
   * With force true, every setting present is applied. With force false, debug is applied only
   * while debugging is on, traceLevel only while the level is TRACE_ALL, and traceFile only while
   * the sink is still the default. A key missing from prop (get returns null) leaves that setting
   * untouched.
   */
  private static void readDebugProperties(com.alletro.util.Parameters     prop,
                                          boolean     force)
  {
    String value;

    value = prop.get("debug");
    if (value != null && (force || isEnabled())) {
      // Only t or f, in any case, are accepted; anything else traces a message and exits with
      // status -1.
      if (value.equalsIgnoreCase("t")) setEnabled(true);
      else if (value.equalsIgnoreCase("f")) setEnabled(false);
      else {
        trace("  Illegal value for property: debug=" + value);
        System.exit(-1);
      }
    }

    value = prop.get("traceLevel");
    // For example traceLevel=3 sets level 3; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException to the caller, and a negative number other than the two sentinels
    // trips setTraceLevel's assertion.
    if (value != null && (force || getTraceLevel() == TRACE_ALL)) {
      if (value.equalsIgnoreCase("all")) setTraceLevel(TRACE_ALL);
      else if (value.equalsIgnoreCase("none")) setTraceLevel(TRACE_NONE);
      else setTraceLevel(Integer.parseInt(value));
    }

    value = prop.get("traceFile");
    if (value != null && (force || _traceFile == FILE_DEFAULT)) {
      // The previous sink is closed before it is replaced, unless it is a console stream.
      closeTraceFile();
      if (value.equalsIgnoreCase("out")) _traceFile = System.out;
      else if (value.equalsIgnoreCase("err")) _traceFile = System.err;
      else {
        try {
          // FileOutputStream creates the named file or truncates an existing one.
          _traceFile = new PrintStream(new FileOutputStream(value));
        } catch (IOException ex) {
          // Falls back to System.out so the trace below still has a destination; a failure here
          // does not exit, unlike in readDebugArguments.
          _traceFile = System.out;
          trace("  Unable to open file " + value + ": " + ex);
        }
      }
    }
  }

  /** Closes an earlier trace file before it is replaced; the console streams stay open. */
  private static void closeTraceFile() {
    if (_traceFile != FILE_DEFAULT && _traceFile != System.out && _traceFile != System.err) _traceFile.close();
  }

  // Read the -debug, -traceLevel and -traceFile arguments:
  public static void readDebugArguments(java.lang.String[] args) {
    java.lang.String value;
    // Each argument is checked against all three options in one iteration; the separate-value form
    // advances i past the value, so that value is what the later checks in the same iteration see.
    for (int i = 0; i < args.length; i++) {
      value = null;

      // The flag name is matched ignoring case, but the -debug= prefix is case sensitive, so
      // -DEBUG t is read and -DEBUG=t is ignored; a bare -debug as the last argument has no value
      // and is skipped.
      if (args[i].equalsIgnoreCase("-debug") && i + 1 < args.length) {
        i++;
        value = args[i];
      } else if (args[i].startsWith("-debug=")) {
        value = args[i].substring("-debug=".length());
      }

      if (value != null) {
        if (value.equalsIgnoreCase("t")) setEnabled(true);
        else if (value.equalsIgnoreCase("f")) setEnabled(false);
        else {
          trace("  Illegal value for argument: -debug=" + value);
          System.exit(-1);
        }
      }

      value = null;
      if (args[i].equalsIgnoreCase("-traceLevel") && i + 1 < args.length) {
        i++;
        value = args[i];
        System.out.println("Debug.readDebugArguments: tracelevel set, no =, val " + value);
      } else if (args[i].startsWith("-traceLevel=")) {
        value = args[i].substring("-traceLevel=".length());
        System.out.println("Debug.readDebugArguments: tracelevel set, =, val " + value);
      }

      if (value != null) {
        // Same rules as the traceLevel property: all, none or a non-negative integer.
        if (value.equalsIgnoreCase("all")) setTraceLevel(TRACE_ALL);
        else if (value.equalsIgnoreCase("none")) setTraceLevel(TRACE_NONE);
        else setTraceLevel(Integer.parseInt(value));
      }

      value = null;
      if (args[i].equalsIgnoreCase("-traceFile") && i + 1 < args.length) {
        i++;
        value = args[i];
      } else if (args[i].startsWith("-traceFile=")) {
        value = args[i].substring("-traceFile=".length());
      }

      if (value != null) {
        closeTraceFile();
        if (value.equalsIgnoreCase("out")) _traceFile = System.out;
        else if (value.equalsIgnoreCase("err")) _traceFile = System.err;
        else {
          try {
            _traceFile = new PrintStream(new FileOutputStream(value));
          } catch (FileNotFoundException ex) {
            _traceFile = System.out;
            trace("  Unable to open file " + value + ": " + ex);
            // An unopenable trace file named on the command line is fatal.
            System.exit(-1);
          }
        }
      }
    }
  }

  //------------------------------------------------------------------------------
  // Enable/disable all the options:

  public static void       setEnabled  (boolean on) { _enabled = on; }
  public static boolean    isEnabled   ()           { return _enabled; }

  //------------------------------------------------------------------------------
  // Set/ get the trace level:

  public static void setTraceLevel(int level) {

    // The assertion only exits while debugging is enabled; when disabled, any value is stored,
    // including other negatives.
    Debug.dAssert(level >= 0 || level == TRACE_ALL || level == TRACE_NONE);
    _traceLevel = level;
  }

  public static int  getTraceLevel() {
	  return _traceLevel;
	  }

  //------------------------------------------------------------------------------
  // Set/ get the PrintStream to which all trace lines are sent:

  public static void         setTraceSink(PrintStream stream) {
    // When debugging is disabled this assertion does nothing, so a null stream is stored as given.
    Debug.dAssert(stream != null,
                  "Use Debug.setTraceLevel(Debug.TRACE_NONE) or\n" +
                  "Debug.setEnabled(false) to turn off trace output.");
    _traceFile = stream;
  }

  public static PrintStream      getTraceSink() { return _traceFile; }

  //------------------------------------------------------------------------------
  // Filter out lines from stack traces for the Debug class...

  private static final String CLASS_NAME = "com.alletro.util.Debug";

  //------------------------------------------------------------------------------
  // "dAssert" methods:
  // These print the failure and exit the program iff _enabled is true:

  public static void dAssert(Exception ex) {
    if (_enabled) {
      // printStackTrace() with no argument writes to standard error, not to the trace sink.
      ex.printStackTrace();
      // The 15 second pause keeps the output visible before exit; an interrupt only cuts the pause
      // short.
      try { Thread.sleep(15000); } catch (Exception excep) {}
      System.exit(-1);
    }
  }

  public static void dAssert(String message) {
    if (_enabled) {
      // The Exception is created here, so its stack trace shows the call chain that led to the
      // failed assertion.
      Exception ex = new Exception(message);
      dAssert(ex);
    }
  }

  public static void dAssert(boolean condition, String message) {
    if (!condition) dAssert(message);
  }

  public static void dAssert(boolean condition) {
    dAssert(condition, "dAssertion failed.");
  }

  //------------------------------------------------------------------------------
  // Here's one more special-purpose assertion, which operates asynchronously
  // and checks that some thread dies within a certain time limit:

  public static void dAssertThreadDies(Thread thread, long maxTime) {
    if (_enabled) {
      // Created on the caller's thread, so the stack trace points at the dAssertThreadDies call
      // rather than at the checker thread.
      Exception ex = new Exception("Thread did NOT die in " + maxTime + " mSec.");
      DeathChecker checker = new DeathChecker(thread, maxTime, ex);
      checker.start();
    }
  }

  private static class DeathChecker extends Thread {

    private Thread    _thread;
    private long      _endTime;
    private long      _interval;
    private Exception _dAssertion;

    public DeathChecker(Thread thread, long maxTime, Exception dAssertion) {
      _thread    = thread;
      _endTime   = System.currentTimeMillis() + maxTime;
      // For example maxTime 5000 polls every 500 ms; below 10 ms the interval is clamped to 1 ms
      // so sleep never gets 0.
      _interval  = Math.max(1, maxTime/10);  // check in 10% intervals.
      _dAssertion = dAssertion;
      // Daemon, so a pending check never keeps the JVM alive on its own.
      setDaemon(true);
    }

    public void run() {
      while (System.currentTimeMillis() < _endTime) {
        try { Thread.sleep(_interval); } catch (InterruptedException ex) {}
        // A thread that dies between polls is noticed at the next poll, up to one interval late.
        if (!_thread.isAlive()) {
          _thread = null;     // to enable GC'ing.
          return;
        }
      }
      // Reached only if the thread was alive at every poll up to the deadline; _enabled is checked
      // again here, not when the checker started.
      dAssert(_dAssertion);
    }

  } // end of class DeathChecker

  //------------------------------------------------------------------------------
  // "trace" methods:
  // These print a trace line iff _enabled is true:

  public static void trace(int level, String message) {
    // A message passes when the current level is at least its own level. With level 2, trace(1,
    // ...) and trace(2, ...) print and trace(3, ...) does not; TRACE_NONE (-2) suppresses level 0
    // and above.
    if (_enabled && (_traceLevel >= level || _traceLevel == TRACE_ALL)) {
      _traceFile.println(message);
      // Flushed after each line so the output is written even if System.exit follows.
      _traceFile.flush();
    }
  }

  public static void trace(String message) {
    trace(0, message);
  }

  public static void trace(int level, Throwable t) {
    if (!_enabled) return;
    try {
      StringWriter stringWriter = new StringWriter();
      PrintWriter printWriter = new PrintWriter(stringWriter);
      t.printStackTrace(printWriter);
      printWriter.flush();
      String stackInfo = stringWriter.toString();
      // Drops leading lines of the trace while the Debug class name still appears later in the
      // text. For a trace of an Exception line, two Debug frames, then a Foo.bar frame, start
      // moves past three lines and the output begins at Foo.bar; the exception's own line is
      // dropped too.
      int start = 0;
      for (;;) {
        int nameStart = stackInfo.indexOf(CLASS_NAME, start);
        if (nameStart > 0) {
          start = stackInfo.indexOf('\n', start) + 1;
        } else break;
      }
      // When no Debug frame appears, start stays 0 and the full trace, including the exception
      // line, is printed.
      if (start > 0) trace(level, stackInfo.substring(start));
      else            trace(level, stackInfo);
    } catch (SecurityException ex) {
      trace(level, "tracing stack: " + ex);
    }
  }

  public static void trace(Throwable t) {
    trace(0, t);
  }

  //------------------------------------------------------------------------------
  // "traceStack" methods:
  // These print a stack trace iff _enabled is true:

  public static void traceStack(int level) {
    if (_enabled) {
      // The exception only captures the current stack; trace(int, Throwable) removes its Debug
      // frames.
      Exception ex = new Exception();
      trace(level, ex);
    }
  }

  public static void traceStack() {
    traceStack(0);
  }

  //------------------------------------------------------------------------------
  // Prints a list of all threads, starting from the top-level ThreadGroup
  // found by calling getParent() repeatedly:

  public static void traceThreads(int level) {

    if (!_enabled) return;

    int      size;
    Thread   tList[];

    ThreadGroup top = Thread.currentThread().getThreadGroup();

    try {
      while (top.getParent() != null) top = top.getParent();
      size = top.activeCount();
      trace(level, "about " + size + " active threads.");
      // activeCount is only an estimate; enumerate fills at most the array length and leaves the
      // rest null, which the loop skips. With 6 active threads the array has 12 slots.
      tList = new Thread[2 * size];  // over-allocate in case of growth.
      top.enumerate(tList);

      for (int i = 0; i < tList.length; i++) {
        if (tList[i] != null) {
          // The index is the thread's slot in the enumerated array, not a thread id.
          traceThread(level, tList[i], i);
        }
      }
    } catch (SecurityException ex) {
      trace(level, "tracing threads: " + ex);
    }
  }

  public static void traceThreads() {
    traceThreads(0);
  }

  public static void traceCurrentThread(String prompt) {
    // No _enabled check is needed here because trace applies it; the index is always 0.
    trace(0, prompt + threadInfo(Thread.currentThread(), 0));
  }

  //------------------------------------------------------------------------------
  // Dumps information about the given Thread:

  public static void traceThread(int level, java.lang.Thread t, int index) {
    if (!_enabled) return;
    trace(level, threadInfo(t, index));
  }

  private static String threadInfo(Thread t, int index) {
    // A leading * marks the calling thread, so a live non-daemon caller gives *0, then
    // Thread.toString(), then (alive,active).
    String msg =
      (t == Thread.currentThread() ? "*" : " ") + index + " " + t.toString() + " (";

    if      (t.isAlive()) msg += "alive,";
    else                  msg += "dead,";
    if (t.isDaemon())     msg += "daemon,";
    // Here active only means not interrupted.
    if (t.isInterrupted())  msg += "interrupted)";
    else                    msg += "active)";
    return msg;
  }

  public static void traceThread(java.lang.Thread t, int index) {
    traceThread(0, t, index);
  }

  //------------------------------------------------------------------------------
  // Dumps information about all the current system properties:

  public static void traceProperties() {
    java.util.Enumeration en;
    java.util.Properties prop;

    // Every line is traced at level 0, one per property, in the unspecified key order of the
    // properties table.
    trace("System properties:");
    prop    = System.getProperties();
    en      = prop.keys();
    while (en.hasMoreElements()) {
      String key   = (String) en.nextElement();
      String value = prop.getProperty(key);
      trace("    " + key + "=" + value);
    }
  }

    //------------------------------------------------------------------------------
  // Displays all information available on a generic Object...

  public static void traceObjectDetails(java.lang.Object o) {
    // A null argument throws NullPointerException at getClass().
    traceClassDetails(o.getClass());
  }

  //------------------------------------------------------------------------------
  // Print out everything we know about this Class:

  public static void traceClassDetails(java.lang.Class type) {

    // trace out base info, arrays filled with info...
    //
    trace("Object properties:");
    trace("    " + java.lang.reflect.Modifier.toString(type.getModifiers()) +
          " class " + type.getName());
    if (type.getSuperclass() != null) {
      trace("    extends " + type.getSuperclass().getName());
    }
    // getInterfaces lists only the interfaces this class declares directly, not those it inherits.
    java.lang.Class [] interfaces = type.getInterfaces();
    if (interfaces != null && interfaces.length > 0) {
      String line = "    implements ";
      for (int i = 0; i < interfaces.length; i++) {
        line += interfaces[i].getName() + " ";
      }
      trace(line);
    }

    // getFields, getConstructors and getMethods return only public members; the fields and methods
    // include inherited public ones.
    java.lang.reflect.Field [] fields = type.getFields();
    if(fields != null && fields.length > 0) {
      trace("    Fields:");
      for (int i = 0; i < fields.length; i++) {
        trace("        " + fields[i]);
      }
    }
    java.lang.reflect.Constructor [] ctors = type.getConstructors();
    if(ctors != null && ctors.length > 0) {
      trace("    Constructors:");
      for (int i = 0; i < ctors.length; i++) {
        trace("        " + ctors[i]);
      }
    }
    java.lang.reflect.Method[] methods = type.getMethods();
    if(methods != null  && methods.length > 0) {
      trace("    Methods:");
      for (int i = 0; i < methods.length; i++) {
        trace("        " + methods[i]);
      }
    }
  }

}
