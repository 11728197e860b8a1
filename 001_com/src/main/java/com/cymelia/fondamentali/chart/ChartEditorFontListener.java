/*
 * Routes each action event, unchanged, to chooseFont on the ChartEditorPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartEditorFontListener
  implements ActionListener
{
  ChartEditorFontListener(ChartEditorPanel editorPanel)
  {
    editor = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    editor.chooseFont(event);
  }

  final ChartEditorPanel editor;
}
