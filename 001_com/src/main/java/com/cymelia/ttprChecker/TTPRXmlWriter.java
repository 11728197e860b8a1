/*
 * Writes the timetable's infrastructure and one day's schedule as a single XML scenario file.
 * serialize drives the writing: locations with their platforms, then lines with their edges, then
 * the selected trains with compositions, timing points and correspondences. Every element draws a
 * fresh numeric id from one shared counter. The conversione maps record which XML id each model id
 * received, so later elements can point back to earlier ones by reference; this is why locations
 * must be written before edges, and edges and platforms before trains. Stations whose edge has no
 * layout entry are collected across calls and reported by getWarnings until clearWarnings empties
 * the list.
 */
package com.cymelia.ttprChecker;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.XmlElementWriter;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiItinerarioDrittaBivio;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiArco;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class TTPRXmlWriter {
	/**
	 * Its ID selects which entry of each mappaDescrizioni becomes a written name, and it is passed
	 * to getDescrizione for category and trainset names.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * Only trains whose collection id is in this set are written.
	 */
	private Set<Integer> collections;
	/**
	 * Day handed to isPassageOnDay; trains that do not pass on it are left out.
	 */
	private int giornata;

	private InterfacciaOrario interfacciaOrario;
	private MainWindowController mainWindowController;
	private ResourceBundle testi;
	private Map<Integer, DatiLinea> mapLinee;

	/**
	 * Model id to XML id, filled as elements are written and read by later elements that reference
	 * them; serialize clears them at each run.
	 */
	private Map<Integer, Integer> conversioneIDLocalita, conversioneIDBinario, conversioneIDArco, conversioneIDLinea, conversioneIDConnection;
	/**
	 * Departure arc of the previous timing point, kept in a field because the lambdas that need it
	 * cannot reassign a local variable.
	 */
	private Integer idArcoPrecedente;
	/**
	 * Next XML id to hand out; starts at 1.
	 */
	private int contatoreID;
	/**
	 * Ids of stations reached by an edge start without layout data; serialize does not clear this,
	 * so it grows until clearWarnings.
	 */
	private List<Integer> idLocalitaLayoutStazioneMancante;

	TTPRXmlWriter(InterfacciaOrario interfacciaOrario, MainWindowController mainWindowController, ResourceBundle testi, IDatiTipoCodice tipoCodice, Set<Integer> collections, int giornata) {
		this.tipoCodice = tipoCodice;
		this.interfacciaOrario = interfacciaOrario;
		this.mainWindowController = mainWindowController;
		this.testi = testi;
		this.collections = collections;
		this.giornata = giornata;

		// Taken once here and taken again at each serialize, so line names follow the current
		// infrastructure.
		mapLinee = this.interfacciaOrario.getInfrastructure().getLines();

		conversioneIDLocalita = new HashMap<Integer, Integer>();
		conversioneIDBinario = new HashMap<Integer, Integer>();
		conversioneIDArco = new HashMap<Integer, Integer>();
		conversioneIDLinea = new HashMap<Integer, Integer>();
		conversioneIDConnection = new HashMap<Integer, Integer>();

		idArcoPrecedente = null;
		contatoreID = 1;

		idLocalitaLayoutStazioneMancante = new ArrayList<>();
	}

	void serialize(File file) throws TTPRException {
		FileOutputStream secondFos = null;
		XmlElementWriter w = null;
		try {
			// Restarting the counter and emptying the maps makes each file number its ids from 1
			// and keeps references from pointing at ids of an earlier file.
			contatoreID = 1;
			mapLinee = interfacciaOrario.getInfrastructure().getLines();

			conversioneIDLocalita.clear();
			conversioneIDBinario.clear();
			conversioneIDArco.clear();
			conversioneIDLinea.clear();
			conversioneIDConnection.clear();

			secondFos = new FileOutputStream(file);
			w = new XmlElementWriter(secondFos);

			w.writeHeader(TrenoMain.trenoNaming.getHeaderText());

			w.element("scenario", e -> {
				// The counter was just reset, so the scenario always gets id 1.
				e.attribute("id", getContatore());

				// LocalDate.toString gives the export day in ISO form, e.g. 2024-03-05;
				// totalSeconds covers one day of 86400 seconds.
				e.element("firstDay", o -> o.writeText(LocalDate.now().toString()));
				e.element("timeOffset", o -> o.writeText("0"));
				e.element("totalSeconds", o -> o.writeText("86400"));

				// Infrastructure goes first because timing points in the schedule look up edge and
				// platform ids registered while writing it.
				e.element("infrastructure", x -> writeInfrastructure(x));
				e.element("schedule", x -> writeSchedule(x));
			});

		} catch (IOException e) {
			e.printStackTrace();
			// Any I/O failure surfaces as one localized message rather than the exception's own
			// text.
			throw new TTPRException(testi.getString("ErrorReadingFile"));
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Runtime errors, including those thrown below for missing names, trainsets and
			// categories, reach the caller as a TTPRException with their message.
			throw new TTPRException(e.getMessage());
		} finally {
			// Each close has its own try, so a failure on one still lets the other run; if the
			// stream constructor threw, w is null and the NullPointerException is swallowed here.
			try {
				w.close();
			} catch (Exception e) {
			}

			try {
				secondFos.close();
			} catch (Exception e) {
			}
		}
	}

	private int getContatore() {
		// Post-increment: the first call returns 1, the next 2, and so on.
		return contatoreID++;
	}

	private void writeInfrastructure(XmlElementWriter r) {
		r.attribute("id", getContatore());

		// Locations precede lines so writeEdge finds every location's XML id in
		// conversioneIDLocalita.
		r.element("locations", x -> writeLocations(x));
		r.element("lines", x -> writeLines(x));
	}

	private void writeLines(XmlElementWriter r) {
		// archi per linea, ordinati per progressivo e separati per senso di percorrenza
		SortedMap<Integer, SortedMap<Integer, DatiArco>> archiOrderati = new TreeMap<>();
		SortedMap<Integer, SortedMap<Integer, DatiArco>> archiOrdinatiInversi = new TreeMap<>();

		// Copying into a TreeMap visits edges in ascending arc id, which fixes the order of the
		// grouping below.
		SortedMap<Integer, DatiArco> archi = new TreeMap<Integer, DatiArco>(interfacciaOrario.getInfrastructure().getEdges());

		r.attribute("id", getContatore());

		for (Integer idArco : archi.keySet()) {
			DatiArco a = archi.get(idArco);

			// An arc on no line belongs to none of the lines written here.
			if (a.idLinea == null)
				continue;

			int idLinea = a.idLinea;
			int progressivo = a.progressivo;

			// Only DN counts as the direct direction; every other usoArco value goes to the
			// inverse group.
			if (a.usoArco == IDatiArco.UsoArco.DN) {
				if (!archiOrderati.containsKey(idLinea))
					archiOrderati.put(idLinea, new TreeMap<>());
				archiOrderati.get(idLinea).put(progressivo, a);
			} else {
				if (!archiOrdinatiInversi.containsKey(idLinea))
					archiOrdinatiInversi.put(idLinea, new TreeMap<>());
				archiOrdinatiInversi.get(idLinea).put(progressivo, a);
			}
		}

		// Only lines with at least one DN edge are written. A line with only inverse edges is
		// skipped, and a line with only DN edges gets an empty list of inverse edges.
		for (Integer idLinea : archiOrderati.keySet()) {
			// writeLine replaces this entry with the id it draws for the line element itself.
			conversioneIDLinea.put(idLinea, getContatore());
			r.element("line", x -> writeLine(idLinea, archiOrderati.get(idLinea), archiOrdinatiInversi.getOrDefault(idLinea, new TreeMap<>()), x));
		}
	}

	private void writeLine(int idLinea, SortedMap<Integer, DatiArco> archiOrderati, SortedMap<Integer, DatiArco> archiOrdinatiInversi, XmlElementWriter r) {
		int secondID = getContatore();

		conversioneIDLinea.put(idLinea, secondID);

		r.attribute("id", secondID);
		r.element("id", v -> v.writeText(String.valueOf(idLinea)));

		// The name comes from the line's descriptions for the selected code; none aborts the whole
		// export with a localized message naming the line.
		String nome = mapLinee.get(idLinea).mappaDescrizioni.get(tipoCodice.getID());
		if (nome == null)
			throw new RuntimeException(MessageFormat.format(testi.getString("LineWithoutName"), idLinea));

		r.element("name", v -> v.writeText(String.valueOf(nome)));

		r.element("directEdges", x -> writeLineEdges(archiOrderati, x));
		r.element("inverseEdges", x -> writeLineEdges(archiOrdinatiInversi, x));
	}

	private void writeLineEdges(SortedMap<Integer, DatiArco> archiOrdinati, XmlElementWriter r) {
		r.attribute("id", getContatore());

		// Values of a SortedMap come in ascending progressivo, so edges are written in their order
		// along the line.
		for (DatiArco a : archiOrdinati.values())
			r.element("edge", x -> writeEdge(a, x));
	}

	private void writeLocations(XmlElementWriter r) {
		Map<Integer, DatiLocalita> localita = interfacciaOrario.getInfrastructure().getLocations();

		r.attribute("id", getContatore());

		// Locations are written in the iteration order of the map the infrastructure returns.
		for (DatiLocalita l : localita.values())
			r.element("location", x -> writeLocation(l, x));
	}

	private void writeLocation(DatiLocalita l, XmlElementWriter r) {
		int secondID = getContatore();

		// Registered before the edges are written, which look it up for their start and end
		// references.
		conversioneIDLocalita.put(l.idLocalita, secondID);

		r.attribute("id", secondID);
		r.element("id", o -> o.writeText(Integer.toString(l.idLocalita)));
		// A location with no name for the selected code is written with an empty name.
		final String nome = l.mappaDescrizioni.get(tipoCodice.getID()) != null ? l.mappaDescrizioni.get(tipoCodice.getID()) : "";

		r.element("name", o -> o.writeText(nome));

		r.element("type", o -> o.writeText(getTypeLoc(l.idLocalita)));

		r.element("platforms", x -> {
			Map<Integer, DatiBinario> binari = interfacciaOrario.getInfrastructure().getBinari(l.idLocalita);
			// A location without platforms still gets an empty platforms element.
			if (binari != null)
				for (DatiBinario b : binari.values())
					x.element("platform", x1 -> {
						int secondIDBinario = getContatore();
						// Registered so timing points can reference this platform by its XML id.
						conversioneIDBinario.put(b.idBinario, secondIDBinario);

						final String nomeBinario = b.mappaDescrizioniBinario.get(tipoCodice.getID()) != null ? b.mappaDescrizioniBinario.get(tipoCodice.getID()) : "";

						x1.attribute("id", secondIDBinario);
						x1.element("id", o -> o.writeText(Integer.toString(b.idBinario)));
						x1.element("position", o -> o.writeText(Integer.toString(b.posizione)));
						x1.element("name", o -> o.writeText(nomeBinario));
						// Points back to the enclosing location through the XML id drawn at the
						// top of this method.
						x1.element("location", o -> o.attribute("reference", secondID));
					});
		});
	}

	private String getTypeLoc(int idLocalita) {
		// Checks run in this order, so a location that is both station and junction is typed
		// STATION.
		if (interfacciaOrario.getInfrastructure().isStation(idLocalita))
			return "STATION";
		if (interfacciaOrario.getInfrastructure().isJunction(idLocalita))
			return "JUNCTION";
		if (interfacciaOrario.getInfrastructure().getTipoDiLocalita(idLocalita).isFermata())
			return "HALT";
		return "OTHER";
	}

	private void writeEdge(DatiArco a, XmlElementWriter r) {
		int secondID = getContatore();

		// Timing points later turn a path arc into this XML id.
		conversioneIDArco.put(a.idArco, secondID);

		r.attribute("id", secondID);
		r.element("id", o -> o.writeText(Integer.toString(a.idArco)));

		r.element("startLocationEdge", x -> {
			// Drawn here so the nested locationEdgePosition can point back to this start element.
			int secondID1 = getContatore();
			x.attribute("id", secondID1);
			x.element("location", x1 -> x1.attribute("reference", conversioneIDLocalita.get(a.idLocalitaProvenienza)));
			x.element("edge", x1 -> x1.attribute("reference", secondID));

			DatiArcoLocalita localita = null;
			Map<Integer, DatiArcoLocalita> mapArcoLocalita = interfacciaOrario.getInfrastructure().getArchiDiLocalita(a.idLocalitaProvenienza);
			// The layout entry for this arc at its start location supplies side and position.
			if (mapArcoLocalita != null && mapArcoLocalita.get(a.idArco) != null) {
				localita = mapArcoLocalita.get(a.idArco);
			} else if (interfacciaOrario.getInfrastructure().isStation(a.idLocalitaProvenienza)) {
				// Only stations are recorded as missing layout, and only on the start side; a
				// station reached by several such edges is added once per edge.
				idLocalitaLayoutStazioneMancante.add(a.idLocalitaProvenienza);
			}
			final DatiArcoLocalita localita_f = localita;
			if (localita_f != null) {
				x.element("locationEdgePosition", x1 -> {
					x1.attribute("id", getContatore());
					// leftSide is true exactly when the station side is S.
					x1.element("leftSide", o -> o.writeText(Boolean.toString(localita_f.lato == DatiArcoLocalita.LatoStazione.S)));
					x1.element("position", o -> o.writeText(Integer.toString(localita_f.posizione)));

					Set<DatiItinerarioDrittaBivio> itinerari = interfacciaOrario.getInfrastructure().getJunctionItineraries(a.idLocalitaProvenienza);
					DatiItinerarioDrittaBivio itinerario = null;
					// The first itinerary in the set's iteration order that enters or leaves by
					// this arc is used.
					if (itinerari != null)
						for (DatiItinerarioDrittaBivio ii : itinerari)
							if (a.idArco == ii.idArcoIngresso || a.idArco == ii.idArcoUscita) {
								itinerario = ii;
								break;
							}

					if (itinerario != null) {
						// Built from the entry and exit arcs, e.g. entry 12 and exit 15 give
						// 12_15.
						String id = itinerario.idArcoIngresso + "_" + itinerario.idArcoUscita;
						x1.element("itineraryId", o -> o.writeText(id));
					}
					x1.element("locationEdge", x2 -> x2.attribute("reference", secondID1));
				});
			}
		});

		r.element("endLocationEdge", x -> {
			int secondID1 = getContatore();
			x.attribute("id", secondID1);
			x.element("location", x1 -> x1.attribute("reference", conversioneIDLocalita.get(a.idLocalitaDestinazione)));
			x.element("edge", x1 -> x1.attribute("reference", secondID));

			DatiArcoLocalita localita = null;
			// Same lookup as on the start side, but a missing entry here adds no warning.
			Map<Integer, DatiArcoLocalita> mapArcoLocalita = interfacciaOrario.getInfrastructure().getArchiDiLocalita(a.idLocalitaDestinazione);
			if (mapArcoLocalita != null && mapArcoLocalita.get(a.idArco) != null)
				localita = mapArcoLocalita.get(a.idArco);

			final DatiArcoLocalita localita_f = localita;
			if (localita_f != null) {
				x.element("locationEdgePosition", x1 -> {
					x1.attribute("id", getContatore());
					x1.element("leftSide", o -> o.writeText(Boolean.toString(localita_f.lato == DatiArcoLocalita.LatoStazione.S)));
					x1.element("position", o -> o.writeText(Integer.toString(localita_f.posizione)));

					Set<DatiItinerarioDrittaBivio> itinerari = interfacciaOrario.getInfrastructure().getJunctionItineraries(a.idLocalitaDestinazione);
					DatiItinerarioDrittaBivio itinerario = null;
					if (itinerari != null)
						for (DatiItinerarioDrittaBivio ii : itinerari)
							if (a.idArco == ii.idArcoIngresso || a.idArco == ii.idArcoUscita) {
								itinerario = ii;
								break;
							}

					if (itinerario != null) {
						String id = itinerario.idArcoIngresso + "_" + itinerario.idArcoUscita;
						x1.element("itineraryId", o -> o.writeText(id));
					}
					x1.element("locationEdge", x2 -> x2.attribute("reference", secondID1));
				});
			}
		});

	}

	private void writeSchedule(XmlElementWriter r) {
		r.attribute("id", getContatore());
		r.element("trains", x -> writeTrains(x));
	}

	private void writeTrains(XmlElementWriter r) {
		r.attribute("id", getContatore());

		// selezione collezioni voluti
		for (TrenoRiferimento riferimentoTreno : interfacciaOrario.getTrainData().getTrains()) {
			// Keeps a train only if it passes on the chosen day and its collection was selected.
			if (interfacciaOrario.getCirculation().isPassageOnDay(riferimentoTreno, giornata, 1) && collections.contains(interfacciaOrario.getTrainData().getCollezioneTreno(riferimentoTreno)))
				r.element("train", x -> writeTrain(x, riferimentoTreno));
		}
	}

	private void writeTrain(XmlElementWriter r, TrenoRiferimento riferimentoTreno) {
		// Kept so the composition and path elements can reference this train.
		int secondID = getContatore();

		r.attribute("id", secondID);
		r.element("id", o -> o.writeText(Integer.toString(riferimentoTreno.getIDTreno())));
		String numero = interfacciaOrario.getTrainData().getNumeroTreno(riferimentoTreno);
		r.element("number", o -> o.writeText(numero));

		int categoria = interfacciaOrario.getTrainData().getCategoriaTreno(riferimentoTreno);
		// A category without a name for the selected code stops the export with a localized
		// message.
		String nomeCategoria = interfacciaOrario.getCodeTables().getCategorieTreno().getCategory(categoria).getDescrizione(tipoCodice);
		if (nomeCategoria == null)
			throw new RuntimeException(MessageFormat.format(testi.getString("NoCategoryNameForTypeName"), categoria));

		r.element("category", o -> o.writeText(nomeCategoria));

		// A train without a composition at passage 1 stops the export; that composition must also
		// carry a name for the selected code.
		if (interfacciaOrario.getTrainData().getComposizioneTreno(riferimentoTreno, 1) == null) {
			throw new RuntimeException(MessageFormat.format(testi.getString("NoTrainsetForTrain"), interfacciaOrario.getTrainData().getNumeroTreno(riferimentoTreno)));
		}
		IDatiComposizione composizioneTreno = interfacciaOrario.getTrainData().getComposizioneTreno(riferimentoTreno, 1).getComposizione();
		if (composizioneTreno.getDescrizione(tipoCodice) == null)
			throw new RuntimeException(MessageFormat.format(testi.getString("NoTrainsetNameForTypeName"), composizioneTreno.getID()));

		int collezione = interfacciaOrario.getTrainData().getCollezioneTreno(riferimentoTreno);
		// The collection is written by its description, not by its numeric id.
		String nomeCollezione = interfacciaOrario.getCollectionData().getCollections().get(collezione).descrizione;

		r.element("collection", o -> o.writeText(nomeCollezione));
		// Every train is written with departure day index 0.
		r.element("departureDayIndex", o -> o.writeText(Integer.toString(0)));

		r.element("composition", x -> {
			x.attribute("id", getContatore());
			x.element("train", x1 -> x1.attribute("reference", secondID));

			r.element("trainParts", x1 -> {
				x1.attribute("id", getContatore());

				// Each part runs from its own starting passage up to the next part's starting
				// passage.
				List<IDatiCambioComposizioneTreno> trainParts = interfacciaOrario.getTrainData().getCompositionChanges(riferimentoTreno, true);
				// Changes at passages 1 and 4 on a 6-passage path give parts 1 to 4 and, after
				// this loop, 4 to 6; an empty list makes the get below throw, which serialize
				// reports as a TTPRException.
				for (int i = 0; i < trainParts.size() - 1; i++) {
					int passFrom = trainParts.get(i).getDaPassaggio();
					int passTo = trainParts.get(i + 1).getDaPassaggio();
					String nomeComposizione = trainParts.get(i).getComposizione().getDescrizione(tipoCodice);

					x1.element("trainPart", x2 -> {
						x2.attribute("id", getContatore());
						x2.element("passFrom", v -> v.writeText(String.valueOf(passFrom)));
						x2.element("passTo", v -> v.writeText(String.valueOf(passTo)));
						x2.element("trainset", v -> v.writeText(String.valueOf(nomeComposizione)));
					});
				}
				// l'ultima parte arriva fino all'ultimo passaggio del percorso
				int passFrom = trainParts.get(trainParts.size() - 1).getDaPassaggio();
				// The path length is the last passage number.
				int passTo = interfacciaOrario.getTrainData().getPath(riferimentoTreno).size();
				String nomeComposizione = trainParts.get(trainParts.size() - 1).getComposizione().getDescrizione(tipoCodice);

				x1.element("trainPart", x2 -> {
					x2.attribute("id", getContatore());
					x2.element("passFrom", v -> v.writeText(String.valueOf(passFrom)));
					x2.element("passTo", v -> v.writeText(String.valueOf(passTo)));
					x2.element("trainset", v -> v.writeText(String.valueOf(nomeComposizione)));
				});
			});
		});

		r.element("path", x -> {
			// Kept so each timing point can reference its path.
			int secondIDPath = getContatore();
			x.attribute("id", secondIDPath);

			LinkedList<DatiPercorsoLocalita> percorso = interfacciaOrario.getTrainData().getPath(riferimentoTreno);
			x.element("train", x1 -> x1.attribute("reference", secondID));
			x.element("timingPoints", x1 -> {
				x1.attribute("id", getContatore());

				// Reset for each train so the first timing point never inherits the last arc of
				// the previous train.
				idArcoPrecedente = null;
				for (DatiPercorsoLocalita d : percorso)
					x1.element("timingPoint", x12 -> {
						int secondIDTiming = getContatore();
						x12.attribute("id", secondIDTiming);
						// Passages are numbered from 1, indexes from 0: passage 1 becomes index 0.
						x12.element("index", o -> o.writeText(Integer.toString(d.passaggio - 1)));
						x12.element("path", o -> o.attribute("reference", secondIDPath));

						// The arrival edge is the departure arc of the point before; a point
						// without a departure arc leaves the next point without an arrival edge.
						if (idArcoPrecedente != null)
							x12.element("arrivalEdge", x121 -> x121.attribute("reference", conversioneIDArco.get(idArcoPrecedente)));

						if (d.datiPercorsoArco != null) {
							x12.element("departureEdge", x121 -> x121.attribute("reference", conversioneIDArco.get(d.datiPercorsoArco.idArco)));
							idArcoPrecedente = d.datiPercorsoArco.idArco;
						} else
							idArcoPrecedente = null;

						// Platform references use the XML id registered when the location's
						// platforms were written.
						if (d.idBinarioPiazzamento != null)
							x12.element("platform", o -> o.attribute("reference", conversioneIDBinario.get(d.idBinarioPiazzamento)));

						x12.element("movementType", o -> o.writeText(tipoPassaggioToMovementType(d.tipoPassaggio)));

						// Arrival and departure are each written only when present.
						if (d.oraArrivo != null)
							x12.element("arrival", o -> o.writeText(Integer.toString(d.oraArrivo)));
						if (d.oraPartenza != null)
							x12.element("departure", o -> o.writeText(Integer.toString(d.oraPartenza)));

						// All correspondences of the train are fetched again for each timing point
						// and searched for this passage.
						List<DatiTrenoCorrispondente> corrispondenze = interfacciaOrario.getCorrespondenceData().getCorrispondenzeDi(riferimentoTreno);

						// New sets for each timing point: after one correspondence matches, any
						// further ones for the same passage are skipped, so a point gets at most
						// one arrival and one departure correspondence.
						Set<Integer> passaggiArrivoInseriti = new HashSet<>();
						Set<Integer> passaggiPartemzaInseriti = new HashSet<>();
						for (DatiTrenoCorrispondente dtc : corrispondenze) {
							for (TrenoPassaggioCorrispondenza trenoPassaggio : dtc.idTreniInArrivo) {
								if (trenoPassaggio.getIDTreno().equals(riferimentoTreno)) {
									if (!passaggiArrivoInseriti.contains(trenoPassaggio.getPassaggio()) && trenoPassaggio.getPassaggio() == d.passaggio) {
										x12.element("arrivalCorrespondence", x121 -> {
											x121.attribute("id", getContatore());
											x121.element("timingPoint", o -> o.attribute("reference", secondIDTiming));

											// The first mention of a correspondence writes the
											// full connection element; later mentions, from this
											// or another train, only reference its id.
											if (conversioneIDConnection.containsKey(dtc.getIDCorrispondenza())) {
												x121.element("connection", o -> o.attribute("reference", conversioneIDConnection.get(dtc.getIDCorrispondenza())));
											} else {
												int secondIDConnection = getContatore();
												if (!conversioneIDConnection.containsKey(dtc.getIDCorrispondenza()))
													conversioneIDConnection.put(dtc.getIDCorrispondenza(), secondIDConnection);
												x121.element("connection", x1211 -> {
													x1211.attribute("id", secondIDConnection);
													x1211.element("id", v -> v.writeText(String.valueOf(dtc.getIDCorrispondenza())));
													// The location is written as text holding the
													// location's XML id, not the model id.
													x1211.element("location", v -> v.writeText(String.valueOf(conversioneIDLocalita.get(dtc.idLocalita))));
												});
											}
										});
										passaggiArrivoInseriti.add(trenoPassaggio.getPassaggio());
										break;
									}
								}
							}
							// Same handling for trains leaving the correspondence, sharing the
							// connection ids with the arrival side.
							for (TrenoPassaggioCorrispondenza trenoPassaggio : dtc.idTreniInPartenza) {
								if (trenoPassaggio.getIDTreno().equals(riferimentoTreno)) {
									if (!passaggiPartemzaInseriti.contains(trenoPassaggio.getPassaggio()) && trenoPassaggio.getPassaggio() == d.passaggio) {
										x12.element("departureCorrespondence", x122 -> {
											x122.attribute("id", getContatore());
											x122.element("timingPoint", o -> o.attribute("reference", secondIDTiming));

											if (conversioneIDConnection.containsKey(dtc.getIDCorrispondenza())) {
												x122.element("connection", o -> o.attribute("reference", conversioneIDConnection.get(dtc.getIDCorrispondenza())));
											} else {
												int secondIDConnection = getContatore();
												if (!conversioneIDConnection.containsKey(dtc.getIDCorrispondenza()))
													conversioneIDConnection.put(dtc.getIDCorrispondenza(), secondIDConnection);
												x122.element("connection", x1211 -> {
													x1211.attribute("id", secondIDConnection);
													x1211.element("id", v -> v.writeText(String.valueOf(dtc.getIDCorrispondenza())));
													x1211.element("location", v -> v.writeText(String.valueOf(conversioneIDLocalita.get(dtc.idLocalita))));
												});
											}
										});

										passaggiPartemzaInseriti.add(trenoPassaggio.getPassaggio());
										break;
									}
								}
							}
						}
					});
			});
		});
	}

	private String tipoPassaggioToMovementType(TipoPassaggio tipoPassaggio) {
		// Checks run in this order, so a passage that is both a stop and a departure is written as
		// STOP.
		if (tipoPassaggio.isFermata())
			return "STOP";
		if (tipoPassaggio.isTransito())
			return "PASS";
		if (tipoPassaggio.isPartenza())
			return "DEPARTURE";
		if (tipoPassaggio.isArrivo())
			return "ARRIVAL";
		// Returned when no case matches.
		return "ERRROR";
	}

	List<String> getWarnings() {
		List<String> warnings = new ArrayList<>();
		// Names are joined with commas, e.g. two stations give a single message listing both; with
		// none recorded the list is empty.
		if (!idLocalitaLayoutStazioneMancante.isEmpty()) {
			String idsStationsMissingLayout = "";
			for (Integer id : idLocalitaLayoutStazioneMancante) {
				idsStationsMissingLayout += (idsStationsMissingLayout.isEmpty() ? "" : ", ") + interfacciaOrario.getInfrastructure().getLocationName(id, tipoCodice.getID());
			}
			warnings.add(MessageFormat.format(testi.getString("MissingStationLayout"), idsStationsMissingLayout));
		}

		return warnings;
	}

	void clearWarnings() {
		// Needed between exports, since serialize keeps adding to this list.
		idLocalitaLayoutStazioneMancante.clear();
	}

}
