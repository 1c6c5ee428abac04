package com.alletro.util;

import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Vector;

/**
 * Delivers a single event to one listener or to a collection of listeners,
 * either later on the Swing event thread or immediately.
 */
public abstract class EventDispatcher implements Runnable {
  protected abstract void sendMessageTo(EventObject event, Object listener);
   
  public EventDispatcher(EventObject event, Object listeners) {
    this(event, listeners, true);
  }
  
  public EventDispatcher
    ( EventObject      event
    , Object           listeners
    , boolean          invokeLater // if false, dispatch right away
    )
  {
    Debug.dAssert(event     != null);
    Debug.dAssert(listeners != null);
    _event = event;
    // A Vector is copied while holding the listener object's lock, which Vector's own methods also
    // use, so dispatch sees a fixed snapshot. Other collections are kept by reference and iterated
    // only when run executes.
    synchronized (listeners) {
      if (listeners instanceof Vector) {
        Vector vect = (Vector) listeners;
        _listener = vect.clone();
      }
      else {
        _listener = listeners;
      }
    }

    // With invokeLater false, delivery happens inside this constructor, before any subclass
    // constructor body has run.
    if (invokeLater) {
      javax.swing.SwingUtilities.invokeLater(this);
    }
    else {
      // call sendMessage, right now!
      run();
    }
  }

  // Runs on the Swing event thread, or directly when invokeLater is false...
  public void run() {
    if (_listener instanceof Collection) {
      // then it's actually a collection of listeners...
      Iterator it = ((Collection) _listener).iterator();
      while (it.hasNext()) {
        Object listener = it.next();
        sendMessageTo(_event, listener);
      }
    } else {
      // single listener
      sendMessageTo(_event, _listener);
    }
  }

  private Object      _listener;
  private EventObject _event;
  
}
