/*
 * Edits the periodicity of one train in a window. The train's path is split into sections, each
 * running from its starting passage up to the start of the next, and each section either follows a
 * calendar service or carries days toggled by hand. The constructor copies the timetable's
 * sections into tratte, and every edit works on those copies only: the section and service combos,
 * calendar clicks, and the add and remove buttons. onOkClicked writes the whole list back through
 * impostaPeriodicita. The inner Mese class draws one month as a Monday-first grid and maps each
 * cell to a scenario day index, both for the train's days and for the service's days. The
 * bloccoEventi flag keeps the combo listeners quiet while the code itself refills or reselects the
 * combos.
 */
package com.cymelia.periodicita;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Periodicita' di un singolo treno. Il percorso e' diviso in tratte, ciascuna dal proprio passaggio
 * di inizio fino all'inizio della successiva; ogni tratta segue un servizio del calendario oppure
 * giorni scelti a mano sul calendario del treno. Le modifiche si scrivono nell'orario con OK.
 */
public class PeriodicitaEditor2 extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    /**
     * Entry kept at index 0 of the service combo; it stands for days chosen by hand, so any combo
     * index i above 0 maps to servizi.get(i - 1).
     */
    private static final String GIORNI_MANUALI = "-";

    private final MainWindowController trenoBase;
    private final ResourceBundle testi;
    private final TrenoRiferimento idTreno;
    /**
     * Key of the station description map used by nomeStazione.
     */
    private final int idTipoCodice;
    private final InterfacciaOrario interfacciaOrario;
    /**
     * Passages of the train's path, indexed by the same passage numbers that sections start from.
     */
    private final LinkedList<DatiPercorsoLocalita> percorso;
    /** Tratte del treno, ordinate per passaggio di inizio; copie, scritte solo con OK. */
    private final List<DatiPeriodicitaTreno> tratte = new ArrayList<>();
    /**
     * Services in the same order as the service combo, shifted by one for the manual entry.
     */
    private final List<Service> servizi = new ArrayList<>();
    /**
     * Scenario length in days; it is the size of every hand-picked day array created here.
     */
    private final int durata;
    /**
     * Set while the code refills or reselects a combo, so the listeners ignore the events this
     * causes.
     */
    private boolean bloccoEventi = false;

    private final JComboBox<String> jComboBoxTratta = new JComboBox<>();
    private final JComboBox<String> jComboBoxServizio = new JComboBox<>();
    private final JTabbedPane jTabbedPane = new JTabbedPane();
    /**
     * The train calendar shows and toggles the current section's days; the service calendar only
     * shows the chosen service's days.
     */
    private final Mese meseTreno;
    private final Mese meseServizio;

    public PeriodicitaEditor2(MainWindowController trenoBase, ResourceBundle testi, TrenoRiferimento idTreno, int idTipoCodice) {
        // trenoBase must be set before the two Mese instances are built, since their constructors
        // read the scenario start date through it.
        this.trenoBase = trenoBase;
        this.meseTreno = new Mese();
        this.meseServizio = new Mese();
        this.testi = testi;
        this.idTreno = idTreno;
        this.idTipoCodice = idTipoCodice;
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.percorso = interfacciaOrario.getDatiTreni().getPercorsoTreno(idTreno);
        this.durata = trenoBase.scenario.durata;
        // Sections are copied so that edits stay local until OK; Cancel or closing the window
        // discards them.
        for (DatiPeriodicitaTreno p : interfacciaOrario.getDatiTreni().getPeriodicita(idTreno)) {
            tratte.add(new DatiPeriodicitaTreno(p));
        }
        // With no stored periodicity, one section built from 0 and an all-false day array of
        // scenario length is used, so there is a first section to show.
        if (tratte.isEmpty()) {
            tratte.add(new DatiPeriodicitaTreno(idTreno, 0, new boolean[durata]));
        }
        servizi.addAll(interfacciaOrario.getServiceManager().getServizi());
        // Components and listeners must exist before riempiTratte, whose selection triggers the
        // first display of section 0.
        initComponents();
        setTitle(testi.getString("PeriodicitaTreno.titolo"));
        riempiTratte(0);
        WindowPlacement.restoreWindow(this, trenoBase.getScenarioData("PeriodicitaTreno"));
    }

    private void initComponents() {
        // Closing is routed through onWindowClosing to close(), which also stores the window
        // placement.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseForwarder(this));

        jComboBoxTratta.addActionListener(new SectionChangedListener(this));
        jComboBoxServizio.addItem(GIORNI_MANUALI);
        for (Service s : servizi) {
            jComboBoxServizio.addItem(s.getNomeBreve());
        }
        jComboBoxServizio.addItemListener(new ItemStateForwarder(this));
        JButton jButtonAggiungi = new JButton(testi.getString("PeriodicitaTreno.aggiungiTratta"));
        jButtonAggiungi.addActionListener(new AddIntervalListener(this));
        JButton jButtonRimuovi = new JButton(testi.getString("PeriodicitaTreno.rimuoviTratta"));
        jButtonRimuovi.addActionListener(new RemoveSectionListener(this));
        JPanel nord = new JPanel(new FlowLayout(FlowLayout.LEFT));
        nord.add(new JLabel(testi.getString("PeriodicitaTreno.tratta")));
        nord.add(jComboBoxTratta);
        nord.add(jButtonAggiungi);
        nord.add(jButtonRimuovi);
        nord.add(new JLabel(testi.getString("PeriodicitaTreno.servizio")));
        nord.add(jComboBoxServizio);

        meseTreno.tabella.addMouseListener(new MouseClickForwarder(this));
        jTabbedPane.addTab(testi.getString("PeriodicitaTreno.calendarioTreno"),
                meseTreno.pannello(new PreviousMonthListener(this), new NextMonthListener(this)));
        jTabbedPane.addTab(testi.getString("PeriodicitaTreno.calendarioServizio"),
                meseServizio.pannello(new PreviousMonthServiceListener(this), new NextMonthServiceListener(this)));
        jTabbedPane.addChangeListener(new FestivitaChangeRelay(this));

        JButton jButtonOk = new JButton(testi.getString("Generic.OK"));
        jButtonOk.addActionListener(new PrimaryActionRelay(this));
        JButton jButtonAnnulla = new JButton(testi.getString("Generic.Annulla"));
        jButtonAnnulla.addActionListener(new SecondaryActionRelay(this));
        // OK stays disabled in a read-only scenario; onOkClicked checks the same flag, since
        // save() reaches it without the button.
        jButtonOk.setEnabled(trenoBase.scenario.editabile);
        JPanel sud = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        sud.add(jButtonOk);
        sud.add(jButtonAnnulla);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(nord, BorderLayout.NORTH);
        getContentPane().add(jTabbedPane, BorderLayout.CENTER);
        getContentPane().add(sud, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Rebuilds the section combo, one entry a section named by its first station, and selects the
     * given one.
     */
    private void riempiTratte(int selezione) {
        // The refill fires combo events, and mostraTratta would read a half-built combo, so those
        // events are ignored.
        bloccoEventi = true;
        // Sorting with null uses the sections' natural ordering, so combo index and list index
        // match after each add or remove.
        tratte.sort(null);
        jComboBoxTratta.removeAllItems();
        for (DatiPeriodicitaTreno t : tratte) {
            jComboBoxTratta.addItem(nomeStazione(t.daPassaggio));
        }
        bloccoEventi = false;
        // The flag is cleared first so this selection does reach onSectionChanged and redraws the
        // section. The index is clamped to the last section, so asking for 3 with two sections
        // selects 1.
        jComboBoxTratta.setSelectedIndex(Math.min(selezione, tratte.size() - 1));
    }

    private String nomeStazione(int indicePassaggio) {
        // A passage outside the path is named by its 1-based number alone. Otherwise passage index
        // 3 is named "4 - " followed by its station description for idTipoCodice.
        if (indicePassaggio < 0 || indicePassaggio >= percorso.size()) {
            return Integer.toString(indicePassaggio + 1);
        }
        String nome = interfacciaOrario.getRete().getLocalita().get(percorso.get(indicePassaggio).idLocalita).mappaDescrizioni.get(idTipoCodice);
        return (indicePassaggio + 1) + " - " + nome;
    }

    private DatiPeriodicitaTreno trattaCorrente() {
        // No selection gives -1 and so null, which every caller checks.
        int i = jComboBoxTratta.getSelectedIndex();
        return i < 0 ? null : tratte.get(i);
    }

    private Service servizio(Integer idServizio) {
        for (Service s : servizi) {
            // A null id, meaning days chosen by hand, matches no service.
            if (idServizio != null && s.getId() == idServizio) {
                return s;
            }
        }
        return null;
    }

    /**
     * Giorni di circolazione della tratta: quelli del servizio, oppure quelli scelti a mano.
     */
    private boolean[] giorni(DatiPeriodicitaTreno t) {
        Service s = servizio(t.idServizio);
        // A section with a known service uses the service's own array; hand-picked days apply only
        // when no service matches.
        if (s != null) {
            return s.getBitmask();
        }
        // Hand-picked days are created on first use, all false, with scenario length.
        if (t.occorrenze == null) {
            t.occorrenze = new boolean[durata];
        }
        return t.occorrenze;
    }

    private void mostraTratta() {
        DatiPeriodicitaTreno t = trattaCorrente();
        if (t == null) {
            return;
        }
        // Selecting the service combo here must not reach onServiceChanged, which would rewrite
        // the section's service and days.
        bloccoEventi = true;
        Service s = servizio(t.idServizio);
        // No service selects the manual entry at 0; a service selects its list position plus one.
        jComboBoxServizio.setSelectedIndex(s == null ? 0 : servizi.indexOf(s) + 1);
        bloccoEventi = false;
        meseTreno.mostra(giorni(t));
        // With no service, the service calendar shows an all-false array, so no day is coloured.
        meseServizio.mostra(s == null ? new boolean[durata] : s.getBitmask());
    }

    final void onSectionChanged(ActionEvent evt) {
        if (!bloccoEventi) {
            mostraTratta();
        }
    }

    final void onServiceChanged(ItemEvent evt) {
        DatiPeriodicitaTreno t = trattaCorrente();
        // A combo change fires DESELECTED for the old entry and SELECTED for the new one, and only
        // the new entry matters.
        if (bloccoEventi || t == null || evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        int i = jComboBoxServizio.getSelectedIndex();
        if (i <= 0) {
            // Passing to chosen days starts from the days of the service left.
            t.occorrenze = giorni(t).clone();
            t.idServizio = null;
        } else {
            // Choosing a service drops the hand-picked days, and the section then follows the
            // service.
            t.idServizio = servizi.get(i - 1).getId();
            t.occorrenze = null;
        }
        mostraTratta();
    }

    /**
     * Toggles the clicked day of the train calendar; only sections without a service take days by
     * hand.
     */
    final void onCalendarClicked(MouseEvent evt) {
        DatiPeriodicitaTreno t = trattaCorrente();
        // Clicks are ignored when no section is selected, when the section follows a service, and
        // in a read-only scenario.
        if (t == null || t.idServizio != null || !trenoBase.scenario.editabile) {
            return;
        }
        int giorno = meseTreno.giornoA(evt);
        // Cells outside the month give -1, and days outside the scenario fall outside 0 to durata
        // - 1, so both are ignored.
        if (giorno >= 0 && giorno < durata) {
            // Without a service, giorni(t) returns the section's own array, so the toggle changes
            // the copy in tratte before the redraw.
            giorni(t)[giorno] = !giorni(t)[giorno];
            meseTreno.mostra(giorni(t));
        }
    }

    /**
     * Splits the current section at a station chosen among the following passages of the route:
     * the new section starts there with the same periodicity.
     */
    final void onAddIntervalClicked(ActionEvent evt) {
        DatiPeriodicitaTreno t = trattaCorrente();
        if (t == null) {
            return;
        }
        int indice = tratte.indexOf(t);
        // The new start must lie strictly inside the current section: after its start and before
        // the next section's start, or before the path's end for the last section.
        int fine = indice + 1 < tratte.size() ? tratte.get(indice + 1).daPassaggio : percorso.size();
        List<String> scelte = new ArrayList<>();
        // For example, a section starting at passage 2 with the next one at 5 offers passages 3
        // and 4.
        for (int p = t.daPassaggio + 1; p < fine; p++) {
            scelte.add(nomeStazione(p));
        }
        // Adjacent sections leave no passage between them, so nothing is added.
        if (scelte.isEmpty()) {
            return;
        }
        Object scelta = Dialogs.askOption(this, testi.getString("PeriodicitaTreno.sceltaInizioTratta"),
                testi.getString("PeriodicitaTreno.aggiungiTratta"), Dialogs.QUESTION_MESSAGE_TYPE, null,
                scelte.toArray(), scelte.get(0));
        // A null answer leaves the sections unchanged.
        if (scelta == null) {
            return;
        }
        DatiPeriodicitaTreno nuova = new DatiPeriodicitaTreno(t);
        // The chosen name's position in the list gives the passage: choosing the second entry in
        // the example above gives 2 + 1 + 1 = 4.
        nuova.daPassaggio = t.daPassaggio + 1 + scelte.indexOf(scelta);
        tratte.add(nuova);
        // After sorting, the new section sits right after the current one, so indice + 1 selects
        // it.
        riempiTratte(indice + 1);
    }

    /**
     * Removes the current section, which the previous one then covers; the first section stays.
     */
    final void onRemoveSectionClicked(ActionEvent evt) {
        int indice = jComboBoxTratta.getSelectedIndex();
        // Index 0, or -1 with nothing selected, leaves the list as it is, so the first section
        // always remains.
        if (indice <= 0) {
            return;
        }
        // The removed section's passages fall to the previous section, which is selected next.
        tratte.remove(indice);
        riempiTratte(indice - 1);
    }

    final void onPreviousMonth(ActionEvent evt) {
        // Each month button moves only its own calendar; switching tab realigns the other one.
        meseTreno.sposta(-1);
    }

    final void onNextMonth(ActionEvent evt) {
        meseTreno.sposta(1);
    }

    final void onPreviousMonthService(ActionEvent evt) {
        meseServizio.sposta(-1);
    }

    final void onNextMonthService(ActionEvent evt) {
        meseServizio.sposta(1);
    }

    /**
     * Both calendars follow the same month, so a change of tab keeps the month in view.
     */
    final void onTabChanged(ChangeEvent evt) {
        // Index 0 is the train tab: when it is shown, the month comes from the service calendar,
        // and the other way round.
        Mese da = jTabbedPane.getSelectedIndex() == 0 ? meseServizio : meseTreno;
        Mese a = jTabbedPane.getSelectedIndex() == 0 ? meseTreno : meseServizio;
        a.mese.setTime(da.mese.getTime());
        // Redraws both calendars with the copied month and the current section's days.
        mostraTratta();
    }

    final void onOkClicked(ActionEvent evt) {
        if (!trenoBase.scenario.editabile) {
            return;
        }
        // All sections are written at once, replacing the train's periodicity with the edited
        // list.
        interfacciaOrario.getDatiTreni().impostaPeriodicita(idTreno, tratte);
        close();
    }

    final void onCancelClicked(ActionEvent evt) {
        close();
    }

    final void onWindowClosing(WindowEvent evt) {
        close();
    }

    @Override
    public void dataRefreshed(FiltroTreni dati) {
        // A timetable refresh only redraws the current section; the edited copies in tratte are
        // kept.
        mostraTratta();
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    @Override
    public void print() {
    }

    /**
     * Saving through the document handle behaves like OK, including the editable check.
     */
    @Override
    public void save() {
        onOkClicked(null);
    }

    @Override
    public void close() {
        // The placement is stored under the same scenario key it was restored from in the
        // constructor.
        WindowPlacement.saveWindowState(this, trenoBase.getScenarioData("PeriodicitaTreno"));
        TimetableFactory.isEditable(this);
        dispose();
    }

    /**
     * Calendario di un mese: una riga a settimana, da lunedi' a domenica; i giorni di circolazione
     * sono colorati, quelli fuori dallo scenario sono vuoti.
     */
    private class Mese {

        final Calendar mese = Calendar.getInstance();
        /**
         * Six rows of seven columns hold any month: a 31-day month starting on Sunday needs 6 + 31
         * = 37 cells.
         */
        final DefaultTableModel modello = new DefaultTableModel(6, 7) {
            // Cells only show day numbers; days are toggled through the mouse listener, not by
            // editing.
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        final JTable tabella = new JTable(modello);
        final JLabel etichetta = new JLabel("", SwingConstants.CENTER);
        /**
         * Days coloured by the renderer, indexed by scenario day; each call to mostra replaces
         * them.
         */
        boolean[] giorni = new boolean[0];

        Mese() {
            // The calendar starts at the month of the scenario start and is held on day 1, so
            // DAY_OF_WEEK gives the month's first weekday.
            mese.setTime(trenoBase.scenario.dataInizio);
            mese.set(Calendar.DAY_OF_MONTH, 1);
            tabella.setRowSelectionAllowed(false);
            tabella.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
                @Override
                public Component getTableCellRendererComponent(JTable t, Object v, boolean s, boolean f, int r, int c) {
                    // Selection and focus are passed as false so that clicked cells keep their day
                    // colouring.
                    super.getTableCellRendererComponent(t, v, false, false, r, c);
                    int g = giornoScenario(r, c);
                    // Cells outside the month give -1 and stay white, as do days beyond the end of
                    // the array.
                    setBackground(g >= 0 && g < giorni.length && giorni[g] ? Color.GREEN : Color.WHITE);
                    setHorizontalAlignment(SwingConstants.CENTER);
                    return this;
                }
            });
        }

        JPanel pannello(java.awt.event.ActionListener indietro, java.awt.event.ActionListener avanti) {
            JButton b1 = new JButton("<");
            b1.addActionListener(indietro);
            JButton b2 = new JButton(">");
            b2.addActionListener(avanti);
            JPanel testa = new JPanel(new BorderLayout());
            testa.add(b1, BorderLayout.WEST);
            testa.add(etichetta, BorderLayout.CENTER);
            testa.add(b2, BorderLayout.EAST);
            JPanel p = new JPanel(new BorderLayout());
            p.add(testa, BorderLayout.NORTH);
            p.add(new JScrollPane(tabella), BorderLayout.CENTER);
            return p;
        }

        /** Day of the month in the cell, or 0 for a cell outside the month. */
        private int giornoDelMese(int r, int c) {
            // This is the offset of day 1 from Monday. Calendar gives Sunday 1 and Monday 2, so
            // Monday maps to 0 and Sunday to 6. A month starting on Wednesday (4) has offset 2, so
            // the cell at row 0, column 2 holds day 1.
            int primo = (mese.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int g = r * 7 + c - primo + 1;
            return g >= 1 && g <= mese.getActualMaximum(Calendar.DAY_OF_MONTH) ? g : 0;
        }

        /** Scenario day index of the cell, or -1 outside the month. */
        int giornoScenario(int r, int c) {
            int g = giornoDelMese(r, c);
            if (g == 0) {
                return -1;
            }
            // The clone keeps the shown month and year; only the day changes.
            Calendar giorno = (Calendar) mese.clone();
            giorno.set(Calendar.DAY_OF_MONTH, g);
            Calendar inizio = Calendar.getInstance();
            inizio.setTime(trenoBase.scenario.dataInizio);
            inizio.set(Calendar.HOUR_OF_DAY, 0);
            inizio.set(Calendar.MINUTE, 0);
            inizio.set(Calendar.SECOND, 0);
            inizio.set(Calendar.MILLISECOND, 0);
            // The day is taken at hour 12 against a start at midnight, so a daylight-saving hour
            // cannot move the floored difference into another day. The scenario start day itself
            // gives 12 hours, floored to 0; the day before gives -1.
            giorno.set(Calendar.HOUR_OF_DAY, 12);
            return (int) Math.floorDiv(giorno.getTimeInMillis() - inizio.getTimeInMillis(), 86400000L);
        }

        int giornoA(MouseEvent evt) {
            int r = tabella.rowAtPoint(evt.getPoint());
            int c = tabella.columnAtPoint(evt.getPoint());
            // A point outside the table gives -1 for its row or column.
            return r < 0 || c < 0 ? -1 : giornoScenario(r, c);
        }

        void mostra(boolean[] giorni) {
            this.giorni = giorni;
            // The label shows the month name and year in the program's language.
            etichetta.setText(new SimpleDateFormat("MMMM yyyy", TrenoMain.lingua).format(mese.getTime()));
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 7; c++) {
                    int g = giornoDelMese(r, c);
                    // Only day numbers are written here; the renderer reads giorni for the
                    // colours.
                    modello.setValueAt(g == 0 ? "" : Integer.toString(g), r, c);
                }
            }
        }

        void sposta(int mesi) {
            // Adding months keeps day 1, and the same day array is redrawn for the new month.
            mese.add(Calendar.MONTH, mesi);
            mostra(giorni);
        }
    }
}
