/*
 * Shows the tooltip text of the component under the mouse in the main UI's info area when the
 * mouse enters, and clears that area when it leaves. Both actions happen only while the handler is
 * active.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.galdetia.ui.MeterCanvas;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class UIToolTipHandler implements MouseListener {
    
                /*
                * reference to main UI
                */
    UI _ui;
                /*
                * state
                */
    boolean _active = true;
    
    public UIToolTipHandler(UI ui) {
        _ui = ui;
    }
    
    /**
     * When inactive, neither entering nor leaving touches the info area, so text shown before
     * deactivation stays.
     */
    public void setActive(boolean state) {
        _active = state;
    }
    
    public void mouseEntered(MouseEvent e) {
        Object src = e.getSource();
        try {
            // Sources that are neither JComponent nor MeterCanvas keep this empty string, so
            // entering them clears the info area.
            String tooltip = "";
            if (src instanceof JComponent) {
                tooltip = ((JComponent) src).getToolTipText();
                
            } else if (src instanceof MeterCanvas) {
                tooltip = ((MeterCanvas)src).getToolTipText();
            }
            // A component with no tooltip returns null and leaves the info area unchanged.
            if (tooltip != null) {
                if (_active) {
                    _ui.setInfo(tooltip);
                }
            }
        } catch (Exception err) {
            Debug.trace(err.getMessage());
        }
    }
    
    public void mouseExited(MouseEvent e) {
        Object src = e.getSource();
        try {
            if (_active) {
                _ui.setInfo("");
            }
        } catch (Exception err) {
            Debug.trace(err.getMessage());
        }
    }
    
    /**
     * Clicks, presses and releases need no action, but MouseListener requires these methods.
     */
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }

    
}
