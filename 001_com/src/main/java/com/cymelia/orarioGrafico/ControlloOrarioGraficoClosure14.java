package com.cymelia.orarioGrafico;

import java.awt.event.MouseEvent;
import java.awt.event.MouseAdapter;

/**
 * Events are handed on unchanged to placeHolderFontMouseClicked of the graph controller.
 */
class ControlloOrarioGraficoClosure14 extends MouseAdapter
{
    final ControlloOrarioGrafico grafico;

    ControlloOrarioGraficoClosure14(ControlloOrarioGrafico g)
    {
    	grafico=g;
    }

    /**
     * Only clicks reach the controller; presses, releases, drags and moves keep MouseAdapter's
     * empty handlers.
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
    	grafico.placeHolderFontMouseClicked(e);
    }

}
