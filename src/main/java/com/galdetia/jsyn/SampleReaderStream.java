package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.alletro.util.EventDispatcher;
import com.softsynth.jsyn.SampleReader;
import com.softsynth.jsyn.SampleReader_16F1;
import com.softsynth.jsyn.SampleReader_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleAIFF;
import com.softsynth.jsyn.SynthSampleWAV;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.util.SampleQueueOutputStream;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.EventObject;
import java.util.Vector;

/**
 * Streams a 16-bit mono or stereo AIFF or WAV file from disk into a sample reader, block by block
 * on its own thread, and can copy each block into a stream table.
 */
public class SampleReaderStream implements Runnable 
{
  SynthTable _table;
  static final int BUFFER_SIZE = 50 * 1024;
  static final int FRAMES_PER_BLOCK = 1024;
  int _streamMode = 1;
  int _numChannels;
  int _samplesPerBlock; 
  byte[] _buffer;
  short[] _data;
  SampleReader _sr;
  SampleQueueOutputStream _outStream;
  Thread _thread;
  File _file;
  int _fileType;
  RandomAccessFile _rfile;
  long _offset;
  boolean _isLooping;
  boolean _isPlaying;
  int _id;
  Vector _listeners; // stream listeners
  Vector _notifyParams = new Vector(); // id and file
  int _numBytesToRead;

  public SampleReaderStream() 
  {
    _listeners = new Vector();
  }

  public void setStreamTable(SynthTable t)
  {
    _table = t;
  }

  public void prepare(File file) throws IOException
  {
    prepare(file, false, -1);
  }

  /**
   * Must run before preroll or startStream. The id is handed back to listeners in the event
   * params.
   */
  public void prepare(File file, boolean loop, int id) throws IOException
  {
    _file = file;
    setLooping(loop);
    _id = id;

    // params for notification
    if(!_notifyParams.isEmpty()) {
      _notifyParams.removeAllElements();
    }
    // The list was cleared above, so params always hold exactly the id, then the file.
    _notifyParams.add(new Integer(_id));
    _notifyParams.add(_file);

    // set up sample; file type 1 = AIFF, 2 = WAV
    String type = SFUtilities.getFileType(_file);
    SynthSample ss;
    // Type is matched as a substring of the string from SFUtilities.getFileType.
    if(type.indexOf(SoundFile.AIFF) != -1)
    {
      ss = new SynthSampleAIFF();
      _fileType = 1;
    }
    else if(type.indexOf(SoundFile.WAVE) != -1)
    {
      ss = new SynthSampleWAV();
      _fileType = 2;
    }
    else 
    {
      throw new IOException("Unsupported file type.");
    }

    FileInputStream fis = new FileInputStream(file);
    try
    {
      ss.load(fis, false); // false = don't load all data in
    }
    finally
    {
      // drop the file stream, also when the header can't be read
      fis.close();
    }

    // set up the random access file stream
    _rfile = new RandomAccessFile(file, "r");
    // Reads and loop restarts seek to this data offset. The data length is frames times channels
    // times 2 bytes, e.g. 1000 stereo frames are 4000 bytes.
    _offset = ss.getOffset();

    // get the number of channels
    _numChannels = ss.getChannelsPerFrame();

    // get the number of bytes we have to read
    // multiply times two because each 16 bit sample
    // takes 2 bytes
    _numBytesToRead = ss.getNumFrames() * _numChannels * 2;

    // set up the reader
    if (_numChannels == 1)
    {
      // create mono stream reader
      _sr = new SampleReader_16F1();
    }
    else if (_numChannels == 2) 
    {
      // create stereo stream reader
      _sr = new SampleReader_16F2();
    }
    else 
    {
      // Only 1 or 2 channels are streamed.
      throw new IOException("Unable to get the number of channels for this file.");
    }

    // make the stream quiet and ready
    _sr.amplitude.set(0.9); 
    // Each block is 1024 frames; a stereo file gives 2048 samples and a 4096-byte buffer.
    _samplesPerBlock = FRAMES_PER_BLOCK * _numChannels;
    _buffer = new byte[_samplesPerBlock*2];
    _data = new short[_samplesPerBlock];
    // Queue capacity is in frames, 51200 here.
    _outStream = new SampleQueueOutputStream(_sr.samplePort, BUFFER_SIZE, _numChannels);
        
    // move offset to the start of the data
    _rfile.seek(_offset);
  }

  public int getSamplesPerBlock()
  {
    return _samplesPerBlock;
  }


  // We can only write when *all* voices are ready,
  // But can read any time. So fill buffer at
  // start.
  public void preroll() throws IOException 
  {
    // start at the data offset
    _rfile.seek(_offset);

    // fill up the outStream with data
    while(_outStream.available() > FRAMES_PER_BLOCK) 
    {
      // Fills the queue before playback; stops once no more than one block of room remains or the
      // data is exhausted.
      int wlen = writeBuffer();
      // writeBuffer returns 0 frames once the data end was already reached.
      if ( wlen == 0 ) break; // EOF
    }
  }

  /**
   * Does nothing until prepare has created the reader.
   */
  public void startStream() throws IOException 
  {
    if(_sr!=null)
    {
      // set this to our latency time
      int time = Synth.getTickCount() + 50;      
      // Queue and reader start on the same tick, so prerolled data plays from the start.
      _outStream.start(time);
      _sr.start(time);
      _isPlaying = true;
      // start reading this from the outstream (writing to an inputstream basically)
      _thread = new Thread( this );
      // Runs until stopStream clears _thread.
      _thread.start();
    }    
  }

  public void stopStream() throws IOException 
  {
    stopStream(false);
  }

  /**
   * Also called from writeBuffer on the reader thread when a non-looping file plays out. The file
   * and reader are released, so prepare must run again before the next start.
   */
  public void stopStream(boolean flush) throws IOException 
  {       
    // stop the table play
    if(_table!=null)
    {
      // just drop the reference
      _table = null;
    }

    // flush the out stream to the sample reader
    if(flush)
    {
      // Pushes queued samples to the reader before it stops.
      _outStream.flush();
    }

    // One stop at a time: Stop may come while the reader thread's own play-out stop still
    // flushes, or after it.
    synchronized(this)
    {
      // Already stopped: the file and reader are released.
      if(_rfile == null) return;

      // current tick count
      int time = Synth.getTickCount(); 
    
      // clear sample port (dump samples) 
      _sr.samplePort.clear();

      // stop sample reader
      _sr.stop(time + 40);

      // stop queue output stream
      _outStream.stop(time + 40);
    
      // set flags
      _isPlaying = false;
      // Looping must be set again by the next prepare.
      _isLooping = false;

      // stop thread
      _thread = null;

      // close file stream
      _rfile.close();
      _rfile = null;

      // clean up
      _outStream = null;
      _data = null;
      _sr.delete();
    }
  }

  public void run () 
  {
    try 
    {
      // Exits after the current block once stopStream clears _thread; any exception also ends it.
      while(_thread != null) 
      {        
        writeBuffer();
      }
    } 
    catch (Exception e) 
    {
      Debug.trace ("SampleReaderStream.run() " + e);
    }
  }

  /**
   * Reads one block, converts it to shorts, queues it and returns the frames queued.
   */
  private int writeBuffer() throws IOException
  {
    boolean eof = false;
    int writeBlockLength = FRAMES_PER_BLOCK;
    int len = _buffer.length;

    // get current file position
    long pos = _rfile.getFilePointer(); 
    
    // Are we close to the end of the loop?
    if(pos + len >= _offset + _numBytesToRead) 
    {
      // if we're on the last bytes to be read in
      len = (int)(_offset + _numBytesToRead - pos);
      eof = true;
      // A short last read, e.g. 1000 bytes of stereo, queues only 250 frames.
      writeBlockLength = (len / 2) / _numChannels;
    }

    // read len bytes from infile to buffer
    _rfile.read(_buffer, 0, len);

    if ( _fileType == 1 ) 
    {
      // copy big endian samples into data
      for(int i=0; i<_samplesPerBlock; i++) 
      {
        // Big-endian: the first byte is high. The mask stops the low byte sign-extending; the high
        // byte keeps the sign.
        _data[i] = (short) (_buffer[2*i + 1]&255 | (_buffer[2*i] << 8));
      }
    } 
    else if ( _fileType == 2 ) 
    {
      // copy little endian samples into data
      for(int i=0; i<_samplesPerBlock; i++) 
      {
        // Little-endian: the first byte is low.
        _data[i] = (short) (_buffer[2*i]&255 | (_buffer[2*i+1] << 8));
      }
    }

    // write data to out stream (i write to it, it reads from it)
    _outStream.write(_data, 0, writeBlockLength);

    // write data to mod stream tables
    if(_table!=null)
    {
      // Only while a table is set; stopStream drops it.
      _table.write(_data);
    }

    // check for loop or play out
    if (eof)
    {
      if (_isLooping)
      {
        // send a message this player is looping
        _rfile.seek(_offset);
        // Seek first so the next block starts at the data offset again.
        sendNotification(MixerEvent.CHANNEL_LOOPED, _notifyParams);
      }
      else if (_isPlaying) 
      {
        Debug.trace("SRS.writeBuffer() file played out...");
        // Flushes and stops before listeners hear of it; run then exits because _thread is null.
        stopStream(true);
        // send a message this player is stopping
        sendNotification(MixerEvent.CHANNEL_STOPPED, _notifyParams);
      }
    }
    // 0 means the data end had already been reached.
    return writeBlockLength;
  }    

  // Listener methods.
  public void addSampleReaderStreamListener (SampleReaderStreamListener listener)
  {
    if (listener != null) 
    {         
      _listeners.addElement (listener);
    }
  }

  /**
   * Remove a listener of stream events. <BR>
   */
  public void removeSampleReaderStreamListener(SampleReaderStreamListener listener)
  {
    if (listener != null) 
    {
      _listeners.removeElement (listener);
    }
  }

  // Send a notification to all listeners.
  protected void sendNotification(int type, Vector params)
  {
    if(_listeners == null) 
    {
      Debug.trace("SRS stream listeners are null!");
      return;
    }

    // Type 0 is stop, 1 start, 2 loop; any other type creates no dispatcher. Listeners must be
    // SampleReaderStreamListener or the cast fails.
    MixerEvent event = new MixerEvent (this, type, params);

    EventDispatcher disp;

    switch ( type ) 
    {
      // play stop
    case MixerEvent.CHANNEL_STOPPED:
    {
      disp = new EventDispatcher(event, _listeners) 
      {
        protected void sendMessageTo (EventObject event, Object listener) 
        {
          ((SampleReaderStreamListener)listener).handleStreamStop((MixerEvent) event);
        }
      };
      break;
    } 

      // play start
    case MixerEvent.CHANNEL_STARTED:
    {
      disp = new EventDispatcher(event, _listeners) 
      {
        protected void sendMessageTo (EventObject event, Object listener) 
        {
          ((SampleReaderStreamListener)listener).handleStreamStart((MixerEvent) event);
        }
      };
      break;
    } 

      // looping
    case MixerEvent.CHANNEL_LOOPED:
    {
      disp = new EventDispatcher(event, _listeners)
      {
        protected void sendMessageTo (EventObject event, Object listener) 
        {
          ((SampleReaderStreamListener)listener).handleStreamLoop((MixerEvent) event);
        }
      };
      break;
    }
    }
  }

  public void setLooping(boolean state)
  {
    _isLooping = state;
  }

  public boolean getLooping()
  {
    return _isLooping;
  }

  public boolean getPlaying()
  {
    return _isPlaying;
  }

  public SynthOutput getOutput()
  {
    return _sr.output;
  }

  public int getNumChannels()
  {
    return _numChannels;
  }

  public int getID()
  {
    return _id;
  }

  public void delete()
  {
    _sr.delete();
  }
}
