/*
 * Feeds a Swing table that lays out a working timetable, with one column per train segment after
 * two fixed columns for the station name and the kind of datum, and one row per station datum.
 * setData hands over the prepared rows, columns, per-train stops and display flags, and
 * setTipiCodice hands over the code types used to pick names; both fire a structure change. Until
 * setData runs, the table has no rows or columns. getValueAt first strips optional header rows at
 * the top and footer rows at the bottom. It then resolves each remaining cell against the train's
 * stops, its path from the data source and the network's arcs, platforms and lines. Times come
 * back either as plain text or as small HTML fragments coloured with the text-field foreground
 * colour and styled by the chosen format.
 */
package com.cymelia.workingTimeTable.wtt;

import com.cymelia.format.HourMinuteFormat;
import com.cymelia.editor.MainWindowController;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.localita.StationStop;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLinea;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCambioComposizioneTreno;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;
import com.cymelia.workingTimeTable.FormatType;
import com.cymelia.workingTimeTable.LocalitaTipo;
import com.cymelia.format.TimeFormat;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;

/**
 * Keeps no cell cache: every getValueAt call recomputes its value from the shared lists and the
 * data source.
 */
public class WorkingTimeTableTableModel extends AbstractTableModel {
	private ResourceBundle testi;
	
	private InterfacciaOrario dataSource;
	
	/**
	 * Station rows in display order. A station can fill several consecutive rows, one per datum:
	 * arrival, departure, platform, line or margin.
	 */
	private List<LocalitaTipo> righeTabella;
	/**
	 * Train columns in display order. The same train may have more than one column, and each
	 * column lists the stations it covers and the passage number at each.
	 */
	private List<ColonnaWTT> colonneTabella;
	/**
	 * Stops per train, searched by station and passage number to fill the time cells.
	 */
	private Map<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni;
	/**
	 * Stations by id, used for the origin and destination names in the header and for the
	 * station-name column.
	 */
	private Map<Integer, DatiLocalita> mapLocalita;

	/**
	 * Code types passed to getDescrizione. The long-name one is for the station column, the
	 * short-name one for origin, destination, connection and trainset labels, and the third for
	 * platform and line labels.
	 */
	private IDatiTipoCodice tipoCodiceStazioniLongName;
	private IDatiTipoCodice tipoCodiceStazioniShortName;
	private IDatiTipoCodice tipoCodiceLineeBinari;
	
	/**
	 * Display switches, all overwritten by setData. The header and footer ones change getNHeaders
	 * and so the row count.
	 */
	private boolean mostraOperatingDays= true;
	private boolean showDesitnationInFooter= false;
	private boolean mostraOrigineDestinazione = true;
	private boolean mostraTrenoCorrispondenteOrigine = false;
	private boolean mostraOrigineTrenoCorrispondenteOrigine = false;
	private boolean mostraTrenoCorrispondenteDestinazione = false;
	private boolean mostraPartenzaTrenoCorrispondenteDestinazione = false;
	private boolean mostraArrivoTrenoCorrispondenteOrigine = false;
	private boolean mostraDestinazioneTrenoCorrispondenteDestinazione = false;
	/**
	 * With seconds off, the formatters blank any time that is not a multiple of 30. With seconds
	 * on, they append either ½ for a remainder of 30 or two digits after a colon.
	 */
	private boolean showSeconds= false;
	private boolean useHalfMinuteFormatForSeconds= false;
	/**
	 * Arrows mark where a train continues in another column, dueLettere cuts line labels to two
	 * characters, and abbreviazioni switches the datum labels to their short keys.
	 */
	private boolean visualizzaFrecce= true;
	private boolean dueLettere= true;
	private boolean abbreviazioni= true;

	/**
	 * QLR selects formatQR and styled station names. UK enables the letter separators in
	 * getSeparator. Every non-QLR format uses formatTimeStyled.
	 */
	private FormatType format;
	/**
	 * Both parsers format the same time value, one to its hour part and one to its minute part, so
	 * the separator between them can be chosen per cell.
	 */
	private TimeFormat oraParser = new HourMinuteFormat("HH");
	private TimeFormat minutiParser = new HourMinuteFormat("mm");
	
	/**
	 * Six hex digits for the HTML font colour; the constructor replaces this default with the
	 * look-and-feel text colour.
	 */
	private String fontRGB = "FFFFFF";
	
	/**
	 * Arcs grouped by the station they leave from, filled once in the constructor; mapArchi holds
	 * arcs by id and mapLinee holds lines by id.
	 */
	private Map<Integer, LinkedList<DatiArco>> mappaArchiUscenti;
	private Map<Integer, DatiArco> mapArchi;
	private Map<Integer, DatiLinea> mapLinee;
	
	/**
	 * Selectors passed to getTempoPercorrenzaArco to choose which of the three margin fields of an
	 * arc is summed.
	 */
	private final int MAGINE_ADD= 1;
	private final int MAGINE_SUP= 2;
	private final int MAGINE_ULT= 3;
	
	private final String EMPTY = "...";
	
	/**
	 * Reads the current look-and-feel text colour and copies the network's arcs and lines once.
	 * The data source's network must therefore already be loaded when the model is built.
	 */
	public WorkingTimeTableTableModel(ResourceBundle testi, InterfacciaOrario dataSource, MainWindowController trenoBase) {
		super();
		this.testi = testi;
		this.dataSource = dataSource;
		
		// Each channel is padded to two hex digits, so the result is always six characters; for
		// example, a red of 5 becomes 05 instead of 5.
		Color tmpColor = UIManager.getColor("TextField.foreground");
		String red = Integer.toHexString(tmpColor.getRed());
		if(red.length() == 1)
			red = "0" + red;
			
		String green = Integer.toHexString(tmpColor.getGreen());
		if(green.length() == 1)
			green = "0" + green;
		
		String blue = Integer.toHexString(tmpColor.getBlue());
		if(blue.length() == 1)
			blue = "0" + blue;
		
		this.fontRGB = red+green+blue;
		
		// Inizializzo tutti gli archi uscenti da ogni località
		mappaArchiUscenti = new HashMap<Integer, LinkedList<DatiArco>>();
		// Groups every arc under its departure station id, creating each list the first time that
		// station is seen.
		mapArchi = dataSource.getRete().getMapArchi();
		for(DatiArco arco : mapArchi.values()){
			LinkedList<DatiArco> listArchi = mappaArchiUscenti.get(arco.idLocalitaProvenienza);
			if(listArchi == null){
				listArchi = new LinkedList<DatiArco>();
				mappaArchiUscenti.put(arco.idLocalitaProvenienza, listArchi);
			}
			listArchi.add(arco);
		}
		mapLinee= dataSource.getRete().getMapLinee();
	}

	/**
	 * getNHeaders counts header and footer rows together, and they are added to the station rows;
	 * before setData the table is empty.
	 */
	@Override
	public int getRowCount() {
		if(righeTabella == null){
			return 0;
		}
		 return righeTabella.size() + getNHeaders();
	}

	/**
	 * Two fixed leading columns, station name and datum label, come before the train columns.
	 */
	@Override
	public int getColumnCount() {
		if(colonneTabella == null){
			return 0;
		}
		return colonneTabella.size() + 2;
	}
	
	/**
	 * The base 2 are the train-number row and the trainset row. Origin-destination always adds
	 * three, even when the destination moves to the footer, because the moved row is still a row
	 * of the table. With the defaults this gives 2 + 3 + 1 = 6.
	 */
	public int getNHeaders(){
		return 2
		+(mostraOrigineDestinazione ? 3 : 0)
		+(mostraOperatingDays ? 1 : 0)
		+(mostraTrenoCorrispondenteOrigine ? 1 : 0)
		+(mostraOrigineTrenoCorrispondenteOrigine ? 1 : 0)
		+(mostraTrenoCorrispondenteDestinazione ? 1 : 0)
		+(mostraPartenzaTrenoCorrispondenteDestinazione ? 1 : 0)
		+(mostraArrivoTrenoCorrispondenteOrigine ? 1 : 0)
		+(mostraDestinazioneTrenoCorrispondenteDestinazione ? 1 : 0);
	}

	/**
	 * Header rows are removed from the top by decrementing row, and footer rows from the bottom by
	 * incrementing originRow, so each optional block only tests a fixed index. With the defaults,
	 * rows 0 to 5 are train number, operating days, origin time, origin, destination and trainset,
	 * and row 6 is the first station row.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		
		// originRow keeps the raw index for the footer tests, which are measured from the last
		// row.
		int originRow = row;
		
		// Riga con i numeri dei treni
		if(row == 0){
			// Writes the title of the first column
			if(column == 0){
				return testi.getString("WorkingTimeTable.numeroTreno");
			} else {
				// Train columns start at index 2, so the two label columns are subtracted here.
				column -= 2;
				// Writes the column relative to the train
				if(column >= 0 && column < colonneTabella.size()){
					TrenoRiferimento idTreno = colonneTabella.get(column).getIdTreno();
					return dataSource.getTreni().getNumeroTreno(idTreno);
				}
			}
			return "";
		} else {
			// Riga con le operating days
			if(mostraOperatingDays){
				// Row 1 is the operating-days row when it is enabled.
				if(row == 1){
					if(column == 0){
						return testi.getString("WorkingTimeTable.operatingDays");
					} else {
						column -= 2;
						if(column >= 0 && column < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(column).getIdTreno();
							// Shows the short name of the service on the first periodicity entry
							// that has a service id; a train with no such entry shows an empty
							// cell.
							Optional<DatiPeriodicitaTreno> optional = dataSource.getTreni().getPeriodicita(idTreno).
										stream().filter(periodicita -> periodicita.idServizio != null).findFirst();
							
							if(optional.isPresent()) {
								int idServizio = optional.get().idServizio;
								String nomeServizio = dataSource.getServizi().getServizio(idServizio).getNomeBreve();
								return nomeServizio;
							} else {
								return "";
							}
						}
					}
					return "";
				} else {
					// Past the operating-days row, shift down by one so later blocks see the same
					// indices as when this row is off.
					row--;
				}
			}
			// Riga con la destinazione del treno corrispondente della destinazione
			if(mostraDestinazioneTrenoCorrispondenteDestinazione){
				// Footer blocks are matched against the last row, and each enabled block then
				// increments originRow so the next block claims the row above. With this block and
				// the next two enabled, the following destination is the last row, the departure
				// is the row above it and the formed-by row is above that.
				if(originRow == getRowCount()-1){
					if(column == 0){
						return testi.getString("WorkingTimeTable.followingDestination");
					} else{
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
							
							// The connection is looked up at a passage equal to the path length,
							// the train's last path entry when passages count from 1 as elsewhere
							// here. Only the first departing train is used, and a connection back
							// to the same train counts as none.
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, dataSource.getTreni().getPercorso(idTreno).size());
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInPartenza.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
							{
								LinkedList<DatiPercorsoLocalita> listOfLocations = dataSource.getTreni().getPercorso(tpc.get().getIDTreno());
								
								if(listOfLocations.isEmpty())
									return "";

								// The final path entry of the connected train gives its
								// destination.
								DatiPercorsoLocalita pl = listOfLocations.get(listOfLocations.size()-1);

								return dataSource.getRete().getMapLocalita().get(pl.idLocalita).getDescrizione(tipoCodiceStazioniShortName);
							}
							else
								return "";
						}
					}
				}
				// Move the footer marker up one so the next enabled footer block tests the row
				// above.
				originRow++;
			}
			// Riga con la partenza del treno corrispondente della destinazione
			if(mostraPartenzaTrenoCorrispondenteDestinazione){
				if(originRow == getRowCount()-1){
					if(column == 0){
						return testi.getString("WorkingTimeTable.departure");
					} else{
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
							
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, dataSource.getTreni().getPercorso(idTreno).size());
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInPartenza.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
							{
								
								LinkedList<DatiPercorsoLocalita> listOfLocations = dataSource.getTreni().getPercorso(tpc.get().getIDTreno());
								
								if(listOfLocations.isEmpty())
									return "";

								// The first path entry of the connected train gives its departure
								// time.
								DatiPercorsoLocalita pl = listOfLocations.get(0);
								
								return formatTime(pl.oraPartenza).toString();		
							}
							else
								return "";
						}
					}
				}
				originRow++;
			}
			// Riga con il treno corrispondente della destinazione
			if(mostraTrenoCorrispondenteDestinazione){
				if(originRow == getRowCount()-1){
					if(column == 0){
						return testi.getString("WorkingTimeTable.followingFormedBy");
					} else{
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
							
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, dataSource.getTreni().getPercorso(idTreno).size());
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInPartenza.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							// Without a distinct following train, this cell shows the literal STBL
							// instead of staying blank.
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
								return dataSource.getTreni().getNumeroTreno(tpc.get().getIDTreno());
							else
								return "STBL";	
						}
					}
				}
				originRow++;
			}
			
			// Riga con le origini-destinazioni
			if(mostraOrigineDestinazione){
				// Here row is 1 for the first origin-destination row, whether or not the
				// operating-days row exists.
				if(row == 1){
					// Ora origine
					if(column == 0){
						return testi.getString("WorkingTimeTable.orarioPartenzaOrigine");
					} else if(column >= 2){
						TrenoRiferimento idTreno = colonneTabella.get(column - 2).getIdTreno();
						LinkedList<DatiPercorsoLocalita> listaPercorso =  dataSource.getTreni().getPercorso(idTreno);
						// The origin time is the departure time of the first path entry, formatted
						// without HTML.
						DatiPercorsoLocalita primoPercorso = listaPercorso.getFirst();
						return formatTime(primoPercorso.oraPartenza);
					}	
				} else if(row == 2){
					// Nome origine
					if(column == 0){
						return testi.getString("WorkingTimeTable.da");
					} else if(column >= 2){
						TrenoRiferimento idTreno = colonneTabella.get(column - 2).getIdTreno();
						LinkedList<DatiPercorsoLocalita> listaPercorso =  dataSource.getTreni().getPercorso(idTreno);
						DatiPercorsoLocalita primoPercorso = listaPercorso.getFirst();
						return mapLocalita.get(primoPercorso.idLocalita).getDescrizione(tipoCodiceStazioniShortName);
					}
				} else if(row == 3 && !showDesitnationInFooter || originRow == getRowCount()-1 && showDesitnationInFooter){
					// Nome destinazione
					if(column == 0){
						return testi.getString("WorkingTimeTable.a");
					} else if(column >= 2){
						// The destination uses the station of the last path entry. It appears
						// either as header row 3 or, with the footer option, as the row just above
						// the enabled footer blocks.
						TrenoRiferimento idTreno = colonneTabella.get(column - 2).getIdTreno();
						LinkedList<DatiPercorsoLocalita> listaPercorso =  dataSource.getTreni().getPercorso(idTreno);
						DatiPercorsoLocalita ultimoPercorso = listaPercorso.getLast();
						return mapLocalita.get(ultimoPercorso.idLocalita).getDescrizione(tipoCodiceStazioniShortName);
					}
				} 
				// Remove the origin-destination rows: three when the destination is in the header,
				// two when it is in the footer.
				row -= (showDesitnationInFooter)?2:3;
			}
			
			// Riga con le composizioni del treno tra la sua origine e la sua destinazione
			if(row == 1){
				// Collects the distinct composition descriptions in order of first appearance and
				// joins them with a slash, so changes A, B, A give A/B.
				if(column == 0){
					return testi.getString("WorkingTimeTable.trainset");
				} else {
					int indiceColonna = column - 2;
					
					if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
						TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
						
						List<IDatiCambioComposizioneTreno> cambiComposizione = dataSource.getTreni().getCambiComposizione(idTreno, true);
						
						if(cambiComposizione == null || cambiComposizione.isEmpty()){
							return "";
						} else {
							Set<String> valoriVisualizzati = new HashSet<String>();
							String result = "";
							for(IDatiCambioComposizioneTreno cct : cambiComposizione){
								String valoreTrainset = cct.getComposizione().getDescrizione(tipoCodiceStazioniShortName);
								
								if(valoriVisualizzati.contains(valoreTrainset)){
									continue;
								}
								
								valoriVisualizzati.add(valoreTrainset);
								
								if(result.isEmpty()){
									result += valoreTrainset;
								} else {
									result += "/" + valoreTrainset;
								}
							}
							
							return result;
						}
					}
				}
			}
			
			// Riga con il treno corrispondente dell'origine
			if(mostraTrenoCorrispondenteOrigine){
				// Each origin-connection block claims row 2 and then decrements, so the enabled
				// blocks stack as formed-by, arrival, origin directly below the trainset row.
				if(row == 2){
					if(column == 0){
						return testi.getString("WorkingTimeTable.previouslyFormedBy");
					} else {
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
							// Passage 1 is the train's first path entry. Only the first arriving
							// train of that connection is used, and a reference back to the same
							// train shows as blank.
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, 1);
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInArrivo.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
								return dataSource.getTreni().getNumeroTreno(tpc.get().getIDTreno());
							else
								return "";	
						}
					}
				}
				row --;
			}
			// Riga con l'arrivo del treno corrispondente dell'origine
			if(mostraArrivoTrenoCorrispondenteOrigine){
				if(row == 2){
					if(column == 0){
						return testi.getString("WorkingTimeTable.previouslyLinkedArrival");
					} else {
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();							
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, 1);
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInArrivo.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
							{
								LinkedList<DatiPercorsoLocalita> listOfLocations = dataSource.getTreni().getPercorso(tpc.get().getIDTreno());
								
								if(listOfLocations.isEmpty())
									return "";
								
								// Shows the arrival time at the last path entry of the connected
								// train.
								DatiPercorsoLocalita pl = listOfLocations.get(listOfLocations.size()-1);
								
								return formatTime(pl.oraArrivo).toString();	
							}
							else
								return "";
						}
					}
				}
				row --;
			}
			// Riga con l'origine del treno corrispondente dell'origine
			if(mostraOrigineTrenoCorrispondenteOrigine){
				if(row == 2){
					if(column == 0){
						return testi.getString("WorkingTimeTable.previouslyLinkedOrigin");
					} else {
						int indiceColonna = column - 2;
						if(indiceColonna >= 0 && indiceColonna < colonneTabella.size()){
							TrenoRiferimento idTreno = colonneTabella.get(indiceColonna).getIdTreno();
							DatiTrenoCorrispondente trenoCorrispondente = dataSource.getCorrispondenze().getCorrispondenzaDi(idTreno, 1);
							
							Optional<TrenoPassaggioCorrispondenza> tpc = trenoCorrispondente != null ? trenoCorrispondente.idTreniInArrivo.stream().findFirst() : Optional.<TrenoPassaggioCorrispondenza>empty();
							
							if (tpc.isPresent() && !tpc.get().getIDTreno().equals(idTreno))
							{
								LinkedList<DatiPercorsoLocalita> listOfLocations = dataSource.getTreni().getPercorso(tpc.get().getIDTreno());
								
								if(listOfLocations.isEmpty())
									return "";

								DatiPercorsoLocalita pl = listOfLocations.get(0);

								return dataSource.getRete().getMapLocalita().get(pl.idLocalita).getDescrizione(tipoCodiceStazioniShortName);
							}
							else
								return "";	
						}
					}
				}
				row --;
			}
			
			// Adesso che gli header sono stati elaborati, disegno la riga del treno
			int rigaTreno = row - 2;
			
			
			// Once the optional headers are removed, row 0 is the train number and row 1 the
			// trainset, so rigaTreno counts station rows from 0. The two label columns are handled
			// first.
			if(column < 2){
				if(rigaTreno >= 0 && rigaTreno < righeTabella.size()){
					LocalitaTipo lt = righeTabella.get(rigaTreno);
					if(column == 0){

						// Localita
						int idLocalitaPrecedente = -1;
						// The station name appears only on the first of consecutive rows with the
						// same station id, so a station's arrival, departure and platform rows
						// show it once.
						if(rigaTreno > 0){
							idLocalitaPrecedente = righeTabella.get(rigaTreno - 1).getIdLocalita();
						}
						if(lt.getIdLocalita() != idLocalitaPrecedente){
							DatiLocalita dl = mapLocalita.get(lt.getIdLocalita());
							if(dl != null){
								String descrizioneLocalita = dl.getDescrizione(tipoCodiceStazioniLongName);
								
								if(descrizioneLocalita != null){
	
									return formatStation(descrizioneLocalita, dl);
								}
							}
						}
						
						return "";
					} else if(column == 1){

						// Valore dato
						String suffisso = "";
						// With abbreviations on, the label key gets the suffix Sigla, for example
						// WorkingTimeTable.arrivoSigla instead of WorkingTimeTable.arrivo.
						if(abbreviazioni){
							suffisso = "Sigla";
						}
						
						if(lt.isDatoArrivo()){
							return testi.getString("WorkingTimeTable.arrivo" + suffisso);
						} else if(lt.isDatoPartenza()){
							return testi.getString("WorkingTimeTable.partenza" + suffisso);
						} else if(lt.isDatoBinario()){
							return testi.getString("WorkingTimeTable.binario" + suffisso);
						} else if(lt.isDatoLinea()){
							return testi.getString("WorkingTimeTable.linea" + suffisso);
						} else if(lt.isDatoMargine()){
							return testi.getString("WorkingTimeTable.margine" + suffisso);
						}
					}
				}
				return "";
			}
			
			int colonnaTreno = column - 2;
			
			// Bounds check on station rows and train columns. Footer rows lie past the station
			// rows and, unless a footer block returned above, fall through to the final
			// placeholder.
			if(colonnaTreno >= 0 && colonnaTreno < colonneTabella.size() && rigaTreno >= 0 && rigaTreno < righeTabella.size()){
				TrenoRiferimento idTreno = colonneTabella.get(colonnaTreno).getIdTreno();
				LocalitaTipo localitaTipo = righeTabella.get(rigaTreno);
				
					// Controllo se devo disegnare una freccietta
					if(!isLocalitaInLista(colonneTabella.get(colonnaTreno).getListLocalitaDati(), localitaTipo)){
						// Only rows whose station id the column does not list reach here; with
						// arrows off they show the placeholder.
						if(!visualizzaFrecce){
							return "...";
						}
						
						// Funzione per controllare se ho una freccia avanti
						if(rigaTreno + 1 < righeTabella.size() && !colonneTabella.get(colonnaTreno).getListLocalitaDati().isEmpty()
								&& colonneTabella.get(colonnaTreno).getListLocalitaDati().get(0).getIdLocalita() == righeTabella.get(rigaTreno + 1).getIdLocalita()
								&& righeTabella.get(rigaTreno).getIdLocalita() != righeTabella.get(rigaTreno + 1).getIdLocalita()){
							
							// Forward arrow. This row is the one just before the column's first
							// station, and k finds the leftmost column of the same train; if that
							// column is earlier, the train arrives here from the left.
							int k = 0;
							while(k < colonneTabella.size() && !colonneTabella.get(k).getIdTreno().equals(idTreno)){
								k++;
							}
							if(k < colonnaTreno){
								return "<-----";
							}
						}
						// Funzione per controllare se ho una freccia indietro
						if(rigaTreno - 1 >= 0 && !colonneTabella.get(colonnaTreno).getListLocalitaDati().isEmpty()
								&& colonneTabella.get(colonnaTreno).getListLocalitaDati().get(colonneTabella.get(colonnaTreno).getListLocalitaDati().size() - 1).getIdLocalita() == righeTabella.get(rigaTreno - 1).getIdLocalita()
								&& righeTabella.get(rigaTreno).getIdLocalita() != righeTabella.get(rigaTreno - 1).getIdLocalita()){
							
							// Backward arrow. This row is the one just after the column's last
							// station, and a later column of the same train means the train
							// continues to the right.
							int k = colonneTabella.size() - 1;
							while(k >= 0 && !colonneTabella.get(k).getIdTreno().equals(idTreno)){
								k--;
							}
							if(k > colonnaTreno){
								return "----->";
							}
						}
					}
					
					// Località con archi non percorsa da questo treno
					if(!localitaTipo.getArchi().isEmpty() && !isLocalitaInLista(colonneTabella.get(colonnaTreno).getListLocalitaDati(), localitaTipo)){
						
						// A row that carries arcs, at a station this column does not list, stops
						// here with the placeholder.
						return "...";
					}
					
					// The stop is matched by station and by the passage number this column records
					// for that station, so a train calling twice at one station shows the right
					// visit.
					StationStop dpl = getDatiPercorsoRigaColonna(rigaTreno, colonnaTreno);
					
					if(dpl == null){
						
						return "...";
					}
					
					// Riempio i vari campi
					if(FormatType.QLR.equals(format)){
						if(localitaTipo.isDatoArrivo()){
							if(dpl.passageType.isPartenza() || dpl.passageType.isTransito() || dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
								return "...";
							}
							else
								return formatQR(dpl.absoluteArrival, !dpl.passageType.isTransito() && !dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO), getSeparator(localitaTipo, idTreno), dpl);
						} else if(localitaTipo.isDatoPartenza()){
							if(dpl.passageType.isArrivo())
								return "...";
							else
								return formatQR(dpl.absoluteDeparture, !dpl.passageType.isTransito() && !dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO), getSeparator(localitaTipo, idTreno), dpl);
						}
					} else {
						if(localitaTipo.isDatoArrivo()){
							if(dpl.passageType.isPartenza() || dpl.passageType.isTransito() || dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO)) {
								return "...";
							}
							else
								return formatTimeStyled(dpl.absoluteArrival, !dpl.passageType.isTransito() && !dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO), getSeparator(localitaTipo, idTreno));
						} else if(localitaTipo.isDatoPartenza()){
							if(dpl.passageType.isArrivo())
								return "...";
							else
								return formatTimeStyled(dpl.absoluteDeparture, !dpl.passageType.isTransito() && !dpl.passageType.equals(TipoPassaggio.FERMATA_SERVIZIO), getSeparator(localitaTipo, idTreno));
						}
					}
					if(localitaTipo.isDatoBinario()){
						// When the stop has no platform, the first default from the station's
						// platform lookup is used instead.
						Integer idBinario = dpl.platform;
						if(idBinario == null){
							
							// totPassaggi is the column's passage number at this station and
							// serves as a 1-based index into the train's path. Entry totPassaggi-1
							// supplies one arc and the entry before it, if any, supplies the
							// other; for example, passage 3 reads entries 2 and 1.
							Integer totPassaggi = colonneTabella.get(colonnaTreno).getPassaggioLocalita(localitaTipo.getIdLocalita());
							LinkedList<DatiPercorsoLocalita> listaPercorsi = dataSource.getTreni().getPercorso(idTreno);
							
							if(totPassaggi != null && totPassaggi <= listaPercorsi.size()){
								DatiPercorsoLocalita percorso = listaPercorsi.get(totPassaggi - 1);
								Integer idArcoArrivo = null;
								Integer idArcoPartenza = null;
								if(percorso.datiPercorsoArco != null){
								
									idArcoArrivo = percorso.datiPercorsoArco.idArco;
								}
								
								if(totPassaggi > 1){
									if(listaPercorsi.get(totPassaggi - 2).datiPercorsoArco != null){
										idArcoPartenza = listaPercorsi.get(totPassaggi - 2).datiPercorsoArco.idArco;
									}
								}
								
								idBinario = getIdBinarioDefault(localitaTipo.getIdLocalita(), idArcoPartenza, idArcoArrivo, dpl.passageType);
							}
						}
						
						if(idBinario == null){
							return "...";
						}

						// Each missing link (no platform, no platform map, an unknown id or no
						// description) gives the placeholder.
						Map<Integer, DatiBinario> mapBinari = dataSource.getRete().getMapBinari(localitaTipo.getIdLocalita());
						
						if(mapBinari == null){
							return "...";
						}

						if(!mapBinari.containsKey(idBinario))
							return "...";
						else {
							if(mapBinari.get(idBinario).getDescrizione(tipoCodiceLineeBinari) == null)
								return "...";
							else
								return mapBinari.get(idBinario).getDescrizione(tipoCodiceLineeBinari);
						}
					} else if(localitaTipo.isDatoLinea()){
						
						// Cerco tra gli archi della riga quello parallelo a un arco percorso dal treno
						// e ne restituisco la linea
						DatiArco archoArrivo = null;
						
					    // Takes the first arc of the row, in the row's order, that leaves this
					    // station and is parallel to an arc on the train's path. The label shown
					    // comes from the line of the path arc, not of the row arc.
					    for (Integer idArco : localitaTipo.getArchi()) {
					        if (mapArchi.containsKey(idArco)) {
					            for (DatiPercorsoLocalita percorsoLocalita : dataSource.getTreni().getPercorso(idTreno)) {
					                if (percorsoLocalita.datiPercorsoArco != null && 
					                    areArcsParallel(this.dataSource, idArco, percorsoLocalita.datiPercorsoArco.idArco) &&
					                    mapArchi.get(idArco).idLocalitaProvenienza == localitaTipo.getIdLocalita() &&
					                    mapArchi.containsKey(percorsoLocalita.datiPercorsoArco.idArco)) {
					                    
					                    archoArrivo = mapArchi.get(percorsoLocalita.datiPercorsoArco.idArco);
					                    break;
					                }
					            }
					            
					            if (archoArrivo != null) {
					                break;
					            }
					        }
					    }

					    if (archoArrivo == null) {
					        return "...";
					    } else {
					        Integer idLinea= archoArrivo.idLinea;
					        
					        if (idLinea == null) {
					        	
					            return "...";
					        }else {
					        	if(!mapLinee.containsKey(idLinea))
					        		return "...";
					        	else {
					        		DatiLinea linea= mapLinee.get(idLinea);
					        		
					        		if(linea.getDescrizione(tipoCodiceLineeBinari) == null)
					        			return "...";
					        		else {
					        			String toReturn= linea.getDescrizione(tipoCodiceLineeBinari);
					        			
					        			// With dueLettere on, longer descriptions are cut to their
					        			// first two characters, so ABC becomes AB.
					        			if(toReturn.length() > 2 && dueLettere)
					        				toReturn= toReturn.substring(0, 2);
					        			
					        			return toReturn;
					        		}
					        	}
					        }
					    }
					} else if(localitaTipo.isDatoMargine()){
						
						// Somma dei margini (addizionale, supplementare, ulteriore)
						// fino al prossimo passaggio del treno presente in tabella
						Integer tempoAddizionale= getTempoPercorrenzaArco(idTreno, localitaTipo, MAGINE_ADD);
						
						Integer tempoSupplementare=getTempoPercorrenzaArco(idTreno, localitaTipo, MAGINE_SUP);
						
						Integer tempoUlteriore= getTempoPercorrenzaArco(idTreno, localitaTipo, MAGINE_ULT);
						
						String tempoAdd= "";
						String tempoSup= "";
						String tempoUlt= "";
						
						// Each sum is shown divided by 60, with ½ when the remainder is exactly
						// 30, inside [ ], ( ) or < > for the three margins. For example, 90 gives
						// [1½], 30 gives [½] and 60 gives [1].
						if(tempoAddizionale != null && tempoAddizionale > 0)
							tempoAdd+= "[" + ((tempoAddizionale >= 60)?tempoAddizionale / 60:"") + (((tempoAddizionale % 60) == 30)?"\u00BD":"") + "] ";
						
						if(tempoSupplementare != null && tempoSupplementare > 0)
							tempoSup+= "(" + (tempoSupplementare >= 60?tempoSupplementare / 60:"") + (((tempoSupplementare % 60) == 30)?"\u00BD":"") + ") ";
						
						if(tempoUlteriore != null && tempoUlteriore > 0)
							tempoUlt+= "<" + (tempoUlteriore >= 60?tempoUlteriore / 60:"") + (((tempoUlteriore % 60) == 30)?"\u00BD":"") + "> ";
						
						// A positive sum that is below 60 and does not leave 30, such as 20,
						// produces bare brackets plus a space, three characters in all, and is
						// dropped.
						if(tempoAdd.length() == 3)
							tempoAdd= "";
						
						if(tempoSup.length() == 3)
							tempoSup= "";
						
						if(tempoUlt.length() == 3)
							tempoUlt= "";
						
						// Trimming removes the trailing space of the last part; if all three parts
						// are empty, the placeholder is shown.
						String totale = (tempoAdd + tempoSup + tempoUlt).trim();
						
						if(totale.length() == 0)
							totale= "...";
						
						return totale;
					}
			}
		}
		// Altrimenti
		return "...";
	}
	
	/**
	 * Two arcs count as parallel when they join the same origin and destination stations in the
	 * same direction. A null id, or an id missing from the network's arc map, gives false. The
	 * method is static and takes the data source explicitly.
	 */
	public static boolean areArcsParallel(InterfacciaOrario dataSource, Integer idArco1, Integer idArco2) {
		if(idArco1 == null || idArco2 == null)
			return false;
		
		DatiArco arco1 = dataSource.getRete().getMapArchi().get(idArco1);
		DatiArco arco2 = dataSource.getRete().getMapArchi().get(idArco2);
		
		if(arco1 == null || arco2 == null){
			return false;
		}
		
		return arco1.idLocalitaProvenienza == arco2.idLocalitaProvenienza &&
			   arco1.idLocalitaDestinazione == arco2.idLocalitaDestinazione;
	}

	/**
	 * Returns the first platform that the station's lookup offers for the given arcs and passage
	 * type. Returns null when the station has no lookup or the lookup yields nothing.
	 */
	private Integer getIdBinarioDefault(Integer idLocalita, Integer idArcoArrivo, Integer idArcoPartenza, TipoPassaggio tipoPassaggio) {
		PlatformLookup lookupBinari = dataSource.getRete().getPlatformLookup(idLocalita);
		
		if(lookupBinari == null)
			return null;
		else{
			List<Integer> listaBinari = lookupBinari.getBinari(idArcoArrivo, idArcoPartenza, tipoPassaggio, false);
			
			if(listaBinari == null)
				return null;
			
			if(listaBinari.isEmpty()){
				return null;
			}
			
			return listaBinari.get(0);
		}
	}

	/**
	 * Matches on station id alone, so every datum row of a station counts as present when the
	 * column lists that station.
	 */
	private boolean isLocalitaInLista(List<LocalitaTipo> listaLocalita, LocalitaTipo localitaTipo) {
		for(LocalitaTipo lt : listaLocalita){
			if(lt.getIdLocalita() == localitaTipo.getIdLocalita()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the column has no passage for the row's station, when the train has no
	 * stops in mapVisualizzazioni, or when no stop matches both station and passage.
	 */
	private StationStop getDatiPercorsoRigaColonna(int rigaTreno, int colonnaTreno) {
		LocalitaTipo localitaTipo = righeTabella.get(rigaTreno);

		ColonnaWTT colonna = colonneTabella.get(colonnaTreno);
		LinkedList<StationStop> lds = mapVisualizzazioni.get(colonna.getIdTreno());
		Integer passaggio = colonna.getPassaggioLocalita(localitaTipo.getIdLocalita());
		
		if(passaggio == null)
			return null;

		if(lds == null){
			return null;
		}
		
		for(StationStop ld : lds){
			if(ld.station == localitaTipo.getIdLocalita() && ld.passage == passaggio)
				return ld;
		}
		
		return null;
	}
	
	/**
	 * Metodo che calcola la somma dei margini di percorrenza tra la località e
	 * la prossima località del treno presente in tabella
	 * @param idTreno treno di riferimento
	 * @param localitaTipo riga della località
	 * @param supplement tipo di margine (MAGINE_ADD, MAGINE_SUP, MAGINE_ULT)
	 * @return la somma dei margini, null se il treno non passa dalla località
	 */
	private Integer getTempoPercorrenzaArco(TrenoRiferimento idTreno, LocalitaTipo localitaTipo, int supplement){
		
		// Ottengo i vari passaggi del treno
		Integer passaggioStazione = null;
		Set<Integer> listaPassaggi = new HashSet<Integer>();
		
		Integer prossimoPassaggio = null;
		
		// Mi valorizzo il passaggio della località e gli altri passaggi del treno
		for(ColonnaWTT colonna : colonneTabella){
			// Scans every column of this train. The row's station sets passaggioStazione, and if
			// several columns list it the last match wins; every other listed station adds a
			// candidate passage.
			if(colonna.getIdTreno().equals(idTreno)){
				for(LocalitaTipo lt : colonna.getListLocalitaDati()){
					if(lt.getIdLocalita() == localitaTipo.getIdLocalita()){
						passaggioStazione= lt.getPassaggio();
					}else {
						listaPassaggi.add(lt.getPassaggio());
					}
				}
			}
		}
		
		if(passaggioStazione == null)
			return null;
		
		// Setto la prossima fermata del treno
		for(Integer p : listaPassaggi){
			// Keeps the smallest listed passage greater than the station's own, which is the
			// train's next stop shown in the table.
			if(prossimoPassaggio == null && p > passaggioStazione)
				prossimoPassaggio= p;
			else if(p != null && p > passaggioStazione && p < prossimoPassaggio)
				prossimoPassaggio= p;
		}
		
		List<DatiPercorsoLocalita> percorso= dataSource.getTreni().getPercorso(idTreno);
		
		
		int tempoMargine= 0;
		
		// Reads path indices passaggioStazione-1 up to prossimoPassaggio-2, that is, 1-based
		// passages from this station up to but not including the next shown one; with no next
		// shown stop, only the station's own entry is read. For example, passage 3 with next
		// passage 6 reads indices 2, 3 and 4. Entries without arc data add nothing, and a null
		// margin field counts as 0.
		for(int i= passaggioStazione - 1; i < (prossimoPassaggio == null?passaggioStazione:prossimoPassaggio - 1); i++) {
			DatiPercorsoLocalita dpl= percorso.get(i);
			
			if(dpl.datiPercorsoArco != null) {
				switch (supplement) {
					case MAGINE_ADD:
						tempoMargine += (dpl.datiPercorsoArco.tempoPercorrenzaAddizionale == null)?0:dpl.datiPercorsoArco.tempoPercorrenzaAddizionale;
						break;
					case MAGINE_SUP:
						tempoMargine += (dpl.datiPercorsoArco.tempoPercorrenzaSupplementare == null)?0:dpl.datiPercorsoArco.tempoPercorrenzaSupplementare;
						break;
					case MAGINE_ULT:
						tempoMargine += (dpl.datiPercorsoArco.tempoPercorrenzaUlteriore == null)?0:dpl.datiPercorsoArco.tempoPercorrenzaUlteriore;
						break;
					default:
						break;
				}
			}
		}
		
		return tempoMargine;
	}

	/**
	 * Builds the QLR time cell. It is empty when the time is not a multiple of 30 and seconds are
	 * off, and also when the stop's station is unknown.
	 */
	private String formatQR(int time, boolean showMinutes, String separator, StationStop ld) {
		if(time % 30 != 0 && !showSeconds)
			return "";
		
		DatiLocalita dl= this.dataSource.getRete().getMapLocalita().get(ld.station);
		
		if(dl == null)
			return "";
		
		String front = "(";
		String back = ")";
		
		// An empty separator becomes a dot when minutes are shown and a slash otherwise.
		// getSeparator returns a colon for any format other than UK, which includes QLR.
		if(separator.equals("")) {
			if(showMinutes) {
				separator = ".";
			} else {
				separator = "/";
			}
		}
		
		// A station with minutes shown, or a stop-type location with minutes shown, prints the
		// time without brackets. A stop-type location without minutes prints only p, and every
		// other case is wrapped in parentheses.
		if(dl.getTipo().isStazione() && showMinutes) {
			front = "";
			back = "";
		} else if(dl.getTipo().isFermata()) {
			if(!showMinutes)
				return "<html><font color=#" + this.fontRGB + ">p</font></html>";
			
			front = "";
			back = "";
		}
		
		// In the half-minute style, a remainder of 30 adds ½ and any other remainder adds nothing;
		// otherwise two digits follow a colon, so 125 adds :05.
		String seconds = "";
		
		if(showSeconds)
			if(useHalfMinuteFormatForSeconds)
				seconds += (time % 60 == 30)?"\u00BD":"";
			else
				seconds += ":" + parseSeconds(time);
		
		return "<html><font color=#" + this.fontRGB + ">" + front + this.oraParser.format(time) + separator + this.minutiParser.format(time) + seconds + back + "</font></html>"; 
	}
	
	/**
	 * Only the QLR format styles station names, applying the location type's font family, with
	 * bold taking precedence over italic. With no font, or in any other format, the plain name is
	 * returned.
	 */
	private String formatStation(String station, DatiLocalita dl) {
		if(!FormatType.QLR.equals(format))
			return station;
		
		Font font = dl.getTipo().getFont();
		
		if(font == null) {
			return station;
		}
		
		// Solo bold e italic supportati
		String front = "";
		String back = "";
		
		if(font.isBold()) {
			front = "<b>";
			back = "</b>";
		} else if(font.isItalic()) {
			front = "<i>";
			back = "</i>";
		}
		
		return "<html><font color=#" + this.fontRGB + " face='" + font.getFamily() + "'>" + front + station + back + "</font></html>";
	}

	/**
	 * Plain hour:minute text without HTML, used in header and footer rows. It follows the same
	 * multiple-of-30 rule and seconds suffix as the styled formatters.
	 */
	private String formatTime(int time) {
		if(time % 30 != 0 && !showSeconds)
			return "";
		
		String seconds = "";
		
		if(showSeconds)
			if(useHalfMinuteFormatForSeconds)
				seconds += (time % 60 == 30)?"\u00BD":"";
			else
				seconds += ":" + parseSeconds(time);
		
		return this.oraParser.format(time) + ":" + this.minutiParser.format(time) + seconds;
	}

	/**
	 * Wraps the time in b for a stopping call and in i otherwise. An empty separator becomes a dot
	 * for bold and a slash for italic, and a letter from getSeparator takes the place of the colon
	 * between hour and minutes.
	 */
	private String formatTimeStyled(int time, boolean bold, String separator) {
		if(time % 30 != 0 && !showSeconds)
			return "";
		
		String seconds = "";
		
		if(showSeconds)
			if(useHalfMinuteFormatForSeconds)
				seconds += (time % 60 == 30)?"\u00BD":"";
			else
				seconds += ":" + parseSeconds(time);
		
		String html = bold ? "b" : "i";
		
		if(separator.equals("")) {
			if(bold) {
				separator = ".";
			} else {
				separator = "/";
			}
		}
		
		return "<html><font color=#" + this.fontRGB + "><" + html + ">" + this.oraParser.format(time) + separator + this.minutiParser.format(time) + seconds + "</"+html+"></font></html>";
	}

	/**
	 * Two-digit remainder after whole minutes: 9 gives 09 and 75 gives 15.
	 */
	private String parseSeconds(int time) {
		time = time % 60;
		if(time < 10) {
			return "0" + time;
		}
		return time + "";
	}

	/**
	 * Only the UK format uses letter separators. Other formats always get a colon, and UK rows
	 * other than arrival or departure get an empty string.
	 */
	private String getSeparator(LocalitaTipo lt, TrenoRiferimento idTreno) {
		if(!FormatType.UK.equals(format))
			return ":";
		
		if(!lt.isDatoArrivo() && !lt.isDatoPartenza())
			return "";
		
		String symbol = "";
		
		// Only the first path entry at this station is considered, so a train calling there twice
		// takes its letters from the first call.
		List<DatiPercorsoLocalita> listaPercorsi= dataSource.getTreni().getPercorso(idTreno);
		DatiPercorsoLocalita dpl= null;
		
		for(DatiPercorsoLocalita i : listaPercorsi){
			if(i.idLocalita == lt.getIdLocalita()){
				dpl= i;
				break;
			}
		}
		
		if(dpl == null)
			return "";
	
		// The dwell letter is added only when the table has no arrival row for this station.
		// Dwells of 60 to 300 in steps of 30 map to a through h and then j, and any other dwell
		// adds nothing.
		if(lt.isDatoPartenza()) {
			if(dpl.oraArrivo != null && dpl.oraPartenza != null && dpl.oraArrivo < dpl.oraPartenza) {
				boolean found = false;
				for(LocalitaTipo ltx : righeTabella) {
					if(ltx.isDatoArrivo() && ltx.getIdLocalita() == lt.getIdLocalita()) {
						found = true;
						break;
					}
				}
				if(!found) {
					// For example, a departure 120 after the arrival adds c.
					int tpdm = (dpl.oraPartenza-dpl.oraArrivo);
					switch (tpdm) {
						case 60:
							symbol += "a";
							break;
						case 90:
							symbol += "b";
							break;
						case 120:
							symbol += "c";
							break;
						case 150:
							symbol += "d";
							break;
						case 180:
							symbol += "e";
							break;
						case 210:
							symbol += "f";
							break;
						case 240:
							symbol += "g";
							break;
						case 270:
							symbol += "h";
							break;
						case 300:
							symbol += "j";
							break;
					}
				}
			}
			// A departure later than the published one by 60 or 90 adds p, by 120 or 150 adds q,
			// and by 180 or 210 adds r. A dwell letter and one of these can both appear, giving
			// for example cp.
			if(dpl.partenzaPubblicata != null) {
				int dpad = (dpl.oraPartenza-dpl.partenzaPubblicata);
				switch (dpad) {
					case 60:
					case 90:
						symbol += "p";
						break;
					case 120:
					case 150:
						symbol += "q";
						break;
					case 180:
					case 210:
						symbol += "r";
						break;
				}
			}
		}
		
		// An arrival later than the published one by 60 adds v, by 90 or 120 adds w, by 150 or 180
		// adds y, and by 210 or 240 adds z.
		if(lt.isDatoArrivo() && dpl.arrivoPubblicato != null) {
			int dpad = (dpl.oraArrivo-dpl.arrivoPubblicato);
			switch (dpad) {
				case 60:
					symbol += "v";
					break;
				case 90:
				case 120:
					symbol += "w";
					break;
				case 150:
				case 180:
					symbol += "y";
					break;
				case 210:
				case 240:
					symbol += "z";
					break;
			}
		}
		
		return symbol;
	}
	
	/**
	 * Replaces rows, columns, stops, the station map and every display flag at once, keeping the
	 * lists by reference. It then fires a structure change so the JTable rebuilds its columns and
	 * rereads every cell.
	 */
	void setData(
			List<LocalitaTipo> righeTabella, 
			List<ColonnaWTT> colonneTabella, 
			Map<TrenoRiferimento, LinkedList<StationStop>> mapVisualizzazioni, 
			Map<Integer, DatiLocalita> mapLocalita, 
			boolean showSeconds,
			boolean useHalfMinuteFormatForSeconds,
			boolean mostraDestinazioneTrenoCorrispondenteDestinazione,
			boolean mostraPartenzaTrenoCorrispondenteDestinazione,
			boolean mostraArrivoTrenoCorrispondenteOrigine,
			boolean mostraTrenoCorrispondenteDestinazione,
			boolean mostraTrenoCorrispondenteOrigine,
			boolean mostraOrigineTrenoCorrispondenteOrigine,
			boolean showDesitnationInFooter, 
			boolean mostraOperatingDays,
			boolean mostraOrigineDestinazione,
			boolean visualizzaFrecce, 
			boolean dueLettere, 
			boolean abbreviazioni,
			FormatType format) {
		
		this.righeTabella = righeTabella;
		this.colonneTabella = colonneTabella;
		this.mapVisualizzazioni = mapVisualizzazioni;
		this.mapLocalita = mapLocalita;
		this.mostraOperatingDays = mostraOperatingDays;
		this.showDesitnationInFooter = showDesitnationInFooter;
		this.mostraOrigineDestinazione = mostraOrigineDestinazione;
		this.mostraTrenoCorrispondenteOrigine = mostraTrenoCorrispondenteOrigine;
		this.mostraOrigineTrenoCorrispondenteOrigine = mostraOrigineTrenoCorrispondenteOrigine;
		this.mostraTrenoCorrispondenteDestinazione = mostraTrenoCorrispondenteDestinazione;
		this.mostraPartenzaTrenoCorrispondenteDestinazione = mostraPartenzaTrenoCorrispondenteDestinazione;
		this.mostraArrivoTrenoCorrispondenteOrigine = mostraArrivoTrenoCorrispondenteOrigine;
		this.mostraDestinazioneTrenoCorrispondenteDestinazione = mostraDestinazioneTrenoCorrispondenteDestinazione;
		this.showSeconds = showSeconds;
		this.useHalfMinuteFormatForSeconds = useHalfMinuteFormatForSeconds;
		this.visualizzaFrecce = visualizzaFrecce;
		this.dueLettere = dueLettere;
		this.abbreviazioni = abbreviazioni;
		this.format = format;
		
		fireTableStructureChanged();
	}
	
	/**
	 * Sets the code types used to name stations, platforms and lines. They stay null until this
	 * runs, and the structure change makes the table redraw with the new names.
	 */
	void setTipiCodice(IDatiTipoCodice tipoCodiceStazioniLongName, IDatiTipoCodice tipoCodiceStazioniShortName, IDatiTipoCodice tipoCodiceLineeBinari) {
		this.tipoCodiceStazioniLongName = tipoCodiceStazioniLongName;
		this.tipoCodiceStazioniShortName = tipoCodiceStazioniShortName;
		this.tipoCodiceLineeBinari = tipoCodiceLineeBinari;
		
		fireTableStructureChanged();
	}
	
	/**
	 * Column headers are blank because the header information is drawn in the table's own top
	 * rows.
	 */
	@Override
	public String getColumnName(int column) {
		return "";
	}

}
