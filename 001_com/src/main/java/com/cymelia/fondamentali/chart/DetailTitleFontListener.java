package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards title-font button actions to the chart properties panel, which owns the state.
 */
class DetailTitleFontListener
  implements ActionListener
{
  DetailTitleFontListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.chooseTitleFont(event);
  }

  final ChartPropertiesPanel detail;
}
