/*
 * Static adapter for the 2.4 import. It copies ImportSettings onto a SearchFormState, runs
 * RailmlImporter.importRailml, and copies the scan counters back into p.counters. Settings are
 * assigned to fields that often carry different names, so any change must check both sides of each
 * assignment.
 */
package com.cymelia.railml;

import com.cymelia.database.InterfacciaOrario;

/**
 * Import railML 2.4 NOR della RailMLImportDialog: le impostazioni della finestra passano al
 * RailmlImporter, che fa lo stesso lavoro per l'import railML 2.2 di MainWindow; i contatori
 * tornano poi nelle impostazioni.
 */
final class RailMLImportHandler {

    /**
     * Private constructor: the class only offers the static method.
     */
    private RailMLImportHandler() {
    }

    static boolean importFile(InterfacciaOrario interfacciaOrario, ImportSettings p, int maxPassaggiInterpolati, RailMLImportDialog owner) {
        // The dialog is passed where SearchFormState takes an ImportLog, so RailMLImportDialog
        // must be an ImportLog. Fields not set below, such as mode or numeroTrenoDaID, keep Java
        // defaults (null, false).
        SearchFormState s = new SearchFormState(owner);
        s.rules = p.trenoBase;
        s.file = p.file;
        s.enabled = p.flag;
        s.forzaBeginEndFermate = p.includeStops;
        s.forzaBeginEndTransiti = p.includeServices;
        s.importaFamiglie = p.includeTransits;
        s.importaPeriodicita = p.importTrains;
        s.skipTreniInattivi = p.importStations;
        s.forzaImportTreniSenzaCategoria = p.importRoutes;
        s.forzaImportFamiglieSenzaPeriodicita = p.importServices;
        s.minValue = p.startIndex;
        s.maxValue = p.endIndex;
        s.dataCollection = p.dataCollection;
        s.label = p.label;
        s.tipoCodiceOCP = p.primaryCodeType;
        s.tipoCodiceAbbrevation = p.secondaryCodeType;
        s.tipoCodiceCategorie = p.tertiaryCodeType;
        s.tipoCodiceBinari = p.quaternaryCodeType;
        boolean esito = RailmlImporter.importRailml(interfacciaOrario, s, maxPassaggiInterpolati, owner);
        // Counters are copied after the import returns, whatever the outcome, so they hold
        // whatever importRailml left in scanState.
        p.counters.parziale = s.scanState.done;
        p.counters.totale = s.scanState.total;
        return esito;
    }
}
