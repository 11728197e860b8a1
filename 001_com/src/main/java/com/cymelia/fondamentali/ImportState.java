package com.cymelia.fondamentali;

import com.cymelia.database.TimetableFactory;

/**
 * The state a scenario import or duplication leaves behind: ScenarioImportWorker opens the single
 * timetable editor of TimetableFactory on the imported scenario, and a failed import leaves it
 * open there.
 */
public final class ImportState {

    private ImportState() {
    }

    /**
     * Called when an import or a duplication ends, whether it succeeded or failed: the editor
     * opened on the imported scenario is closed without saving.
     */
    public static void reset() {
        // Must run after every import, failed ones too, or the editor stays open on that scenario.
        TimetableFactory.discardInstance();
    }
}
