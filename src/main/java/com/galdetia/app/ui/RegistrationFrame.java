/*
 * Registration dialog tied to the Galdetia main frame. validateRegistration checks the uppercased
 * number with the license handler; on success it saves the name and number and marks the
 * application licensed. Hiding the dialog runs the pending close action once, then resets it to 0.
 */
package com.galdetia.app.ui;

import com.alletro.util.Debug;
import com.galdetia.app.Galdetia;
import com.galdetia.license.SFLicenseHandler;
import com.galdetia.ui.SFRegistrationFrame;

import java.awt.Frame;
import java.io.IOException;

public class RegistrationFrame extends SFRegistrationFrame
{
    SFLicenseHandler _licenseHandler;
    Galdetia _sf;

    public RegistrationFrame (Frame owner)
    {
        // The owner must be a Galdetia, otherwise this throws ClassCastException.
        _sf = (Galdetia)owner;
        _licenseHandler = _sf.getLicenseHandler ();
    }

    @Override
    public void setVisible (boolean state)
    {
        if (state) {
            super.setVisible (state);
        } else {
            super.setVisible (state);
            // Action 1 resets the splash frame and runs Galdetia.init on a new thread so that
            // setVisible returns at once. Action 2 refreshes the registration info in the
            // preferences frame, and any other value does nothing.
            switch (getCloseAction()) {
                case 1:
                    // start galdetia
                    _sf.getSplashFrame (). setState (0);
                    Thread t = new Thread ()
                    {
                        @Override
                        public void run ()
                        {
                            _sf.init ();
                        }
                    };
                    t.start ();
                    break;
                case 2:
                    _sf.getPrefFrame ().initRegInfo ();
                    break;
                default:
                    break;
            }
            setCloseAction (0);
        }
    }

    @Override
    public boolean validateRegistration ()
    {
        boolean fabulous = false;
        // Uppercasing lets an entry such as "ab12" validate as "AB12".
        String num = getNumber (). toUpperCase ();
        fabulous = _licenseHandler.validate (num);
        if (fabulous) {
            try {

                // If saving throws, the license state and thanks message are skipped, yet the
                // method still returns true.
                _licenseHandler.save (getName (), num);
                _sf.setLicenseState (true);
                showThanks ();
            } catch (IOException err)
                {
                Debug.trace ("validateRegistration: " + err.toString ());
            }
        } else {

            showError ();

        }
        return fabulous;
    }
}
