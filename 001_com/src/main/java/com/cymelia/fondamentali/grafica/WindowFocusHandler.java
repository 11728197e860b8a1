/*
 * Window focus listener that, whenever the window loses focus, calls shiftUp and then ctrlUp on
 * the LayerPanel; gaining focus does nothing.
 */
package com.cymelia.fondamentali.grafica;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

class WindowFocusHandler implements WindowFocusListener
{
    final LayerPanel editor;

    WindowFocusHandler(LayerPanel editor)
    {
      this.editor = editor;
    }

    public void windowGainedFocus(WindowEvent e)
    {
    }

    public void windowLostFocus(WindowEvent e)
    {
      releaseModifierKeys(e);
    }

    private void releaseModifierKeys(WindowEvent e){
		editor.shiftUp();
		editor.ctrlUp();
	}
  }
