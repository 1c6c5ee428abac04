/*
 * Combines an XY canvas, an output-type combo, a MIDI channel combo and two envelope editors with
 * their players into one controller group. Mouse drags on the canvas, through the mouse handler,
 * and envelope player changes all end in setXY, which turns the current x and y into a MIDI
 * message chosen by the output type. Envelope 0 drives x and envelope 1 drives y. _x, _y,
 * _lastVelocity, _currType and _currChannel are the state shared between these paths. Nothing is
 * sent while output is inactive.
 */
package com.galdetia.midifork.app;

import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;
import com.galdetia.ca.midi.MidiOutputHandler;
import com.galdetia.jsyn.SFEnvelopePlayer;
import com.galdetia.ui.SFEnvelopePanel;
import com.galdetia.ui.XYCanvas;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UIXYGroup extends JPanel implements ItemListener, EditListener, ActionListener, ChangeListener
{

  UIMouseHandler            _mouseHandler;
  UI                        _ui;
  JComboBox                 _xyComboB;
  JComboBox                 _xyChannelComboB;
  
  XYCanvas                  _xy;

  SFEnvelopePanel[]         _env;
  SFEnvelopePlayer[]        _envPlayer;
  /**
   * Selected index of the output-type combo; setXY picks its message case from it.
   */
  int _currType;
  /**
   * 1-based MIDI channel, 1 to 16, taken as combo index plus one.
   */
  int _currChannel=1;
  
  int _x = 64;
  int _y = 64;
  /**
   * Velocity from the last note sent in mode 0, reused by mode 1, where y carries pitch bend
   * instead.
   */
  int _lastVelocity = 64;
  MidiOutputHandler         _out;
  boolean                   _outputActive;
  Color                     _onColor                   = Resources.getColor("GUI.FColor");
  Color                     _offColor                  = Color.black;

  public UIXYGroup(UI ui)
  {
    super();
    setLayout(null);
    _ui = ui;
    _out = _ui._mf.getMidiOutputHandler();

    // output type
    _xyComboB = Resources.getComboBox("GUI.XYPanelComboB");
    if (_xyComboB != null)
    {
      add(_xyComboB);
      _xyComboB.addItemListener(this);
    }
    
    // channel
    _xyChannelComboB = Resources.getComboBox("GUI.XYPanelChannelComboB");
    if (_xyChannelComboB != null)
    {
      // Item text "1" to "16" lines up with index 0 to 15, so index+1 gives the channel.
      for(int i=1; i<=16; i++)
      {
        _xyChannelComboB.addItem(String.valueOf(i));
      }
      add(_xyChannelComboB);
      _xyChannelComboB.addItemListener(this);
    }
    
    // xy control
    _xy = getXYInstance();
    if (_xy != null)
    {
      add(_xy);
    }
    _env = new SFEnvelopePanel[2];
    _envPlayer = new SFEnvelopePlayer[2];
    
    for (int e=0; e<_env.length; e++)
    {
      _env[e] = new SFEnvelopePanel(this,this);
      if(_env[e] != null)
      {
        // Panel keys are 1-based, "GUI.EnvelopePanel1Loc" and "GUI.EnvelopePanel2Loc".
        Point loc = Resources.getPoint("GUI.EnvelopePanel"+(e+1)+"Loc");
        Rectangle envBounds = new Rectangle(loc,
          Resources.getDimension("GUI.EnvelopePanelSize"));  
        _env[e].setBounds(envBounds);
        _env[e].setMaximumValue(Resources.getInteger("GUI.EnvelopeMaxYRange",128));
        add(_env[e]);
        _envPlayer[e] = new SFEnvelopePlayer();
        _envPlayer[e].addChangeListener(this);
        
        // Loads the panel's starting points so the player has an envelope before any edit.
        _envPlayer[e].updateEnvelope(_env[e].getPoints());
      }
    }
    
    _mouseHandler = new UIMouseHandler(this);
    _xy.addMouseListener(_mouseHandler);
    _xy.addMouseMotionListener(_mouseHandler);

    // Runs after both envelope panels exist, since it names them.
    setEnvelopeNames();
    
  }
  
  public void setEnvelopeNames()
  {
    String host = (String)_xyComboB.getSelectedItem();
    // Expects a comma followed by one more character such as a space, e.g. "A, B" names envelope 0
    // "A" and envelope 1 "B"; text without a comma leaves the names unchanged.
    int tokenIdx = host.indexOf(",");
    if(tokenIdx!= -1)
    {
      String X = host.substring(0,tokenIdx);
      _env[0].setName(X);
      String Y = host.substring(tokenIdx+2);
      _env[1].setName(Y);
    }
  }
  
  public SFEnvelopePanel getEnvelopePanel(int idx)
  {
    return _env[idx];
  }

  public Color getOnColor()
  {
    return _onColor;
  }

  public Color getOffColor()
  {
    return _offColor;
  }

  public XYCanvas getXYPanel()
  {
    return _xy;
  }

  public void sendNoteOff()
  {
    // turn off last note..
    _out.sendNoteOff(_currChannel);
  }

  /**
   * Does nothing while output is inactive, so neither the stored x/y nor the canvas move. Each
   * status byte is the message base plus _currChannel-1, e.g. channel 2 gives 0xE1 for bend.
   */
  public void setXY(int x, int y)
  {
    if(!_outputActive) return;
    
    _x=x;
    _y=y;
    int status;
    switch(_currType)
    {
      case 0:

        // send on event..
        _out.sendNoteOn(_currChannel, _x, _y);
        _lastVelocity = _y;
        break;
        
      case 1:

        // Mode 1: note at x with the remembered velocity, then y goes out as the third byte of a
        // pitch bend message.
        _out.sendNoteOn(_currChannel, _x, _lastVelocity);
        // send bend event..
        
        status = 0xE0+_currChannel-1;
        _out.sendMessage(status, 0, _y);
        break;
        
      case 2:

        // send bend event..
        status = 0xE0+_currChannel-1;
        // Mode 2: x is the bend value and y the channel pressure.
        _out.sendMessage(status, 0, _x); // bend        
        // send pressure event..
        status = 0xD0 + _currChannel-1;
        _out.sendMessage(status, _y, 0);
        break;
        
      case 3:
      
        // send cc event..
        status = 0xB0 + _currChannel-1;
        // Mode 3: x is the controller number and y its value.
        _out.sendMessage(status, _x, _y);    
        break;
        
      case 4:
        
        // send program change..
        status = 0xC0 + _currChannel-1;
        // Mode 4: x is the program number; y is stored and drawn but not sent.
        _out.sendShortMessage(status, _x);
        break;
      
      default:
        break;
    }
    
    // Runs for every mode, including unknown ones, so the canvas follows the values even when no
    // message is sent.
    _xy.setXY(_x,_y);
    _xy.setCoordinates(_x, _y);
    _xy.repaint();
  }


  public void objectEdited(Object source, Object arg)
  {
    for(int e=0; e<_env.length; e++)
    {
      // Finds which envelope's editor changed, hands the new points to that player and queues a
      // loop of the updated envelope.
      if(_env[e] != null && source == _env[e].getEnvelopeEditor())
      {
        _envPlayer[e].updateEnvelope((EnvelopePoints) arg);
        _envPlayer[e].queueLoop();
      }
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    Object obj = e.getSource();
    for(int i=0; i<_env.length; i++)
    {
      if(obj.equals(_env[i].getEnvelopeButton()))
      {
        // Turning an envelope on starts its player; turning it off stops it and sends note off so
        // no note is left sounding.
        if(_env[i].getEnvelopeButton().isSelected())
        {
          _envPlayer[i].start();
        }
        else
        {
          _envPlayer[i].stop();
          sendNoteOff();
        }
      }
    }
  }
  
  public void stateChanged(ChangeEvent e)
  {
    Object obj = e.getSource();
    for(int i=0; i<_env.length; i++)
    {
      if(obj.equals(_envPlayer[i]))
      {
        // The player value is cast to int, which drops any fraction; envelope 0 moves x with y
        // kept, envelope 1 moves y with x kept.
        int data = (int)_envPlayer[i].getValue();
        if(i==0)
        {
          setXY(data, _y);
        }
        else if(i==1)
        {
          setXY(_x, data);
        }
      }
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    Object obj = e.getSource();
    int state = e.getStateChange();

    // Each combo change also fires a DESELECTED event for the old item, which is skipped here.
    if(state != ItemEvent.SELECTED)
    {
        return;
    }
    if (obj == _xyComboB)
    {
        _currType = _xyComboB.getSelectedIndex();
        setEnvelopeNames();        
    }
    else if (obj == _xyChannelComboB)
    {
      _currChannel = _xyChannelComboB.getSelectedIndex()+1;
    }
    _ui.resetFocus();

  }

  public void setActive(boolean f)
  {
    _outputActive = f;
    // Turning output off sends note off on the current channel.
    if(!f) sendNoteOff();
  }

  public boolean getActive()
  {
    return _outputActive;
  }

  public void setOutputState(boolean f)
  {
    // Toggles the UI's output button with doClick so its listeners run; nothing happens when it
    // already matches.
    if (f && !_ui._outActiveTB.isSelected())
    {
      _ui._outActiveTB.doClick();
    }
    else if (!f && _ui._outActiveTB.isSelected())
    {
      _ui._outActiveTB.doClick();
    }
  }
  
  public XYCanvas getXYInstance()
  {
    XYCanvas retVal = new XYCanvas();
    String prefix = "GUI.XYPanel";
    Rectangle xyBounds = new Rectangle(Resources.getPoint(prefix+"Loc"),
      Resources.getDimension(prefix+"Size"));  
    retVal.setBounds(xyBounds);
    retVal.setFont(Resources.getFont("GUI.Font"));
    retVal.setFrameColor(Resources.getColor("GUI.FrameColor"));

    retVal.setCrosshairVisible(true);
    retVal.setCoordinatesVisible(true);
    retVal.setCoordinateTracking(false);
    // Bounds are set first, so half the width and height place the crosshair at the canvas center.
    retVal.setCoordinates(retVal.getWidth()/2,retVal.getHeight()/2);
    retVal.setXY(retVal.getWidth()/2,retVal.getHeight()/2);
    
    return retVal;
  }

}
