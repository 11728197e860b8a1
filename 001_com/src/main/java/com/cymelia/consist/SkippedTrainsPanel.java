package com.cymelia.consist;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BorderLayout;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Tab of the family editor listing the courses of the family that do not pass the location of
 * the selected timetable row.
 */
class SkippedTrainsPanel extends JPanel {

    private InterfacciaOrario interfacciaOrario;
    private int idFamiglia;
    /**
     * -1 means no row is current; reset then leaves the list empty.
     */
    private int currentRow = -1;
    private final JLabel label = new JLabel();
    private final DefaultListModel<String> listModel = new DefaultListModel<>();
    private final JList<String> list = new JList<>(listModel);

    SkippedTrainsPanel() {
        super(new BorderLayout());
        add(label, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    /**
     * The list stays empty until init has run, because reset returns while interfacciaOrario is
     * null.
     */
    void init(InterfacciaOrario interfacciaOrario, int idFamiglia, IDatiTipoCodice tipoCodice, ResourceBundle testi) {
        this.interfacciaOrario = interfacciaOrario;
        this.idFamiglia = idFamiglia;
        label.setText(testi.getString("EditorOrario.corseSaltate"));
        reset();
    }

    /**
     * The row is a 0-based row of the family timetable.
     */
    void setCurrentRow(int row) {
        // Any change of row rebuilds the list at once.
        currentRow = row;
        reset();
    }

    /**
     * Selects the course in the list, if it skips the current row.
     */
    void selectCourse(TrenoRiferimento corsa) {
        // The list holds train numbers, so the course is matched by the same number text that
        // reset adds.
        list.setSelectedValue(interfacciaOrario.getTrains().getNumeroTreno(corsa), true);
    }

    void refresh() {
        reset();
    }

    /**
     * Rebuilds the list for the current row, for instance after the family's path changed.
     */
    void reset() {
        // The list is cleared first, so each early return below leaves an empty list rather than
        // the previous row's courses.
        listModel.clear();
        if (interfacciaOrario == null || currentRow < 0)
            return;
        List<DatiFamigliaPercorsoLocalita> percorso = interfacciaOrario.getDatiFamiglie().getPercorso(idFamiglia);
        // A row past the end of the family path leaves the list empty instead of failing, for
        // instance after the path got shorter.
        if (currentRow >= percorso.size())
            return;
        // Only the location id of the row is compared; the passage number plays no part.
        int idLocalita = percorso.get(currentRow).idLocalita;
        for (TrenoRiferimento corsa : interfacciaOrario.getFamilies().getRuns(idFamiglia)) {
            // passa becomes true if any location in the course's path matches. The loop does not
            // stop at the first match. A course with an empty path is always listed.
            boolean passa = false;
            for (DatiPercorsoLocalita dpl : interfacciaOrario.getTrains().getPath(corsa))
                passa |= dpl.idLocalita == idLocalita;
            if (!passa)
                listModel.addElement(interfacciaOrario.getTrains().getNumeroTreno(corsa));
        }
    }
}
