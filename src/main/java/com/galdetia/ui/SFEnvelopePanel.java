package com.galdetia.ui;

import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;
import com.galdetia.jsyn.SFEnvelopeEditor;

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
 * A component containing an SFEnvelopeEditor and surrounding controls:
 * <ul>
 * <li />checkbox for turning envelope on/off
 * <li />slider for controlling the amount of the x-axis range
 * <li />button to reset all points to their initial values
 * <li />button to show/hide the bars
 * </ul>
 */
public class SFEnvelopePanel extends JPanel implements ActionListener, ChangeListener, MouseListener {
	// Constants

	/**
	 * Default maximum number of points allowed on envelope. This can be
	 * overridden by supplying a `maxPoints' argument to the `SFEnvelopePanel'
	 * constructor.
	 */
	public static final int DEFAULT_MAX_POINTS = 128;

	protected SFEnvelopeEditor _envEditor;
	JPanel _envP;
	String _name;
	EnvelopePoints _flatPoints;
	protected JToggleButton _envelopeTB;
	protected JButton _envelopeResetB;
	protected JToggleButton _envelopeBarsTB;
	protected SFSlider _zoomXS;
	protected SFSlider _zoomYS;

	public SFEnvelopePanel() {
		this(null);
	}

	public SFEnvelopePanel(EditListener editListener) {
		this(editListener, null, DEFAULT_MAX_POINTS);
	}

	public SFEnvelopePanel(EditListener editListener, ActionListener enableListener) {
		this(editListener, enableListener, DEFAULT_MAX_POINTS);
	}

	/**
	 * Uses a null layout, so each control keeps the bounds its resource lookup gives it. A control
	 * whose lookup returns null is simply left out.
	 */
	public SFEnvelopePanel(EditListener editListener, ActionListener enableListener, int maxPoints) {
		setLayout(null);

		_flatPoints = new EnvelopePoints();
		_flatPoints.add(0.02, 0.5);
		_flatPoints.add(5.0, 0.5);

		_name = Resources.getString("GUI.EnvelopeName");

		// envelope editor that handles the graphic display
		// and delegates the events under edit's sake
		_envEditor = getEditorInstance();
		_envEditor.setMaxPoints(maxPoints);
		_envEditor.setMaximumXRange(Resources.getInteger("GUI.EnvelopeMaxRange", 30));
		if (editListener != null) {
			_envEditor.addEditListener(editListener);
		}
		// Starting envelope is a flat line at 0.5 of a 1.0 maximum, with x values 0.0 and 5.0.
		EnvelopePoints points = new EnvelopePoints();
		points.setName(_name);
		points.setMaximumValue(1.0);
		points.add(0.0, 0.5);
		points.add(5.0, 0.5);
		// The editor is created above, so it can receive these points before it is added to the
		// panel.
		setPoints(points);
		add(_envEditor);

		// on/off enable button
		_envelopeTB = Resources.getToggleButton("GUI.EnvelopeButton", this);
		if (_envelopeTB != null) {
			add(_envelopeTB);
			// enableListener hears the same toggle clicks as this panel. Swing ignores a null
			// listener.
			_envelopeTB.addActionListener(enableListener);
		}

		// reset button
		_envelopeResetB = Resources.getButton("GUI.EnvelopeResetButton", this);
		if (_envelopeResetB != null) {
			add(_envelopeResetB);
		}

		// bars visiblility button
		_envelopeBarsTB = Resources.getToggleButton("GUI.EnvelopeBarsButton", this);
		if (_envelopeBarsTB != null) {
			add(_envelopeBarsTB);
		}

		// x-axis range slider
		_zoomXS = Resources.getSFSlider("GUI.EnvelopeRangeSlider");
		if (_zoomXS != null) {
			// The slider reports to this panel through stateChanged and mouseEntered.
			_zoomXS.addChangeListener(this);
			_zoomXS.addMouseListener(this);
			add(_zoomXS);
		}

	}

	/**
	 * Access to the enable button for controlling some other component.
	 */
	public JToggleButton getEnvelopeButton() {
		return _envelopeTB;
	}

	/**
	 * Access to the info button for controlling some other component.
	 */
	public JToggleButton getInfoButton() {
		return _envelopeBarsTB;
	}

	/**
	 * This is called from the constructor. An override therefore runs before any subclass fields
	 * are initialised.
	 */
	public SFEnvelopeEditor getEditorInstance() {
		SFEnvelopeEditor envEditor = new SFEnvelopeEditor();
		Point loc = Resources.getPoint("GUI.EnvelopeLoc");
		Dimension size = Resources.getDimension("GUI.EnvelopeSize");
		envEditor.setBounds(new Rectangle(loc, size));
		envEditor.setForeground(Resources.getColor("GUI.FColor"));
		envEditor.setBackground(Resources.getColor("GUI.EnvelopeBGColor"));
		envEditor.setBackgroundDisabled(Resources.getColor("GUI.EnvelopeBGOffColor"));
		envEditor.setFrameColor(Resources.getColor("GUI.FrameColor"));
		envEditor.setFont(Resources.getFont("GUI.EnvelopeFont"));
		envEditor.setTextColor(Resources.getColor("GUI.EnvelopeFontColor"));
		envEditor.setTextMode(Resources.getInteger("GUI.EnvelopeTextMode", 0));
		envEditor.setRounding(Resources.getBoolean("GUI.EnvelopeRounding"));
		// The editor starts disabled. The enable toggle switches it on through actionPerformed.
		envEditor.setEnabled(false);
		return envEditor;
	}
	/**
	 * Sets the maximum value of the envelope.
	 */
	public void setMaximumValue(double value) {
		EnvelopePoints points = _envEditor.getPoints();
		double oldMax = points.getMaximumValue();
		// Every y value is rescaled by new max / old max, so points keep their height relative to
		// the range. For example, going from max 1.0 to 2.0 moves a point at 0.5 to 1.0.
		double ratio = value / oldMax;
		points.setMaximumValue(value);
		for (int i = 0; i < points.size(); i++) {
			double[] point = points.getPoint(i);
			point[1] *= ratio;
		}
		_envEditor.setPoints(points, false);
	}

	/**
	 * Gets the maximum value of the envelope.
	 */
	public double getMaximumValue() {
		return getPoints().getMaximumValue();
	}

	public void setEnabled(boolean bool) {
		_envEditor.setEnabled(bool);
	}

	public void setName(String value) {
		_envEditor.getPoints().setName(value);
	}

	public String getPointsName() {
		return _envEditor.getPoints().getName();
	}

	public EnvelopePoints getPoints() {
		return _envEditor.getPoints();
	}

	public void setPoints(EnvelopePoints value) {
		_envEditor.setPoints(value);
	}

	public void removePoints() {
		_envEditor.getPoints().removeAllElements();
	}

	public SFEnvelopeEditor getEnvelopeEditor() {
		return _envEditor;
	}

	/**
	 * Replaces all points with a flat line at half the current maximum and keeps the current total
	 * duration.
	 */
	public void setPointsFlat() {
		EnvelopePoints points = _envEditor.getPoints();
		// Duration and maximum are read before the points are cleared, since the cleared list no
		// longer holds them.
		double maxx = points.getTotalDuration();
		double addx = 0.02;
		double middle = points.getMaximumValue() / 2D;
		removePoints();
		// envelope is flat line at middle of range
		points.add(addx, middle);
		// The two x values add up to the old total duration. For example, 5.0 becomes 0.02 + 4.98,
		// and with max 1.0 both points are at 0.5.
		points.add(maxx - addx, middle);
		setPoints(points);
	}

	/**
	 * Handles enable button, reset button and bars button events.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// equals is called on the event source, so a control whose resource was missing (null)
		// never matches.
		if (source.equals(_envelopeTB)) {
			setEnabled(_envelopeTB.isSelected());
		} else if (source.equals(_envelopeResetB)) {
			setPointsFlat();
		} else if (source.equals(_envelopeBarsTB)) {
			_envEditor.setTextEnabled(_envelopeBarsTB.isSelected());
		}
	}

	/**
	 * Controls the x-axis and y-axis ranges that are used by the editor for
	 * the display.
	 */
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		if (source.equals(_zoomXS)) {
			// The slider works in tenths: a value of 50 gives an x range of 5.0.
			double range = _zoomXS.getValue() / 10D;
			_envEditor.setMaxWorldX(range);
			_envEditor.repaint();
		} else if (source.equals(_zoomYS)) {
			double top = _zoomYS.getValue();
			_envEditor.setMaxWorldY(top);
			// The y window is always 96 units tall: a top of 0 shows -96 to 0.
			_envEditor.setMinWorldY(top - 96D);
			_envEditor.repaint();
		}
	}

	public void updateZoomSlider(int eventType) {
		// Either part may be absent, for example when no slider resource exists.
		if (_envEditor != null && _zoomXS != null) {
			double d = _envEditor.getMaxWorldX();
			// This is the inverse of the scaling in stateChanged: an x range of 5.0 sets the
			// slider to 50.
			_zoomXS.setValue((int) (d * 10));
		}
	}

	public void mouseEntered(MouseEvent e) {
		Object source = e.getSource();
		if (source.equals(_zoomXS)) {
			// when slider has focus, disable internal paint routine
			_envEditor.setInternalPaintState(false);
		}
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}
}
