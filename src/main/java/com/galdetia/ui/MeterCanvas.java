/*
 * Draws a meter bar: a filled rectangle in the bar colour over a white background. In horizontal
 * mode it grows from the top-left; in vertical mode it rises from the bottom. When disabled, the
 * whole area is filled light grey. The size is tracked in _width and _height through setBounds and
 * setSize. setScale turns fractions into pixel lengths from that size, so it must be called after
 * the size is known.
 */
package com.galdetia.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class MeterCanvas
		extends JComponent
{

	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;

	protected Color _color;
	protected Color _disabledColor = new Color( 230, 230, 230 );

	protected int _xscale;
	protected int _yscale;
	protected boolean _state;
	protected int _orientation = HORIZONTAL;

	protected int _width;
	protected int _height;

	protected String _toolTipText = "";

	public MeterCanvas( Color color )
	{
		this( color, true );
	}

	public MeterCanvas( Color color, boolean state )
	{
		this( color, state, HORIZONTAL );
	}

	public MeterCanvas( Color color, boolean state, int orientation )
	{
		_color = color;
		_state = state;
		_orientation = orientation;
		setOpaque( true );
		setBackground( Color.WHITE );
	}

	@Override
	public void setToolTipText( String s )
	{
		_toolTipText = s;
	}

	@Override
	public String getToolTipText()
	{
		return _toolTipText;
	}

	@Override
	public void setBounds( int x, int y, int w, int h )
	{
		_width = w;
		_height = h;
		super.setBounds( x, y, w, h );
	}

	@Override
	public void setSize( int w, int h )
	{
		_width = w;
		_height = h;
	}

	@Override
	public int getWidth()
	{
		return _width;
	}

	@Override
	public int getHeight()
	{
		return _height;
	}

	public void setScale( double x, double y )
	{
		// Example: a width of 200 and x = 0.25 give 50 pixels, with fractions truncated. A later
		// resize does not rescale until this is called again.
		_xscale = (int)(_width * x);
		_yscale = (int)(_height * y);
		repaint();
	}

	public void setColor( Color color )
	{
		_color = color;
	}

	public void setState( boolean state )
	{
		_state = state;
		repaint();
	}

	@Override
	public void paint( Graphics g )
	{
		if( _state ) {
			// getSize reads the component's real bounds, not the overridden getWidth and
			// getHeight, so the background covers the actual area.
			int w = getSize().width;
			int h = getSize().height;

			g.setColor( getBackground() );
			g.fillRect( 0, 0, w, h );

			g.setColor( _color );
			if( _orientation == HORIZONTAL ) {
				g.fillRect( 0, 0, _xscale, _yscale );
			} else if( _orientation == VERTICAL ) {
				// With a height of 100 and _yscale = 30, the bar starts at y = 70, so it rises
				// from the bottom; the part past the bottom edge is clipped.
				g.fillRect( 0, _height - _yscale, _xscale, _height );
			}
		} else {
			g.setColor( _disabledColor );
			g.fillRect( 0, 0, _width, _height );
		}
	}
}
