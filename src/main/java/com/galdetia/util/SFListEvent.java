package com.galdetia.util;

import java.util.EventObject;
import java.util.Vector;

/**
 * SFListEvent class
 * 
 */
public class SFListEvent extends EventObject 
{
    /** General type constants **/
    // Constants for SFList messages are from 1 - 9
    public static final int REMOVE_ITEM    = 1; // Used to send remove items message
    /**
     * sendNotification switches on these values, so renumbering changes which handler a message
     * reaches. List messages use 1 to 9 and errors 10 to 20.
     */
    public static final int ADD_ITEM       = 2; // Used to send add items message
    public static final int DOUBLE_CLICK   = 3; // Used to send double click message
    public static final int KEY_EVENT      = 4; // Used to send keyboard event message
    public static final int SELECTED       = 5; // Used to send an item has been selected message
    
    // Constants for type of error are 10 - 20
    public static final int ERROR          = 10; // Used to send error message
    public static final int DUPLICATE_ENTRY_ERROR = 11;
    
    int _type;
    Vector _params; 
    
    /**
     * Constructor
     * @param src
     * @param type 
     * @param params
     */
    public SFListEvent(Object src, int type, Vector params) 
    {
        super(src);
        _type = type;
        // The Vector is stored as given, not copied.
        _params = params;
    }
    
    public int getType() 
    {
        return _type;
    }

    public Vector getAllParams() 
    {
        return _params;
    }
    
    public Object getParam(int which) 
    {
        // Any failure, including null params or an out-of-range index, returns null.
        try {
            return _params.get(which);
        } catch(Exception err) {
            return null;
        }
    }

    public int getParamCount() 
    {
        // Throws NullPointerException if built with null params.
        return _params.size();
    }
}
