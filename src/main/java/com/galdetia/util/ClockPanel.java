/*
 * Shows a counting clock as HH:MM:SS in one label that fills the panel. reset zeroes the counters
 * and increment advances one second, carrying seconds into minutes and minutes into hours. Both
 * rebuild the two-digit strings and pass them through setClock to setText. setText queues the
 * label change with invokeLater, so it reaches the label on the Swing event thread, and getText
 * may return the old text until that runs.
 */
package com.galdetia.util;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * ClockPanel class
 * 
 */
public class ClockPanel extends JPanel {

    JLabel _text;
    int _counter;

    /**
     * Constructor
     */
    public ClockPanel() {
        // With no layout manager the label is placed here by hand and sized to the panel in
        // setBounds.
        setLayout(null);
        _text = new JLabel("00:00:00");
        _text.setLocation(0, 0);
        add(_text);
        reset();
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setBounds(int, int, int, int)
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        _text.setSize(getBounds().width, getBounds().height);
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    public void setFont(Font f) {
        // The superclass constructor can call this before _text is assigned, so the label may
        // still be null.
        if (_text != null) {
            _text.setFont(f);
        }
    }

    /* (non-Javadoc)
     * @see java.awt.Component#setForeground(java.awt.Color)
     */
    public void setForeground(Color c) {
        if (_text != null) {
            _text.setForeground(c);
        }
    }

    /**
     * Sets the text for the clock
     * @param text
     */
    public void setText(final String text) {

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                _text.setText(text);
            }
        });
    } // setText

    public String getText() {
        return _text.getText();
    }

    int _s;
    int _m;
    int _h;
    String _seconds;
    String _minutes;
    String _hours;

    public void reset() {
        _s = 0;
        _m = 0;
        _h = 0;
        _seconds = "00";
        _minutes = "00";
        _hours = "00";
        setClock(_hours, _minutes, _seconds);
    }

    public void increment() {

        _s++;
        // Example: 00:59:59 plus one second gives _s 60 and then _m 60, so the clock becomes
        // 01:00:00.
        if (_s > 59) {
            _s = 0;
            _m++;
        }
        if (_m > 59) {
            _m = 0;
            _h++;
        }

        _seconds = _s < 10 ? ("0" + _s) : ("" + _s);
        _minutes = _m < 10 ? ("0" + _m) : ("" + _m);
        // Hours never wrap, so a count past 99 prints as three digits.
        _hours = _h < 10 ? ("0" + _h) : ("" + _h);
        setClock(_hours, _minutes, _seconds);
    }

    /**
     * Sets the clock text
     * @param h
     * @param m
     * @param s
     */
    private void setClock(String h, String m, String s) {

        setText(h + ":" + m + ":" + s);


    } // setClock
}
