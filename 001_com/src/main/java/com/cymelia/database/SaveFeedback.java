package com.cymelia.database;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.dialogs.HoverDismisser;
import com.cymelia.main.TrenoMain;

import java.awt.Component;
import java.util.ResourceBundle;

/**
 * Util to convert {@link SaveResult} into message dialogs
 */
public class SaveFeedback {

    public static boolean notifySaved(InterfacciaOrario timeaccess, Component c) {
        return showSaveResult(timeaccess, c);
    }

    /**
     * Converts result of {@link InterfacciaOrario#save()} into messages
     *
     * @param timeaccess timetable access
     * @param c component to hover over
     * @return false if the data was saved, true otherwise
     */
    public static boolean showSaveResult(InterfacciaOrario timeaccess, Component c) {

        // Carica le labels in lingua per l'interfaccia
        ResourceBundle resBundle = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);

        // The save itself happens here, so every call to this method attempts a save.
        SaveResult result = timeaccess.save();

        switch (result) {
            case OK:
                new HoverDismisser(c, resBundle.getString("InterfacciaOrario.salvataggioCorretto"), "").show();
                // Only OK returns false. NESSUNA_MODIFICA and every error case return true.
                return false;

            case NESSUNA_MODIFICA:
                new HoverDismisser(c, resBundle.getString("InterfacciaOrario.nessunSalvataggioNecessario"), "").show();
                return true;

            case VALORI_VUOTI_NON_PERMESSI:
                // The last argument is the message type: 4 for data in use, 2 for the other
                // errors.
                Dialogs.showMessageWithType(c, resBundle.getString("InterfacciaOrario.valoriVuotiNonPermessi"), "", Dialogs.ERROR_MESSAGE_TYPE);
                break;

            case ERRORE_DATI_IN_USO:
                Dialogs.showMessageWithType(c, resBundle.getString("InterfacciaOrario.datiInUso"), "", Dialogs.WARNING_MESSAGE_TYPE);
                break;

            // SCENARIO_BLOCCATO, ERRORE_SALVATAGGIO_GENERICO and ERRORE_SALVATAGGIO_TRENI all fall
            // here and share the generic message.
            default:
                Dialogs.showMessageWithType(c, resBundle.getString("InterfacciaOrario.erroreSalvataggioGenerico"), "", Dialogs.ERROR_MESSAGE_TYPE);
                break;
        }

        return true;
    }
}
