/*
 * Turns semicolon-separated rule lines into in-memory requirement objects for a compliancy check.
 * addCheck replaces selected fields through a lookup map, then dispatches on the first field to a
 * leggi* parser. Each parser checks the field count and keywords and, when applica is true, calls
 * an add* method that appends to one of the lists or sets one of the single station or rolling
 * stock fields. testCheck runs the same parsers with applica false, so it returns the same
 * null-or-error-code result without changing any state. valido and stazioniValide check that the
 * station lines define either a key station or both an A and a B station.
 */
package com.cymelia.compliancycheck;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Accumulates requirements across repeated addCheck calls on one instance; nothing is ever removed
 * except through the setters.
 */
public class Requisiti
{
  /**
   * Set at most once by addStazione; a second A line is refused with "WSP".
   */
  Stazione stazioneProvenienza = null;
  /**
   * Set at most once by addStazione for B lines.
   */
  Stazione stazioneDestinazione = null;
  /**
   * Set at most once by a KEY line in addStazione, or replaced directly by setStazioneChiave.
   */
  Stazione stazioneChiave = null;
  /**
   * Each list below only grows through its add* or leggi* method and keeps the order in which the
   * lines were read.
   */
  List<Estensione> estensioni = new ArrayList<>();
  List<FermataObbligatoria> fermate = new ArrayList<>();
  RollingStock rollingStock = null;
  List<ServizioLimite> serviziLimite = new ArrayList<>();
  List<FrequenzaServizio> fasceOrarie = new ArrayList<>();
  List<NumeroServizi> numeriServizi = new ArrayList<>();
  List<NumeroFermate> numeriFermate = new ArrayList<>();
  List<DurataMassima> durateMassime = new ArrayList<>();
  List<TrenoSpecifico> treniSpecifici = new ArrayList<>();
  List<TrenoAggiuntivo> treniAggiuntivi = new ArrayList<>();
  List<InfoStazione> infoStazioni = new ArrayList<>();
  List<CallingStation> callingStations = new ArrayList<>();
  List<StazioneEsclusa> stazioniEscluse = new ArrayList<>();
  List<LivelloPasseggeri> livelliPasseggeri = new ArrayList<>();

  /**
   * Overwritten by each valid two-field title line, so the last one read wins.
   */
  String titolo = "";

  /**
   * Shared zero-length result of filtraCommenti, returned whenever no fields survive.
   */
  private static final String[] EMPTY_STR_ARRAY = new String[0];

  public Requisiti()
  {

  }

  /**
   * Returns null when the line is applied or ignored, otherwise the parser's error code.
   * oraInizioGiorno is the hour the service day starts and shifts earlier times past midnight; map
   * renames station fields; materiale is the value stored for a rolling stock line.
   */
  public String addCheck(String line, int oraInizioGiorno, Map<String, String> map, String materiale)
  {
    // Only a "#" as the very first character makes the whole line a comment; a "#" later in a
    // field is handled by filtraCommenti.
    if (line.startsWith("#"))
      return null;

    // split drops trailing empty strings, so "X;a;b;;" yields three fields, not five, and a line
    // of only semicolons yields none.
    String[] campi = line.split(";");

    // filtra i commenti
    campi = filtraCommenti(campi);

    if (campi.length > 0)
    {
      switch (campi[0])
      {
        case CompliancyCheckEngine.STATION_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          // Translation happens before parsing, so the parser and the stored object see the mapped
          // name, while keyword fields are never translated.
          return leggiStazione(campi, true);

        case CompliancyCheckEngine.EXTENSION_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          return leggiEstensione(campi, true);

        case CompliancyCheckEngine.EXCLUSION_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          return leggiEsclusioni(campi, true);

        case CompliancyCheckEngine.CALL_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          return leggiCallingStations(campi, true);

        case CompliancyCheckEngine.MANDATORYSTATION_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          return leggiStazioneObbligatoria(campi, true);

        case CompliancyCheckEngine.ROLLINGSTOCK_CODE:
          // The stored value is the materiale argument, not the line's own field; the line is only
          // checked for having exactly two fields.
          return leggiRollingStock(campi, materiale, true);

        case CompliancyCheckEngine.TIMELIMIT_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          // Fields 1 and 2 are both station names for this rule and the next three.
          return leggiTrenoLimite(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.FREQUENCY_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          return leggiFrequenzaServizio(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.SERVICENUMBER_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          return leggiNumeroServizi(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.CALLNUMBER_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          return leggiNumeroFermate(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.SPECIFICTRAIN_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          // A specific-train line has its station names in fields 1 and 3, with mandatory/optional
          // flags in between.
          traduci(campi, 3, map);
          return leggiTrenoSpecifico(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.ADDITIONALTRAIN_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 2, map);
          // An additional-train line starts with a count, so its names sit in fields 2 and 4.
          traduci(campi, 4, map);
          return leggiTrenoAggiuntivo(campi, oraInizioGiorno, true);

        case CompliancyCheckEngine.MAXIMUMDURATION_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          return leggiDurataMassima(campi, true);

        case CompliancyCheckEngine.INFO_CODE:
          // controlla se c'è una stringa associata da tradurre
          traduci(campi, 1, map);
          return leggiInfoStazione(campi, true);

        case CompliancyCheckEngine.TITLE_CODE:
          // The title text is stored as written, without translation.
          return leggiTitolo(campi, true);

        case CompliancyCheckEngine.PASSENGER_CAPACITY_LEVEL_CODE:
          // update the keys
          traduci(campi, 1, map);
          traduci(campi, 2, map);
          return leggiLivelliPasseggeri(campi, true);

        // Any unrecognised first field is reported as "WCODE".
        default:
          return "WCODE";
      }
    }

    return null;
  }

  /**
   * The lookup is by exact string; a field that is missing from the map, or an index past the end
   * of the array, leaves the field unchanged.
   */
  private static void traduci(String[] campi, int i, Map<String, String> map)
  {
    if (i < campi.length && map.get(campi[i]) != null)
      campi[i] = map.get(campi[i]);
  }

  /**
   * Validation-only counterpart of addCheck: no translation, a day start of 0 and applica false.
   * The day start only shifts times and never changes which error is returned.
   */
  public String testCheck(String line)
  {
    if (line.startsWith("#"))
      return null;

    String[] campi = line.split(";");

    // filtra i commenti
    campi = filtraCommenti(campi);

    if (campi.length > 0)
    {
      switch (campi[0])
      {
        case CompliancyCheckEngine.STATION_CODE:
          return leggiStazione(campi, false);

        case CompliancyCheckEngine.EXTENSION_CODE:
          return leggiEstensione(campi, false);

        case CompliancyCheckEngine.EXCLUSION_CODE:
          return leggiEsclusioni(campi, false);

        case CompliancyCheckEngine.CALL_CODE:
          return leggiCallingStations(campi, false);

        case CompliancyCheckEngine.MANDATORYSTATION_CODE:
          return leggiStazioneObbligatoria(campi, false);

        case CompliancyCheckEngine.INFO_CODE:
          return leggiInfoStazione(campi, false);

        case CompliancyCheckEngine.ROLLINGSTOCK_CODE:
          // The second field is passed as materiale here, but it is not stored because applica is
          // false.
          return leggiRollingStock(campi,campi[1], false);

        case CompliancyCheckEngine.TIMELIMIT_CODE:
          return leggiTrenoLimite(campi, 0, false);

        case CompliancyCheckEngine.FREQUENCY_CODE:
          return leggiFrequenzaServizio(campi, 0, false);

        case CompliancyCheckEngine.SERVICENUMBER_CODE:
          return leggiNumeroServizi(campi, 0, false);

        case CompliancyCheckEngine.CALLNUMBER_CODE:
          return leggiNumeroFermate(campi, 0, false);

        case CompliancyCheckEngine.SPECIFICTRAIN_CODE:
          return leggiTrenoSpecifico(campi, 0, false);

        case CompliancyCheckEngine.ADDITIONALTRAIN_CODE:
          return leggiTrenoAggiuntivo(campi, 0, false);

        case CompliancyCheckEngine.MAXIMUMDURATION_CODE:
          return leggiDurataMassima(campi, false);

        case CompliancyCheckEngine.TITLE_CODE:
          return leggiTitolo(campi, false);

        case CompliancyCheckEngine.PASSENGER_CAPACITY_LEVEL_CODE:
          return leggiLivelliPasseggeri(campi, false);

       
        default:
          return "WCODE";
      }
    }

    return null;
  }

  /**
   * Expects CODE;name;A|B|KEY and, for A or B, a fourth field that is mandatory, optional or
   * extends. A KEY line ignores any fourth field. An A or B line with only three fields fails on
   * campi[3] and returns "WGEN" from the catch.
   */
  private String leggiStazione(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 4 && campi.length != 3)
        return "WNP";
      String nome = campi[1];
      boolean isProvenienza = false, isChiave = false;
      // Keywords are matched ignoring case here, unlike the exact match in stazioniValide.
      if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_STATIONA))
        isProvenienza = true;
      else if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_STATIONB))
        isProvenienza = false;
      else if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_KEY))
        isChiave = true;
      else
        return "P3";
      boolean obbligatoria = false, estende = false;
      if (!isChiave)
      {
        if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_MANDATORY))
        {
          obbligatoria = true;
          estende = false;
          isChiave = false;
        }
        else if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_OPTIONAL))
        {
          obbligatoria = false;
          estende = false;
          isChiave = false;
        }
        else if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_EXTENDS))
        {
          obbligatoria = false;
          estende = true;
          isChiave = false;
        }
        else
          return "P4";
      }
      // All checks run before this point, so a dry run reports every format error an applied run
      // would. Only the duplicate-station error "WSP" is left for addStazione.
      if (!applica)
        return null;
      return (addStazione(nome, isProvenienza, obbligatoria, estende, isChiave)) ? null : "WSP";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects CODE;name;A|B. Each extension is appended, so several are allowed for either side.
   */
  private String leggiEstensione(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 3)
        return "WNP";
      String nome = campi[1];
      boolean isProvenienza;
      if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_STATIONA))
        isProvenienza = true;
      else if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_STATIONB))
        isProvenienza = false;
      else
        return "P3";
      if (!applica)
        return null;
      return addEstensione(nome, isProvenienza) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * The optional third field must be the filter keyword; its presence is what sets the filter flag
   * on the stop.
   */
  private String leggiStazioneObbligatoria(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 2 && campi.length != 3)
        return "WNP";
      else if (campi.length == 3 && !campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_MANDATORYFILTER))
        return "P3";
      String nome = campi[1];
      if (!applica)
        return null;
      return (addFermata(nome, campi.length == 3)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Two fields are required even though the second is not used when applying.
   */
  private String leggiRollingStock(String[] campi, String materiale, boolean applica)
  {
    try
    {
      if (campi.length != 2)
        return "WNP";
      if (!applica)
        return null;
      return (addRollingStock(materiale)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects CODE;station;station;departure|arrival;before|after;first|last;HH:MM and an optional
   * margin in minutes. Each bad keyword returns its own P-code, numbered after the field position
   * plus one.
   */
  private String leggiTrenoLimite(String[] campi, int oraInizioGiorno, boolean applica)
  {
    try
    {
      if (campi.length != 7 && campi.length != 8)
        return "WNP";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      boolean isPartenza;
      if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_DEPARTURE))
        isPartenza = true;
      else if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_ARRIVAL))
        isPartenza = false;
      else
        return "P4";
      boolean isPrima;
      if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_BEFORE))
        isPrima = true;
      else if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_AFTER))
        isPrima = false;
      else
        return "P5";
      boolean isPrimo;
      if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_FIRST))
        isPrimo = true;
      else if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_LAST))
        isPrimo = false;
      else
        return "P6";
      int orario = getOrarioFromString(campi[6]);
      if (orario == -1)
        return "P7";
      // Times earlier than the day start belong to the next calendar day: with oraInizioGiorno 4,
      // "02:30" is 9000 s, below 14400, so it is stored as 95400.
      if (orario < oraInizioGiorno * 3600)
        orario += 86400;
      int margine = 0;
      // The margin is converted from minutes to seconds ("5" gives 300); a non-numeric margin
      // throws and returns "WGEN".
      if (campi.length == 8)
        margine = Integer.parseInt(campi[7]) * 60;
      if (!applica)
        return null;
      return addServizioLimite(stazione, secondaStazione, isPartenza, isPrima, isPrimo, orario, margine) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects CODE;station;station;departure|arrival;start;end;min;max and an optional "max"/"min".
   * Start or end may be empty, which sets the matching empty flag.
   */
  private String leggiFrequenzaServizio(String[] campi, int oraInizioGiorno, boolean applica)
  {
    boolean isPartenza = false;
    boolean inizioVuoto = false;
    boolean fineVuoto = false;
    int orarioInizio;
    int orarioFine;
    float frequenzaMinima;
    float frequenzaMassima;
    Boolean massimo;
    try
    {
      if (campi.length != 8 && campi.length != 9)
        return "WNP";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      if (campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_DEPARTURE))
        isPartenza = true;
      else if (!campi[3].equalsIgnoreCase(CompliancyCheckEngine.STR_ARRIVAL))
        return "P4";
      inizioVuoto = false;
      // An empty field parses to -1, which the shift below turns into 86399 when the day start is
      // 0. The empty flag is what tells the stored value apart from a real time.
      orarioInizio = getOrarioFromString(campi[4]);
      // An empty end field that is also the last field is dropped by split, so the line fails the
      // count check instead.
      if (campi[4].equals(""))
        inizioVuoto = true;
      else if (orarioInizio == -1)
        return "P5";
      fineVuoto = false;
      orarioFine = getOrarioFromString(campi[5]);
      if (campi[5].equals(""))
        fineVuoto = true;
      else if (orarioFine == -1)
        return "P6";
      // Start and end are each shifted against the day start only, not against each other.
      if (orarioInizio < oraInizioGiorno * 3600)
        orarioInizio += 86400;
      if (orarioFine < oraInizioGiorno * 3600)
        orarioFine += 86400;
      try
      {
        // Frequencies are parsed as floats; a parse failure reports the field's own code instead
        // of the general "WGEN".
        frequenzaMinima = Float.parseFloat(campi[6]);
      }
      catch (Exception e)
      {
        return "P7";
      }
      try
      {
        frequenzaMassima = Float.parseFloat(campi[7]);
      }
      catch (Exception e)
      {
        return "P8";
      }
     
      massimo = null;

      // The ninth field is trimmed and lowercased, so " MAX " is accepted; without it massimo
      // stays null.
      if (campi.length == 9)
      {
        if (campi[8].trim().toLowerCase().equals("max"))
          massimo = true;
        else if (campi[8].trim().toLowerCase().equals("min"))
          massimo = false;
        else
          return "P9";
      }
      if (applica)
        return (addFrequenzaServizio(stazione, secondaStazione, isPartenza, orarioInizio, orarioFine, inizioVuoto, fineVuoto, frequenzaMinima, frequenzaMassima, 
                massimo)) ? null : "WGEN";
      return null;
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Four fields means a count over the whole service day from oraInizioGiorno*3600 to 24 hours
   * later, flagged as simple. Six fields adds a start and end time.
   */
  private String leggiNumeroServizi(String[] campi, int oraInizioGiorno, boolean applica)
  {
    try
    {
      if (campi.length != 4 && campi.length != 6)
        return "WNP";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      int numero = Integer.parseInt(campi[3]);
      int inizio = oraInizioGiorno * 3600;
      int fine = inizio + 86400;
      if (campi.length == 6)
      {
        inizio = getOrarioFromString(campi[4]);
        fine = getOrarioFromString(campi[5]);
        if (inizio == -1 || fine == -1)
          return "WFO";
        // The end is shifted relative to the start, not the day start: with day start 4,
        // "22:00"–"02:00" gives inizio 79200 and fine 7200 + 86400 = 93600.
        if (inizio < oraInizioGiorno * 3600)
          inizio += 86400;
        if (fine < inizio)
          fine += 86400;
      }
      if (!applica)
        return null;
      return (addNumeroServizi(stazione, secondaStazione, numero, inizio, fine, campi.length == 4)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Accepts 6, 8 or 9 fields. Eight fields add a time window and nine add a minimum duration in
   * minutes.
   */
  private String leggiNumeroFermate(String[] campi, int oraInizioGiorno, boolean applica)
  {
    try
    {
      if (campi.length != 6 && campi.length != 8 && campi.length != 9)
        return "WNP";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      boolean isStazioneA;
      String tipoStazione = campi[3];
      // The A/B and departure/arrival keywords are compared case-sensitively here, and a mismatch
      // returns "WGEN" rather than a P-code.
      if (!tipoStazione.equals(CompliancyCheckEngine.STR_STATIONA) && !tipoStazione.equals(CompliancyCheckEngine.STR_STATIONB))
        return "WGEN";
      else
        isStazioneA = tipoStazione.equals(CompliancyCheckEngine.STR_STATIONA);
      String tipoOrario = campi[4];
      boolean isPartenza;
      if (!tipoOrario.equals(CompliancyCheckEngine.STR_DEPARTURE) && !tipoOrario.equals(CompliancyCheckEngine.STR_ARRIVAL))
        return "WGEN";
      else
        isPartenza = tipoOrario.equals(CompliancyCheckEngine.STR_DEPARTURE);
      int numero = Integer.parseInt(campi[5]);
      int inizio = oraInizioGiorno * 3600;
      int fine = inizio + 86400;
      int durataMinima = 0;
      if (campi.length > 6)
      {
        inizio = getOrarioFromString(campi[6]);
        fine = getOrarioFromString(campi[7]);
        if (inizio == -1 || fine == -1)
          return "WFO";
        if (inizio < oraInizioGiorno * 3600)
          inizio += 86400;
        if (fine < inizio)
          fine += 86400;
        // The minimum duration is converted to seconds ("10" gives 600); with 6 or 8 fields it
        // stays 0.
        if(campi.length == 9)
            durataMinima = Integer.parseInt(campi[8]) * 60;
      }
      if (!applica)
        return null;
      return (addNumeroFermate(stazione, secondaStazione, isStazioneA, isPartenza, numero, inizio, fine, durataMinima,campi.length == 6)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects
   * CODE;station;mandatory|optional;station;mandatory|optional;additional|included;departure|arrival;start
   * and an optional end. The start may be empty.
   */
  private String leggiTrenoSpecifico(String[] campi, int oraInizioGiorno, boolean applica)
  {
    try
    {
      if (campi.length != 9 && campi.length != 8)
        return "WNP";
      String stazione = campi[1];
      boolean obbligatoriaA;
      if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_MANDATORY))
        obbligatoriaA = true;
      else if (campi[2].equalsIgnoreCase(CompliancyCheckEngine.STR_OPTIONAL))
        obbligatoriaA = false;
      else
        return "P3";
      String secondoNome = campi[3];
      boolean obbligatoriaB;
      if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_MANDATORY))
        obbligatoriaB = true;
      else if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_OPTIONAL))
        obbligatoriaB = false;
      else
        return "P5";
      boolean isAggiuntivo;
      if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_ADDITIONAL))
        isAggiuntivo = true;
      else if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_INCLUDED))
        isAggiuntivo = false;
      else
        return "P6";
      boolean isPartenza;
      if (campi[6].equalsIgnoreCase(CompliancyCheckEngine.STR_DEPARTURE))
        isPartenza = true;
      else if (campi[6].equalsIgnoreCase(CompliancyCheckEngine.STR_ARRIVAL))
        isPartenza = false;
      else
        return "P7";
      boolean inizioVuoto = false, fineVuoto = false;
      int orarioInizio = getOrarioFromString(campi[7]);
      if (campi[7].equals(""))
        inizioVuoto = true;
      else if (orarioInizio == -1)
        return "P8";
      int orarioFine = -1;
      // Eight fields means the end field was empty and dropped by split, so it is treated as empty
      // with orarioFine still -1.
      if (campi.length == 8)
        fineVuoto = true;
      else
      {
        orarioFine = getOrarioFromString(campi[8]);
        if (campi[8].equals(""))
          fineVuoto = true;
        else if (orarioFine == -1)
          return "P9";
      }
      if (orarioInizio < oraInizioGiorno * 3600)
        orarioInizio += 86400;
      // Uses <= so an end exactly at the day start moves to the next day. With day start 4,
      // "04:00" becomes 100800 and then 100799 after the decrement, making the window end one
      // second before the next day start.
      if (orarioFine <= oraInizioGiorno * 3600)
        orarioFine += 86400;
      // The end is stored one second early, so for example an empty end with day start 0 becomes
      // -1 + 86400 - 1 = 86398.
      orarioFine -= 1;
      if (!applica)
        return null;
      return (addTrenoSpecifico(stazione, obbligatoriaA, secondoNome, obbligatoriaB, isAggiuntivo, isPartenza, orarioInizio, orarioFine, inizioVuoto, fineVuoto)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects eleven fields: a positive count, station, from|to, reference station,
   * departure|arrival, two optional times, an optional integer, free text and a final
   * departure|arrival.
   */
  private String leggiTrenoAggiuntivo(String[] campi, int oraInizioGiorno, boolean applica)
  {
    try
    {
      if (campi.length != 11)
        return "WNP";
      int numero;
      try
      {
        numero = Integer.parseInt(campi[1]);
      }
      catch (Exception e)
      {
        return "P1";
      }
      if (numero <= 0)
        return "P1";
      String stazione = campi[2];
      boolean isDa = false;
      // from/to is matched case-sensitively, while the departure/arrival fields ignore case.
      if (campi[3].equals(CompliancyCheckEngine.STR_FROM))
        isDa = true;
      else if (!campi[3].equals(CompliancyCheckEngine.STR_TO))
        return "P4";
      String riferimento = campi[4];
      boolean isPartenza;
      if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_DEPARTURE))
        isPartenza = true;
      else if (campi[5].equalsIgnoreCase(CompliancyCheckEngine.STR_ARRIVAL))
        isPartenza = false;
      else
        return "P6";
      // An empty time stays null. A non-empty time that is not HH:MM is passed on as -1, and no
      // day-start shift is applied to either time.
      Integer primoOrario = null;
      if (!campi[6].isEmpty())
        primoOrario = getOrarioFromString(campi[6]);
      Integer secondoOrario = null;
      if (!campi[7].isEmpty())
        secondoOrario = getOrarioFromString(campi[7]);
     
      Integer valore = null;
      if (!campi[8].isEmpty())
      {
        try
        {
          valore = Integer.parseInt(campi[8]);
        }
        catch (Exception e)
        {
          return "P9";
        }
      }
      String testo = campi[9];
      boolean isPartenzaFinale;
      if (campi[10].equalsIgnoreCase(CompliancyCheckEngine.STR_DEPARTURE))
        isPartenzaFinale = true;
      else if (campi[10].equalsIgnoreCase(CompliancyCheckEngine.STR_ARRIVAL))
        isPartenzaFinale = false;
      else
        return "P11";
      if (applica)
        return (addTrenoAggiuntivo(numero, stazione, isDa, riferimento, isPartenza, primoOrario, secondoOrario, valore, testo, isPartenzaFinale)) ? null : "WGEN";
      return null;
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  /**
   * Expects six fields, or nine where field 6 selects either two integer exceptions or a start and
   * end time.
   */
  private String leggiDurataMassima(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 6 && campi.length != 9)
        return "WNP";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      int valore = Integer.parseInt(campi[3]);
      boolean isPercentuale;
      if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_PERCENTAGE))
        isPercentuale = true;
      else if (campi[4].equalsIgnoreCase(CompliancyCheckEngine.STR_ABSOLUTE))
        isPercentuale = false;
      else
        return "P5";
      float limite = Float.parseFloat(campi[5]);
      if (campi.length == 9)
      {
        // The selector is trimmed before matching the exceptions or time keyword; anything else
        // returns "P7".
        switch (campi[6].trim())
        {
          case CompliancyCheckEngine.STR_EXCEPTIONS:
            int primaEccezione = Integer.parseInt(campi[7]);
            int secondaEccezione = Integer.parseInt(campi[8]);
            if (applica)
              return (addDurataMassimaConEccezioni(stazione, secondaStazione, valore, isPercentuale, limite, primaEccezione, secondaEccezione)) ? null : "WGEN";
            return null;
          case CompliancyCheckEngine.STR_TIME:
            // Unlike the other parsers, these period times are kept as seconds since midnight,
            // with no day-start shift.
            int orarioInizio = getOrarioFromString(campi[7]);
            if (orarioInizio == -1)
              return "P8";
            int orarioFine = getOrarioFromString(campi[8]);
            if (orarioFine == -1)
              return "P9";
            if (applica)
              return (addDurataMassimaPeriodo(stazione, secondaStazione, valore, isPercentuale, limite, orarioInizio, orarioFine)) ? null : "WGEN";
            return null;
          default:
            return "P7";
        }
      }
      else
      {
        if (!applica)
          return null;
        return (addDurataMassima(stazione, secondaStazione, valore, isPercentuale, limite)) ? null : "WGEN";
      }
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

 

  /**
   * Expects eight fields: two stations, three integers, standing|sitting and inbound|outbound. A
   * wrong count reports "WPCL" instead of "WNP".
   */
  private String leggiLivelliPasseggeri(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 8)
        return "WPCL";
      String stazione = campi[1];
      String secondaStazione = campi[2];
      int valoreA = Integer.parseInt(campi[3]);
      int valoreB = Integer.parseInt(campi[4]);
      int valoreC = Integer.parseInt(campi[5]);
      boolean isST;
      if (campi[6].equalsIgnoreCase(CompliancyCheckEngine.STR_STANDING))
        isST = true;
      else if (campi[6].equalsIgnoreCase(CompliancyCheckEngine.STR_SITTING))
        isST = false;
      else
        return "P7";
      boolean isInbound;
      if (campi[7].equalsIgnoreCase(CompliancyCheckEngine.STR_INBOUND))
        isInbound = true;
      else if (campi[7].equalsIgnoreCase(CompliancyCheckEngine.STR_OUTBOUND))
        isInbound = false;
      else
        return "P8";
      if (!applica)
        return null;
      return (addLivelloPasseggeri(stazione, secondaStazione, valoreA, valoreB, valoreC, isST, isInbound)) ? null : "WGEN";
    }
    catch (Exception e)
    {
      return "WGEN";
    }
  }

  // FUNZIONI PER L'AGGIUNTA DEGLI OGGETTI
  private boolean addStazione(String nome, boolean isProvenienza, boolean obbligatoria, boolean estende, boolean isChiave)
  {
    // se c'è già una stazione chiave non accetta
    if (isChiave && stazioneChiave != null)
      return false;
    // se c'è già una stazione A/B non accetta
    if (stazioneProvenienza != null && isProvenienza || stazioneDestinazione != null && !isProvenienza)
      return false;
    // A KEY line has isProvenienza false, so the check above refuses it once a B station exists
    // but not after an A station; stazioniValide is what rejects mixing KEY with A/B.
    if (isChiave)
    {
      // The key station is always built with the key flag set and the other three flags false,
      // ignoring the line's other fields.
      stazioneChiave = new Stazione(nome, false, false, false, true);
      return true;
    }
    if (isProvenienza)
      stazioneProvenienza = new Stazione(nome, true, obbligatoria, estende, isChiave);
    else
      stazioneDestinazione = new Stazione(nome, false, obbligatoria, estende, isChiave);
    return true;
  }

  /**
   * The add* methods below return false only if the constructor throws, which the parsers turn
   * into "WGEN".
   */
  private boolean addEstensione(String nome, boolean isProvenienza)
  {
    try
    {
      estensioni.add(new Estensione(nome, isProvenienza));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addFermata(String nome, boolean filtro)
  {
    try
    {
      fermate.add(new FermataObbligatoria(nome, filtro));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Only the first rolling stock is kept; a second one returns false and the line is reported as
   * "WGEN".
   */
  private boolean addRollingStock(String materiale)
  {
    // se c'è già un rolling stock non accetta
    if (rollingStock != null)
      return false;
    else
      rollingStock = new RollingStock(materiale);
    return true;
  }

  private boolean addServizioLimite(String stazione, String secondaStazione, boolean isPartenza, boolean isPrima, boolean isPrimo, int orario, int margine)
  {
    try
    {
      serviziLimite.add(new ServizioLimite(stazione, secondaStazione, isPartenza, isPrima, isPrimo, orario, margine));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addFrequenzaServizio(String stazione, String secondaStazione, boolean isPartenza, int orarioInizio, int orarioFine, boolean inizioVuoto, boolean fineVuoto, 
          float frequenzaMinima, float frequenzaMassima, Boolean massimo)  
  {
    try
    {
      fasceOrarie.add(new FrequenzaServizio(stazione, secondaStazione, isPartenza, orarioInizio, orarioFine, inizioVuoto, fineVuoto, 
              frequenzaMinima, frequenzaMassima, massimo));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addNumeroServizi(String stazione, String secondaStazione, int numero, int inizio, int fine, boolean isSemplice)
  {
    try
    {
      numeriServizi.add(new NumeroServizi(stazione, secondaStazione, numero, inizio, fine, isSemplice));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addNumeroFermate(String stazione, String secondaStazione, boolean isStazioneA, boolean isPartenza, int numero, int inizio, int fine, int durataMinima, boolean isSemplice)
  {
    try
    {
      numeriFermate.add(new NumeroFermate(stazione, secondaStazione, isStazioneA, isPartenza, numero, inizio, fine, durataMinima, isSemplice));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * The integer value and second exception are widened to float by this signature before reaching
   * the constructor.
   */
  private boolean addDurataMassimaConEccezioni(String stazione, String secondaStazione, float valore, boolean isPercentuale, float limite, int primaEccezione, float secondaEccezione)
  {
    try
    {
      durateMassime.add(new DurataMassima(stazione, secondaStazione, valore, isPercentuale, limite, primaEccezione, secondaEccezione));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /**
   * Same shape as the method above, but the last argument stays an int time in seconds.
   */
  private boolean addDurataMassimaPeriodo(String stazione, String secondaStazione, float valore, boolean isPercentuale, float limite, int orarioInizio, int orarioFine)
  {
    try
    {
      durateMassime.add(new DurataMassima(stazione, secondaStazione, valore, isPercentuale, limite, orarioInizio, orarioFine));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addDurataMassima(String stazione, String secondaStazione, float valore, boolean isPercentuale, float limite)
  {
    try
    {
      durateMassime.add(new DurataMassima(stazione, secondaStazione, valore, isPercentuale, limite));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addTrenoSpecifico(String stazione, boolean obbligatoriaA, String secondoNome, boolean obbligatoriaB,
          boolean isAggiuntivo, boolean isPartenza, int oraInizio, int oraFine, boolean inizioVuoto, boolean fineVuoto)
  {
    try
    {
      treniSpecifici.add(new TrenoSpecifico(stazione, obbligatoriaA, secondoNome, obbligatoriaB, isAggiuntivo, isPartenza, oraInizio, oraFine, inizioVuoto, fineVuoto));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  private boolean addTrenoAggiuntivo(int numero, String stazione, boolean isDa, String riferimento, boolean isPartenza, 
          Integer primoOrario,  Integer secondoOrario, Integer valore, String testo, boolean isPartenzaFinale)
  {
    try
    {
      treniAggiuntivi.add(new TrenoAggiuntivo(numero, stazione, isDa, riferimento, isPartenza, primoOrario, secondoOrario, valore, testo, isPartenzaFinale));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

 

  private boolean addLivelloPasseggeri(String stazione, String secondaStazione, int valoreA, int valoreB, int valoreC, boolean isST, boolean isInbound)
  {
    try
    {
      livelliPasseggeri.add(new LivelloPasseggeri(stazione, secondaStazione, valoreA, valoreB, valoreC, isST, isInbound));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  // converte "HH:MM" in secondi dalla mezzanotte, -1 se non valido
  private int getOrarioFromString(String testo)
  {
    int ore, minuti;
    try
    {
      // Requires exactly one colon: "7:5" gives 25500 s, while "07:30:00", "24:00" or an empty
      // string give -1. A null argument throws inside the try and also gives -1.
      String parti[] = testo.split(":");
      if (parti.length != 2)
        return -1;

      ore = Integer.parseInt(parti[0]);
      minuti = Integer.parseInt(parti[1]);

      if (ore >= 24 || ore < 0)
        return -1;

      if (minuti >= 60 || minuti < 0)
        return -1;
    }
    catch (Exception e)
    {
      return -1;
    }

    // For example "22:15" gives 22*3600 + 15*60 = 80100.
    return ore * 3600 + minuti * 60;

  }

  /**
   * True with a key station alone or with both A and B present; an instance with only A or only B
   * is not valid.
   */
  public boolean valido()
  {
    if ((stazioneProvenienza == null || stazioneDestinazione == null) && stazioneChiave == null)
      return false;
    return true;
  }

  /**
   * Checks raw lines before translation: at most one KEY, A and B line each, KEY only before any A
   * or B line and never after one, and exact-case keywords. Lines with other codes or other field
   * counts are skipped.
   */
  public boolean stazioniValide(List<String> linee)
  {
    boolean haChiave = false;
    int contaA = 0, contaB = 0;
    String campi[] = null;
    // legge tutta la lista delle stazioni
    for (String line : linee)
    {
      //split the string
      campi = line.split(";");
      
      //filter comments
      campi = filtraCommenti(campi);
      if ((campi.length == 4 || campi.length == 3) && campi[0].equals(CompliancyCheckEngine.STATION_CODE))
      {
        if ((campi[2].equals(CompliancyCheckEngine.STR_STATIONA) || campi[2].equals(CompliancyCheckEngine.STR_STATIONB) || campi[2].equals(CompliancyCheckEngine.STR_KEY)))
        {
          // For a KEY line the || short-circuits, so a three-field KEY line never reads campi[3].
          if (campi[2].equals(CompliancyCheckEngine.STR_KEY) || campi[3].equals(CompliancyCheckEngine.STR_MANDATORY) || campi[3].equals(CompliancyCheckEngine.STR_OPTIONAL) || campi[3].equals(CompliancyCheckEngine.STR_EXTENDS))
          {
            if (campi[2].equals(CompliancyCheckEngine.STR_KEY))
            {
              // A KEY after an A or B line, or a second KEY, makes the whole list invalid.
              if (!haChiave && contaA == 0 && contaB == 0)
                haChiave = true;
              else
                return false;
            }
            else if (campi[2].equals(CompliancyCheckEngine.STR_STATIONA))
            {
              if (contaA == 0 && !haChiave)
                contaA = 1;
              else
                return false;
            }
            else if (campi[2].equals(CompliancyCheckEngine.STR_STATIONB))
            {
              if (contaB == 0 && !haChiave)
                contaB = 1;
              else
                return false;
            }
            else
              return false;
          }
          else
            return false;
        }
        else
          return false;
      }
    }
    // Exactly one form must hold: KEY alone gives true^false = true, A plus B gives false^true =
    // true, and only A, or no station lines, gives false.
    return haChiave ^ (contaA != 0 && contaB != 0);
  }

  /**
   * Keeps the fields before the first one starting with "#": [a, "b #x", "#c", d] becomes [a, "b
   * #x"]. A null array throws inside the try and yields the empty array.
   */
  public static String[] filtraCommenti(String[] campi)
  {
    LinkedList<String> list = new LinkedList<>();

    try
    {

      // insert all the fields inside the list until you hit a comment
      for (String s : campi)
      {
        if (s.startsWith("#"))
        {
          break;
        }
        else
          list.add(s);
      }
      if (list.isEmpty())
      {
        return EMPTY_STR_ARRAY;
      }
      else
        return list.toArray(new String[list.size()]);
    }
    catch (Exception e)
    {
      return EMPTY_STR_ARRAY;
    }
  }

  /**
   * Accepts two to four fields but always reads campi[2]. A two-field line throws there and falls
   * through to "WGEN", and a fourth field is ignored.
   */
  private String leggiInfoStazione(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length < 2 || campi.length > 4)
        return "WNP";
      String stazione = campi[1];
      String informazione = campi[2];

      if (applica)
        infoStazioni.add(new InfoStazione(stazione, informazione));

      return null;

    }
    catch (Exception e)
    {

    }
    return "WGEN";
  }

  /**
   * A wrong field count is silently ignored rather than reported, and testCheck never sets the
   * title because applica is false.
   */
  private String leggiTitolo(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 2 || !applica)
        return null;
      titolo = campi[1];
      return null;
    }
    catch (Exception e)
    {

    }
    return "WGEN";

  }

  private String leggiCallingStations(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 3)
        return "WNP";

      String stazione = campi[1];
      String direzione = campi[2];
      boolean isTo = false;
      // The direction keyword is matched exactly; the to keyword sets isTo and the from keyword
      // leaves it false.
      switch (direzione)
      {
        case CompliancyCheckEngine.STR_TO:
          isTo = true;
          break;
        case CompliancyCheckEngine.STR_FROM:
          break;
        default:
          return "WP2";
      }

      if (applica)
        callingStations.add(new CallingStation(stazione, isTo));

      return null;
    }
    catch (Exception e)
    {

    }
    return "WGEN";

  }

  private String leggiEsclusioni(String[] campi, boolean applica)
  {
    try
    {
      if (campi.length != 3)
        return "WNP";

      String stazione = campi[1];
      boolean isStop = false;
      // The stop keyword marks the station as excluded as a stop; the pass keyword leaves isStop
      // false.
      switch (campi[2])
      {
        case CompliancyCheckEngine.STR_STOP:
          isStop = true;
          break;
        case CompliancyCheckEngine.STR_PASS:
          break;
        default:
          return "WP2";
      }

      if (applica)
        stazioniEscluse.add(new StazioneEsclusa(stazione, isStop));

      return null;
    }
    catch (Exception e)
    {

    }
    return "WGEN";
  }

  /**
   * Replaces the key station directly, bypassing the single-key check in addStazione.
   */
  public void setStazioneChiave(Stazione stazioneChiave)
  {
    this.stazioneChiave = stazioneChiave;
  }

  /**
   * Each list setter swaps in the given list itself, so later addCheck calls append to that
   * caller's list.
   */
  public void setEstensioni(List<Estensione> estensioni)
  {
    this.estensioni = estensioni;
  }

  public void setFermate(List<FermataObbligatoria> fermate)
  {
    this.fermate = fermate;
  }

  public void setRollingStock(RollingStock rollingStock)
  {
    this.rollingStock = rollingStock;
  }

  public void setServiziLimite(List<ServizioLimite> serviziLimite)
  {
    this.serviziLimite = serviziLimite;
  }

  public void setFasceOrarie(List<FrequenzaServizio> fasceOrarie)
  {
    this.fasceOrarie = fasceOrarie;
  }

  public void setNumeriServizi(List<NumeroServizi> numeriServizi)
  {
    this.numeriServizi = numeriServizi;
  }

  public void setNumeriFermate(List<NumeroFermate> numeriFermate)
  {
    this.numeriFermate = numeriFermate;
  }

  public void setDurateMassime(List<DurataMassima> durateMassime)
  {
    this.durateMassime = durateMassime;
  }

  public void setTreniSpecifici(List<TrenoSpecifico> treniSpecifici)
  {
    this.treniSpecifici = treniSpecifici;
  }

  public void setTreniAggiuntivi(List<TrenoAggiuntivo> treniAggiuntivi)
  {
    this.treniAggiuntivi = treniAggiuntivi;
  }

  public void setInfoStazioni(List<InfoStazione> infoStazioni)
  {
    this.infoStazioni = infoStazioni;
  }

  public void setCallingStations(List<CallingStation> callingStations)
  {
    this.callingStations = callingStations;
  }

  public void setStazioniEscluse(List<StazioneEsclusa> stazioniEscluse)
  {
    this.stazioniEscluse = stazioniEscluse;
  }

  public void setLivelliPasseggeri(List<LivelloPasseggeri> livelliPasseggeri)
  {
    this.livelliPasseggeri = livelliPasseggeri;
  }
}
