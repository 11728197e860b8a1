package com.cymelia.railml;

import com.cymelia.editor.TrenoBase;

/**
 * Esportazione railML 2.4 (profilo NOR): la finestra di RailMLExportFrame con il formato 2.x
 * gia' scelto, che scrive con RailmlExporter2.
 */
public class RailMLExport24NorFrame extends RailMLExportFrame {

    public RailMLExport24NorFrame(TrenoBase trenoBase) {
        super(trenoBase);
        // The 2.x format is chosen only after the base constructor has finished.
        selezionaRailML24();
    }
}
