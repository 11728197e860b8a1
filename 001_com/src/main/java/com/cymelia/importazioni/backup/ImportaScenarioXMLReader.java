/*
 * SAX handler for a scenario backup. It waits for the treno element, checks its version attributes
 * and, for a supported file, builds an ImportaScenario32; it then forwards each nested start and
 * end tag to that importer. The isTrenoBackup flag and the importaScenario reference are the state
 * shared between startElement and endElement. When treno closes, the schedule interface is saved
 * first and only then is the importer told to finish. Unsupported versions and failed saves stop
 * the parse with a RuntimeException.
 */
package com.cymelia.importazioni.backup;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.SaveResult;
import com.cymelia.editor.TrenoBase;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiScenario;

import java.util.ResourceBundle;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reader XML di un backup di scenario: controlla la versione del file e delega la lettura degli elementi
 * all'ImportaScenario corrispondente.
 */
public class ImportaScenarioXMLReader extends DefaultHandler {

    private DBConnector con;
    private InterfacciaOrario interfacciaOrario;
    /**
     * Null until a treno start tag with a supported version is read; nested elements are forwarded
     * only once it is set.
     */
    private ImportaScenario importaScenario;
    private TrenoBase trenoBase;
    private DatiScenario datiScenarioCorrente;

    public ImportaScenarioXMLReader(InterfacciaOrario pInterfacciaOrario, TrenoBase pTrenoBase, boolean importaInfrastruttura, boolean importaCodaFat,
            boolean importaCorrispondenze, boolean importaRotabili, boolean importaPeriodicita, boolean importaTempiTreno, 
            boolean importaTreni, boolean importaManovre, boolean importaAreeSim) {
        // Delegates with a null connector, which is replaced just below by one built from the main
        // connection and the current scenario's id.
        this(null, pInterfacciaOrario, pTrenoBase, importaInfrastruttura, importaCodaFat, importaCorrispondenze, importaRotabili,
                importaPeriodicita, importaTempiTreno, importaTreni, importaManovre, importaAreeSim);
        this.con = new DBConnector(pTrenoBase.trenoMain.connection, pTrenoBase.scenario.idScenario);
    }

    public ImportaScenarioXMLReader(DBConnector con, InterfacciaOrario interfacciaOrario, TrenoBase trenoBase, boolean infrastrutturaBase, boolean layoutStazione,
	    boolean corridoi, boolean rotabili, boolean periodicita, boolean tempiTreni,
	    boolean treni, boolean manovre, boolean areeSim) {
	this.con = con;
	this.interfacciaOrario = interfacciaOrario;
	this.trenoBase = trenoBase;
	datiScenarioCorrente = trenoBase.scenario;

	// The nine flags are kept only to be passed, in this order, to the importer built in
	// startElement.
	this.infrastrutturaBase = infrastrutturaBase;
	this.layoutStazione = layoutStazione;
	this.corridoi = corridoi;
	this.rotabili = rotabili;
	this.periodicita = periodicita;
	this.tempiTreni = tempiTreni;
	this.treni = treni;
	this.manovre = manovre;
	this.areeSim = areeSim;
    }

    // =====================================================================

    private boolean isTrenoBackup;

    @Override
    public void startDocument() {
	// Reset at each document start, so a reused handler forwards nothing until the next treno tag
	// opens.
	isTrenoBackup = false;
    }

    @Override
    public void endDocument() {

    }

    @Override
    public void startElement(String namespaceUri, String localName, String qName, Attributes attributes) {

	// Forwarding is checked before the treno test, and the flag is still false when the first
	// treno tag opens, so the importer never receives that opening tag.
	if (isTrenoBackup && importaScenario != null) {
	    importaScenario.startElement(qName, attributes);
	}

	if (qName.equals("treno")) {
	    isTrenoBackup = true;
	    String version = attributes.getValue("version");
	    // An absent subVersion counts as 0; a non-numeric one makes Integer.parseInt throw
	    // NumberFormatException.
	    int subVersion = attributes.getValue("subVersion") == null ? 0 : Integer.parseInt(attributes.getValue("subVersion"));
	    if (version != null) {
		if (version.equals("2.2")) {
		    throw new RuntimeException("Versione non supportata");
		} else if (version.equals("3.0")) {
		    throw new RuntimeException("Versione non supportata");
		} else if (version.equals("3.1")) {
		    throw new RuntimeException("Versione non supportata");
		} else if (version.compareTo("3.2") >= 0 && subVersion <= 0) { // Dalla versione 3.2, solo con subVersion 0
		    importaScenario = new ImportaScenario32(con, interfacciaOrario, trenoBase, infrastrutturaBase, layoutStazione, corridoi, rotabili, 
			    periodicita, tempiTreni, treni, manovre, areeSim);
		} else {
		    throw new RuntimeException("Versione non supportata");
		}

	    }

	    return;
	}

    }

    @Override
    public void endElement(String namespaceUri, String localName, String qName) {

	// Closing "treno" saves the whole schedule interface once, then lets the importer finish. The
	// save must come first so a failed save leaves terminaSalvataggio uncalled; a backup with
	// nothing to save (no trains) is no failure.
	if (qName.equals("treno")) {
	    isTrenoBackup = false;
	    SaveResult result = interfacciaOrario.salva();
	    if (result != SaveResult.OK && result != SaveResult.NESSUNA_MODIFICA) {
		// Error texts come from the motoreOrario message bundle, in the application's current
		// language.
		ResourceBundle bundleIo = ResourceBundle.getBundle("com.cymelia.motoreOrario.testi", TrenoMain.lingua);
		switch (result) {
		    case VALORI_VUOTI_NON_PERMESSI:
			throw new RuntimeException(bundleIo.getString("InterfacciaOrario.valoriVuotiNonPermessi"));
		    default:
			throw new RuntimeException(bundleIo.getString("InterfacciaOrario.erroreSalvataggioGenerico"));
		}
	    }
	    importaScenario.terminaSalvataggio();
	    return;
	}

	// Reached only for tags other than treno, so the importer sees its nested elements but never
	// the closing treno.
	if (isTrenoBackup && importaScenario != null) {
	    importaScenario.endElement(qName);
	}

    }

    @Override
    public void characters(char[] ch, int start, int length) {
    }

    @Override
    public void ignorableWhitespace(char[] chars, int start, int length) {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public void endPrefixMapping(String prefix) {
    }

    @Override
    public void warning(SAXParseException exception) {
	System.out.println("Warning at line " + exception.getLineNumber());
	System.out.println(exception.getMessage());
    }

    @Override
    public void fatalError(SAXParseException exception) throws SAXParseException {
	// Fatal errors are printed and rethrown so the parser stops. Recoverable errors are not
	// overridden and go to DefaultHandler.error, which ignores them.
	System.out.println("Fatal error at line " + exception.getLineNumber());
	System.out.println(exception.getMessage());
	throw exception;
    }

    // =====================================================================
    private boolean infrastrutturaBase;
    private boolean layoutStazione;
    private boolean corridoi;
    private boolean rotabili;
    private boolean periodicita;
    private boolean tempiTreni;
    private boolean treni;
    private boolean manovre;
    private boolean areeSim;
}
