/*
 * Supplies delay distributions for a scenario read from a circolato file, keeping only days in the
 * range from..to. Both getOccorrenzeDeviazione overloads load the file interface on first use,
 * find every train matching the train number, and build a sorted map from each measured value to
 * the number of days it occurred, recording those days in giornate. trainListStart must run before
 * either query, because it creates the giornate set they add to; getDaysCount then reports how
 * many distinct days were seen. setFileName and exportDone drop the loaded interface so the next
 * query reloads it, and exportDone also empties the static cache.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFile;
import com.cymelia.fondamentali.interfacciaFile.InterfacciaFileException;
import com.cymelia.fondamentali.interfacciaFile.ScenarioMismatchException;
import com.cymelia.strutture.DatiScenario;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Legge il circolato dal flusso presente in un file.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AnalisiRitardiScenarioFile extends BaseAnalisiRitardiScenario {

  private String name;
  /**
   * Inclusive day bounds; days outside from..to are dropped from every query result.
   */
  private int from;
  private int to;
  private String fileName;

  /**
   * Transient fields are skipped by JAXB field binding, so only name, from, to and fileName are
   * persisted.
   */
  private transient InterfacciaFile interfacciaFile;

  /**
   * Distinct days that contributed to any result since the last trainListStart; null until that
   * call.
   */
  private transient Set<Integer> giornate;

  /**
   * Returned by both queries when no train matches, so every such call gets this same instance.
   */
  private static final SortedMap<Integer, Integer> EMPTY_MAP = new TreeMap<>();

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getFromDate() {
    return "from day " + this.from;
  }

  @Override
  public String getToDate() {
    return "to day " + this.to;
  }

  @Override
  public String getDetails() {
    return "File " + this.fileName;
  }

  public int getFrom() {
    return from;
  }

  public void setFrom(int from) {
    this.from = from;
  }

  public int getTo() {
    return to;
  }

  public void setTo(int to) {
    this.to = to;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
    // Forces the next query to load the newly named file instead of the one loaded before.
    this.interfacciaFile = null;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public void trainListStart() {
    this.giornate = new HashSet<>();
  }

  @Override
  public void exportDone() {
    this.interfacciaFile = null;
    INTERFACCIA_FILE_CACHE.clear();
  }

  @Override
  public int getDaysCount() {
    // Once a train list has started, the count reflects days actually found, which can be fewer
    // than the configured range.
    if (this.giornate != null){
      return this.giornate.size();
    }
    // Without observed days, the whole inclusive range is counted, e.g. from 1 to 7 gives 7.
    return (to - from) + 1;
  }

  @Override
  public SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario db, DatiScenario datiScenario, DBConnector dbConnector, String trainNumber, int fromStation, int toStation, Event event, ErrorSink errorSink) {
    if (interfacciaFile == null){
      this.interfacciaFile = caricaInterfacciaFile(db, fileName);
    }
    // Several trains can share one number; their days are pooled into one distribution.
    Collection<TrenoRiferimento> trains = interfacciaFile.getIDTrenoDaNumeroGlob(trainNumber);
    if (trains.isEmpty()){
      errorSink.publishError("Train " + trainNumber + " not found");
      return EMPTY_MAP;
    }
    SortedMap<Integer, Integer> result = new TreeMap<>();

    for (TrenoRiferimento idTreno : trains) {
      int idx = interfacciaFile.leggiPassaggio(idTreno, fromStation, toStation);
      // For STOP_TIME both arrival and departure values at the same pass are needed; other events
      // read a single series.
      boolean separatePlatforms = (event == Event.STOP_TIME);
      if (separatePlatforms) {
        Map<Integer, Integer> arrivals = interfacciaFile.leggiCircolatoGiornaliero(idTreno, idx, true);
        Map<Integer, Integer> departures = interfacciaFile.leggiCircolatoGiornaliero(idTreno, idx, false);

        // A train missing either series is reported and skipped, while the other matching trains
        // are still processed.
        if (arrivals == null || arrivals.isEmpty() || departures == null || departures.isEmpty()) {
          errorSink.publishError("No data for train " + trainNumber);
          continue;
        }

        // Only days present in both series and inside from..to are used, so each difference pairs
        // values from the same day.
        final Set<Integer> days = new TreeSet<>();
        days.addAll(arrivals.keySet());
        days.retainAll(departures.keySet());
        days.removeIf(day -> day < from || day > to);
        for (Integer day : days){
          this.giornate.add(day);
          // Departure minus arrival, e.g. arrival value 30 and departure value 90 give 60, and
          // result[60] gains one day.
          int delay = departures.get(day) - arrivals.get(day);
          result.merge(delay, 1, Integer::sum);
        }
      }
      else {
        // ARRIVAL reads arrival values; any other event reads departure values.
        Map<Integer, Integer> map = interfacciaFile.leggiCircolatoGiornaliero(idTreno, idx, event == Event.ARRIVAL);
        if (map == null || map.isEmpty()){
          errorSink.publishError("No data for train " + trainNumber);
          continue;
        }
        // Copied into a new map so removing out-of-range days leaves the map returned by the file
        // interface untouched.
        Map<Integer, Integer> days = new TreeMap<>(map);
        days.keySet().removeIf(k -> k < from || k > to);

        for (Map.Entry<Integer, Integer> kv : days.entrySet()) {
          int giornata = kv.getKey();
          int deviazione = kv.getValue();
          this.giornate.add(giornata);
          // Counts one day per value, e.g. values 60, 60, 120 give {60=2, 120=1}.
          result.merge(deviazione, 1, Integer::sum);
        }
      }
    }
    return result;
  }

  @Override
  public SortedMap<Integer, Integer> getOccorrenzeDeviazione(InterfacciaOrario db, DatiScenario datiScenario, DBConnector dbConnector, String trainNumber, int env_fromStation, int env_toStation, int deviation_fromStation, int deviation_toStation, ErrorSink errorSink) {
    if (interfacciaFile == null){
      this.interfacciaFile = caricaInterfacciaFile(db, fileName);
    }
    Collection<TrenoRiferimento> trains = interfacciaFile.getIDTrenoDaNumeroGlob(trainNumber);
    if (trains.isEmpty()){
      errorSink.publishError("Train " + trainNumber + " not found");
      return EMPTY_MAP;
    }
    SortedMap<Integer, Integer> result = new TreeMap<>();

    for (TrenoRiferimento idTreno : trains) {
      // Departure values are read at the first station pair's pass and arrival values at the
      // second pair's pass.
      int idxEnvFrom = interfacciaFile.leggiPassaggio(idTreno, env_fromStation, env_toStation);
      int idxEnvTo = interfacciaFile.leggiPassaggio(idTreno, deviation_fromStation, deviation_toStation);
      Map<Integer, Integer> departures = interfacciaFile.leggiCircolatoGiornaliero(idTreno, idxEnvFrom, false);
      Map<Integer, Integer> arrivals = interfacciaFile.leggiCircolatoGiornaliero(idTreno, idxEnvTo, true);
      // Only null is checked here; an empty series simply yields no common days.
      if (departures == null || arrivals == null){
        errorSink.publishError("No data for train " + trainNumber);
        continue;
      }
      final Set<Integer> days = new HashSet<>();
      days.addAll(arrivals.keySet());
      days.retainAll(departures.keySet());
      days.removeIf(day -> day < from || day > to);
      this.giornate.addAll(days);
      for (Integer day : days){
        // Arrival at the second pass minus departure at the first, e.g. 150 and 40 give 110 for
        // that day.
        int delay = arrivals.get(day) - departures.get(day);
        result.merge(delay, 1, Integer::sum);
      }
    }
    return result;

  }

  /**
   * Keyed by path and emptied in exportDone; weak keys let entries go once their path string is no
   * longer referenced elsewhere.
   */
  private static final WeakHashMap<String, InterfacciaFile> INTERFACCIA_FILE_CACHE = new WeakHashMap<>();

  private static InterfacciaFile caricaInterfacciaFile(InterfacciaOrario db, String path) {
    File file = new File(path);
    // The file check runs before the cache lookup, so a cached path whose file has gone still
    // throws.
    if (!file.exists() || !file.canRead() || !file.isFile()){
      throw new IllegalStateException("File not found: " + path);
    }
    if (INTERFACCIA_FILE_CACHE.containsKey(path)){
      return INTERFACCIA_FILE_CACHE.get(path);
    }
    // A file that cannot be parsed or belongs to another scenario surfaces as an
    // IllegalStateException with the path in its message.
    InterfacciaFile interfaccia = InterfacciaFile.createNew(file, db, true);
    try {
      interfaccia.caricaFile();
      return interfaccia;
    }
    catch (InterfacciaFileException ex){
      throw new IllegalStateException("Invalid .circolato file: " + path);
    }
    catch (ScenarioMismatchException ex){
      throw new IllegalStateException("File not belong to current scenario: " + path);
    }
  }

}
