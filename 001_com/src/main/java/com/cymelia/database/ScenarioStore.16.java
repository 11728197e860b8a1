package com.cymelia.database;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoPiazzamento;
import com.cymelia.strutture.DatiTreno;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Classe per archiviare i dati del modello relativi ad uno SCENARIO
 * definito all'interno del modello.
 */
public class ScenarioStore {
    private Connection connection;
    private Statement statement;

    private int scenarioId;

    // Con il permesso disponibile nessuna transazione e' in corso
    private Semaphore _semTransazioni = new Semaphore(1);

    public static final boolean[] EMPTY_BOOLEAN_ARRAY = new boolean[0];
    public static final Boolean[] EMPTY_BOOLEAN_OBJECT_ARRAY = new Boolean[0];

    // Valore di "IDVersioneOrarioA" per le righe dello storico ancora valide
    final private static long MAX_ID = 2147483646L;

    private boolean historyEnabled;

    public void replaceFamigliaPercorso(int idFamiglia, LinkedList<DatiFamigliaPercorsoLocalita> famigliePercorsoLocalita, int nuovaDivisione) throws SQLException {
		// The method needs an open transaction: a permit still available on _semTransazioni means
		// none has begun, so it throws instead of running the deletes and inserts outside one.
		if (_semTransazioni.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}
		if (historyEnabled) {
			// With history on, the rows of this family that are still open are closed just before
			// the new division. They must have started before it and still carry MAX_ID as their
			// upper bound. For nuovaDivisione = 5, a row with IDVersioneOrarioDa 2 and
			// IDVersioneOrarioA MAX_ID gets IDVersioneOrarioA 4. A row with IDVersioneOrarioDa 5
			// or later is left alone.
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalitaAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			// The same closing applies to each of the four history tables, so all of them end the
			// old version at the same division.
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArcoAllungamento_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoArco_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
			statement.executeUpdate("UPDATE \"tblFamigliaPercorsoLocalita_Storico\" SET \"IDVersioneOrarioA\"=" + (nuovaDivisione - 1) + " WHERE (\"IDFamiglia\"=" + idFamiglia + " AND \"IDVersioneOrarioDa\"<" + nuovaDivisione + " AND \"IDVersioneOrarioA\"=" + MAX_ID + ")");
		}
		// The current rows of the family are all removed before being written again, so the list
		// passed in fully replaces the stored route rather than merging with it. An empty list
		// leaves the family with no rows.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalitaAllungamento\" WHERE \"IDFamiglia\"=" + idFamiglia);
		// The two Allungamento tables are only cleared here. This method writes no new current
		// rows into them.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArcoAllungamento\" WHERE \"IDFamiglia\"=" + idFamiglia);
		// The Arco rows go before the Localita rows, and both are rewritten from the same list
		// further down.
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoArco\" WHERE \"IDFamiglia\"=" + idFamiglia);
		statement.executeUpdate("DELETE FROM \"tblFamigliaPercorsoLocalita\" WHERE \"IDFamiglia\"=" + idFamiglia);
		if (historyEnabled) {
			// Each new history row opens at nuovaDivisione with MAX_ID as its upper bound. That
			// makes it one of the open rows that the next replacement will close.
			PreparedStatement ps_addFamigliaPercorsoLocalitaStorico = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoLocalita_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaPartenza\", \"AssimmetriaArrivo\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"TempoDiSostaMassimo\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			// Parameters 1 to 3 are the same for every row, so they are set once and reused across
			// the loop. Only parameters 4 and above change per element.
			ps_addFamigliaPercorsoLocalitaStorico.setInt(1, nuovaDivisione);
			ps_addFamigliaPercorsoLocalitaStorico.setLong(2, MAX_ID);
			ps_addFamigliaPercorsoLocalitaStorico.setInt(3, idFamiglia);
			// The Arco history row has the same shape, with the validity range first and then the
			// family.
			PreparedStatement ps_addFamigliaPercorsoArcoStorico = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoArco_Storico\"(\"IDVersioneOrarioDa\", \"IDVersioneOrarioA\", \"IDFamiglia\", \"Passaggio\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			ps_addFamigliaPercorsoArcoStorico.setInt(1, nuovaDivisione);
			ps_addFamigliaPercorsoArcoStorico.setLong(2, MAX_ID);
			ps_addFamigliaPercorsoArcoStorico.setInt(3, idFamiglia);
			// History rows run one executeUpdate per element instead of a batch. The current rows
			// below are batched.
			for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita : famigliePercorsoLocalita) {
				ps_addFamigliaPercorsoLocalitaStorico.setInt(4, datiFamigliaPercorsoLocalita.passaggio);
				// tipoPassaggio must not be null, because its toString() is written as-is. The
				// same holds for both getTipologiaPiazzamento values.
				ps_addFamigliaPercorsoLocalitaStorico.setString(5, datiFamigliaPercorsoLocalita.tipoPassaggio.toString());
				ps_addFamigliaPercorsoLocalitaStorico.setInt(6, datiFamigliaPercorsoLocalita.idLocalita);
				// Each nullable Integer field is stored as SQL NULL when absent. Unboxing a null
				// into setInt would throw.
				if (datiFamigliaPercorsoLocalita.oraArrivo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(7, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(7, datiFamigliaPercorsoLocalita.oraArrivo);
				}
				if (datiFamigliaPercorsoLocalita.oraPartenza == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(8, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(8, datiFamigliaPercorsoLocalita.oraPartenza);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaMinimo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(9, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(9, datiFamigliaPercorsoLocalita.tempoDiSostaMinimo);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(10, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(10, datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale);
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(11, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(11, datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare);
				}
				// assimmetriaPartenza and assimmetriaArrivo are written without a null check.
				ps_addFamigliaPercorsoLocalitaStorico.setInt(12, datiFamigliaPercorsoLocalita.assimmetriaPartenza);
				ps_addFamigliaPercorsoLocalitaStorico.setInt(13, datiFamigliaPercorsoLocalita.assimmetriaArrivo);
				ps_addFamigliaPercorsoLocalitaStorico.setString(14, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento1().toString());
				if (datiFamigliaPercorsoLocalita.getPiazzamento1() == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(15, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(15, datiFamigliaPercorsoLocalita.getPiazzamento1());
				}
				ps_addFamigliaPercorsoLocalitaStorico.setString(16, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento2().toString());
				if (datiFamigliaPercorsoLocalita.getPiazzamento2() == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(17, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(17, datiFamigliaPercorsoLocalita.getPiazzamento2());
				}
				if (datiFamigliaPercorsoLocalita.tempoDiSostaMassimo == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(18, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(18, datiFamigliaPercorsoLocalita.tempoDiSostaMassimo);
				}
				if (datiFamigliaPercorsoLocalita.arrivoPubblicato == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(19, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(19, datiFamigliaPercorsoLocalita.arrivoPubblicato);
				}
				if (datiFamigliaPercorsoLocalita.partenzaPubblicata == null) {
					ps_addFamigliaPercorsoLocalitaStorico.setNull(20, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoLocalitaStorico.setInt(20, datiFamigliaPercorsoLocalita.partenzaPubblicata);
				}
				// orarioInterpolato is written as a boolean with no null case.
				ps_addFamigliaPercorsoLocalitaStorico.setBoolean(21, datiFamigliaPercorsoLocalita.orarioInterpolato);
				ps_addFamigliaPercorsoLocalitaStorico.executeUpdate();
				// An element without datiFamigliaPercorsoArco produces a Localita row but no Arco
				// row. The arc is optional per element.
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
					// This writes into the caller's objects: the arc takes the family id and the
					// element's passaggio, so the stored arc always shares the key of its Localita
					// row.
					datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idFamiglia = idFamiglia;
					datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio = datiFamigliaPercorsoLocalita.passaggio;
					ps_addFamigliaPercorsoArcoStorico.setInt(4, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio);
					// idArco and idArcoInverso are written without a null check.
					ps_addFamigliaPercorsoArcoStorico.setInt(5, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco);
					ps_addFamigliaPercorsoArcoStorico.setInt(6, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso);
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(7, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(7, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(8, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(8, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(9, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(9, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(10, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(10, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(11, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(11, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(12, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(12, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(13, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(13, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(14, Types.INTEGER);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setInt(14, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa());
					}
					// ServiceCode is text, so its null is given as VARCHAR, not INTEGER.
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(15, Types.VARCHAR);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setString(15, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode());
					}
					if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso() == null) {
						ps_addFamigliaPercorsoArcoStorico.setNull(16, Types.VARCHAR);
					} else {
						ps_addFamigliaPercorsoArcoStorico.setString(16, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso());
					}
					ps_addFamigliaPercorsoArcoStorico.executeUpdate();
				}
			}
			ps_addFamigliaPercorsoLocalitaStorico.close();
			ps_addFamigliaPercorsoArcoStorico.close();
		}
		// The current rows carry no validity range, only the family id. The column order matches
		// the history insert without its first two columns.
		PreparedStatement ps_addFamigliaPercorsoLocalita = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoLocalita\"(\"IDFamiglia\", \"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"AssimmetriaPartenza\", \"AssimmetriaArrivo\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"TempoDiSostaMassimo\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", \"OrarioInterpolato\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		// The family id is bound once for the whole batch.
		ps_addFamigliaPercorsoLocalita.setInt(1, idFamiglia);
		PreparedStatement ps_addFamigliaPercorsoArco = connection.prepareStatement("INSERT INTO \"tblFamigliaPercorsoArco\"(\"IDFamiglia\", \"Passaggio\", \"IDArco\", \"IDArcoInverso\", \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		ps_addFamigliaPercorsoArco.setInt(1, idFamiglia);
		for (DatiFamigliaPercorsoLocalita datiFamigliaPercorsoLocalita : famigliePercorsoLocalita) {
			// This also writes into the caller's objects: each element takes the family id it has
			// just been stored under.
			datiFamigliaPercorsoLocalita.idFamiglia = idFamiglia;
			ps_addFamigliaPercorsoLocalita.setInt(2, datiFamigliaPercorsoLocalita.passaggio);
			ps_addFamigliaPercorsoLocalita.setString(3, datiFamigliaPercorsoLocalita.tipoPassaggio.toString());
			ps_addFamigliaPercorsoLocalita.setInt(4, datiFamigliaPercorsoLocalita.idLocalita);
			if (datiFamigliaPercorsoLocalita.oraArrivo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(5, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(5, datiFamigliaPercorsoLocalita.oraArrivo);
			}
			if (datiFamigliaPercorsoLocalita.oraPartenza == null) {
				ps_addFamigliaPercorsoLocalita.setNull(6, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(6, datiFamigliaPercorsoLocalita.oraPartenza);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaMinimo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(7, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(7, datiFamigliaPercorsoLocalita.tempoDiSostaMinimo);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale == null) {
				ps_addFamigliaPercorsoLocalita.setNull(8, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(8, datiFamigliaPercorsoLocalita.tempoDiSostaAddizionale);
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare == null) {
				ps_addFamigliaPercorsoLocalita.setNull(9, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(9, datiFamigliaPercorsoLocalita.tempoDiSostaSupplementare);
			}
			ps_addFamigliaPercorsoLocalita.setInt(10, datiFamigliaPercorsoLocalita.assimmetriaPartenza);
			ps_addFamigliaPercorsoLocalita.setInt(11, datiFamigliaPercorsoLocalita.assimmetriaArrivo);
			ps_addFamigliaPercorsoLocalita.setString(12, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento1().toString());
			if (datiFamigliaPercorsoLocalita.getPiazzamento1() == null) {
				ps_addFamigliaPercorsoLocalita.setNull(13, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(13, datiFamigliaPercorsoLocalita.getPiazzamento1());
			}
			ps_addFamigliaPercorsoLocalita.setString(14, datiFamigliaPercorsoLocalita.getTipologiaPiazzamento2().toString());
			if (datiFamigliaPercorsoLocalita.getPiazzamento2() == null) {
				ps_addFamigliaPercorsoLocalita.setNull(15, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(15, datiFamigliaPercorsoLocalita.getPiazzamento2());
			}
			if (datiFamigliaPercorsoLocalita.tempoDiSostaMassimo == null) {
				ps_addFamigliaPercorsoLocalita.setNull(16, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(16, datiFamigliaPercorsoLocalita.tempoDiSostaMassimo);
			}
			if (datiFamigliaPercorsoLocalita.arrivoPubblicato == null) {
				ps_addFamigliaPercorsoLocalita.setNull(17, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(17, datiFamigliaPercorsoLocalita.arrivoPubblicato);
			}
			if (datiFamigliaPercorsoLocalita.partenzaPubblicata == null) {
				ps_addFamigliaPercorsoLocalita.setNull(18, Types.INTEGER);
			} else {
				ps_addFamigliaPercorsoLocalita.setInt(18, datiFamigliaPercorsoLocalita.partenzaPubblicata);
			}
			ps_addFamigliaPercorsoLocalita.setBoolean(19, datiFamigliaPercorsoLocalita.orarioInterpolato);
			// Rows are queued and only sent by executeBatch after the loop.
			ps_addFamigliaPercorsoLocalita.addBatch();
			// The same optional-arc rule applies as in the history loop. The arc's idFamiglia and
			// passaggio are set again from its parent.
			if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco != null) {
				datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idFamiglia = idFamiglia;
				datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio = datiFamigliaPercorsoLocalita.passaggio;
				ps_addFamigliaPercorsoArco.setInt(2, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.passaggio);
				ps_addFamigliaPercorsoArco.setInt(3, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArco);
				ps_addFamigliaPercorsoArco.setInt(4, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.idArcoInverso);
				// The null handling matches the history insert, so current and history rows for
				// the same element hold the same values.
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo == null) {
					ps_addFamigliaPercorsoArco.setNull(5, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(5, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaMinimo);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale == null) {
					ps_addFamigliaPercorsoArco.setNull(6, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(6, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaAddizionale);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare == null) {
					ps_addFamigliaPercorsoArco.setNull(7, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(7, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaSupplementare);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore == null) {
					ps_addFamigliaPercorsoArco.setNull(8, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(8, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.tempoPercorrenzaUlteriore);
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione() == null) {
					ps_addFamigliaPercorsoArco.setNull(9, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(9, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazione());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa() == null) {
					ps_addFamigliaPercorsoArco.setNull(10, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(10, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaImpostazioneInversa());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima() == null) {
					ps_addFamigliaPercorsoArco.setNull(11, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(11, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassima());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa() == null) {
					ps_addFamigliaPercorsoArco.setNull(12, Types.INTEGER);
				} else {
					ps_addFamigliaPercorsoArco.setInt(12, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getVelocitaMassimaInversa());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode() == null) {
					ps_addFamigliaPercorsoArco.setNull(13, Types.VARCHAR);
				} else {
					ps_addFamigliaPercorsoArco.setString(13, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCode());
				}
				if (datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso() == null) {
					ps_addFamigliaPercorsoArco.setNull(14, Types.VARCHAR);
				} else {
					ps_addFamigliaPercorsoArco.setString(14, datiFamigliaPercorsoLocalita.datiFamigliaPercorsoArco.getServiceCodeInverso());
				}
				ps_addFamigliaPercorsoArco.addBatch();
			}
		}
		// The Localita batch is sent before the Arco batch, so each arc's Localita row with the
		// same family and passaggio is already written when the arc is inserted.
		ps_addFamigliaPercorsoLocalita.executeBatch();
		ps_addFamigliaPercorsoLocalita.close();
		ps_addFamigliaPercorsoArco.executeBatch();
		ps_addFamigliaPercorsoArco.close();
	}

    /**
     * Carica i piazzamenti dei treni singoli presenti nella collezione.
     * 
     * @param collezione
     *            I treni di cui caricare i piazzamenti
     * @return Per ogni treno, la mappa dei piazzamenti per passaggio
     */
    public Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiTrenoSingolo(Collection<TrenoRiferimento> collezione) throws SQLException {
		// A transaction must already be open, as in replaceFamigliaPercorso.
		if (_semTransazioni.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

    // Only single trains from the collection are kept, indexed by IDTreno. If two references share
    // an IDTreno, the last one wins.
    Map<Integer, TrenoRiferimento> trainsMap = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno : collezione) {
			if (treno.isTrenoSingolo()) {
				trainsMap.put(treno.getIDTreno(), treno);
			}
		}

		// Mi costruisco la mappa
        Map<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> trainsPlacesMap = 
                        new HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>>();

		// The query reads every route row of the scenario. Rows of trains that are not in the
		// collection, or not single, are dropped in the loop, not in SQL.
		String query = "SELECT \"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"IDBinario\" FROM \"tblPercorsoLocalita\" JOIN \"tblTreno\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet risultato = statement.executeQuery(query);
		while (risultato.next()) {
			DatiPercorsoPiazzamento datiPercorsoPiazzamento = new DatiPercorsoPiazzamento();
			// A row whose IDTreno is not in trainsMap gets no entry.
			TrenoRiferimento treno = trainsMap.get(risultato.getInt(1));
			if (treno != null) {
				datiPercorsoPiazzamento.idTreno = treno;
				datiPercorsoPiazzamento.passaggioFamiglia = risultato.getInt(2);
				datiPercorsoPiazzamento.idBinario = risultato.getInt(3);
				// getInt returns 0 for SQL NULL, so wasNull is what tells "no track" apart from
				// track 0.
				if (risultato.wasNull()) {
					datiPercorsoPiazzamento.idBinario = null;
				}
				// A train gets an entry only when it has at least one row. Trains without rows are
				// missing from the result rather than mapped to an empty map.
				Map<Integer, DatiPercorsoPiazzamento> trainPlacesMap = trainsPlacesMap.get(treno);
				if (trainPlacesMap == null) {
					trainPlacesMap = new HashMap<Integer, DatiPercorsoPiazzamento>();
					trainsPlacesMap.put(treno, trainPlacesMap);
				}
				// Entries are keyed by passaggio. If a train has two rows with the same passaggio,
				// the later one in the ORDER BY overwrites the earlier.
				trainPlacesMap.put(Integer.valueOf(datiPercorsoPiazzamento.passaggioFamiglia), datiPercorsoPiazzamento);
			}
		}
		// The returned maps are new HashMaps, so the caller may change them freely.
		return trainsPlacesMap;
	}

    /**
     * Carica e ritorna la mappa dei piazzamenti dei treni non singoli presenti
     * nella collezione.
     * 
     * @return Per ogni treno, la mappa dei piazzamenti per passaggio
     */
    public HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiTrenoMultiplo(Collection<TrenoRiferimento> trenoList)
		throws SQLException {
		// A transaction must already be open, as in the other methods.
		if (_semTransazioni.availablePermits() > 0) {
			throw new RuntimeException("Devo prima iniziare una transazione!");
		}

    // This is the opposite filter of loadPiazzamentiTrenoSingolo: only trains that are not single
    // are kept, so passing the same collection to both splits it without overlap.
    Map<Integer, TrenoRiferimento> treniFamigliaMap = new HashMap<Integer, TrenoRiferimento>();
		for (TrenoRiferimento treno : trenoList) {
			if (!treno.isTrenoSingolo()) {
				treniFamigliaMap.put(treno.getIDTreno(), treno);
			}
		}

		// Mi costruisco la mappa
        HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> piazzamentiPerTreno = 
                        new HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>>();

		// The placements come from tblFamigliaTrenoPiazzamento instead of tblPercorsoLocalita,
		// restricted to this scenario through tblTreno.
		String query = "SELECT \"tblFamigliaTrenoPiazzamento\".\"IDTreno\", \"tblFamigliaTrenoPiazzamento\".\"Passaggio\", \"IDBinario\" FROM \"tblTreno\" JOIN \"tblFamigliaTrenoPiazzamento\" ON (\"tblFamigliaTrenoPiazzamento\".\"IDTreno\" = \"tblTreno\".\"IDTreno\") WHERE \"IDScenario\"=" + scenarioId + " ORDER BY \"IDTreno\",\"Passaggio\";";
		ResultSet risultato = statement.executeQuery(query);
		while (risultato.next()) {
			DatiPercorsoPiazzamento datiPercorsoPiazzamento = new DatiPercorsoPiazzamento();
			// Rows of trains that were not requested are skipped.
			TrenoRiferimento treno = treniFamigliaMap.get(risultato.getInt(1));
			if (treno != null) {
				datiPercorsoPiazzamento.idTreno = treno;
				datiPercorsoPiazzamento.passaggioFamiglia = risultato.getInt(2);
				datiPercorsoPiazzamento.idBinario = risultato.getInt(3);
				// A NULL IDBinario becomes null instead of 0, as in the single-train loader.
				if (risultato.wasNull()) {
					datiPercorsoPiazzamento.idBinario = null;
				}
				Map<Integer, DatiPercorsoPiazzamento> piazzamentiTreno = piazzamentiPerTreno.get(treno);
				if (piazzamentiTreno == null) {
					piazzamentiTreno = new HashMap<Integer, DatiPercorsoPiazzamento>();
					piazzamentiPerTreno.put(treno, piazzamentiTreno);
				}
				// A repeated passaggio for the same train overwrites the earlier entry.
				piazzamentiTreno.put(Integer.valueOf(datiPercorsoPiazzamento.passaggioFamiglia), datiPercorsoPiazzamento);
			}
		}

		return piazzamentiPerTreno;
	}

    /**
     * Carica e ritorna la mappa dei piazzamenti dei treni non singoli che
     * sono chiavi di corseMap.
     */
    public HashMap<TrenoRiferimento, Map<Integer, DatiPercorsoPiazzamento>> loadPiazzamentiPerTreni(Map<TrenoRiferimento, ? extends DatiTreno> corseMap) throws SQLException {
        // Only the keys of corseMap are used, and those that are single trains are dropped by the
        // filter in loadPiazzamentiTrenoMultiplo. The values of corseMap are never read.
        return loadPiazzamentiTrenoMultiplo(corseMap.keySet());
	}
}
