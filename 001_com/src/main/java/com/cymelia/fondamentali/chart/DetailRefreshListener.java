package com.cymelia.fondamentali.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards refresh button actions to the chart properties panel, which owns the state.
 */
class DetailRefreshListener
  implements ActionListener
{
  DetailRefreshListener(ChartPropertiesPanel panel)
  {
    detail = panel;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    detail.refresh(event);
  }

  final ChartPropertiesPanel detail;
}
