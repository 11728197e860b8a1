/*
 * Copies the trains of one collection into a newly created collection on a background thread. run
 * performs the copy and then posts frame.refreshAfterTask, with the success flag, to the Swing
 * event thread. The edits are wrapped in beginGroup and endGroup on the timetable's modification
 * manager. An exception shows its message in a dialog and is reported as false.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiCollezione;

import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class CollectionCopyThread extends Thread {

    private InterfacciaOrario timetable;
    private CollectionsFrame frame;
    private int collectionId;
    private String collectionName;

    public CollectionCopyThread(InterfacciaOrario timetable, CollectionsFrame frame, int collectionId, String collectionName) {
        this.timetable = timetable;
        this.frame = frame;
        this.collectionId = collectionId;
        this.collectionName = collectionName;
    }

    @Override
    public void run() {
        boolean success = copyCollection();
        // The copy runs on this thread; the frame refresh goes through invokeLater so that it
        // executes on the event thread.
        SwingUtilities.invokeLater(() -> {
            frame.refreshAfterTask(success);
        });
    }

    private boolean copyCollection() {
        try {
            timetable.getGestoreModifiche().beginGroup();

            // Family ids already copied, so a family with several trains in the source collection
            // is duplicated only once.
            Set<Integer> copiedFamilies = new HashSet<>();

            // The target collection is created under the new name, while the trains are matched on
            // collectionId; the copies go to the index created here.
            int collectionIndex = timetable.collections().creaCollezione(collectionName);

            DatiCollezione datiCollezione = timetable.getCompositionStore().getCollections().get(collectionIndex);

            // Copia treni singoli e famiglie della collezione, aggiungendo al nome il primo suffisso _N libero a partire da _2
            for (TrenoRiferimento treno : timetable.getTreni().getTrains()) {
                // Trains whose collection differs from the source id are skipped.
                if (timetable.getTreni().getCollezioneTreno(treno) == collectionId) {
                    if (treno.isTrenoSingolo()) {
                        String nuovoNumeroTreno = timetable.getTreni().getNumeroTreno(treno);
                        // The suffix search restarts the full train scan after each hit. Example:
                        // copying R100 while r100_2 and R100_3 exist moves counter 2, 3, 4, and
                        // the copy is named R100_4. Matching ignores case and trims existing
                        // numbers.
                        int counter = 2;

                        boolean found;
                        do {
                            found = false;

                            for (TrenoRiferimento t : timetable.getTreni().getTrains()) {
                                if (timetable.getTreni().getNumeroTreno(t).trim().toLowerCase().equals(nuovoNumeroTreno.toLowerCase() + "_" + counter)) {
                                    found = true;
                                    ++counter;
                                    break;
                                }
                            }
                        } while (found);

                        TrenoRiferimento nuovoTreno = timetable.getTreni().creaTrenoFamiglia(treno, nuovoNumeroTreno + "_" + counter, 0);
                        // The copy is assigned to the new collection's index, not to collectionId.
                        timetable.getTreni().setCollezioneTreno(nuovoTreno, collectionIndex);
                    } else if (!copiedFamilies.contains(treno.getIDFamiglia())) {

                        // The family is marked before it is copied, so later trains of the same
                        // family skip this branch.
                        copiedFamilies.add(treno.getIDFamiglia());
                        String nomeFamiglia = timetable.getFamiglie().getFamilyTdpData(treno.getIDFamiglia());
                        int counter = 2;

                        boolean found;
                        do {
                            found = false;

                            // Same restartable suffix search as for single trains, but run over
                            // the names returned by getFamilyTdpData for every family id.
                            for (Integer id : timetable.getFamiglie().getFamilyIds()) {
                                if (timetable.getFamiglie().getFamilyTdpData(id).trim().toLowerCase().equals(nomeFamiglia.toLowerCase() + "_" + counter)) {
                                    found = true;
                                    ++counter;
                                    break;
                                }
                            }
                        } while (found);

                        // createFamily receives the source family id and the suffixed name; the
                        // new family is then put into the new collection.
                        int nuovaFamiglia = timetable.getFamiglie().createFamily(treno.getIDFamiglia(), nomeFamiglia + "_" + counter);
                        timetable.getFamiglie().setFamilyCollection(nuovaFamiglia, collectionIndex);
                    }
                }
            }

            timetable.getGestoreModifiche().endGroup();

            return true;
        } catch (Exception e) {
            Dialogs.showMessageWithType(frame, e.getMessage(), "", Dialogs.ERROR_MESSAGE_TYPE);
            return false;
        }
    }
}
