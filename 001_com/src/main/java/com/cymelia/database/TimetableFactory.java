/*
 * Holds the single shared TimetableEditor and the static entry points around it. getInstance
 * creates the editor on first use after checking the text bundle's program version, runs the
 * startup thread with a loading dialog, and registers each caller as a refresh listener; the
 * release-style methods remove listeners. Database notices arrive through the update methods,
 * which do nothing while no editor exists. closeAll asks whether to save pending data and open
 * windows before dropping the editor, while discardInstance drops it without asking.
 */
package com.cymelia.database;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.IModifica;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.LoadingDialog;
import com.cymelia.main.TrenoMain;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

public class TimetableFactory {
    

    
    /**
     * Package-visible so TimetableStartupThread can reach the editor; null means no editor is
     * open.
     */
    static TimetableEditor instance = null;
    private static TimetableStartupThread startupThread;
	/**
	 * Windows added through registerWindow; closeAll lists their titles and asks them to save.
	 */
	private static final Set<IModifica> openWindows = new HashSet<>();
    /**
     * Set when the editor is first created and kept afterwards; the methods that read strings from
     * it rely on getInstance having run first.
     */
    private static ResourceBundle bundle =null;
    
    public static InterfacciaOrario getInstance(MainWindowController pannello, AscoltatoreDati ascoltatore) {
            if (instance == null) {
                try {
                    // A missing bundle, or a version string that differs from the running
                    // program's, ends the process at once.
                    bundle = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);
                    if (!bundle.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                            System.exit(0);
                }
                catch (MissingResourceException ex) {
                        System.exit(0);
                }
				// instance is assigned before startUi because the startup thread reads it
				// directly.
				instance = new TimetableEditor(pannello, bundle);
                startUi(false);
            }
            // Every call, including later ones that reuse the editor, adds the caller as a refresh
            // listener.
            instance.addRefreshListener(ascoltatore);
            return instance;
    }

    private static void startUi(boolean reloadAll) {
        // A new thread is created on each call; the dialog is attached before start because the
        // thread closes it when it finishes.
        startupThread=new TimetableStartupThread(reloadAll);
        startupThread.dialog=new LoadingDialog(null, true);
        startupThread.start();
        startupThread.dialog.setVisible(true);
    }
	
	/**
	 * With a timetable open, reverts the editor's last action group; disableEditing reapplies it.
	 */
	public static void enableEditing() {
        if (instance==null)
            return;
        if (instance.isOrarioOpen()) {
            instance.actionGroup.revertLastGroup();
        }
	}
	public static void disableEditing() {
        if (instance==null)
            return;
        if (instance.isOrarioOpen()) {
            instance.actionGroup.reapplyLastGroup();
        }
	}
    public static void cancelChanges() {
        if (instance==null)
            return;
        if (instance.isOrarioOpen()) {
            int risposta=Dialogs.askChoiceWithOptions(null, bundle.getString("InterfacciaOrarioFactory.annullaModificheCorrenti"), 
                    "", Dialogs.YES_NO_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
            if (risposta==Dialogs.YES_RESULT) {
                // These copies are taken before the reload starts, so the refresh below gets the
                // change sets as they stood when the user confirmed.
                HashSet<Integer> removedCollections=new HashSet<>(instance.removedCollectionIds);
                HashSet<Integer> removedGroups=new HashSet<>(instance.removedGroupIds);
                HashSet<Integer> deletedPeriodicities=new HashSet<>(instance.deletedPeriodicityIds);
                HashSet<TrenoRiferimento> trains=new HashSet<>(instance.editedTrains);
                HashSet<Integer> services=new HashSet<>(instance.editedServiceIds);
                HashSet<Integer> changedRollingStock=new HashSet<>(instance.changedRollingStockIds);
                // A reload on the startup thread calls queueRefresh with all nulls, separate from
                // the call below with the saved sets.
                startUi(true);
                instance.queueRefresh(removedCollections,removedGroups,deletedPeriodicities,trains, services, changedRollingStock);
            }
        }
    }
	/**
	 * Removes the listener and returns the editor's answer; with no editor it returns true.
	 */
	public static boolean isEditable(AscoltatoreDati ascoltatore) {
        if (instance!=null)
            return instance.removeRefreshListener(ascoltatore);
        return true;
	}
    /** The same release of a window's listener under the names the windows use. */
    public static boolean release(AscoltatoreDati ascoltatore) { return isEditable(ascoltatore); }
    public static boolean releaseInstance(AscoltatoreDati ascoltatore) { return isEditable(ascoltatore); }
    public static boolean unregisterWindow(AscoltatoreDati ascoltatore) { return isEditable(ascoltatore); }
    public static boolean setDataListener(AscoltatoreDati ascoltatore) { return isEditable(ascoltatore); }

    public static InterfacciaOrario getInstance_forWriting(MainWindowController pannello, AscoltatoreDati ascoltatore) {
        return getInstance(pannello, ascoltatore);
    }

    public static void clearWindows() {
        openWindows.clear();
    }
    
    public static void registerWindow(IModifica imodifica) {
        openWindows.add(imodifica);
    }
    /**
    * Verifica e chiude tutte le finestre aperte dell'orario chiedendo se salvare o annullare le modifiche
    * @return true se salva e chiudi o se chiude senza modifiche
    *         falso se si annulla o se qualcosa è andata male
    */
    protected static boolean closeAll() {
            // Titles are gathered into a set, so windows sharing a title are listed once; labels
            // follow for pending shared data, pending infrastructure and an open timetable.
            Set<String> list=new HashSet<>(openWindows.stream().map(w->w.getTitle()).collect(Collectors.toSet()));
            if (instance!=null) {
                if (instance.hasPendingScheduleChanges())
                    list.add(bundle.getString("InterfacciaOrarioFactory.datiComuni"));
                if (instance.hasPendingStructureChanges())
                    list.add(bundle.getString("InterfacciaOrarioFactory.infrastruttura"));
                if (instance.isOrarioOpen())
                    list.add(bundle.getString("InterfacciaOrarioFactory.orario"));
                if (!list.isEmpty()) {
                    String lista=String.join(", ", list);
                    int risposta=Dialogs.askChoiceWithOptions(null, 
                            java.text.MessageFormat.format(bundle.getString("InterfacciaOrarioFactory.chiusuraConModificheMemoria"), lista),
                            "", Dialogs.YES_NO_CANCEL_OPTION_TYPE, Dialogs.QUESTION_MESSAGE_TYPE);
                    // Cancel re-registers only windows that still hold unsaved data and are data
                    // listeners, then aborts the close.
                    if (risposta== Dialogs.CANCEL_RESULT) {
                            // se ha scelto "annulla", faccio referenziare di nuovo tutto alla nostra classe ed esco
                            for (IModifica imodifica : openWindows) {
                                if (imodifica.hasUnsavedData() && imodifica instanceof AscoltatoreDati)  
                                    instance.addRefreshListener((AscoltatoreDati) imodifica);
                            }
                            return false;
                    }
                    else if (risposta==Dialogs.YES_RESULT) {
                            // se ha scelto "si" provo a salvare i dati dell'orario. Se annulla esco
                            SaveResult r=instance.save();
                            // Any save result other than OK or no changes aborts the close before
                            // any window is asked to save.
                            if (r!=SaveResult.OK && r != SaveResult.NESSUNA_MODIFICA)
                                return false;
                            // faccio salvare alle finestre
                            boolean error=false;
                            // Every window is asked to save even after one fails; windows that
                            // fail are re-registered as listeners and the close is aborted.
                            for (IModifica imodifica : openWindows) {
                                if (!imodifica.saveDataAndClose()) {
                                    if (imodifica instanceof AscoltatoreDati)  
                                        instance.addRefreshListener((AscoltatoreDati) imodifica);
                                    error=true;
                                }
                            }
                            if (error) // se qualcuno da errore non provo a chiudere
                                return false;
                    }
                }
                // Reached after a successful Yes, on No (nothing is saved), or when nothing is
                // pending.
                instance.clearCaches();
            }
			
            // sono stati salvati tutti o non c'erano treni/famiglie in modifica
            instance = null;
            return true;
    }

    /**
     * Drops the editor without asking to save: a scenario import or duplication opens it on the
     * imported scenario, and when the import ends (success or failure) what it holds is done with.
     */
    public static void discardInstance() {
        if (instance != null) {
            instance.clearCaches();
            instance = null;
        }
    }

    /**
     * The update methods below are called from DatabaseNotifier.onNotification while it holds its
     * semaphore.
     */
    public static void updateCommonData(long timestamp) {
        if (instance != null) {
            instance.onRevisionUpdated(timestamp);
        }
    }

    
    public static void updateInfrastructure(long timestamp) {
        if (instance != null)
            instance.reloadIfLastEditMarkChanged(timestamp);
    }

    public static void updateCorridors(Set<Integer> idCorridors) {
        // A null corridor set is ignored as well.
        if (instance != null && idCorridors!=null)
            instance.updateCorridors(idCorridors);
    }
	
    public static void updateTimetable() {
        if (instance != null)
            instance.reloadFromDatabase();
    }
    protected static void updateTrains(Set<Integer> treni) {
        if (instance != null)
            instance.markTrainsLocked(treni);
    }
    protected static void updateFamilies(Set<Integer> families) {
        if (instance != null)
            instance.markFamiliesLocked(families);
    }
}
