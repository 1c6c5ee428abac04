package com.galdetia.util;

import java.util.EventObject;
import java.util.Vector;

/**
 * SFEvent class
 * 
 */
public class SFEvent extends EventObject {
    int _type;
    Vector _params;    

    /**
     * Constructor
     * @param src
     * @param type 
     * @param params
     */
    public SFEvent(Object src, int type, Vector params) {
        super(src);
        _type = type;
        // The Vector is stored as given, not copied.
        _params = params;
    }

    /**
     * Gets this event's type
     * @return The int type of this event
     */
    public int getType() {
        return _type;
    }

    /**
     * Gets this event's parameters
     * @return The Vector containing this event's parameters.
     */
    public Vector getAllParams() {
        return _params;
    }
    
    /**
     * Get the parameter at the location specified.  Use getParamCount to find
     * out how many parameters this event contains. If the location is out of
     * range, null will be returned.
     * @param which Get the parameter at the location specified.
     * @return The object if found, null otherwise.
     */
    public Object getParam(int which) {
        // Any failure, including a null Vector or an out-of-range index, returns null. A stored
        // null looks the same.
        try {
            return _params.get(which);
        } catch(Exception err) {
            return null;
        }
    }

    /**
     * Gets the number of parameters in this event
     * @return The number of parameters in this event
     */
    public int getParamCount() {
        // Throws NullPointerException if the event was built with null params.
        return _params.size();
    }
}
