/*
 * Builds the presets bar (combo box, save button, label) and moves the state of every XY group in
 * the owning UI to and from text presets. Saving turns each group's output type, channel, two
 * envelope toggle states and envelope points into "KEY = value" lines and passes them to the
 * Presets store. The store calls back through presetAdded and presetsChanged to fill the combo
 * box. Picking a name in the combo leads to selectPreset, which finds the matching document and
 * pushes its key map back into the controls through setPreset. getUIData and setPreset must build
 * the same key names for a saved preset to load again.
 */
package com.galdetia.midifork.app;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.galdetia.app.Presets;
import com.galdetia.app.PresetsListener;
import com.galdetia.app.SFDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class UIPresetsPanel
  extends JPanel
  implements ItemListener, ActionListener, PresetsListener
{
  /**
   * Preset keys are built from these prefixes plus the group index and, for envelopes, the
   * envelope index, e.g. group 1 envelope 0 gives "ENVELOPE_ACTIVE_1_0".
   */
  public final String MIDI_OUT_TYPE   = "MIDI_OUT_TYPE";
  public final String MIDI_OUT_CHANNEL   = "MIDI_OUT_CHANNEL";
	public final String ENVELOPE_PREFIX             = "ENVELOPE_";
	public final String ENVELOPE_ACTIVE             = "ENVELOPE_ACTIVE_";
	public final String ENVELOPE_INFO             = "ENVELOPE_INFO_";
	public final String ENVELOPE_TOKEN              = "|";
  
  private UI _ui;
  /**
   * Last document list from presetsChanged; selectPreset searches it by name.
   */
  protected Vector _docs;
  protected Presets _presets;
  /**
   * Name last applied by selectPreset, used to skip applying the same preset again on a repeated
   * selection event.
   */
  protected String _currentPreset;
  
  JComboBox _presetsCB;
  JButton _presetsSaveB;

  public UIPresetsPanel(UI ui)
  {
    super();
    setLayout(null);
    _ui = ui;
    _presets = new Presets("Midifork");
    _presets.addPresetsListener(this);
    _presets.setDocType("midifork preset");
    _presetsCB = Resources.getComboBox("GUI.PresetsComboB"); 
    if(_presetsCB != null)
    {
      add(_presetsCB);
      _presetsCB.addItemListener(this);
    }
    
    _presetsSaveB = Resources.getButton("GUI.PresetsSaveButton",this); 
    if(_presetsSaveB != null)
    {
      add(_presetsSaveB);
    }
    
    JLabel presentsL = Resources.getLabel("GUI.PresetsLabel");
    if(presentsL != null)
    {
      add(presentsL);
    }
    
    
    // Called last, after this panel is registered as listener and the combo exists, so any
    // presetsChanged callback it triggers can fill the combo.
    _presets.update();
  }

  public void actionPerformed(ActionEvent e)
  {
    // Only the save button is handled; the collected text goes to the store, which decides the
    // preset name and storage.
    if(e.getSource().equals(_presetsSaveB))
    {
      String data = getUIData();
      _presets.handleSavePreset(data);
    }
  }


private String getUIData()
{
  // Writes one "KEY = value" line per setting, e.g. "MIDI_OUT_CHANNEL_0 = 3"; the combo values are
  // stored as their item text, not their index.
  StringBuffer sb = new StringBuffer();
  sb.append("DKEY_VERSION");
  sb.append(" = ");
  sb.append(Resources.getString("APP.VERSION"));
  sb.append("\n");
  
  sb.append("DKEY_DOCTYPE");
  sb.append(" = ");
  sb.append("midifork preset");
  sb.append("\n");

  int len = _ui._xyGroup.length;
  for(int i=0; i< len; i++)
  {
    sb.append(MIDI_OUT_TYPE+"_"+i);
    sb.append(" = ");
    sb.append((String)_ui._xyGroup[i]._xyComboB.getSelectedItem());
    sb.append("\n");

    sb.append(MIDI_OUT_CHANNEL+"_"+i);
    sb.append(" = ");
    sb.append((String)_ui._xyGroup[i]._xyChannelComboB.getSelectedItem());
    sb.append("\n");
    
    // Each group has exactly two envelope panels, index 0 and 1, matching the loop in setPreset.
    for(int envIdx=0; envIdx<2; envIdx++)
    {
      // on/off button // ENVELOPE_ACTIVE_i_n
      sb.append(ENVELOPE_ACTIVE+String.valueOf(i)+"_"+String.valueOf(envIdx));
      sb.append(" = ");
      sb.append(String.valueOf(_ui._xyGroup[i].getEnvelopePanel(envIdx).getEnvelopeButton().isSelected()));
      sb.append("\n");

      // info display button // ENVELOPE_INFO_i_n
      sb.append(ENVELOPE_INFO+String.valueOf(i)+"_"+String.valueOf(envIdx));
      sb.append(" = ");
      sb.append(String.valueOf(_ui._xyGroup[i].getEnvelopePanel(envIdx).getInfoButton().isSelected()));
      sb.append("\n");

      // envelope data for playback //ENVELOPE_i_n
      EnvelopePoints points = _ui._xyGroup[i].getEnvelopePanel(envIdx).getPoints();
      // The envelope line holds name, maximum value and the point list, separated by "|", which
      // Presets.parseEnvelopePoints reads back with the same token.
      sb.append(ENVELOPE_PREFIX+String.valueOf(i)+"_"+String.valueOf(envIdx));
      sb.append(" = ");
      sb.append(points.getName());
      sb.append(ENVELOPE_TOKEN);
      sb.append(points.getMaximumValue());
      sb.append(ENVELOPE_TOKEN);
      sb.append(Presets.pointsToString(points,ENVELOPE_TOKEN));
      sb.append("\n");
    }
  }
  return sb.toString();
}

  public void presetAdded( Object source, SFDocument presetDoc)
  {
    String name = presetDoc.getName();
    boolean presetAlreadyExists = false;
    // The loop does not stop at a match, but it only sets a flag, so a name already listed is not
    // added a second time.
    for(int i=0; i<_presetsCB.getItemCount(); i++)
    {
      if(name.equals(_presetsCB.getItemAt(i)))
      {
        Debug.trace(name+" is already in presets...");
        presetAlreadyExists = true;
      }
    }
    if(!presetAlreadyExists) _presetsCB.addItem(name);
    // Selecting the new name can fire itemStateChanged, which applies the preset unless it is
    // already the current one.
    _presetsCB.setSelectedItem(name);
  }


  public void presetsChanged(Object object, Vector coll)
  {
    if(coll != null)
    {
      // Stored before the combo is rebuilt, because adding the first item to an empty combo
      // selects it, and the resulting selection event looks up documents in this list.
      _docs = coll;
      if(_presetsCB != null)
      {
        _presetsCB.removeAllItems();
        for(int i=0; i<_docs.size(); i++)
        {
          String name = ((SFDocument)_docs.get(i)).getName();
          _presetsCB.addItem(name);
        }
      }
    }
  }


  public void itemStateChanged(ItemEvent e)
  {
    Object obj = e.getSource();
    int state = e.getStateChange();

    // Only SELECTED events from the presets combo are handled; the DESELECTED event of the
    // previous item is ignored.
    if(_presetsCB != null && obj == _presetsCB && state == ItemEvent.SELECTED)
    {
      String selection = (String)_presetsCB.getSelectedItem();
      Debug.trace("UIPresetsPanel.itemStateChanged : "+selection);
      if(selection != null && !selection.equals(_currentPreset))
      {
        selectPreset(selection);
      }
      // Runs whether or not a preset was applied.
      _ui.resetFocus();
    }
  }

  public void setPresetsIndex(int idx)
  {
    // Indices at or past the item count are ignored.
    if(idx < _presetsCB.getItemCount())
    {
      _presetsCB.setSelectedIndex(idx);
    }
  }

  public void selectPreset(String presetName)
  {
    if(_docs != null)
    {
      // The loop does not break, so when several documents share the name, each is applied in list
      // order and the last one wins.
      for(int i=0; i<_docs.size(); i++)
      {
        SFDocument doc = (SFDocument)_docs.get(i);
        if(doc != null)
        {
          if(presetName.equals(doc.getName()))
          {
            _currentPreset = presetName;
            Debug.trace("selectPreset: "+presetName);
            setPreset(doc.getMap());
          }
        }
      }
    }
  }

  public void setPreset(Map map)
  {
    if(map != null)
    {
      int len = _ui._xyGroup.length;
      
      // A missing key leaves that control as it is, so partial or older presets still load.
      for(int i=0; i< len; i++)
      {
        String key = MIDI_OUT_TYPE+"_"+i;
        if(map.containsKey(key))
        {
          // Selecting by item text fires the group's own item listener, which updates its output
          // type and envelope names.
          _ui._xyGroup[i]._xyComboB.setSelectedItem(map.get(key));
        }

        key = MIDI_OUT_CHANNEL+"_"+i;
        if(map.containsKey(key))
        {
          _ui._xyGroup[i]._xyChannelComboB.setSelectedItem(map.get(key));
        }
        
        for(int envIdx=0; envIdx<2; envIdx++)
        {
          // on/off button //ENVELOPE_ACTIVE_i_n
          key = ENVELOPE_ACTIVE+String.valueOf(i)+"_"+String.valueOf(envIdx);
          if(map.containsKey(key))
          {
            // Any text other than "true" (ignoring case) gives false.
            boolean val =Boolean.valueOf((String)map.get(key)).booleanValue();
            setButtonPreset(_ui._xyGroup[i].getEnvelopePanel(envIdx).getEnvelopeButton(),val);
          }
          // info display button // ENVELOPE_INFO_i_n
          key = ENVELOPE_INFO+String.valueOf(i)+"_"+String.valueOf(envIdx);
          if(map.containsKey(key))
          {
            boolean val =Boolean.valueOf((String)map.get(key)).booleanValue();
            setButtonPreset(_ui._xyGroup[i].getEnvelopePanel(envIdx).getInfoButton(),val);
          }
          // envelope data for playback
          key = ENVELOPE_PREFIX+String.valueOf(i)+"_"+String.valueOf(envIdx);
          if(map.containsKey(key))
          {
            try
            {
              // A parse or set failure is logged for this key only; the remaining keys and groups
              // still load.
              EnvelopePoints points = Presets.parseEnvelopePoints((String)map.get(key),ENVELOPE_TOKEN);
              _ui._xyGroup[i].getEnvelopePanel(envIdx).setPoints(points);
            }
            catch(Exception e)
            {
              Debug.trace("ERROR: setting "+key);
              e.printStackTrace();
            }
          }
          
        }
          
      }
    }
  }

  /**
   * Uses doClick rather than setSelected so the toggle's listeners run as on a real click; a
   * button already in the wanted state is left alone.
   */
  public void setButtonPreset(JToggleButton button, boolean onoff)
  {
    if(onoff && !button.isSelected())
    {
      button.doClick();
    }
    else if(!onoff && button.isSelected())
    {
      button.doClick();
    }
  }
}
