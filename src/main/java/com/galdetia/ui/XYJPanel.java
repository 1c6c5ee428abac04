/*
 * Shows a small icon knob and an "x, y" coordinate label inside a one-pixel border colored from
 * resources. setXY moves the knob and rewrites the label, setSize re-centers the knob, and
 * setActive switches the label between two resource colors.
 */
package com.galdetia.ui;

import com.alletro.util.Resources;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class XYJPanel extends JPanel {

	protected int _x, _y;
	protected String _cx, _cy;
	protected JLabel _coords = new JLabel("0, 0"),
					 _head;
	Border _border;
	Color _textColor,
		  _activeColor;
	
	public XYJPanel() {
		super();
		_coords.setBounds(4, 2, 50, 13);
		add(_coords);
		_head = new JLabel(Resources.getIcon("SF.XYPanelIcon"));
		_head.setBounds(0, 0, 6, 7);
		add(_head);
		_textColor = Resources.getColor("GUI.BorderColor");
		_activeColor = Resources.getColor("GUI.FColor");
		_border = javax.swing.BorderFactory.createLineBorder(_textColor, 1);
		setBorder(_border);
		setForeground(_textColor);
	}
	
	/**
	 * The null check is needed because JPanel's constructor can call this override before _coords
	 * is assigned.
	 */
	public void setForeground(Color c) {
		if (_coords != null)
			_coords.setForeground(c);
		super.setForeground(c);
	}
	
	public void setFont(Font f) {
		if (_coords != null)
			_coords.setFont(f);
		super.setFont(f);
	}
	
	public void setSize(int w, int h) {
		// keep the knob in the center
		super.setSize(w, h);
		// Integer division: a 40x30 panel with the 6x7 knob puts it at (17, 12).
		_head.setLocation(getWidth()/2-_head.getWidth()/2, getHeight()/2-_head.getHeight()/2);
	}
	
	public void setXY(int x, int y) {
		// x and y place the knob's top-left corner, not its center.
		_head.setLocation(x, y);
		setCoordinates(x, y);
	}
	
	public void setCoordinates (int x, int y) {
		// shown as "x, y"
		StringBuffer sb = new StringBuffer(String.valueOf(x));
		sb.append(", ");
		sb.append(String.valueOf(y));
		_coords.setText(sb.toString());
	}
	
	/**
	 * Shows the coordinates in a color corresponding to GUI.FColor.
	 */
	public void setActive(boolean state) {
		if (state) 
			_coords.setForeground(_activeColor);
		else
			_coords.setForeground(_textColor);
	}
}
