/*
 * Runs as a thread that reads an XML file whose root element is "treno" and imports each "path"
 * element found under "paths" into the database through importaPath.con. The constructor builds a
 * lookup from simulation-zone descriptions to their file ids. run parses the file and hands each
 * path node to elaboraNodoPath. That method decodes the path name into locations, tracks, an
 * optional arc code and a progressive number, then stores it either as a regular path or as a
 * manovra (depot) path. The three lookup helpers turn names into ids using the network data from
 * importaPath.interfacciaOrario.
 */
package com.cymelia.ot;

import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 *
 * Importa dei path riconoscendone la struttura per nome, salvo se vi siano alcune identificate come path Manovra.
 *
 */
class ParsaPath extends Thread {
  /**
   * Supplies the texts, the database connection (con) and the network data (interfacciaOrario),
   * and is the parent component of the error dialog.
   */
  private ImportaPath importaPath;
  private String nomeFile;
  private ParserLogFrame2 log;
  private ResourceBundle testi;
  private boolean cancellaVecchi;
  /**
   * Names of documents whose old paths have already been deleted during this run, so that with
   * cancellaVecchi each document's paths are deleted only once even when it has many path
   * elements.
   */
  private List<String> documentiCancellati;
  /**
   * Simulation zones keyed by file id, as returned by con.mapFileSimulazione.
   */
  private Map<Integer, FileSimulazione> zoneSimulazione;
  /**
   * Reverse lookup from zone description to file id; if two zones share a description, the one
   * iterated last wins.
   */
  private Map<String, Integer> nomiZoneSimulazione;
  /**
   * Location name to id map, loaded lazily on first use by ricavaLocalitaDaNome and then reused
   * for every path.
   */
  private Map<String, Integer> mapNomiLocalita;
  /**
   * Key that selects which description is compared in the network data maps for locations, tracks,
   * signals and arcs.
   */
  private int idTipoCodiceRailML;

  /**
   * Queries the zone list on the calling thread, so the database is read before start() is
   * invoked, not inside run.
   */
  public ParsaPath(ImportaPath importaPath, String nomeFile, ParserLogFrame2 log, boolean cancellaVecchi, int idTipoCodiceRailML) {
    this.importaPath = importaPath;
    this.nomeFile = nomeFile;
    this.log = log;
    this.cancellaVecchi = cancellaVecchi;
    testi = this.importaPath.testi;
    documentiCancellati = new ArrayList<>();
    nomiZoneSimulazione = new HashMap<>();
    zoneSimulazione = this.importaPath.con.mapFileSimulazione();
    for (Map.Entry<Integer, FileSimulazione> entry : zoneSimulazione.entrySet()) {
      FileSimulazione value = entry.getValue();
      nomiZoneSimulazione.put(value.descrizione, value.idFile);
    }
    this.idTipoCodiceRailML = idTipoCodiceRailML;
  }

  @Override
  public void run() {
    try {
      File f = new File(nomeFile);
      if (f.exists()) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // nessuna entità esterna viene caricata dal file importato
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder bldr = dbf.newDocumentBuilder();
        // Answers any system id containing "treno.dtd" with empty input, so a DOCTYPE pointing to
        // that DTD parses without the file being present; returning null leaves every other entity
        // to default resolution.
        bldr.setEntityResolver(new EntityResolver() {
          @Override
          public InputSource resolveEntity(String publicId, String systemId) {
            if (systemId.contains("treno.dtd")) {
              return new InputSource(new StringReader(""));
            } else {
              return null;
            }
          }
        });

        Document doc = bldr.parse(f);
        Node nodoDocumento = doc.getDocumentElement();
        // A file whose root is not "treno" is logged as invalid and nothing is imported.
        if (!nodoDocumento.getNodeName().equals("treno")) {
          log.logMessage(testi.getString("ImportaPath.fileNonValido"));
          return;
        } //esco, l'utente sapr√† che ha sbagliato qualcosa
        NodeList listaNodi = nodoDocumento.getChildNodes();
        Node figlio;
        // Only direct children named "paths" and their direct children named "path" are processed;
        // whitespace text nodes and other elements fail the name test and are skipped.
        for (int i = 0; i < listaNodi.getLength(); i++) {
          figlio = listaNodi.item(i);
          if (figlio.getNodeName().equals("paths")) {
            NodeList listaPaths = figlio.getChildNodes();
            Node nodoPath;
            for (int j = 0; j < listaPaths.getLength(); j++) {
              nodoPath = listaPaths.item(j);
              if (nodoPath.getNodeName().equals("path")) {
                elaboraNodoPath(nodoPath);
              }
            }
          }
        }
      }
    } // fine try
    catch (FileNotFoundException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
    } catch (DOMException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
    } catch (IOException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
    } catch (ParserConfigurationException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
    } catch (SAXException e) {
      Logger.getLogger("mainLogger").log(Level.SEVERE, null, e);
      // Only a SAX parse failure is also shown to the user as a dialog; the other exceptions are
      // only written to the log.
      Dialogs.showMessageWithType(importaPath, testi.getString("ImportaPath.fileDanneggiato"), "", Dialogs.ERROR_MESSAGE_TYPE);
    }
    log.finish();
  }

  /**
   * Validates one path element and, if it passes, inserts it; every rejection is reported through
   * log and ends the method without throwing.
   */
  private void elaboraNodoPath(Node nodoPath) {
    NamedNodeMap attributi = nodoPath.getAttributes();
    // A path without name, documentname or id is logged and skipped.
    if (attributi.getNamedItem("name") == null || attributi.getNamedItem("documentname") == null || attributi.getNamedItem("id") == null) {
      log.logMessage(testi.getString("ImportaPath.fileNonValido"));
      return;
    }
    String nomePath = attributi.getNamedItem("name").getNodeValue();
    String nomeDocumento = attributi.getNamedItem("documentname").getNodeValue();
    String idString = attributi.getNamedItem("id").getNodeValue();
    // An unknown document name is logged and skipped before any deletion takes place.
    Integer idFile = nomiZoneSimulazione.get(nomeDocumento);
    if (idFile == null) {
      log.logMessage(MessageFormat.format(testi.getString("ImportaPath.zonaNonEsistente"), nomeDocumento));
      return;
    }

    // Old paths are deleted before the name of this path is checked, so a document's previous
    // paths are removed even if every new path for it is later rejected.
    if (cancellaVecchi && !documentiCancellati.contains(nomeDocumento)) {
      importaPath.con.eliminaPathFileSimulazione(idFile);
      documentiCancellati.add(nomeDocumento);
    }
    boolean valido = true; //flag che testimonia la validit√† del path da importare
    boolean isPathManovra = false; //se vero, il path sar√† inserito in path-manovra
    // The first "/" segment holds the locations; the others are tags read by their first
    // characters, case-insensitively. For example, "XXA_1-B_2/T:C7/P:3" gives primoNome
    // "XXA_1-B_2", codiceArco "C7" and progressivoSpeciale 3.
    String[] sottoNomi = nomePath.split("/");
    String primoNome = sottoNomi[0];
    String codiceArco = null;
    int progressivoSpeciale = 0;
    for (int i = 1; i < sottoNomi.length; i++) {
      String s = sottoNomi[i];
      try {
        // A one-character segment such as "M" or "I" still takes effect: its flag is set before
        // the two-character substring throws and the exception is swallowed. An empty segment
        // throws at once and is ignored.
        if (s.substring(0, 1).toUpperCase().equals("I")) {
          log.logMessage(MessageFormat.format(testi.getString("ImportaPath.ignoraPath"), nomePath));
          valido = false;
        }
        // Once an "I" segment has cleared valido, later M, T: and P: tags are not applied.
        if (s.substring(0, 1).toUpperCase().equals("M") && valido) {
          isPathManovra = true;
        }
        if (s.substring(0, 2).toUpperCase().equals("T:") && valido) {
          codiceArco = s.substring(2);
        }
        if (s.substring(0, 2).toUpperCase().equals("P:") && valido) {
          try {
            progressivoSpeciale = Integer.parseInt(s.substring(2));
            // A negative value, or an empty or non-numeric one such as "P:" or "P:x", marks the
            // path invalid through the same catch block.
            if (progressivoSpeciale < 0) {
              throw new NumberFormatException("");  //sar√† catturato
            }
          } catch (NumberFormatException e) {
            log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreFormattazionePath"), nomePath));
            valido = false;
          } // messaggio esplicativo se il formato del tag PROG √® sbagliato
        }
      } catch (StringIndexOutOfBoundsException e) {
        // sottonomi troppo corti vengono ignorati
      }
    }

    if ((valido)) {
      // A name already present in this zone is reported and not inserted again.
      if (importaPath.con.verificaEsistenzaPath(idFile, nomePath)) {
        log.logMessage(MessageFormat.format(testi.getString("ImportaPath.pathEsistente"), nomePath));
      } else {
        try {
          if (isPathManovra) {
            // The first two characters of the first segment are dropped and the rest is split on
            // "-". Each side is a location name with an optional "_track" suffix.
            String[] nomiLocalita = primoNome.substring(2).split("-");
            String nLocalita0 = nomiLocalita[0].split("_")[0];
            String nBinario0 = null;
            if (nomiLocalita[0].split("_").length > 1) {
              nBinario0 = nomiLocalita[0].split("_")[1];
            }
            String nLocalita1 = nomiLocalita[1].split("_")[0];
            String nBinario1 = null;
            if (nomiLocalita[1].split("_").length > 1) {
              nBinario1 = nomiLocalita[1].split("_")[1];
            }
            //comincio a controllare le localit√† e la loro afferanza alla zona simulazione
            int idLoc0 = ricavaLocalitaDaNome(nLocalita0, idFile, true), idLoc1 = ricavaLocalitaDaNome(nLocalita1, idFile, false);
            // A manovra path needs both locations and at most one track. Both tracks given falls
            // to erroreFormatoManovra; no track at all leaves both ids 0 and is reported as
            // unrecognised tracks.
            if (idLoc0 != 0 && idLoc1 != 0 && (nBinario0 == null || nBinario1 == null)) {
              int idBinario0 = 0, idBinario1 = 0;
              if (nBinario0 != null) {
                idBinario0 = ricavaBinarioDaLocalitaENome(idLoc0, nBinario0);
              }
              if (nBinario1 != null) {
                idBinario1 = ricavaBinarioDaLocalitaENome(idLoc1, nBinario1);
              }
              // A track that was given but not found also lands here, because its id stays 0.
              if (idBinario0 == 0 && idBinario1 == 0) {
                log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreBinariNonRiconosciuti"), nomePath));
              } else {
                // inseriamo nel DB
                boolean binario0ISDeposito = nBinario0 == null;
                int idLocDeposito = binario0ISDeposito ? idLoc1 : idLoc0,
                    idLocAltra = binario0ISDeposito ? idLoc0 : idLoc1,
                    idBinarioDeposito = binario0ISDeposito ? idBinario1 : idBinario0;

                // A result of -1 is logged as an unhandled error and 1 as a duplicate; any other
                // value produces no message.
                int esito = importaPath.con.aggiungiPathDeposito(idLocDeposito, idLocAltra, idBinarioDeposito, progressivoSpeciale, binario0ISDeposito, nomePath, idString, idFile);

                if (esito == -1) {
                  log.logMessage(testi.getString("ImportaPath.erroreNonGestito"));
                }
                if (esito == 1) {
                  log.logMessage(MessageFormat.format(testi.getString("ImportaPath.pathDuplicato"), nomePath));
                }
              }
            } else {
              String nomeFile = zoneSimulazione.get(idFile).descrizione;
              if (nBinario0 != null && nBinario1 != null) {
                log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreFormatoManovra"), nomePath, nomeFile));
              } else {
                log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreLocalitaPathManovra"), nomePath, nomeFile));
              }
            }
          } else {
            // Both sides of a regular path must carry "_track". A missing suffix or a missing "-"
            // raises ArrayIndexOutOfBoundsException, which is reported as erroreNomePath at the
            // catch below.
            String[] nomiLocalita = primoNome.substring(2).split("-"); //tolgo i primi due caratteri
            String nLocalita0 = nomiLocalita[0].split("_")[0];
            String nBinario0 = nomiLocalita[0].split("_")[1];
            String nLocalita1 = nomiLocalita[1].split("_")[0];
            String nBinario1 = nomiLocalita[1].split("_")[1];

            //comincio a controllare le localit√† e la loro afferanza alla zona simulazione
            int idLoc0 = ricavaLocalitaDaNome(nLocalita0, idFile, true), idLoc1 = ricavaLocalitaDaNome(nLocalita1, idFile, false);
            if (idLoc0 != 0 && idLoc1 != 0) {
              int idBinario0 = ricavaBinarioDaLocalitaENome(idLoc0, nBinario0),
                  idBinario1 = ricavaBinarioDaLocalitaENome(idLoc1, nBinario1);
              int esito = 0;
              // Stays null when there is no "T:" tag, and is passed as null to aggiungiPath.
              Integer idArco = null; 
              if (codiceArco != null) {
                // Only arcs that start from the first location are searched; a result of 0 rejects
                // the path.
                idArco = cercaArcoDaCodice(idLoc0, codiceArco);
                if (idArco == 0) {
                  log.logMessage(MessageFormat.format(testi.getString("ImportaPath.codiceArcoMancante"), nomePath));
                  valido = false;
                }
              }
                
              // When a track is not found, esito stays 0, so only the unrecognised-tracks message
              // is logged.
              if (valido) {    
                if (idBinario0 != 0 && idBinario1 != 0) {
                  esito = importaPath.con.aggiungiPath(nomePath, idFile, idString, idBinario0, idBinario1, idArco, progressivoSpeciale);
                } else {
                  log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreBinariNonRiconosciuti"), nomePath));
                }
                if (esito == -1) {
                  log.logMessage(testi.getString("ImportaPath.erroreNonGestito"));
                }
                if (esito == 1) {
                  log.logMessage(MessageFormat.format(testi.getString("ImportaPath.pathDuplicato"), nomePath));
                }             
              }
                          
            } else {
              FileSimulazione fsim = zoneSimulazione.get(idFile);
              log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreLocalitaPath"), nomePath, fsim.descrizione));
            }
          }
        } catch (NullPointerException e) {
          log.logMessage(e.toString());
        } catch (ArrayIndexOutOfBoundsException e) {
          log.logMessage(MessageFormat.format(testi.getString("ImportaPath.erroreNomePath"), nomePath));
        }
      }
    }
  }

  /**
   * Returns 0 for a name missing from the network. When Loc0Loc1 is true, it also returns 0 for a
   * location that is not among the zone's localitaComprese; when false, it returns any known id.
   */
  private int ricavaLocalitaDaNome(String nomeLoc, int idFile, boolean Loc0Loc1) {
    if (mapNomiLocalita == null) {
      mapNomiLocalita = importaPath.interfacciaOrario.getDatiRete().getIdLocalitaPerNome(idTipoCodiceRailML);
    }
    Integer id = mapNomiLocalita.get(nomeLoc);
    if (id == null) {
      return 0;
    }
    if (!zoneSimulazione.get(idFile).localitaComprese.contains(id)) {
      if (Loc0Loc1) {
        return 0;
      }
    }
    return id;
  }

  private int ricavaBinarioDaLocalitaENome(int idLoc, String nomeBinario) {
    // For each track of the location, compares the track description, then the left-signal
    // description, then the right-signal description, and returns the first match in the map's
    // iteration order. It returns 0 when nothing matches or the location has no tracks.
    Map binari = importaPath.interfacciaOrario.getDatiRete().getBinari(idLoc);
    if (binari != null) {
      for (Object o : binari.values()) {
        DatiBinario db = (DatiBinario) o;
        String s = db.mappaDescrizioniBinario.get(idTipoCodiceRailML);
        if (s != null && s.equals(nomeBinario)) {
          return db.idBinario;
        }
        s = db.mappaDescrizioniSegnaleSx.get(idTipoCodiceRailML);
        if (s != null && s.equals(nomeBinario)) {
          return db.idBinario;
        }
        s = db.mappaDescrizioniSegnaleDx.get(idTipoCodiceRailML);
        if (s != null && s.equals(nomeBinario)) {
          return db.idBinario;
        }
      }
    }

    return 0;

  }

  /**
   * Returns the id of the first arc, in iteration order, whose description equals the code and
   * whose origin is idLoc. Arcs without a description for this code type are skipped, and 0 means
   * no match.
   */
  private int cercaArcoDaCodice(int idLoc, String codiceArco) {
int id = 0;
    for (DatiArco da: importaPath.interfacciaOrario.getDatiRete().getArchi().values()) {
      String descs = da.mappaDescrizioni.get(idTipoCodiceRailML);
	  if (descs == null) {
		continue;
	  }
      if (descs.equals(codiceArco)) {
	      if (da.idLocalitaProvenienza == idLoc ) {
              id = da.idArco;
		      break;
	      }
      }
    }
return id;    
  }
}
