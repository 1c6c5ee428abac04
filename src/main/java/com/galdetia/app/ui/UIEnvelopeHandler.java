/*
 * Receives envelope edits and picks envelope 0 or 1 by matching the edited points' name against
 * two names read from resources. It then updates the modulator and zoom slider, and names that
 * match neither are only traced.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.alletro.util.Resources;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;

public class UIEnvelopeHandler implements EditListener
{
  UI                            _ui;
  String                        _oscName;
  String                        _modName;
  
  UIEnvelopeHandler( UI ui )
  {
    _ui = ui;
    // Trimmed so that spaces around the resource values do not stop the names from matching.
    _oscName = (Resources.getString("JSYN.OscName1")).trim();
    _modName = (Resources.getString("JSYN.OscName2")).trim();
  }
  
  /*
    just switch on the object name
  */
  public void objectEdited( Object editor, Object points )
  {
    String name = ((EnvelopePoints)points).getName();
    int which = -1;
    
    if( name.equals( _oscName ))
    {
      which = 0;
    }
    else if( name.equals( _modName ))
    {
      which = 1;
    }
    
    if( which != -1 )
    {
      _ui._jsyn.getModulator().updateEnvelope( which, (EnvelopePoints)points );
      // Only an edit to envelope 1 retriggers the modulation envelope.
      if( which == 1 ) _ui._jsyn.getModulator().triggerModEnvelope();
      if( _ui._envelopeP != null ) _ui._envelopeP.updateZoomSlider( which );
    }
    else
    {
      Debug.trace( "ERROR UIEnvelopeHandler, point name not found: " + name + ". Expected " + _oscName + " or " + _modName );
    }
  }
}
