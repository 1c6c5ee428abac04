/*
 * Builds the filter control panel: five sliders, an on/off toggle and a filter-type combo box, all
 * loaded from "GUI.OSCFilter..." resources and placed with absolute layout. Every slider move and
 * every change of filter type ends in updateFilterSettings. That method rescales the five raw
 * slider values and passes them together to the synth's FilterBank. The combo index is passed
 * straight to FilterBank.setFilter and compared with FilterBank's type constants, so the order of
 * items in the combo must match those constants. The fifth slider starts disabled and is enabled
 * only for the peaking and shelf types.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.galdetia.jsyn.units.FilterBank;
import com.galdetia.ui.SFSlider;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FilterPanel extends JPanel implements ActionListener, ChangeListener, ItemListener
{
    UI _ui;
    SFSlider[] _filterS;
    JToggleButton[] _filterTB;
    JComboBox _filterCB;

    /**
     * Number of filter rows; each row owns five sliders, which gives _sliderCount.
     */
    int _count = 1;
    int _sliderCount = _count * 5;
    /**
     * Index of the filter type last applied to the FilterBank; itemStateChanged compares the
     * combo's selection against it to skip repeats.
     */
    int _currCBindex = 0;

    public FilterPanel (UI ui)
    {
        _ui = ui;
        setLayout (null);

        _filterS = new SFSlider [_sliderCount];
        _filterTB = new JToggleButton [_count];

        for (int i = 0; i < _count; i++) {
            for (int j = 0; j < _sliderCount; j++) {
                _filterS[j] = Resources.getSFSlider ("GUI.OSCFilterSlider"+(j + 1));
                if (_filterS[j] != null) {
                    _filterS[j].addChangeListener (this);
                    add (_filterS[j]);
                    _filterS [j].addMouseListener (_ui._toolTipHandler);
                    _filterS[j].setShowValueDuringDrag (true);
                    // The fifth slider feeds the gain value and stays disabled until
                    // itemStateChanged selects a type that uses it.
                    if (j == 4) {
                        _filterS [j].setEnabled (false);
                    }
                }
            }

            _filterTB[i] = Resources.getToggleButton ("GUI.OSCFilterButton"+(i + 1), this);
            if (_filterTB[i] != null) {
                add (_filterTB[i]);
                _filterTB [i].addMouseListener (_ui._toolTipHandler);
            }
        }

        _filterCB = Resources.getComboBox ("GUI.OSCFilterComboB");
        if (_filterCB != null) {
            add (_filterCB);
            _filterCB.addItemListener (this);
            _filterCB.setLightWeightPopupEnabled (false);
            _filterCB.addMouseListener (_ui._toolTipHandler);
        }

        // Pushes the initial slider positions to the synth; nothing happens while _ui._jsyn is
        // still null.
        updateFilterSettings ();
    }

    public void setLabelsVisible (boolean state)
    {
        for (int i = 0; i < _count; i++)
            for (int j = 0; j < _sliderCount; j++) {
                _filterS [j].setLabelVisible (state);
            }
    }

    public void actionPerformed (ActionEvent e)
    {
        Object src = e.getSource ();

        try {
            // The toggle switches the synth filter on or off; any exception from the synth is only
            // printed.
            for (int i = 0; i < _count; i++) {
                if (src.equals ( _filterTB [i])) {
                    _ui._jsyn.setFilterState ( _filterTB [i].isSelected ());
                }
            }
        } catch (Exception err)
            {
                err.printStackTrace ();
        }
    }

    public void stateChanged (ChangeEvent e)
    {
        Object src = e.getSource ();
        // Any of the five sliders triggers a full recompute, because setSettings takes all five
        // values at once.
        for (int i = 0; i < _sliderCount; i++) {
            if (src.equals (_filterS [i])) {
                updateFilterSettings ();
            }
        }
    }

    public void updateFilterSettings ()
    {
        if (_ui._jsyn != null) {
            double freq = _filterS [0].getValue ();
            double glide = _filterS [1].getValue () / 25.0;
            double amp = _filterS [3].getValue () / 100.0;
            // Shelf types read slider 2 as a slope and use finer divisors: a slider value of 20
            // gives q 2.0 normally but 0.4 for a shelf, and a gain slider at 60 gives 6.0 versus
            // 0.6. Freq passes through unscaled, glide is value/25 and amp is value/100, so 50
            // gives glide 2.0 and amp 0.5.
            int pgainDiv = 10;
            int qdiv = 10;
            if (_currCBindex == FilterBank.LOW_SHELF || _currCBindex == FilterBank.HIGH_SHELF) {
                qdiv = 50;
                pgainDiv = 100;
            }
            double q = (double)_filterS [2].getValue () / qdiv;
            double pgain = (double)_filterS [4].getValue () / pgainDiv;
            _ui._jsyn.getFilterBank ().setSettings (freq, glide, q, amp, pgain);
        }
    }

    public int getFilterCount () {
        return _filterCB.getItemCount ();
    }

    public void setSelectedFilterIndex (int index) {
        // Indexes at or past the item count are ignored; -1 clears the selection, as JComboBox
        // defines.
        if (index < getFilterCount()) {
            _filterCB.setSelectedIndex (index);
        }
    }

    public void itemStateChanged (ItemEvent e)
    {
        Object src = e.getSource ();
        if (src == _filterCB) {
            int index = _filterCB.getSelectedIndex ();
            // A repeated item event for an index that is already applied does not switch the
            // filter again.
            if (index != _currCBindex) {
                _currCBindex = index;

                // Relabels slider 2 and sets slider 4's enablement before settings are re-sent;
                // updateFilterSettings picks its divisors from the new _currCBindex.
                switch (_currCBindex) {
                    case FilterBank.PEAKING_EQ :
                        _filterS [4].setEnabled (true);
                        _filterS [2].setText ("Q");
                        break;
                    case FilterBank.LOW_SHELF :
                    case FilterBank.HIGH_SHELF :
                        _filterS [2].setText ("slope");
                        _filterS [4].setEnabled (true);
                        break;
                    default :
                        _filterS [2].setText ("Q");
                        _filterS [4].setEnabled (false);
                        break;
                }
                _ui._jsyn.getFilterBank ().setFilter (index);
                updateFilterSettings ();
                Debug.trace ("setting filter to " + index);
            }
            // Focus returns to the play toggle after any combo event, even when the type did not
            // change.
            _ui._oscPlayTB.requestFocus ();
        }
    }
}
