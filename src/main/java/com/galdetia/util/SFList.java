package com.galdetia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * At the Model-View-Controller level, this class is a view. It is a
 * List component that allows multiple selection.
 * 
 * It also provides storage for an array of data.  The rectangle is required
 * to successfully instantiate this class.
 * 
 */
public class SFList extends JPanel implements ListSelectionListener {
    /**
     * Selection, double-click and delete all use one index into the three Vectors below, so they
     * must stay the same length and aligned item for item.
     */
    private JList           _list;
    // The real data behind the display list (what will actually be returned on select)
    private Vector          _listData           = new Vector();
    // The data to display
    private Vector          _listDisplayData    = new Vector();
    // Descriptive data to display for each item
    private Vector          _listDescriptionData= new Vector();
    // Array of SFListListeners
    private Vector          _listeners          = new Vector();

    /**
     * Creates an SFList with the rectangle supplied in the argument.
     * @param rect The rectangle to set this SFList's bounds to.
     */
    public SFList(Rectangle rect) {

        this(rect, new Font("Verdana", Font.PLAIN, 10));
    }

    /**
     * Creates an SFList with the rectangle and font supplied in the argument.
     * @param rect The rectangle to set this SFList's bounds to.
     * @param font This SFList's display font.
     */
    public SFList(Rectangle rect, Font font) {
        this(rect, // Rectangle
        font, // Font
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, // hScroll
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED // vScroll
        );
    }

    /**
     * Creates an SFList with the rectangle, font, horizontal and
     * vertical scroll bar policies specified in the arguments.
     * @param rect The rectangle to set this SFList's bounds to.
     * @param font The font to use by default
     * @param hScroll The horizontal scroll bar policy.
     * @param vScroll The vertical scroll bar policy.
     */
    public SFList(Rectangle rect, Font font, int hScroll, int vScroll) {
         setLayout(new BorderLayout());
        _list = new JList();

        // Multiple selection is allowed, but selection events report only the first selected index
        // (see sendSelectionEvent).
        _list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // White background, black text and a light grey selection background.
        _list.setCellRenderer(new SFListCellRenderer(font, Color.white, Color.black,new Color(200,200,200)));

        // Set the selected item to be the top item
        _list.setSelectedIndex(0);
        // List
        JScrollPane listScrollPane = new JScrollPane(_list, vScroll, hScroll);

        // JScrollPane takes the vertical policy before the horizontal, hence vScroll then hScroll
        // above.
        _list.setBounds(0, 0, rect.width, rect.height);
        listScrollPane.setBounds(_list.getBounds());
        listScrollPane.setBorder(BorderFactory.createLineBorder(new Color(200,200,200), 1));
        // Only the scroll pane's 1-pixel grey border shows; the list draws none of its own.
        _list.setBorder(null);

        // We're creating a sublayer so need to add our list
        add(listScrollPane, BorderLayout.CENTER);

        // Set our bounds
        setBounds(rect);

        // Add our listeners
        addListeners();
    }

    public JList getList() {
        return _list;
    }

    /***************************************
     * Data Methods
     **************************************/

    /**
     * Sets both the data and the display text for this SFList. Calling this
     * method is identical to calling setListData(data, new Vector(data)).
     * @param data The data the Vector contains.
     */
    public void setListData(Vector data) {

        // If just the display data set the display to a copy of the same items
        // -- typically saves users having to set the vectors each time
        setListData(data, new Vector(data));
    }

    /**
     * Sets the data and displays the list.
     * @param data The list that holds item data.
     * @param displayData The list holding the displayed items
     */
    public void setListData(Vector data, Vector displayData) {

        // An empty description for each item, as addItem without one gives.
        setListData(data, displayData, new Vector(Collections.nCopies(displayData.size(), "")));
    }

    /**
     * Sets the data and displays the list.
     * @param data The list that holds item data.
     * @param displayData The list holding the displayed items
     * @param descriptionData The data providing descriptive text
     *                        for each item.
     */
    public void setListData(Vector data, Vector displayData, Vector descriptionData) {
        // Set the vectors we hold
        _listData=data;
        // The Vectors are kept by reference, so addItem and removeItem change the caller's Vectors
        // too.
        _listDisplayData = displayData;
        _listDescriptionData = descriptionData;
        // Set the list data
        _list.setListData(_listDisplayData);

        // update only repaints.
        update();
    }

    /**
     * Gets the Vector contaning the list's data
     * @return A Vector containing the list's data
     */
    public Vector getListData() {
        return _listData;
    }
    /**
     * Gets the Vector containing the list's display data
     * @return A Vector containing the list's display data
     */
    public Vector getListDisplayData() {
        return _listDisplayData;
    }
    /**
     * Gets the Vector containing the list's description data
     * @return A Vector containing the list's description data
     */
    public Vector getListDescriptionData() {
        return _listDescriptionData;
    }

    /**
     * Adds the item supplied in the argument to the end of this SFList's
     * internal data, and the display text in the next index.
     * @param dataItem The item of data to store for this entry.
     * @param displayItem The item of data to display to the user.
     */
    public void addItem(Object dataItem, Object displayItem) {
       addItem(dataItem, displayItem, "");
    }
    
    /**
     * Adds the item supplied in the argument to the end of this SFList's
     * internal data, and the display text in the next index.
     * @param dataItem The item of data to store for this entry.
     * @param displayItem The item of data to display to the user.
     * @param descriptionItem The item of data that describes the dataItem.
     */
    public void addItem(Object dataItem, Object displayItem, Object descriptionItem) 
    {
       // Duplicates are found by equals on the data item only. A duplicate is not added. Instead
       // it sends DUPLICATE_ENTRY_ERROR with the item as parameter 0.
       if(!_listData.contains(dataItem))
       {
          _listData.add(dataItem);
          _listDisplayData.add(displayItem);
          _listDescriptionData.add(descriptionItem);
          // Hands the grown Vector back to the JList so it picks up the new size.
          _list.setListData(_listDisplayData);
          update();
       }
       else
       {
          // Send a notification message that we've duplicated the entry
          Vector params = new Vector();
          params.add(dataItem);
          sendNotification(SFListEvent.DUPLICATE_ENTRY_ERROR, params);
       }
    }

    /**
     * Removes the item at index id from this SFList's internal data, as
     * well as the display text at the index.
     * @param index The index of the item to delete.
     */
    public void removeItem(int index) {
        // An index out of range throws from the first Vector before any are changed.
        _listData.remove(index);
        _listDisplayData.remove(index);
        _listDescriptionData.remove(index);        
        update();

    }

    /**
     * Removes the items between the fromIndex and toIndex id from this
     * SFList's internal data, as well as the display text between the indexes.
     * @param fromIndex The starting index to start the delete.
     * @param toIndex The index to stop the delete.
     */

    public void removeRange(int fromIndex, int toIndex) {
        // toIndex is inclusive. The removal always happens at fromIndex because later items shift
        // down. removeRange(2, 4) removes the three items that were at 2, 3 and 4.
        for (int i = fromIndex; i <= toIndex; i++) {
            _listData.remove(fromIndex);
            _listDisplayData.remove(fromIndex);
            _listDescriptionData.remove(fromIndex);                        
        }
        update();
    }

    /**
     * Removes all the data from this SFList.
     */
    public void removeAll() {
        // On an empty list this is removeRange(0, -1), which removes nothing and only repaints.
        // This overrides Container.removeAll, so it clears data, not child components.
        removeRange(0, (_listData.size() - 1));
    } // removeAll

    /**
     * Re-renders this SFList
     */
    public void update() {
        _list.repaint();
    }

    /**
     * Method called when an item has been selected or has been
     * unselected.
     */
    public void valueChanged(ListSelectionEvent e) {

        // If we're still adjusting then return
        if (e.getValueIsAdjusting()) {
            // Skips the stream of events sent while a mouse drag is still changing the selection.
            return;
        }

        // If at least one item is selected notify listeners
        if (!_list.isSelectionEmpty()) {
            // Nothing is sent when the selection becomes empty.
            sendSelectionEvent();
        }
    }

    /**
     * Sends a selection message notifying listeners that an entry
     * has been selected
     */
    public void sendSelectionEvent() {
        // getSelectedIndex is the lowest selected index. Params are index, display item, data
        // item, description item.
        int index = _list.getSelectedIndex();
        Vector params = new Vector();
        params.add(new Integer(index));
        params.add(_listDisplayData.get(index));
        params.add(_listData.get(index));
        params.add(_listDescriptionData.get(index));
        sendNotification(SFListEvent.SELECTED, params);
    }

    /***************************************
     * Private Methods
     **************************************/

    /**
     * Adds internal listeners
     */
    private void addListeners() {
        // Listen for entry selection
        _list.addListSelectionListener(this);

        // Send double-click selection messages
        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // locationToIndex returns the nearest cell, so a double-click below the last
                    // row reports the last item.
                    int index = _list.locationToIndex(e.getPoint());
                    // No item under the click (empty list)
                    if (index < 0) {
                        return;
                    }
                    Vector params = new Vector();
                    params.add(new Integer(index));
                    params.add(_listDisplayData.get(index));
                    params.add(_listData.get(index));
                    params.add(_listDescriptionData.get(index));
                    // Same first four params as SELECTED, plus the MouseEvent as parameter 4.
                    params.add(e);
                    sendNotification(SFListEvent.DOUBLE_CLICK, params);
                }
            }
        };
        _list.addMouseListener(mouseListener);

        // Add the keyboard handler to deal with delete items
        KeyListener keyListener = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // Delete stuff
                int keyCode = e.getKeyCode();
                if ((keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE)
                        && _listData.size() > 0 && !_list.isSelectionEmpty()) {
                    // Check pos and remove
                    Vector params = new Vector();
                    // The selected indices are captured before removal, so REMOVE_ITEM carries the
                    // old positions. Removal then takes each selected item, highest first so the
                    // lower indices stay valid.
                    int selected[] = _list.getSelectedIndices();
                    // Store selected items
                    for (int i = 0; i < selected.length; i++) {
                        params.add(new Integer(selected[i]));
                    }
                    // Remove the selected items
                    for (int i = selected.length - 1; i >= 0; i--) {
                        removeItem(selected[i]);
                    }

                    // Reselection happens only if items remain.
                    if (_listData.size() > 0) {
                        int newIndex = 0;
                        // Backspace moves the selection back one; delete keeps
                        // the selection at the first selected position
                        if (keyCode == KeyEvent.VK_BACK_SPACE) {
                            newIndex = _list.getSelectedIndex() - 1;
                        } else {
                            newIndex = _list.getMinSelectionIndex();
                        }

                        // Keep the selected index within the list bounds
                        if (newIndex < 0) {
                            newIndex = 0;
                        } else if (newIndex >= _listData.size()) {
                            // Clamps into range: with 5 items left, 7 becomes 4 and -1 becomes 0.
                            newIndex = _listData.size() - 1;
                        }

                        _list.setSelectedIndex(newIndex);
                    }

                    // Sent after the removal and reselection are done.
                    sendNotification(SFListEvent.REMOVE_ITEM, params);
                }

                // Set the params
                Vector params = new Vector();
                params.add(new Integer(keyCode));
                // This is an event -- process
                sendNotification(SFListEvent.KEY_EVENT, params);
            }
        };
        _list.addKeyListener(keyListener);

    }

    /***************************************
     * Notification Methods
     **************************************/

    public void addSFListListener(SFListListener listener) {
        // Null listeners are ignored. Duplicates are not checked, so a listener added twice is
        // notified twice.
        if (listener != null) {
            _listeners.addElement(listener);
        }
    }

    public void removeSFListListener(SFListListener listener) {
        if (listener != null) {
            // Vector.removeElement drops only the first occurrence.
            _listeners.removeElement(listener);
        }
    }

    /**
     * Send a notification of the following type to the supplied vector
     * 
     * @param type
     *            The type of message to send
     * @param params
     *            Any parameters that accompany this type of message
     */
    protected void sendNotification(int type, Vector params) {
        if (_listeners == null)
            return;

        // Create our processing block events
        SFListEvent event = new SFListEvent(this, type, params);
        // Send this update event to any listeners
        Enumeration e = _listeners.elements();
        while (e.hasMoreElements()) {
            // Get a listener
            SFListListener listener = (SFListListener) e.nextElement();

            // Switch on the type of event and notify listeners accordingly
            switch (type) {
            // Only these types reach a handler. Both error types go to handleSFListError. Any
            // other type is delivered to no listener.
            case SFListEvent.SELECTED:
                listener.handleSFListSelect(event);
                break;
            case SFListEvent.DOUBLE_CLICK:
                listener.handleSFListDoubleClick(event);
                break;
            case SFListEvent.REMOVE_ITEM:
                listener.handleSFListRemove(event);
                break;
            case SFListEvent.DUPLICATE_ENTRY_ERROR:
            case SFListEvent.ERROR:
                listener.handleSFListError(event);
                break;
            } // Switch every listener
        } // While more listeners
    } // Send notification

    /***************************************
     * 
     * inner ListCellRenderer Class 
     * 
     ***************************************
     */

    public class SFListCellRenderer extends JLabel implements ListCellRenderer {
        Color _bgColor;
        Color _fgColor;
        Color _selectColor;
        Font _font;
        boolean _useHTML;
        String _fontName;
        String _fgColorStr;
        String _fontSizeStr;

        public SFListCellRenderer(Font f, Color bg, Color fg,Color select) {
            this(f, bg, fg, select, false);
        }

        public SFListCellRenderer(Font f, Color bg, Color fg,Color select, boolean useHTML) {
            _font = f;
            _bgColor = bg;
            _fgColor = fg;
            _selectColor=select;
            setFont(_font);
            setBorder(new EmptyBorder(2, 1, 2, 1));
            setOpaque(true);
        }

        /**
         * This is the only method defined by ListCellRenderer.
         * We just reconfigure the Jlabel each time we're called.
         */
        public Component getListCellRendererComponent(JList list, Object value, // value
                                                                                // to
                                                                                // display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {
            // Display items must be non-null, since toString is called on each.
            setText(value.toString());
            // Only the background marks selection; the foreground is left at what the constructor
            // set.
            setBackground(isSelected ? _selectColor : _bgColor);
            return this;
        }

    } // SFListCellRenderer inner class
}
