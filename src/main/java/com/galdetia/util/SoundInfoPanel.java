/*
 * Shows a sound file's details in four text labels of an info panel: name, type and size, sample
 * format and rate, and duration. Each constructor delegates with default label count, dividers and
 * spacing. setInfo fills the labels from the file info and then applies either the normal
 * foreground or the highlight color.
 */
package com.galdetia.util;

import com.alletro.util.Resources;
import com.galdetia.jsyn.SoundFileInfo;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

    public class SoundInfoPanel extends SFInfoPanel {

        // final int label count here denotes the length and content labels
        // CONSIDER making this into a vector/hash
        // so associations can be made less confusing...
        public static final int LABEL_COUNT = 4;

        /**
         * _i is filled from getLabels in the constructor. setInfo writes indexes 0 to 3, so the
         * panel needs at least four labels.
         */
        SoundFileInfo _info;
        Color _highlight;
        String _loadedToken;
        JLabel[] _i;

        public SoundInfoPanel(Font f) {
            this(f, LABEL_COUNT);
        }

        public SoundInfoPanel(Font f, int labelCount) {
            this(f, labelCount, null);
        }

        public SoundInfoPanel(Font f, int labelCount, int[] dividerIndexes) {
            this(f, labelCount, dividerIndexes, DEFAULT_DIVIDER_SPACE);
        }

        public SoundInfoPanel(Font f, int labelCount, int[] dividerIndexes, int dividerSpacing){
            super(f, labelCount, dividerIndexes, dividerSpacing);
            // The highlight defaults to black until setHighlightColor is called.
            setHighlightColor(Color.black);
            _loadedToken = Resources.getString("GUI.ListFileIsLoadedToken");
            _i = getLabels();
        } // end CONSTRUCTOR

        // --- PUBLIC METHODS ----

        public void setHighlightColor(Color c){
            _highlight = c;
        }

        public Color getHighlightColor(){
            return _highlight;
        }

        public void setInfo(SoundFileInfo info){
            setInfo(info, false);
        }
        
        public void setInfo(SoundFileInfo info, boolean doHighlight){
            // Integer division by 1000 gives the size, so 44100 bytes shows as "44k".
            String size = String.valueOf(info.getDataLength() / 1000L) + "k";
            String chanstr = "";
            String timeStr = "";
            String sndInfoStr = "";
            Color c = getForeground();
            if(doHighlight) {
                c = _highlight;
            }
            _i[0].setText(info.getName());
            _i[1].setText(info.getType() + ", " + size);
            int chan = info.getChannels();
            info.getTime();
            // A channel count of 0 or less leaves the format and time labels empty.
            if(chan > 0){
                chanstr = info.getSampleSize() + " bit ";
                if(chan == 1){
                    chanstr += "mono";
                } else if (chan == 2){
                    chanstr += "stereo";
                } else if (chan > 2) {
                    chanstr += "multi";
                }
                timeStr = info.getTimeCode();
                sndInfoStr = chanstr + ", " + String.valueOf(info.getSampleRate());
            }
            _i[2].setText(sndInfoStr);
            _i[3].setText(timeStr);
            setColor(c);
        } // end public setInfo(info)
    } // end class
