/*
 * Reads one station's layout from any scenario in the database. Each per-station reader first
 * finds the station's scenario with a query. It then asks the inherited scenario reader for the
 * whole scenario's data, keyed by station, and keeps this station's entry. Itineraries at tracks
 * and at junctions are read directly with their own queries. Read failures are logged to the main
 * logger and give empty results, -1 or null rather than exceptions.
 */
package com.cymelia.layoutStazione;

import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiItinerarioDrittaStazione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoDiArco;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the layout of a station of any scenario from the database, for copying it into the current
 * scenario. The readings of the whole scenario come from the scenario connector; this one picks the
 * station out of them and reads its itineraries.
 */
public class DBConnector extends com.cymelia.scenari.DBConnector {

	/**
	 * Kept here for the scenario and itinerary queries; the same connection is also passed to the
	 * parent.
	 */
	private final Connection con;

	public DBConnector(Connection con) {
		super(con);
		this.con = con;
	}

	/**
	 * These overrides only delegate; declaring them in this class makes them reachable from the
	 * other classes of this package.
	 */
	@Override
	protected Map<String, Integer> leggiScenari() {
		return super.leggiScenari();
	}

	@Override
	protected List<DatiLocalita> listaLocalita(int idScenario, List<IDatiTipoDiLocalita> tipoLocalitaList, List<IDatiStationLoadFactor> iStationLoadFactorList) {
		return super.listaLocalita(idScenario, tipoLocalitaList, iStationLoadFactorList);
	}

	/**
	 * The arcs of the scenario; empty (and logged) if they cannot be read.
	 */
	@Override
	protected Map<Integer, DatiArco> mapArchi(int idScenario, List<IDatiTipoDiArco> tipiArchi) {
		// The parent's SQLException becomes an empty map, so callers see a scenario with no arcs
		// rather than a failure.
		try {
			return super.mapArchi(idScenario, tipiArchi);
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return new HashMap<>();
		}
	}

	/**
	 * Scenario of the station, -1 if it is not found.
	 */
	private int getScenario(int idLocalita) {
		try (PreparedStatement ps = con.prepareStatement("SELECT \"IDScenario\" FROM \"tblLocalita\" WHERE \"IDLocalita\"=?;")) {
			ps.setInt(1, idLocalita);
			try (ResultSet rs = ps.executeQuery()) {
				// Gives -1 both when the station does not exist and when the query fails; the
				// scenario readers then receive -1.
				return rs.next() ? rs.getInt(1) : -1;
			}
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
			return -1;
		}
	}

	/**
	 * Returns the station's own map when present, otherwise a new empty one, so callers never get
	 * null.
	 */
	private static <T> Map<Integer, T> diLocalita(Map<Integer, Map<Integer, T>> perLocalita, int idLocalita) {
		return perLocalita == null || !perLocalita.containsKey(idLocalita) ? new HashMap<>() : perLocalita.get(idLocalita);
	}

	/**
	 * Each of these readers runs its own scenario query, then loads the whole scenario's data to
	 * pick one station out of it.
	 */
	Map<Integer, DatiArcoLocalita> leggiDatiArcoLocalita(int idLocalita) {
		return diLocalita(leggiDatiArcoLocalitaScenario(getScenario(idLocalita)), idLocalita);
	}

	Map<Integer, DatiBinario> leggiBinariStazione(int idLocalita) {
		return diLocalita(leggiBinariStazioneScenario(getScenario(idLocalita)), idLocalita);
	}

	Collection<DatiMarciapiede> leggiMarciapiedi(int idLocalita) {
		return diLocalita(leggiMarciapiediScenario(getScenario(idLocalita)), idLocalita).values();
	}

	PlatformLookup leggiMatriciStazione(int idLocalita) {
		Map<Integer, PlatformLookup> matrici = leggiMatriciStazioneScenario(getScenario(idLocalita));
		// Unlike the other readers this one can return null, when the scenario data is missing or
		// the station has no matrices.
		return matrici == null ? null : matrici.get(idLocalita);
	}

	Set<DatiItinerarioDrittaStazione> leggiDatiItinerariDrittaStazione(int idLocalita) {
		Set<DatiItinerarioDrittaStazione> risultato = new HashSet<>();
		// Track itineraries reach the station through their track: the join keeps only tracks
		// whose location is this station.
		try (PreparedStatement ps = con.prepareStatement("SELECT \"tblItinerariStazione\".\"IDArco\", \"tblItinerariStazione\".\"IDBinarioStazione\" "
				+ "FROM \"tblItinerariStazione\" JOIN \"tblBinarioStazione\" ON (\"tblBinarioStazione\".\"IDBinarioStazione\"=\"tblItinerariStazione\".\"IDBinarioStazione\") "
				+ "WHERE \"tblBinarioStazione\".\"IDLocalita\"=?;")) {
			ps.setInt(1, idLocalita);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DatiItinerarioDrittaStazione val = new DatiItinerarioDrittaStazione();
					val.idArco = rs.getInt(1);
					val.idBinarioStazione = rs.getInt(2);
					risultato.add(val);
				}
			}
		} catch (SQLException e) {
			// On error the rows read so far are returned, possibly none.
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return risultato;
	}

	/**
	 * The junction itineraries of the station: those whose entry arc arrives at it.
	 */
	Set<DatiItinerarioDrittaBivio> leggiDatiItinerariDrittaBivio(int idLocalita) {
		Set<DatiItinerarioDrittaBivio> risultato = new HashSet<>();
		try (PreparedStatement ps = con.prepareStatement("SELECT \"tblItinerariBivio\".\"IDArcoIn\", \"tblItinerariBivio\".\"IDArcoOut\" FROM \"tblItinerariBivio\" "
				+ "JOIN \"tblArco\" ON (\"tblArco\".\"IDArco\"=\"tblItinerariBivio\".\"IDArcoIn\") WHERE \"tblArco\".\"IDDestinazione\"=?;")) {
			ps.setInt(1, idLocalita);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					DatiItinerarioDrittaBivio val = new DatiItinerarioDrittaBivio();
					val.idArcoIngresso = rs.getInt(1);
					val.idArcoUscita = rs.getInt(2);
					risultato.add(val);
				}
			}
		} catch (SQLException e) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
		}
		return risultato;
	}
}
