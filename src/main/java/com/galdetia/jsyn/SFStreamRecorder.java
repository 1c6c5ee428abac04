/*
 * Records audio that reaches a JSyn sample writer into a stream table of a Modulator. The
 * constructor picks a mono or stereo writer, exposes its input and sizes a SampleQueueInputStream
 * for framesPerBuffer × numBuffers frames. start(which) selects and initializes the table and
 * schedules the writer and queue 50 ticks ahead. It then launches a thread whose run loop
 * repeatedly calls transfer, which reads one block and hands it to the modulator, until stop
 * clears go. setModulator must be called before start, since start and transfer both use _mod.
 */
package com.galdetia.jsyn;

import com.alletro.util.Debug;
import com.softsynth.jsyn.SampleWriter;
import com.softsynth.jsyn.SampleWriter_16F1;
import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthContext;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.util.SampleQueueInputStream;
import com.galdetia.jsyn.units.Modulator;

import java.io.IOException;

public class SFStreamRecorder implements Runnable
{
  /**
   * Alias of the writer's input, so a source can be patched in from outside.
   */
  public SynthInput input;       
  SampleWriter _sampler;
  SampleQueueInputStream _audioStream;
  short[] samples;
  Thread thread;
  boolean go = false;
  int channelsPerFrame = 1;
  int framesPerBuffer; 
  int _numBuffers = 2;
  int _currTableNum = 0;

  Modulator _mod;

  public SFStreamRecorder(int framesPerBuffer, int numBuffers, int channelsPerFrame)
  {
    // create a sampler with the right number of channels
    SynthContext ctx = Synth.getSharedContext();
    if (channelsPerFrame==1) 
    {
      _sampler = new SampleWriter_16F1(ctx);
    }
    else if (channelsPerFrame==2) 
    {
      _sampler = new SampleWriter_16F2(ctx);
    }
    else 
    {
     // Any count other than 1 or 2 also gets the stereo writer.
     _sampler = new SampleWriter_16F2(ctx);
    }

    // alias the input so we can connect to it externally
    input = _sampler.input;

    // set the number of buffers
    if(numBuffers<2) 
    {
      // A queue needs at least two buffers, so numBuffers 1 becomes 2.
      numBuffers = 2;
    }
    _numBuffers = numBuffers;

    this.channelsPerFrame = channelsPerFrame;
    this.framesPerBuffer = framesPerBuffer;    
    init();
  }

  public void init()
  {
    // Determine audio input buffer depth.
    _audioStream =  new SampleQueueInputStream(_sampler.samplePort, framesPerBuffer * _numBuffers, channelsPerFrame);
    // Allocate buffers;
    int bufSize = framesPerBuffer * channelsPerFrame;
    // One block of interleaved shorts; for example, 512 frames in stereo gives 1024.
    samples = new short[bufSize];    
  }

  public void setModulator(Modulator m)
  {
    _mod = m;
  }

  public void transfer() throws IOException
  {
    // The same samples array is reused for every block and handed to the table chosen in start.
    _audioStream.read(this.samples, 0, framesPerBuffer);
    _mod.setStreamTableData(_currTableNum, samples);
  }

  public void run()
  {
    try 
    {
      while(go) 
      {
        transfer();
        // A 2 ms pause between blocks; interrupt from stop ends the loop here through the
        // InterruptedException catch.
        thread.sleep(2);
      }
    } 
    catch (IOException e) 
    {
      Debug.trace("run() caught " + e);
    }
    catch (InterruptedException e) 
    {
      Debug.trace("run() caught " + e);
    }
    catch (SynthException e) 
    {
      Debug.trace("run() caught " + e);
    }
  }

  public void start(int which)
  {
    // Restarting stops the running thread first, so only one loop fills the array.
    if(thread!=null) stop();

    _currTableNum = which;
    
    // initialize the stream table for the recorder
    _mod.initStreamTable(which, this.samples.length);

    // start latency from now
    int time = Synth.getTickCount() + 50;  

    _audioStream.start(time);   
    _sampler.start(time);    
    thread = new Thread(this);     
    go = true;
    thread.start();
  }

  public void stop()
  {
    // Nothing runs before start or after a stop.
    if (thread == null) return;
    // The loop checks go before each transfer, so clearing it ends the loop after the current
    // block.
    go = false;
    thread.interrupt();

    try {
      // Waits at most one second, so stop returns even if the loop is blocked in a read.
      thread.join( 1000 );
    } 
    catch(InterruptedException e) {
      System.err.println("SFStreamRecorder.stop() interrupted!");
    }
    
    // The queue and writer are stopped only after the thread has ended or the wait has run out.
    _audioStream.stop(0);
    _sampler.stop(0);
    thread = null;
  }
}
