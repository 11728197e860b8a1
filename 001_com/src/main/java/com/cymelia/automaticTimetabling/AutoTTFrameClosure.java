/*
 * Swing action that reads text from the system clipboard and splits it into locality codes. It
 * then ticks the frame's checkbox for each code found in the repository map for the code type
 * selected in the frame's combo box.
 */
package com.cymelia.automaticTimetabling;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;

// Seleziona le località i cui codici sono incollati dagli appunti
class AutoTTFrameClosure extends AbstractAction {
  AutoTTFrameClosure(AutoTTFrame autoTTFrame) {

    this.frame = autoTTFrame;
  }

  public void actionPerformed(ActionEvent ae) {
    // Acts only while the tab at index 1 is selected; on any other tab it does nothing.
    if (frame.jTabbedPaneMain.getSelectedIndex() == 1) {
      try {
        Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        String stringaCompleta = (String) contents.getTransferData(DataFlavor.stringFlavor);
        // Any run of newlines, spaces, commas, semicolons or tabs separates codes. Boxes are only
        // ticked here, never cleared.
        String[] codiciStazioni = stringaCompleta.split("\n+| +|,+|;+|\t+");

        Map<String, Integer> mapIndexIdLocalita = frame.io.getLocalitaRepository().getIdLocalitaPerCodice(frame.tipoCodiceComboBoxModel.getSelectedItem().getID());
        for (String codiceStazione : codiciStazioni) {
          // trim strips leftover whitespace such as carriage returns. Codes missing from the map
          // are skipped.
          Integer k = mapIndexIdLocalita.get(codiceStazione.trim());
          if (k != null) {
            frame.mapCheckBoxLocalita.get(k).setSelected(true);
          }
        }
      } catch (Exception e) {
      }
    }
  }

  final AutoTTFrame frame;
}
