/*
 * Routes each action event, unchanged, to chooseBackgroundColor on the ChartEditorPanel given at
 * construction; the panel reference is final and never replaced.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ChartEditorBackgroundColorListener
  implements ActionListener
{
  ChartEditorBackgroundColorListener(ChartEditorPanel editorPanel)
  {
    editor = editorPanel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    editor.chooseBackgroundColor(event);
  }

  final ChartEditorPanel editor;
}
