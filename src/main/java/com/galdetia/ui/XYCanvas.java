/*
 * Paints a panel with a filled background, an optional crosshair through (_x, _y), a one-pixel
 * frame and optional coordinate text. Setters only store state: the three visibility setters
 * repaint, but the position and coordinate-text setters do not, so callers repaint after changing
 * them. The coordinate text is whatever strings the caller supplies and is not derived from _x and
 * _y.
 */
package com.galdetia.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

public class XYCanvas extends JPanel
{
		/**
		 * The only orientation setDisplayOrientation acts on; any other value leaves the text
		 * position unchanged.
		 */
		public static final int BOTTOM = 1;
		
		protected Color _frameColor = Color.black, _xlineColor = Color.black, _ylineColor = Color.black, _fontColor = Color.black;
		protected int _x, _y;
		protected boolean _showCrosshair, _showCoordinates, _coordinateTracking;
		protected String _cx = "", _cy = "";
		protected int _xDrawPos = 10, _yDrawPos = 16;

		public XYCanvas()
		{
			setOpaque(true);
		}
		
		public void setXYDrawPos(int x, int y)
		{
			_xDrawPos = x;
			_yDrawPos = y;
		}
		
		public void setDisplayOrientation(int o)
		{
			switch (o)
			{
				case BOTTOM:
					// Uses the height at call time and is not recomputed on resize; for a height
					// of 100 the first text baseline is 75 and the second 87.
					setXYDrawPos(10, getSize().height - 25);
					break;
				default:
					break;
			}
		}
		
		public void setFrameColor(Color c)
		{
			_frameColor = c;
		}
		
		public void setXLineColor(Color c)
		{
			_xlineColor = c;
		}
		
		public void setYLineColor(Color c)
		{
			_ylineColor = c;
		}
		
		public void setLineColor(Color c)
		{
			setXLineColor(c);
			setYLineColor(c);
		}
		
		public void setFontColor(Color c)
		{
			_fontColor = c;
		}
		
		public void setCrosshairVisible(boolean state)
		{
			_showCrosshair = state;
			repaint();
		}
		
		public void setCoordinatesVisible(boolean state)
		{
			_showCoordinates = state;
			repaint();
		}
		
		public void setCoordinateTracking(boolean state)
		{
			_coordinateTracking = state;
			repaint();
		}
		
		public void setX(int x)
		{
			_x = x;
		}
		
		public void setY(int y)
		{
			_y = y;
		}
		
		public void setXY(int x, int y)
		{
			_x = x;
			_y = y;
		}
		
		public void setCoordinates(int x, int y)
		{
			setXCoordinate(String.valueOf(x));
			setYCoordinate(String.valueOf(y));
		}
		
		public void setCoordinates(String x, String y)
		{
			setXCoordinate(x);
			setYCoordinate(y);
		}
		
		public void setXCoordinate(String x)
		{
			_cx = x;
		}
		
		public void setYCoordinate(String y)
		{
			_cy = y;
		}
		
		public void paint(Graphics g)
		{
			int w = getSize().width;
			int h = getSize().height;
			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);
			if (_showCrosshair)
			{
				g.setColor(_xlineColor);
				// Lines end at h - 1 and w - 1, the last pixel inside the panel.
				g.drawLine(_x, 0, _x, h - 1);
				g.setColor(_ylineColor);
				g.drawLine(0, _y, w - 1, _y);
			}
			g.setColor(_frameColor);
			g.drawRect(0, 0, w - 1, h - 1);
			if (_showCoordinates)
			{
				g.setColor(_fontColor);
				if (_coordinateTracking)
				{
					StringBuffer sb = new StringBuffer(_cx);
					sb.append(", ");
					sb.append(_cy);
					// Tracking mode draws "x, y" 5 pixels right of and above the crosshair point,
					// so at (40, 30) the baseline starts at (45, 25).
					g.drawString(sb.toString(), _x+5, _y-5);
				}
				else
				{
					g.drawString("x: " + _cx, _xDrawPos, _yDrawPos);
					// The y line sits 12 pixels below the x line.
					g.drawString("y: " + _cy, _xDrawPos, _yDrawPos+12);
				}
			}
		}
		
}
