/*
 * Builds a progress display from resource-defined parts: a bordered meter panel and an info label,
 * each added only when its resource lookup returns non-null. The meter is created inside the
 * looked-up panel, and the label's starting text is kept so callers can restore it through
 * getLabelInitText. reset, setState and setColor pass straight through to the meter.
 */
package com.galdetia.jsyn;

import com.alletro.util.Resources;
import com.galdetia.ui.MeterCanvas;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

/**
* The ProgressPanel class is used to display progress information, such
* as a meter and an information label.
*/
public class ProgressPanel extends JPanel
{
    JLabel _label;
    String _labelInitText;
    MeterCanvas _meter;
    boolean _activeState;
    Color _color;
    
    public ProgressPanel()
    {
        // With a null layout, the added panel and label keep whatever bounds they already have.
        setLayout(null);
        _color = Resources.getColor("GUI.FColor");
        JPanel pane = Resources.getPanel("PROGRESS.MeterPanel");
        
        if (pane != null)
        {
            pane.setBorder( new EtchedBorder());
            _meter = new MeterCanvas(_color);
            // Leaves a small inset for the etched border: a 100x20 pane gives a 97x17 meter at
            // (1,1).
            _meter.setBounds(1, 1, pane.getSize().width-3, pane.getSize().height-3);
            _meter.setState(false);
            pane.add(_meter);
            
            add(pane);
        }
        
        _label = Resources.getLabel("PROGRESS.InfoLabel");
        
        if (_label != null)
        {
            add(_label);
            // Read once here, before any caller changes the label's text.
            _labelInitText = _label.getText();
        }
    }
    
    /**
    * Resets the meter scale to zero.
    */
    public void reset()
    {
        _meter.setScale(0.0, 0.0);
    }

    /**
    * Sets the meter's active state.
    * @state    true = active, else inactive
    */
    public void setState(boolean state)
    {
        _meter.setState(state);
    }
    
    public MeterCanvas getMeter() 
    { 
        return _meter; 
    }
    
    public JLabel getLabel() 
    { 
        return _label; 
    }
    
    public String getLabelInitText() 
    { 
        return _labelInitText; 
    }
    
    public void setColor(Color c)
    {
        _color = c;
        _meter.setColor(c);
    }
}
