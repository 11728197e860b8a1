package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

/**
 * Opzioni dell'importazione railML 2.x raccolte da MainWindow (collectParams22) e lette da
 * RailmlImporter.
 */
class SearchFormState {

    ImportLog owner;
    TrenoBase rules;
    File file;
    /** Segnale di annullamento, messo a true da annullaTask. */
    boolean enabled;
    boolean forzaBeginEndFermate;
    boolean forzaBeginEndTransiti;
    boolean importaFamiglie;
    boolean importaPeriodicita;
    boolean skipTreniInattivi;
    boolean nomeArcoDaSection;
    boolean numeroTrenoDaID;
    boolean numeroTrenoDaTrainPartNumber;
    boolean usaNumeriTrenoAddizionali;
    boolean formationSpeedArco;
    boolean forzaImportTreniSenzaCategoria;
    boolean forzaImportFamiglieSenzaPeriodicita;
    PlanningStatus mode;
    DatiCollezione dataCollection;
    String label;
    IDatiTipoCodice tipoCodiceAbbrevation;
    IDatiTipoCodice tipoCodiceCategorie;
    IDatiTipoCodice tipoCodiceOCP;
    IDatiTipoCodice tipoCodiceBinari;
    /** Categoria predefinita. */
    Integer minValue;
    /** Periodicita' predefinita delle famiglie. */
    Integer maxValue;
    /**
     * Final, so the summary counters stay tied to this options object for the whole import.
     */
    final ScanState scanState = new ScanState();

    /**
     * Only the owner is set here; every other option starts at false or null until it is filled
     * in.
     */
    SearchFormState(ImportLog owner) {
        this.owner = owner;
    }
}
