package com.cymelia.importazioni.csv;

import com.cymelia.database.SaveFeedback;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiArco;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Classe principale per la gestione importazione di un pianificato da un file CSV.
 */
public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle {

	/**
	 * Thread 
	 */
	private ThreadImportazionePianificato threadImportazionePianificato=null;
	/**
	 * Interfaccia con il database
	 */
	private TimetableInterface interfacciaOrario;
	/**
	 * Stringhe per localizzazione
	 */
	private ResourceBundle testi;
	/**
	 * Charset selezionato
	 */
	private Charset charset;
	/**
	 * Parametri
	 */
	private ParametriPianificatoCSV parametri;
	/**
	 * File di treni selezionato
	 */
	private String nomeFile = null;
	/** Hashmap idLocalita->Set di archi uscenti da ogni localita */
	private Map<Integer, Set<DatiArco>> mapLocalitaArchiUscenti;
	/**
	 * File per il log
	 */
	private File logFile = null;
	/**
	 * File Writer per file di log
	 */
	private BufferedWriter logWriter = null;
	/** Finestra di log */
    private ParserLogFrame2 log;
	
    
    /**
	 * Numero treni saltati
	 */
	private int treniSkipped;
    /**
	 * Numero treni convertiti con successo
	 */
	private int treniSuccess;
    /**
	 * Flag di annullamento del task
	 */
	private boolean annullato = false;
    /**
	 * Flag di errore per modifica concorrente
	 */
	private boolean modificaConcorrente;
	/**
	 * Scelta di scrivere il log su file
	 */
	private JCheckBox jCheckBoxLogSuFile;
	/**
	 * Scelta del charset del file
	 */
	private JComboBox<String> jComboBoxCharset;
	/**
	 * Percorso del file di log
	 */
	private PlaceholderTextField placeHolderLogFile;
    
	/**
	 * Metodo che si occupa di inizializzare il file di log
	 */
	private void inizializzaLog() {
		
		//se si e' intenzionati a creare il file di log
		if (this.jCheckBoxLogSuFile.isSelected()) {
			//creo e verifico la sua correttezza
			File f= new File(placeHolderLogFile.getText().trim());
			// An existing file is not tested for writability here; a failure then surfaces only
			// when FileWriter opens it below.
			if (!f.exists()) {
				try {
					f.createNewFile();
					if (!f.canWrite()) {
						Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
						f=null;
					}
				} catch (IOException ioe) {
					Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
					f=null;
				}
			}
			// f is null only after a failed creation, so the import continues without a log file
			// and logWriter stays null.
			if (f != null) {
				// se tutto e' stato creato correttamente
				try {
					logFile=f;
					// FileWriter truncates an existing log file rather than appending to it.
					FileWriter fileWriter = new FileWriter(logFile.getAbsoluteFile());
					logWriter=new BufferedWriter(fileWriter);
				} catch (IOException ioe) {
					Dialogs.showMessageWithType(this,testi.getString("ImportaPianificatoCSV2.fileLogNonCorretto"), testi.getString("ImportaPianificatoCSV2.fileLogNonCorrettoTitolo"),JOptionPane.WARNING_MESSAGE);
				}
			}
		} else
			logFile=null;
		
		
		//avviso a video inizio operazioni
		log = new ParserLogFrame2();
		// The log window is created even when file logging is off, so later calls to log can rely
		// on it being non-null.
		log.setVisible(true);
	}
		
	@Override
	public void annullaTask() {
		// Setting the flag only stops processing between trains; a train already being parsed
		// finishes first.
		super.annullaTask();
		annullato=true;
	}
	
    /**
     * Importazione dati
     */
    final void carica() {
    	//crea la mappa effettiva localita-archiUscenti effettiva
		this.mapLocalitaArchiUscenti = new HashMap<Integer, Set<DatiArco>>();
		//per ogni arco nel grafo
		for (DatiArco da :interfacciaOrario.getGrafo().getArchi().values()) {
			// se la mappa non contiene la chiave dell'elemento di partenza dell'arco...
			if (!mapLocalitaArchiUscenti.containsKey(da.idLocalitaProvenienza)) {
				//aggiungilo
				mapLocalitaArchiUscenti.put(da.idLocalitaProvenienza, new HashSet<DatiArco>());
			}
			//aggiungi arco a localita in HashSet
			mapLocalitaArchiUscenti.get(da.idLocalitaProvenienza).add(da);
		}

    	boolean importaIniziato=false;
		try {
			//resetta annullato
			annullato=false;
			// The flags are reset on every run, so a cancel or error from a previous import does
			// not affect this one.
			modificaConcorrente=false;
			
			//precalcola array di corrispondenza
			precalcolaMappe();
			
			//se errore in caricamento parametri ritorna
			if (!caricaParametri())
				return;
			
			inizializzaLog();
			azzeraProgresso();
			setInCaricamento(testi.getString("ImportaPianificatoCSV2.importazioneInCorso"));
			setIndeterminate(true);
			// The combo item must be a charset name known to the JVM, or Charset.forName throws an
			// unchecked exception.
			charset=Charset.forName(jComboBoxCharset.getSelectedItem().toString());
			
			// leggi da file CSV
			try {
				importaIniziato=true;
				
				// A name ending in ".gz" is decompressed on the fly; any other name is read as
				// plain text in the chosen charset.
				InputStream s = new FileInputStream(nomeFile);
				//se e' un file gz
				if (nomeFile.endsWith(".gz"))
					s=new GZIPInputStream(s);
				// apri il file modalita stream con charset specificato
				InputStreamReader reader=new InputStreamReader(s,charset);
								
				// Only the first character of the separator is used. For example ";;" gives a ';'
				// delimiter. An empty separator throws StringIndexOutOfBoundsException.
				CSVFormat formato = CSVFormat.RFC4180.withDelimiter(parametri.separatore.charAt(0));
				
			    // Read the CSV file
			    CSVParser parser = new CSVParser(reader,formato);

			    // Get the records in the CSV file
			    List<CSVRecord> records = parser.getRecords();
			    
			    //converti file
			    //se le righe sono in ordine temporale raggruppa le righe per numero di treno
			    if (parametri.righeInOrdineTemporale) {
			    
			    	// In time-ordered mode the rows of a train may be scattered, so all rows are
			    	// grouped by train number first. HashMap order means trains are not processed
			    	// in file order.
			    	Map<String,List<RigaCSVPianificato>> hm = new HashMap<>();
			    	
			    	for (CSVRecord record : records) {
			    		//salta se riga saltata
			    		if (record.getRecordNumber()-1<parametri.skipRighe)
			    			continue;
			    		RigaCSVPianificato c = parseRigaCSV(record);
			    		if (c!=null) {
			    			// Unlike the consecutive branch, a null numeroTreno is not filtered
			    			// out, so such rows are grouped together under the null key.
			    			if (!hm.containsKey(c.numeroTreno))
			    				hm.put(c.numeroTreno, new ArrayList<RigaCSVPianificato>());
			    			hm.get(c.numeroTreno).add(c); 
			    		}
			    	}
			    	
			    	//effettua parsing di ogni treno
			    	for (List<RigaCSVPianificato> treno:hm.values()) {
			    		// se annullato effettua uscita
			    		if (annullato)
							break;
			    		boolean parseResult=parseTreno(treno);
			    		aggiornaProgresso(parseResult);
			    	}
			    	
			    } else { // righe di uno stesso treno consecutive
				    // Consecutive mode assumes all rows of one train are adjacent; a train number
				    // that appears again later after another train starts a separate group and is
				    // parsed as a separate train.
				    String ultimoTreno=null;
				    List<RigaCSVPianificato> treno= null;
				    for (CSVRecord record : records) {
				    	//salta se riga saltata
			    		if (record.getRecordNumber()-1<parametri.skipRighe)
			    			continue;
			    		
			    		RigaCSVPianificato c;
			    		try {
			    			//converti proprieta' riga in oggetto
			    			c = parseRigaCSV(record);
			    		} catch (NumberFormatException nfe) {
			    			//log parser errore di formato
			    			log.logMessage("Unable to parse row due to invalid numeric value: "+nfe.getMessage());
			    			// In consecutive mode one bad numeric value drops only that row. In
			    			// time-ordered mode the same exception is not caught per row and ends
			    			// the import.
			    			continue;
			    		}
			    		//se correttamente inizializzato
			    		if (c!=null) {
			    			// se treno non nullo...
			    			if (c.numeroTreno!=null) {
			    				// se treno differente dall'ultimo
			    	    		if (!c.numeroTreno.equals(ultimoTreno)) {
			    	    			// chiude il precedente
			    	    			ultimoTreno=c.numeroTreno;
			    	    			// se treno non null (dovrebbe essere sempre true meno la prima volta)
			    	    			if (treno!=null) {
				    	    			//effettua parsing del treno
			    	    				if (annullato)
						    				break;
			    	    				boolean parseResult=parseTreno(treno);
			    	    			    aggiornaProgresso(parseResult);
			    	    			}
			    	    			// A train is parsed only when a different number arrives, so
			    	    			// the group being built is still pending here and the last one
			    	    			// is handled after the loop.
			    	    			treno = new ArrayList<>();  // inizializza un nuovo contenitore che diventa il treno
			    	    			treno.add(c); // aggiungi head
			    	    		} else
			    	    			// aggiungi
			    	    			treno.add(c);
			    	    	}
				    	}
				    
					}
				    
				    // The last group never meets a change of number inside the loop, so it is
				    // parsed here; treno stays null when no row was usable.
				    if (treno != null) 
				    	//se non si e' annullato
				    	if (!annullato) {
					    	//effettua ultimo parsing
				    		boolean parseResult=parseTreno(treno);
			    		    aggiornaProgresso(parseResult);
				    	}
				}		
			    
			    
			    //chiudi stream
			    s.close();
				}					
			
			// catch le varie eccezioni possibili
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
		} catch (ErroreOperazione erroreModifica) {
			// Setting this flag skips the save-result step in the finally block, because the
			// timetable could not be changed consistently.
			modificaConcorrente=true;
			importaIniziato=false;
			//mostra messaggio errore
			Dialogs.showMessageWithType(this, erroreModifica.getMessage(), "",JOptionPane.WARNING_MESSAGE);
		}
		finally {
			// The finally block runs on every exit, including an early return when caricaParametri
			// fails, so cleanup and unlocking always happen; the log window and writer are closed
			// only if they were created.
			threadImportazionePianificato=null;
			//chiudi finestra log se ce ne e' una
			if (log!=null)
				log.finish();
			
			//chiudi file writer se ce ne e' uno
	        if(logWriter!=null) {
	        	try {
					logWriter.close();
				} catch (IOException ioe) {
				}
				logWriter=null;
	        }
            
			if (!modificaConcorrente) {
				setMessaggio(testi.getString("ImportaPianificatoCSV2.salvataggioInCorso"));
				//mostra risultato salvataggio
				SaveFeedback.showSaveResult(interfacciaOrario,this);
			}
			//sblocca interfaccia
			this.sblocca();
						
			// Only a run that got past parameter loading reaches here with importaIniziato true; a
			// concurrent-modification error resets it, so that case shows only the warning dialog
			// and no completed or cancelled summary.
			if (importaIniziato) { // se importazione effettiva iniziata
				//avvisa utente di importazione completata/annullata
				if (annullato) 
					Dialogs.showMessageWithType(null,MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneAnnullata"),treniSuccess,treniSkipped),testi.getString("ImportaPianificatoCSV2.importazioneAnnullataTitolo"),JOptionPane.QUESTION_MESSAGE);
				else
					Dialogs.showMessageWithType(null,MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneCompletata"),treniSuccess,treniSkipped),testi.getString("ImportaPianificatoCSV2.importazioneCompletataTitolo"),JOptionPane.QUESTION_MESSAGE);
			
			}
		}
	}
	
	/**
	 * Each train counts exactly once, as either success or skipped. The message shows the running
	 * totals, for example 12 imported and 3 skipped.
	 */
	private void aggiornaProgresso(boolean ok) {
		treniSkipped += ok ? 0 : 1;
		treniSuccess += ok ? 1 : 0;
		setMessaggio(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.importazioneInCorsoNumeri"),treniSuccess,treniSkipped));
	}
	
	private void azzeraProgresso() {
		treniSkipped=treniSuccess=0;
	}
	
	/**
	 * A train qualifies when at least two of its rows are at included locations, which gives at
	 * least one movement inside the area. With no set of included locations, every train
	 * qualifies.
	 */
	private boolean circolaAreaInteressante(List<RigaCSVPianificato> treno) {
		//se non ci sono le localita interessanti
		if (parametri.localitaComprese==null)
			return true;
		
		// conta le righe la cui localita' e' nel Set delle localita
		int c = 0;
		// Rows are counted, not distinct locations, so two rows at the same location also reach
		// the threshold.
		for (RigaCSVPianificato rcsvp : treno)
			if (parametri.localitaComprese.contains(rcsvp.idLocalita))
				c++;
		// se contiene almeno 2 elementi
		return (c > 1);
	}
}
