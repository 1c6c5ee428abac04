/*
 * Callbacks that SFList.sendNotification calls, one per event kind; duplicate-entry and general
 * errors both go to handleSFListError.
 */
package com.galdetia.util;

/**
 * SFListListener interface
 * 
 */
public interface SFListListener 
{
    public void handleSFListSelect(SFListEvent event);
    public void handleSFListDoubleClick(SFListEvent event);  
    public void handleSFListRemove(SFListEvent event);
    public void handleSFListError(SFListEvent event);
}
