package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

/**
 * Opzioni dell'importazione railML 1.x raccolte da MainWindow (collectParams10) e lette da
 * RailMLImporter.
 */
class SearchPanelState {

    MainWindow owner;
    TrenoBase rules;
    File file;
    /**
     * Starts false; no other field here repeats its role.
     */
    boolean annullato;
    /** Importa anche i treni senza categoria riconosciuta, con la categoria predefinita. */
    boolean enabled;
    boolean forzaBeginEndFermate;
    boolean forzaBeginEndTransiti;
    boolean importaFamiglie;
    boolean importaPeriodicita;
    boolean numeroTrenoDaID;
    boolean nomeBinarioDaTrackInfo;
    boolean forzaImportFamiglieSenzaPeriodicita;
    boolean sectionsAsArcs;
    PlanningStatus mode;
    DatiCollezione dataCollection;
    String label;
    /**
     * A single code type here, where the 2.x options carry four.
     */
    IDatiTipoCodice tipoCodice;
    /** Categoria predefinita. */
    Integer minValue;
    /** Periodicita' predefinita delle famiglie. */
    Integer maxValue;
    final ScanState scanState = new ScanState();

    /**
     * Only the owner is set; the remaining options keep Java defaults until filled in.
     */
    SearchPanelState(MainWindow owner) {
        this.owner = owner;
    }
}
