/*
 * Routes each action event, unchanged, to chooseBackgroundPaint on the ChartPropertiesPanel given
 * at construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailBackgroundPaintListener
  implements ActionListener
{
  DetailBackgroundPaintListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseBackgroundPaint(event);
  }

  final ChartPropertiesPanel detail;
}
