/*
 * Builds a progress display from a meter panel and an info label supplied by Resources, placing
 * them with absolute positioning. The label's starting text is kept so callers can restore it
 * later. State and color changes are passed on to the MeterCanvas.
 */
package com.galdetia.jsyn.ui;

import com.alletro.util.Resources;
import com.galdetia.ui.MeterCanvas;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class ProgressPanel extends JPanel {
    JLabel _label;
    String _labelInitText;
    MeterCanvas _meter;
    boolean _state;
    Color _color;

    public ProgressPanel() {
        // With no layout manager, the resource panels and label keep the bounds they already have.
        setLayout(null);

        _color = Resources.getColor("GUI.FColor");

        JPanel pane = Resources.getPanel("PROGRESS.MeterPanel");
        if (pane != null) {
            pane.setBorder(new EtchedBorder());
            _meter = new MeterCanvas(_color);
            // The 1-pixel inset keeps the meter inside the etched border, sized from the pane's
            // size at construction.
            _meter.setBounds(1, 1, pane.getSize().width - 3, pane.getSize().height - 3);
            _meter.setState(false);
            pane.add(_meter);
            add(pane);
        }

        _label = Resources.getLabel("PROGRESS.InfoLabel");
        if (_label != null) {
            add(_label);
            // Read only when the label resource exists; otherwise it stays null.
            _labelInitText = _label.getText();
        }
    }

    /**
     * Like setState and setColor, this needs the meter, which exists only when the meter panel
     * resource was found.
     */
    public void reset() {
        _meter.setScale(0.0, 0.0);
    }

    public void setState(boolean state) {
        _state = state;
        _meter.setState(state);
    }

    public boolean getState() {
        return _state;
    }

    public MeterCanvas getMeter() {
        return _meter;
    }

    public JLabel getLabel() {
        return _label;
    }

    public String getLabelInitText() {
        return _labelInitText;
    }

    public void setColor(Color c) {
        _color = c;
        _meter.setColor(c);
    }
}
