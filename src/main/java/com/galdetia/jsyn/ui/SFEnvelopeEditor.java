package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Shows an EnvelopePoints object as a line of (duration, value) points and lets the user edit it
 * with the mouse. Each point's duration is the time since the previous point, so a point sits at
 * the sum of the durations up to it; the line starts at 0 at time 0. The X axis runs from 0 to the
 * max world X (seconds), the Y axis from 0 to the points' maximum value.
 * <ul>
 * <li />press on empty space: adds a point there (while fewer than the max points exist) and drags it
 * <li />press on a point: drags it between its neighbours, later points keep their times
 * <li />shift-press, right-press or double-click on a point: removes it, keeping at least one
 * </ul>
 * Edit listeners are told after each edit, when the mouse is released.
 */
public class SFEnvelopeEditor extends JComponent implements MouseInputListener
{
	/** Distance in pixels within which a press picks a point. */
	public static final int PICK_RADIUS = 4;

	EnvelopePoints	_points;
	Vector			_listeners			= new Vector();
	int				_maxPoints			= 256;
	double			_maxWorldX			= 1.0;
	double			_maxXRange			= 30.0;
	boolean			_textEnabled;
	boolean			_internalPaintState;
	int				_dragIndex			= -1;
	int				_hoverIndex			= -1;
	boolean			_edited;

	Color			_bgDisabled			= new Color(230, 230, 230);
	Color			_frameColor			= Color.gray;
	Color			_textColor			= Color.black;

	public SFEnvelopeEditor()
	{
		setOpaque(true);
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void addEditListener(EditListener listener)
	{
		if (listener != null) _listeners.addElement(listener);
	}

	/** Sets the points and tells the edit listeners. */
	public void setPoints(EnvelopePoints points)
	{
		setPoints(points, true);
	}

	/**
	 * Sets the points; the X range grows, up to the maximum X range, to show their whole
	 * duration rounded up to a whole second (5.02 s shows 6 s). Listeners are told only when
	 * notify is true.
	 */
	public void setPoints(EnvelopePoints points, boolean notify)
	{
		_points = points;
		_dragIndex = -1;
		_hoverIndex = -1;
		double total = Math.ceil(points.getTotalDuration());
		if (total > _maxWorldX) _maxWorldX = Math.min(total, _maxXRange);
		repaint();
		if (notify) fireEdited();
	}

	public EnvelopePoints getPoints()
	{
		return _points;
	}

	public void setMaxPoints(int max)
	{
		_maxPoints = max;
	}

	/** The largest X range in seconds that zooming or fitting may reach. */
	public void setMaximumXRange(double range)
	{
		_maxXRange = range;
		if (_maxWorldX > _maxXRange) _maxWorldX = _maxXRange;
	}

	/** Sets the shown X range in seconds, kept within 0.1 and the maximum X range. */
	public void setMaxWorldX(double x)
	{
		_maxWorldX = Math.max(0.1, Math.min(x, _maxXRange));
		repaint();
	}

	public double getMaxWorldX()
	{
		return _maxWorldX;
	}

	public void setBackgroundDisabled(Color c)
	{
		_bgDisabled = c;
	}

	public void setFrameColor(Color c)
	{
		_frameColor = c;
	}

	public void setTextColor(Color c)
	{
		_textColor = c;
	}

	/** Shows or hides the bars: a line under each point with its time and value. */
	public void setTextEnabled(boolean state)
	{
		_textEnabled = state;
		repaint();
	}

	/**
	 * The editor's own paint of the point under the mouse (highlight and readout). It is switched
	 * on when the mouse moves over the editor and off by a caller, e.g. when the mouse enters
	 * the zoom slider.
	 */
	public void setInternalPaintState(boolean state)
	{
		_internalPaintState = state;
		if (!state) _hoverIndex = -1;
		repaint();
	}

	public void setEnabled(boolean state)
	{
		super.setEnabled(state);
		_dragIndex = -1;
		repaint();
	}

	protected void fireEdited()
	{
		for (int i = 0; i < _listeners.size(); i++)
		{
			((EditListener) _listeners.elementAt(i)).objectEdited(this, _points);
		}
	}

	//
	// World <-> pixel conversion
	//
	int toPixelX(double x)
	{
		return (int) Math.round(x * (getWidth() - 1) / _maxWorldX);
	}

	int toPixelY(double y)
	{
		return (getHeight() - 1) - (int) Math.round(y * (getHeight() - 1) / _points.getMaximumValue());
	}

	double toWorldX(int px)
	{
		return px * _maxWorldX / (getWidth() - 1);
	}

	double toWorldY(int py)
	{
		double y = ((getHeight() - 1) - py) * _points.getMaximumValue() / (getHeight() - 1);
		return Math.max(0.0, Math.min(y, _points.getMaximumValue()));
	}

	/** Time of point i: the sum of the durations up to and including it. */
	double getTime(int i)
	{
		double t = 0.0;
		for (int j = 0; j <= i; j++)
		{
			t += _points.getPoint(j)[0];
		}
		return t;
	}

	/** Index of the point within PICK_RADIUS of (px, py), or -1. */
	int pickPoint(int px, int py)
	{
		double t = 0.0;
		for (int i = 0; i < _points.size(); i++)
		{
			double[] p = _points.getPoint(i);
			t += p[0];
			if (Math.abs(toPixelX(t) - px) <= PICK_RADIUS && Math.abs(toPixelY(p[1]) - py) <= PICK_RADIUS) return i;
		}
		return -1;
	}

	//
	// Mouse editing
	//
	public void mousePressed(MouseEvent e)
	{
		if (!isEnabled() || _points == null) return;
		int i = pickPoint(e.getX(), e.getY());
		if (i != -1)
		{
			if (e.isShiftDown() || SwingUtilities.isRightMouseButton(e) || e.getClickCount() == 2)
			{
				removePoint(i);
			}
			else
			{
				_dragIndex = i;
			}
		}
		else if (_points.size() < _maxPoints)
		{
			addPoint(toWorldX(e.getX()), toWorldY(e.getY()));
		}
	}

	/**
	 * Inserts a point at time x. The point after it is shortened by the new point's duration, so
	 * it keeps its time: with points at 1 and 3 s, a point added at 2 s gets duration 1 and the 3 s
	 * point's duration becomes 1.
	 */
	void addPoint(double x, double y)
	{
		int k = 0;
		double before = 0.0;
		while (k < _points.size() && before + _points.getPoint(k)[0] <= x)
		{
			before += _points.getPoint(k)[0];
			k++;
		}
		double duration = x - before;
		if (k < _points.size()) _points.getPoint(k)[0] -= duration;
		_points.insertElementAt(new double[] { duration, y }, k);
		_dragIndex = k;
		_hoverIndex = k;
		_edited = true;
		repaint();
	}

	/** Removes point i; the next point takes over its duration, so it keeps its time. */
	void removePoint(int i)
	{
		if (_points.size() <= 1) return;
		double duration = _points.getPoint(i)[0];
		_points.removeElementAt(i);
		if (i < _points.size()) _points.getPoint(i)[0] += duration;
		_hoverIndex = -1;
		repaint();
		fireEdited();
	}

	public void mouseDragged(MouseEvent e)
	{
		if (_dragIndex == -1 || !isEnabled()) return;
		double start = (_dragIndex == 0) ? 0.0 : getTime(_dragIndex - 1);
		double[] p = _points.getPoint(_dragIndex);
		double x = Math.max(start, toWorldX(e.getX()));
		if (_dragIndex < _points.size() - 1)
		{
			// A point between two others moves only between them.
			double[] next = _points.getPoint(_dragIndex + 1);
			double end = start + p[0] + next[0];
			x = Math.min(x, end);
			next[0] = end - x;
		}
		else
		{
			x = Math.min(x, _maxWorldX);
		}
		p[0] = x - start;
		p[1] = toWorldY(e.getY());
		_edited = true;
		repaint();
	}

	public void mouseReleased(MouseEvent e)
	{
		_dragIndex = -1;
		if (_edited)
		{
			_edited = false;
			fireEdited();
		}
	}

	public void mouseMoved(MouseEvent e)
	{
		if (!isEnabled() || _points == null) return;
		_internalPaintState = true;
		int i = pickPoint(e.getX(), e.getY());
		if (i != _hoverIndex)
		{
			_hoverIndex = i;
			repaint();
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (_dragIndex == -1 && _hoverIndex != -1)
		{
			_hoverIndex = -1;
			repaint();
		}
	}

	public void mouseEntered(MouseEvent e)
	{}

	public void mouseClicked(MouseEvent e)
	{}

	//
	// Painting
	//
	public void paintComponent(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(isEnabled() ? getBackground() : _bgDisabled);
		g.fillRect(0, 0, w, h);

		if (_points != null)
		{
			if (getFont() != null) g.setFont(getFont());
			int lastX = toPixelX(0.0);
			int lastY = toPixelY(0.0);
			double t = 0.0;
			for (int i = 0; i < _points.size(); i++)
			{
				double[] p = _points.getPoint(i);
				t += p[0];
				int x = toPixelX(t);
				int y = toPixelY(p[1]);
				if (_textEnabled)
				{
					g.setColor(_textColor);
					g.drawLine(x, y, x, h - 1);
					g.drawString(format(t) + "," + format(p[1]), x + 2, h - 3);
				}
				g.setColor(getForeground());
				g.drawLine(lastX, lastY, x, y);
				g.fillRect(x - 2, y - 2, 5, 5);
				if (_internalPaintState && (i == _hoverIndex || i == _dragIndex))
				{
					// highlight and readout of the point under the mouse
					g.drawRect(x - PICK_RADIUS, y - PICK_RADIUS, 2 * PICK_RADIUS, 2 * PICK_RADIUS);
					g.setColor(_textColor);
					g.drawString(format(t) + "s " + format(p[1]), 3, 12);
				}
				lastX = x;
				lastY = y;
			}
		}

		g.setColor(_frameColor);
		g.drawRect(0, 0, w - 1, h - 1);
	}

	/** Two decimals: 0.5 gives "0.5", 5.019 gives "5.02". */
	static String format(double v)
	{
		return String.valueOf(Math.round(v * 100.0) / 100.0);
	}
}
