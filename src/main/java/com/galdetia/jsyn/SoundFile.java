package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.alletro.util.Resources;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleAIFF;
import com.softsynth.jsyn.SynthSampleWAV;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EventObject;
import java.util.Vector;

/**
 * Loads a whole AIFF or WAV file into memory as shorts and reports load progress and errors to
 * SoundFileListeners.
 */
public class SoundFile
{
  /**
   * Type identifier Audio Interchange File.
   */
  public static final String AIFF = "AIF";
  /**
   * Type identifier Waveform Audio File.
   */
  public static final String WAVE = "WAV";
  /**
   * The synth sample that holds the sound file data
   */
  private SynthSample _sample;
  /**
   * The sound file
   */    
  private File _file;
  /**
   * The sound file length in bytes
   */
  private long _length;
  /**
   * The sound file's sample rate
   */
  private double _sampleRate;
  int _numChannels;
  int _numFrames;
  /**
   * The list of listeners
   */
  Vector _listeners;
  /**
   * The info about this sound file
   */
  protected SoundFileInfo _info;

  /**
   * Default constructor
   */
  public SoundFile()
  {
  }

  /**
   * The Constructor.
   */
  public SoundFile(File file)
  {
    // No listeners until addSoundFileListener creates the list.
    this(file, null);
  }

  /**
   * The Constructor.
   */
  public SoundFile(File file, Vector listeners)
  {
    _listeners = listeners;
    setFile(file);
  }

  /**
   * Returns a SynthSample object based on the type
   * If, for example, the file is AIFF this method returns
   * a new SynthSampleAIFF.
   *
   * @param file the file to be loaded
   * @throws IOException thrown if there is a problem reading the file
   * @throws SynthException thrown if there is a synthesis engine problem
   * @return SynthSample based on the type or null if an unrecognized type
   */
  public static SynthSample getSynthSampleFromFile(File file) throws SynthException, IOException
  {
    SynthSample sample = null;
    String type = SFUtilities.getFileType(file);
    
    // Substring match, so any type string containing "AIF" takes the AIFF reader.
    if(type.indexOf(AIFF) != -1)
    {
      sample = new SynthSampleAIFF(); 
    }
    else if(type.indexOf(WAVE) != -1)
    {
      sample = new SynthSampleWAV();
    }

    // null for any other type.
    return sample;
  }

  /**
   * Returns the file.
   * @return File
   *         The file.
   */
  public File getFile()
  {
    return _file;
  }

  /**
   * Sets the file.
   * @param file
   *         The sound file.
   */
  public void setFile(File file)
  {
    _file = file;
  }

  /**
   * Returns an array of shorts containing the data
   *
   * @return short[] array containing sample data
   */
  public short[] getData()
  {
    return getData(_file);
  }

  /**
   * Returns an array of shorts containing the data based on
   * local sample data
   * @return short[] array containing sample data
   */
  public short[] getData(File file)
  {
    // Stays null for a null file, an unknown type or any failure.
    short[] data = null;
    // check file
    if(file != null)
    {
      try
      {
        Debug.trace("getData() " + file.getAbsolutePath());
        // clean up any mess
        System.gc();

        // check remaining memory
        Runtime rt = Runtime.getRuntime();
        double free = rt.freeMemory();
        double len = file.length();

        Debug.trace("* Free Memory : " + free + " File Length: " + len);

        // Only traced; loading is attempted regardless.
        if(len > free)
        {
          Debug.trace("File exceeds current free memory.");
        }

        // open file stream for loading
        FileInputStream stream = new FileInputStream(file);

        // get proper sampler from file type
        _sample = getSynthSampleFromFile(file);

        // get that data!
        if(_sample != null && stream != null)
        {
          // load the sample data as shorts, the monitor reporting its progress until it ends
          LoadMonitor monitor = new LoadMonitor(_sample, true);
          monitor.start();
          try
          {
            data = _sample.loadShorts(stream, true);
            monitor.join(1000);
          }
          finally
          {
            monitor.setState(false);
          }

          // close stream
          stream.close();

          // create info from the loaded sample and set some locals
          _info = new SoundFileInfo(
                                    file.getName(),                          // file name
                                    SFUtilities.getFileType(file),       // file type (AIFF or WAV)
                                    _sample.getChannelsPerFrame(),       // number of channels 1 or 2
                                    _sample.getSampleRate(),             // sample rate in Hz
                                    16,                                  // sample size in bits
                                    _sample.getBaseFrequency(),          // base frequency
                                    _sample.getOffset(),                 // offset
                                    file.length()                        // length
                                    ); 
          
          // These fields change only after a successful load; on failure they keep earlier values.
          _sampleRate = _sample.getSampleRate();
          _length = file.length();
          _numChannels = _sample.getChannelsPerFrame();
          _numFrames = _sample.getNumFrames();
          
          Debug.trace("LOAD DATA: " + _info.toString());
        }
      }
      catch(SynthException se)
      {
        // SynthException and IOException send ERROR with the exception message as the single
        // param.
        Debug.trace("SE " + se.toString());
        // send a message this sound file failed to load
        Vector params = new Vector();
        params.add(se.getMessage());

        // error
        sendNotification(SoundFileEvent.ERROR, params);
        
      }
      catch(IOException io)
      {
        Debug.trace(io.toString());
        // send a message this sound file failed to load
        Vector params = new Vector();
        params.add(io.getMessage());

        // error
        sendNotification(SoundFileEvent.ERROR, params);
      }
      catch(OutOfMemoryError merr)
      {
        // Out of memory sends a localized message instead; other exceptions are only traced and
        // send nothing.
        Vector merrparams = new Vector();
        merrparams.add(Resources.getString("JSYN.NoMemoryError"));

        // error
        sendNotification(SoundFileEvent.ERROR, merrparams);
      }
      catch (Exception err)
      {
        Debug.trace("getData() " + err.toString());
      }
    }

    // return the sound file data array
    return data;
  }

  /**
   * Returns the synth sample that holds the file data
   *
   * @return SynthSample
   */
  public SynthSample getSample()
  {
    return _sample;
  }
    
  /**
   * Returns a SoundFileInfo object holding some of the info about this file
   *
   * @return SoundFileInfo
   */
  public SoundFileInfo getInfo()
  {
    return _info;
  }

  /**
   * Returns the number of frames
   *
   * @return int the number of frames
   */
  public int getNumFrames()
  {
    return _numFrames;
  }

  /**
   * Returns the sample rate
   *
   * @return double the sample rate
   */
  public double getSampleRate()
  {
    return _sampleRate;
  }

  // Listener methods.
  public void addSoundFileListener (SoundFileListener listener)
  {
    Debug.trace("SoundFile: adding SoundFileListener");
    if (listener != null) 
    {         
      // Created lazily because the constructors may leave the list null.
      if (_listeners == null)
      {
        _listeners = new Vector();
      }
      _listeners.addElement (listener);
    }
  }

  /**
   * Remove a listener of sound file events. <BR>
   */
  public void removeSoundFileListener(SoundFileListener listener)
  {
    if (listener != null && _listeners != null) 
    {
      _listeners.removeElement (listener);
    }
  }
  

  // Send a notification to all listeners.
  protected void sendNotification(int type, Vector params)
  {
    if(_listeners == null) 
    {
      // No listeners means no events, e.g. after the one-argument constructor.
      return;
    }

    SoundFileEvent event = new SoundFileEvent (this, type, params);

    EventDispatcher disp;
    
    disp = new EventDispatcher(event, _listeners) 
      {
        protected void sendMessageTo (EventObject event, Object listener) 
        {          
          ((SoundFileListener)listener).handleSoundFileLoadStatus((SoundFileEvent) event);
        }
      };
  }

  /**
   * Polls a sample's byte count: sends LOAD_START, then LOAD_STATUS until bytes read equal the
   * file size, then LOAD_COMPLETE. setState(false) ends the loop early.
   */
  class LoadMonitor extends Thread 
  {
    SynthSample _sample;
    volatile boolean _do;
    long _length;
    long _bytesRead;
    
    // construct inactive
    LoadMonitor()
    {
      // Inactive with no sample; setSample and setState(true) are needed before run reports
      // anything.
      this(null, false);
    }
    
    LoadMonitor(SynthSample sample, boolean state)
    {
      // set some defaults
      _length = 0;
      _bytesRead = 0;

      // set the sample
      _sample = sample;

      // set activity
      setState(state);
    }
    
    public void setState(boolean state)
    {
      _do = state;
    }
    
    public void setSample(SynthSample sample)
    {
      _sample = sample;
    }
    
    public long getLength()
    {
      return _length;
    }
    
    public long getBytesRead()
    {
      return _bytesRead;
    }
    
    public void run()
    {
      long read, len;
      Vector params = new Vector();
      
      // send a message the sample has started loading
      sendNotification(SoundFileEvent.LOAD_START, null);
      
      try
      {
        while (_do) 
        {
          if(_sample != null)
          {
            read = _sample.getNumBytesRead();
            len = _sample.getFileSize();
            
            // Zero counts, before reading begins, send nothing.
            if(read > 0 && len > 0)
            {
              _bytesRead = read;
              _length = len;
              
              if(_bytesRead == _length)
              {
                // send a message the sample has completed loading
                sendNotification(SoundFileEvent.LOAD_COMPLETE, null);
                // Completion is sent once, then the loop ends.
                _do = false;
              }
              else
              {
                // send a message with the load progress
                params.add(0, new Long(_bytesRead));
                params.add(1, new Long(_length));
                // Index 0 holds the latest bytes read, index 1 the file size.
                sendNotification(SoundFileEvent.LOAD_STATUS, params);
              }
            }
            // check for current memory levels
            SFUtilities.memoryUsed();
          }
        }
      }
      catch(Exception err)
      {
        Debug.trace(err.toString());
      }
    }
  }
}
