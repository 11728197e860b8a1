package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

/**
 * Opzioni dell'importazione railML raccolte da RailMLImportPanel (buildImportOptions) e lette da
 * RailMLHandler.
 */
class PanelState {

    RailMLImportPanel owner;
    TrenoBase rules;
    File outputFile;
    boolean annullato;
    /** Importa anche i treni senza categoria riconosciuta, con la categoria predefinita. */
    boolean enabled;
    boolean forzaBeginEndFermate;
    boolean forzaBeginEndTransiti;
    boolean importaFamiglie;
    boolean importaPeriodicita;
    boolean forzaFamiglieSenzaPeriodicita;
    boolean importOnePerWeekday;
    boolean seByNomeFile;
    boolean seInCorsoOpzioni;
    boolean combinaInCorsoOpzioni;
    boolean usaIdTreno;
    boolean usaTrackInfo;
    boolean soloArchi;
    PlanningStatus mode;
    String label;
    IDatiTipoCodice tipoCodice;
    /** Categoria predefinita. */
    Integer minValue;
    /** Periodicita' predefinita delle famiglie. */
    Integer maxValue;
    /**
     * Created along with the state, so the scan counters are never null.
     */
    final ScanState scanState = new ScanState();

    /**
     * Only the owner is set here. Every option keeps its Java default (false or null) until it is
     * filled in.
     */
    PanelState(RailMLImportPanel owner) {
        this.owner = owner;
    }
}
