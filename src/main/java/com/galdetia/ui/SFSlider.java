package com.galdetia.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The SFSilder is a simple slider control, customized for GaldeTia. Numerous
 * options allow altering the appearance and functionality. The slider is
 * inverted if it is created with a descending min and max value (ie a higher
 * min value than max). In such cases values are clamped between max and min
 * instead of min and max.
 */
public class SFSlider extends SFComponent implements ActionListener, MouseListener, MouseMotionListener
{
	private JLabel _tract, _label;
	private String _labelText = "";
	private JButton _head;
	/**
	 * _x is the head's pixel position, kept within 0.._maxwidth. _maxwidth is the tract width
	 * minus the head width. _halfHead is used to centre the head under the cursor.
	 */
	private int _x, _y, _maxwidth, _halfHead;	
	/**
	 * _invert is set when min is greater than max. It reverses the clamping order in setValue.
	 */
	private boolean _invert, _showValueDuringDrag, _mouseDown, _isEnabled = true;
	private String _dragValueSuffix = ""; //the added value portion displayed when the user drags on the slider
	private boolean _lockToInitValue; //when asserted, locks the slider to its initial value
	private int _initValue; //initialization value of the slider
	private int _lockToIncrement = 4; //minimum distance (in value units) from the initial value needed for a release to keep the new value
	
	/**
	 * Constructor of a slider without a small head.
	 * Width and height in this case are 100 and -1 (relative sized) respectively.
	 */
	public SFSlider(int value, int min, int max, String text) 
	{		
		this(100, -1, value, min, max, text, false);
	}

	/**
	 * Constructor of a slider without specifying width and height.
	 * Width and height in this case are 100 and -1 (relative sized) respectively.
	 */
	public SFSlider(int value, int min, int max, String text, boolean useSmallHead) 
	{		
		this(100, -1, value, min, max, text, useSmallHead);
	}
	
	/**
	 * Constructor of slider.
	 */
	public SFSlider(int width, int height, int value, int min, int max, String text, boolean useSmallHead) 
	{		
		super(width, height, value, min, max);
		if (useSmallHead)
			_head = Resources.getButton("SF.SliderHeadSmall", this);
		else
			_head = Resources.getButton("SF.SliderHead", this);
		if (_head != null)
		{
			add(_head);
			// Without a label, or with the small head, the head is moved to the top-left corner.
			// Otherwise it keeps the location it was created with.
			if (text == null || useSmallHead)
				_head.setLocation(0,0);
			_halfHead = _head.getSize().width / 2;
			// Captured once. Every later head move keeps this vertical position.
			_y = _head.getY();
			_head.addMouseListener(this);
			_head.addMouseMotionListener(this);
		}
		else
			Debug.trace("unable to create SFSlider head");
		_tract = Resources.getLabel("SF.SliderTract");
		if (_tract != null && _head != null)
		{
			_tract.setSize(width, _tract.getSize().height);
			_tract.setOpaque(true);
			if (text == null || useSmallHead)
				_tract.setLocation(0, Math.round(_head.getSize().height / 2));
			add(_tract);
			// For example, a 100 px tract and a 12 px head give a head range of 0..88. If the
			// tract or head is missing, _maxwidth stays 0.
			_maxwidth = _tract.getSize().width - _head.getSize().width;
		}
		if (text != null)
		{
			_labelText = text;
			_label = Resources.getLabel("SF.SliderLabel");
			if (_label != null)
			{
				setText(_labelText);
				_label.setSize(width, _label.getSize().height);
				add(_label);
			}
		}
		addMouseListener(this);
		addMouseMotionListener(this);
		// Must be set before setValue so the first clamp uses the right order.
		if (_minValue > _maxValue)
			_invert = true;
		setValue(value);
		// Stores the argument as passed, not the clamped value. The release lock compares against
		// this.
		_initValue = value;
	}
	
	/**
	 * Add the specified mouse listener to receive mouse events from this 
	 * component.
	 */
	public void addMouseListener(MouseListener l) 
	{
		// Listeners also receive presses on the head and tract, not only on the gaps between them.
		_head.addMouseListener(l);
		_tract.addMouseListener(l);	
		super.addMouseListener(l);	
	}
	
	/**
	 * Remove the specified mouse listener so that it no longer receives mouse 
	 * events from this component.
	 */
	public void removeMouseListener(MouseListener l) 
	{
		_head.removeMouseListener(l);
		_tract.removeMouseListener(l);
		super.removeMouseListener(l);
	}
	
	/**
	 * Specifying true makes the slider snap back to its initial value when the
	 * mouse is released, unless the value has moved at least the amount set
	 * via <code>setLockToMinIncrement(int)</code> away from the initial value.
	 * @see setLockToMinIncrement(int)
	 */
	public void setLockToInitialValue(boolean lockTo)
	{
		_lockToInitValue = lockTo;
	}
	
	/**
	 * Sets the minimum change of value that must occur in order
	 * for the slider to be unlocked.
	 * @param v - the minimum distance from the slider's initial value
	 */
	public void setLockToMinIncrement(int v)
	{
		_lockToIncrement = v;
	}
	
	/**
	 * Resize this component so that it has width d.width and height d.height. 
	 * This method changes layout-related information, and therefore, invalidates the component hierarchy.
	 */
	public void setSize(Dimension d) 
	{
		if (_tract != null)
		{
			_tract.setSize(d.width, _tract.getSize().height);
			// Uses the new width rather than the tract's own size. setValue then moves the head so
			// it keeps the same value at the new width.
			_maxwidth = d.width - _head.getSize().width;
			setValue(_value);
			if (_label != null)
				_label.setText(_labelText);
		}
		super.setSize(d);
	}
	
	/**
	 * Sets the tool tip text of the head, the tract and the slider itself.
	 */
	public void setToolTipText(String t)
	{
		_head.setToolTipText(t);
		_tract.setToolTipText(t);
		super.setToolTipText(t);
	}
			
	/**
	 * Sets whether the the label of the slider should be seen.
	 */
	public void setLabelVisible(boolean state)
	{
		if (_label != null)
			_label.setVisible(state);
	}
	
	/**
	 * Sets whether the value should be displayed during drag.
	 */
	public void setShowValueDuringDrag(boolean state)
	{
		_showValueDuringDrag = state;
	}
	
	/**
	 * Sets the suffix for the drag value, for example, sec.
	 */
	public void setDragValueSuffix(String value)
	{
		if (value != null)
			_dragValueSuffix = value;
	}
	
	/**
	 * Sets the text for this component.
	 */
	public void setText(String txt)
	{
		if (txt != null && _label != null)
		{
			_label.setText(txt);
			_labelText = txt;
		}
	}
	
	/**
	 * Restores the original text after the label is changed during drag.
	 * <code>setShowValueDuringDrag</code> determines if the label text changes
	 * during a drag.
	 */
	public void resetLabelText()
	{
		if (_showValueDuringDrag && _label != null)
			_label.setText(_labelText);
	}
	
	/**
	 * Sets the value of the slider.
	 */
	public void setValue(int value)
	{
		setValue(value, true);
	}
        
	/**
	 * Sets the value of the slider.
	 */
	public void setValue(int value, boolean notify)
	{
		// Inverted example: with min 100 and max 0, 120 becomes 100 and -5 becomes 0.
		if (_invert)
		{
			if (value > _minValue)
				value = _minValue;
			if (value < _maxValue)
				value = _maxValue;
		}
		else
		{
			if (value < _minValue)
				value = _minValue;
			if (value > _maxValue)
				value = _maxValue;
		}
		// With notify false only the head moves; the superclass value is left untouched.
		if (notify)
			super.setValue(value);		
		int range = _maxValue - _minValue;
		// With min 0, max 100 and _maxwidth 88, a value of 50 gives x 44. Inverted, with min 100,
		// max 0 and value 25, this gives (-75 / -100) * 88 = 66.
		int x = (int) ((double)(value - _minValue) / (double)range * _maxwidth);
		// Passing false keeps the value just set from being replaced by one recomputed from the
		// truncated pixel position.
		setHeadPosition(x, false);
	}
	
	/**
	 * Sets the head position of the slider.
	 */
	protected void setHeadPosition(int value)
	{
		setHeadPosition(value, true);
	}
	
	/**
	 * Sets the head position of the slider.
	 * @param value pixel position of the head
	 * @param sendEvent whether to update the value of the component
	 */
	protected void setHeadPosition(int value, boolean sendEvent)
	{
		_x = value;
		if (_x < 0)
			_x = 0;
		else if (_x > _maxwidth)
			_x = _maxwidth;
		_head.setLocation(_x, _y);
		int range = _maxValue - _minValue;
		// Reverse mapping: x 44 with _maxwidth 88 and range 100 gives 50. The cast truncates
		// toward zero.
		int valScaled = (int)((double)_x / (double)_maxwidth * range) + _minValue;
		if (sendEvent)
			super.setValue(valScaled);
		// The label shows the live value only while a button is held. resetLabelText puts the text
		// back on release.
		if (_showValueDuringDrag && _label != null && _mouseDown)
		{
			StringBuffer sb = new StringBuffer(String.valueOf(valScaled));
			sb.append(_dragValueSuffix);
			_label.setText(sb.toString());
		}
		repaint();
	}
	
	/**
	 * Sets whether the slider reacts to mouse events. The label text is
	 * hidden while disabled.
	 * @param state true allows mouse events to be handled and false ignores them
	 */
	public void setEnabled(boolean state)
	{
		_head.setEnabled(state);
		_isEnabled = state;
		if (_label != null)
		{
			// Disabling blanks the label. Enabling restores the last text set through setText.
			if (state)
				_label.setText(_labelText);
			else
				_label.setText("");
		}
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (!_isEnabled)
			return;
		Object src = e.getSource();
		if (src == _head)
		{
		}
	}
	
	/**
	 * Invoked when a mouse button has been pressed on a component.
	 */
	public void mousePressed(MouseEvent e)
	{
		if (!_isEnabled)
			return;
		Object src = e.getSource();
		_mouseDown = true;
		// A press on the slider body or its tract (at x 0, so its x is the slider's) centres the
		// head on the cursor. A press on the head itself doesn't move it.
		if (src == this || src == _tract)
			setHeadPosition(e.getX() - _halfHead);
		else if (src == _head)
		{
		}
	}
	
	/**
	 * Invoked when the mouse cursor has been moved onto a component
	 * but no button(s) has been pushed.
	 */
	public void mouseMoved(MouseEvent e)
	{
		if (!_isEnabled)
			return;
		Object src = e.getSource();
		// With Shift held, moving the mouse over the body moves the head without a button press.
		if (e.isShiftDown() && src == this)	
			setHeadPosition(e.getX() - _halfHead);
	}
	
	/**
	 * Invoked when a mouse button is pressed on a component and then dragged
	 */
	public void mouseDragged(MouseEvent e)
	{
		if (!_isEnabled)
			return;
		Object src = e.getSource();
		int val = 0;
		if (src == _head)
		{
			val = _x + e.getX(); // convert head-relative x into slider coordinates
			// Subtracting half the head width makes the head's centre follow the cursor rather
			// than its left edge.
			setHeadPosition(val - _halfHead);
		}
		else if (src == this)
		{
			val = e.getX(); 
			setHeadPosition(val - _halfHead);
		}
	}
	
	/**
	 * Invoked when a mouse button has been released on a component.
	 * Lock to initial value option is called here.
	 */
	public void mouseReleased(MouseEvent e)
	{
		if (!_isEnabled)
			return;
		Object src = e.getSource();
		if (src == _head || src == this || src == _tract) 
		{
			_mouseDown = false;
			resetLabelText();
			// For example, with initial value 50 and increment 4, a release at 53 snaps back to
			// 50, while 54 or 46 stays.
			if (_lockToInitValue) {
				// setValue to initial value if Math.abs(value - initvalue) < lockToIncrement
				if (Math.abs(_value - _initValue) < _lockToIncrement) {
					Debug.trace("value: "+_value+", initvalue: "+_initValue);
					// This goes through the notifying setValue, so the initial value is passed on
					// to the superclass again.
					this.setValue(_initValue);
				}
			}
		}
	}
	
	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent e)
	{ }
	
	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e)
	{ }
	
	/**
	 * Invoked when the mouse has been clicked on a component.
	 */
	public void mouseClicked(MouseEvent e)
	{ }
}
