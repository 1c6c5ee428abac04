package com.galdetia.util;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Used to provide information in a list-type format where each row is a
 * label stacked vertically, with optional divider space before given rows.
 * 
 */
public class SFInfoPanel extends JPanel 
{
	/**
	 * Defaults used by the shorter constructors: seven rows and 5-pixel divider spacing.
	 */
	protected static final int DEFAULT_LABEL_COUNT = 7;
	protected static final int DEFAULT_DIVIDER_SPACE = 5;
	
    private JLabel[] _labels;
    protected int _dividerSpacing;
    protected int[] _dividerIndexes;
    protected Font _font;
    
	/** 
	 * Creates a new SFInfoPanel with seven rows and no divider space.
	 * 
	 * @param f the font to use
	 */	
    public SFInfoPanel(Font f)
    {
        this(f, DEFAULT_LABEL_COUNT);
    }
    
	/** 
	 * Creates a new SFInfoPanel with labelCount rows and no divider space.
	 * 
	 * @param f the font
	 * @param labelCount the number of areas (divided in rows) available on this panel
	 */
    public SFInfoPanel(Font f, int labelCount)
    {
        this(f, labelCount, null);
    }
    
	/** 
	 * Creates a new SFInfoPanel with labelCount rows and divider space
	 * of DEFAULT_DIVIDER_SPACE pixels at the given rows.
	 * 
	 * @param f the font
	 * @param labelCount the number of areas (divided in rows) available on this panel
	 * @param dividerIndexes the 1-based indexes of the rows carrying divider space 
	 */
    public SFInfoPanel(Font f, int labelCount, int[] dividerIndexes)
    {
        this(f, labelCount, dividerIndexes, DEFAULT_DIVIDER_SPACE);
    }

	/** 
	 * Creates a new SFInfoPanel with labelCount rows and divider space
	 * of dividerSpacing pixels at the given rows.
	 * 
	 * @param f the font
	 * @param labelCount the number of areas (divided in rows) available on this panel
	 * @param dividerIndexes the 1-based indexes of the rows carrying divider space 
	 * @param dividerSpacing the divider's space height in pixels
	 */
    public SFInfoPanel(Font f, int labelCount, int[] dividerIndexes, int dividerSpacing)
    {
    	_dividerSpacing = dividerSpacing;
    	_dividerIndexes = dividerIndexes;
    	_font = f;
        _labels = new JLabel[labelCount];
 
        // Stack the labels vertically
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // dPos walks through _dividerIndexes in order, so the indexes must be 1-based and
        // ascending. An index lower than an earlier one is never reached. An empty array throws on
        // the first row; pass null for no dividers. With {3,5}, rows c=2 and c=4 get the spacing.
        int dPos = 0;
        for(int c=0;c<labelCount;c++)
        {
        	// Add our divider space if we are at our nth row
        	if((_dividerIndexes != null) && (c == _dividerIndexes[dPos]-1))
        	{
	            // A divider row gets a 3-pixel top border and _dividerSpacing pixels of bottom
	            // border.
	            _labels[c] = getLabel("", 3, _dividerSpacing);
	            
	            // dPos stops at the last index, so later rows are compared against that last index
	            // again.
	            if(dPos + 1 != _dividerIndexes.length) dPos++;
        	} 
        	else 
        	{
        		_labels[c] = getLabel();
        	}

            add(_labels[c]);
        }
 
    }
    
    public JLabel[] getLabels()
    {
        return _labels;
    }

    /** 
     * Fills the panel with the information provided in v. All information
     * is assumed to be instances of object and has the toString() method
     * called on it.
     * 
     * @param v information to fill the panel with
     */
    public void setInfo(Vector v) throws Exception
    {
        setInfo(v, getForeground());
    }
    
    public void setInfo(Vector v, Color col) throws Exception
    {
        // v must not be longer than the label count or this throws ArrayIndexOutOfBoundsException.
        // Null entries leave that row unchanged.
        int len = v.size();
        for(int c=0;c<len;c++) 
        {
            if((_labels[c] != null) && (v.get(c) != null))
            {
                _labels[c].setText(v.get(c).toString());
                _labels[c].setForeground(col);
            }
        }
    }

    public void setInfo(int which, String info)
    {
        // which is 0-based here, unlike the 1-based divider indexes.
        _labels[which].setText(info);
    }
    
    public void setLabelColor(int which, Color c)
    {
        _labels[which].setForeground(c);
    }

    public void setColor(Color color)
    {
        for(int c=0;c<_labels.length;c++) 
        {
            _labels[c].setForeground(color);
        }
    }

    /** 
     * Clears the information table. 
     */
    public void clear()
    {
        int len = _labels.length;
        for(int c=0;c<len;c++) 
        {
            _labels[c].setText("");
            // Clearing also resets any per-row colour to the panel's foreground.
            _labels[c].setForeground(getForeground());
        }
    }

    /**
     * Returns an initialized empty JLabel with no vertical border space.
     * 
     * @return a label in the default format
     */
    protected JLabel getLabel()
    {
        return getLabel("", 0, 0);
    }
    
    /**
     * Returns an initialized JLabel with an EmptyBorder of top, 2, bottom, 2
     * as its border.
     * 
     * @param text the text the label will be assigned
     * @param top the top border space in pixels
     * @param bottom the bottom border space in pixels
     * @return a label in the default format
     */
    protected JLabel getLabel(String text, int top, int bottom)
    {
        JLabel l = new JLabel(text);
        l.setFont(_font);
        // Every label gets 2 pixels of left and right padding.
        l.setBorder(BorderFactory.createEmptyBorder(top, 2, bottom, 2));
        return l;
    }
}
