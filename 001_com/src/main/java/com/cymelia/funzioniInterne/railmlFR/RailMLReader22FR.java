/*
 * Reads a railML file in two phases. First, SAX callbacks fill lookup maps of ocps, categories,
 * periods, train parts and trains. Then creaTreni turns each train, or each train part when there
 * are none, into a timetable train inside one edit session. While parsing, the fields ending in
 * Corrente hold the train part, ocpTT and train being read, so child elements count only inside
 * their parents. Most rejections log an event through rmi and increase ii22.out.nonImportati; a
 * train of another timetable period is skipped without either.
 */
package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.core.bitmask.PathMetric;
import com.cymelia.core.bitmask.RouteResult;
import com.cymelia.core.bitmask.RoutePlanner;
import com.cymelia.core.bitmask.TravelTimeInterpolator;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.DateUtils2;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiScenario;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.TipoPassaggio;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Importa i treni di un file railML 2.2 (variante francese) nell'orario.
 * <p>
 * This is the plainest working form of the reader: a SAX pass collects the ocps, categories,
 * operating periods, train parts (with their ocpsTT and times) and trains (with their train part
 * sequences); then every train, or every train part when the file has no trains, becomes a single
 * train. Ocps are matched to localities by name in the OCP code type, or by code (abbrevation as
 * fallback) in the code code type; categories by name in the category code type; tracks by
 * trackInfo in the track code type. Between two consecutive ocps the route is completed by the
 * RoutePlanner with at most maxPassaggiInterpolati inserted localities, and missing times are
 * interpolated. The operating period's bitMask becomes the periodicity when periodicities are
 * imported. Families are not formed: every train is imported as a single train.
 */
class RailMLReader22FR extends DefaultHandler {

   private final InterfacciaOrario interfacciaOrario;
   private final RailMLImportFR.InformazioniImportazione22 ii22;
   private final RailMLImportFR rmi;
   private final ResourceBundle testi;
   private final String nomeFile;

   /**
    * Maps an ocp id to a locality id, filled only for ocps matched to a locality. An ocp missing
    * here rejects a train unless the train only passes there.
    */
   private final Map<String, Integer> idLocalitaPerOcp = new HashMap<>();
   /**
    * Maps an ocp id to its name, or to its code when it has no name; used only in messages.
    */
   private final Map<String, String> nomeOcp = new HashMap<>();
   /**
    * Maps a category id from the file to the timetable category id, only for categories whose name
    * matched.
    */
   private final Map<String, Integer> idCategoriaPerRef = new HashMap<>();
   private final Map<String, String> nomeCategoria = new HashMap<>();
   private final Map<String, PeriodoOperativo> periodiOperativi = new HashMap<>();
   /**
    * Maps a trimmed timetable period id to its startDate text, used when an operating period has
    * no start date of its own.
    */
   private final Map<String, String> inizioTimetablePeriod = new HashMap<>();
   /**
    * Keyed by train part id in file order, which is the import order when the file has no trains.
    */
   private final Map<String, TrainPart> trainParts = new LinkedHashMap<>();
   private final List<Train> trains = new ArrayList<>();

   /**
    * Built once in the constructor from the chosen code types. They are empty maps when a code
    * type is not set, so nothing matches through them.
    */
   private Map<String, Integer> localitaPerNome;
   private Map<String, Integer> localitaPerCodice;
   private Map<String, Integer> categoriePerNome;

   // elementi aperti
   private TrainPart trainPartCorrente;
   /**
    * Set only between the start and end of an ocpTT inside a train part, so times elements outside
    * one are ignored.
    */
   private OcpTT ocpTTCorrente;
   private Train trainCorrente;
   /**
    * Sequence number of the open trainPartSequence, read by the trainPartRef elements inside it.
    */
   private int sequenzaCorrente;

   private static class PeriodoOperativo {
      String bitMask;
      String startDate;
      String timetablePeriodRef;
   }

   private static class OcpTT {
      String ocpRef;
      String ocpType;
      String trackInfo;
      Integer arrivo;
      Integer partenza;
      boolean orariScelti;
   }

   private static class TrainPart {
      String id;
      String trainNumber;
      String additionalTrainNumber;
      String categoryRef;
      String operatingPeriodRef;
      String timetablePeriodRef;
      final List<OcpTT> ocps = new ArrayList<>();
   }

   private static class Train {
      String id;
      String trainNumber;
      String additionalTrainNumber;
      String type;
      final TreeMap<Integer, List<String>> sequenze = new TreeMap<>();
   }

   enum DirezioneTreno {
      Diretto,
      Inverso;
   }

   private RailMLReader22FR(InterfacciaOrario interfacciaOrario, RailMLImportFR.InformazioniImportazione22 ii22, RailMLImportFR rmi) {
      this.interfacciaOrario = interfacciaOrario;
      this.ii22 = ii22;
      this.rmi = rmi;
      this.testi = ResourceBundle.getBundle("com.cymelia.railml.testi", TrenoMain.lingua);
      this.nomeFile = ii22.file == null ? "" : ii22.file.getName();
      this.localitaPerNome = ii22.tipoCodiceOCP == null ? new HashMap<>()
            : interfacciaOrario.getDatiInfrastruttura().getIdLocalitaPerCodice(ii22.tipoCodiceOCP.getID());
      this.localitaPerCodice = ii22.tipoCodiceCode == null ? new HashMap<>()
            : interfacciaOrario.getDatiInfrastruttura().getIdLocalitaPerCodice(ii22.tipoCodiceCode.getID());
      this.categoriePerNome = new HashMap<>();
      if (ii22.tipoCodiceCategoria != null) {
         // When two categories share a description in the chosen code type, the later one in the
         // list wins.
         for (IDatiCategoriaTreno c : interfacciaOrario.getDatiAnagrafici().getCategorieTreno().getElencoCategorie()) {
            String descrizione = c.getDescrizione(ii22.tipoCodiceCategoria);
            if (descrizione != null) {
               this.categoriePerNome.put(descrizione, c.getID());
            }
         }
      }
   }

   /**
    * Reads the file and imports its trains as one edit batch. Returns false when the file cannot
    * be read or the import was cancelled; the counters of ii22.out say how many trains were
    * imported and skipped.
    */
   static boolean importa(InterfacciaOrario interfacciaOrario, RailMLImportFR.InformazioniImportazione22 ii22, int maxPassaggiInterpolati, RailMLImportFR rmi) {
      RailMLReader22FR reader = new RailMLReader22FR(interfacciaOrario, ii22, rmi);
      try {
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // External entities and DTDs are not loaded, so only the file's own content is parsed.
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         SAXParser saxParser = factory.newSAXParser();
         saxParser.parse(ii22.file, reader);
      } catch (Exception e) {
         // Parse errors and cancellation, which startElement raises as a SAXException, both end
         // here with an event and false, before any train is created.
         rmi.addEvent(reader.nomeFile, e.getMessage());
         return false;
      }
      if (ii22.isAnnullato) {
         return false;
      }
      return reader.creaTreni(maxPassaggiInterpolati);
   }

   private static String nome(String qName) {
      int i = qName.indexOf(':');
      // Drops a namespace prefix, so rail:ocp and ocp are handled alike.
      return i < 0 ? qName : qName.substring(i + 1);
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
      if (ii22.isAnnullato) {
         throw new SAXException("cancelled");
      }
      switch (nome(qName)) {
         case "ocp": {
            String id = a.getValue("id");
            String nome = a.getValue("name");
            // The code attribute is preferred, and abbrevation is taken only when code is absent.
            // The name lookup below runs first, and the code lookup only when the name lookup
            // fails.
            String codice = a.getValue("code") != null ? a.getValue("code") : a.getValue("abbrevation");
            Integer idLocalita = nome == null ? null : localitaPerNome.get(nome);
            if (idLocalita == null && codice != null) {
               idLocalita = localitaPerCodice.get(codice);
            }
            // An ocp without an id can never be referenced, so it is ignored.
            if (id != null) {
               nomeOcp.put(id, nome != null ? nome : codice);
               if (idLocalita != null) {
                  idLocalitaPerOcp.put(id, idLocalita);
               }
            }
            break;
         }
         case "category": {
            String id = a.getValue("id");
            String nome = a.getValue("name");
            if (id != null) {
               nomeCategoria.put(id, nome);
               if (nome != null && categoriePerNome.containsKey(nome)) {
                  idCategoriaPerRef.put(id, categoriePerNome.get(nome));
               }
            }
            break;
         }
         case "timetablePeriod":
            if (a.getValue("id") != null) {
               // The id is trimmed here and again at lookup in occorrenze, so surrounding spaces
               // do not break the match.
               inizioTimetablePeriod.put(a.getValue("id").trim(), a.getValue("startDate"));
            }
            break;
         case "operatingPeriod": {
            if (a.getValue("id") != null) {
               PeriodoOperativo p = new PeriodoOperativo();
               p.bitMask = a.getValue("bitMask");
               p.startDate = a.getValue("startDate");
               p.timetablePeriodRef = a.getValue("timetablePeriodRef");
               periodiOperativi.put(a.getValue("id"), p);
            }
            break;
         }
         case "trainPart":
            // A new trainPart replaces the open one; ocpTT and operatingPeriodRef elements attach
            // to it until its end tag.
            trainPartCorrente = new TrainPart();
            trainPartCorrente.id = a.getValue("id");
            trainPartCorrente.trainNumber = a.getValue("trainNumber");
            trainPartCorrente.additionalTrainNumber = a.getValue("additionalTrainNumber");
            trainPartCorrente.categoryRef = a.getValue("categoryRef");
            trainPartCorrente.timetablePeriodRef = a.getValue("timetablePeriodRef");
            break;
         case "operatingPeriodRef":
            if (trainPartCorrente != null) {
               trainPartCorrente.operatingPeriodRef = a.getValue("ref");
            }
            break;
         case "ocpTT":
            if (trainPartCorrente != null) {
               ocpTTCorrente = new OcpTT();
               ocpTTCorrente.ocpRef = a.getValue("ocpRef");
               ocpTTCorrente.ocpType = a.getValue("ocpType");
               ocpTTCorrente.trackInfo = a.getValue("trackInfo");
            }
            break;
         case "times":
            // Example with scheduled chosen: times without scope, then scope scheduled, then scope
            // actual. The first is stored, the second replaces it and sets orariScelti, and the
            // third is ignored.
            if (ocpTTCorrente != null && !ocpTTCorrente.orariScelti) {
               String scope = a.getValue("scope");
               // The times of the chosen source win; times without scope are taken until those
               // are found.
               if (scope == null || scope.equals(scopeRichiesto())) {
                  ocpTTCorrente.arrivo = secondi(a.getValue("arrival"), a.getValue("arrivalDay"));
                  ocpTTCorrente.partenza = secondi(a.getValue("departure"), a.getValue("departureDay"));
                  ocpTTCorrente.orariScelti = scope != null;
               }
            }
            break;
         case "train":
            trainCorrente = new Train();
            trainCorrente.id = a.getValue("id");
            trainCorrente.trainNumber = a.getValue("trainNumber");
            trainCorrente.additionalTrainNumber = a.getValue("additionalTrainNumber");
            trainCorrente.type = a.getValue("type");
            break;
         case "trainPartSequence":
            if (trainCorrente != null) {
               String sequenza = a.getValue("sequence");
               try {
                  // A missing or unreadable sequence number becomes the count of sequences so far
                  // plus one, so after sequences 1 and 2 it is 3.
                  sequenzaCorrente = sequenza == null ? trainCorrente.sequenze.size() + 1 : Integer.parseInt(sequenza.trim());
               } catch (NumberFormatException e) {
                  sequenzaCorrente = trainCorrente.sequenze.size() + 1;
               }
            }
            break;
         case "trainPartRef":
            if (trainCorrente != null && a.getValue("ref") != null) {
               // Refs with the same sequence number collect in one list, and creaTreni uses only
               // its first entry.
               trainCorrente.sequenze.computeIfAbsent(sequenzaCorrente, k -> new ArrayList<>()).add(a.getValue("ref"));
            }
            break;
         default:
            break;
      }
   }

   @Override
   public void endElement(String uri, String localName, String qName) {
      switch (nome(qName)) {
         case "ocpTT":
            if (trainPartCorrente != null && ocpTTCorrente != null) {
               // The ocp joins its train part only at its end tag, after all its times elements
               // have been read.
               trainPartCorrente.ocps.add(ocpTTCorrente);
            }
            ocpTTCorrente = null;
            break;
         case "trainPart":
            if (trainPartCorrente != null && trainPartCorrente.id != null) {
               // A train part without an id is dropped. A repeated id replaces the earlier part
               // but keeps its place in the insertion order.
               trainParts.put(trainPartCorrente.id, trainPartCorrente);
            }
            trainPartCorrente = null;
            break;
         case "train":
            if (trainCorrente != null) {
               trains.add(trainCorrente);
            }
            trainCorrente = null;
            break;
         default:
            break;
      }
   }

   private String scopeRichiesto() {
      if (ii22.source == RailMLImportFR.Source.actual) {
         return "actual";
      }
      if (ii22.source == RailMLImportFR.Source.calculated) {
         return "calculated";
      }
      // Any source other than actual or calculated asks for scheduled times.
      return "scheduled";
   }

   /**
    * "hh:mm:ss" plus the day offset as seconds from the midnight of the first day; null when the
    * time is missing or not readable.
    */
   private static Integer secondi(String ora, String giorno) {
      if (ora == null || ora.trim().isEmpty()) {
         return null;
      }
      try {
         String[] parti = ora.trim().split(":");
         // Example: 08:15:30 with day 1 gives 8*3600 + 15*60 + 30 + 86400 = 116130. Fractional
         // seconds are floored, and a time without a colon fails on parti[1] and returns null.
         int s = Integer.parseInt(parti[0]) * 3600 + Integer.parseInt(parti[1]) * 60;
         if (parti.length > 2) {
            s += (int) Math.floor(Double.parseDouble(parti[2]));
         }
         if (giorno != null && !giorno.trim().isEmpty()) {
            s += Integer.parseInt(giorno.trim()) * 86400;
         }
         return s;
      } catch (RuntimeException e) {
         return null;
      }
   }

   /**
    * Builds the trains from what was read: each train joins its train parts in sequence order
    * (the first part of each sequence), each train part stands alone when the file has no trains.
    */
   private boolean creaTreni(int maxPassaggiInterpolati) {
      // One planner serves every train of the file with the same limit of inserted localities.
      RoutePlanner planner = new RoutePlanner(interfacciaOrario, maxPassaggiInterpolati);
      rmi.setProgressoMassimo(trains.isEmpty() ? trainParts.size() : trains.size());
      // The edit session is closed in the finally block, also when the loop returns early on
      // cancellation or throws.
      interfacciaOrario.getEditSession().begin();
      try {
         int progresso = 0;
         if (trains.isEmpty()) {
            for (TrainPart tp : trainParts.values()) {
               if (ii22.isAnnullato) {
                  return false;
               }
               rmi.setProgresso(++progresso);
               List<TrainPart> parti = new ArrayList<>();
               parti.add(tp);
               importaTreno(tp.id, tp.trainNumber, tp.additionalTrainNumber, parti, planner);
            }
         } else {
            for (Train t : trains) {
               if (ii22.isAnnullato) {
                  return false;
               }
               rmi.setProgresso(++progresso);
               List<TrainPart> parti = new ArrayList<>();
               boolean completo = true;
               for (List<String> refs : t.sequenze.values()) {
                  // TreeMap order walks the sequences by ascending number. A sequence whose first
                  // ref names no train part rejects the whole train.
                  TrainPart tp = trainParts.get(refs.get(0));
                  if (tp == null) {
                     completo = false;
                     break;
                  }
                  parti.add(tp);
               }
               if (!completo || parti.isEmpty()) {
                  rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.trainPartSequenceMismatch"), t.id));
                  ii22.out.nonImportati++;
                  continue;
               }
               // The train's own numbers win over those of its first part.
               importaTreno(t.id, t.trainNumber != null ? t.trainNumber : parti.get(0).trainNumber,
                     t.additionalTrainNumber != null ? t.additionalTrainNumber : parti.get(0).additionalTrainNumber, parti, planner);
            }
         }
      } finally {
         interfacciaOrario.getEditSession().end();
      }
      return true;
   }

   private void importaTreno(String id, String trainNumber, String additionalTrainNumber, List<TrainPart> parti, RoutePlanner planner) {
      TrainPart prima = parti.get(0);
      // The id replaces the number when numeroTrenoDaID is set. A non-blank additional number,
      // when its option is set, replaces either of them.
      String numero = ii22.numeroTrenoDaID ? id : trainNumber;
      if (ii22.usaNumeroTrenoAggiuntivo && additionalTrainNumber != null && !additionalTrainNumber.trim().isEmpty()) {
         numero = additionalTrainNumber;
      }
      if (numero == null || numero.trim().isEmpty()) {
         rmi.addEvent(nomeFile, testi.getString("RailMLImport.trenoSenzaNumero"));
         ii22.out.nonImportati++;
         return;
      }
      numero = numero.trim();

      // Only the trains of the chosen timetable period.
      PeriodoOperativo periodo = prima.operatingPeriodRef == null ? null : periodiOperativi.get(prima.operatingPeriodRef);
      // A part's own timetable period wins over the one of its operating period. With no period
      // known on either side, the train is not filtered.
      String timetablePeriod = prima.timetablePeriodRef != null ? prima.timetablePeriodRef : (periodo == null ? null : periodo.timetablePeriodRef);
      if (ii22.timetablePeriodRef != null && timetablePeriod != null && !ii22.timetablePeriodRef.trim().equals(timetablePeriod.trim())) {
         // A train of another period returns here without an event or a count.
         return;
      }

      // A number already present in the timetable rejects the train.
      if (interfacciaOrario.getGestoreTreni().getTrainByNumber(numero) != null) {
         rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.trenoGiaPresente"), numero));
         ii22.out.nonImportati++;
         return;
      }

      Integer idCategoria = prima.categoryRef == null ? null : idCategoriaPerRef.get(prima.categoryRef);
      if (idCategoria == null) {
         // The default category is used only when both the force option and a default id are set.
         if (!ii22.forzaImportazioneTreniSenzaCategoria || ii22.idCategoriaPredefinita == null) {
            rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.categoriaTrenoNonTrovata"),
                  prima.categoryRef == null ? numero : nomeCategoria.getOrDefault(prima.categoryRef, prima.categoryRef)));
            ii22.out.nonImportati++;
            return;
         }
         idCategoria = ii22.idCategoriaPredefinita;
      }

      boolean[] occorrenze = null;
      // Periodicity is computed, and can reject the train, only when periodicities are imported;
      // otherwise occorrenze stays null and no periodicity is set.
      if (ii22.importaPeriodicita) {
         occorrenze = occorrenze(periodo, timetablePeriod);
         if (occorrenze == null) {
            rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.trenoSenzaPeriodicita"), numero));
            ii22.out.nonImportati++;
            return;
         }
         if (ii22.skipTreniInattivi && !circola(occorrenze)) {
            rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.trenoSaltatoInattivo"), numero));
            ii22.out.nonImportati++;
            return;
         }
      }

      // The ocps of all the parts; where a part starts at the ocp the previous one ends at, the
      // two are one passage (arrival of the first, departure of the second).
      List<OcpTT> ocps = new ArrayList<>();
      for (TrainPart tp : parti) {
         for (OcpTT o : tp.ocps) {
            // Example: part A ends at ocp X arriving at 36000 and part B starts at X departing at
            // 36300, so they become one stop at X with arrival 36000 and departure 36300. The
            // merged ocp is a new object, so the parts' own lists stay unchanged.
            if (!ocps.isEmpty() && ocps.get(ocps.size() - 1).ocpRef != null && ocps.get(ocps.size() - 1).ocpRef.equals(o.ocpRef)
                  && tp.ocps.get(0) == o) {
               OcpTT precedente = ocps.get(ocps.size() - 1);
               OcpTT unito = new OcpTT();
               unito.ocpRef = o.ocpRef;
               unito.ocpType = "stop";
               unito.trackInfo = o.trackInfo != null ? o.trackInfo : precedente.trackInfo;
               unito.arrivo = precedente.arrivo;
               unito.partenza = o.partenza;
               ocps.set(ocps.size() - 1, unito);
            } else {
               ocps.add(o);
            }
         }
      }
      // Ocps without a locality are dropped when the train only passes there.
      List<OcpTT> note = new ArrayList<>();
      for (OcpTT o : ocps) {
         // A matched ocp is kept. An unmatched one that the train only passes is dropped silently,
         // and one of any other type, or of no type, rejects the train.
         if (o.ocpRef != null && idLocalitaPerOcp.containsKey(o.ocpRef)) {
            note.add(o);
         } else if (!"pass".equals(o.ocpType)) {
            rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.localitaSenzaRiferimento"),
                  o.ocpRef == null ? numero : nomeOcp.getOrDefault(o.ocpRef, o.ocpRef)) + " (" + numero + ")");
            ii22.out.nonImportati++;
            return;
         }
      }
      // At least two matched ocps are needed to give a start and an end.
      if (note.size() < 2) {
         rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.trenoSenzaLocalita"), numero));
         ii22.out.nonImportati++;
         return;
      }
      if (!estremoValido(note.get(0), "begin") || !estremoValido(note.get(note.size() - 1), "end")) {
         rmi.addEvent(nomeFile, "Train " + numero + ": first or last ocp is not begin/end");
         ii22.out.nonImportati++;
         return;
      }

      LinkedList<DatiPercorsoLocalita> percorso = new LinkedList<>();
      for (int i = 0; i < note.size(); i++) {
         OcpTT o = note.get(i);
         int idLocalita = idLocalitaPerOcp.get(o.ocpRef);
         DatiPercorsoLocalita dpl;
         if (percorso.isEmpty()) {
            dpl = new DatiPercorsoLocalita();
            dpl.idLocalita = idLocalita;
            percorso.add(dpl);
         } else {
            // completePath extends the route up to the new locality, possibly inserting localities
            // in between. The last entry is then the ocp's locality and takes its times.
            RouteResult esito = planner.completePath(percorso, idLocalita, PathMetric.NUMERO_ARCHI_ATTRAVERSATI, null);
            if (esito != RouteResult.OK) {
               rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.percorsoImpossibile"), numero));
               ii22.out.nonImportati++;
               return;
            }
            dpl = percorso.getLast();
            dpl.idLocalita = idLocalita;
         }
         dpl.oraArrivo = o.arrivo;
         dpl.oraPartenza = o.partenza;
         // The start keeps only its departure and the end only its arrival. A pass with one time
         // uses it for both.
         if (i == 0) {
            dpl.tipoPassaggio = TipoPassaggio.PARTENZA;
            dpl.oraArrivo = null;
         } else if (i == note.size() - 1) {
            dpl.tipoPassaggio = TipoPassaggio.ARRIVO;
            dpl.oraPartenza = null;
         } else if ("pass".equals(o.ocpType)) {
            dpl.tipoPassaggio = TipoPassaggio.TRANSITO;
            if (dpl.oraArrivo == null) {
               dpl.oraArrivo = dpl.oraPartenza;
            }
            if (dpl.oraPartenza == null) {
               dpl.oraPartenza = dpl.oraArrivo;
            }
         } else {
            dpl.tipoPassaggio = TipoPassaggio.FERMATA;
         }
         // A passage with no time at all is marked as interpolated.
         dpl.orarioInterpolato = dpl.oraArrivo == null && dpl.oraPartenza == null;
         // A track that is not found is logged but does not reject the train; the passage just
         // gets no track.
         dpl.idBinarioPiazzamento = binario(idLocalita, o.trackInfo, numero);
      }

      try {
         // Any RuntimeException from interpolation, or from creating and filling the train, is
         // caught below, logged and counted as not imported.
         TravelTimeInterpolator.interpolateRoute(interfacciaOrario, percorso, false);
         TrenoRiferimento treno = interfacciaOrario.getGestoreTreni().creaTrenoConPercorso(numero, percorso);
         interfacciaOrario.getGestoreTreni().impostaIdCategoria(treno, idCategoria);
         if (ii22.datiCollezione != null) {
            interfacciaOrario.getGestoreTreni().impostaIdCollezione(treno, ii22.datiCollezione.idCollezione);
         }
         if (occorrenze != null) {
            List<DatiPeriodicitaTreno> periodicita = new ArrayList<>();
            // The whole day mask becomes one periodicity entry numbered 1.
            periodicita.add(new DatiPeriodicitaTreno(treno, 1, occorrenze));
            interfacciaOrario.getGestoreTreni().impostaPeriodicita(treno, periodicita);
         }
         ii22.out.importati++;
      } catch (RuntimeException e) {
         rmi.addEvent(nomeFile, MessageFormat.format(testi.getString("RailMLImport.erroreImportazioneTrenoGenerico"), numero) + ": " + e.getMessage());
         ii22.out.nonImportati++;
      }
   }

   /**
    * The first ocp must be a begin and the last an end; a stop or a pass there is accepted only
    * when the matching option forces it.
    */
   private boolean estremoValido(OcpTT o, String tipo) {
      // A missing ocpType is accepted at both ends.
      if (o.ocpType == null || tipo.equals(o.ocpType)) {
         return true;
      }
      if ("stop".equals(o.ocpType)) {
         return ii22.forzaBeginEndFermate;
      }
      if ("pass".equals(o.ocpType)) {
         return ii22.forzaBeginEndTransiti;
      }
      return false;
   }

   private Integer binario(int idLocalita, String trackInfo, String numero) {
      // Without a track text or a track code type, there is no lookup and no message.
      if (trackInfo == null || trackInfo.trim().isEmpty() || ii22.tipoCodiceBinari == null) {
         return null;
      }
      Map<Integer, DatiBinario> binari = interfacciaOrario.getDatiInfrastruttura().getBinari(idLocalita);
      if (binari != null) {
         for (Map.Entry<Integer, DatiBinario> entry : binari.entrySet()) {
            // The first track in the map's iteration order whose description equals the trimmed
            // text wins.
            if (trackInfo.trim().equals(entry.getValue().getDescrizione(ii22.tipoCodiceBinari))) {
               return entry.getKey();
            }
         }
      }
      rmi.addEvent(nomeFile, "Train " + numero + ": track " + trackInfo + " not found");
      return null;
   }

   /**
    * The bitMask of the operating period laid on the scenario days: character i is the day i after
    * the period's start date (or its timetable period's). Null without a readable bitMask.
    */
   private boolean[] occorrenze(PeriodoOperativo periodo, String timetablePeriod) {
      if (periodo == null || periodo.bitMask == null) {
         return null;
      }
      // The operating period's own start date wins over the start date of its timetable period.
      String inizio = periodo.startDate != null ? periodo.startDate
            : (timetablePeriod == null ? null : inizioTimetablePeriod.get(timetablePeriod.trim()));
      if (inizio == null) {
         return null;
      }
      DatiScenario scenario = ii22.trenoBase.scenario;
      Integer scarto;
      try {
         // Only the first ten characters are parsed as an ISO date, so a date-time keeps just its
         // date. A shorter or unreadable text gives null.
         scarto = DateUtils2.daysBetween(scenario.dataInizio, java.sql.Date.valueOf(LocalDate.parse(inizio.trim().substring(0, 10))));
      } catch (RuntimeException e) {
         return null;
      }
      if (scarto == null) {
         return null;
      }
      boolean[] giorni = new boolean[scenario.durata];
      for (int i = 0; i < scenario.durata; i++) {
         // Example with scarto 2: scenario days 0 and 1 are false, day 2 reads character 0 of the
         // mask, and days past the end of the mask are false.
         int j = i - scarto;
         giorni[i] = j >= 0 && j < periodo.bitMask.length() && periodo.bitMask.charAt(j) == '1';
      }
      return giorni;
   }

   /**
    * True when at least one scenario day runs; an empty array gives false.
    */
   private static boolean circola(boolean[] giorni) {
      for (boolean g : giorni) {
         if (g) {
            return true;
         }
      }
      return false;
   }
}
