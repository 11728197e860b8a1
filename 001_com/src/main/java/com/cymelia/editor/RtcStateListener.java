/*
 * Callback interface with one no-argument method, refreshRTCState, returning nothing.
 */
package com.cymelia.editor;

public interface RtcStateListener {

    void refreshRTCState();

}
