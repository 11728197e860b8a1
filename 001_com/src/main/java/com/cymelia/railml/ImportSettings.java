/*
 * Gathers the options of one RailML import in package-visible fields. These cover the code types
 * to use, the kinds of data and passages to take, an optional range of trains, the overwrite and
 * validation modes, the period kind, and the source file and working references. The constructor
 * turns validation on and creates a fresh counter set. Every other field keeps its Java default of
 * false or null until it is set.
 */
package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;

public class ImportSettings {

    protected ImportSettings(final RailMLImportDialog owner) {
        this.owner = owner;
        // validateOnLoad is the only option given a non-default starting value.
        this.validateOnLoad = true;
        // Each settings object gets its own counters, both starting at zero.
        this.counters = new ImportCounters(this.owner);
    }

    final RailMLImportDialog owner;

    //---------------------------------------
    // Tipi codice da utilizzare

    IDatiTipoCodice primaryCodeType;
    IDatiTipoCodice secondaryCodeType;
    IDatiTipoCodice tertiaryCodeType;
    IDatiTipoCodice quaternaryCodeType;

    //---------------------------------------
    // Tipologie di dati da importare

    boolean importTrains;
    boolean importStations;
    boolean importRoutes;
    boolean importServices;


    //---------------------------------------
    // Intervallo di treni da importare

    Integer startIndex;
    /**
     * Both bounds are boxed Integers, so either one may be null, unlike the int fields elsewhere.
     */
    Integer endIndex;

    //---------------------------------------
    // Passaggi da importare

    boolean includeArrivals;
    boolean includeDepartures;
    boolean includeTransits;
    boolean includeStops;
    boolean includeServices;

    //---------------------------------------
    // Modalità import

    boolean overwriteExisting;
    boolean validateOnLoad;

    //---------------------------------------

    PeriodKind periodKind;

    //---------------------------------------
    // Altri dati

    File file;

    //---------------------------------------
    // Resto

    RailMLImportDialog parent;
    TrenoBase trenoBase;
    boolean flag;
    String label;

    ImportCounters counters;
    DatiCollezione dataCollection;

}
