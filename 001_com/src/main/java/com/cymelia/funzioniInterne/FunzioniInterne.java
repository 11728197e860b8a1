/*
 * Builds a one-column panel of buttons, each holding a supplier that creates a fresh tool window
 * on every click. That window is shown only if it is displayable once its constructor returns. The
 * two data listener callbacks do nothing here.
 */
package com.cymelia.funzioniInterne;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.funzioniInterne.aggiustaCorrispondenze.AggiustaCorrispondenze;
import com.cymelia.funzioniInterne.diagram.Diagram;
import com.cymelia.funzioniInterne.railmlFR.RailMLImportFR;

import java.awt.GridLayout;
import java.util.function.Supplier;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Finestra delle funzioni interne: un pulsante per ciascuno strumento del package, che apre la
 * relativa finestra sullo scenario corrente.
 */
public class FunzioniInterne extends BaseFrame implements AscoltatoreDati {

    private final TrenoBase trenoBase;

    public FunzioniInterne(TrenoBase trenoBase) {
        this.trenoBase = trenoBase;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Funzioni interne");
        // A GridLayout with 0 rows and 1 column stacks any number of buttons in a single column,
        // with 4 pixel gaps.
        JPanel p = new JPanel(new GridLayout(0, 1, 4, 4));
        p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        p.add(pulsante("Controllo corrispondenze", () -> new ControlloCorrispondenze(trenoBase)));
        p.add(pulsante("Aggiusta corrispondenze", () -> new AggiustaCorrispondenze(trenoBase)));
        p.add(pulsante("Linee da archi singoli", () -> new LineeDaArchiSingoli(trenoBase)));
        p.add(pulsante("Visualizzatore file simulazioni", () -> new VisualizzatoreFileSimulazioni(trenoBase)));
        p.add(pulsante("Diagram", () -> new Diagram(trenoBase)));
        p.add(pulsante("Import railML FR", () -> new RailMLImportFR(trenoBase)));
        getContentPane().add(p);
        pack();
    }

    private JButton pulsante(String testo, Supplier<JFrame> finestra) {
        JButton b = new JButton(testo);
        b.addActionListener(e -> {
            // A new frame is made on each click, so two clicks open two windows. A frame that is
            // not displayable, for example one never packed or already disposed, is not shown.
            JFrame f = finestra.get();
            if (f.isDisplayable()) {
                f.setVisible(true);
            }
        });
        return b;
    }

    @Override
    public void dataRefreshed(FiltroTreni filtro) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }
}
