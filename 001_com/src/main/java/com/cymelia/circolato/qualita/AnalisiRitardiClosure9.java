/*
 * Adapts an ActionListener callback to saving the configuration: every action event it receives is
 * passed unchanged to jButtonSaveConfigurationActionPerformed of the AnalisiRitardi given to its
 * constructor.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AnalisiRitardiClosure9 implements ActionListener {

    final private AnalisiRitardi analisiRitardi;

    AnalisiRitardiClosure9(AnalisiRitardi analisiRitardi) {
        this.analisiRitardi = analisiRitardi;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        analisiRitardi.jButtonSaveConfigurationActionPerformed(e);
    }


}
