package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;
import com.galdetia.jsyn.ui.SFEnvelopeEditor;
import com.galdetia.ui.SFSlider;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * One envelope editor for each oscillator, each with on/off, reset and bar-text toggles plus a
 * zoom slider. Resource keys are numbered from 1.
 */
public class EnvelopePanel extends JPanel implements ActionListener, ChangeListener, MouseListener
{
	UI _ui;
	
	public final static int DEFAULT_MAX_POINTS = 256;
	protected SFEnvelopeEditor _envEditor[];
	JPanel _envP[];
	String _name[];

	EnvelopePoints _flatPoints;
	protected JToggleButton _envelopeTB[];
	protected JButton _envelopeResetB[];
	protected JToggleButton _envelopeBarsTB[];
	
	protected SFSlider _zoomS[];
	
	int _count;
	
	////////////////////////////////////////////////////////////
	
	public EnvelopePanel(UI ui,int count)
	{
		this(ui, count, null, DEFAULT_MAX_POINTS);
	}
	
	public EnvelopePanel(UI ui,int count, EditListener listener)
	{
		this(ui, count, listener, DEFAULT_MAX_POINTS);
	}
	
	public EnvelopePanel(UI ui,int count, EditListener listener, int maxPoints)
	{
		_ui = ui;
		_count= count;
		setLayout(null);
		
		_flatPoints = new EnvelopePoints();
		// These are duration/level pairs: a 0.02 s segment, then 5.0 s, both at level 0.5. The
		// 0.02 is shared with setPointsFlat.
		_flatPoints.add(0.02,0.5);
		_flatPoints.add(5.0,0.5);
		
		_envelopeTB = new JToggleButton[_count];
		_envelopeResetB = new JButton[_count];
		_envelopeBarsTB = new JToggleButton[_count];
		_name = new String[_count];
		_zoomS = new SFSlider[_count];
		_envEditor = new SFEnvelopeEditor[_count];
		
		for(int i=0;i<_count;i++)
		{
			int resNum = i+1;  // we don't have the numbers zero based for envelope resources
			
			_name[i] = Resources.getString("JSYN.OscName"+resNum);
			_envEditor[i] = getEditor(i);
			_envEditor[i].setMaxPoints(maxPoints);
			// The maximum X range is 30 when the resource is missing.
			_envEditor[i].setMaximumXRange(Resources.getInteger("GUI.Envelope" + resNum + "MaxRange",30));
			if(listener != null)
				_envEditor[i].addEditListener(listener);
			
			// Each envelope starts flat at half of a maximum of 1.0, with a total duration of 5.02
			// s.
			EnvelopePoints points = new EnvelopePoints();
			points.setName(_name[i]);
			points.setMaximumValue(1.0);
			
			points.add(.02,.5);
			points.add(5.0,.5);
			
			setPoints(i,points);
			
			add(_envEditor[i]);
			
			_envelopeTB[i] = Resources.getToggleButton("GUI.OSCEnvButton"+resNum,this);
			if(_envelopeTB[i] != null)
			{
				add(_envelopeTB[i]);
				_envelopeTB[i].addMouseListener(_ui._toolTipHandler);
			}
			
			_envelopeResetB[i] = Resources.getButton("GUI.OSCEnvResetButton"+resNum,this);
			if(_envelopeResetB[i] != null)
			{
				add(_envelopeResetB[i]);
				_envelopeResetB[i].addMouseListener(_ui._toolTipHandler);
			}
			
			_envelopeBarsTB[i] = Resources.getToggleButton("GUI.OSCEnvBarsButton"+resNum,this);
			if(_envelopeBarsTB[i] != null)
			{
				add(_envelopeBarsTB[i]);
				_envelopeBarsTB[i].addMouseListener(_ui._toolTipHandler);
			}
			
			_zoomS[i] = Resources.getSFSlider("GUI.OSCEnvRangeSlider"+resNum);
			if(_zoomS[i] != null)
			{
				_zoomS[i].addChangeListener(this);
				_zoomS[i].addMouseListener(this);
				_zoomS[i].addMouseListener(_ui._toolTipHandler);
				add(_zoomS[i]);
			}
			else
			{
				// A missing zoom slider is only traced. updateZoomSlider checks for null before
				// using it.
				Debug.trace("ENV slider " + i + " is null ");
			}
		}
	}
	
	/** Return the editor for the ith index.
	 *	<br>(the resource ID's for envelopes start with a 1 so the index is
	 *	internally incremented so we don't have to maintain parallel
	 *	arrays in the GUI Resources property list file.  In general
	 *	ith indexed components start with 0 and we don't have to use 1) 
	 */
	public SFEnvelopeEditor getEditor(int which)
	{
		int resNum = which+1;  // we don't have the numbers zero based for envelope resources
		
		SFEnvelopeEditor editor = new SFEnvelopeEditor();
		
		Point p = Resources.getPoint("GUI.Envelope"+resNum+"Loc");
		Dimension d = Resources.getDimension("GUI.Envelope"+resNum+"Size");
		editor.setBounds(new Rectangle(p,d));
		editor.setForeground(Resources.getColor("GUI.FColor"));
		editor.setBackground(Resources.getColor("GUI.Envelope"+resNum+"BGColor"));
		editor.setBackgroundDisabled(Resources.getColor("GUI.Envelope"+resNum+"BGOffColor"));
		editor.setFrameColor(Resources.getColor("GUI.FrameColor"));
		editor.setFont(Resources.getFont("GUI.Envelope"+resNum+"Font"));
		editor.setTextColor(Resources.getColor("GUI.Envelope"+resNum+"FontColor"));
		// Editors start disabled and are enabled only when their envelope toggle is selected.
		editor.setEnabled(false);
		
		return editor;
	}

	/** Set the maximum value for the ith envelope.
	 *
	 */
	public void setMaximumValue(int which,double max)
	{
		EnvelopePoints points = _envEditor[which].getPoints();

		// Scale the points to new maximum
		double currMax = points.getMaximumValue();
		// Example: going from a maximum of 1.0 to 2.0 gives a scalar of 2, so a level of 0.5
		// becomes 1.0.
		double scalar = (max / currMax);
		
		//
		// Multiply each of the y points by the relative scalar
		//
		points.setMaximumValue(max);
		for(int i=0;i<points.size();i++)
		{
			double p[] = points.getPoint(i);
			p[1] = (p[1] * scalar);
		}
		_envEditor[which].setPoints(points,false);
		
		// The modulator gets the rescaled points so the sound follows what the editor shows.
		_ui._jsyn.getModulator().updateEnvelope(which,points);
	}
	
	public double getMaximumValue(int which)
	{
		EnvelopePoints points = getPoints(which);
		return points.getMaximumValue();
	}
	
	
	//
	// External access
	//
	/** Set the editor enabled state. */
	public void setEnabled(int which, boolean state)
	{
		_envEditor[which].setEnabled(state);
	}
	
	/** Set the name of the ith points object. */
	public void setName(int which, String name)
	{
		_envEditor[which].getPoints().setName(name);
	}
	
	/** Return the name of the ith points object. */
	public String getPointsName(int which)
	{
		return _envEditor[which].getPoints().getName();
	}
	
	public EnvelopePoints getPoints(int which)
	{
		return _envEditor[which].getPoints();
	}
	
	public void setPoints(int which,EnvelopePoints points)
	{
		_envEditor[which].setPoints(points);
	}
	
	public void removePoints(int which)
	{
		_envEditor[which].getPoints().removeAllElements();
	}
	
	/** Return reference to envelope editor. */
	public SFEnvelopeEditor getEnvelopeEditor(int which)
	{
		return _envEditor[which];
	}

	public void setPointsFlat(int which)
	{
		EnvelopePoints points = _envEditor[which].getPoints();

		// Set the points to a flat levelon the ith envelope
		double duration = points.getTotalDuration();
		double start = 0.02; // Must match value used to initialize _flatPoints in constructor
		double middle = points.getMaximumValue()/2.0;
		
		removePoints(which);
		
		points.add(start,middle);
		// The total duration is kept. Example: 5.02 s becomes 0.02 + 5.0, both segments at half
		// the maximum.
		points.add(duration - start,middle);

		setPoints(which,points);
	}
	
	////////////////////////////////////////////////////////////
	
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		
		for(int i=0;i<_count;i++)
		{
			if(src.equals(_envelopeTB[i]))
			{
				if(_envelopeTB[i].isSelected())
				{
					_ui._jsyn.setEnvelopeState(i,true);
					// Only the first envelope also selects sustain and play. setSelected fires no
					// ActionEvent, so the oscillators are switched on here, as the off branch below
					// switches them off.
					if(i == 0)
					{
						_ui._oscSustainTB.setSelected(true);
						_ui._oscPlayTB.setSelected(true);
						_ui._jsyn.setOSCState(true);
					}
					setEnabled(i,true);
				}
				else
				{
					_ui._jsyn.setEnvelopeState(i,false);
					// Envelope OFF -> OSC OFF
			    	_ui._oscPlayTB.setSelected(false);
			    	_ui._jsyn.setOSCState(false);
			    	_ui._xyP.setFontColor(UI._xyPFontOffColor);
			    	setEnabled(i,false);
				}
			}
			else if(src.equals(_envelopeResetB[i]))
			{
				setPointsFlat(i);
			}
			else if(src.equals(_envelopeBarsTB[i]))
			{
				if(_envelopeBarsTB[i].isSelected())
					_envEditor[i].setTextEnabled(true);
				else
					_envEditor[i].setTextEnabled(false);
			}
		}
	}
	
	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		
		for(int i=0;i<_count;i++)
		{
			if(src.equals(_zoomS[i]))
			{
				// The slider works in tenths: 50 gives a max X of 5.0.
				double value = (_zoomS[i].getValue() / 10.0);
				_envEditor[i].setMaxWorldX(value);
				_envEditor[i].repaint();
		}
		}
	}
	
	public void updateZoomSlider(int which)
	{
		if(_envEditor[which] != null && _zoomS[which] != null)
		{
			double currMaxX = _envEditor[which].getMaxWorldX();
			// This is the inverse of stateChanged: 5.0 gives 50, and the cast truncates any
			// further fraction.
			_zoomS[which].setValue((int)(currMaxX * 10));
		}
	}
	
	public void mouseEntered(MouseEvent e)
	{
		Object src = e.getSource();
		
		for(int i=0;i<_count;i++)
		{
			if(src.equals(_zoomS[i]))
			{
				_envEditor[i].setInternalPaintState(false);
			}
		}
	}
	
	public void mouseExited(MouseEvent e){}
	
	public void mousePressed(MouseEvent e){}
	public void mouseReleased(MouseEvent e){}
	public void mouseClicked(MouseEvent e){}
}
