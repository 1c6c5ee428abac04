/*
 * Holds a sound file's header facts and derives its play time in seconds and as a time code.
 * fromFile reads only the header through a SynthSample and closes the stream even when that read
 * fails. It then builds the record with a fixed 16-bit sample size and the whole file length as
 * the data length.
 */
package com.galdetia.jsyn;

import com.softsynth.jsyn.SynthSample;
import com.galdetia.util.SFUtilities;

import java.io.File;
import java.io.FileInputStream;

public class SoundFileInfo
{
  String _name;
  String _type;
  double _rate;
  /**
   * The sample size in bits; both callers pass 16.
   */
  int _size;
  int _channels;
  double _baseFrequency;
  long _dataOffset;
  /**
   * The length in bytes; both callers pass file.length().
   */
  long _dataLength;
  double _time;
  String _timeCode;
  String _timeType;

  public SoundFileInfo(String name, String type, int channels, double rate, int sampleSize, double baseFreq, long offset, long dataLength)
  {
    _name = name;
    _type = type;
    _channels = channels;
    _rate = rate;
    _size = sampleSize;
    // The base frequency is stored rounded by SFUtilities.roundDouble, so getBaseFrequency may
    // differ from the header value.
    _baseFrequency = SFUtilities.roundDouble(baseFreq);
    _dataOffset = offset;
    _dataLength = dataLength;
    
    // get play time
    if(_channels>0)
    {
      // Bytes ÷ rate ÷ (2 bytes × channels). For example, 1,764,000 bytes at 44100 Hz in stereo
      // gives 1764000 / 44100 / 4 = 10 seconds. With zero channels, _time stays 0 and _timeCode
      // stays null.
      _time = _dataLength / _rate / (2 * _channels);
      _timeCode = SFUtilities.convertSecondsToTimecode(_time);
    }
  }

  public static SoundFileInfo fromFile(File file) throws Exception
  {
    SynthSample ss = new SynthSample(); 
    FileInputStream stream = new FileInputStream(file);
    
    try
    {
      // With false, only the header is loaded, as SampleReaderStream also does.
      ss.load(stream, false);
    }
    finally
    {
      // closed also when the header can't be read
      stream.close();
    }
    
    SoundFileInfo info = new SoundFileInfo(
                            file.getName(),                          // file name
                            SFUtilities.getFileType(file),       // file type (AIFF or WAV)
                            ss.getChannelsPerFrame(),            // number of channels 1 or 2
                            ss.getSampleRate(),                  // sample rate in Hz
                            16,                                  // sample size in bits
                            ss.getBaseFrequency(),               // base frequency
                            ss.getOffset(),                      // offset
                            file.length()                        // length
                            );

    ss = null;

    return info;
  }
  

  public String toString()
  {
    String out = "name: " + _name + 
      " type: " + _type + 
      " channels: " + _channels +
      " sample size: " + _size +
      " rate: " + _rate + 
      " base freq: " + _baseFrequency +
      " data offset: " + _dataOffset +
      " data length: " + _dataLength +
      " time: " + _time + " " + _timeType +
      " timeCode: " + _timeCode;
      
    return out;
  }
 
  public String getName()
  {
    return _name;
  }
  
  public String getType()
  {
    return _type;
  }

  public int getChannels()
  {
    return _channels;
  }

  public double getSampleRate()
  {
    return _rate;
  }
  
  public int getSampleSize()
  {
    return _size;
  }
  public double getBaseFrequency()
  {
    return _baseFrequency;
  }
  
  public long getDataOffset()
  {
    return _dataOffset;
  }
  
  public long getDataLength()
  {
    return _dataLength;
  }

  public double getTime()
  {
    return _time;
  }

  public String getTimeCode()
  {
    return _timeCode;
  }

  public String getTimeType()
  {
    return _timeType;
  }
}
