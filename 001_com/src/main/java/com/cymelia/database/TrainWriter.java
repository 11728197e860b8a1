package com.cymelia.database;

import com.cymelia.data.model.ErroreComposizione;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.ErroreParametro;
import com.cymelia.data.model.ErroreTrenoNonValido;
import com.cymelia.data.model.RegistroModifica;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.family.model.SingleTrain;
import com.cymelia.family.model.TrainFamily;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTrenoFamiglia;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

/**
 * Api for modifying trains and routes services into the current database
 */
public class TrainWriter {

    private TimetableEditor editor;

    protected TrainWriter(TimetableEditor timetableEditor) {
        this.editor = timetableEditor;
    }

    /**
     * Returns the text of the edit record with the given id.
     * In case the id does not correspond to any record then returns null.
     */
    public String getEditUser(int id) {
        // Reads the text of the RegistroModifica stored in editRecords under this id.
        RegistroModifica edit = editor.editRecords.get(id);
        if (edit == null)
            return null;
        return edit.testo;
    }

    public Date getEditDate(int id) {
        RegistroModifica edit = editor.editRecords.get(id);
        if (edit == null)
            return null;
        return edit.dataModifica;
    }

    /** The user and date of an edit record under the names the windows use. */
    public String getNomeUtente(int id) { return getEditUser(id); }
    public String getUtenteModifica(int id) { return getEditUser(id); }
    public String getChangeUser(int id) { return getEditUser(id); }
    public Date getDataModifica(int id) { return getEditDate(id); }
    public Date getChangeDate(int id) { return getEditDate(id); }

    /**
     *
     * @param cell the train
     * @return ids of the timetable versions of the train
     */
    public LinkedList<Integer> getTrainVersionIds(TrenoRiferimento cell) {
        // A null cell yields null rather than an empty list.
        if (cell == null)
            return null;
        return editor.sessionControl.getTrainVersionIds(cell);
    }

    /**
     *
     * @param id identifier of the family
     * @return ids of the timetable versions of the family
     */
    public LinkedList<Integer> getFamilyVersionIds(int id) {
        return editor.sessionControl.getFamilyVersionIds(id);
    }

    /**
     * Copies the train into the editor
     *
     * @param id id of the train to copy
     * @param versionId id of the timetable version to copy the train from
     * @return the first train number assigned to the copy, or null if failed
     */
    public String restoreTrainVersion(int id, int versionId) {
        // The single train is fetched before the lock is taken.
        SingleTrain s = editor.sessionControl.loadTrainVersion(id,versionId);
        try {
            // Opens the undo group without checking isGroupOpen, unlike CalendarEditor. It is closed
            // when every step completes and after a caught failure.
            editor.getActionGroup().beginGroup();
            TrenoRiferimento cell = editor.trainEditor.creaTreno();
            editor.trainEditor.impostaBufferPrima(cell, s.train.bufferPrima);
            editor.trainEditor.impostaIdCategoria(cell, s.train.idCategoria);
            editor.trainEditor.impostaIdCollezione(cell, s.train.idCollezione);
            editor.trainEditor.impostaIdGestore(cell, s.train.idGestore);
            editor.trainEditor.impostaStato(cell, s.train.attivo);
            editor.trainEditor.impostaNumeroTreno(cell, s.train.nome);
            editor.trainEditor.sostituisciPercorso(cell, s.routes);
            editor.trainEditor.impostaPeriodicita(cell,s.periodicities);
            String trainNumber = null;

            for (DatiCambioNumero changes : s.train.cambiNumero) {
                String trainNo = changes.numero;
                TrenoRiferimento cellWithNo = editor.trainEditor.getTrainByNumber(trainNo);
                // number already used by another train: look for a free suffixed one
                if (cellWithNo != null && !cell.equals(cellWithNo)) {
                    // Suffix scheme: number 1234 from version 3 tries 1234_rec_3, then 1234_rec_3_1,
                    // 1234_rec_3_2 and so on. It stops at a number that is free or already belongs
                    // to this cell.
                    trainNo = changes.numero + "_rec_" + versionId;
                    int i = 1;
                    cellWithNo = editor.trainEditor.getTrainByNumber(trainNo);
                    while (cellWithNo != null && !cell.equals(cellWithNo)) {
                        trainNo = changes.numero + "_rec_" + versionId + "_" + i;
                        i++;
                        cellWithNo = editor.trainEditor.getTrainByNumber(trainNo);
                    }
                }
                try {
                    // A rejected number change is skipped silently, but its number can still
                    // become the returned value.
                    editor.nameValidator.validateTrainNumber(trainNo);
                    editor.trainEditor.verificaNumero(cell, changes.daPassaggio, trainNo);
                } catch (ErroreGenerico ignored) {}
                // The returned value is the number of the first change, including any suffix.
                if (trainNumber == null)
                    trainNumber = trainNo;
            }

            // Composition changes are copied after all number changes.
            for (DatiCambioComposizioneTreno changes : s.compositionChanges)
                editor.trainEditor.impostaComposizioneConIndice(cell, changes.getComposizione(), changes.getDaPassaggio());

            editor.getActionGroup().endGroup();
            return trainNumber;
        } catch (ErroreOperazione e) {
            // Operation errors are shown to the user. Parameter and family errors are swallowed.
            // In every failure case the method returns null.
            Dialogs.showMessageWithType(null,e.getMessage(),"",Dialogs.ERROR_MESSAGE_TYPE);
        } catch (ErroreParametro | ErroreFamigliaNonValida ignored) {}
        editor.getActionGroup().endGroup();
        return null;
    }

    /**
     * replicates a route service of a family with given id from a specific timetable version
     *
     * @param id id of the route service
     * @param versionId id of the timetable version to copy the family from
     * @return name of the newly created family, null if error
     */
    public String restoreFamilyVersion(int id, int versionId) {
        TrainFamily tf = editor.sessionControl.loadFamilyVersion(id,versionId);
        try {
            editor.getActionGroup().beginGroup();
            // Creates a new family id; every setting below is copied onto it from the source
            // family.
            int source = editor.familyEditor.getDefaultFamilyId();
            editor.familyEditor.setAllungamentiObbligatori(source, tf.family.allungamentiObbigatori);
            editor.familyEditor.setAllungamentiCalcolati(source, tf.family.allungamentiCalcolati);
            editor.familyEditor.setAllungamentiPercentualiAdd(source, tf.family.allungamentiPercentualiAdd);
            editor.familyEditor.setAllungamentiPercentualiSupp(source, tf.family.allungamentiPercentualiSupp);
            editor.familyEditor.setFamilyRoutes(source, tf.routes);
            // Unlike the other setters, this one takes no family id.
            editor.familyEditor.setFamilyPeriodicities(tf.periodicities);
            editor.familyEditor.setFamilyFrequency(source, tf.family.cadenza);
            editor.familyEditor.setFamilyCategoryId(source, tf.family.idCategoria);
            editor.familyEditor.setFamilyOperatorId(source, tf.family.idGestore);
            editor.familyEditor.setFamilyCollectionId(source, tf.family.idCollezione);

            String oldName =  tf.family.descrizione;

            // Uses the same suffix scheme as train numbers: description D from version 2 becomes
            // D_rec_2, then D_rec_2_1, and so on until findByDescription returns null. A rejected
            // description is ignored silently.
            if(editor.familyEditor.findFamilyIdByName(oldName) == null) {
                try {
                    editor.nameValidator.validateFamilyName(oldName);
                    editor.familyEditor.setFamilyName(source, oldName);
                } catch (ErroreGenerico ignored) {}
            }
            else {
                oldName =  tf.family.descrizione + "_rec_" + versionId;
                int i = 1;
                while(editor.familyEditor.findFamilyIdByName(oldName) != null) {
                    oldName =  tf.family.descrizione + "_rec_" + versionId + "_" + i;
                    i++;
                }
                try {
                    editor.nameValidator.validateFamilyName(oldName);
                    editor.familyEditor.setFamilyName(source, oldName);
                } catch (ErroreGenerico ignored) {}
            }

            editor.familyEditor.setFamilyComment(source, tf.family.commento);
            editor.familyEditor.setFamilyTdpData(source, tf.family.datiCalcoloTDP);
            editor.familyEditor.setFamilyFirstDeparture(source, tf.family.partenzaPrimoTreno);
            editor.familyEditor.setFamilySymmetricFirstDeparture(source,tf.family.partenzaPrimoTrenoSimmetrico);
            editor.familyEditor.setFamilyRunCount(source, tf.family.numeroCorse);
            editor.familyEditor.setFamilySymmetricRunCount(source, tf.family.numeroCorseSimmetrico);
            editor.familyEditor.setFamilyCompositionChanges(source, tf.compositionChanges);

            // Symmetry progressives are added one at a time, in source order.
            for(int progr : tf.family.progressiveSimmetria) {
                editor.familyEditor.addFamilySymmetryProgressive(source,progr);
            }

            // The setter takes an int, so a family with no buffer keeps the default of the new family.
            if (tf.family.bufferPrima != null)
                editor.familyEditor.setFamilyBufferBefore(source,tf.family.bufferPrima);

            for(DatiTrenoFamiglia data : tf.trains) {
                // Platform assignments for this train, keyed by train id; null when the train has
                // none.
                Map<Integer, DatiPercorsoPiazzamento> binari = tf.platformAssignments.get(data.idTreno);
                TrenoRiferimento cell;
                // A train with progressivaTrenoFamiglia goes to a direct family cell. Otherwise it
                // goes to the symmetric cell chosen by progressivaTrenoFamigliaSimmetrico.
                if(data.progressivaTrenoFamiglia != null) {
                    cell = editor.familyEditor.getConstraint(source,data.progressivaTrenoFamiglia);
                    editor.trainEditor.impostaDaPassaggioFamiglia(cell,data.daPassaggioFamiglia);
                    editor.trainEditor.impostaAPassaggioFamiglia(cell,data.aPassaggioFamiglia);
                    if(binari!=null) {
                        for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : binari.entrySet())
                            editor.trainEditor.impostaBinarioPiazzamento(cell, entry.getValue().passaggioFamiglia, entry.getValue().idBinario);
                    }
                }
                else {
                    cell = editor.familyEditor.getConstraintAt(source,data.progressivaTrenoFamigliaSimmetrico);
                    editor.trainEditor.impostaDaPassaggioFamiglia(cell,data.daPassaggioFamiglia);
                    editor.trainEditor.impostaAPassaggioFamiglia(cell,data.aPassaggioFamiglia);
                    if(binari!=null) {
                        for (Map.Entry<Integer, DatiPercorsoPiazzamento> entry : binari.entrySet())
                            editor.trainEditor.impostaBinarioPiazzamento(cell, entry.getValue().passaggioFamiglia, entry.getValue().idBinario);
                    }
                }
            }
            editor.getActionGroup().endGroup();
            // Returns the description actually assigned, including any suffix.
            return oldName;
        } catch (ErroreParametro | ErroreFamigliaNonValida | ErroreTrenoNonValido | ErroreComposizione y) {
            // Do nothing
        }
        editor.getActionGroup().endGroup();
        return null;
    }
}
