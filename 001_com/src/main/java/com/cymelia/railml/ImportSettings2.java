/*
 * Holds settings for one RailML run as package-visible fields: the file, type codes for trains,
 * stations, lines and tracks, a TrenoBase, a set of TrenoRiferimento elements and one flag per
 * category. The constructor sets only owner; the other fields start at their defaults until a
 * caller fills them.
 */
package com.cymelia.railml;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.TrenoBase;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.Set;

public class ImportSettings2 {
 protected ImportSettings2 ( RailMLExportFrame parent )
    {
        owner = parent;
    }


    File file;

    IDatiTipoCodice trainTypeCode;

    IDatiTipoCodice stationTypeCode;

    IDatiTipoCodice lineTypeCode;

    IDatiTipoCodice trackTypeCode;

    TrenoBase trenoBase;

    Set<TrenoRiferimento> elements;

    RailMLExportFrame    window;

    boolean overwriteExisting; // Overwrite existing elements in Treno

    boolean importTracks;

    boolean importStations;

    boolean importTrains;

    boolean importLines;

    boolean importTimetables;

    boolean importSignals;

    @SuppressWarnings("unused")
    final RailMLExportFrame owner;

}
