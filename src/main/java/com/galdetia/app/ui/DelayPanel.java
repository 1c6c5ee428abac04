/*
 * Controls a synth delay bank through fourteen resource-built sliders, one on/off toggle and one
 * info label. Slider indexes are fixed: 0 dry, 1 to 5 delay times, 6 to 10 feedbacks, 11 and 12
 * group sliders for times and feedbacks, and 13 gain. Each slider change is routed by stateChanged
 * to an update method that converts the slider value and writes it to _ui._jsyn's delay bank, then
 * reports it in the info label. The constructor reads the bank's maximum times before pushing all
 * current slider values, so _ui._jsyn must exist when the panel is built.
 */
package com.galdetia.app.ui;

import com.alletro.util.Resources;
import com.galdetia.ui.SFSlider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DelayPanel extends JPanel implements ActionListener, ChangeListener
{
	UI _ui;
	
	SFSlider _delayS[];
	JToggleButton _delayTB[];
	JLabel _infoL[];
	
	/**
	 * Number of delay groups; with one group, only index 0 of the button and label arrays exists.
	 */
	int _count; 
	int _sliderCount;
	int _currCBindex;

	/**
	 * Maximum time of each of the five delays, indexed 0 to 4, used to scale the time sliders.
	 */
	double _maxTimes[];
	String _sliderNames[];
	
	public DelayPanel(UI ui)
	{
		_count = 1;
		// Fourteen sliders: dry, five times, five feedbacks, two group sliders and gain.
		_sliderCount = _count * 14;
		_currCBindex = 0;
		
		_ui = ui;

		setLayout(null);
						
		_delayS = new SFSlider[_sliderCount];
		_delayTB = new JToggleButton[_count];
		_infoL = new JLabel[_count];
		
		_sliderNames = new String[_sliderCount]; 
		
		for(int i=0;i<_count;i++)
		{
			// Slider resource keys are numbered from 1, so slider j is read from key j+1.
			for(int j=0;j<_sliderCount;j++)
			{
				_delayS[j] = Resources.getSFSlider("GUI.OSCDelaySlider" + (j+1));
				if(_delayS[j] != null)
				{
					_delayS[j].addChangeListener(this);
					_delayS[j].addMouseListener(_ui._toolTipHandler);
					add(_delayS[j]);
					_delayS[j].setShowValueDuringDrag(true);
					
					String txt;
					
					// The display name falls back to the Name key when no Text key is defined.
					txt = Resources.getString("GUI.OSCDelaySlider" + (j+1) + "Text");
					if(txt == null)
						txt = Resources.getString("GUI.OSCDelaySlider" + (j+1) + "Name");
					_sliderNames[j] = txt;
				}
			}
			
			_delayTB[i] = Resources.getToggleButton("GUI.OSCDelayButton" + (i+1),this);
			if(_delayTB[i] != null)
			{
				add(_delayTB[i]);
				_delayTB[i].addMouseListener(_ui._toolTipHandler);
			}
			
			_infoL[i] = Resources.getLabel("GUI.OSCDelayInfoLabel" + (i+1));
			if(_infoL[i] != null)
				add(_infoL[i]);
		}
				
		// Must run before updateDelaySettings, because updateTime scales by these values.
		_maxTimes = _ui._jsyn.getDelayBank().getMaxTimes();
		
		updateDelaySettings();
		
		// Show intro message
		setInfo(0,Resources.getString("GUI.OSCDelayInfoLabel1Text"));
	}

	public void setInfo(int which,String s)
	{
		_infoL[which].setText(s);
	}
	////////////////////////////////////////////////////////////
	
	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		try
		{
			for(int i=0;i<_count;i++)
			{
				if(src.equals(_delayTB[i]))
				{
					boolean state = _delayTB[i].isSelected();
					// One toggle switches the whole delay; turning it off restores the intro text
					// in the label.
					_ui._jsyn.setDelayState(state);
					
					if(!state)
					{
						// Refresh info label if state is off
						setInfo(i,Resources.getString("GUI.OSCDelayInfoLabel" + (i+1) + "Text"));
					}
				}
			}
		}

		catch(Exception err)
		{
			err.printStackTrace();
		}
	}
	
	////////////////////////////////////////////////////////////

	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		int val;
		
		if(src.equals(_delayS[0]))
			updateDry();
		
		else if(src.equals(_delayS[1]))
			updateTime(0);
		
		else if(src.equals(_delayS[2]))
			updateTime(1);
		
		else if(src.equals(_delayS[3]))
			updateTime(2);
		
		else if(src.equals(_delayS[4]))
			updateTime(3);
		
		else if(src.equals(_delayS[5]))
			updateTime(4);
		
		else if(src.equals(_delayS[6]))
			updateFeedback(0);
			
		else if(src.equals(_delayS[7]))
			updateFeedback(1);
			
		else if(src.equals(_delayS[8]))
			updateFeedback(2);
			
		else if(src.equals(_delayS[9]))
			updateFeedback(3);
			
		else if(src.equals(_delayS[10]))
			updateFeedback(4);
		
		else if(src.equals(_delayS[11]))
		{
			// Group slider for all time sliders
			val = _delayS[11].getValue();
			// Sets each time slider to the group value; the label is written after the loop, so it
			// shows the group value.
			for(int i=1;i<6;i++)
				_delayS[i].setValue(val);
			
			setInfo(0, "(group) " + val + "%");
		}
		else if(src.equals(_delayS[12]))
		{
			// Group slider for all feedback sliders
			val = _delayS[12].getValue();
			// Same for the feedback sliders at indexes 6 to 10.
			for(int i=6;i<11;i++)
				_delayS[i].setValue(val);
			
			setInfo(0, "(group) " + val + "%");
		}
		else if(src.equals(_delayS[13]))
			updateGain();

	}
	
	public void updateDelaySettings()
	{
		if(_ui._jsyn != null)
		{
			updateDry();
			updateTimes();
			updateFeedbacks();
			updateGain();
		}
	}
	
	public void updateDry()
	{
		// Slider value divided by 100, so 50 gives a dry level of 0.5; gain below works the same
		// way.
		double v = _delayS[0].getValue();
		_ui._jsyn.getDelayBank().setDry(v/100.0);
	}
	
	public void updateTime(int i)
	{
		int whichS = i + 1;
				
		double v = (_delayS[whichS].getValue() / 100.0);	
		// For example, slider 50 with a maximum of 2.0 gives 0.5 * 2.0 = 1.0 seconds.
		double t = (v * _maxTimes[i]);	// Scale relative to max time
		_ui._jsyn.getDelayBank().setTime(i, t);
		
		setInfo(0, _sliderNames[whichS] + " " + t + "s");
	}

	public void updateFeedback(int i)
	{
		int whichS = i + 6;
		int val = _delayS[whichS].getValue();
		// Slider 83 gives 1.0, sent as feedback -1.0; slider 50 gives about 0.602, sent as -0.602.
		// The label shows the raw value as a percent.
		double v = (val/83.0);	// Scaled slider value, applied inverted below
		_ui._jsyn.getDelayBank().setFeedback(i, -v);	
		
		setInfo(0,_sliderNames[whichS]+" "+val+"%");
	}

	public void updateTimes()
	{
		for(int i=0;i<5;i++)
			updateTime(i);
	}

	public void updateFeedbacks()
	{
		for(int i=0;i<5;i++)
			updateFeedback(i);
	}

	public void updateGain()
	{
		double v = _delayS[13].getValue();
		_ui._jsyn.getDelayBank().setGain(v/100.0);
	}

}
