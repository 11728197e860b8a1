/*
 * Backs a two-column table of national holidays for one scenario, showing a name and a date, with
 * each date stored as a day offset from the scenario start. Loaded holidays are kept in a fixed
 * list; edits are recorded as index sets of hidden originals, hidden new entries and modified
 * originals, plus a list of new entries. Visible rows are the non-hidden originals in order,
 * followed by the non-hidden new entries, and getHolidayAt maps a row to its holiday by walking
 * both lists. After each change the parent frame's aggiornaBottoneSalva is called. The getters
 * expose the pending changes for saving, and applyChanges then folds the visible rows into the
 * loaded list.
 */
package com.cymelia.periodicita;

import com.cymelia.database.DateUtils2;
import com.cymelia.strutture.DatiFestivitaNazionali;
import com.cymelia.strutture.DatiScenario;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

class FestivitaTableModel extends javax.swing.table.AbstractTableModel {

    private final HolidayEditorFrame parent;
    private final SimpleDateFormat sdf;
    private final ResourceBundle testi;
    /**
     * Loaded holidays; entries are not removed while editing, only hidden through indiciEliminati,
     * so the recorded indices stay valid until applyChanges.
     */
    private final LinkedList<DatiFestivitaNazionali> listaFestivitaNazionali;
    /**
     * Entries appended by addHoliday; they are hidden through indiciNuoviEliminati rather than
     * removed.
     */
    private final List<DatiFestivitaNazionali> nuovi;
    /**
     * Indices into listaFestivitaNazionali of hidden originals.
     */
    private final Set<Integer> indiciEliminati;
    /**
     * Indices into nuovi of hidden new entries.
     */
    private final Set<Integer> indiciNuoviEliminati;
    /**
     * Indices into listaFestivitaNazionali of originals whose name or date was edited.
     */
    private final Set<Integer> indiciModificati;
    /**
     * Day zero for every stored holiday offset.
     */
    private final Date dataInizioScenario;
    private final DatiScenario scenario;

    public FestivitaTableModel(HolidayEditorFrame parent, ResourceBundle testi, Collection<DatiFestivitaNazionali> holidays, DatiScenario scenario) {
        this.parent = parent;
        this.sdf = new SimpleDateFormat("dd/MM/yyyy");
        this.testi = testi;

        this.dataInizioScenario = scenario.dataInizio;
        this.scenario = scenario;

        this.nuovi = new ArrayList<>();

        this.indiciEliminati = new HashSet<>();
        this.indiciNuoviEliminati = new HashSet<>();
        this.indiciModificati = new HashSet<>();

        this.listaFestivitaNazionali = new LinkedList<>();

        // Each holiday is wrapped in a new instance, and the list is then sorted by the type's
        // natural order.
        for (DatiFestivitaNazionali festivitaNazionali : holidays) {
            this.listaFestivitaNazionali.add(new com.cymelia.strutture.DatiFestivitaNazionali(festivitaNazionali));
        }

        Collections.sort(this.listaFestivitaNazionali);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows render as empty text instead of failing.
        if (rowIndex >= getEffectiveRowCount() || rowIndex < 0) {
            return "";
        }
        DatiFestivitaNazionali datiFestivita = getHolidayAt(rowIndex);
        if (datiFestivita == null) {
            return "";
        }
        switch (columnIndex) {
            case 0:
                return datiFestivita.descrizione;
            case 1:
                // Turns the stored offset back into a calendar day: offset 0 shows the scenario
                // start day itself, offset 1 the next day.
                return sdf.format(DateUtils2.addDays(dataInizioScenario, datiFestivita.data));
            default:
                return "";
        }
    }

    /**
     * Counts only non-hidden entries while scanning originals and then new entries. With originals
     * A, B, C, B hidden and new entry D: row 1 is C, because i stays at 0 on B and reaches 1 on C;
     * row 2 continues into the new entries and yields D. Returns null when the row is past the
     * last visible entry.
     */
    private DatiFestivitaNazionali getHolidayAt(int rowIndex) {
        DatiFestivitaNazionali festivita = null;
        int i = -1;
        for (int index = 0; index < listaFestivitaNazionali.size(); index++) {
            if (!indiciEliminati.contains(index)) {
                i++;
            }

            if (rowIndex == i) {
                festivita = listaFestivitaNazionali.get(index);
                break;
            }
        }

        if (festivita == null) {
            for (int index = 0; index < nuovi.size(); index++) {
                if (!indiciNuoviEliminati.contains(index)) {
                    i++;
                }
                if (rowIndex == i) {
                    festivita = nuovi.get(index);
                    break;
                }
            }
        }

        return festivita;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        return getEffectiveRowCount();
    }

    /**
     * Visible rows: with 5 originals, 2 new entries and 1 of each hidden, 5 + 2 - 1 - 1 = 5.
     */
    private int getEffectiveRowCount() {
        return listaFestivitaNazionali.size() + nuovi.size() - indiciEliminati.size() - indiciNuoviEliminati.size();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // All cells are editable only when the scenario is editable.
        if (!this.scenario.editabile) {
            return false;
        }
        return true;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return this.testi.getString("FestivitaNazionali.nome");
            case 1:
                return this.testi.getString("FestivitaNazionali.data");
            default:
                return "";
        }
    }

    /**
     * The new entry shows after all visible originals until applyChanges makes it part of the
     * loaded list.
     */
    void addHoliday(String descrizione, int data) {
        DatiFestivitaNazionali dati = new DatiFestivitaNazionali();
        dati.data = (DateUtils2.daysBetween(dataInizioScenario, scenario.dataInizio));
        dati.descrizione = (descrizione);
        dati.data = (data);
        nuovi.add(dati);

        this.parent.aggiornaBottoneSalva();
        this.fireTableDataChanged(); // update
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (!this.scenario.editabile) {
            return;
        }

        if (rowIndex > getEffectiveRowCount()) {
            return; // <- non dovrebbe mai succedere
        }

        DatiFestivitaNazionali holiday = getHolidayAt(rowIndex);

        if (columnIndex == 1) {
            // modifica data
            try {
                // Text that does not parse as dd/MM/yyyy throws, and the empty catch leaves the
                // date unchanged.
                java.util.Date d = sdf.parse(aValue.toString());
                int daysDuration = DateUtils2.daysBetween(dataInizioScenario, d);
                // Accepted offsets run from 0 to durata - 1: with durata 365, a date 365 days
                // after the start is ignored and the cell keeps its old value.
                if (daysDuration < 0 || daysDuration >= this.scenario.durata) {
                    // non valido
                    return;
                }
                markModified(rowIndex, holiday);
                holiday.data = daysDuration;
            } catch (ParseException ex) {
            }

        } else {
            // Blank name text hides the row instead of renaming it; the scan below counts visible
            // rows the same way getHolidayAt does to find the underlying index.
            if (aValue.toString().trim().isEmpty()) {
                // finding holiday
                boolean deleted = false;
                int index = -1;
                for (int i = 0; i < listaFestivitaNazionali.size(); i++) {
                    if (!indiciEliminati.contains(i)) {
                        index++;
                    }
                    // index corrisponde a rowIndex in questo caso
                    if (rowIndex == index) {
                        indiciEliminati.add(i);
                        deleted = true;
                        break;
                    }
                }

                // Only when the row was not an original does the count carry on into the new
                // entries.
                if (!deleted) {
                    for (int i = 0; i < nuovi.size(); i++) {
                        if (!indiciNuoviEliminati.contains(i)) {
                            index++;
                        }
                        if (rowIndex == index) {
                            indiciNuoviEliminati.add(i);
                            break;
                        }
                    }
                }

            } else {
                markModified(rowIndex, holiday);
                holiday.descrizione = (aValue.toString());
            }
        }

        // A structure change makes the table reread its columns as well as its rows.
        this.fireTableStructureChanged();

        this.parent.aggiornaBottoneSalva();
    }

    /**
     * Flags only rows within the visible originals: with 4 originals and 1 hidden, rows 0 to 2.
     * The flagged index is the first original whose description and offset equal the row's current
     * values.
     */
    private void markModified(int rowIndex, DatiFestivitaNazionali holiday) {
        // marks as modified the original holiday with the same description and date
        if (rowIndex < listaFestivitaNazionali.size() - indiciEliminati.size()) {
            for (int i = 0; i < listaFestivitaNazionali.size(); i++) {
                if (holiday.descrizione.equals(listaFestivitaNazionali.get(i).descrizione)
                        && holiday.data == listaFestivitaNazionali.get(i).data) {
                    indiciModificati.add(i);
                    break;
                }
            }
        }
    }

    /**
     * Hides a visible row by its position: an original, or past them a new entry not yet saved.
     */
    void removeRow(int row)
    {
        boolean deleted = false;
        int i = -1;
        for (int index = 0; index < listaFestivitaNazionali.size(); index++) {
            if (!indiciEliminati.contains(index)) {
                i++;
            }

            if (row == i) {
                indiciEliminati.add(index);
                deleted = true;
                break;
            }
        }

        // The deleted flag stops this loop once an original was hidden, and ends it right after a
        // new entry is hidden.
        for (int index = 0; !deleted && index < nuovi.size(); index++) {
            if (!indiciNuoviEliminati.contains(index)) {
                i++;
            }
            if (row == i) {
                indiciNuoviEliminati.add(index);
                deleted = true;
            }
        }

        this.parent.aggiornaBottoneSalva();

        this.fireTableDataChanged(); // update
    }

    /**
     * Returns the hidden originals in the set's iteration order.
     */
    List<DatiFestivitaNazionali> getDeletedHolidays() {
        List<DatiFestivitaNazionali> deletedHolidays = new ArrayList<>();
        for (int i : indiciEliminati) {
            deletedHolidays.add(listaFestivitaNazionali.get(i));
        }
        return deletedHolidays;
    }

    /**
     * New entries that were not hidden again before saving.
     */
    List<DatiFestivitaNazionali> getAddedHolidays() {
        List<DatiFestivitaNazionali> addedHolidays = new ArrayList<>();
        for (int i = 0; i < nuovi.size(); i++) {
            if (!indiciNuoviEliminati.contains(i)) {
                addedHolidays.add(nuovi.get(i));
            }
        }
        return addedHolidays;
    }

    /**
     * Compares the day offsets of all visible rows: two rows both at offset 10 make this true.
     */
    boolean hasDuplicateDates() {
        Set<Integer> dataFestivita = new HashSet<>();
        for (int i = 0; i < getEffectiveRowCount(); i++) {
            DatiFestivitaNazionali holiday = getHolidayAt(i);
            if (dataFestivita.contains(holiday.data)) {
                return true;
            }
            dataFestivita.add(holiday.data);
        }
        return false;
    }

    /**
     * Returns the flagged originals by index; these are the same instances that the edits changed.
     */
    Iterable<DatiFestivitaNazionali> getModifiedHolidays() {
        List<DatiFestivitaNazionali> modifiedHolidays = new ArrayList<>();
        for (int index : indiciModificati) {
            modifiedHolidays.add(listaFestivitaNazionali.get(index));
        }
        return modifiedHolidays;
    }

    boolean hasChanges() {
        if (!indiciEliminati.isEmpty() || !indiciModificati.isEmpty() || !nuovi.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Clears every tracking set, so the change getters must be read before this call. Visible rows
     * become the new loaded list in their shown order, with former new entries after the
     * originals, and are not sorted again.
     */
    void applyChanges() {
        List<DatiFestivitaNazionali> l = new ArrayList<>();
        for (int i = 0; i < getRowCount(); i++) {
            l.add(getHolidayAt(i));
        }

        listaFestivitaNazionali.clear();
        indiciEliminati.clear();
        indiciNuoviEliminati.clear();
        indiciModificati.clear();
        nuovi.clear();
        listaFestivitaNazionali.addAll(l);
    }
}
