/*
 * Reads train delay records from a relational database through one JDBC connection and turns them
 * into Java collections for analysis. The tblCircolato readers take one train and passage over a
 * range of days. The per-day variants return an IntMultimap that maps each computed deviation to
 * the day it was seen, and the short wrappers reduce that multimap with countsPerKey. The
 * tblCircolatoTreno readers filter by the scenario id held in the object and turn each requested
 * day number into a window of seconds starting at day × 86400. Every method that runs SQL catches
 * SQLException and logs it to "mainLogger". Some then return what they had collected so far, and
 * others return null.
 */
package com.cymelia.circolato;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.NamedParameterStatement;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.strutture.DatiCircolatoTrenoLocalita;
import com.cymelia.strutture.DatiPercorrenzaTrenoLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Contiene le funzioni di interazione con il database per i dati del circolato
 */
public class DBConnector {
    /**
     * Every query and delete in the class runs on this connection. Statements are prepared on it
     * for each call and closed by the method that made them, while the connection itself is never
     * closed here, so its lifetime belongs to whoever built the connector.
     */
    private Connection con;
    /**
     * Only the queries on tblCircolatoTreno bind this value. The tblCircolato readers select rows
     * by train, passage and day alone, so they ignore the scenario.
     */
    private int idScenario;

    public DBConnector(Connection con, int idScenario) {
        this.con = con;
        this.idScenario = idScenario;
    }

    /**
     * Returns what countsPerKey yields from the per-day multimap. If tipo is not 1, 2 or 3, the
     * per-day method returns null and this dereference throws NullPointerException instead of
     * returning an empty map.
     */
    protected SortedMap<Integer, Integer> leggiCircolato(TrenoRiferimento trenoRiferimento, int passaggio, int tipo, int giornataInizio, int giornataFine, boolean[] giorniValidi) {
        return leggiCircolatoPerGiornata(trenoRiferimento, passaggio, tipo, giornataInizio, giornataFine, giorniValidi).countsPerKey();
    }

    /**
     * Collects one deviation per row of tblCircolato for the train and passage on days
     * giornataInizio..giornataFine inclusive. The value becomes the multimap key and the actual
     * day number becomes the entry. tipo selects the value: 1 gives the departure deviation, 2 the
     * arrival deviation, and 3 departure minus arrival. giorniValidi is indexed from
     * giornataInizio, so it needs at least giornataFine - giornataInizio + 1 elements.
     */
    protected IntMultimap leggiCircolatoPerGiornata(TrenoRiferimento trenoRiferimento, int passaggio, int tipo, int giornataInizio, int giornataFine, boolean[] giorniValidi) {
        IntMultimap risultato = new IntMultimap();
        try {
            //recupero dati dal database
            String differenzaPartenza = "SELECT \"DifferenzaPartenza\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;";
            String differenzaArrivo = "SELECT \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;";
            // Both deviations must be non-null for a row to appear. Otherwise the subtraction
            // would give SQL NULL, and the wasNull check below would drop the row anyway.
            String differenzaPartenzaArrivo = "SELECT \"DifferenzaPartenza\" - \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=? AND \"DifferenzaPartenza\" IS NOT NULL AND \"DifferenzaArrivo\" IS NOT NULL;";
            PreparedStatement ps;
            // The statement is chosen before any parameter is bound, because the choice of SQL
            // text fixes which column is read as column 1.
            switch (tipo) {
                case 1:
                    ps = con.prepareStatement(differenzaPartenza);
                    break;
                case 2:
                    ps = con.prepareStatement(differenzaArrivo);
                    break;
                case 3:
                    ps = con.prepareStatement(differenzaPartenzaArrivo);
                    break;
                default:
                    // An unknown tipo returns null before any statement is prepared. A database
                    // error instead returns the multimap built so far, so callers see two
                    // different results on failure.
                    return null;
            }
            //vado a settare le variabili necessarie per la query e ad eseguirla
            ps.setInt(1, trenoRiferimento.getIDTreno());
            // The passage number picks one stop of the train's route, so the same train gives a
            // separate series for each passage.
            ps.setInt(2, passaggio);
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            // Day bounds are inclusive on both ends, which matches the index range of giorniValidi
            // used below.
            ResultSet rs = ps.executeQuery();
            //salvo i risultati in variabili java
            while (rs.next()) { //applico il filtro dei giorni validi passati come parametro
                // getInt returns 0 for SQL NULL, so the wasNull test on the next line is what
                // separates a real zero deviation from a missing one.
                Integer valoreAttuale = rs.getInt(1);
                if (!rs.wasNull()) {
                    // Converts the database day into a position in giorniValidi. For example, with
                    // giornataInizio 10, a row for day 12 checks giorniValidi[2].
                    int indiceGiornata = rs.getInt(2) - giornataInizio;
                    if (giorniValidi[indiceGiornata]) {
                        // Adding giornataInizio back restores the real day number. The multimap
                        // therefore stores day 12, not index 2, so callers can match entries to
                        // calendar days without knowing the start.
                        risultato.put(valoreAttuale, indiceGiornata + giornataInizio);
                    }
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            // After logging, execution continues to the return, so a failure part-way through the
            // rows yields a partial multimap rather than null.
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Count-per-value wrapper over leggiSostePerGiornata. The return type here is a plain Map,
     * unlike the SortedMap of leggiCircolato.
     */
    protected Map<Integer, Integer> leggiSoste(TrenoRiferimento trenoRiferimento, int passaggio, int giornataInizio, int giornataFine, boolean[] giorniValidi, int fascia1, int fascia2) {
        return leggiSostePerGiornata(trenoRiferimento, passaggio, giornataInizio, giornataFine, giorniValidi, fascia1, fascia2).countsPerKey();
    }

    /**
     * Computes departure deviation minus arrival deviation for the same row, which is how much the
     * deviation changed while the train stood at that passage. A row counts only when both
     * deviations exist and the arrival deviation lies strictly between fascia2 and fascia1. For
     * example, with fascia1 600 and fascia2 -600, arrival 300 and departure 420 give the key 120.
     * If fascia1 <= fascia2, no row passes.
     */
    protected IntMultimap leggiSostePerGiornata(TrenoRiferimento trenoRiferimento, int passaggio, int giornataInizio, int giornataFine, boolean[] giorniValidi, int fascia1, int fascia2) {
        IntMultimap risultato = new IntMultimap();
        try {
            // Both deviations are read in one query, so each difference pairs values from the same
            // train, passage and day.
            PreparedStatement ps = con.prepareStatement("SELECT \"DifferenzaPartenza\", \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;");
            ps.setInt(1, trenoRiferimento.getIDTreno());
            ps.setInt(2, passaggio);
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // wasNull refers only to the most recent getInt, so it has to be tested straight
                // after each column is read, before the next column.
                Integer valore1 = rs.getInt(1);
                if (rs.wasNull()) {
                    valore1 = null;
                }
                Integer valore2 = rs.getInt(2);
                if (rs.wasNull()) {
                    valore2 = null;
                }
                // fascia1 is the exclusive upper bound and fascia2 the exclusive lower bound, and
                // the test is applied to the arrival deviation only.
                if ((valore2 != null && valore1 != null) && (valore2 < fascia1 && valore2 > fascia2)) { //solo se sono specificati sia l'orario di partenza che quello di arrivo faccio il calcolo
                    // valore1 is the departure column and valore2 the arrival column, so a
                    // departure deviation larger than the arrival deviation gives a positive
                    // result.
                    Integer valore = valore1 - valore2;
                    // Same inclusive-range indexing as in leggiCircolatoPerGiornata, so
                    // giorniValidi must cover every day from giornataInizio to giornataFine.
                    int indiceGiornata = rs.getInt(3) - giornataInizio;
                    if (giorniValidi[indiceGiornata]) {
                        // Keys can repeat across days, and the multimap keeps every day under its
                        // key. That is what lets countsPerKey report how often each dwell
                        // difference occurred.
                        risultato.put(valore, indiceGiornata + giornataInizio);
                    }
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Count-per-value wrapper over the unfiltered leggiPercorrenzaPerGiornata, returning the
     * SortedMap that countsPerKey gives.
     */
    protected SortedMap<Integer, Integer> leggiPercorrenza(TrenoRiferimento trenoRiferimento, int passaggio1, int passaggio2, int giornataInizio, int giornataFine, boolean[] giorniValidi) {
        return leggiPercorrenzaPerGiornata(trenoRiferimento, passaggio1, passaggio2, giornataInizio, giornataFine, giorniValidi).countsPerKey();
    }

    /**
     * For each day, subtracts the departure deviation at passaggio1 from the arrival deviation at
     * passaggio2. Two single-column queries fill day-keyed maps, which are then joined on the day.
     * For example, departure deviation 60 at the first passage and arrival deviation 240 at the
     * second on day 5 add the key 180 with day 5.
     */
    protected IntMultimap leggiPercorrenzaPerGiornata(TrenoRiferimento trenoRiferimento, int passaggio1, int passaggio2, int giornataInizio, int giornataFine, boolean[] giorniValidi) {
        IntMultimap risultato = new IntMultimap();
        // Both maps are keyed by day number. If the table holds two rows for one train, passage
        // and day, the later row read replaces the earlier one.
        HashMap<Integer, Integer> partenza = new HashMap<>();
        HashMap<Integer, Integer> arrivo = new HashMap<>();
        try {
            //primo prepared statement: query per l'arrivo
            PreparedStatement ps = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;");
            ps.setInt(1, trenoRiferimento.getIDTreno());
            ps.setInt(2, passaggio2); //notare che qui il valore messo e' quello del secondo passaggio, ovvero quello di destinazione
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            // This first query fills only the arrival map, so the departure query that follows can
            // reuse the variable ps after this statement is closed.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Integer valore = rs.getInt(1);
                if (!rs.wasNull()) {
                    // Only non-null arrival deviations are stored, so a day whose arrival is
                    // missing has no key and is skipped when the maps are joined.
                    arrivo.put(rs.getInt(2), valore);
                }
            }
            rs.close();
            ps.close();
            //secondo prepared statement: query per la partenza
            ps = con.prepareStatement("SELECT \"DifferenzaPartenza\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;");
            ps.setInt(1, trenoRiferimento.getIDTreno());
            ps.setInt(2, passaggio1); //notare che qui il valore messo e' quello del primo passaggio, ovvero quello di partenza
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            rs = ps.executeQuery();
            while (rs.next()) {
                Integer valore = rs.getInt(1);
                if (!rs.wasNull()) {
                    // Non-null departure deviations only, keyed by day like the arrival map.
                    partenza.put(rs.getInt(2), valore);
                }
            }
            rs.close();
            ps.close();
            //ora mergiamo i due valori nel nostro punto
            for (int i : partenza.keySet()) {
                // Unboxing is safe here because i comes from this map's own key set, and null
                // deviations were never stored.
                int partenzaAttuale = partenza.get(i);
                Integer arrivoAttuale = arrivo.get(i);
                if (arrivoAttuale != null) {
                    // Arrival minus departure, the reverse order of the dwell calculation in
                    // leggiSostePerGiornata.
                    int differenza = arrivoAttuale - partenzaAttuale;
                    int indiceGiornata = i - giornataInizio;
                    // giorniValidi is checked only after the join, so both queries still read
                    // every day in the range.
                    if (giorniValidi[indiceGiornata]) {
                        risultato.put(differenza, indiceGiornata + giornataInizio);
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Count-per-value wrapper over the overload that also filters the departure deviation with
     * fascia1 and fascia2.
     */
    protected Map<Integer, Integer> leggiPercorrenza(TrenoRiferimento trenoRiferimento, int passaggio1, int passaggio2, int giornataInizio, int giornataFine, boolean[] giorniValidi, int fascia1, int fascia2) {
        return leggiPercorrenzaPerGiornata(trenoRiferimento, passaggio1, passaggio2, giornataInizio, giornataFine, giorniValidi, fascia1, fascia2).countsPerKey();
    }

    /**
     * Same two-query join as the unfiltered overload. The departure deviation at passaggio1 must
     * also lie strictly between fascia2 (lower) and fascia1 (upper) before the day is considered.
     */
    protected IntMultimap leggiPercorrenzaPerGiornata(TrenoRiferimento trenoRiferimento, int passaggio1, int passaggio2, int giornataInizio, int giornataFine, boolean[] giorniValidi, int fascia1, int fascia2) {
        IntMultimap risultato = new IntMultimap();
        HashMap<Integer, Integer> partenza = new HashMap<>();
        HashMap<Integer, Integer> arrivo = new HashMap<>();
        try {
            //primo prepared statement: query per l'arrivo
            PreparedStatement ps = con.prepareStatement("SELECT \"DifferenzaArrivo\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;");
            ps.setInt(1, trenoRiferimento.getIDTreno());
            ps.setInt(2, passaggio2); //notare che qui il valore messo e' quello del secondo passaggio, ovvero quello di arrivo
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                Integer valore = rs.getInt(1);
                if (!rs.wasNull()) {
                    arrivo.put(rs.getInt(2), valore);
                }
            }
            rs.close();
            ps.close();
            //secondo prepared statement: query per la partenza
            ps = con.prepareStatement("SELECT \"DifferenzaPartenza\", \"Giornata\" FROM \"tblCircolato\" WHERE \"IDTreno\" = ? AND \"Passaggio\" = ? AND \"Giornata\">=? AND \"Giornata\"<=?;");
            ps.setInt(1, trenoRiferimento.getIDTreno());
            ps.setInt(2, passaggio1); //notare che qui il valore messo e' quello del primo passaggio, ovvero quello di partenza
            ps.setInt(3, giornataInizio);
            ps.setInt(4, giornataFine);
            // Departure rows for passaggio1. Every non-null value is kept here, and the band is
            // tested later, during the join.
            rs = ps.executeQuery();
            while (rs.next()) {
                Integer valore = rs.getInt(1);
                if (!rs.wasNull()) {
                    partenza.put(rs.getInt(2), valore);
                }
            }
            rs.close();
            ps.close();
            //ora mergiamo i due valori nel nostro punto, ma solo se soddisfano i filtri
            for (int i : partenza.keySet()) {
                int partenzaAttuale = partenza.get(i);
                // The band is tested on the departure deviation, whereas leggiSostePerGiornata
                // tests the arrival deviation. For example, with fascia1 300 and fascia2 0, a
                // departure deviation of 300 is rejected because both bounds are exclusive.
                if ((partenzaAttuale > fascia2) && (partenzaAttuale < fascia1)) {
                    Integer arrivoAttuale = arrivo.get(i);
                    if (arrivoAttuale != null) {
                        // The difference is computed only after both the band test and the
                        // presence of an arrival value have passed.
                        int differenza = arrivoAttuale - partenzaAttuale;
                        int indiceGiornata = i - giornataInizio;
                        if (giorniValidi[indiceGiornata]) {
                            risultato.put(differenza, indiceGiornata + giornataInizio);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Deletes one tblCircolato row set per element, matched on train, passage and day. Each
     * element runs a separate executeUpdate on one prepared statement. If an update throws, the
     * remaining elements are skipped. Whether earlier deletions persist depends on the commit mode
     * of the connection, which this method does not change.
     */
    protected void eliminaDatoCircolato(Collection<DatiCircolatoPassaggioGiornata> daEliminare) {
        try {
            // The three placeholders are rebound for every element before each update, so nothing
            // is carried over from one element to the next.
            PreparedStatement ps = con.prepareStatement("DELETE FROM \"tblCircolato\" WHERE (\"IDTreno\"=? AND \"Passaggio\"=? AND \"Giornata\"=?)");
            for (DatiCircolatoPassaggioGiornata attuale : daEliminare) {
                ps.setInt(1, attuale.idTreno);
                ps.setInt(2, attuale.passaggio);
                ps.setInt(3, attuale.giornata);
                // The affected-row count is not read, so an element that matches no row is passed
                // over silently.
                ps.executeUpdate();
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts how many rows of the train and passage, on the given days, used each
     * IDBinarioStazione. A row qualifies only when each of its arrival and departure deviations is
     * NULL or lies within limiteInferiore..limiteSuperiore inclusive. Returns null on
     * SQLException. A NULL IDBinarioStazione is read by getInt as 0 and counted under key 0.
     */
    protected Map<Integer, Integer> leggiStoricoPiazzamenti(TrenoRiferimento trenoRiferimento, int passaggio, int limiteInferiore, int limiteSuperiore, Set<Integer> giorni) {
        HashMap<Integer, Integer> risultato = new HashMap<>();
        try {
            //effettuo la query e recupero i risultati
            Statement st = con.createStatement();
            // Values are written into the SQL text instead of bound. The day list comes from
            // Set.toString, so a set holding 3 and 4 becomes ARRAY[3, 4], and the output format of
            // the Set implementation becomes part of the query.
            ResultSet rs = st.executeQuery(
                    "SELECT \"IDBinarioStazione\" FROM \"tblCircolato\" WHERE (\"IDTreno\"=" + trenoRiferimento.getIDTreno()
                            + " AND \"Passaggio\"=" + passaggio + " AND "
                            + "((\"DifferenzaArrivo\" ISNULL OR (\"DifferenzaArrivo\"<=" + limiteSuperiore
                            + " AND \"DifferenzaArrivo\">=" + limiteInferiore + ")) AND (\"DifferenzaPartenza\" ISNULL OR (\"DifferenzaPartenza\"<=" + limiteSuperiore
                            + " AND \"DifferenzaPartenza\">=" + limiteInferiore + "))) AND \"Giornata\"=ANY(ARRAY" + giorni.toString() + "));"
            );
            //salvo il risultato in forma tabellare
            while (rs.next()) {
                // The value is used as a map key as read, with no wasNull check, unlike the
                // deviation columns elsewhere in the class.
                int idBinarioStazione = rs.getInt(1);
                //cerca il piazzamento, se non calcolato lo crea ad 1, altrimenti lo incrementa
                Integer piazzamentoAttuale = risultato.get(idBinarioStazione);
                if (piazzamentoAttuale == null) {
                    risultato.put(idBinarioStazione, 1);
                } else {
                    risultato.put(idBinarioStazione, piazzamentoAttuale + 1);
                }
            }
            rs.close();
            st.close();
            return risultato;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            // Unlike the multimap readers, this one reports failure with null, so callers have to
            // test for null as well as for an empty map.
            return null;
        }
    }

    /**
     * Loads every tblCircolato row for a set of (train, passage) pairs on days
     * giornataInizio..giornataFine inclusive, in a single query. Missing deviations become null
     * Integers instead of 0. Returns an empty list at once for an empty collection, and null on
     * SQLException.
     */
    protected List<DatiCircolatoPassaggioGiornata> leggiCircolatoPassaggi(int giornataInizio, int giornataFine, Collection<DatiPercorsoLocalita> passaggi) {
        List<DatiCircolatoPassaggioGiornata> risultato = new LinkedList<>();
        // The early return keeps an empty "IN ()" out of the SQL text, which would not be a valid
        // row-value list.
        if (passaggi.isEmpty()) {
            return risultato;
        }
        try {
            StringBuilder stringaPassaggi = new StringBuilder();
            // The iterator is used explicitly so hasNext can show whether the current pair is the
            // last one. Two pairs for train 12 give "(12,1), (12,2)", with no trailing separator.
            for (Iterator<DatiPercorsoLocalita> iterator = passaggi.iterator(); iterator.hasNext();) {
                DatiPercorsoLocalita passaggio = iterator.next();
                stringaPassaggi.append("(");
                stringaPassaggi.append(passaggio.idTreno.getIDTreno());
                stringaPassaggi.append(",");
                stringaPassaggi.append(passaggio.passaggio);
                if (iterator.hasNext()) {
                    stringaPassaggi.append("), ");
                } else {
                    stringaPassaggi.append(")");
                }
            }
            Statement st = con.createStatement();
            // The (IDTreno, Passaggio) IN (...) row comparison matches both columns together, so a
            // train is returned only for the passages that were listed with it.
            ResultSet rs = st.executeQuery(
                    "SELECT \"IDTreno\",\"Giornata\",\"DifferenzaArrivo\",\"DifferenzaPartenza\", \"Passaggio\" FROM \"tblCircolato\" WHERE (\"Giornata\">=" + giornataInizio
                            + " AND \"Giornata\"<=" + giornataFine + " AND (\"IDTreno\",\"Passaggio\") IN (" + stringaPassaggi.toString() + "))"
            );
            while (rs.next()) {
                DatiCircolatoPassaggioGiornata nuovo = new DatiCircolatoPassaggioGiornata();
                nuovo.idTreno = rs.getInt(1);
                nuovo.giornata = rs.getInt(2);
                // The column is read first and replaced by null when wasNull is true. This keeps
                // "no data" separate from a real deviation of 0 for the fields of
                // DatiCircolatoPassaggioGiornata.
                nuovo.scostamentoArrivo = rs.getInt(3);
                if (rs.wasNull()) {
                    nuovo.scostamentoArrivo = null;
                }
                nuovo.scostamentoPartenza = rs.getInt(4);
                if (rs.wasNull()) {
                    nuovo.scostamentoPartenza = null;
                }
                // The passage is read back from the row, because one query covers many pairs and
                // each result has to say which pair it came from.
                nuovo.passaggio = rs.getInt(5);
                risultato.add(nuovo);
            }
            rs.close();
            st.close();
            return risultato;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Returns tblCircolato rows for every train and passage whose route entry in
     * tblPercorsoLocalita points at idLocalita, on days in the inclusive BETWEEN range. Nullable
     * deviations become null fields, and SQLException yields null.
     */
    protected List<DatiCircolatoPassaggioGiornata> leggiCircolatoLocalitaTreniSingoli(int giornataInizio, int giornataFine, int idLocalita) {
        List<DatiCircolatoPassaggioGiornata> risultato = new LinkedList<>();

        try {
            // USING (IDTreno, Passaggio) merges the join columns. Selecting the qualified IDTreno
            // and reading it by label gives one unambiguous value per row.
            String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\",\"Giornata\",\"Passaggio\",\"DifferenzaArrivo\",\"DifferenzaPartenza\" "
                    + "FROM \"tblCircolato\" JOIN \"tblPercorsoLocalita\" USING (\"IDTreno\", \"Passaggio\") "
                    + "WHERE \"IDLocalita\"=? AND \"Giornata\" BETWEEN ? AND ?";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, idLocalita);
            ps.setInt(2, giornataInizio);
            ps.setInt(3, giornataFine);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                DatiCircolatoPassaggioGiornata nuovo = new DatiCircolatoPassaggioGiornata();
                // Columns are read by label here, so reordering the select list does not change
                // the mapping, unlike the positional reads in leggiCircolatoPassaggi.
                nuovo.idTreno = rs.getInt("IDTreno");
                nuovo.giornata = rs.getInt("Giornata");
                nuovo.passaggio = rs.getInt("Passaggio");
                nuovo.scostamentoArrivo = rs.getInt("DifferenzaArrivo");
                if (rs.wasNull()) {
                    nuovo.scostamentoArrivo = null;
                }
                nuovo.scostamentoPartenza = rs.getInt("DifferenzaPartenza");
                if (rs.wasNull()) {
                    nuovo.scostamentoPartenza = null;
                }
                risultato.add(nuovo);
            }
            rs.close();
            ps.close();
            return risultato;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Same query as leggiCircolatoLocalitaTreniSingoli, with the trains limited to the ids in the
     * collection, which are bound as one integer array. An empty collection binds an empty array,
     * so ANY matches nothing and the list comes back empty. SQLException yields null.
     */
    protected List<DatiCircolatoPassaggioGiornata> leggiCircolatoLocalitaTreniSingoliDaLista(Collection<TrenoRiferimento> trenoRiferimento, int giornataInizio, int giornataFine, int idLocalita) {
        List<DatiCircolatoPassaggioGiornata> risultato = new LinkedList<>();
        try {
            String sql = "SELECT \"tblPercorsoLocalita\".\"IDTreno\",\"Giornata\",\"Passaggio\",\"DifferenzaArrivo\",\"DifferenzaPartenza\" "
                    + "FROM \"tblCircolato\" JOIN \"tblPercorsoLocalita\" USING (\"IDTreno\", \"Passaggio\") "
                    + "WHERE \"IDLocalita\"=? AND \"Giornata\" BETWEEN ? AND ? AND \"IDTreno\" = ANY(?)";
            PreparedStatement ps = con.prepareStatement(sql);
            ps.setInt(1, idLocalita);
            ps.setInt(2, giornataInizio);
            ps.setInt(3, giornataFine);
            // The array is sized from the collection and filled in iteration order. Duplicate
            // trains in the collection do not duplicate rows, because ANY only tests membership.
            Integer idTreni[] = new Integer[trenoRiferimento.size()];
            int i = 0;
            for (TrenoRiferimento treno : trenoRiferimento) {
                idTreni[i] = treno.getIDTreno();
                i++;
            }
            // A single array parameter keeps the SQL text the same whatever the number of trains.
            ps.setArray(4, con.createArrayOf("integer", idTreni));
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                DatiCircolatoPassaggioGiornata nuovo = new DatiCircolatoPassaggioGiornata();
                nuovo.idTreno = rs.getInt("IDTreno");
                nuovo.giornata = rs.getInt("Giornata");
                nuovo.passaggio = rs.getInt("Passaggio");
                nuovo.scostamentoArrivo = rs.getInt("DifferenzaArrivo");
                if (rs.wasNull()) {
                    nuovo.scostamentoArrivo = null;
                }
                nuovo.scostamentoPartenza = rs.getInt("DifferenzaPartenza");
                if (rs.wasNull()) {
                    nuovo.scostamentoPartenza = null;
                }
                risultato.add(nuovo);
            }
            rs.close();
            ps.close();
            return risultato;
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Collects the distinct names of scenario trains that pass the origin and then the
     * destination, where origin departure comes before destination arrival. Either that departure
     * or the destination arrival must fall inside the ora1..ora2 window of one of the given days.
     * Times are seconds counted from day 0, so day d's window is d × 86400 + ora1 to d × 86400 +
     * ora2. On SQLException, the names gathered before the error are returned.
     */
    protected Collection<String> leggiNumeriTrenoPercorso(int idLocalitaOrigine, int idLocalitaDestinazione, Collection<Integer> giorni, int ora1, int ora2) {
        // A window that crosses midnight is stretched into the next day. For example, ora1 79200
        // (22:00) and ora2 7200 (02:00) make ora2 93600, so day 3 covers 338400..352800.
        if (ora2 < ora1) {
            ora2 += 24 * 3600;
        }
        // A TreeSet removes names found on several days and returns them in natural string order.
        Collection<String> risultato = new TreeSet<>();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT DISTINCT \"tblCircolatoTreno\".\"Nome\" FROM \"tblCircolatoTreno\" "
                    + "JOIN \"tblCircolatoTrenoLocalita\" AS \"localitaOrigine\" ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaOrigine\".\"IDCircolatoTreno\" "
                    + "JOIN \"tblCircolatoTrenoLocalita\" AS \"localitaDestinazione\" ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaDestinazione\".\"IDCircolatoTreno\" WHERE "
                    + "(\"tblCircolatoTreno\".\"IDScenario\"=? AND \"localitaOrigine\".\"IDLocalita\"=? AND \"localitaDestinazione\".\"IDLocalita\"=? "
                    + "AND \"localitaOrigine\".\"OraPartenza\" < \"localitaDestinazione\".\"OraArrivo\" "
                    + "AND ((\"localitaOrigine\".\"OraPartenza\" BETWEEN ? AND ?) "
                    + "OR (\"localitaDestinazione\".\"OraArrivo\" BETWEEN ? AND ?)))",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // One execution per day reuses the prepared statement. The results of every day go
            // into the same set.
            for (int giornata : giorni) {
                // These products are int arithmetic, so day numbers above 24855 overflow the int
                // range.
                int oraInizio = giornata * 24 * 3600 + ora1;
                int oraFine = giornata * 24 * 3600 + ora2;
                ps.setInt(1, idScenario);
                ps.setInt(2, idLocalitaOrigine);
                ps.setInt(3, idLocalitaDestinazione);
                ps.setInt(4, oraInizio);
                ps.setInt(5, oraFine);
                ps.setInt(6, oraInizio);
                ps.setInt(7, oraFine);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    risultato.add(rs.getString(1));
                }
                rs.close();
                // Parameters are cleared after each day. All seven are bound again at the start of
                // the next iteration anyway.
                ps.clearParameters();
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Whole-day variant: the window is 0..86400, and because BETWEEN is inclusive it also takes in
     * the first instant of the following day.
     */
    protected Collection<String> leggiNumeriTrenoPercorso(int idLocalitaOrigine, int idLocalitaDestinazione, Collection<Integer> giorni) {
        int ora1 = 0;
        int ora2 = 24 * 3600;
        return leggiNumeriTrenoPercorso(idLocalitaOrigine, idLocalitaDestinazione, giorni, ora1, ora2);
    }

    //prende in input la lista di idLocalita
    protected Collection<String> leggiNumeriTreno(Collection<Integer> idLocalita, Collection<Integer> giorni) {
        // Returns the distinct names of scenario trains that arrive at or depart from any of the
        // listed locations within a whole-day window of each given day. The window runs from d ×
        // 86400 to (d + 1) × 86400 inclusive. On SQLException, the names gathered so far are
        // returned.
        Collection<String> risultato = new TreeSet<>();
        StringBuilder elencoLocalita = new StringBuilder();
        // Location ids are joined with ", " and written into the SQL text as an ARRAY literal. For
        // example, 4, 9 and 15 become ARRAY[4, 9, 15].
        for (Iterator<Integer> i = idLocalita.iterator(); i.hasNext();) {
            elencoLocalita.append(i.next());
            if (i.hasNext()) {
                elencoLocalita.append(", ");
            }
        }
        try {
            PreparedStatement ps = con.prepareStatement("SELECT DISTINCT \"tblCircolatoTreno\".\"Nome\" FROM \"tblCircolatoTreno\" "
                    + "JOIN \"tblCircolatoTrenoLocalita\" ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\" "
                    + "WHERE (\"tblCircolatoTreno\".\"IDScenario\"=? AND \"tblCircolatoTrenoLocalita\".\"IDLocalita\"=ANY(ARRAY[" + elencoLocalita.toString() + "])"
                    + " AND ((\"tblCircolatoTrenoLocalita\".\"OraArrivo\" BETWEEN ? AND ?) OR (\"tblCircolatoTrenoLocalita\".\"OraPartenza\" BETWEEN ? AND ?))"
                    + ")",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Each day reruns the same statement with new time bounds. Names at the shared
            // boundary instant between two days are found twice, but the TreeSet keeps one copy.
            for (int giornata : giorni) {
                int oraInizio = giornata * 24 * 3600;
                // The upper bound is the start of the next day, so the window is a full 86400
                // seconds with both ends included.
                int oraFine = (giornata + 1) * 24 * 3600;
                ps.setInt(1, idScenario); //setto l'id dello scenario
                ps.setInt(2, oraInizio);
                ps.setInt(3, oraFine);
                ps.setInt(4, oraInizio);
                ps.setInt(5, oraFine);
                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    risultato.add(rs.getString(1));
                }
                rs.close();
                ps.clearParameters();
            }
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Single-name convenience that wraps the name in a one-element set and delegates to the
     * name-list overload of leggiTreniSenzaPianificato.
     */
    protected Collection<DatiCircolatoTrenoLocalita> leggiTrenoSenzaPianificato(String nome, Collection<Integer> idLocalita, Collection<Integer> giorni) {
        return leggiTreniSenzaPianificato(Collections.singleton(nome), idLocalita, giorni);
    }

    /**
     * Returns one row per train name and per origin/destination code pair for scenario trains with
     * GiornataInizio in the range that qualify through the corridor subquery. The count is the
     * number of tblCircolatoTreno rows behind each group. The origin code comes from the lowest
     * Progressivo on the earliest start day, and the destination code from the highest. Both come
     * through a LEFT JOIN, so they are null when a location has no code of idTipoCodice. On
     * SQLException, the rows read so far are returned.
     */
    protected List<TrenoCircolatoSenzaPianificato> leggiTreniSenzaPianificatoCorridoio(int idCorridoio, int giornataInizio, int giornataFine, int idTipoCodice) {
        List<TrenoCircolatoSenzaPianificato> risultato = new ArrayList<>();
        String sql = "SELECT \"tblCircolatoTreno\".\"Nome\", \"Origine\".\"CodiceLocalita\" as \"LocalitaOrigine\", \"Destinazione\".\"CodiceLocalita\" as \"LocalitaDestinazione\", COUNT(*) AS \"Conteggio\"\n"
                + "FROM \"tblCircolatoTreno\"\n"
                + "INNER JOIN (\n"
                + "\t-- per ogno nome treno circolato nel periodo scelto, prendo il nome della località corrispondente al primo giorno e primo passaggio\n"
                + "\tSELECT DISTINCT ON(\"Nome\") \"Nome\", \"CodiceLocalita\"\n"
                + "\tFROM \"tblCircolatoTreno\"\n"
                + "\tINNER JOIN \"tblCircolatoTrenoLocalita\" ON (\"tblCircolatoTreno\".\"IDTrenoCircolato\" = \"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\")\n"
                + "\tLEFT JOIN \"tblLocalitaCodice\" ON (\"tblLocalitaCodice\".\"IDLocalita\" = \"tblCircolatoTrenoLocalita\".\"IDLocalita\" AND \"IDTipoCodice\" = ?)\n"
                + "\tWHERE \"tblCircolatoTreno\".\"IDScenario\" = ? AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "\tORDER BY \"Nome\", \"GiornataInizio\", \"Progressivo\"\n"
                + ") AS \"Origine\" ON (\"Origine\".\"Nome\" = \"tblCircolatoTreno\".\"Nome\")\n"
                + "INNER JOIN (\n"
                + "\t-- per ogno nome treno circolato nel periodo scelto, prendo il nome della località corrispondente al primo giorno e ultimo passaggio\n"
                + "\tSELECT DISTINCT ON(\"Nome\") \"Nome\", \"CodiceLocalita\"\n"
                + "\tFROM \"tblCircolatoTreno\"\n"
                + "\tINNER JOIN \"tblCircolatoTrenoLocalita\" ON (\"tblCircolatoTreno\".\"IDTrenoCircolato\" = \"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\")\n"
                + "\tLEFT JOIN \"tblLocalitaCodice\" ON (\"tblLocalitaCodice\".\"IDLocalita\" = \"tblCircolatoTrenoLocalita\".\"IDLocalita\" AND \"IDTipoCodice\" = ?)\n"
                + "\tWHERE \"tblCircolatoTreno\".\"IDScenario\" = ? AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "\tORDER BY \"Nome\", \"GiornataInizio\", \"Progressivo\" DESC\n"
                + ") AS \"Destinazione\" ON (\"Destinazione\".\"Nome\" = \"tblCircolatoTreno\".\"Nome\")\n"
                + "WHERE \"IDTrenoCircolato\" IN (\n"
                + "\t-- tutti i treni circolati su almeno due delle localita del corridoio\n"
                + "\tSELECT \"IDCircolatoTreno\"\n"
                + "\tFROM \"tblCircolatoTrenoLocalita\"  \n"
                + "\tINNER JOIN \"tblArco\" ON (\"tblCircolatoTrenoLocalita\".\"IDLocalita\" = \"tblArco\".\"IDProvenienza\" "
                + " OR \"tblCircolatoTrenoLocalita\".\"IDLocalita\"  =  \"tblArco\".\"IDDestinazione\")\n"
                + "\tINNER JOIN \"tblDatiCorridoio\" ON (\"tblDatiCorridoio\".\"IDArco\" = \"tblArco\".\"IDArco\" OR \"tblDatiCorridoio\"."
                + "\"IDArcoInverso\" = \"tblArco\".\"IDArco\")\n"
                + "\tWHERE \"tblDatiCorridoio\".\"IDCorridoio\" = ?\n"
                + "     GROUP BY \"IDCircolatoTreno\"\n"
                + "     HAVING COUNT(*) > 1)\n"
                + "AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "AND \"tblCircolatoTreno\".\"IDScenario\" = ?\n"
                + "GROUP BY \"tblCircolatoTreno\".\"Nome\", \"Origine\".\"CodiceLocalita\", \"Destinazione\".\"CodiceLocalita\" \n"
                + "ORDER BY \"tblCircolatoTreno\".\"Nome\";\n"
                + "\n";
        try {
            PreparedStatement ps = con.prepareStatement(sql);

            // The twelve placeholders are filled in text order: type code, scenario and day range
            // for the origin subquery, the same for the destination subquery, then the corridor,
            // then the outer day range and scenario. Reordering the SQL requires reordering these
            // calls.
            int indice = 1;
            // The type code comes first because the first placeholder in the text sits in the LEFT
            // JOIN condition of the origin subquery, ahead of its WHERE clause.
            ps.setInt(indice++, idTipoCodice);
            ps.setInt(indice++, idScenario);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            ps.setInt(indice++, idTipoCodice);
            ps.setInt(indice++, idScenario);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            // The corridor id is the only value used once. It selects the tblDatiCorridoio arcs,
            // matched in either direction, that qualify a train.
            ps.setInt(indice++, idCorridoio);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            ps.setInt(indice++, idScenario);

            // The outer GROUP BY makes the count per name and endpoint pair. A name whose
            // endpoints are the same on every day gives a single row.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                //eseguo la query e mi registro una lista di TrenoCircolatoSenzaPianificato in funzione del risultato
                risultato.add(new TrenoCircolatoSenzaPianificato(rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4)));
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * Same query as the corridor variant, except that a train qualifies by having any stop at
     * idLocalita. It returns the same row shape and count semantics and also keeps the rows read
     * before an SQLException.
     */
    protected List<TrenoCircolatoSenzaPianificato> leggiTreniSenzaPianificatoStazione(int idLocalita, int giornataInizio, int giornataFine, int idTipoCodice) {
        List<TrenoCircolatoSenzaPianificato> risultato = new ArrayList<>();
        String sql = "SELECT \"tblCircolatoTreno\".\"Nome\", \"Origine\".\"CodiceLocalita\" as \"LocalitaOrigine\", \"Destinazione\".\"CodiceLocalita\" as \"LocalitaDestinazione\", COUNT(*) AS \"Conteggio\"\n"
                + "FROM \"tblCircolatoTreno\"\n"
                + "INNER JOIN (\n"
                + "\t-- per ogni nome treno circolato nel periodo scelto, prendo il nome della località corrispondente al primo giorno e primo passaggio\n"
                + "\tSELECT DISTINCT ON(\"Nome\") \"Nome\", \"CodiceLocalita\"\n"
                + "\tFROM \"tblCircolatoTreno\"\n"
                + "\tINNER JOIN \"tblCircolatoTrenoLocalita\" ON (\"tblCircolatoTreno\".\"IDTrenoCircolato\" = \"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\")\n"
                + "\tLEFT JOIN \"tblLocalitaCodice\" ON (\"tblLocalitaCodice\".\"IDLocalita\" = \"tblCircolatoTrenoLocalita\".\"IDLocalita\" AND \"IDTipoCodice\" = ?)\n"
                + "\tWHERE \"tblCircolatoTreno\".\"IDScenario\" = ? AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "\tORDER BY \"Nome\", \"GiornataInizio\", \"Progressivo\"\n"
                + ") AS \"Origine\" ON (\"Origine\".\"Nome\" = \"tblCircolatoTreno\".\"Nome\")\n"
                + "INNER JOIN (\n"
                + "\t-- per ogno nome treno circolato nel periodo scelto, prendo il nome della località corrispondente al primo giorno e ultimo passaggio\n"
                + "\tSELECT DISTINCT ON(\"Nome\") \"Nome\", \"CodiceLocalita\"\n"
                + "\tFROM \"tblCircolatoTreno\"\n"
                + "\tINNER JOIN \"tblCircolatoTrenoLocalita\" ON (\"tblCircolatoTreno\".\"IDTrenoCircolato\" = \"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\")\n"
                + "\tLEFT JOIN \"tblLocalitaCodice\" ON (\"tblLocalitaCodice\".\"IDLocalita\" = \"tblCircolatoTrenoLocalita\".\"IDLocalita\" AND \"IDTipoCodice\" = ?)\n"
                + "\tWHERE \"tblCircolatoTreno\".\"IDScenario\" = ? AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "\tORDER BY \"Nome\", \"GiornataInizio\", \"Progressivo\" DESC\n"
                + ") AS \"Destinazione\" ON (\"Destinazione\".\"Nome\" = \"tblCircolatoTreno\".\"Nome\")\n"
                + "WHERE \"IDTrenoCircolato\" IN (\n"
                + "\t-- tutti i treni circolati sulla localita scelta\n"
                + "\tSELECT DISTINCT \"IDCircolatoTreno\"\n"
                + "\tFROM \"tblCircolatoTrenoLocalita\"  \n"
                + "\tWHERE \"tblCircolatoTrenoLocalita\".\"IDLocalita\" = ?\n"
                + ")\n"
                + "AND \"GiornataInizio\" BETWEEN ? AND ?\n"
                + "AND \"tblCircolatoTreno\".\"IDScenario\" = ?\n"
                + "GROUP BY \"tblCircolatoTreno\".\"Nome\", \"Origine\".\"CodiceLocalita\", \"Destinazione\".\"CodiceLocalita\" \n"
                + "ORDER BY \"tblCircolatoTreno\".\"Nome\";\n"
                + "\n";
        try {
            PreparedStatement ps = con.prepareStatement(sql);

            // The twelve placeholders follow the same sequence as in the corridor variant, with
            // the location id in the ninth position where the corridor id was.
            int indice = 1;
            ps.setInt(indice++, idTipoCodice);
            ps.setInt(indice++, idScenario);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            ps.setInt(indice++, idTipoCodice);
            ps.setInt(indice++, idScenario);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            // DISTINCT in the subquery makes a train that stops at the location several times
            // count as one train in the IN test.
            ps.setInt(indice++, idLocalita);
            ps.setInt(indice++, giornataInizio);
            ps.setInt(indice++, giornataFine);
            ps.setInt(indice++, idScenario);

            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                //eseguo la query e mi registro una lista di TrenoCircolatoSenzaPianificato in funzione del risultato
                risultato.add(new TrenoCircolatoSenzaPianificato(rs.getString(1), rs.getString(2), rs.getString(3), rs.getLong(4)));
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultato;
    }

    /**
     * For each given day, returns pairs of stops of the same running train in which both stops lie
     * in {idLoc1, idLoc2}. The first stop must depart before the second arrives, the first stop's
     * departure must fall in the whole-day window, and the train name must be in the list. Because
     * both aliases accept both ids, trains in either direction between the two locations are
     * returned. On SQLException, the rows read so far are returned.
     */
    protected List<DatiPercorrenzaTrenoLocalita> leggiPercorrenzaTreniSenzaPianificato(Collection<String> trenoRiferimento, int idLoc1, int idLoc2, Collection<Integer> giorni) {
        List<DatiPercorrenzaTrenoLocalita> risultati = new ArrayList<>();
        try {
            NamedParameterStatement namedStatement = new NamedParameterStatement(con,
                    "SELECT\n"
                    + "\t\"tblCircolatoTreno\".\"IDTrenoCircolato\",\n"
                    + "\t\"tblCircolatoTreno\".\"Nome\",\n"
                    + "\t\"localitaOrigine\".\"Progressivo\" as \"ProgressivoOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"Progressivo\" as \"ProgressivoDestinazione\",\n"
                    + "\t\"localitaOrigine\".\"IDLocalita\" as \"IDLocalitaOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"IDLocalita\" as \"IDLocalitaDestinazione\",\n"
                    + "\t\"localitaOrigine\".\"OraPartenza\" as \"OraPartenzaOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"OraArrivo\" as \"OraArrivoDestinazione\",\n"
                    + "\t\"tblCircolatoTreno\".\"GiornataInizio\"\n"
                    + "FROM \"tblCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaOrigine\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaOrigine\".\"IDCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaDestinazione\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaDestinazione\".\"IDCircolatoTreno\"\n"
                    + "WHERE (\n"
                    + "    \"tblCircolatoTreno\".\"IDScenario\"= :idScenario\n"
                    + "    AND \"localitaOrigine\".\"IDLocalita\" IN (:idLocalita1, :idLocalita2)\n"
                    + "    AND \"localitaDestinazione\".\"IDLocalita\" IN (:idLocalita1, :idLocalita2)\n"
                    + "    AND \"localitaOrigine\".\"OraPartenza\" < \"localitaDestinazione\".\"OraArrivo\"\n"
                    + "    AND \"localitaOrigine\".\"OraPartenza\" BETWEEN :tempoInizio AND :tempoFine\n"
                    + "    AND \"tblCircolatoTreno\".\"Nome\"=ANY(:nomiTreno)\n"
                    + ");",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Each day gets its own parameter set and execution. A pair whose departure falls
            // exactly on a day boundary appears for both adjacent days.
            for (int giornata : giorni) {
                int oraInizio = giornata * 24 * 3600;
                // Whole-day window from d × 86400 to (d + 1) × 86400, both ends inclusive through
                // BETWEEN.
                int oraFine = (giornata + 1) * 24 * 3600;

                // Clearing first ensures that every named value is set again for this day before
                // the execution.
                namedStatement.clearParameters();
                namedStatement.setParameter("idScenario", idScenario);
                namedStatement.setParameter("tempoInizio", oraInizio);
                namedStatement.setParameter("tempoFine", oraFine);
                namedStatement.setParameter("idLocalita1", idLoc1);
                namedStatement.setParameter("idLocalita2", idLoc2);
                // The name list is turned into a SQL text array on every iteration, although its
                // contents are the same for every day.
                namedStatement.setParameter("nomiTreno", con.createArrayOf("text", trenoRiferimento.toArray()));

                ResultSet rs = namedStatement.executeQuery();
                while (rs.next()) {
                    DatiPercorrenzaTrenoLocalita nuovo = new DatiPercorrenzaTrenoLocalita();
                    // Column 2, the train name, is selected but not copied into the result object.
                    // Every other column is mapped by position.
                    nuovo.idCircolatoTreno = rs.getInt(1);
                    nuovo.progressivoOrigine = rs.getInt(3);
                    nuovo.progressivoDestinazione = rs.getInt(4);
                    nuovo.idLocalitaOrigine = rs.getInt(5);
                    nuovo.idLocalitaDestinazione = rs.getInt(6);
                    nuovo.oraPartenzaOrigine = rs.getInt(7);
                    nuovo.oraArrivoDestinazione = rs.getInt(8);
                    // The day stored is tblCircolatoTreno.GiornataInizio, the start day of that
                    // running, not the loop's giornata.
                    nuovo.giornata = rs.getInt(9);
                    risultati.add(nuovo);
                }
                rs.close();
            }
            namedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultati;
    }

    /**
     * For each given day, returns trains of the scenario that stop at idLoc1 and later at idLoc2,
     * with departure at idLoc1 before arrival at idLoc2. The window d × 86400 + ora1 to d × 86400
     * + ora2 is tested against the arrival time at idLoc1. There is no midnight wrap here, so ora2
     * < ora1 gives an inverted BETWEEN range and no rows for that day. On SQLException, the rows
     * read so far are returned.
     */
    protected List<DatiPercorrenzaTrenoLocalita> leggiPercorrenzaTreniSenzaPianificato(int ora1, int ora2, int idLoc1, int idLoc2, Collection<Integer> giorni) {
        List<DatiPercorrenzaTrenoLocalita> risultati = new ArrayList<>();
        try {
            NamedParameterStatement namedStatement = new NamedParameterStatement(con,
                    "SELECT\n"
                    + "\t\"tblCircolatoTreno\".\"IDTrenoCircolato\",\n"
                    + "\t\"tblCircolatoTreno\".\"Nome\",\n"
                    + "\t\"localitaOrigine\".\"Progressivo\" as \"ProgressivoOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"Progressivo\" as \"ProgressivoDestinazione\",\n"
                    + "\t\"localitaOrigine\".\"IDLocalita\" as \"IDLocalitaOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"IDLocalita\" as \"IDLocalitaDestinazione\",\n"
                    + "\t\"localitaOrigine\".\"OraPartenza\" as \"OraPartenzaOrigine\",\n"
                    + "\t\"localitaDestinazione\".\"OraArrivo\" as \"OraArrivoDestinazione\",\n"
                    + "\t\"tblCircolatoTreno\".\"GiornataInizio\"\n"
                    + "FROM \"tblCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaOrigine\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaOrigine\".\"IDCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaDestinazione\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaDestinazione\".\"IDCircolatoTreno\"\n"
                    + "WHERE (\n"
                    + "    \"tblCircolatoTreno\".\"IDScenario\"= :idScenario\n"
                    + "\tAND \"localitaOrigine\".\"IDLocalita\"= :idLocalitaOrigine\n"
                    + "\tAND \"localitaDestinazione\".\"IDLocalita\"= :idLocalitaDestinazione\n"
                    + "\tAND \"localitaOrigine\".\"OraPartenza\" < \"localitaDestinazione\".\"OraArrivo\"\n"
                    + "\tAND \"localitaOrigine\".\"OraArrivo\" BETWEEN :tempoInizio AND :tempoFine\n"
                    + ");"
                    ,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Each day's window is shifted by whole days of seconds, as in
            // leggiNumeriTrenoPercorso, but without that method's ora2 adjustment.
            for (int giornata : giorni) {
                int oraInizio = giornata * 24 * 3600 + ora1;
                int oraFine = giornata * 24 * 3600 + ora2;

                namedStatement.clearParameters();
                namedStatement.setParameter("idScenario", idScenario);
                namedStatement.setParameter("tempoInizio", oraInizio);
                namedStatement.setParameter("tempoFine", oraFine);
                namedStatement.setParameter("idLocalitaOrigine", idLoc1);
                namedStatement.setParameter("idLocalitaDestinazione", idLoc2);

                ResultSet rs = namedStatement.executeQuery();
                while (rs.next()) {
                    DatiPercorrenzaTrenoLocalita nuovo = new DatiPercorrenzaTrenoLocalita();
                    // Same positional mapping as the name-list overload: the train name in column
                    // 2 is skipped, and GiornataInizio fills giornata.
                    nuovo.idCircolatoTreno = rs.getInt(1);
                    nuovo.progressivoOrigine = rs.getInt(3);
                    nuovo.progressivoDestinazione = rs.getInt(4);
                    nuovo.idLocalitaOrigine = rs.getInt(5);
                    nuovo.idLocalitaDestinazione = rs.getInt(6);
                    nuovo.oraPartenzaOrigine = rs.getInt(7);
                    nuovo.oraArrivoDestinazione = rs.getInt(8);
                    nuovo.giornata = rs.getInt(9);
                    risultati.add(nuovo);
                }
                rs.close();
            }
            namedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultati;
    }

    /**
     * For each given day, returns the stop at idLocalitaAnalizzata of every scenario train that
     * also passes idLocalitaComune, where the analysed stop departs within the window d × 86400 +
     * ora1..ora2. direzione decides on which side of the pivot arrival that departure must lie, by
     * multiplying both times by the sign before comparing. On SQLException, the rows read so far
     * are returned.
     */
    protected List<DatiCircolatoTrenoLocalita> leggiTreniSenzaPianificato(int ora1, int ora2, int idLocalitaAnalizzata, VersoArco direzione, int idLocalitaComune, Collection<Integer> giorni) {
        List<DatiCircolatoTrenoLocalita> risultati = new ArrayList<>();
        try {
            NamedParameterStatement namedStatement = new NamedParameterStatement(con,
                    "SELECT\n"
                    + "\t\"tblCircolatoTreno\".\"IDTrenoCircolato\",\n"
                    + "\t\"tblCircolatoTreno\".\"Nome\",\n"
                    + "\t\"localitaCalcolo\".\"Progressivo\",\n"
                    + "\t\"localitaCalcolo\".\"IDLocalita\",\n"
                    + "\t\"localitaCalcolo\".\"OraArrivo\",\n"
                    + "\t\"localitaCalcolo\".\"OraPartenza\",\n"
                    + "\t\"tblCircolatoTreno\".\"GiornataInizio\"\n"
                    + "FROM \"tblCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaCalcolo\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaCalcolo\".\"IDCircolatoTreno\"\n"
                    + "JOIN \"tblCircolatoTrenoLocalita\" \"localitaPivot\"  ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"localitaPivot\".\"IDCircolatoTreno\"\n"
                    + "WHERE (\n"
                    + "    \"tblCircolatoTreno\".\"IDScenario\"= :idScenario\n"
                    + "\tAND \"localitaCalcolo\".\"IDLocalita\"= :idLocalitaCalcolo\n"
                    + "\tAND \"localitaPivot\".\"IDLocalita\"= :idLocalitaPivot\n"
                    + "\tAND \"localitaCalcolo\".\"OraPartenza\" * :verso < \"localitaPivot\".\"OraArrivo\" * :verso\n"
                    + "\tAND \"localitaCalcolo\".\"OraPartenza\" BETWEEN :tempoInizio AND :tempoFine\n"
                    + ");"
                    ,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // One execution per day on the reused named statement. A running that matches in two
            // windows is returned twice.
            for (int giornata : giorni) {
                int oraInizio = giornata * 24 * 3600 + ora1;
                int oraFine = giornata * 24 * 3600 + ora2;

                namedStatement.clearParameters();
                namedStatement.setParameter("idScenario", idScenario);
                namedStatement.setParameter("tempoInizio", oraInizio);
                namedStatement.setParameter("tempoFine", oraFine);
                namedStatement.setParameter("idLocalitaCalcolo", idLocalitaAnalizzata);
                namedStatement.setParameter("idLocalitaPivot", idLocalitaComune);
                // With TO the sign is +1, so the test is departure < pivot arrival: departure 1000
                // and pivot arrival 1500 pass. With FROM both sides become negative, so -1000 <
                // -1500 fails, and only departures later than the pivot arrival pass.
                namedStatement.setParameter("verso", direzione.getVerso());

                ResultSet rs = namedStatement.executeQuery();
                while (rs.next()) {
                    DatiCircolatoTrenoLocalita nuovo = new DatiCircolatoTrenoLocalita();
                    nuovo.idCircolatoTreno = rs.getInt(1);
                    // Like the other readers, this skips column 2, the train name, and stores the
                    // stop's Progressivo, location and times.
                    nuovo.progressivo = rs.getInt(3);
                    nuovo.idLocalita = rs.getInt(4);
                    nuovo.oraArrivo = rs.getInt(5);
                    nuovo.oraPartenza = rs.getInt(6);
                    nuovo.giornata = rs.getInt(7);
                    risultati.add(nuovo);
                }
                rs.close();
            }
            namedStatement.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultati;
    }

    /**
     * Returns every stop, at any of the listed locations, of trains of the scenario whose name is
     * in trenoRiferimento, where the stop's arrival or departure falls inside the whole-day window
     * of one of the given days. Stops are collected day by day into one list. A stop exactly at a
     * day boundary is found for both adjacent days and added twice. On SQLException, the rows read
     * so far are returned.
     */
    protected List<DatiCircolatoTrenoLocalita> leggiTreniSenzaPianificato(Collection<String> trenoRiferimento, Collection<Integer> idLocalita, Collection<Integer> giorni) {
        List<DatiCircolatoTrenoLocalita> risultati = new ArrayList<>();
        // The location ids go into the SQL text as an ARRAY literal, in the same way as in
        // leggiNumeriTreno.
        StringBuilder elencoLocalita = new StringBuilder();
        for (Iterator<Integer> i = idLocalita.iterator(); i.hasNext();) {
            elencoLocalita.append(i.next());
            if (i.hasNext()) {
                elencoLocalita.append(", ");
            }
        }
        try {
            PreparedStatement ps = con.prepareStatement("SELECT \"tblCircolatoTreno\".\"IDTrenoCircolato\", \"tblCircolatoTreno\".\"Nome\", \"tblCircolatoTrenoLocalita\".\"Progressivo\", \"tblCircolatoTrenoLocalita\".\"IDLocalita\", \"tblCircolatoTrenoLocalita\".\"OraArrivo\", "
                    + "\"tblCircolatoTrenoLocalita\".\"OraPartenza\", \"tblCircolatoTreno\".\"GiornataInizio\" FROM \"tblCircolatoTreno\" "
                    + "JOIN \"tblCircolatoTrenoLocalita\" ON \"tblCircolatoTreno\".\"IDTrenoCircolato\"=\"tblCircolatoTrenoLocalita\".\"IDCircolatoTreno\" "
                    + "WHERE (\"tblCircolatoTreno\".\"IDScenario\"=? AND \"tblCircolatoTrenoLocalita\".\"IDLocalita\"=ANY(ARRAY[" + elencoLocalita.toString() + "])"
                    + " AND ((\"tblCircolatoTrenoLocalita\".\"OraArrivo\" BETWEEN ? AND ?) OR (\"tblCircolatoTrenoLocalita\".\"OraPartenza\" BETWEEN ? AND ?))"
                    + " AND \"tblCircolatoTreno\".\"Nome\"=ANY(?)"
                    + ")",
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            //i nomi dei treni sono passati come parametro e non concatenati nella query
            Array nomiTreno = con.createArrayOf("text", trenoRiferimento.toArray());
            // The same prepared statement and name array are reused for each day. Only the four
            // time bounds change between iterations.
            for (int giornata : giorni) {
                int oraInizio = giornata * 24 * 3600;
                int oraFine = (giornata + 1) * 24 * 3600;
                // Clearing removes the previous day's values. All six placeholders, including the
                // array, are bound again just below.
                ps.clearParameters();
                ps.setInt(1, idScenario);
                ps.setInt(2, oraInizio);
                ps.setInt(3, oraFine);
                ps.setInt(4, oraInizio);
                ps.setInt(5, oraFine);
                // The array is created once, before the loop, and bound again after each
                // clearParameters.
                ps.setArray(6, nomiTreno);

                ResultSet rs = ps.executeQuery();
                while (rs.next()) {
                    DatiCircolatoTrenoLocalita nuovo = new DatiCircolatoTrenoLocalita();
                    nuovo.idCircolatoTreno = rs.getInt(1);
                    //nome treno e` uguale a quello di trenoRiferimento
                    nuovo.progressivo = rs.getInt(3);
                    nuovo.idLocalita = rs.getInt(4);
                    nuovo.oraArrivo = rs.getInt(5);
                    nuovo.oraPartenza = rs.getInt(6);
                    // giornata is the start day of the running train as stored in
                    // tblCircolatoTreno, not the day whose window matched.
                    nuovo.giornata = rs.getInt(7);
                    risultati.add(nuovo);
                }
                rs.close();
            }
            ps.close();
        } catch (SQLException ex) {
            Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
        }
        return risultati;
    }

    /**
     * Gives a direction the sign used in leggiTreniSenzaPianificato to flip the time comparison in
     * SQL, so one query text serves both directions.
     */
    enum VersoArco {

        FROM, TO;

        final int getVerso() {
            // FROM maps to -1 and TO to +1. Multiplying both sides of a < comparison by -1
            // reverses it, which is what switches the query from stops before the pivot to stops
            // after it.
            return (this == FROM) ? -1 : +1;
        }
    };
}
