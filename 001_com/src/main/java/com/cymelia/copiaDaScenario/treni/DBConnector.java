/*
 * Loads a stored railway scenario from a relational database over one JDBC connection and turns
 * its rows into in-memory data objects: scenarios, arcs, station tracks, lines, localities, train
 * numbers, family names, single trains and train families with their routes, composition changes,
 * periodicities and collections. Several readers walk joined rows ordered by an id and fold
 * consecutive rows with the same id into one object, because each code type of an element arrives
 * as a separate row. Lookup lists passed in by the caller are first turned into id-keyed maps, so
 * an unknown id resolves to whatever the map returns for it, normally null. Most methods log an
 * SQLException to the "mainLogger" logger and return null. The map and set readers for arcs, lines
 * and collection members instead return what they had gathered before the failure.
 */
package com.cymelia.copiaDaScenario.treni;

import com.cymelia.core.operators.CompositionRepository;
import com.cymelia.core.operators.RangoRepository;
import com.cymelia.core.operators.TipoCodiceRepository;
import com.cymelia.database.ScenarioStore;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.StrokeUtils;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiCambioComposizioneFamiglia;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiCambioNumero;
import com.cymelia.strutture.DatiCategoriaTreno;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoArco;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita.TipologiaPiazzamento;
import com.cymelia.strutture.DatiFamigliaTreni;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.DatiTrenoFamiglia;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiFamigliaTreni;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import com.cymelia.strutture.TipoPassaggio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.sql.Array;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Every query runs on the single connection given to the constructor. No method here closes that
 * connection, and each method creates its own statement for each query it runs.
 */
public class DBConnector {

	/**
	 * Shared by all readers, so their queries run one after another on the same session.
	 */
	private Connection con;

	protected DBConnector(Connection con) {
		this.con = con;
	}

	/**
	 * Returns every scenario keyed by IDScenario. The editable flag is the negation of
	 * BloccoEditing, and the creation timestamp is cut down to a java.sql.Date that keeps the same
	 * millisecond value.
	 */
	protected Map<Integer, DatiScenario> leggiScenari() {
		try {
			Statement st = con.createStatement();

			Map<Integer, DatiScenario> lista = new HashMap<Integer, DatiScenario>();

			ResultSet res = st.executeQuery("SELECT * FROM \"tblScenario\";");
			while (res.next()) {
				Date dataInizio = res.getDate("DataInizio");
				Date dataFine = res.getDate("DataFine");
				String descrizione = res.getString("Descrizione");
				DatiScenario d;
				// The assignment inside the call stores IDScenario on the new object and also uses
				// that value as the map key.
				lista.put((d = new DatiScenario(dataInizio, dataFine, descrizione)).idScenario = res.getInt("IDScenario"), d);
				d.editabile = !res.getBoolean("BloccoEditing");
				d.commento = res.getString("Commento");
				d.hashCodeScenario = res.getString("HashCodeScenario");
				d.dataCreazione = new Date(res.getTimestamp("Creazione").getTime());
				d.salvataggioStorico = res.getBoolean("VersioniAttivate");
			}

			st.close();
			return lista;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Builds an id-to-type map from tipiArco, then reads the scenario's arcs left-joined with
	 * their code rows and returns them keyed by IDArco. If an SQLException occurs it is logged,
	 * and the arcs completed before the failure are still returned.
	 */
	protected Map<Integer, DatiArco> mapArchi(int idScenario, List<IDatiTipoDiArco> tipiArco) {
		List<DatiArco> archi = null;

		if (archi == null) {

			Map<Integer, IDatiTipoDiArco> tipiArcoMap = new HashMap<Integer, IDatiTipoDiArco>();
			for (IDatiTipoDiArco t : tipiArco)
				tipiArcoMap.put(t.getID(), t);

			archi = new LinkedList<DatiArco>();
			try {
				PreparedStatement st;

				st = con.prepareStatement("SELECT * FROM \"tblArco\" LEFT JOIN \"tblArcoCodice\" ON (\"tblArco\".\"IDArco\" = \"tblArcoCodice\".\"IDArco\") WHERE (\"IDScenario\"=?) ORDER BY \"tblArco\".\"IDArco\";");

				st.setInt(1, idScenario);
				ResultSet res = st.executeQuery();

				// rows are ordered by IDArco: each arc spans one row per code type
				DatiArco d = new DatiArco(false);
				// A new IDArco closes the arc being built. The id 0 marks the starting object,
				// which has not taken any row yet and so is never added.
				while (res.next()) {
					int idPresente = res.getInt("IDArco");
					if (idPresente != d.idArco) {

						if (d.idArco != 0) {
							// Because of the LEFT JOIN, an arc with no code rows yields a null
							// IDTipoCodice and a null CodiceArco. getInt turns the null into 0,
							// which leaves a (0, null) entry that is removed here before the arc
							// is stored.
							d.mappaDescrizioni.remove(0);
							archi.add(d);
						}
						d = new DatiArco(false);
					}

					// These arc columns repeat on every row of the same arc, so overwriting them
					// on each row leaves the values unchanged.
					d.idArco = idPresente;
					d.uuid = res.getString("UUID");
					d.idLocalitaDestinazione = res.getInt("IDDestinazione");
					d.idLocalitaProvenienza = res.getInt("IDProvenienza");
					d.lunghezza = res.getInt("Lunghezza");
					// An IDTipo that is missing from tipiArco sets a null type.
					d.setTipo(tipiArcoMap.get(res.getInt("IDTipo")));
					d.idGestore = res.getInt("IDGestore");
					d.trattaDiStazione = res.getBoolean("TrattaDiStazione");
					// Example: arc 7 with code type 1 "A" and code type 2 "B" comes as two
					// consecutive rows, and the second row adds entry 2 to the map that already
					// holds entry 1.
					d.mappaDescrizioni.put(res.getInt("IDTipoCodice"), res.getString("CodiceArco"));
				}
				// After the last row, the final arc is still held in d and has not been stored, so
				// it is added here.
				if (d.idArco > 0) {
					d.mappaDescrizioni.remove(0);
					archi.add(d);
				}

				res.close();
				st.close();
			} catch (SQLException ex) {
				Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			}
		}

		if (archi != null) {
			Map<Integer, DatiArco> res = new HashMap<Integer, DatiArco>();
			for (DatiArco da : archi)
				res.put(da.idArco, da);
			return res;
		}
		return null;
	}

	/**
	 * Reads the tracks of one locality, one row for each code and side. The inner JOIN leaves out
	 * any track that has no code row. Returns null on SQL failure.
	 */
	protected LinkedList<DatiBinario> leggiBinariStazione(int idLocalita) {

		LinkedList<DatiBinario> elenco = new LinkedList<DatiBinario>();

		try {
			PreparedStatement st;

			st = con.prepareStatement(
					"SELECT \"tblBinarioStazione\".\"IDBinarioStazione\", \"Lunghezza\", \"Posizione\", \"PosizioneAsseStazione\", \"IngressoSuOccupato\", \"IDMarciapiede\", \"IDTipoCodice\", \"Nome\", \"Lato\", \"UUID\" FROM \"tblBinarioStazione\" JOIN \"tblBinarioStazioneCodice\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\" = \"tblBinarioStazioneCodice\".\"IDBinarioStazione\") WHERE \"IDLocalita\"=? ORDER BY \"tblBinarioStazione\".\"IDBinarioStazione\";");
			st.setInt(1, idLocalita);
			ResultSet res = st.executeQuery();

			DatiBinario d = new DatiBinario(false);
			while (res.next()) {
				// Columns are read by position and follow the select list: 1 IDBinarioStazione, 2
				// Lunghezza, 3 Posizione, 4 PosizioneAsseStazione, 5 IngressoSuOccupato, 6
				// IDMarciapiede, 7 IDTipoCodice, 8 Nome, 9 Lato, 10 UUID.
				int idBinarioStazionePresente = res.getInt(1);
				if (d.idBinario != idBinarioStazionePresente) {
					if (d.idBinario > 0) {
						elenco.add(d);
					}
					d = new DatiBinario(false);
				}

				d.idBinario = idBinarioStazionePresente;
				d.idLocalita = idLocalita;
				d.lunghezza = res.getInt(2);
				// wasNull refers to the column read just before it, so each nullable integer is
				// checked right after its own getInt.
				if (res.wasNull())
					d.lunghezza = null;
				d.posizione = res.getInt(3);
				d.posizioneAsseStazione = res.getInt(4);
				if (res.wasNull())
					d.posizioneAsseStazione = null;
				d.ingressoSuOccupato = res.getBoolean(5);
				d.idMarciapiede = res.getInt(6);
				if (res.wasNull())
					d.idMarciapiede = null;
				// Lato picks the map that receives the name: "S" for the left signal, a single
				// space for the track itself, "D" for the right signal. A row with any other value
				// adds nothing. Example: track 12 with rows ("S",1,"S12"), (" ",1,"12") and
				// ("D",1,"D12") puts one entry into each of the three maps.
				String lato = res.getString(9);
				if (lato.equals("S"))
					d.mappaDescrizioniSegnaleSx.put(res.getInt(7), res.getString(8));
				if (lato.equals(" "))
					d.mappaDescrizioniBinario.put(res.getInt(7), res.getString(8));
				if (lato.equals("D"))
					d.mappaDescrizioniSegnaleDx.put(res.getInt(7), res.getString(8));
				d.uuid = res.getString(10);
			}
			if (d.idBinario > 0) {
				elenco.add(d);
			}

			res.close();
			st.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
		return elenco;
	}

	/**
	 * Reads the lines in two passes. The first pass groups code descriptions by line id. The
	 * second pass reads the UUIDs and builds one DatiLinea for each line that the first pass saw.
	 * On SQL failure, the lines built so far are returned, possibly none.
	 */
	public Map<Integer, DatiLinea> mapLinee(int idScenario, TipoCodiceRepository tipoCodiceRepository) {
		HashMap<Integer, DatiLinea> linee = new HashMap<Integer, DatiLinea>();
		try {
			PreparedStatement st;
			// The inner maps are raw and keyed by the object that tipoCodiceRepository.findById
			// returns, not by the integer code id.
			HashMap<Integer, HashMap> codiceLinea = new HashMap<Integer, HashMap>();

			st = con.prepareStatement(
					"SELECT \"tblLinea\".\"IDLinea\", \"IDTipoCodice\", \"Descrizione\" FROM \"tblLinea\" LEFT JOIN \"tblLineaCodice\" ON (\"tblLinea\".\"IDLinea\" = \"tblLineaCodice\".\"IDLinea\") WHERE \"IDScenario\"=? ORDER BY \"tblLinea\".\"IDLinea\";");
			st.setInt(1, idScenario);
			ResultSet res = st.executeQuery();

			while (res.next()) {
				int idLinea = res.getInt("IDLinea");

				HashMap mappaCodiciPerLinea = codiceLinea.get(idLinea);
				if (mappaCodiciPerLinea == null) {
					mappaCodiciPerLinea = new HashMap();
					codiceLinea.put(idLinea, mappaCodiciPerLinea);
				}

				// Because of the LEFT JOIN, a line with no code rows still gets an entry. Its key
				// is whatever findById returns for 0, and its description is null.
				mappaCodiciPerLinea.put(tipoCodiceRepository.findById(res.getInt("IDTipoCodice")), res.getString("Descrizione"));
			}

			res.close();
			st.close();

			st = con.prepareStatement("SELECT \"tblLinea\".\"IDLinea\", \"UUID\" FROM \"tblLinea\" WHERE \"IDScenario\"=?");
			st.setInt(1, idScenario);
			res = st.executeQuery();

			while (res.next()) {
				int idLinea = res.getInt(1);
				String uuid = res.getString(2);

				// Only lines seen in the first pass are built. Any other row from this query is
				// skipped.
				if (codiceLinea.containsKey(idLinea)) {
					DatiLinea l = new DatiLinea(idLinea, uuid, codiceLinea.get(idLinea), null, false);
					linee.put(l.getID(), l);
				}
			}

			res.close();
			st.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		return linee;
	}

	/**
	 * Reads the scenario's localities joined with their codes and returns them keyed by
	 * IDLocalita. Rows are folded the same way as for arcs, and the inner JOIN leaves out
	 * localities that have no code. Returns null on SQL failure.
	 */
	protected Map<Integer, DatiLocalita> mapLocalita(int idScenario, List<IDatiTipoDiLocalita> tipiLocalita, List<IDatiStationLoadFactor> stationLoadFactors) {
		try {
			Map<Integer, DatiLocalita> loc = new HashMap<Integer, DatiLocalita>();

			PreparedStatement st;
			{

				Map<Integer, IDatiTipoDiLocalita> tipiLocalitaMap = new HashMap<Integer, IDatiTipoDiLocalita>();
				for (IDatiTipoDiLocalita t : tipiLocalita)
					tipiLocalitaMap.put(t.getID(), t);

				Map<Integer, IDatiStationLoadFactor> stationLoadFactorsMap = new HashMap<Integer, IDatiStationLoadFactor>();

				for (IDatiStationLoadFactor t : stationLoadFactors)
					stationLoadFactorsMap.put(t.getID(), t);

				st = con.prepareStatement(
						"SELECT * FROM \"tblLocalita\" JOIN \"tblLocalitaCodice\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblLocalitaCodice\".\"IDLocalita\") WHERE \"IDScenario\"=? ORDER BY \"tblLocalita\".\"IDLocalita\";");
				st.setInt(1, idScenario);
				ResultSet res = st.executeQuery();

				DatiLocalita d = new DatiLocalita(false);
				while (res.next()) {
					// A change of IDLocalita stores the finished locality. The starting object is
					// recognised by an id that is not positive.
					int idLocalitaPresente = res.getInt("IDLocalita");
					if (d.idLocalita != idLocalitaPresente) {
						if (d.idLocalita > 0) {
							loc.put(d.idLocalita, d);
						}
						d = new DatiLocalita(false);
					}

					d.idLocalita = idLocalitaPresente;
					d.uuid = res.getString("UUID");
					d.idGestore = res.getInt("IDGestore");
					d.setTipo(tipiLocalitaMap.get(res.getInt("IDTipoLocalita")));
					// A null IDStationLoadFactor reads as 0, so the factor is whatever the map
					// holds under 0, normally null.
					d.setStationLoadFactor(stationLoadFactorsMap.get(res.getInt("IDStationLoadFactor")));
					d.latitudine = res.getDouble("Latitudine");
					if (res.wasNull())
						d.latitudine = null;
					d.longitudine = res.getDouble("Longitudine");
					if (res.wasNull())
						d.longitudine = null;
					d.distanzaPSSx = res.getInt("DistanzaPuntaScambiSx");
					if (res.wasNull())
						d.distanzaPSSx = null;
					d.distanzaPSDx = res.getInt("DistanzaPuntaScambiDx");
					if (res.wasNull())
						d.distanzaPSDx = null;
					d.coincidenzaStessoMarciapiede = res.getInt("CoincidenzaStessoMarciapiede");
					if (res.wasNull())
						d.coincidenzaStessoMarciapiede = null;
					d.coincidenzaAltroMarciapiede = res.getInt("CoincidenzaAltroMarciapiede");
					if (res.wasNull())
						d.coincidenzaAltroMarciapiede = null;
					d.mappaDescrizioni.put(res.getInt("IDTipoCodice"), res.getString("CodiceLocalita"));
					d.stazioneDiConfine = res.getBoolean("StazioneDiConfine");
				}
				// Stores the last locality, which the loop leaves pending.
				if (d.idLocalita > 0) {
					loc.put(d.idLocalita, d);
				}

				res.close();
				st.close();
			}

			return loc;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Maps each train-number string to the id of the train whose number change uses it. There is
	 * no ORDER BY, so when the same number appears on more than one row, the row read last decides
	 * the id. Returns null on SQL failure.
	 */
	protected Map<String, Integer> leggiNumeriTreno(int idScenario) {
		try {
			Map<String, Integer> numeri = new HashMap<String, Integer>();

			PreparedStatement st = con.prepareStatement("SELECT \"tblCambioNumero\".\"IDTreno\", \"NumeroTreno\" FROM \"tblCambioNumero\"" + "JOIN \"tblTreno\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\")" + " WHERE \"IDScenario\"=?");
			st.setInt(1, idScenario);

			final ResultSet resultSet = st.executeQuery();
			while (resultSet.next())
				numeri.put(resultSet.getString(2), resultSet.getInt(1));
			resultSet.close();
			st.close();

			return numeri;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Maps family descriptions to family ids and skips families whose description is null. With
	 * duplicate descriptions, the row read last wins because there is no ORDER BY.
	 */
	protected Map<String, Integer> leggiNomiFamiglie(int idScenario) {
		try {
			Map<String, Integer> res = new HashMap<String, Integer>();

			PreparedStatement st = con.prepareStatement("SELECT \"DescrizioneFamiglia\", \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE \"IDScenario\"=?");
			st.setInt(1, idScenario);

			final ResultSet resultSet = st.executeQuery();
			while (resultSet.next()) {
				final String s = resultSet.getString(1);
				if (s != null)
					res.put(s, resultSet.getInt(2));
			}
			resultSet.close();
			st.close();

			return res;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns one route entry per passage of the train, ordered by Passaggio. Arc data is
	 * left-joined on the same train and passage. Returns null on SQL failure.
	 */
	protected LinkedList<DatiPercorsoLocalita> leggiPercorsoTreno(int idTreno) {
		try {
			Statement st = con.createStatement();

			LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<DatiPercorsoLocalita>();
			ResultSet res = st.executeQuery("SELECT " + "\"tblPercorsoLocalita\".\"IDTreno\", \"tblPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", \"IDBinario\"," + " \"Arrivo\", \"Partenza\", \"ArrivoPubblicato\", \"PartenzaPubblicata\"," + " \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\"," + " \"IDArco\"," + " \"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\","
					+ " \"VelocitaImpostazione\", \"VelocitaMassima\"," + " \"OrarioInterpolato\", \"ServiceCode\"" + " FROM " + "\"tblTreno\" JOIN \"tblPercorsoLocalita\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblTreno\".\"IDTreno\")" + " LEFT JOIN \"tblPercorsoArco\" ON (\"tblPercorsoLocalita\".\"IDTreno\" = \"tblPercorsoArco\".\"IDTreno\" AND \"tblPercorsoLocalita\".\"Passaggio\"=\"tblPercorsoArco\".\"Passaggio\")"
					+ " WHERE \"tblPercorsoLocalita\".\"IDTreno\"=" + idTreno + " ORDER BY \"tblPercorsoLocalita\".\"IDTreno\",\"Passaggio\";");
			while (res.next()) {
				DatiPercorsoLocalita o = new DatiPercorsoLocalita();
				o.idTreno = new TrenoRiferimento(res.getInt("IDTreno"));
				o.passaggio = res.getInt("Passaggio");
				// TipoPassaggio.valueOf throws IllegalArgumentException for a name outside the
				// enum, or NullPointerException for null. Neither is caught here, so either one
				// leaves this method.
				o.tipoPassaggio = TipoPassaggio.valueOf(res.getString("TipoPassaggio"));
				o.idLocalita = res.getInt("IDLocalita");
				o.idBinarioPiazzamento = res.getInt("IDBinario");
				if (res.wasNull()) {
					o.idBinarioPiazzamento = null;
				}
				o.oraArrivo = res.getInt("Arrivo");
				if (res.wasNull()) {
					o.oraArrivo = null;
				}
				o.oraPartenza = res.getInt("Partenza");
				if (res.wasNull()) {
					o.oraPartenza = null;
				}

				o.arrivoPubblicato = res.getInt("ArrivoPubblicato");
				if (res.wasNull()) {
					o.arrivoPubblicato = null;
				}

				o.partenzaPubblicata = res.getInt("PartenzaPubblicata");
				if (res.wasNull()) {
					o.partenzaPubblicata = null;
				}

				o.tempoDiSostaMinimo = res.getInt("TempoDiSostaMinimo");
				if (res.wasNull()) {
					o.tempoDiSostaMinimo = null;
				}
				o.tempoDiSostaAddizionale = res.getInt("TempoDiSostaAddizionale");
				if (res.wasNull()) {
					o.tempoDiSostaAddizionale = null;
				}

				o.tempoDiSostaSupplementare = res.getInt("TempoDiSostaSupplementare");
				if (res.wasNull()) {
					o.tempoDiSostaSupplementare = null;
				}

				// A null IDArco means the passage has no arc row, and the entry keeps no
				// DatiPercorsoArco.
				int idArco = res.getInt("IDArco");
				if (!res.wasNull()) {
					DatiPercorsoArco a = new DatiPercorsoArco();
					// The arc takes the train id read for its stop.
					a.idTreno = o.idTreno;
					a.passaggio = o.passaggio;
					o.datiPercorsoArco = a;
					a.idArco = idArco;
					a.tempoPercorrenzaMinimo = res.getInt("TempoPercorrenzaMinimo");
					if (res.wasNull()) {
						a.tempoPercorrenzaMinimo = null;
					}
					// The column TempoPercorrenzaAggiunto fills the field
					// tempoPercorrenzaAddizionale.
					a.tempoPercorrenzaAddizionale = res.getInt("TempoPercorrenzaAggiunto");
					if (res.wasNull()) {
						a.tempoPercorrenzaAddizionale = null;
					}
					a.tempoPercorrenzaSupplementare = res.getInt("TempoPercorrenzaSupplementare");
					if (res.wasNull()) {
						a.tempoPercorrenzaSupplementare = null;
					}
					a.tempoPercorrenzaUlteriore = res.getInt("TempoPercorrenzaUlteriore");
					if (res.wasNull()) {
						a.tempoPercorrenzaUlteriore = null;
					}

					Integer velocitaImpostazione = res.getInt("VelocitaImpostazione");
					if (res.wasNull()) {
						velocitaImpostazione = null;
					}
					a.setVelocitaImpostazione(velocitaImpostazione);

					Integer velocitaMassima = res.getInt("VelocitaMassima");
					if (res.wasNull()) {
						velocitaMassima = null;
					}
					a.setVelocitaMassima(velocitaMassima);

					String serviceCode = res.getString("ServiceCode");
					if (res.wasNull()) {
						serviceCode = null;
					}
					a.setServiceCode(serviceCode);
				}

				o.orarioInterpolato = res.getBoolean("OrarioInterpolato");

				percorso.addLast(o);
			}

			res.close();
			st.close();
			return percorso;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Builds one single train from the rows of its single-train record, each joined with one
	 * number change and ordered by Passaggio. The first row fills the train and its first number
	 * change, and every later row only adds another number change. Returns null if the train has
	 * no row or an SQL error occurs.
	 */
	protected DatiTrenoSingolo leggiDatiTrenoSingolo(int idTreno) {
		try {
			PreparedStatement st;

			DatiTrenoSingolo s = null;

			TrenoRiferimento idTrenoR = new TrenoRiferimento(idTreno);

			st = con.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDCollezione\", \"Nome\", \"Attivo\", \"IDCategoriaTreno\", " + "\"IDGestore\", \"BufferPrima\", \"UtenteBlocco\", " + "\"Passaggio\", \"NumeroTreno\", \"Colore\", \"RTCTime\", \"RTCFolder\", \"DatiCalcoloTDP\", \"AllungamentiCalcolati\" " + "FROM \"tblTrenoSingolo\" JOIN \"tblTreno\" ON(\"tblTrenoSingolo\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoSingolo\".\"Tipo\"=\"tblTreno\".\"Tipo\") LEFT JOIN \"tblCambioNumero\" ON (\"tblTreno\".\"IDTreno\"=\"tblCambioNumero\".\"IDTreno\") WHERE \"tblTreno\".\"IDTreno\"=? ORDER BY \"tblTreno\".\"IDTreno\",\"Passaggio\";");
			st.setInt(1, idTreno);
			ResultSet res = st.executeQuery();

			while (res.next()) {
				// Example: rows with Passaggio 1 "123" and 5 "124" produce cambiNumero [(1,"123"),
				// (5,"124")].
				if (s != null) {
					DatiCambioNumero n = new DatiCambioNumero();
					n.idTreno = idTrenoR;
					n.daPassaggio = res.getInt("Passaggio");
					n.numero = res.getString("NumeroTreno");

					s.cambiNumero.addLast(n);
				} else {
					s = new DatiTrenoSingolo();
					s.idTreno = idTreno;
					s.idVersione = res.getInt("IDVersione");
					s.nome = res.getString("Nome");
					if (res.wasNull()) {
						s.nome = null;
					}
					s.attivo = res.getBoolean("Attivo");
					s.idCategoria = res.getInt("IDCategoriaTreno");
					s.idGestore = res.getInt("IDGestore");
					if (res.wasNull())
						s.idGestore = null;
					s.bufferPrima = res.getInt("BufferPrima");
					if (res.wasNull())
						s.bufferPrima = null;
					// A train with no collection gets id 0, the id of the default collection that
					// leggiCollezioni adds.
					s.idCollezione = res.getInt("IDCollezione");
					if (res.wasNull())
						s.idCollezione = 0;
					s.utenteBlocco = res.getString("UtenteBlocco");
					if (res.wasNull()) {
						s.utenteBlocco = null;
					}

					DatiCambioNumero n = new DatiCambioNumero();
					n.idTreno = idTrenoR;
					n.daPassaggio = res.getInt("Passaggio");
					n.numero = res.getString("NumeroTreno");
					// With no number-change row, the LEFT JOIN gives a null Passaggio, which reads
					// as 0. It is replaced by passage 1 with an empty number, so the list always
					// starts with an entry.
					if (n.daPassaggio <= 0) {
						n.daPassaggio = 1;
						n.numero = "";
					}

					s.cambiNumero.addLast(n);

					String colorS = res.getString("Colore");
					Color c = null;
					if (res.wasNull()) {
						c = null;
					} else {
						c = DatiCategoriaTreno.daStringaAColore(colorS);
					}
					s.setColor(c);
					s.setDatiCalcoloTDP(res.getString("DatiCalcoloTDP"));
					s.setAllungamentiCalcolati(res.getBoolean("AllungamentiCalcolati"));
					// RTC data is set only when both RTCTime and RTCFolder are non-null.
					Long l = res.getLong("RTCTime");
					if (!res.wasNull()) {
						String fileName = res.getString("RTCFolder");
						if (!res.wasNull()) {
							s.setRTCCalculationTimeAndFolder(l, fileName);
						}
					}

				}
			}

			res.close();
			st.close();
			return s;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the train's composition changes ordered by DaPassaggio, chained so that each change
	 * points to the next. The composition and rank maps are rebuilt from the repositories on every
	 * call. Returns null on SQL failure.
	 */
	protected LinkedList<DatiCambioComposizioneTreno> leggiCambiComposizione(TrenoRiferimento idTreno, CompositionRepository compositionRepository, RangoRepository rangoRepository) {
		try {
			Statement st = con.createStatement();

			Map<Integer, IDatiComposizione> compositionMap = new HashMap<>();
			for (IDatiComposizione id : compositionRepository.getAll()) {
				compositionMap.put(id.getID(), id);
			}

			Map<Integer, IDatiRango> rangoMap = new HashMap<>();
			for (IDatiRango id : rangoRepository.getAll()) {
				rangoMap.put(id.getID(), id);
			}

			LinkedList<DatiCambioComposizioneTreno> cambiComposizione = new LinkedList<DatiCambioComposizioneTreno>();

			ResultSet res = st.executeQuery("SELECT \"DaPassaggio\", \"IDComposizione\", \"IDRango\", \"PesoTrailer\", \"LunghezzaTrailer\", \"PesoTotale\", \"LunghezzaTotale\", \"VelocitaMassima\" FROM \"tblComposizioneTreno\" WHERE \"IDTreno\"=" + idTreno.getIDTreno() + " ORDER BY \"DaPassaggio\"");
			while (res.next()) {
				// Each nullable double is checked with wasNull right after its own getDouble, so
				// an SQL NULL stays null instead of becoming 0.0.
				Double d1 = res.getDouble("PesoTrailer");
				if (res.wasNull()) {
					d1 = null;
				}
				Double d2 = res.getDouble("LunghezzaTrailer");
				if (res.wasNull()) {
					d2 = null;
				}
				Double d3 = res.getDouble("PesoTotale");
				if (res.wasNull()) {
					d3 = null;
				}
				Double d4 = res.getDouble("LunghezzaTotale");
				if (res.wasNull()) {
					d4 = null;
				}
				Double d5 = res.getDouble("VelocitaMassima");
				if (res.wasNull()) {
					d5 = null;
				}

				// Columns 1 to 3 are DaPassaggio, IDComposizione and IDRango. An id that is not in
				// its map yields null.
				DatiCambioComposizioneTreno c = new DatiCambioComposizioneTreno(res.getInt(1), null, compositionMap.get(res.getInt(2)), rangoMap.get(res.getInt(3)), d1, d2, d3, d4, d5);
				// The change read before this one is given this change as its successor through
				// setSuccessivo.
				if (!cambiComposizione.isEmpty())
					cambiComposizione.get(cambiComposizione.size() - 1).setSuccessivo(c);
				cambiComposizione.add(c);
			}

			res.close();
			st.close();
			return cambiComposizione;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Same chaining as leggiCambiComposizione for a family, with composition only.
	 * leggiDatiFamiglia calls it and passes the result into the family it builds.
	 */
	private LinkedList<DatiCambioComposizioneFamiglia> leggiCambiComposizioneFamiglia(int idFamiglia, CompositionRepository compositionRepository) {
		try {
			Statement st = con.createStatement();

			LinkedList<DatiCambioComposizioneFamiglia> cambiComposizioneFamiglia = new LinkedList<DatiCambioComposizioneFamiglia>();

			Map<Integer, IDatiComposizione> compositionMap = new HashMap<>();
			for (IDatiComposizione id : compositionRepository.getAll()) {
				compositionMap.put(id.getID(), id);
			}

			ResultSet res = st.executeQuery("SELECT \"DaPassaggio\", \"IDComposizione\" FROM \"tblComposizioneFamiglia\" WHERE \"IDFamiglia\"=" + idFamiglia + " ORDER BY \"DaPassaggio\"");
			while (res.next()) {
				DatiCambioComposizioneFamiglia c = new DatiCambioComposizioneFamiglia(res.getInt(1), null, compositionMap.get(res.getInt(2)));
				if (!cambiComposizioneFamiglia.isEmpty())
					cambiComposizioneFamiglia.getLast().setSuccessivo(c);
				cambiComposizioneFamiglia.addLast(c);
			}

			res.close();
			st.close();
			return cambiComposizioneFamiglia;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the train's periodicity entries ordered by DaPassaggio. When IDServizio is non-null,
	 * an entry keeps only that service id. Otherwise it keeps the Bitmask array converted to
	 * primitive booleans, which may be null. Returns null on SQL failure.
	 */
	protected LinkedList<DatiPeriodicitaTreno> leggiPeriodicitaTreno(int idTreno) {
		try {
			Statement st = con.createStatement();

			LinkedList<DatiPeriodicitaTreno> s = new LinkedList<DatiPeriodicitaTreno>();

			ResultSet res = st.executeQuery("SELECT \"DaPassaggio\", \"Bitmask\", \"IDServizio\" FROM \"tblPeriodicitaTreno\" WHERE \"IDTreno\"=" + idTreno + " ORDER BY \"DaPassaggio\"");
			while (res.next()) {
				int daPassaggio = res.getInt(1);
				boolean[] occorrenze = null;
				Array occ = res.getArray(2);
				if (occ != null)
					occorrenze = ScenarioStore.toPrimitive((Boolean[]) occ.getArray());
				if (res.wasNull()) {
					occorrenze = null;
				}
				Integer idServizio = res.getInt(3);
				if (res.wasNull()) {
					idServizio = null;
				}

				DatiPeriodicitaTreno t = new DatiPeriodicitaTreno();

				t.daPassaggio = daPassaggio;
				// Exactly one of occorrenze or idServizio is set on each entry.
				if (idServizio == null)
					t.occorrenze = occorrenze;
				else
					t.idServizio = idServizio;

				s.addLast(t);
			}

			res.close();
			st.close();
			return s;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns every member train of the family, each built with fam, in database order because
	 * there is no ORDER BY. A null progressive or name stays null, and a null collection becomes
	 * 0. Returns null on SQL failure.
	 */
	protected List<DatiTrenoFamiglia> leggiDatiTreniFamiglia(IDatiFamigliaTreni fam) {
		try {
			List<DatiTrenoFamiglia> lista = new LinkedList<>();

			PreparedStatement st;

			st = con.prepareStatement("SELECT \"tblTreno\".\"IDTreno\", \"tblTreno\".\"IDVersione\", \"IDFamiglia\", \"IDCollezione\", \"Nome\", \"Attivo\", \"ProgressivaTrenoFamiglia\", \"ProgressivaTrenoFamigliaSimmetrico\", \"DaPassaggioFamiglia\", \"APassaggioFamiglia\"," + "\"Numero\", \"Colore\" FROM \"tblTrenoFamiglia\" JOIN \"tblTreno\" ON (\"tblTrenoFamiglia\".\"IDTreno\"=\"tblTreno\".\"IDTreno\" AND \"tblTrenoFamiglia\".\"Tipo\"=\"tblTreno\".\"Tipo\") WHERE \"IDFamiglia\"=?;");
			st.setInt(1, fam.getID());
			ResultSet res = st.executeQuery();

			while (res.next()) {
				DatiTrenoFamiglia d = new DatiTrenoFamiglia(fam);
				d.idTreno = res.getInt("IDTreno");
				d.idFamiglia = res.getInt("IDFamiglia");
				d.progressivaTrenoFamiglia = res.getInt("ProgressivaTrenoFamiglia");
				if (res.wasNull()) {
					d.progressivaTrenoFamiglia = null;
				}

				d.progressivaTrenoFamigliaSimmetrico = res.getInt("ProgressivaTrenoFamigliaSimmetrico");
				if (res.wasNull()) {
					d.progressivaTrenoFamigliaSimmetrico = null;
				}
				d.idVersione = res.getInt("IDVersione");
				d.nome = res.getString("Nome");
				if (res.wasNull()) {
					d.nome = null;
				}
				d.attivo = res.getBoolean("Attivo");
				d.idCollezione = res.getInt("IDCollezione");
				if (res.wasNull())
					d.idCollezione = 0;
				d.daPassaggioFamiglia = res.getInt("DaPassaggioFamiglia");
				d.aPassaggioFamiglia = res.getInt("APassaggioFamiglia");
				d.numeroTreno = res.getString("Numero");
				if (res.wasNull()) {
					d.numeroTreno = null;
				}

				String colorS = res.getString("Colore");
				Color c = null;
				if (res.wasNull()) {
					c = null;
				} else {
					c = DatiCategoriaTreno.daStringaAColore(colorS);
				}
				d.setColor(c);
				lista.add(d);
			}

			res.close();
			st.close();
			return lista;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	protected Map<Integer, Map<Integer, Integer>> leggiPiazzamentiPerTreniFamiglia(Collection<DatiTrenoFamiglia> treni) {
		try {
			// Example: trains 4 and 9 produce the text "4, 9", so the query filters on
			// ANY(ARRAY[4, 9]).
			String lista = treni.stream().map((t) -> t.idTreno).map(String::valueOf).collect(Collectors.joining(", "));
			// The result is keyed first by passage and then by train id. The value is the track
			// id, or null when IDBinario is NULL. Example: row (4, 2, 17) ends up as
			// res.get(2).get(4) == 17.
			Map<Integer, Map<Integer, Integer>> res = new HashMap<>();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("SELECT \"IDTreno\", \"Passaggio\", \"IDBinario\" FROM \"tblFamigliaTrenoPiazzamento\" WHERE \"IDTreno\"=ANY(ARRAY[" + lista + "])");
			while (rs.next()) {
				int idTreno = rs.getInt(1);
				int passaggio = rs.getInt(2);
				Integer idBinario = rs.getInt(3);
				if (rs.wasNull())
					idBinario = null;
				Map<Integer, Integer> piazzamenti = res.get(passaggio);
				if (piazzamenti == null) {
					piazzamenti = new HashMap<>();
					res.put(passaggio, piazzamenti);
				}
				piazzamenti.put(idTreno, idBinario);
			}
			// Closing the statement also closes rs, as JDBC requires. On SQL failure the stack
			// trace is printed and null is returned.
			st.close();
			return res;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the family's composition chain first, then its tblFamigliaTreni row. The result holds
	 * that chain and the row's values. Returns null if the family has no row or an SQL error
	 * occurs.
	 */
	protected DatiFamigliaTreni leggiDatiFamiglia(int idFamiglia, CompositionRepository compositionRepository) {
		try {
			LinkedList<DatiCambioComposizioneFamiglia> c = leggiCambiComposizioneFamiglia(idFamiglia, compositionRepository);

			PreparedStatement st;

			DatiFamigliaTreni f = null;

			st = con.prepareStatement("SELECT * FROM \"tblFamigliaTreni\" WHERE \"IDFamiglia\"=?;");
			st.setInt(1, idFamiglia);
			ResultSet res = st.executeQuery();
			while (res.next()) {
				f = new DatiFamigliaTreni(c, false);
				f.idFamiglia = res.getInt("IDFamiglia");
				f.cadenza = res.getInt("Cadenza");
				f.idCategoria = res.getInt("IDCategoriaTreno");
				f.idGestore = res.getInt("IDGestore");
				if (res.wasNull())
					f.idGestore = null;
				f.descrizione = res.getString("DescrizioneFamiglia");
				f.datiCalcoloTDP = res.getString("DatiCalcoloTDP");
				f.partenzaPrimoTreno = res.getInt("PartenzaPrimoTreno");
				f.numeroCorse = res.getInt("NumeroCorse");
				f.partenzaPrimoTrenoSimmetrico = res.getInt("PartenzaPrimoTrenoSimmetrico");
				f.numeroCorseSimmetrico = res.getInt("NumeroCorseSimmetrico");
				// When ProgressiveSimmetria is NULL, getArray returns null and the chained
				// getArray() throws NullPointerException. The catch turns that case into an empty
				// list.
				try {
					Integer[] progressive = (Integer[]) res.getArray("ProgressiveSimmetria").getArray();
					f.progressiveSimmetria.clear();
					f.progressiveSimmetria.addAll(Arrays.asList(progressive));
				} catch (NullPointerException e) {
					f.progressiveSimmetria.clear();
				}

				f.bufferPrima = res.getInt("BufferPrima");
				if (res.wasNull())
					f.bufferPrima = null;
				// A null collection becomes 0, the default collection.
				f.idCollezione = res.getInt("IDCollezione");
				if (res.wasNull())
					f.idCollezione = 0;
				f.numeroPrimoTreno = res.getInt("NumeroPrimoTreno");
				if (res.wasNull())
					f.numeroPrimoTreno = null;
				f.shiftSimmetrico = res.getInt("ShiftSimmetrico");
				if (res.wasNull())
					f.shiftSimmetrico = null;
				f.stepSomma = res.getInt("StepSomma");
				if (res.wasNull())
					f.stepSomma = null;
				f.allungamentiObbigatori = res.getBoolean("AllungamentiObbligatori");
				f.allungamentiCalcolati = res.getBoolean("AllungamentiCalcolati");
				f.allungamentiPercentualiAdd = res.getBoolean("AllungamentiPercentualiAdd");
				f.allungamentiPercentualiSupp = res.getBoolean("AllungamentiPercentualiSupp");
				f.utenteBlocco = res.getString("UtenteBlocco");
				if (res.wasNull()) {
					f.utenteBlocco = null;
				}

				String colorS = res.getString("Colore");
				Color color = null;
				if (res.wasNull()) {
					color = null;
				} else {
					color = DatiCategoriaTreno.daStringaAColore(colorS);
				}
				f.setColor(color);

				// RTC data is set only when both RTCTime and RTCFolder are non-null.
				Long l = res.getLong("RTCTime");
				if (!res.wasNull()) {
					String fileName = res.getString("RTCFolder");
					if (!res.wasNull()) {
						f.setRTCCalculationTimeAndFolder(l, fileName);
					}
				}

			}

			res.close();
			st.close();
			return f;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the family's route, one entry per passage ordered by Passaggio. Compared with the
	 * single-train route, each entry also has two placements with their types, a maximum dwell
	 * time, and reverse-direction arc data. Returns null on SQL failure.
	 */
	protected LinkedList<DatiFamigliaPercorsoLocalita> leggiPercorsoFamiglia(int idFamiglia) {
		try {
			Statement st = con.createStatement();

			LinkedList<DatiFamigliaPercorsoLocalita> percorso = new LinkedList<DatiFamigliaPercorsoLocalita>();
			ResultSet res = st.executeQuery("SELECT " + "\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\", \"tblFamigliaPercorsoLocalita\".\"Passaggio\", \"TipoPassaggio\", \"IDLocalita\", " + "\"Arrivo\", \"Partenza\", \"TempoDiSostaMinimo\", \"TempoDiSostaAddizionale\", \"TempoDiSostaSupplementare\", \"TipologiaPiazzamento1\", \"IDBinario1\", \"TipologiaPiazzamento2\", \"IDBinario2\", \"ArrivoPubblicato\", \"PartenzaPubblicata\", "
					+ "\"TempoDiSostaMassimo\", \"tblFamigliaPercorsoLocalita\", \"IDArco\", \"IDArcoInverso\", " + "\"TempoPercorrenzaMinimo\", \"TempoPercorrenzaAggiunto\", \"TempoPercorrenzaSupplementare\", \"TempoPercorrenzaUlteriore\", \"tblFamigliaPercorsoLocalita\".\"OrarioInterpolato\", " + "\"VelocitaImpostazione\", \"VelocitaImpostazioneInversa\", \"VelocitaMassima\", \"VelocitaMassimaInversa\", \"ServiceCode\", \"ServiceCodeInverso\" FROM " + "\"tblFamigliaTreni\" JOIN \"tblFamigliaPercorsoLocalita\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaTreni\".\"IDFamiglia\") LEFT JOIN \"tblFamigliaPercorsoArco\" ON (\"tblFamigliaPercorsoLocalita\".\"IDFamiglia\" = \"tblFamigliaPercorsoArco\".\"IDFamiglia\" AND \"tblFamigliaPercorsoLocalita\".\"Passaggio\"=\"tblFamigliaPercorsoArco\".\"Passaggio\")"
					+ " WHERE \"tblFamigliaTreni\".\"IDFamiglia\"=" + idFamiglia + " ORDER BY \"tblFamigliaTreni\".\"IDFamiglia\",\"Passaggio\";");
			while (res.next()) {
				DatiFamigliaPercorsoLocalita o = new DatiFamigliaPercorsoLocalita();
				o.idFamiglia = res.getInt("IDFamiglia");
				o.passaggio = res.getInt("Passaggio");
				o.tipoPassaggio = TipoPassaggio.valueOf(res.getString("TipoPassaggio"));
				o.idLocalita = res.getInt("IDLocalita");
				o.oraArrivo = res.getInt("Arrivo");
				if (res.wasNull()) {
					o.oraArrivo = null;
				}

				o.oraPartenza = res.getInt("Partenza");
				if (res.wasNull()) {
					o.oraPartenza = null;
				}

				o.tempoDiSostaMinimo = res.getInt("TempoDiSostaMinimo");
				if (res.wasNull()) {
					o.tempoDiSostaMinimo = null;
				}
				o.tempoDiSostaAddizionale = res.getInt("TempoDiSostaAddizionale");
				if (res.wasNull()) {
					o.tempoDiSostaAddizionale = null;
				}
				o.tempoDiSostaSupplementare = res.getInt("TempoDiSostaSupplementare");
				if (res.wasNull()) {
					o.tempoDiSostaSupplementare = null;
				}

				// A NULL IDBinario1 clears placement 1 with null instead of storing 0. IDBinario2
				// is handled the same way for placement 2.
				int ib1 = res.getInt("IDBinario1");
				if (res.wasNull()) {
					o.setPiazzamento1(null);
				} else {
					o.setPiazzamento1(ib1);
				}
				// TipologiaPiazzamento.valueOf throws for an unknown or null name, and this method
				// does not catch that exception.
				o.setTipologiaPiazzamento1(TipologiaPiazzamento.valueOf(res.getString("TipologiaPiazzamento1")));

				int ib2 = res.getInt("IDBinario2");
				if (res.wasNull()) {
					o.setPiazzamento2(null);
				} else {
					o.setPiazzamento2(ib2);
				}
				o.setTipologiaPiazzamento2(TipologiaPiazzamento.valueOf(res.getString("TipologiaPiazzamento2")));
				o.tempoDiSostaMassimo = res.getInt("TempoDiSostaMassimo");
				if (res.wasNull()) {
					o.tempoDiSostaMassimo = null;
				}

				o.arrivoPubblicato = res.getInt("ArrivoPubblicato");
				if (res.wasNull()) {
					o.arrivoPubblicato = null;
				}

				o.partenzaPubblicata = res.getInt("PartenzaPubblicata");
				if (res.wasNull()) {
					o.partenzaPubblicata = null;
				}

				o.orarioInterpolato = res.getBoolean("OrarioInterpolato");

				int idArco = res.getInt("IDArco");
				if (!res.wasNull()) {
					DatiFamigliaPercorsoArco a = new DatiFamigliaPercorsoArco();
					a.idFamiglia = o.idFamiglia;
					a.passaggio = o.passaggio;
					o.datiFamigliaPercorsoArco = a;
					a.idArco = idArco;
					// IDArcoInverso is not checked with wasNull, so a NULL reverse arc reads as 0.
					a.idArcoInverso = res.getInt("IDArcoInverso");
					a.tempoPercorrenzaMinimo = res.getInt("TempoPercorrenzaMinimo");
					if (res.wasNull()) {
						a.tempoPercorrenzaMinimo = null;
					}
					a.tempoPercorrenzaAddizionale = res.getInt("TempoPercorrenzaAggiunto");
					if (res.wasNull()) {
						a.tempoPercorrenzaAddizionale = null;
					}
					a.tempoPercorrenzaSupplementare = res.getInt("TempoPercorrenzaSupplementare");
					if (res.wasNull()) {
						a.tempoPercorrenzaSupplementare = null;
					}
					a.tempoPercorrenzaUlteriore = res.getInt("TempoPercorrenzaUlteriore");
					if (res.wasNull()) {
						a.tempoPercorrenzaUlteriore = null;
					}

					Integer velocitaImpostazione = res.getInt("VelocitaImpostazione");
					if (res.wasNull()) {
						velocitaImpostazione = null;
					}
					a.setVelocitaImpostazione(velocitaImpostazione);

					Integer velocitaImpostazioneInversa = res.getInt("VelocitaImpostazioneInversa");
					if (res.wasNull()) {
						velocitaImpostazioneInversa = null;
					}
					a.setVelocitaImpostazioneInversa(velocitaImpostazioneInversa);

					Integer velocitaMassima = res.getInt("VelocitaMassima");
					if (res.wasNull()) {
						velocitaMassima = null;
					}
					a.setVelocitaMassima(velocitaMassima);

					Integer velocitaMassimaInversa = res.getInt("VelocitaMassimaInversa");
					if (res.wasNull()) {
						velocitaMassimaInversa = null;
					}
					a.setVelocitaMassimaInversa(velocitaMassimaInversa);

					String serviceCode = res.getString("ServiceCode");
					if (res.wasNull()) {
						serviceCode = null;
					}
					a.setServiceCode(serviceCode);

					String serviceCodeInverso = res.getString("ServiceCodeInverso");
					if (res.wasNull()) {
						serviceCodeInverso = null;
					}
					a.setServiceCodeInverso(serviceCodeInverso);
				}

				percorso.addLast(o);
			}

			res.close();
			st.close();
			return percorso;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the family's periodicity entries ordered by DaPassaggio. Each entry holds only a
	 * service id, and a NULL IDServizio reads as 0. Returns null on SQL failure.
	 */
	protected LinkedList<DatiPeriodicitaFamiglia> leggiPeriodicitaFamiglia(int idFamiglia) {
		try {
			Statement st = con.createStatement();

			LinkedList<DatiPeriodicitaFamiglia> s = new LinkedList<DatiPeriodicitaFamiglia>();

			ResultSet res = st.executeQuery("SELECT \"IDFamiglia\", \"DaPassaggio\", \"IDServizio\" FROM \"tblPeriodicitaFamiglia\" WHERE \"IDFamiglia\"=" + idFamiglia + " ORDER BY \"DaPassaggio\"");
			while (res.next()) {
				DatiPeriodicitaFamiglia o = new DatiPeriodicitaFamiglia();
				o.idFamiglia = res.getInt(1);
				o.daPassaggio = res.getInt(2);
				o.idServizio = res.getInt(3);
				s.addLast(o);
			}

			res.close();
			st.close();
			return s;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns a seven-element service code. Only the first matching row is read, and its array is
	 * used only when it has exactly seven elements. Returns null on SQL failure.
	 */
	boolean[] leggiCodiceServizio(int idServizio) {
		try {
			boolean[] codice = new boolean[7];

			Statement st = con.createStatement();
			ResultSet res = st.executeQuery("SELECT \"Codice\" FROM \"tblPeriodicitaCodici\" WHERE \"IDServizio\"=" + idServizio + ";");

			boolean trovato = false;
			if (res.next()) {
				final Array a = res.getArray("Codice");
				Boolean[] tmp = (Boolean[]) a.getArray();
				if (tmp.length == 7) {
					for (int i = 0; i < 7; i++)
						codice[i] = tmp[i];
					trovato = true;
				}
			}
			// If there is no row, or the array length is not seven, every element is set to true.
			// Example: a stored array of six values gives seven true values.
			if (!trovato)
				for (int i = 0; i < 7; i++)
					codice[i] = true;

			st.close();
			res.close();
			return codice;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the scenario's collections ordered by id, preceded by a built-in entry with id 0.
	 * The built-in entry is active, is named "default", and uses a stroke encoded from a one-unit
	 * BasicStroke. Trains and families whose collection is NULL are read as belonging to that id-0
	 * entry. Returns null on SQL failure.
	 */
	protected LinkedList<DatiCollezione> leggiCollezioni(int idScenario) {
		try {

			LinkedList<DatiCollezione> lista = new LinkedList<DatiCollezione>();

			DatiCollezione d = new DatiCollezione(false);
			d.attivo = true;
			d.descrizione = "default";
			d.idCollezione = 0;
			d.stroke = StrokeUtils.encode(new BasicStroke(1f));
			lista.add(d);

			Statement st = con.createStatement();

			ResultSet res = st.executeQuery("SELECT * FROM \"tblCollezioni\" WHERE \"IDScenario\"=" + idScenario + " ORDER BY \"IDCollezione\";");
			while (res.next()) {

				DatiCollezione c = new DatiCollezione(false);
				c.idCollezione = res.getInt("IDCollezione");
				c.descrizione = res.getString("Descrizione");
				c.attivo = res.getBoolean("Attivo");
				c.stroke = res.getString("Tratto");
				lista.add(c);

			}

			st.close();
			res.close();
			return lista;
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
			return null;
		}
	}

	/**
	 * Returns the ids of single trains (Tipo 'S') that belong to the given collection. On SQL
	 * failure, the ids read before it are returned.
	 */
	protected Set<Integer> leggiTreniCollezione(int idScenario, int idCollezione) {
		Set<Integer> treni = new HashSet<>();
		try {
			PreparedStatement st;

			// Id 0 selects trains whose collection is NULL, matching the built-in default
			// collection. That query has one placeholder, so the second parameter is bound only in
			// the other branch.
			if (idCollezione == 0)
				st = con.prepareStatement("SELECT \"IDTreno\" FROM \"tblTreno\" WHERE (\"IDScenario\"=? AND \"Tipo\"='S' AND \"IDCollezione\" IS NULL)");
			else {
				st = con.prepareStatement("SELECT \"IDTreno\" FROM \"tblTreno\" WHERE (\"IDScenario\"=? AND \"Tipo\"='S' AND \"IDCollezione\"=?)");
				st.setInt(2, idCollezione);
			}

			st.setInt(1, idScenario);
			ResultSet res = st.executeQuery();

			while (res.next())
				treni.add(res.getInt(1));

			res.close();
			st.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		return treni;
	}

	/**
	 * Same selection as leggiTreniCollezione for train families: id 0 selects families with a NULL
	 * collection, and on SQL failure the ids read so far are returned.
	 */
	protected Set<Integer> leggiFamiglieCollezione(int idScenario, int idCollezione) {
		Set<Integer> familyIDs = new HashSet<>();
		try {
			PreparedStatement st;

			if (idCollezione == 0)
				st = con.prepareStatement("SELECT \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE (\"IDScenario\"=? AND \"IDCollezione\" IS NULL)");
			else {
				st = con.prepareStatement("SELECT \"IDFamiglia\" FROM \"tblFamigliaTreni\" WHERE (\"IDScenario\"=? AND \"IDCollezione\"=?)");
				st.setInt(2, idCollezione);
			}

			st.setInt(1, idScenario);
			ResultSet res = st.executeQuery();

			while (res.next())
				familyIDs.add(res.getInt(1));

			res.close();
			st.close();
		} catch (SQLException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}
		return familyIDs;
	}
}
