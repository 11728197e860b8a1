/*
 * Routes each action event, unchanged, to chooseOutlinePaint on the ChartPropertiesPanel given at
 * construction; the listener keeps no other state.
 */
package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DetailOutlinePaintListener
  implements ActionListener
{
  DetailOutlinePaintListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseOutlinePaint(event);
  }

  final ChartPropertiesPanel detail;
}
