/*
 * Front for one train data file that delegates nearly every query to an implementation object held
 * in impl. In write mode impl is built at construction; in read mode it stays null until
 * caricaFile picks it from the file name suffix, and for binary files from a leading version
 * number. For XML files the choice is made during parsing by SAXCircolatoParser, which reads this
 * object's file and timetable interface and assigns impl directly. Callers must therefore load a
 * read-mode file before using the delegating methods, and isStale compares this object's creation
 * time with the file's modification time.
 */
package com.cymelia.fondamentali.interfacciaFile;

import com.google.common.base.Preconditions;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.modello.editor.ModalitaRicerca;
import com.cymelia.localita.StationStop;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.IntMultimap;
import com.cymelia.graforete.DatiCircolatoPassaggio;
import com.cymelia.orarioGrafico.ElementoPercorsoArcoRelativo;
import com.cymelia.orarioGrafico.InterfacciaTreni;
import com.cymelia.strutture.DatiCambioComposizioneTreno;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTrenoSingolo;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiComposizione;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class InterfacciaFile  implements InterfacciaTreni {

    /*
	 * timestamp di creazione, confrontato con la data di modifica del file
     */
    private final long timestamp = System.currentTimeMillis();
    /**
     * Package-private, together with interfacciaOrario, so that SAXCircolatoParser can build the
     * implementation for the same file.
     */
    final File file;
    final InterfacciaOrario interfacciaOrario;
    private final boolean readMode;

    /**
     * The instance comes from the timetable interface's openFile, not from the constructor here.
     */
    public static InterfacciaFile createNew(File file, InterfacciaOrario interfacciaOrario, boolean readMode) {
        return interfacciaOrario.openFile(file, readMode);
    }

    public InterfacciaFile(File file, InterfacciaOrario interfacciaOrario, boolean readMode) {
        this.file = file;
        this.interfacciaOrario = interfacciaOrario;
        this.readMode = readMode;
        // Write mode gets the implementation at once, so saving and adding trains work without
        // loading, and caricaFile refuses to run in this mode.
        if (!readMode) {
            impl = new InterfacciaFileOld(file, this.interfacciaOrario);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * True only when the file changed after this object was made; File.lastModified returns 0 for
     * a missing file, so a missing file never counts as stale.
     */
    public boolean isStale() {
        return timestamp < file.lastModified();
    }

    public String getFileName() {
        return file.getName();
    }

    /**
     * Null in read mode until caricaFile succeeds, or until the XML parser meets the root element.
     */
    InterfacciaFileInterface impl;

    /**
     * carica i dati dal file
     *
     * @throws ScenarioMismatchException 	se il file non corrisponde allo scenario
     * @throws InterfacciaFileException si è verificato un problema durante la
     * lettura del file
     */
    public void caricaFile() throws InterfacciaFileException, ScenarioMismatchException {
        if (!readMode)
            throw new RuntimeException("Cannot load file: write mode is enabled!");
        // A loaded file is not read again, so repeated calls are cheap and keep the first
        // implementation.
        if (impl != null)
            return;

        String fname = file.getName();

        if (fname.endsWith(".circolato")) {
            impl = new InterfacciaFileOld(file, interfacciaOrario);
            impl.caricaFile();
        } else if (fname.endsWith(".stoch.gz") || fname.endsWith(".det.gz") || fname.endsWith(".stoch") || fname.endsWith(".det")) {
            try (InputStream is = createInputStream(file)) {
                parseTrenoMicroData(is);
            } catch (FileNotFoundException ex) {
                // Each failure is logged with its cause and rethrown as an
                // InterfacciaFileException carrying only a short message, so the detail survives
                // only in the log.
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                throw new InterfacciaFileException("File not found");
            } catch (IOException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                throw new InterfacciaFileException("IOException");
            } catch (ParserConfigurationException | SAXException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                throw new InterfacciaFileException("Unexpected exception");
            }
        } else if (fname.endsWith(".bin.gz")) {
            // Binary files are gzip streams of Java serialized data whose first value is a long
            // format version.
            try (ObjectInputStream is = new ObjectInputStream(new GZIPInputStream(new FileInputStream(file)))) {
                long version = is.readLong();
                // Versions 1 and 2 both use the old implementation with their own parse method; 3
                // and 4 use dedicated classes, so a file starting with the long 3 is read by
                // InterfacciaFileBV3.
                if (version == 1) {
                    InterfacciaFileOld niFile = new InterfacciaFileOld(file, interfacciaOrario);
                    niFile.parseBinaryTrenoMicroDataV1(is);
                    // impl is assigned only after the parse returns, so a failed read leaves it
                    // null and a later call tries again.
                    impl = niFile;
                } else if (version == 2) {
                    InterfacciaFileOld niFile = new InterfacciaFileOld(file, interfacciaOrario);
                    niFile.parseBinaryTrenoMicroDataV2(is);
                    impl = niFile;
                } else if (version == 3) {
                    InterfacciaFileBV3 niFile = new InterfacciaFileBV3(file, interfacciaOrario);
                    niFile.parseBinaryTrenoMicroDataV3(is);
                    impl = niFile;
                } else if (version == 4) {
                    InterfacciaFileBV4 niFile = new InterfacciaFileBV4(file, interfacciaOrario);
                    niFile.parseBinaryTrenoMicroDataV4(is);
                    impl = niFile;
                } else {
                    // Any version other than 1 to 4 is rejected before anything is stored.
                    throw new InterfacciaFileException("Wrong file format");
                }
            } catch (FileNotFoundException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                throw new InterfacciaFileException("File not found");
            } catch (IOException ex) {
                Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
                throw new InterfacciaFileException("IOException");
            }
        } else {
            // Names without one of the known suffixes are rejected without opening the file.
            throw new InterfacciaFileException("Wrong file format");
        }

    }

    /**
     * Runs a SAX parse of the stream whose content handler selects and fills this object's
     * implementation as a side effect.
     */
    public void parseTrenoMicroData(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // i dati del circolato non devono risolvere entità o DTD esterni
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This Xerces-specific feature also stops the parser from fetching an external DTD even
        // though validation is off.
        spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXParser saxParser = spf.newSAXParser();

        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(new SAXCircolatoParser(this));
        xmlReader.parse(new InputSource(inputStream));
    }

    /**
     * Picks gzip or plain reading by suffix; caricaFile calls this only after checking the same
     * suffixes, so the RuntimeException is reached only by other callers.
     */
    static protected InputStream createInputStream(File file) throws IOException {
        String fname = file.getName();

        InputStream is;
        if (fname.endsWith(".stoch.gz") || fname.endsWith(".det.gz")) {
            is = new GZIPInputStream(new FileInputStream(file));
        } else if (fname.endsWith(".stoch") || fname.endsWith(".det")) {
            is = new FileInputStream(file);
        } else {
            throw new RuntimeException("Unknown file format!");
        }
        return is;
    }

    /**
     * This and the other plain delegates use impl directly, so in read mode caricaFile must have
     * succeeded first.
     */
    public boolean salvaFile() {
        return impl.salvaFile();
    }

    public Map<Integer, Integer> leggiCircolato(TrenoRiferimento treno, int idStazOrig, boolean inSimulazione, int intervalloMin, int intervalloMax) {
        return impl.leggiCircolato(treno, idStazOrig, inSimulazione, intervalloMin, intervalloMax);
    }

    public Map<TrenoTeorico, TrenoSimulato> leggiCircolatoInTrenoSimulato() {
        return impl.leggiCircolatoInTrenoSimulato();
    }

    public Map<Integer, Integer> leggiRitardiCircolatoPerGiornata(TrenoRiferimento treno, int idStazOrig, boolean inSimulazione, int primoDelPeriodo, int ultimoDelPeriodo) {
        return impl.leggiRitardiCircolatoPerGiornata(treno, idStazOrig, inSimulazione, primoDelPeriodo, ultimoDelPeriodo);
    }

    public Map<Integer, Integer> leggiCircolatoGiornaliero(TrenoRiferimento treno, int idStazOrig, boolean inSimulazione) {
        return impl.leggiCircolatoGiornaliero(treno, idStazOrig, inSimulazione);
    }

    public Map<Integer, Integer> leggiSoste(Map<TrenoRiferimento, Integer> treni, int idStazOrig, int intervContinuitaMin, int intervContinuitaMax, int intervSosteMin) {
        return impl.leggiSoste(treni, idStazOrig, intervContinuitaMin, intervContinuitaMax, intervSosteMin);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiSostePerGiornata(Map<TrenoRiferimento, Integer> treni, int idStazOrig, int intervContinuitaMin, int intervContinuitaMax, int intervSosteMin) {
        return impl.leggiSostePerGiornata(treni, idStazOrig, intervContinuitaMin, intervContinuitaMax, intervSosteMin);
    }

    public Map<Integer, Integer> leggiPercorrenza(Map<TrenoRiferimento, Integer> treniOrig, Map<TrenoRiferimento, Integer> treniDest, int idStazOrig, int idStazDest, int intervDaOrigine, int intervDaDestinazione) {
        return impl.leggiPercorrenza(treniOrig, treniDest, idStazOrig, idStazDest, intervDaOrigine, intervDaDestinazione);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaPerGiornata(Map<TrenoRiferimento, Integer> treniOrig, Map<TrenoRiferimento, Integer> treniDest, int idStazOrig, int idStazDest, int intervDaOrigine, int intervDaDestinazione) {
        return impl.leggiPercorrenzaPerGiornata(treniOrig, treniDest, idStazOrig, idStazDest, intervDaOrigine, intervDaDestinazione);
    }

    public Map<Integer, Integer> leggiSosteAssolute(Map<TrenoRiferimento, Integer> treni, int idStazOrig, int intervContinuitaMin, int intervContinuitaMax, int intervSosteMin) {
        return impl.leggiSosteAssolute(treni, idStazOrig, intervContinuitaMin, intervContinuitaMax, intervSosteMin);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiSosteAssolutePerGiornata(Map<TrenoRiferimento, Integer> treni, int idStazOrig, int intervContinuitaMin, int intervContinuitaMax, int intervSosteMin) {
        return impl.leggiSosteAssolutePerGiornata(treni, idStazOrig, intervContinuitaMin, intervContinuitaMax, intervSosteMin);
    }

    public Map<Integer, Integer> leggiPercorrenzaAssoluta(Map<TrenoRiferimento, Integer> treniOrig, Map<TrenoRiferimento, Integer> treniDest, int idStazOrig, int idStazDest, int intervDaOrigine, int intervDaDestinazione) {
        return impl.leggiPercorrenzaAssoluta(treniOrig, treniDest, idStazOrig, idStazDest, intervDaOrigine, intervDaDestinazione);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiPercorrenzaAssolutaPerGiornata(Map<TrenoRiferimento, Integer> treniOrig, Map<TrenoRiferimento, Integer> treniDest, int idStazOrig, int idStazDest, int intervDaOrigine, int intervDaDestinazione) {
        return impl.leggiPercorrenzaAssolutaPerGiornata(treniOrig, treniDest, idStazOrig, idStazDest, intervDaOrigine, intervDaDestinazione);
    }

    public Map<Integer, Integer> leggiCircolato(Map<TrenoRiferimento, Integer> treni, boolean inSimulazione, int periodiMin, int periodiMax) {
        return impl.leggiCircolato(treni, inSimulazione, periodiMin, periodiMax);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(Map<TrenoRiferimento, Integer> treni, boolean inSimulazione, int periodiMin, int periodiMax) {
        // Passes null for the interval and thousandths, so the implementation's method takes boxed
        // values and treats their absence separately from zero.
        return impl.leggiCircolatoPerGiornata(treni, inSimulazione, periodiMin, periodiMax, null, null);
    }

    public Map<TrenoRiferimento, IntMultimap> leggiCircolatoPerGiornata(Map<TrenoRiferimento, Integer> treni, boolean inSimulazione, int periodiMin, int periodiMax, int intervallo, int millesimi) {
        return impl.leggiCircolatoPerGiornata(treni, inSimulazione, periodiMin, periodiMax, intervallo, millesimi);
    }

    public boolean aggiungiOccorrenzaCircolato(IDTrenoFile treno, int idStaz1, int idStaz2, boolean simulato, int minuti) {
        return impl.aggiungiOccorrenzaCircolato(treno, idStaz1, idStaz2, simulato, minuti);
    }

    public boolean aggiungiTreno(DatiTrenoSingolo datiTreno, String stazPartenza, LinkedList<TrenoTeoricoPercorso> percorso) {
        return impl.aggiungiTreno(datiTreno, stazPartenza, percorso);
    }

    public TreeSet<StationStop> leggiTreni(long intTempo, long durata, Collection<Integer> stazioni) {
        return impl.leggiTreni(intTempo, durata, stazioni);
    }

    public Set<StationStop> leggiDatiPercorsoDaLocalita(int puntoDiArrivo, int puntoDiPartenza, int quanteApparizioni) {
        return impl.leggiDatiPercorsoDaLocalita(puntoDiArrivo, puntoDiPartenza, quanteApparizioni);
    }

    public List<String> leggiTreniCategorie(long intTempo, long durata, Set<Integer> categorieTrenoValide, Set<Integer> categorieDatiTrenoValide) {
        return impl.leggiTreniCategorie(intTempo, durata, categorieTrenoValide, categorieDatiTrenoValide);
    }

    public Integer leggiOrarioTrenoLordo(TrenoRiferimento treno, int idStazioneLocalita, boolean inSimulazione) {
        return impl.leggiOrarioTrenoLordo(treno, idStazioneLocalita, inSimulazione);
    }

    public List<ElementoPercorsoArcoRelativo> leggiCircolato(Collection<StationStop> treni, int periodiMin, int periodiMax, int intervContinuitaMin) {
        return impl.leggiCircolato(treni, periodiMin, periodiMax, intervContinuitaMin);
    }

    public int leggiPassaggio(TrenoRiferimento treno, int idTreno, int idStazione) {
        return impl.leggiPassaggio(treno, idTreno, idStazione);
    }

    @Override
    public Integer getCategoriaTreno(TrenoRiferimento treno) {
        // Unlike the other delegates this one tolerates an unloaded file and answers null.
        if (impl == null)
            return null;
        return impl.getCategoriaTreno(treno);
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorso(TrenoRiferimento treno) {
        // The interface's getPercorso maps onto the implementation's leggiPercorso.
        return impl.leggiPercorso(treno);
    }

    public Map<TrenoRiferimento, Map<Integer, DatiCircolatoPassaggio>> leggiPercorsoLimitato(Set<Integer> stazioni, List<TrenoRiferimento> treni, int periodiMin, int periodiMax) {
        return impl.leggiPercorsoLimitato(stazioni, treni, periodiMin, periodiMax);
    }

    public Map<OccorrenzaCircolato, Map<Integer, Integer>> getCircolatoGrezzo() {
        return impl.getCircolatoGrezzo();
    }

    public IDTrenoFile leggiIDTrenoDaNumero(String numeroTreno) {
        return impl.leggiIDTrenoDaNumero(numeroTreno);
    }

    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlob(String numeroTreno) {
        return impl.getIDTrenoDaNumeroGlob(numeroTreno);
    }

    @Override
    public Collection<TrenoRiferimento> getIDTrenoDaNumeroGlobMultiplo(String numeroTreno, Consumer<? super String> consumer) {
        return impl.getIDTrenoDaNumeroGlobMultiplo(numeroTreno, consumer);
    }

    @Override
    public TrenoRiferimento getIDTrenoDB(TrenoRiferimento treno) {
        // Only ids created for files are accepted; Guava's check throws IllegalArgumentException
        // for any other reference.
        Preconditions.checkArgument(treno instanceof IDTrenoFile);
        return impl.getIDTrenoDBDaIDTrenoFile((IDTrenoFile) treno);
    }

    @Override
    public String getNumeroTreno(TrenoRiferimento treno) {
        return impl.getNumeroTreno(treno);
    }

    @Override
    public int getCollezioneTreno(TrenoRiferimento treno) {
        // Every train reports collection 0 regardless of the reference passed.
        return 0;
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento t_rif) {
        return impl.getColoreTreno(t_rif);
    }

    @Override
    public Color getColoreTreno(TrenoRiferimento t_rif, ModalitaRicerca modalitaRicerca) {
        return impl.getColoreTreno(t_rif, modalitaRicerca);
    }

    public Set<DatiPercorsoLocalita> leggiTreniPerArco(int arco, boolean inCirolato) {
        return impl.leggiTreniPerArco(arco, inCirolato);
    }

    @Override
    public IDatiCambioComposizioneTreno getComposizioneTreno(TrenoRiferimento idTreno, int idStazione) {
        // Gets the train's composition code as a string, then resolves it through the model's
        // composition manager using the default code type.
        String codice = impl.getStringComposizione(idTreno);
        IDatiComposizione composizione = interfacciaOrario.getModello().getGestoreComposizioni().cerca(codice, interfacciaOrario.getModello().getRegistroTipiCodice().getTipoCodiceDefault());
        if (composizione == null)
            return null;
        // A code that does not resolve yields null; otherwise the composition is wrapped with the
        // fixed arguments 1 and null, and idStazione is not used.
        return new DatiCambioComposizioneTreno(1, null, composizione);
    }

}
