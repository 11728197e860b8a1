/*
 * Supplies a Swing table of network localities, one row per locality id, read from the timetable
 * interface's network map and narrowed by a text filter. loadLocalita rebuilds the sorted id list,
 * and refreshFilteredRows fills the displayed row list from it. getValueAt, setValueAt and the row
 * lookups all index into listaLocalitaFiltrate. Columns are three fixed ones, then one description
 * column per code type, then manager, type, load factor, latitude, longitude and last-modified
 * date. Edits change a copy of the stored locality and hand it back through aggiornaLocalita.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.consist.LabeledIconItem;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * With two code types the columns run 0 id, 1 UUID, 2 used, 3 and 4 descriptions, 5 manager, 6
 * type, 7 load factor, 8 latitude, 9 longitude and 10 last modified, eleven in all.
 */
class LocalitaTableModel extends AbstractTableModel {

	private MainWindowController trenoBase;
	private InterfacciaOrario interfacciaOrario;
	private List<IDatiTipoCodice> tipiCodice;
	/**
	 * Code type used to word the manager and type columns; it is null until setTipoCodice is
	 * called, and reading those cells before then ends in the caught NullPointerException.
	 */
	private IDatiTipoCodice tipoCodice;
	
    /**
     * Manager descriptions, reloaded on every loadLocalita call.
     */
    private ElencoDescrizioni datiGestori;

	/**
	 * Gates isCellEditable; it starts false and changes only through setModificabile.
	 */
	private boolean modificabile;

	// Lista delle localita filtrate da mostrare
	private LinkedList<Integer> listaLocalitaFiltrate;

	// Lista delle localita potenzialmente visualizzabili
	private LinkedList<Integer> localitaVisualizzabili;

	// Lista delle localita' non utilizzate
	private List<Integer> listLocalitaNonUtilizzate;

	/**
	 * Current filter text; refreshFilteredRows lowercases it in place, so after a filtered refresh
	 * it holds the lowercase form.
	 */
	private String filtro;

	/**
	 * Icons for the first column, loaded once from the classpath; a row gets either the new or the
	 * modified icon, and the comment icon independently of both.
	 */
	private final Icon iconaNuovo;
	private final Icon iconaModificato;
	private final Icon iconaRemoto;
	private final Icon iconaCommento;

	public LocalitaTableModel(MainWindowController trenoBase,
			InterfacciaOrario interfacciaOrario,
			List<IDatiTipoCodice> tipiCodice, List<Integer> listLocalitaNonUtilizzate) {

		this.trenoBase = trenoBase;
		modificabile = false;
		this.tipiCodice = tipiCodice;
		this.interfacciaOrario = interfacciaOrario;
		this.listLocalitaNonUtilizzate = listLocalitaNonUtilizzate;

		iconaNuovo = new ImageIcon(this.getClass().getResource("/com/cymelia/fondamentali/grafica/nuovo.png"));
        iconaModificato = new ImageIcon(this.getClass().getResource("/com/cymelia/fondamentali/grafica/modificato.png"));
        iconaRemoto = new ImageIcon(this.getClass().getResource("/com/cymelia/fondamentali/grafica/remoto.png"));
        iconaCommento = new ImageIcon(this.getClass().getResource("/com/cymelia/fondamentali/grafica/commento.png"));
        
		// A null filter shows every locality.
		loadLocalita((String) null);
	}

	/**
	 * Reloads managers and the complete id list from the network, then reapplies filtroRicerca;
	 * the row list is a snapshot, so it must be called again after the network's locality set
	 * changes.
	 */
	void loadLocalita(final String filtroRicerca) {

		this.datiGestori = this.interfacciaOrario.getAnagrafiche().getGestori();

        this.localitaVisualizzabili = new LinkedList<Integer>(this.interfacciaOrario.getRete().getLocalita().keySet());
        // Sorted ascending so the unfiltered view lists ids in numeric order.
        Collections.sort(this.localitaVisualizzabili);

        this.listaLocalitaFiltrate = new LinkedList<Integer>();
        
        this.filtro = filtroRicerca;

        refreshFilteredRows();
	}

	/**
	 * Only swaps the list read by column 2; unlike updateUnusedLocalita it fires no change event
	 * and does not reload rows.
	 */
	public void setLocalitaNonUtilizzate(List<Integer> localitaNonUtilizzate) {
	    this.listLocalitaNonUtilizzate = localitaNonUtilizzate;
	}
	
	/**
	 * Returns null for any failure, including an index outside the filtered rows.
	 */
	Integer localitaAt(int index) {

	    try {
	        return this.listaLocalitaFiltrate.get(index);
	    }
	    catch(Exception ex)	{
	        return null;
	    }
	}

	/**
	 * Row indexes are model indexes into the filtered list; rows out of range yield null.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {

		if (rowIndex >= this.listaLocalitaFiltrate.size() || (rowIndex < 0)) {
			return null;
		}

		int idLocalita = this.listaLocalitaFiltrate.get(rowIndex);
		try {
			DatiLocalita localita = this.interfacciaOrario.getRete().getLocalita().get(idLocalita);

			if (columnIndex == 0) {
				// A locality id missing from the network map still shows its number, with no icons
				// and no comment text.
				if (localita == null) {
					return new LabeledIconItem(Integer.toString(idLocalita),
					        Collections.EMPTY_LIST, null);
				} else {
				    List<Icon> listaIcone = new ArrayList<Icon>();

				    // nuovo/modificato
				    if(this.interfacciaOrario.getRete().isLocalitaModificata(idLocalita)) {
				        if(localita.isNuovo()) {
				            listaIcone.add(this.iconaNuovo);
				        }
				        else {
				            listaIcone.add(this.iconaModificato);
				        }
				    }

				    if((localita.getCommento() != null) && (localita.getCommento().length > 0)) {
				        // impostare eventuale icona commento
				        listaIcone.add(this.iconaCommento);
				    }
				    
					// The comment is stored as HTML bytes and reduced to a short plain text for
					// the cell by htmlToText.
					return new LabeledIconItem(Integer.toString(idLocalita), listaIcone, htmlToText(localita.getCommento()));
				}

			} else if (columnIndex == 1) {
				// Unlike columns 0 and 2, this column dereferences localita before the null check,
				// so a missing locality reads as the caught NullPointerException text.
				return localita.uuid;
			} else if (columnIndex == 2) {
				// True when the id is absent from the unused list.
				return !this.listLocalitaNonUtilizzate.contains(idLocalita);
			}

			// controllo se il dato e' dereferenziabile
			if (localita == null) {
				return "";
			}

			// Description columns: with two code types, columns 3 and 4 map to tipiCodice indexes
			// 0 and 1.
			if (columnIndex >= 3 && columnIndex <= (this.tipiCodice.size() + 2)) {
				// descrizioni della localita'
				final int index = columnIndex - 3;
				final IDatiTipoCodice tc = this.tipiCodice.get(index);
				return localita.getDescrizione(tc);

			} else if (columnIndex == 3 + tipiCodice.size()) {
			    // gestore
			    return this.datiGestori.getDescrizioneByIds(localita.idGestore, this.tipoCodice.getID());
			} else if (columnIndex == 4 + tipiCodice.size()) {
				// tipo localita'
				return localita.getTipo().getDescrizione(this.tipoCodice);
			} else if (columnIndex == 5 + tipiCodice.size()) {
				// Carico terminale
				return localita.getStationLoadFactor().getDescrizione();
			} else if (columnIndex == 6 + tipiCodice.size()) {
				// Latitudine
				return localita.latitudine;
			} else if (columnIndex == 7 + tipiCodice.size()) {
				// Longitudine
				return localita.longitudine;
			} else if (columnIndex == 8 + tipiCodice.size()) {
				return localita.dataUltimaModifica;
			}

		} catch (NullPointerException ex) {
			// Any null met on the way, such as an unset tipoCodice, shows as this text instead of
			// throwing into the table.
			return "NullPointerException";
		}

		// Reached only for a column index past the last defined column.
		return "error";
	}

	public int getColumnCount() {
		// Nine fixed columns plus one per code type.
		return 9 + this.tipiCodice.size();
	}

	public int getRowCount() {
		return this.listaLocalitaFiltrate.size();
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {

		if (modificabile) {

			// Only descriptions, latitude and longitude are editable, and only while modificabile
			// is set; the other columns handled by setValueAt stay read-only in the table.
			if (columnIndex >= 3 && columnIndex <= (tipiCodice.size() + 2)) {
				// descrizione localita
				return true;

			} else if (columnIndex == 6 + tipiCodice.size()) {
				// latitudine localita
				return true;
			} else if (columnIndex == 7 + tipiCodice.size()) {
				// longitudine localita
				return true;
			}
		}
		return false;
	}

	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		// controllo se l'operatore sta modificando il valore inserito
		// originariamente
		// in tal caso recupero la chiave e modifico il valore invece di
		// effettuare
		// l'inserimento

		final String valore = value == null ? null : value.toString();

		// rowIndex must be a valid model row; unlike getValueAt there is no range check, so an
		// invalid index throws.
		int idLocalitaDaModificare = listaLocalitaFiltrate.get(rowIndex);

		// The stored locality is copied and the copy is edited, so the network map changes only
		// through the aggiornaLocalita call.
		DatiLocalita localita = new DatiLocalita(this.interfacciaOrario.getRete().getLocalita().get(idLocalitaDaModificare));

		// controllo che sia una colonna con descrizione di stazione
		if (columnIndex >= 3 && columnIndex <= (this.tipiCodice.size() + 2)) {
			// Modifica di una stazione
			
			// recupero il tipo di codice della colonna
			IDatiTipoCodice tc = this.tipiCodice.get(columnIndex - 3);
			
			// An empty cell clears the description instead of storing an empty string.
			if(valore == null || valore.isEmpty()) {
				// setto null
				localita.setDescrizione(tc, null);
			}
			else {
				localita.setDescrizione(tc, valore);
			}
			
			this.interfacciaOrario.getRete().aggiornaLocalita(localita);

			return;
		}

		// A null value leaves the manager unchanged; the name is matched against manager
		// descriptions in the current tipoCodice.
		if (columnIndex == 3 + tipiCodice.size()) {
		    // gestore
            if(valore != null) {
                // recupero l'id del gestore
                localita.idGestore = this.datiGestori.findByCodiceDescrizione(this.tipoCodice, valore).getID();
                this.interfacciaOrario.getRete().aggiornaLocalita(localita);
                this.fireTableDataChanged();
            }
		}

		if (columnIndex == 4 + tipiCodice.size()) {

			// Modifica di una tipologia di localita

			// Recupero la nuova tipologia
			if (valore == null) {
				return;
			}

			// No break: every type whose description matches is applied and saved in turn, so with
			// duplicate descriptions the last match wins; if none match, the locality is left
			// untouched.
			for (IDatiTipoDiLocalita tipo : this.interfacciaOrario.getAnagrafiche().getTipiDiLocalita().getElenco()) {
				if (valore.equals(tipo.getDescrizione(this.tipoCodice))) {
					localita.setTipo(tipo);
					this.interfacciaOrario.getRete().aggiornaLocalita(localita);
				}
			}
			// Fired even when nothing matched, so the table redraws the old value.
			this.fireTableDataChanged();
			return;

		}
		if (columnIndex == 5 + tipiCodice.size()) {

			// Modifica di uno stationloadfactor

			// Recupero il nuovo tipo di stationloadfactor
			if (valore == null) {
				return;
			}

			// Matched on the load factor's own description, with no code type, and with the same
			// last-match rule as the type column.
			for (IDatiStationLoadFactor tipo : this.interfacciaOrario.getAnagrafiche().getStationLoadFactors().getElenco()) {
				if (valore.equals(tipo.getDescrizione())) {
					localita.setStationLoadFactor(tipo);
					this.interfacciaOrario.getRete().aggiornaLocalita(localita);
				}
			}
			this.fireTableDataChanged();
			return;
		}
		if (columnIndex == 6 + tipiCodice.size()) {

			// Modifica di latitudine

			// Controllo che sia un double
			if (valore == null) {
				// Clearing the cell clears the coordinate.
				localita.latitudine = null;
			} else {
				try {
					// A comma decimal such as 45,07 fails to parse and stores null, while 45.07 is
					// kept.
					localita.latitudine = Double.parseDouble(valore);
				} catch (NumberFormatException ex) {
					// valore non numerico: imposto null la latitudine
					localita.latitudine = null;
				}
			}
			// No table event is fired for coordinate edits, unlike manager, type and load factor
			// edits.
			this.interfacciaOrario.getRete().aggiornaLocalita(localita);
		}

		if (columnIndex == 7 + tipiCodice.size()) {

			// Modifica di longitudine

			// Controllo che sia un double
			if (valore == null) {
				localita.longitudine = null;
			} else {
				try {
					localita.longitudine = Double.parseDouble(valore);
				} catch (NumberFormatException ex) {
					// valore non numerico: imposto null la longitudine
					localita.longitudine = null;
				}
			}
			this.interfacciaOrario.getRete().aggiornaLocalita(localita);
			return;
		}
	}

	/**
	 * Header texts come from the controller's resource bundle, except column 0 and the code type
	 * columns, which use each type's own description.
	 */
	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return "#";
		} else if (columnIndex == 1) {
			return trenoBase.bundle.getString("Generic.UUID");
		} else if (columnIndex == 2) {
		    return this.trenoBase.bundle.getString("Localita.utilizzata");
		} else if (columnIndex >= 3 && columnIndex <= (2 + tipiCodice.size())) {
			// restituisco la descrizione della colonna in base all'indice - 3
			final int index = columnIndex - 3;
			final IDatiTipoCodice tc = tipiCodice.get(index);
			return tc.getDescrizione();
		} else if (columnIndex == 3 + tipiCodice.size()) {
		    return trenoBase.bundle.getString("Localita.nomeGestore");
		} else if (columnIndex == 4 + tipiCodice.size()) {
			return trenoBase.bundle.getString("Localita.tipo");
		} else if (columnIndex == 5 + tipiCodice.size()) {
			return trenoBase.bundle.getString("Localita.stationLoadFactor");
		} else if (columnIndex == 6 + tipiCodice.size()) {
			return trenoBase.bundle.getString("Localita.latitudine");
		} else if (columnIndex == 7 + tipiCodice.size()) {
			return trenoBase.bundle.getString("Localita.longitudine");
		} else if (columnIndex == 8 + tipiCodice.size()) {
			return trenoBase.bundle
					.getString("Localita.dataUltimaModifica");
		} else {
			return "error";
		}
	}

	/**
	 * Classes are chosen from the end: the last column is Date and the two before it are Double.
	 * With eleven columns, 10 is Date and 8 and 9 are Double, which match latitude and longitude.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
    public Class getColumnClass(int columnIndex) {

		if (columnIndex == 0) {
			return LabeledIconItem.class;
		}

		if(columnIndex == 2) {
		    // colonna utilizzata
		    return Boolean.class;
		}
		if (columnIndex == getColumnCount() - 1) {
			return Date.class;
		}
		if (columnIndex >= getColumnCount() - 3) {
			return Double.class;
		}

		return String.class;
	}

	/**
	 * Changing the code type rewords the manager and type columns, so the whole table is
	 * refreshed.
	 */
	public void setTipoCodice(IDatiTipoCodice tipoCodice) {
		this.tipoCodice = tipoCodice;
		this.fireTableDataChanged();
	}

	/**
	 * Same lookup as localitaAt, but with an explicit range check.
	 */
	public Integer localitaIdAt(int row) {
		if (row < 0 || row >= this.listaLocalitaFiltrate.size()) {
			return null;
		}
		return this.listaLocalitaFiltrate.get(row);
	}

	/**
	 * Replaces the stored filter, then rebuilds the rows and fires a change event.
	 */
	void applyFilter(final String stringaFiltro) {
		this.filtro = stringaFiltro;
		this.refreshFilteredRows();
	}

	/**
	 * Rebuilds listaLocalitaFiltrate from localitaVisualizzabili. A null or empty filter keeps
	 * every id; otherwise an id is kept when any of its code type descriptions contains the
	 * filter, ignoring case.
	 */
	protected void refreshFilteredRows() {

	    // filtraggio (e ricerca) delle localita'
        this.listaLocalitaFiltrate.clear();
        if ((this.filtro == null) || this.filtro.isEmpty()) {
            // nessun filtro
            this.listaLocalitaFiltrate.addAll(this.localitaVisualizzabili);

        } else {
            // effettuo filtraggio/ricerca
            final Set<Integer> localitaFiltrate = new HashSet<Integer>();

            // Lowercased once, so each description needs only its own toLowerCase; for the filter
            // Ro, a locality described Roma in one code type and Rovereto in another matches
            // twice.
            this.filtro = this.filtro.toLowerCase();
            final String filtroMinuscolo = this.filtro;

            for (int idLocalita : this.localitaVisualizzabili) {
                final DatiLocalita localita = this.interfacciaOrario.getRete()
                        .getLocalita().get(idLocalita);
                for (IDatiTipoCodice tipoCodice : this.tipiCodice) {
                    final String s = localita.getDescrizione(tipoCodice);
                    if (s != null) {
                        if (s.toLowerCase().contains(filtroMinuscolo)) {
                            // The set keeps one entry per id even when several code types match.
                            localitaFiltrate.add(localita.idLocalita);
                        }
                    }
                }
            }

            // The HashSet gives no order, hence the sort that follows both branches.
            this.listaLocalitaFiltrate.addAll(localitaFiltrate);
        }
        // ordinamento
        Collections.sort(listaLocalitaFiltrate);
        this.fireTableDataChanged();
	}

    /**
     * Replaces the unused list and reloads from the network with the current filter; loadLocalita
     * already fires through refreshFilteredRows, so a second change event follows.
     */
    void updateUnusedLocalita(List<Integer> localitaNonUtilizzate) {
        this.listLocalitaNonUtilizzate = localitaNonUtilizzate;
        loadLocalita(this.filtro);

        this.fireTableDataChanged();
    }

	void setModificabile(boolean modificabileNuovoModel) {
	    this.modificabile = modificabileNuovoModel;
	}

    public boolean isModificabile() {
        return modificabile;
    }

    /**
     * Walks the element tree depth first, handing each element named p to appendContentText and
     * descending into all others. Any exception, including BadLocationException from reading text,
     * is printed and ends the walk at that level, keeping what was collected so far.
     */
    private void collectText(Element el, StringBuilder out) {
        try {
            for (int i = 0; i < el.getElementCount(); i++) {
                Element child = el.getElement(i);
                if (child != null) {
                    if(child.getName().equalsIgnoreCase("p")) {
                        // gestione paragrafi
                        appendContentText(child, out);
                    }
                    else {
                        // discesa negli elementi figli
                        collectText(child, out);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the first piece of text, trimmed, and marks any further non-blank text with a
     * single [...] suffix; paragraphs Linea chiusa and Vedi note give Linea chiusa [...].
     */
    private void appendContentText(Element el, StringBuilder out) throws BadLocationException {
        for (int i = 0; i < el.getElementCount(); i++) {
            Element child = el.getElement(i);
            if (child != null) {
                if(child.getName().equalsIgnoreCase("content")) {
                    Document doc = child.getDocument();
                    String content = doc.getText(child.getStartOffset(), child.getEndOffset() - child.getStartOffset());
                    // While nothing has been kept yet, even blank content is appended trimmed, so
                    // the first non-blank piece becomes the visible text.
                    if (out.length() == 0) {
                        out.append(content.trim());
                    } else {
                        if(!content.trim().isEmpty()) {
                            // The marker is appended once, however many further pieces follow.
                            if(!out.toString().endsWith("[...]")) {
                                out.append(" [...]");
                            }
                        }
                    }
                }
                else {
                    appendContentText(child, out);
                }
            }
        }
    }

    /**
     * Parses the comment bytes as HTML with the Swing HTML kit and returns the summary built by
     * collectText; null input or a read failure gives null.
     */
    private String htmlToText(byte[] commento) {
        if (commento == null) {
            return null;
        }
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(commento);
            HTMLDocument doc = new HTMLDocument();
            HTMLEditorKit kit = new HTMLEditorKit();
            kit.read(is, doc, 0);
            Element root = doc.getDefaultRootElement();
            StringBuilder out = new StringBuilder();
            collectText(root, out);
            String text = out.toString();
            is.close();
            return text;
        } catch (IOException | BadLocationException e) {
            return null;
        }
    }
}
