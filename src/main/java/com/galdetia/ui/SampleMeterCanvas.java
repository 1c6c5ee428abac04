package com.galdetia.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.MouseInputListener;

/**
 * The SampleMeterCanvas inherits from MeterCanvas and adds two draggable
 * markers for setting sample loop points.
 */
public class SampleMeterCanvas extends MeterCanvas implements MouseInputListener
{
	Color _barColor = new Color(110, 110, 110);
	Color _markerColor = Color.black;
	/**
	 * A _gx of -1 draws the bar just left of the visible area, which hides it.
	 */
	int _gx = -1, _m1x=0, _m2x=1; // grey bar, marker 1 and marker 2 positions
	int _positionWidth; // Marker2 position - Marker1 position
	boolean _metaMode;
	boolean _optionMode;
	
	Vector _listeners = new Vector();

	public SampleMeterCanvas(Color color)
	{
		this(color, true);
	}

	public SampleMeterCanvas(Color color, boolean state)
	{
		this(color, state, HORIZONTAL);
	}

	public SampleMeterCanvas(Color color, boolean state, int orientation)
	{
		super(color, state, orientation);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		// Any resize resets both markers, because their pixel positions only make sense for the
		// old width.
		clearMarkers();
	}

	/**
	 * Sets the color of the vertical progress bar.
	 */
	public void setBarColor(Color c)
	{
		_barColor = c;
	}

	/**
	 * Sets the color of the loop markers.
	 */
	public void setMarkerColor(Color c)
	{
		_markerColor = c;
	}

	public void setState(boolean state)
	{
		if (!state)
			_gx = -1;
		super.setState(state);
	}

	public void setMetaMode(boolean state)
	{
		_metaMode = state;
	}

	public void setOptionMode(boolean state)
	{
		_optionMode = state;
	}

	/**
	 * @param	p	- the current playback position represented as a fraction
	 * decimal value (0.0-1.0)
	 */
	public void setPosition(double p)
	{
		// For example, markers at 20 and 120 with p 0.25 give _gx = 0.25 * 100 + 20 = 45.
		p *= _positionWidth; // scale to the span between the markers
		_gx = (int) p + _m1x;
		repaint();
	}

	/**
	 * Clears the markers.
	 */
	public void clearMarkers()
	{
		_positionWidth = getWidth() - 1;
		_m1x = 0;
		_m2x = getWidth() - 1;
		repaint();
	}

	/**
	 * Sets the positions of the loop markers.
	 */
	private void setMarkerPosition(MouseEvent e)
	{
		// While _state is false, mouse input leaves the markers unchanged.
		if (!_state)
			return;
		int x = e.getX();
		// Option mode moves marker 2; otherwise marker 1 moves. Each is kept at least one pixel
		// from the other: with _m2x 50, a press at 60 sets _m1x to 49.
		if (_optionMode)
		{
			if (x <= _m1x)
				x = _m1x + 1;
			_m2x = x;
		}
		else
		{
			if (x >= _m2x)
				x = _m2x - 1;
			_m1x = x;
		}
		_positionWidth = _m2x - _m1x;
		repaint();
	}

	/**
	 * Invoked when a mouse button has been pressed on this component.
	 */
	public void mousePressed(MouseEvent e)
	{
		setMarkerPosition(e);
	}

	public void mouseDragged(MouseEvent e)
	{
		setMarkerPosition(e);
	}

	public void mouseReleased(MouseEvent e)
	{
		if (_state)
		{
			Vector params = new Vector();
			params.add(0, new Integer(_m1x));
			params.add(1, new Integer(_m2x));
			// Listeners are told only on release, not during a drag.
			sendNotification(SampleEditorEvent.LOOP_MARKER_CHANGE, params);
		}
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Invoked when the mouse has been clicked on a component.
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	/**
	 * Paints the meter, then the position bar and the markers.
	 */
	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(_barColor);
		// The bar is drawn only while _state is true. The markers are always drawn, in the bar
		// colour when _state is false.
		if (_state)
		{
			g.drawLine(_gx, 0, _gx, getHeight());
			g.setColor(_markerColor);
		}
		g.drawLine(_m1x, 0, _m1x, getHeight());
		g.drawLine(_m2x, 0, _m2x, getHeight());
	}

	public void addSampleEditorListener(SampleEditorListener listener)
	{
		if (listener != null)
			_listeners.addElement(listener);
	}

	public void removeSampleEditorListener(SampleEditorListener listener)
	{
		if (listener != null)
			_listeners.removeElement(listener);
	}

	protected void sendNotification(int type, Vector params)
	{
		if (_listeners == null)
			return;
		SampleEditorEvent event = new SampleEditorEvent(this, type, params);
		Enumeration e = _listeners.elements();
		while (e.hasMoreElements())
		{
			SampleEditorListener listener = (SampleEditorListener) e.nextElement();
			listener.handleSampleEdit(event);
		}
	}
}
