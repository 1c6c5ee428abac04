package com.galdetia.jsyn.ui;

import com.softsynth.jsyn.view102.WaveTrace;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Draws the data of each added WaveTrace across the panel, in the trace's colour and scale, over
 * a zero line in the foreground colour and inside a frame of the frame colour. A value of 32767
 * at scale 1.0 reaches the top edge.
 */
public class SFWaveDisplay extends JPanel
{
	Vector	_traces		= new Vector();
	Color	_frameColor	= Color.gray;

	public SFWaveDisplay()
	{
		setOpaque(true);
	}

	public void addTrace(WaveTrace trace)
	{
		_traces.addElement(trace);
		repaint();
	}

	public void removeTrace(WaveTrace trace)
	{
		_traces.removeElement(trace);
		repaint();
	}

	public void setFrameColor(Color c)
	{
		_frameColor = c;
		repaint();
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int w = getWidth();
		int h = getHeight();
		int mid = h / 2;

		g.setColor(getForeground());
		g.drawLine(0, mid, w - 1, mid);

		for (int t = 0; t < _traces.size(); t++)
		{
			WaveTrace trace = (WaveTrace) _traces.elementAt(t);
			short[] data = trace.data;
			if (data == null || data.length < 2) continue;
			g.setColor(trace.color);
			// Each value is placed by its index across the width and by value x scale around the
			// middle: with 512 values in a 100 pixel high panel, data[511] = 16384 at scale 1.0 is
			// drawn at the right edge, 25 pixels above the middle.
			double yScale = trace.scale * mid / 32768.0;
			int lastX = 0;
			int lastY = mid - (int) (data[0] * yScale);
			for (int i = 1; i < data.length; i++)
			{
				int x = (int) ((long) i * (w - 1) / (data.length - 1));
				int y = mid - (int) (data[i] * yScale);
				g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}

		g.setColor(_frameColor);
		g.drawRect(0, 0, w - 1, h - 1);
	}
}
