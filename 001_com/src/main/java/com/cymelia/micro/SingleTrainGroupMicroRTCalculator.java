/*
 * Runs a micro running-time calculation for one family (idFamiglia) and passes the results to the
 * minimum running time editor. If the TrilogyManager is not running, applica opens a management
 * frame and disables the parent. Otherwise it runs the manager and goes straight on to useTrilogy.
 * calcola builds a MultipleRTCalculator and starts it with this object as awaiter. trilogyDone
 * later elaborates the results through that same calculator. The mrtc field links start and
 * finish; null means there is nothing to elaborate.
 */
package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SingleTrainGroupMicroRTCalculator implements TrilogyAwaiter, TrilogyManagementCallback {
  private Component parent;
  private InterfacciaOrario interfacciaOrario;
  private TrenoBase trenoBase;
  private ResourceBundle testi;
  private IDatiTipoCodice tipoCodice;
  private Integer idFamiglia;
  private boolean editOrario;
  private MultipleRTCalculator mrtc;

  public SingleTrainGroupMicroRTCalculator(Component parent, TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice, Integer idFamiglia, boolean editOrario) {
    this.parent = parent;
    this.trenoBase = trenoBase;
    this.tipoCodice = tipoCodice;
    this.idFamiglia = idFamiglia;
    this.editOrario = editOrario;
    this.interfacciaOrario = interfacciaOrario;
    // The process exits if the resource bundle is missing or if its VersioneProgramma text differs
    // from the running program's version.
    try {
      this.testi = ResourceBundle.getBundle("com.cymelia.micro.testi", TrenoMain.lingua);
      if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
        System.exit(0);
      }
    }
    catch (MissingResourceException e) {
      System.exit(0);
    }
  }

  public void applica() {
    if (!TrilogyManager.isRunning()) {
      TrilogyManagementFrame frame = new TrilogyManagementFrame(trenoBase, this);
      frame.setVisible(true);
      // The parent stays disabled until the frame calls abortUsingTrilogy or useTrilogy, both of
      // which re-enable it.
      parent.setEnabled(false);
    }
    else {
      try {
        TrilogyManager.run(trenoBase);
      }
      catch (TrilogyException e) {
        e.printStackTrace(System.out);
        Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        // If the manager fails to start, the error is shown and no calculation is attempted.
        return;
      }
      useTrilogy();
    }
  }

  @Override
  public void abortUsingTrilogy() {
    parent.setEnabled(true);
  }

  private void calcola() {
    // Both performance sets come from the same family data string: one parsed by
    // prestazioniDaString, the other by prestazioniMaxDaString.
    DatiPrestazioneMicro dpm = ParserPrestazioniMicro.prestazioniDaString(interfacciaOrario.getFamiglie().getDatiCalcoloTDP(idFamiglia));
    DatiPrestazioneMicro dpmm = ParserPrestazioniMicro.prestazioniMaxDaString(interfacciaOrario.getFamiglie().getDatiCalcoloTDP(idFamiglia));
    // An empty train list with a one-element family list makes this family the only subject of the
    // calculation.
    mrtc = new MultipleRTCalculator(interfacciaOrario, tipoCodice, Collections.EMPTY_LIST, Collections.singletonList(idFamiglia), dpm, dpmm, true);
    try {
      mrtc.calcola(this);
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
      Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), e.getMessage()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
      // Cleared so that a later trilogyDone callback skips elaboration for a start that failed.
      mrtc = null;
    }
  }

  @Override
  public void useTrilogy() {
    calcola();
    // Re-enables the parent once calcola returns, whether or not the start succeeded.
    parent.setEnabled(true);
  }

  @Override
  public void trilogyDone(List<WatcherResult> results) {
    if (mrtc != null) {
      try {
        mrtc.elaborate(results);
        if (!mrtc.hasErrori()) {
          // Only family-level minimum running times are requested, with editOrario passed through.
          new MultipleMinRunningTimeEditor(interfacciaOrario, mrtc.getMultipleRunningTimeData()).getTempiDiPercorrenzaMinimi(true, editOrario, null);
        }
        else {
          System.out.println(mrtc.getStringErrori());
          Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), mrtc.getStringErrori()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        }
      }
      catch (Exception e) {
        e.printStackTrace(System.out);
        Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
      }
    }
  }

  @Override
  public void trilogyFailed(TrilogyException trilogyException) {
    // A cancellation is silent; any other failure is reported in a dialog.
    if (!trilogyException.isCancelled()) {
      Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), trilogyException.getMessage()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
    }
  }
}
