/*
 * Runs a micro running-time calculation for one train (idTreno) and opens the results in the
 * minimum running time editor. applica either shows a management frame and disables the parent
 * until a callback, or, when TrilogyManager is already running, runs it and calls useTrilogy
 * directly. calcola reads the train's performance data, builds a MultipleRTCalculator and starts
 * it with this object as awaiter. trilogyDone elaborates the returned results through the
 * calculator kept in mrtc, which stays null if the start failed.
 */
package com.cymelia.micro;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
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

public class SingleTrainMicroRTCalculator implements TrilogyAwaiter, TrilogyManagementCallback {
  private Component parent;
  private InterfacciaOrario interfacciaOrario;
  private TrenoBase trenoBase;
  private ResourceBundle testi;
  private IDatiTipoCodice tipoCodice;
  private TrenoRiferimento idTreno;
  private boolean editOrario;
  private MultipleRTCalculator mrtc;

  public SingleTrainMicroRTCalculator(Component parent, TrenoBase trenoBase, InterfacciaOrario interfacciaOrario, IDatiTipoCodice tipoCodice, TrenoRiferimento idTreno, boolean editOrario) {
    this.parent = parent;
    this.trenoBase = trenoBase;
    this.tipoCodice = tipoCodice;
    this.idTreno = idTreno;
    this.editOrario = editOrario;
    this.interfacciaOrario = interfacciaOrario;
    // The process exits when the bundle is missing or its VersioneProgramma entry does not equal
    // the running program's version.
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
      // The parent stays disabled until abortUsingTrilogy or useTrilogy is called back, and each
      // of them re-enables it.
      parent.setEnabled(false);
    }
    else {
      try {
        TrilogyManager.run(trenoBase);
      }
      catch (TrilogyException e) {
        e.printStackTrace(System.out);
        Dialogs.showMessageWithType(parent, e.getMessage(), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
        // When the manager cannot be started, the user sees the error and calcola is not reached.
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
    // The normal and maximum performance sets are both parsed from the one data string stored for
    // this train.
    DatiPrestazioneMicro dpm = ParserPrestazioniMicro.prestazioniDaString(interfacciaOrario.getTreni().getDatiCalcoloTDP(idTreno));
    DatiPrestazioneMicro dpmm = ParserPrestazioniMicro.prestazioniMaxDaString(interfacciaOrario.getTreni().getDatiCalcoloTDP(idTreno));
    // A one-element train list with an empty family list restricts the calculation to this train.
    mrtc = new MultipleRTCalculator(interfacciaOrario, tipoCodice, Collections.singletonList(idTreno), Collections.EMPTY_LIST, dpm, dpmm, true);
    try {
      mrtc.calcola(this);
    }
    catch (Exception e) {
      e.printStackTrace(System.out);
      Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), e.getMessage()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
      // Left null so that trilogyDone ignores results for a calculation that never started.
      mrtc = null;
    }
  }

  @Override
  public void useTrilogy() {
    calcola();
    // The parent is re-enabled as soon as calcola returns, including after a start error.
    parent.setEnabled(true);
  }

  @Override
  public void trilogyDone(List<WatcherResult> results) {
    if (mrtc != null) {
      try {
        mrtc.elaborate(results);
        if (!mrtc.hasErrori()) {
          MultipleRunningTimeData mrtd = mrtc.getMultipleRunningTimeData();
          MultipleMinRunningTimeEditor mmrte = new MultipleMinRunningTimeEditor(interfacciaOrario, mrtd);
          // Per-train minimum running times are requested first, then the general ones, on the
          // same editor and data.
          mmrte.getTempiDiPercorrenzaMinimiTreni(true, editOrario, null);
          mmrte.getTempiDiPercorrenzaMinimi(true, editOrario, null);
        }
        else {
          // On calculation errors the error text goes to standard output and is also shown in a
          // dialog.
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
    // Cancelled runs produce no message; other failures are shown in a dialog.
    if (!trilogyException.isCancelled()) {
      Dialogs.showMessageWithType(parent, MessageFormat.format(testi.getString("CalcolatoreTempoPercorrenza.erroreRTCMicro"), trilogyException.getMessage()), testi.getString("CalcolatoreTempoPercorrenza.errore"), Dialogs.ERROR_MESSAGE_TYPE);
    }
  }
}
