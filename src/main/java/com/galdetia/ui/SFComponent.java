/*
 * A panel with no layout manager that holds an int value with a minimum and maximum and tells
 * registered ChangeListeners each time setValue is called.
 */
package com.galdetia.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SFComponent
		extends JPanel
{

	protected Vector _listeners;

	protected int _value = 0;
	protected int _maxValue = 100;
	protected int _minValue = 0;

	public SFComponent()
	{
		this( 0, 0, 0 );
	}

	public SFComponent( int value, int min, int max )
	{
		// The width and height parameters are not used; this path passes zeros.
		this( 0, 0, value, min, max );
	}

	public SFComponent( int width, int height, int value, int min, int max )
	{
		super.setLayout( null );
		_value = value;
		_maxValue = max;
		_minValue = min;
		_listeners = new Vector();
	}

	public void setValue( int value )
	{
		// The value is not clamped to the min/max range, and listeners fire even when it is
		// unchanged.
		_value = value;
		fireStateChanged();
	}

	public int getValue()
	{
		return _value;
	}

	public void setMaximumValue( int value )
	{
		_maxValue = value;
	}

	public int getMaximumValue()
	{
		return _maxValue;
	}

	public void setMinimumValue( int value )
	{
		_minValue = value;
	}

	public int getMinimumValue()
	{
		return _minValue;
	}

	public void addChangeListener( ChangeListener listener )
	{
		if( listener != null ) {
			// Null is ignored. A listener added twice is stored twice and notified twice.
			_listeners.add( listener );
		}
	}

	public void removeChangeListener( ChangeListener listener )
	{
		if( listener != null ) {
			_listeners.remove( listener );
		}
	}

	protected void fireStateChanged()
	{
		if( _listeners.isEmpty() ) {
			return;
		}

		// notify all listeners
		ChangeListener listener;
		Enumeration e = _listeners.elements();
		while( e.hasMoreElements() ) {
			listener = (ChangeListener)(e.nextElement());
			// Listeners are called in the order they were added, on the caller's thread, each with
			// a new event.
			listener.stateChanged( new ChangeEvent( this ) );
		}
	}
}
