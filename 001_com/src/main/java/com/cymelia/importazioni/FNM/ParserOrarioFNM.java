/*
 * Imports a planned train timetable and the matching actual running data (delays and platforms)
 * from JSON files into the timetable model and the "tblCircolato" table. The outer object builds
 * its lookup caches once, at construction: station codes, "station/platform" codes, and train UIDs
 * read from train notes. Per-day parsers created by creaParserGiornaliero share these caches.
 * Within one day parser, parseOrario has to run before parseAndamenti or parseBinari. It fills the
 * table from each train's stop progressive to its position in the route, which the other two look
 * up. The running-data imports go through parse, which batches inserts inside one transaction, and
 * parseAndamenti then reconciles delays at transit points with fixTransiti.
 */
package com.cymelia.importazioni.FNM;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.tasks.ProgressUpdater;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiScenario;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipException;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.impossibl.postgres.utils.guava.Strings;
import com.cymelia.database.SaveResult;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.importazioni.DatiScostamento;
import com.cymelia.importazioni.FNM.json.AndamentoTreno;
import com.cymelia.importazioni.FNM.json.BinarioTreno;
import com.cymelia.importazioni.FNM.json.LocalitaTraccia;
import com.cymelia.importazioni.FNM.json.OrarioPianificato;
import com.cymelia.importazioni.FNM.json.Traccia;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.TipoPassaggio;
import java.sql.PreparedStatement;
import java.sql.Types;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
public class ParserOrarioFNM {
	protected final ResourceBundle testi;
	
	protected final Connection con;
	protected final InterfacciaOrario interfacciaOrario;
	protected final ParserOrarioFNMParametri parametri;
	protected final DatiScenario datiScenario;
	/**
	 * Route planner used by creaPercorso to extend a route from its last locality to the next one
	 * listed in the file.
	 */
	protected final RoutePlanner umpt;
	
	/**
	 * Read once from the parameters; only publish checks it, while publishImportant always
	 * forwards to the sink.
	 */
	private final boolean verbose;
	protected final ProgressUpdater progressUpdater;
	protected final Consumer<Object[]> eventSink;
	
	/**
	 * Maps each locality's description, in the configured locality code type, to its id. It is
	 * filled only in the constructor, so localities added later are unknown to the import. With
	 * HashMap.put, a description shared by two localities keeps the last one seen.
	 */
	final Map<String, Integer> codiceLocalitaToIdCache = new HashMap<>();
	/**
	 * Key is the locality description, a slash and the platform description, for example "S01/2",
	 * matching the codiceImpianto + "/" + binario keys built when reading files.
	 */
	final Map<String, Integer> codiceLocalitaBinarioToIdCache = new HashMap<>();
	/**
	 * Sorted keys with a hash set of values: one UID can map to several trains with different
	 * routes, while adding the same train twice for a UID keeps one entry.
	 */
	final Multimap<String, TrenoRiferimento> uidToIdCache = MultimapBuilder.treeKeys().hashSetValues().build();
	
	private static final String INSERT_PARTENZA = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"DifferenzaPartenza\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaPartenza\"=?;";
			
	private static final String INSERT_ARRIVO = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"DifferenzaArrivo\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" + 
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaArrivo\"=?;";

	private static final String INSERT_BINARIO = "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", " + 
			"\"IDBinarioStazione\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" +
			"ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"IDBinarioStazione\"=?;";

	private static final String FIX_TRANSITI = "UPDATE \"tblCircolato\" \n" + 
			"SET \"DifferenzaPartenza\" = (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2, " +
			"\"DifferenzaArrivo\" =  (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2 \n" +
			"WHERE \"IDScenario\" = ? AND \"TipoPassaggio\" = 'T' AND (\"DifferenzaPartenza\" <> \"DifferenzaArrivo\" OR \"DifferenzaPartenza\" IS NULL OR \"DifferenzaArrivo\" IS NULL);";
	
	/**
	 * Outcome of importing one track, counted by parseOrario. CREATO means a new train, UNITO
	 * means the day was added to an existing similar train, SALTATO means no interesting locality,
	 * and ERRORE covers a route that could not be built or an exception.
	 */
	public enum EsitoImportaTreno {
		CREATO, UNITO, SALTATO, ERRORE;
	}
	
	public ParserOrarioFNM(ParserOrarioFNMParametri parametri,
			DatiScenario datiScenario, 
			InterfacciaOrario interfacciaOrario,
			Connection con,
			ProgressUpdater progressUpdater,
			Consumer<Object[]> eventSink){
		this.parametri = parametri;
		this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.FNM.testi", TrenoMain.lingua);
		this.interfacciaOrario = interfacciaOrario;
		this.con = con;
		this.umpt = new RoutePlanner(interfacciaOrario);
		this.datiScenario = datiScenario;
		
		this.progressUpdater = progressUpdater;
		this.eventSink = eventSink;
		
		verbose = parametri.isVerboseLog();
		
		// Both caches are keyed by the descriptions chosen in the parameters, so the code types
		// must be set before construction.
		for (DatiLocalita localita : interfacciaOrario.getStations().getLocalities().values()) {
			String descrizione = localita.getDescrizione(parametri.getTipoCodiceLocalita());
			
			this.codiceLocalitaToIdCache.put(descrizione, localita.idLocalita);
			
			for (DatiBinario binario : interfacciaOrario.getStations().getBinari(localita.idLocalita).values()) {
				String descrizioneBinario = binario.getDescrizione(parametri.getTipoCodiceBinario());				
				this.codiceLocalitaBinarioToIdCache.put(descrizione + "/" + descrizioneBinario, binario.idBinario);
			}
		}
		
		for (TrenoRiferimento trenoRiferimento : interfacciaOrario.getTrains().getTrainReferences()) {
			// The note is split on a comma followed by an optional space. For example, "A1, B2,C3"
			// registers the train under A1, B2 and C3.
			for (String uid : interfacciaOrario.getTrains().getNoteTreno(trenoRiferimento).split(", ?")) {
				this.uidToIdCache.put(uid, trenoRiferimento);
			}
		}
	}

	/**
	 * Lets parse run a flush of prepared statements that throws the checked SQLException, which
	 * Runnable cannot declare.
	 */
	@FunctionalInterface
	public static interface BatchExecutor {
		void run() throws SQLException;
	}
	
	final void publish(String... messages) {
		if (verbose) this.eventSink.accept(messages);
	}

	final void publishImportant(String... messages) {
		this.eventSink.accept(messages);
	}
	
	/**
	 * Tries gzip first: GZIPInputStream reads the header on construction and throws ZipException
	 * when the file is not gzip. The file is then reopened from the start as plain text. Both
	 * paths decode as US-ASCII, and the caller owns and must close the returned reader.
	 */
	public static BufferedReader openReader(File f) throws IOException {
		BufferedReader in;
		
		FileInputStream gzipSource = new FileInputStream(f);
		try {
			in = new BufferedReader(new InputStreamReader(new GZIPInputStream(gzipSource), StandardCharsets.US_ASCII));
		} catch (ZipException e) {
			// not gzip-compressed: reopen as plain text
			gzipSource.close();
			in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.US_ASCII));
		}
		return in;
	}
	
	/**
	 * Each day gets its own parser because the day index and the stop-progressive table are per
	 * day, while the caches on this object are shared and keep growing across days.
	 */
	public ParserOrarioGiornalieroFNM creaParserGiornaliero(LocalDate giorno) {
		return new ParserOrarioGiornalieroFNM(this, giorno);
	}

    public static class ParserOrarioGiornalieroFNM {

      private final LocalDate data;
      /**
       * Row is the train UID, column is the stop progressive from the file, and the value is the
       * 1-based position the locality took in the built route. For example, the third locality
       * appended gives 3. Filled only by creaPercorso.
       */
      private final Table<String, Integer, Integer> uidTrenoProgressivoFermataPassaggio;
      final ParserOrarioFNM parser;

      public ParserOrarioGiornalieroFNM(ParserOrarioFNM parser, LocalDate data) {
        this.parser = parser;
        this.uidTrenoProgressivoFermataPassaggio = HashBasedTable.create();

        this.data = data;
      }

      /**
       * Reads the whole file as one OrarioPianificato, imports each track, then saves the
       * timetable once. It returns a summary such as "I: 3, M: 1, S: 0, E: 2". On any exception it
       * logs, publishes the error and returns null.
       */
      public String parseOrario(File file, String fileName) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        try {
          OrarioPianificato datiImportati = objectMapper.readValue(file, OrarioPianificato.class);

          // Progress total is the number of tracks, and step is called once per track whatever its
          // outcome.
          parser.progressUpdater.start("Import " + fileName, datiImportati.getTracce().size());
          try {
            int creati = 0, modificati = 0, saltati = 0, errori = 0;
            for (Traccia traccia : datiImportati.getTracce()) {
              EsitoImportaTreno esito = importaTreno(traccia);
              switch (esito) {
                case CREATO:
                  creati++;
                  break;
                case ERRORE:
                  errori++;
                  break;
                case SALTATO:
                  saltati++;
                  break;
                case UNITO:
                  modificati++;
                  break;
              }
              parser.progressUpdater.step();
            }

            // The model changes from all tracks are persisted in a single save. NESSUNA_MODIFICA
            // counts as success, and any other non-OK result throws, so the inner catch makes the
            // method return null.
            SaveResult esito = parser.interfacciaOrario.salva();

            if (esito != SaveResult.OK) {
              ResourceBundle rb = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);
              switch (esito) {
                case VALORI_VUOTI_NON_PERMESSI:
                  throw new RuntimeException(rb.getString("InterfacciaOrario.valoriVuotiNonPermessi"));
                case NESSUNA_MODIFICA:
                  break;
                default:
                  throw new RuntimeException(rb.getString("InterfacciaOrario.erroreSalvataggioGenerico"));
              }
            }

            return String.format("I: %d, M: %d, S: %d, E: %d", creati, modificati, saltati, errori);
          } catch (Exception e) {
            Logger.getLogger(ParserOrarioFNM.class.getName()).log(Level.SEVERE, "Fatal error reading " + fileName + ": " + e.getMessage(), e);
            parser.publishImportant("Fatal error importing trains from " + fileName + ": " + e.getMessage());
          }
        } catch (Exception e) {
          parser.progressUpdater.finish();
          Logger.getLogger(ParserOrarioFNM.class.getName()).log(Level.SEVERE, "Fatal error reading " + fileName + ": " + e.getMessage(), e);
          parser.publishImportant("Fatal error reading " + fileName + ": " + e.getMessage());
        }

        return null;
      }

      /**
       * Always appends a "#n" suffix, starting at 1, until no train has that number. For example,
       * with "1234#1" taken, "1234" becomes "1234#2", even if plain "1234" is free.
       */
      private String getNumeroTrenoUnivoco(String numeroTreno) {
        int indice = 1;
        String numeroTrenoUnivoco = numeroTreno + "#" + indice++;
        while (parser.interfacciaOrario.getTreni().cercaTreno(numeroTrenoUnivoco) != null)
          numeroTrenoUnivoco = numeroTreno + "#" + indice++;

        return numeroTrenoUnivoco;
      }

      /**
       * Returns true at the first known locality accepted by isLocalitaInteressante. Unknown codes
       * are published each time they are met, and a track with no known locality is skipped.
       */
      private boolean isTracciaInteressante(Traccia traccia) {
        for (LocalitaTraccia localitaTraccia : traccia.getLocalitaTraccia()) {
          String codiceImpianto = localitaTraccia.getImpianto();

          if (!parser.codiceLocalitaToIdCache.containsKey(codiceImpianto))
            parser.publishImportant("Orario " + data + ", località sconosciuta: " + codiceImpianto);

          Integer idLocalita = parser.codiceLocalitaToIdCache.get(codiceImpianto);

          if (idLocalita != null && parser.parametri.isLocalitaInteressante(idLocalita))
            return true;
        }

        return false;
      }

      /**
       * A track that fails the interest check is skipped before any route is built, so its stops
       * never enter the stop-progressive table.
       */
      private EsitoImportaTreno importaTreno(Traccia traccia) {
        if (!isTracciaInteressante(traccia))
          return EsitoImportaTreno.SALTATO;

        TrenoRiferimento treno = null;

        try {
          // Day index of the calendar for midnight of this date in the system time zone. It is
          // used directly as an index into the occurrence arrays.
          int giornata = parser.interfacciaOrario.getCalendario().giornoDaData(Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant()));
          String uidTreno = traccia.getTreno().getUid();
          String numeroTreno = traccia.getTreno().getNt().toString();
          String categoria = traccia.getCategoria();

          // A null route means the problem was already published by creaPercorso.
          LinkedList<DatiPercorsoLocalita> percorso = creaPercorso(uidTreno, categoria, traccia.getLocalitaTraccia());
          if (percorso == null)
            return EsitoImportaTreno.ERRORE;

          // Merges with the first existing train of the same UID whose route matches. The day's
          // flag is set in every one of its periodicities, and the list is written back.
          for (TrenoRiferimento treno2 : parser.uidToIdCache.get(uidTreno)) {
            if (percorsoSimile(parser.interfacciaOrario.getTreni().getPercorso(treno2), percorso)) {
              LinkedList<DatiPeriodicitaTreno> periodicita = parser.interfacciaOrario.getTreni().getPeriodicita(treno2);
              for (DatiPeriodicitaTreno dp : periodicita)
                dp.occorrenze[giornata] = true;
              parser.interfacciaOrario.getTreni().impostaPeriodicita(treno2, periodicita);
              return EsitoImportaTreno.UNITO;
            }
          }

          // The new train gets a unique number derived from the file's train number, and the UID
          // is then stored through impostaNumeroTreno.
          treno = parser.interfacciaOrario.getTreni().creaTreno(getNumeroTrenoUnivoco(numeroTreno), percorso);
          parser.interfacciaOrario.getTreni().impostaNumeroTreno(treno, uidTreno);
          // A category code not found in the registry leaves the train without a category instead
          // of failing.
          IDatiCategoriaTreno categoriaTreno = parser.interfacciaOrario.getAnagrafiche().getCategorieTreno().cercaPerCodice(parser.parametri.getTipoCodiceCategoria(),
              categoria);
          if (categoriaTreno != null)
            parser.interfacciaOrario.getTreni().impostaCategoria(treno, categoriaTreno.getID());
          // Registering the new train lets later tracks with the same UID, in this file or on
          // later days, be merged into it.
          parser.uidToIdCache.put(uidTreno, treno);

          LinkedList<DatiPeriodicitaTreno> periodicita = new LinkedList<>();
          // Occurrence array spans the scenario length with only this day set. A day index at or
          // beyond durata throws here, and the catch removes the train.
          boolean[] occorrenze = new boolean[parser.datiScenario.durata];
          Arrays.fill(occorrenze, false);
          occorrenze[giornata] = true;
          periodicita.add(new DatiPeriodicitaTreno(treno, 1, occorrenze));
          parser.interfacciaOrario.getTreni().impostaPeriodicita(treno, periodicita);

          return EsitoImportaTreno.CREATO;
        } catch (Exception e) {
          Logger.getLogger(ParserOrarioFNM.class.getName()).log(Level.SEVERE, null, e);
          // A train created before the failure is removed so a half-built train does not stay in the
          // timetable.
          if (treno != null)
              parser.interfacciaOrario.getTreni().eliminaTreno(treno);

          parser.publishImportant("Orario " + data + ", impossibile salvare " + traccia.getTreno().getUid() + ": " + e.getMessage());

          return EsitoImportaTreno.ERRORE;
        }
      }

      /**
       * Builds the route from the file's localities in order. Unknown codes and stops with neither
       * arrival nor departure time are skipped with a message. The first usable locality starts
       * the list, and each later one is reached through the route planner. It returns null when
       * the planner fails or fewer than two localities remain.
       */
      private LinkedList<DatiPercorsoLocalita> creaPercorso(String uidTreno, String categoria,
          List<LocalitaTraccia> localitaTraccia) {
        LinkedList<DatiPercorsoLocalita> percorsoTreno = new LinkedList<>();

        for (LocalitaTraccia localitaTr : localitaTraccia) {
          String codiceImpianto = localitaTr.getImpianto();

          if (!parser.codiceLocalitaToIdCache.containsKey(codiceImpianto)) {
            parser.publishImportant("Orario " + data + ", località sconosciuta: " + codiceImpianto);
            continue;
          }

          if (localitaTr.getArrivoSecondi() == null && localitaTr.getPartenzaSecondi() == null) {
            parser.publishImportant("Orario " + data + ", treno " + uidTreno + ", orari mancanti a " + codiceImpianto);
            continue;
          }

          Integer idLocalita = parser.codiceLocalitaToIdCache.get(codiceImpianto);

          if (percorsoTreno.isEmpty()) {
            DatiPercorsoLocalita pl = new DatiPercorsoLocalita();
            pl.idLocalita = idLocalita;
            percorsoTreno.add(pl);
          } else {
            // Extends the route by distance, using the strict mode from the parameters. After OK,
            // the code treats getLast() as the locality just reached.
            RouteResult risultatoProseguimento = parser.umpt.proseguiPercorso(percorsoTreno, idLocalita, PathMetric.DISTANZA_PERCORSA, null,
                parser.parametri.isModoRigoroso());

            // Any non-OK result abandons the whole route. Only the two reachability failures get a
            // message naming both localities.
            if (risultatoProseguimento != RouteResult.OK) {
              if (risultatoProseguimento == RouteResult.LOCALITA_NON_RAGGIUNGIBILE
                  || risultatoProseguimento == RouteResult.PERCORSO_NON_TROVATO) {
                int idLocalitaPrecedente = percorsoTreno.getLast().idLocalita;
                String nomeLocalitaPrecedente = parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(idLocalitaPrecedente,
                    parser.parametri.getIdTipoCodiceLocalita());
                String nomeLocalita = parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(idLocalita, parser.parametri.getIdTipoCodiceLocalita());
                parser.publishImportant(String.format("Orario %s, errore percorso treno %s, località non collegate: %s - %s", data,
                    uidTreno, nomeLocalitaPrecedente, nomeLocalita));
              }

              return null;
            }
          }

          // The times from the file are written on the reached locality and marked as not
          // interpolated. percorsoSimile relies on this mark to compare only these entries.
          percorsoTreno.getLast().orarioInterpolato = false;
          percorsoTreno.getLast().oraArrivo = localitaTr.getArrivoSecondi();
          percorsoTreno.getLast().oraPartenza = localitaTr.getPartenzaSecondi();
          percorsoTreno.getLast().tipoPassaggio = localitaTr.isFermata() ? TipoPassaggio.FERMATA : TipoPassaggio.TRANSITO;
          // A missing time is copied from the other, so an origin with only a departure at 28800
          // also gets arrival 28800. The check above guarantees at least one is present.
          if (percorsoTreno.getLast().oraArrivo == null)
            percorsoTreno.getLast().oraArrivo = percorsoTreno.getLast().oraPartenza;
          if (percorsoTreno.getLast().oraPartenza == null)
            percorsoTreno.getLast().oraPartenza = percorsoTreno.getLast().oraArrivo;
          // Records the position now, before interpolation and arc selection, so it must stay
          // aligned with how the route list is stored.
          uidTrenoProgressivoFermataPassaggio.put(uidTreno, localitaTr.getProgFerm(), percorsoTreno.size());

          String binario = localitaTr.getBinario();
          // An empty platform or "X" is ignored. An unknown platform is reported and the field is
          // set to null, since the map lookup misses.
          if (!Strings.isNullOrEmpty(binario) && !"X".equals(binario)) {
            if (!parser.codiceLocalitaBinarioToIdCache.containsKey(codiceImpianto + "/" + binario))
              parser.publishImportant("Orario " + data + ", binario sconosciuto: " + codiceImpianto + "/" + binario);

            percorsoTreno.getLast().idBinarioPiazzamento = parser.codiceLocalitaBinarioToIdCache.get(codiceImpianto + "/" + binario);
          }
        }

        TravelTimeInterpolator.interpolateRouteTimes(parser.interfacciaOrario, percorsoTreno, true, false);

        // Problems found by the check are only published with the UID prefix; they do not stop the
        // route from being returned.
        parser.interfacciaOrario.getTreni().controllaPercorso(null, percorsoTreno, (String messaggio) -> {
          parser.publishImportant(uidTreno + ": " + messaggio);
        });

        if (percorsoTreno.size() < 1) {
          parser.publishImportant("Orario " + data + ", treno " + uidTreno + ", nessuna località");
          return null;
        } else if (percorsoTreno.size() < 2) {
          parser.publishImportant("Orario " + data + ", treno " + uidTreno + ", solo una località: "
              + parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(percorsoTreno.getFirst().idLocalita, parser.parametri.getIdTipoCodiceLocalita()));
          return null;
        }

        // For each consecutive pair, chooses the arc leaving the first locality toward the second,
        // overriding the one the planner set.
        for (Pair<DatiPercorsoLocalita> pair : PairIterable.from(percorsoTreno)) {
          DatiPercorsoLocalita a = pair.getFirst();
          DatiPercorsoLocalita b = pair.getSecond();

          a.datiPercorsoArco.idArco = getIdArco(a, b, categoria);
        }

        return percorsoTreno;
      }

      /**
       * Picks an arc from a to b in three steps. The first is an arc whose line description, split
       * on '#', contains the category exactly. The second is an arc whose own description contains
       * it. Otherwise the arc already on a is kept. For example, line description "R#RE" matches
       * category "RE" but not "REG". Each pair scans all arcs up to twice.
       */
      private int getIdArco(DatiPercorsoLocalita a, DatiPercorsoLocalita b, String categoria) {
        int localitaA = a.idLocalita, localitaB = b.idLocalita;

        // Primo tentativo: cerchiamo un arco associato ad una linea la cui descrizione contenga la categoria.
        // Questi hanno priorità sugli altri.
        for (DatiArco arco : parser.interfacciaOrario.getInfrastruttura().getArchi().values()) {
          if (arco.idLocalitaProvenienza == localitaA && arco.idLocalitaDestinazione == localitaB) {
            if (arco.idLinea != null) {
              for (String tipo : parser.interfacciaOrario.getInfrastruttura().getLinea(arco.idLinea).getDescrizione(parser.parametri.getTipoCodiceLinea())
                  .split("#"))
                if (tipo.equals(categoria))
                  return arco.idArco;
            }
          }
        }

        // Secondo tentativo: cerchiamo un arco la cui descrizione corrisponda ad una delle tipologie
        // supportate. Fallito anche questo, fallback sull'arco scelto da UMPT.
        for (DatiArco arco : parser.interfacciaOrario.getInfrastruttura().getArchi().values()) {
          if (arco.idLocalitaProvenienza == localitaA && arco.idLocalitaDestinazione == localitaB) {
            for (String tipo : arco.getDescrizione(parser.parametri.getTipoCodiceLinea()).split("#"))
              if (tipo.equals(categoria))
                return arco.idArco;
          }
        }

        return a.datiPercorsoArco.idArco;
      }

      /**
       * Walks both routes in parallel, skipping interpolated entries. Each pair must share the
       * locality, the transit or stop type, and arrival and departure within oreSimili. The routes
       * match only if both run out together, so an extra stop on either side means a different
       * train.
       */
      private boolean percorsoSimile(LinkedList<DatiPercorsoLocalita> listaA, LinkedList<DatiPercorsoLocalita> listaB) {
        if (listaA == null || listaB == null)
          throw new IllegalStateException();

        Iterator<DatiPercorsoLocalita> itNuovo = listaA.iterator();
        Iterator<DatiPercorsoLocalita> itVecchio = listaB.iterator();
        while (itNuovo.hasNext() && itVecchio.hasNext()) {
          DatiPercorsoLocalita percorsoLocalitaNuovo = itNuovo.next();
          DatiPercorsoLocalita percorsoLocalitaVecchio = itVecchio.next();

          while (percorsoLocalitaNuovo.orarioInterpolato)
            percorsoLocalitaNuovo = itNuovo.next();
          while (percorsoLocalitaVecchio.orarioInterpolato)
            percorsoLocalitaVecchio = itVecchio.next();

          if (percorsoLocalitaNuovo.idLocalita != percorsoLocalitaVecchio.idLocalita)
            return false;
          else if (percorsoLocalitaNuovo.tipoPassaggio.isTransito() != percorsoLocalitaVecchio.tipoPassaggio.isTransito())
            return false;
          else if (!oreSimili(percorsoLocalitaNuovo.oraArrivo, percorsoLocalitaVecchio.oraArrivo))
            return false;
          else if (!oreSimili(percorsoLocalitaNuovo.oraPartenza, percorsoLocalitaVecchio.oraPartenza))
            return false;
        }

        // True only when both iterators are exhausted at the same time.
        return !(itNuovo.hasNext() || itVecchio.hasNext());
      }

      /**
       * Two null times match, one null does not, and otherwise the times match if they differ by
       * less than 60 seconds. So 59 matches and 60 does not.
       */
      boolean oreSimili(Integer a, Integer b) {
        if (a == null && b == null)
          return true;
        else if (a == null || b == null)
          return false;
        else if (a.equals(b))
          return true;
        else if (Math.abs(a - b) < 60)
          return true;
        else
          return false;
      }

      /**
       * One statement updates the departure delay and one the arrival delay. The batch flush runs
       * both, and fixTransiti runs after parse returns, whatever its outcome.
       */
      protected void parseAndamenti(File file, String fileName) {
        try (
            PreparedStatement statementPartenza = parser.con.prepareStatement(
                "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaPartenza\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" +
                    "ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaPartenza\"=?;");
            PreparedStatement statementArrivo = parser.con.prepareStatement(
                "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"DifferenzaArrivo\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n" +
                    "ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"DifferenzaArrivo\"=?;")) {
          parse(file, fileName, AndamentoTreno.class, (AndamentoTreno treno) -> processaAndamentoTreno(treno, statementPartenza, statementArrivo),
              () -> {
                statementPartenza.executeBatch();
                statementArrivo.executeBatch();
              });

          fixTransiti();
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      }

      /**
       * Uses the first train with this UID that runs on this day. It maps the stop progressive to
       * the route position, checks that the locality agrees, and batches actual minus planned
       * time: planned 36000 and actual 36180 give 180. It returns true only when a row was
       * batched, which drives parse's batch count.
       */
      private boolean processaAndamentoTreno(AndamentoTreno andamento, PreparedStatement statementPartenza, PreparedStatement statementArrivo) {
        int giornata = parser.interfacciaOrario.getCalendario().giornoDaData(Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        String uid = andamento.getTreno().getUid();
        String codiceImpianto = andamento.getImpianto();

        if (!parser.codiceLocalitaToIdCache.containsKey(codiceImpianto)) {
          parser.publishImportant("Andamento " + data + ", località sconosciuta: " + codiceImpianto);
          return false;
        }

        int idLocalita = parser.codiceLocalitaToIdCache.get(codiceImpianto);

        // Every check inside returns on failure, so only the first running train and periodicity
        // found are ever examined.
        for (TrenoRiferimento treno : parser.uidToIdCache.get(uid)) {
          for (DatiPeriodicitaTreno periodicita : parser.interfacciaOrario.getTreni().getPeriodicita(treno)) {
            if (periodicita.occorrenze[giornata]) {
              LinkedList<DatiPercorsoLocalita> percorso = parser.interfacciaOrario.getTreni().getPercorso(treno);

              if (!uidTrenoProgressivoFermataPassaggio.contains(uid, andamento.getProgFerm())) {
                parser.publishImportant(
                    String.format("Andamento %s, treno %s, Progressivo Fermata non trovato: %s", data, uid, andamento.getProgFerm()));
                return false;
              }

              int passaggio = uidTrenoProgressivoFermataPassaggio.get(uid, andamento.getProgFerm());
              // A position of -1 moves on to the next periodicity instead of failing.
              if (passaggio == -1)
                continue;
              if (passaggio > percorso.size()) {
                System.out.println("xxx;");
              }
              // Positions are 1-based, hence the minus one.
              DatiPercorsoLocalita localita = percorso.get(passaggio - 1);
              if (idLocalita != localita.idLocalita) {
                parser.publishImportant(String.format("Andamento %s, treno %s, localita non concorde, atteso %s, trovato %s", data, uid,
                    parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(idLocalita, parser.parametri.getIdTipoCodiceLocalita()),
                    parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(localita.idLocalita, parser.parametri.getIdTipoCodiceLocalita())));
                return false;
              }

              // The planned time is the departure or the arrival, according to the record's flag.
              // Without it no difference can be computed.
              Integer orarioPrevisto = andamento.isPartenza() ? localita.oraPartenza : localita.oraArrivo;
              if (orarioPrevisto == null)
                return false;

              DatiScostamento ds = new DatiScostamento();
              ds.idTreno = treno.getIDTreno();
              ds.passaggio = passaggio;
              ds.partenza = andamento.isPartenza();
              ds.giornata = giornata;
              ds.differenza = andamento.getOrario() - orarioPrevisto;
              ds.tipoPassaggio = localita.tipoPassaggio;

              try {
                batchStatementScostamenti(ds, andamento.isPartenza() ? statementPartenza : statementArrivo);
              } catch (SQLException e) {
                Logger.getLogger("mainLogger").log(Level.SEVERE,
                    "Passaggio: " + ds.passaggio + " treno coinvolto: " + ds.idTreno + " giornata " + ds.giornata, e);
                parser.publishImportant(String.format("Andamento %s, treno %s (%s), errore salvataggio andamenti: %s", data, uid,
                    parser.interfacciaOrario.getTreni().getNumeroTreno(treno), e.getLocalizedMessage()));
                return false;
              }

              return true;
            }
          }
        }

        return false;
      }

      /**
       * Same flow as parseAndamenti with a single statement that writes the platform, and no
       * transit fix afterward.
       */
      protected void parseBinari(File file, String fileName) {
        try (
            PreparedStatement statement = parser.con.prepareStatement(
                "INSERT INTO \"tblCircolato\" (\"IDTreno\", \"Passaggio\", \"Giornata\", \"IDBinarioStazione\", \"IDScenario\", \"TipoPassaggio\") VALUES (?, ?, ?, ?, ?, ?)\n"
                    + "ON CONFLICT (\"IDTreno\", \"Passaggio\", \"Giornata\") DO UPDATE SET \"IDBinarioStazione\"=?;")) {
          parse(file, fileName, BinarioTreno.class, (BinarioTreno treno) -> processaBinarioTreno(treno, statement),
              () -> {
                statement.executeBatch();
              });
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      }

      /**
       * Locates the passage exactly as processaAndamentoTreno does, then writes the platform. An
       * empty platform, "X" or an unknown platform leaves idBinarioPiazzamento null, which is
       * stored as SQL NULL.
       */
      private boolean processaBinarioTreno(BinarioTreno binario, PreparedStatement statement) {
        int giornata = parser.interfacciaOrario.getCalendario().giornoDaData(Date.from(data.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        String uid = binario.getTreno().getUid();
        String codiceImpianto = binario.getImpianto();

        if (!parser.codiceLocalitaToIdCache.containsKey(codiceImpianto)) {
          parser.publishImportant("Binari " + data + ", località sconosciuta: " + codiceImpianto);
          return false;
        }

        int idLocalita = parser.codiceLocalitaToIdCache.get(codiceImpianto);

        for (TrenoRiferimento treno : parser.uidToIdCache.get(uid)) {
          for (DatiPeriodicitaTreno periodicita : parser.interfacciaOrario.getTreni().getPeriodicita(treno)) {
            if (periodicita.occorrenze[giornata]) {
              LinkedList<DatiPercorsoLocalita> percorso = parser.interfacciaOrario.getTreni().getPercorso(treno);

              if (!uidTrenoProgressivoFermataPassaggio.contains(uid, binario.getProgFerm())) {
                parser.publishImportant(
                    String.format("Binari %s, treno %s, Progressivo Fermata non trovato: %s", data, uid, binario.getProgFerm()));
                return false;
              }

              int passaggio = uidTrenoProgressivoFermataPassaggio.get(uid, binario.getProgFerm());
              if (passaggio == -1)
                continue;
              DatiPercorsoLocalita localita = percorso.get(passaggio - 1);
              if (idLocalita != localita.idLocalita) {
                parser.publishImportant(String.format("Binari %s, treno %s, localita non concorde, atteso %s, trovato %s", data, uid,
                    parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(idLocalita, parser.parametri.getIdTipoCodiceLocalita()),
                    parser.interfacciaOrario.getInfrastruttura().getCodiceLocalita(localita.idLocalita, parser.parametri.getIdTipoCodiceLocalita())));
                return false;
              }

              DatiScostamento ds = new DatiScostamento();
              ds.idTreno = treno.getIDTreno();
              ds.passaggio = passaggio;
              ds.giornata = giornata;
              ds.tipoPassaggio = localita.tipoPassaggio;

              String nomeBinario = binario.getBinario();
              if (!Strings.isNullOrEmpty(nomeBinario) && !"X".equals(nomeBinario)) {
                if (!parser.codiceLocalitaBinarioToIdCache.containsKey(codiceImpianto + "/" + nomeBinario))
                  parser.publishImportant(
                      "Binari " + data + ", treno " + uid + ", binario sconosciuto: " + codiceImpianto + "/" + nomeBinario);

                ds.idBinarioPiazzamento = parser.codiceLocalitaBinarioToIdCache.get(codiceImpianto + "/" + nomeBinario);
              }

              try {
                batchStatementBinari(ds, statement);
              } catch (SQLException e) {
                Logger.getLogger("mainLogger").log(Level.SEVERE,
                    "Passaggio: " + ds.passaggio + " treno coinvolto: " + ds.idTreno + " giornata " + ds.giornata, e);
                parser.publishImportant(String.format("Binari %s, treno %s, errore salvataggio andamenti: %s", data, uid,
                    e.getLocalizedMessage()));
                return false;
              }

              return true;
            }
          }
        }

        return false;
      }

      /**
       * Parameters 1 to 6 are the inserted values and 7 is the ON CONFLICT update value.
       * TipoPassaggio is stored as the first letter of the enum name, so TRANSITO becomes "T",
       * which fixTransiti filters on.
       */
      void batchStatementScostamenti(DatiScostamento ds, PreparedStatement statement) throws SQLException {
        statement.clearParameters();
        statement.setInt(1, ds.idTreno);
        statement.setInt(2, ds.passaggio);
        statement.setInt(3, ds.giornata);
        statement.setInt(4, ds.differenza);
        statement.setInt(5, parser.datiScenario.idScenario);
        statement.setString(6, ds.tipoPassaggio.name().substring(0, 1));
        statement.setInt(7, ds.differenza);
        statement.addBatch();
      }

      /**
       * A null platform is written as SQL NULL in both the insert and the update, so an existing
       * row has its platform cleared.
       */
      void batchStatementBinari(DatiScostamento ds, PreparedStatement statement) throws SQLException {
        statement.clearParameters();
        statement.setInt(1, ds.idTreno);
        statement.setInt(2, ds.passaggio);
        statement.setInt(3, ds.giornata);
        if (ds.idBinarioPiazzamento != null) {
          statement.setInt(4, ds.idBinarioPiazzamento);
          statement.setInt(7, ds.idBinarioPiazzamento);
        } else {
          statement.setNull(4, Types.INTEGER);
          statement.setNull(7, Types.INTEGER);
        }
        statement.setInt(5, parser.datiScenario.idScenario);
        statement.setString(6, ds.tipoPassaggio.name().substring(0, 1));
        statement.addBatch();
      }

      /**
       * Reads the whole file as a JSON array of T and processes it in one transaction with
       * autocommit off. Every 10000 accepted items the statements are flushed; a final flush and a
       * commit follow the loop. A failure there rolls back and returns, and the autocommit setting
       * is restored in every case.
       */
      protected <T> void parse(File file, String fileName, Class<T> classe, Predicate<T> processaOggetto,
          BatchExecutor batchExecutor) {
        long startTime = System.currentTimeMillis();
        int recordIn = 0, recordOut = 0;
        try {
          boolean oldAutocommit = parser.con.getAutoCommit();
          try {
            parser.con.setAutoCommit(false);

            int currentBatch = 0, batchSize = 10000;
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            List<T> andamenti = mapper.readValue(file, mapper.getTypeFactory().constructCollectionType(List.class, classe));
            parser.progressUpdater.start("Import " + fileName, andamenti.size());
            try {
              for (T andamento : andamenti) {
                // The value passed is the count before the increment, so progress lags one item
                // until the final setProgress.
                parser.progressUpdater.setProgress(recordIn++);
                try {

                  if (processaOggetto.test(andamento)) {
                    recordOut++;
                    currentBatch++;

                    if (currentBatch >= batchSize) {
                      batchExecutor.run();
                      currentBatch = 0;
                    }
                  }
                } catch (Exception e) {
                  parser.publishImportant("Error reading item " + andamento);
                }
              }

              batchExecutor.run();

              parser.con.commit();

              parser.progressUpdater.setProgress(recordIn);
            } catch (Exception e) {
              Logger.getLogger(ParserOrarioFNM.class.getName()).log(Level.SEVERE, "Fatal error reading " + fileName + ": " + e.getMessage(), e);
              parser.publishImportant("Fatal error importing actual data from " + fileName + ": " + e.getMessage());
              parser.con.rollback();
              return;
            }
          } finally {
            parser.con.setAutoCommit(oldAutocommit);
          }

          long elapsedTime = System.currentTimeMillis() - startTime;
          // 25000 records out in 5000 ms give 5000 per second. Zero elapsed time reports 0 instead
          // of dividing by zero.
          long recordsPerSecond = elapsedTime == 0 ? 0 : (recordOut * 1000) / elapsedTime;
          parser.publish("Import completed in " + elapsedTime + " millis, " + recordIn + " records in, " + recordOut
              + " records out. " + recordsPerSecond + " records per second");
        } catch (Exception e) {
          parser.progressUpdater.finish();
          Logger.getLogger(ParserOrarioFNM.class.getName()).log(Level.SEVERE, "Fatal error reading " + fileName + ": " + e.getMessage(), e);
          parser.publishImportant("Fatal error reading " + fileName + ": " + e.getMessage());
        }
      }

      /**
       * For this scenario's transit rows where the two delays differ or one is null, both are set
       * to their average, with a null replaced by the other value. Departure 120 and arrival 60
       * give 90 for both, departure null and arrival 60 give 60, and two nulls stay null.
       */
      protected void fixTransiti() {
        parser.progressUpdater.startIndeterminate("Check actual timetable", true);
        try {
          boolean oldAutocommit = parser.con.getAutoCommit();
          try {
            try (
                PreparedStatement statement = parser.con.prepareStatement(
                    "UPDATE \"tblCircolato\" \n"
                        + "SET \"DifferenzaPartenza\" = (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2, "
                        + "\"DifferenzaArrivo\" =  (COALESCE(\"DifferenzaPartenza\", \"DifferenzaArrivo\") + COALESCE(\"DifferenzaArrivo\", \"DifferenzaPartenza\")) / 2 \n"
                        + "WHERE \"IDScenario\" = ? AND \"TipoPassaggio\" = 'T' AND (\"DifferenzaPartenza\" <> \"DifferenzaArrivo\" OR \"DifferenzaPartenza\" IS NULL OR \"DifferenzaArrivo\" IS NULL);")) {
              statement.setInt(1, parser.datiScenario.idScenario);

              statement.executeUpdate();
            }
          } finally {
            parser.con.setAutoCommit(oldAutocommit);
          }
        } catch (SQLException e) {
          parser.publish("FATAL: " + e.getMessage());
          e.printStackTrace();
        }
      }
    }
}
