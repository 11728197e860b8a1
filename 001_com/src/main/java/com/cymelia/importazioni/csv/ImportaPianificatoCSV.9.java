package com.cymelia.importazioni.csv;

import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.database.TimetableInterface;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.TipoPassaggio;
import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import javax.swing.JComboBox;
import org.apache.commons.csv.CSVRecord;

public class ImportaPianificatoCSV extends BaseFrame implements AscoltatoreDati, DocumentHandle{
	private TimetableInterface interfacciaOrario;
	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	private ResourceBundle testi;
	private ParametriPianificatoCSV parametri;
	
	//variabili runtime
	private Map<String, Integer> mapDescrizioneCategorie;
	private Map<String, Integer> mapDescrizioneCollezioni;
	private Map<String, IDatiComposizione> mapDescrizioneComposizioni;	
	private Map<String, Integer> mapDescrizioneLinee;
	private TreeMap<String, Integer> mapDescrizioneServizi;
	private Map<Integer, Set<DatiArco>> mapLocalitaArchiUscenti;
	private Map<Integer, DatiLinea> mapLinee;
		
	private JComboBox<String> jComboBoxCollezioneFissa;
	
	
	////////////////////////////////////////////
	///////////////AGGIORNAMENTO DATI///////////
	//////////////////////////////////////////		
	private void aggiornaCollezioni() {
		// Sorted ignoring case, so descriptions differing only in case collapse into one combo box
		// entry.
		TreeSet<String> collezioniOrdinate = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for(int idCollezione : interfacciaOrario.getGestoreCollezioni().getIdCollezioni())
			collezioniOrdinate.add(interfacciaOrario.getGestoreCollezioni().getDescrizioneCollezione(idCollezione));
		
		// The combo box is cleared first so repeated refreshes don't accumulate duplicate entries.
		jComboBoxCollezioneFissa.removeAllItems();
		for(String descrizioneCollezione : collezioniOrdinate)
			jComboBoxCollezioneFissa.addItem(descrizioneCollezione);
	}
	
	
	
	//////////////////////////////////////////
	////////////////IMPORTAZIONE//////////////
	/////////////////////////////////////////
	private RigaCSVPianificato parseRigaCSV(CSVRecord riga){
		
		RigaCSVPianificato rigaImportata = new RigaCSVPianificato();
		
		String[] colonne = new String[riga.size()];
		for (int i=0;i<riga.size();++i)
			colonne[i] = riga.get(i);
		
		rigaImportata.numeroTreno = ricavaNumeroTreno(colonne);
		// The location column is read without a bounds check, unlike ricavaIdLocalita, so a row
		// shorter than colonnaLocalita throws here.
		rigaImportata.nomeLocalita = colonne[parametri.colonnaLocalita].trim();
		rigaImportata.idLocalita = ricavaIdLocalita(colonne);
		rigaImportata.cambioNumeroTreno = ricavaCambioNumeroTreno(colonne);
		rigaImportata.oraArrivo = ricavaOraArrivo(colonne);
		rigaImportata.oraPartenza = ricavaOraPartenza(colonne);
		rigaImportata.idCategoria = ricavaIdCategoria(colonne);
		rigaImportata.idPeriodicita = ricavaIdPeriodicita(colonne);
		
		// Platform, line and arc depend on the location, so they are resolved only when the
		// location name was found.
		if(rigaImportata.idLocalita != null){		
			rigaImportata.idBinarioPiazzamento = ricavaIdPiazzamento(colonne, rigaImportata.idLocalita);
			rigaImportata.idLinea = ricavaIdLinea(colonne, rigaImportata.idLocalita);
			rigaImportata.idArco = ricavaIdArco(colonne, rigaImportata.idLocalita);
		}
		
		rigaImportata.commento = ricavaCommento(colonne);
		rigaImportata.composizione = ricavaComposizione(colonne);
		rigaImportata.idCollezione = ricavaIdCollezione(colonne);
		rigaImportata.minRunningTime = ricavaMinRunningTime(colonne);
		rigaImportata.addRunningTime = ricavaAddRunningTime(colonne);
		rigaImportata.perfRunningTime = ricavaPerfRunningTime(colonne);
		rigaImportata.suppRunningTime = ricavaSuppRunningTime(colonne);
		rigaImportata.velocitaImpostazione = ricavaVelocitaImpostazione(colonne);
		rigaImportata.velocitaMassima = ricavaVelocitaMassima(colonne);
		rigaImportata.oraArrivoPub = ricavaOraArrivoPub(colonne);
		rigaImportata.oraPartenzaPub = ricavaOraPartenzaPub(colonne);
		rigaImportata.interpolato = ricavaInterpolazione(colonne);
		
		// Interpolated rows keep their publication and running times but drop the planned arrival
		// and departure, so the times must be read before this and cleared afterwards.
		if(rigaImportata.interpolato){
			rigaImportata.oraArrivo=null;
			rigaImportata.oraPartenza=null;
		}
		
		rigaImportata.tipoPassaggio = ricavaStopType(colonne);
		rigaImportata.minStopTime = ricavaMinStopTime(colonne);
		rigaImportata.recStopTime = ricavaRecStopTime(colonne);
		rigaImportata.suppStopTime = ricavaSuppStopTime(colonne);
		rigaImportata.serviceCode = ricavaServiceCode(colonne);
		rigaImportata.color = ricavaColoreTreno(colonne);
		rigaImportata.idToc = ricavaIdToc(colonne);
		
		return rigaImportata;
	}
	
	/**
	 * Missing or blank cells mean not interpolated; any text other than "true", ignoring case,
	 * also gives false.
	 */
	private boolean ricavaInterpolazione(String[] colonne){
		if(parametri.colonnaInterpolazione==null || parametri.colonnaInterpolazione >= colonne.length)
			return false;
		else if (colonne[parametri.colonnaInterpolazione].trim().isEmpty())
			return false;
		else
			return Boolean.parseBoolean(colonne[parametri.colonnaInterpolazione].trim());
	}
	
	/**
	 * Unknown stop types are reported and treated as absent rather than failing the row.
	 */
	private TipoPassaggio ricavaStopType(String[] colonne){
		if(parametri.colonnaStopType==null || parametri.colonnaStopType >= colonne.length)
			return null;
		else {
			String tipoPassaggioDescrizione = colonne[parametri.colonnaStopType].trim();
			if(tipoPassaggioDescrizione.isEmpty())
				return null;
			else {
				try {
					return TipoPassaggio.fromCSV(tipoPassaggioDescrizione);
				} catch (IllegalArgumentException e){
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.stopTypeSconosciuto"), tipoPassaggioDescrizione));
					return null;
				}
			}
		}
	}	

	private Integer ricavaMinStopTime(String[] colonne){
		if(parametri.colonnaMinStopTime==null || parametri.colonnaMinStopTime >= colonne.length)
			return null;
		else {
			// The value is not trimmed, so surrounding spaces make Integer.parseInt throw
			// NumberFormatException, which is not caught; the same holds for all the time and
			// speed columns read this way.
			String minStopTimeCSV = colonne[parametri.colonnaMinStopTime];
			if(minStopTimeCSV == null || minStopTimeCSV.isEmpty())
				return null;
			else {
				// Either a plain count of seconds or a value in the configured hour format, chosen
				// per column by the parameters.
				if (parametri.minStopTimeInSecondi)
					return Integer.parseInt(minStopTimeCSV);
				else 
					return ricavaOra(minStopTimeCSV);
			}
		}
	}
	
	private Integer ricavaRecStopTime(String[] colonne){
		if(parametri.colonnaRecStopTime==null || parametri.colonnaRecStopTime >= colonne.length)
			return null;
		else {
			String recStopTimeCSV = colonne[parametri.colonnaRecStopTime];
			if(recStopTimeCSV == null || recStopTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.recStopTimeInSecondi)
					return Integer.parseInt(recStopTimeCSV);
				else
					return ricavaOra(recStopTimeCSV);
			}
		}
	}
	
	private Integer ricavaSuppStopTime(String[] colonne){
		if(parametri.colonnaSuppStopTime==null || parametri.colonnaSuppStopTime >= colonne.length)
			return null;
		else {
			String suppStopTimeCSV = colonne[parametri.colonnaSuppStopTime];
			if(suppStopTimeCSV == null || suppStopTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.suppStopTimeInSecondi)
					return Integer.parseInt(suppStopTimeCSV);
				else
					return ricavaOra(suppStopTimeCSV);
			}
		}
	}	
	
	/**
	 * A fixed periodicity overrides the column; the column value is looked up untrimmed and
	 * exactly, so an unknown or padded value gives null without an event.
	 */
	private Integer ricavaIdPeriodicita(String[] colonne){
		if(parametri.idPeriodicitaFissa != null)
			return parametri.idPeriodicitaFissa;
		else {
			if(parametri.colonnaPeriodicita != null){
				if(colonne.length > parametri.colonnaPeriodicita)
					return mapDescrizioneServizi.get(colonne[parametri.colonnaPeriodicita]);
				else 
					return null;
			} else 
				return null;
		}
	}
	
	/**
	 * A fixed composition overrides the column; an unknown code is reported and yields null.
	 */
	private IDatiComposizione ricavaComposizione(String[] colonne){
		if(parametri.composizioneFissa != null)
			return parametri.composizioneFissa;
		else {
			if(parametri.colonnaComposizione == null || parametri.colonnaComposizione >= colonne.length)
				return null;
			else if (colonne[parametri.colonnaComposizione].trim().isEmpty())
				return null;
			else{
				String codiceComposizione = colonne[parametri.colonnaComposizione].trim();
				IDatiComposizione composizione = mapDescrizioneComposizioni.getOrDefault(codiceComposizione, null);
				if(composizione == null)
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.composizioneSconosciuta"), codiceComposizione));
				return composizione;
			}
		}
	}
	
	/**
	 * A fixed line overrides the column and the matching below.
	 */
	private Integer ricavaIdLinea(String[] colonne, int idLocalita){
		if (parametri.idLineaFissa != null)
			return parametri.idLineaFissa;
		else{		
			if(parametri.colonnaLinea == null || parametri.colonnaLinea >= colonne.length)
				return null;
			else {
				String descrizioneCodiceLinea = colonne[parametri.colonnaLinea].trim();
				if (descrizioneCodiceLinea.isEmpty())
					return null;
				else {
					Integer idLinea = mapDescrizioneLinee.get(descrizioneCodiceLinea);
					
					// A code not found among the known line descriptions is looked up instead
					// among the lines of the arcs leaving the location, in order: exact, exact
					// ignoring case, then the partial rules.
					if (idLinea==null){
						Set<DatiArco> archiUscenti = mapLocalitaArchiUscenti.get(idLocalita);
						
						// With no outgoing arcs for the location there is nothing to match
						// against, so null is returned.
						if(archiUscenti == null)
							return idLinea;
						
						// Each pass tries every match rule on the remaining code, then drops its
						// first character and retries, so "XL12" is tried as "XL12", "L12", "12",
						// "2"; an empty remainder ends the loop and null is returned.
						while(!descrizioneCodiceLinea.isEmpty()){
							//Corrispondenza esatta
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								// Assumes every non-null arco.idLinea has an entry in mapLinee; a
								// missing one throws NullPointerException here.
								DatiLinea linea = mapLinee.get(arco.idLinea);
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).equals(descrizioneCodiceLinea)) 
									return arco.idLinea;
							}							
							
							//Corrispondenza esatta - Case Insensitive
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).equalsIgnoreCase(descrizioneCodiceLinea)) 
									return arco.idLinea;
							}
                            
							//Se non e' abilitato il matching parziale, esci subito
							if(!parametri.matchLineaParziale)
                                return idLinea;
                            
							//Prefisso + separatore non alfanumerico
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								// The line code is placed into the pattern as is, so any regex
								// metacharacter in the CSV value changes the match; the pattern
								// requires a non-alphanumeric character right after the prefix, so
								// "L1" matches "L1-Nord" but not "L12".
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).matches("^"+descrizioneCodiceLinea+"[^a-zA-Z0-9].*$")) 
									return arco.idLinea;
							}							
							
							//Prefisso + separatore non alfanumerico - Case Insensitive
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null)
									continue;
								
								DatiLinea linea = mapLinee.get(arco.idLinea);
								// Both sides are lowercased so the prefix rule ignores case; only
								// ASCII letters and digits count as alphanumeric for the separator
								// test.
								if(linea.mappaDescrizioni.containsKey(parametri.idTipoCodice) && linea.mappaDescrizioni.get(parametri.idTipoCodice).toLowerCase().matches("^"+descrizioneCodiceLinea.toLowerCase()+"[^a-zA-Z0-9].*$")) 
									return arco.idLinea;
							}

							
							//Contenuta nelle varianti della descrizione dell'arco separate da cancelletto (esclusa l'ultima)
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null || !arco.mappaDescrizioni.containsKey(parametri.idTipoCodice))
									continue;

								String descrizioneArco = arco.mappaDescrizioni.get(parametri.idTipoCodice);
								if (descrizioneArco.contains("#")){
									String[] descrizioneSplittata = descrizioneArco.split("#");
									// The last segment after the final '#' is left out on purpose,
									// so in "A#B#C" only "A" and "B" can match.
									for(int i=0;i<descrizioneSplittata.length-1;++i){
										if(descrizioneCodiceLinea.equalsIgnoreCase(descrizioneSplittata[i]))
											return arco.idLinea;
									}
								}
							}							
							
							//Preferenziale: parte dopo il + nella descrizione dell'arco
							for(DatiArco arco : archiUscenti){
								if (arco.idLinea == null || !arco.mappaDescrizioni.containsKey(parametri.idTipoCodice))
									continue;

								String descrizioneArco = arco.mappaDescrizioni.get(parametri.idTipoCodice);
								// Only the text between the first and second '+' is compared; a
								// description ending in "+" yields no segment at index 1 and
								// throws ArrayIndexOutOfBoundsException.
								if (descrizioneArco.contains("+") && descrizioneCodiceLinea.equalsIgnoreCase(descrizioneArco.split("\\+")[1].trim()))
									return arco.idLinea;
							}

							//Riprovo togliendo il primo carattere
							descrizioneCodiceLinea = descrizioneCodiceLinea.substring(1);
						}							
						
					}
					
					return idLinea;
				}
			}
		}
	}
	
	private Integer ricavaIdCollezione(String[] colonne){
		if(parametri.idCollezioneFissa != null)
			return parametri.idCollezioneFissa;
		else {
			if(parametri.colonnaCollezione == null || parametri.colonnaCollezione >= colonne.length)
				return null;
			else if (colonne[parametri.colonnaCollezione].trim().isEmpty())
				return null;
			else {
				String descrizioneCodiceCollezione = colonne[parametri.colonnaCollezione].trim();
				Integer idCollezione = mapDescrizioneCollezioni.getOrDefault(descrizioneCodiceCollezione, null);
				if(idCollezione == null)
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.collezioneSconosciuta"), descrizioneCodiceCollezione));
				return idCollezione;
			}
		}
	}
	
	private String ricavaCommento(String[] colonne){
		if(parametri.colonnaCommento == null || parametri.colonnaCommento >= colonne.length)
			return null;
		else if (colonne[parametri.colonnaCommento].trim().isEmpty())
			return null;
		else
			return colonne[parametri.colonnaCommento].trim();
	}
	
	/**
	 * The location column has no null check, so colonnaLocalita must always be set.
	 */
	private Integer ricavaIdLocalita(String[] colonne){
		//controllo che esista almeno la colonna della localita'
		if (parametri.colonnaLocalita >= colonne.length)
			return null;
		else { 
			String descrizioneCodiceLocalita = colonne[parametri.colonnaLocalita].trim();
			Integer idLocalita = getIDLocalitaDaNome(descrizioneCodiceLocalita);
			if(idLocalita == null)
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.localitaSconosciuta"), descrizioneCodiceLocalita));
			return idLocalita;
		}
	}
	
	/**
	 * Always returns a category: the predefined one when the column is absent, blank or unknown.
	 */
	private int ricavaIdCategoria(String[] colonne){	
		if(parametri.colonnaCategoria == null || parametri.colonnaCategoria >= colonne.length)
			return parametri.idCategoriaPredefinita;
		else {
			String descrizioneCodiceCategoria = colonne[parametri.colonnaCategoria].trim();
			if(descrizioneCodiceCategoria.isEmpty())
				return parametri.idCategoriaPredefinita;
			
			//controllo che la categoria esista
			if (!mapDescrizioneCategorie.containsKey(descrizioneCodiceCategoria)){
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.categoriaSconosciuta"), descrizioneCodiceCategoria));
				return parametri.idCategoriaPredefinita;
			} else 
				return mapDescrizioneCategorie.get(descrizioneCodiceCategoria);
		}
	}
	
	/**
	 * Always returns a TOC id; codes are looked up using the code type currently selected in the
	 * combo box, not parametri.idTipoCodice.
	 */
	private int ricavaIdToc(String[] colonne){
		if(parametri.colonnaTOC == null || parametri.colonnaTOC >= colonne.length)
			return parametri.idTOCPredefinito;
		else {
			String codiceToc = colonne[parametri.colonnaTOC].trim();
			if(codiceToc.isEmpty())
				return parametri.idTOCPredefinito;
			else{
				DescrizioneColorata descrizioneToc = interfacciaOrario.getAnagrafiche().getGestoreToc().cercaPerCodice(tipoCodiceComboBoxModel.getSelectedItem(), codiceToc);
				if(descrizioneToc == null){
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.tocSconosciuto"), codiceToc));
					return parametri.idTOCPredefinito;
				} else
					return descrizioneToc.getID();
			}
		}
	}
	
	/**
	 * Only platforms of the given location are considered, matched exactly on the configured code
	 * type; no match is reported with the location's description.
	 */
	private Integer ricavaIdPiazzamento(String[] colonne, Integer idLocalita){
		if(parametri.colonnaPiazzamenti == null)
			return null;
		else if(parametri.colonnaPiazzamenti >= colonne.length)
			return null;
		else {
			if(colonne[parametri.colonnaPiazzamenti].trim().isEmpty())
				return null;
			else {			
				Map<Integer, DatiBinario> binariLocalita = interfacciaOrario.getInfrastruttura().getBinariLocalita(idLocalita);
				String descrizioneCodiceBinario = colonne[parametri.colonnaPiazzamenti].trim();				
				
				//controllo che il binario faccia parte della localita'
				if(binariLocalita != null){
					for(DatiBinario binario : binariLocalita.values()){
						if(descrizioneCodiceBinario.equals(binario.mappaDescrizioniBinario.getOrDefault(parametri.idTipoCodice, null)))
							return binario.idBinario;
					}
				}
				
				addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.binarioSconosciuto"), interfacciaOrario.getInfrastruttura().getDescrizioneLocalita(idLocalita, parametri.idTipoCodice), descrizioneCodiceBinario));
				return null;			
			}
		}
	}
	
	/**
	 * A fixed train number overrides the column; unlike other text fields, a blank cell gives an
	 * empty string, not null.
	 */
	private String ricavaNumeroTreno(String[] colonne){
		if(parametri.numeroTrenoFisso != null)
			return parametri.numeroTrenoFisso;
		else { 
			if(parametri.colonnaNumeroTreno != null && parametri.colonnaNumeroTreno < colonne.length)
				return colonne[parametri.colonnaNumeroTreno].trim();
			else 
				return null;
		}
	}
	
	private String ricavaCambioNumeroTreno(String[] colonne){
		if(parametri.colonnaCambioNumeroTreno == null || parametri.colonnaCambioNumeroTreno >= colonne.length)
			return null;
		else if (colonne[parametri.colonnaCambioNumeroTreno].trim().isEmpty())
			return null;
		else
			return colonne[parametri.colonnaCambioNumeroTreno].trim();
	}	
	
	/**
	 * Linear scan over all locations, returning the first whose description for the configured
	 * code type equals the name exactly, case included.
	 */
	private Integer getIDLocalitaDaNome(String descrizioneCodiceLocalita){
		for(DatiLocalita localita : interfacciaOrario.getInfrastruttura().getMappaLocalita().values())
			if(descrizioneCodiceLocalita.equals(localita.mappaDescrizioni.getOrDefault(parametri.idTipoCodice, null)))
				return localita.idLocalita;
		
		return null;
	}
	
	/**
	 * Any parse failure, including an empty string, becomes null; callers decide whether to report
	 * it, so blank cells stay silent.
	 */
	private Integer ricavaOra(String orario){
		try {
			return parametri.formatoOre.parse(orario);
		} catch (Exception e) {			
			return null;
		}
	}
	
	private Integer ricavaOraArrivo(String[] colonne){
		if(parametri.colonnaOraArrivo == null || parametri.colonnaOraArrivo >= colonne.length)
			return null;
		else {
			// A non-empty transit column takes precedence over the arrival column and its time is
			// returned as the arrival time.
			if(parametri.colonnaTransito != null && parametri.colonnaTransito < colonne.length && !colonne[parametri.colonnaTransito].trim().isEmpty()){
				Integer oraTransito = ricavaOra(colonne[parametri.colonnaTransito].trim());
				// The emptiness test is always true here because the branch was entered only for a
				// non-empty transit value.
				if (oraTransito == null && !colonne[parametri.colonnaTransito].trim().isEmpty())
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.formatoOraTransitoErrato"), colonne[parametri.colonnaTransito].trim()));
				return oraTransito;
			} else {
				Integer oraArrivo = ricavaOra(colonne[parametri.colonnaOraArrivo].trim());
				if (oraArrivo == null && !colonne[parametri.colonnaOraArrivo].trim().isEmpty())
					addEvent(MessageFormat.format(testi.getString("ImportaPianificatoCSV2.formatoOraArrivoErrato"), colonne[parametri.colonnaOraArrivo].trim()));
				return oraArrivo;
			}
		}
	}
	
	private Integer ricavaOraArrivoPub(String[] colonne){
		if(parametri.colonnaOraArrivoPub == null || parametri.colonnaOraArrivoPub >= colonne.length)
			return null;
		else {			
			Integer ora = ricavaOra(colonne[parametri.colonnaOraArrivoPub].trim());
			// Unlike arrival and departure, this message does not include the offending value.
			if(ora == null && !colonne[parametri.colonnaOraArrivoPub].trim().isEmpty())
				addEvent(testi.getString("ImportaPianificatoCSV2.formatoOraArrivoPubErrato"));
			return ora;	
		}
	}
	private Integer ricavaOraPartenzaPub(String[] colonne){
		if(parametri.colonnaOraPartenzaPub == null || parametri.colonnaOraPartenzaPub >= colonne.length)
			return null;
		else {			
			Integer ora = ricavaOra(colonne[parametri.colonnaOraPartenzaPub].trim());
			if(ora == null && !colonne[parametri.colonnaOraPartenzaPub].trim().isEmpty())
				addEvent(testi.getString("ImportaPianificatoCSV2.formatoOraPartenzaPubErrato"));
			return ora;
		}
	}	
	
	private Integer ricavaMinRunningTime(String[] colonne){
		if(parametri.colonnaMinRunningTime==null || parametri.colonnaMinRunningTime >= colonne.length)
			return null;
		else {
			String minRunningTimeCSV = colonne[parametri.colonnaMinRunningTime];
			if(minRunningTimeCSV == null || minRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.minRunningTimeInSecondi)
					return Integer.parseInt(minRunningTimeCSV);
				else
					return ricavaOra(minRunningTimeCSV);
			}
		}
	}
	
	private Integer ricavaAddRunningTime(String[] colonne){
		if(parametri.colonnaAddRunningTime==null || parametri.colonnaAddRunningTime >= colonne.length)
			return null;
		else {
			String addRunningTimeCSV = colonne[parametri.colonnaAddRunningTime];
			if(addRunningTimeCSV == null || addRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.addRunningTimeInSecondi)
					return Integer.parseInt(addRunningTimeCSV);
				else
					return ricavaOra(addRunningTimeCSV);
			}
		}
	}
	
	private Integer ricavaPerfRunningTime(String[] colonne){
		if(parametri.colonnaPerfRunningTime==null || parametri.colonnaPerfRunningTime >= colonne.length)
			return null;
		else {
			String perfRunningTimeCSV = colonne[parametri.colonnaPerfRunningTime];
			if(perfRunningTimeCSV == null || perfRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.perfRunningTimeInSecondi)
					return Integer.parseInt(perfRunningTimeCSV);
				else
					return ricavaOra(perfRunningTimeCSV);
			}
		}
	}

	private Integer ricavaSuppRunningTime(String[] colonne){
		if(parametri.colonnaSuppRunningTime==null || parametri.colonnaSuppRunningTime >= colonne.length)
			return null;
		else {
			String suppRunningTimeCSV = colonne[parametri.colonnaSuppRunningTime];
			if(suppRunningTimeCSV == null || suppRunningTimeCSV.isEmpty())
				return null;
			else {
				if (parametri.suppRunningTimeInSecondi)
					return Integer.parseInt(suppRunningTimeCSV);
				else
					return ricavaOra(suppRunningTimeCSV);
			}
		}
	}

	private Integer ricavaVelocitaImpostazione(String[] colonne){
		if(parametri.colonnaVelocitaImpostazione==null || parametri.colonnaVelocitaImpostazione >= colonne.length)
			return null;
		else {
			String velocitaImpostazioneCSV = colonne[parametri.colonnaVelocitaImpostazione];
			if(velocitaImpostazioneCSV == null || velocitaImpostazioneCSV.isEmpty())
				return null;
			else 
				return Integer.parseInt(velocitaImpostazioneCSV);
		}
	}
}
