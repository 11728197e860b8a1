/*
 * Writes an XML timetable file by feeding SAX events through an identity transformer into a file
 * stream. The calls must come in order: creaFileOrario opens the file, writes a header comment and
 * opens the timetable root. aggiungiOrarioTreno is then called once per course and emits a course
 * element with an optional reference course and one timetableEntry per locality, holding times,
 * wait, delay or distribution data and connections. chiudi closes the root, ends the document and
 * closes the stream. The fos and transformerHandler fields carry the open state across these
 * calls, and each method logs exceptions to mainLogger rather than rethrowing them.
 */
package com.cymelia.ot;

import com.cymelia.format.HourMinuteSecondFormat;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.TipoPassaggio;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Gestione del file d'orario all'interno di OpenTrack
 *
 */
public class OrarioFile {
	
	/**
	 * Receives the per-locality error messages, whose patterns come from testi.
	 */
	private ParserLogFrame2 log;
	private ResourceBundle testi;
	/**
	 * Kept so that chiudi can close the file after the document ends.
	 */
	private FileOutputStream fos;
	private TransformerHandler transformerHandler;
	/**
	 * Formats times given in seconds for the arrival, departure and connection elements.
	 */
	private HourMinuteSecondFormat timeFormatter;

	public OrarioFile(ParserLogFrame2 log, ResourceBundle testi) {
		this.log=log;
		this.testi=testi;
		timeFormatter=new HourMinuteSecondFormat();
	}

	/**
	 * formatoOutput is the charset name for the writer; an unknown name raises
	 * UnsupportedEncodingException, which is logged, and nothing is opened.
	 */
	public void creaFileOrario(String nomeFile, String formatoOutput) {
		try {
			fos = new FileOutputStream(nomeFile);
			OutputStreamWriter oswriter = new OutputStreamWriter(fos, formatoOutput);
			Writer w = new BufferedWriter(oswriter);
			StreamResult streamResult = new StreamResult(w);

			SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();

			// With no stylesheet the handler is an identity transform, so each SAX event is
			// serialized directly as XML.
			transformerHandler = tf.newTransformerHandler();
			Transformer serializer = transformerHandler.getTransformer();
			// The XML declaration always states utf-8, whatever charset formatoOutput names.
			serializer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Indentation width property recognised by the JDK's built-in serializer; other
			// serializers may ignore it.
			serializer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			transformerHandler.setResult(streamResult);
			transformerHandler.startDocument();
			AttributesImpl atts = new AttributesImpl();

			// The application header is written as an XML comment before the root element.
			String header = TrenoMain.trenoNaming.getIntestazione();
			transformerHandler.comment(header.toCharArray(), 0, header.length());

			atts.addAttribute("", "", "title", "CDATA", "Opentrack timetable");
			atts.addAttribute("", "", "application", "CDATA", TrenoMain.trenoNaming.getNomeApplicazione());

			// The root element stays open until chiudi ends it.
			transformerHandler.startElement("", "", "timetable", atts);

		} catch (TransformerConfigurationException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (UnsupportedEncodingException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

	}	
	
	/**
	 * Aggiunge la corsa al file di orario. Se il treno appartiene a una famiglia, viene inserito il riferimento
	 * al treno famiglia e la progressiva passo orario.
	 */
	public void aggiungiOrarioTreno(TrenoRiferimento locIDTrenoRiferibile, InterfacciaOrario interfacciaOrario,
			String numeroCorsa, List<DatiPercorsoLocalitaOT> datiLocalitaTreniOT, 
			Map<Integer, DatiLocalitaFileSimulazione> mappaTipiLocalita, List<DatiConnection> connectionTypes) {

		// A null or empty stop list writes nothing, not even the course element.
		if (datiLocalitaTreniOT==null) return;
		if (datiLocalitaTreniOT.isEmpty()) return;
        	
        try {
			// A single attribute object is reused; it is cleared before each element that needs
			// its own attributes.
			AttributesImpl atts = new AttributesImpl();

			transformerHandler.startElement("", "", "course", atts);
			
			transformerHandler.startElement("", "", "courseID", atts);
			char[] ili = numeroCorsa.toCharArray();
			transformerHandler.characters(ili, 0, ili.length);
			transformerHandler.endElement("", "", "courseID");

			// The reference block is written only for trains that belong to a family; a null
			// reference or a single train skips it.
			if (locIDTrenoRiferibile!=null && !locIDTrenoRiferibile.isTrenoSingolo()) {			
				transformerHandler.startElement("", "", "referenceCourse", atts);
					transformerHandler.startElement("", "", "courseID", atts);
						TrenoRiferimento locTrenoRif;
						// Both branches take index 0 of the family; which accessor is used depends
						// on whether a family progressive is set.
						if (locIDTrenoRiferibile.getProgressivaTrenoFamiglia()!=null) {
							locTrenoRif=interfacciaOrario.getFamiglie().getConstraint(locIDTrenoRiferibile.getIDFamiglia(),0);
						} else {
							locTrenoRif=interfacciaOrario.getFamiglie().getConstraintAt(locIDTrenoRiferibile.getIDFamiglia(),0);
						}
					
						ili = interfacciaOrario.getTreni().getNumeroTreno(locTrenoRif).toCharArray();
						transformerHandler.characters(ili, 0, ili.length);
					transformerHandler.endElement("", "", "courseID");		

					// This attribute stays in the object until the first clear in the stop loop,
					// so referenceTime carries format="s".
					atts.addAttribute("", "", "format", "CDATA", "s");

					// referenceTime is written only for a positive cadence. Its value is the
					// progressive times the cadence, for example 3 × 1800 = "5400"; a symmetric
					// progressive overrides the plain one, and if neither is set the text is
					// empty.
					int idRegolaIntervalloTreniSuBinario=interfacciaOrario.getFamiglie().getCadenza(locIDTrenoRiferibile.getIDFamiglia());
					if (idRegolaIntervalloTreniSuBinario>0) {
						transformerHandler.startElement("", "", "referenceTime", atts);
							String sfasamento="";
							if (locIDTrenoRiferibile.getProgressivaTrenoFamiglia()!=null) {
								sfasamento=Integer.toString(locIDTrenoRiferibile.getProgressivaTrenoFamiglia()*idRegolaIntervalloTreniSuBinario);
							}
							if (locIDTrenoRiferibile.getProgressivaTrenoFamigliaSimmetrico()!=null) {
								sfasamento=Integer.toString(locIDTrenoRiferibile.getProgressivaTrenoFamigliaSimmetrico()*idRegolaIntervalloTreniSuBinario);
							}
							ili = sfasamento.toCharArray();
							transformerHandler.characters(ili, 0, ili.length);
						transformerHandler.endElement("", "", "referenceTime");	
					}
				transformerHandler.endElement("", "", "referenceCourse");
			}
			
			
			
			// One timetableEntry is written per locality, in list order.
			for (DatiPercorsoLocalitaOT locFermate : datiLocalitaTreniOT) {
				//da un idLocalita salva il nome
				DatiLocalitaFileSimulazione datiRecord = mappaTipiLocalita.get(locFermate.idLocalita);
				if (datiRecord==null) {
					//record mancante_________stampo un errore grave a video
					log.logMessage(MessageFormat.format(testi.getString("Corse.erroreOrarioFile"),locFermate.idLocalita, numeroCorsa));
					// On a missing locality or name, the loop stops and the open course element
					// is closed after it, so the XML stays balanced.
					break;
				}
				// A locality without a name is handled like a missing record: an error is logged
				// and the loop stops.
				if (datiRecord.descrizione==null) {
					//record mancante_________stampo un errore grave a video
					log.logMessage(MessageFormat.format(testi.getString("Corse.erroreOrarioFile"),locFermate.idLocalita, numeroCorsa));
					break;
				}
				String nome = datiRecord.descrizione;
				atts.clear();
				// Transits and stops without a timetable time are marked as giving no stop
				// information.
				if (locFermate.tipoPassaggio.isTransito() || locFermate.tipoPassaggio==TipoPassaggio.FERMATA_SENZA_ORARIO) {
					atts.addAttribute("", "", "stopInformation", "CDATA", "no");
				} else {
					atts.addAttribute("", "", "stopInformation", "CDATA", "yes");
				}
				transformerHandler.startElement("", "", "timetableEntry", atts);
					
					atts.clear();
					transformerHandler.startElement("", "", "stationID", atts);
					ili = nome.toCharArray();
					transformerHandler.characters(ili, 0, ili.length);
					transformerHandler.endElement("", "", "stationID");

					
					atts.clear();
					atts.addAttribute("", "", "format", "CDATA", "hh:mm:ss");
					atts.addAttribute("", "", "type", "CDATA", "planned");
					if (locFermate.oraArrivo!=null) {
						// dayOffset is whole days in the seconds value: 90000 gives 1.
						atts.addAttribute("", "", "dayOffset", "CDATA",""+(locFermate.oraArrivo/86400));
					}
					atts.addAttribute("", "", "valid", "CDATA", "yes");
					transformerHandler.startElement("", "", "arrivalTime", atts);
					// When the arrival is missing, this placeholder text is written and dayOffset
					// is omitted.
					String arrivoInString = "HH:MM:SS";
					if (locFermate.oraArrivo!=null) {
						arrivoInString = timeFormatter.format(locFermate.oraArrivo);
					}
					ili = arrivoInString.toCharArray();
					transformerHandler.characters(ili, 0, ili.length);
					transformerHandler.endElement("", "", "arrivalTime");
					
					atts.clear();
					atts.addAttribute("", "", "format", "CDATA", "hh:mm:ss");
					atts.addAttribute("", "", "type", "CDATA", "planned");
					if (locFermate.oraPartenza!=null) {
						atts.addAttribute("", "", "dayOffset", "CDATA", ""+(locFermate.oraPartenza/86400));
					}
					// Unlike the arrival, the departure element also sets useDepartureTime.
					atts.addAttribute("", "", "useDepartureTime", "CDATA", "yes");
					atts.addAttribute("", "", "valid", "CDATA", "yes");
					transformerHandler.startElement("", "", "departureTime", atts);
					String partenzaInString = "HH:MM:SS";
					if (locFermate.oraPartenza!=null) {
						partenzaInString = timeFormatter.format(locFermate.oraPartenza);
					}
					ili = partenzaInString.toCharArray();
					transformerHandler.characters(ili, 0, ili.length);
					transformerHandler.endElement("", "", "departureTime");
					
					//da tempo di sosta minimo
					if (locFermate.tempoDiSostaMinimo!=null && locFermate.distribuzionePartenza==null) {
						atts.clear();
						atts.addAttribute("", "", "format", "CDATA", "s");
						transformerHandler.startElement("", "", "waitTime", atts);
		
						ili = (Integer.toString(locFermate.tempoDiSostaMinimo)).toCharArray();
						transformerHandler.characters(ili, 0, ili.length);
						transformerHandler.endElement("", "", "waitTime");
					}
					//da ritardo medio
					if (locFermate.ritardoMedioDiSosta!=null && locFermate.distribuzionePartenza==null) {
						atts.clear();
						atts.addAttribute("", "", "format", "CDATA", "s");
						transformerHandler.startElement("", "", "delayTime", atts);
		
						ili = (Integer.toString(locFermate.ritardoMedioDiSosta)).toCharArray();
						transformerHandler.characters(ili, 0, ili.length);
						transformerHandler.endElement("", "", "delayTime");
					}
					//eventuale riferimento alla distribuzione
					if (locFermate.distribuzionePartenza!=null) {
						atts.clear();
						atts.addAttribute("", "", "format", "CDATA", "s");
						transformerHandler.startElement("", "", "delayDistributionName", atts);
		
						ili = (locFermate.distribuzionePartenza).toCharArray();
						transformerHandler.characters(ili, 0, ili.length);
						transformerHandler.endElement("", "", "delayDistributionName");
					}
					
				//<connection connectionType="15a" connectionPlace="exit" connectionTimeType="arrivalpass">
				if (connectionTypes!=null) {
					for (Iterator<DatiConnection> iteratorConn = connectionTypes.iterator(); iteratorConn.hasNext();) {
						DatiConnection connType = iteratorConn.next();
						//c'è qualche coincidenza?
						if (Objects.equals(connType.idTreno, locIDTrenoRiferibile)
							&& connType.passaggio==locFermate.passaggio
						) {
							for (int i = 0; i < connType.connectionType.size(); i++) {
								atts.clear();
								atts.addAttribute("", "", "connectionType", "CDATA", connType.connectionType.get(i));
								atts.addAttribute("", "", "connectionPlace", "CDATA", "exit");
								atts.addAttribute("", "", "connectionTimeType", "CDATA", "arrivalpass");
								//apertura tag
								transformerHandler.startElement("", "", "connection", atts);
								
								atts.clear();
								transformerHandler.startElement("", "", "stationID", atts);
								ili = nome.toCharArray();
								transformerHandler.characters(ili, 0, ili.length);
								transformerHandler.endElement("", "", "stationID");

								transformerHandler.startElement("", "", "courseID", atts);
								ili = connType.primoNumeroTrenoInteressato.get(i).toCharArray();
								transformerHandler.characters(ili, 0, ili.length);
								transformerHandler.endElement("", "", "courseID");

								atts.clear();
								// minTime and maxTime share this format attribute; a null time is
								// written as the placeholder text.
								atts.addAttribute("", "", "format", "CDATA", "hh:mm:ss");
								transformerHandler.startElement("", "", "minTime", atts);
								char[] out;
								if (connType.minConnTime!=null) {
									out = timeFormatter.format(connType.minConnTime).toCharArray();
								} else {
									out = "HH:MM:SS".toCharArray();
								}
								transformerHandler.characters(out, 0, out.length);
								transformerHandler.endElement("", "", "minTime");
								transformerHandler.startElement("", "", "maxTime", atts);
								if (connType.maxConnTime!=null) {
									out = timeFormatter.format(connType.maxConnTime).toCharArray();
								} else {
									out = "HH:MM:SS".toCharArray();
								}
								transformerHandler.characters(out, 0, out.length);
								transformerHandler.endElement("", "", "maxTime");

								//chiusura tag
								transformerHandler.endElement("", "", "connection");
							}
							
						}
					}
				}
				
				// Closes the entry after all of its matching connections.
				transformerHandler.endElement("", "", "timetableEntry");
				
			}

			// The course is closed even when the stop loop ended early, so the elements stay
			// balanced.
			transformerHandler.endElement("", "", "course");
		} catch (SAXException s) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, s);
		}

	}

	/**
	 * Must be called once, after the last course, to end the root and document and release the
	 * file.
	 */
	public void chiudi() {
		try {
			transformerHandler.endElement("", "", "timetable");
			transformerHandler.endDocument();

			fos.close();
			
			// Completion is reported on standard output, not through the log window.
			System.out.println("Done!");
		} catch (FileNotFoundException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		} catch (SAXException ex) {
			Logger.getLogger("mainLogger").log(Level.SEVERE, null, ex);
		}

	}
}
