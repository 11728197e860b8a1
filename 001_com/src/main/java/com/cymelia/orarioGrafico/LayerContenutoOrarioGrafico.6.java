package com.cymelia.orarioGrafico;

import com.cymelia.database.TimetableInterface;
import com.cymelia.events.TrenoScheduleListener;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiArcoLocalita;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class LayerContenutoOrarioGrafico extends GraphicLayer implements TrenoScheduleListener {

	protected LayerOrarioGrafico layerOrarioGrafico;
	private LinkedList<Integer> listaArchiDiretti;
	private Map<Integer, DatiArco> mapArchi;
	protected LinkedList<LocalitaOrarioGrafico> listaLocalitaOrarioGrafico;
	private Map<Integer, LocalitaOrarioGrafico> mapLocalitaOrarioGrafico;

	private IDatiTipoCodice tipoCodice = null;

	private static double LARGHEZZA_BINARI_A_LATO = 50;
	private DecimalFormat decimalFormatDistanze = new DecimalFormat("0.0");
	protected TimetableInterface interfacciaOrario;
	private ModalitaNascondiStazioni modalitaNascondiStazioni = ModalitaNascondiStazioni.NESSUNO;
	private boolean mostraBinariALato = false;
	private boolean mostraInterdistanze = false;
	private boolean mostraKmPoints = false;

	private Double larghezzaKmPoints;
	private Double larghezzaNomiBinari;
	private int shift;
	private Double larghezzaBinariALato = null;
	private Double larghezzaNomiLocalita = null;

	private Map<Integer, Map<Integer, DatiArcoLocalita>> mapLocalitaArchiLocalita;
	private boolean mostraKmPointsComeValoriAssoluti = true;

	/**
	 * Clearing the cached width to null makes it be measured again on the next paint with the new
	 * setting.
	 */
	void setMostraKmPoints(boolean mostraKmPoints) {
		this.mostraKmPoints = mostraKmPoints;
		larghezzaKmPoints = null;
	}

	/**
	 * The km-point list is rebuilt only when the value really changes.
	 */
	void setMostraKmPointsAssoluti(boolean mostraKmPointsComeValoriAssoluti) {
		if (this.mostraKmPointsComeValoriAssoluti != mostraKmPointsComeValoriAssoluti) {
			this.mostraKmPointsComeValoriAssoluti = mostraKmPointsComeValoriAssoluti;
			aggiornaListaKMPoints();
		}
	}

	public boolean isMostraKmPointsComeValoriAssoluti() {
		return mostraKmPointsComeValoriAssoluti;
	}

	/**
	 * Sums the absolute km-point gaps between consecutive localities in list order, from
	 * ID_Partenza up to and including ID_Arrivo, so a line whose km points go down still gives a
	 * positive distance. Example: km points 12000, 15000, 13500 give 3000 + 1500 = 4500 metres. If
	 * ID_Partenza is never met the result is 0; if ID_Arrivo is never met the sum runs to the end
	 * of the list.
	 */
	private double getInterdistanza(int ID_Partenza, int ID_Arrivo) {
		int interdistanza = 0;
		boolean interdistanzaIniziata = false;
		int kmPrecedente = 0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			if (interdistanzaIniziata || locOG.localita.getID() == ID_Partenza) {
				if (locOG.localita.getID() == ID_Partenza) {
					// The start locality resets kmPrecedente to its own km point, so its first
					// step adds 0 and the distance counts only from the departure onward.
					interdistanzaIniziata = true;
					kmPrecedente = getKmPointLocalita(locOG.localita.getID());
				}
				int kmPointProgressivo = getKmPointLocalita(locOG.localita.getID());
				interdistanza += Math.abs(kmPrecedente - kmPointProgressivo);
				kmPrecedente = kmPointProgressivo;
				if (locOG.localita.getID() == ID_Arrivo)
					break;
			}
		}
		return interdistanza;
	}

	/**
	 * Caches in larghezzaKmPoints the widest text among both the interdistances between
	 * consecutive shown localities and the km points themselves, so one column fits either. It
	 * stays 0 when neither option is on.
	 */
	private void aggiornaLarghezzaInterdistanzeOProgressiva(Graphics2D graphics) {
		larghezzaKmPoints = 0.0;
		if (mostraInterdistanze || mostraKmPoints) {
			LocalitaOrarioGrafico locOGPrecedente = null;

			for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
				// Hidden lines and locality types with no display setting are skipped, and they
				// also do not become the previous locality, so the interdistance spans straight
				// over them.
				if (!modalitaNascondiStazioni.isNascondiLinee() && getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null) {
					FontMetrics fontMetrics = graphics.getFontMetrics();
					if (locOGPrecedente != null) {
						// interdistanza
						String interdistanza = decimalFormatDistanze
								.format(Math.abs(getInterdistanza(locOGPrecedente.localita.getID(), locOG.localita.getID())) / 1000);
						larghezzaKmPoints = Math.max(larghezzaKmPoints, fontMetrics.stringWidth(interdistanza));
					}

					locOGPrecedente = locOG;

					int kmPointProgressivo = getKmPointLocalita(locOG.localita.getID());
					String stringaKmTmp = decimalFormatDistanze.format(kmPointProgressivo / 1000.0);
					larghezzaKmPoints = Math.max(larghezzaKmPoints, fontMetrics.stringWidth(stringaKmTmp));
				}
			}
		}
	}

	/**
	 * Widest track label among localities that have a real-time height and show labels; localities
	 * with height 0 or hidden labels do not widen the column.
	 */
	private void aggiornaLarghezzaNomiBinari(Graphics2D graphics) {
		larghezzaNomiBinari = 0.0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			if (locOG.getAltezzaTempoReale() > 0 && (!modalitaNascondiStazioni.isNascondiEtichette()
					&& getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null)) {
				FontMetrics fontMetrics = graphics.getFontMetrics();
				Map<Integer, ?> listaBinari = interfacciaOrario.getDatiRete().getBinariLocalita(locOG.localita.getID());
				for (int ID_Binario : listaBinari.keySet()) {
					// Labels are asked for in the code type currently selected, so tipoCodice must
					// be set before this runs.
					String etichettaBinario = interfacciaOrario.getDatiRete().getNomeBinario(locOG.localita.getID(), ID_Binario, tipoCodice.getID());
					larghezzaNomiBinari = Math.max(larghezzaNomiBinari, fontMetrics.stringWidth(etichettaBinario));
				}
			}
		}
	}

	/**
	 * Returns screen Y per locality id: each locality's Y goes through the transform, then is
	 * pushed down by the summed real-time heights of all localities before it in the list.
	 * Example: heights 20 and 30 shift the third locality by 50.
	 */
	private Map<Integer,Double> getMapYCorretteLocalita(AffineTransform affineTransform) {
		Map<Integer,Double> mapYLocalita = getMapYLocalita();
		Map<Integer,Double> mapYLocalitaFinale = new HashMap<>();
		double deltaY = 0;
		for(int index=0;index<listaLocalitaOrarioGrafico.size();index++) {
			LocalitaOrarioGrafico locOG = listaLocalitaOrarioGrafico.get(index);
			double y = mapYLocalita.get(locOG.localita.getID());
			// Calcolo la Y Assoluta della Localita
			Point2D p = affineTransform.transform(new Point2D.Double(0, y), null);
			mapYLocalitaFinale.put(locOG.localita.getID(), deltaY+p.getY());
			// The offset is added after storing, so a locality is never shifted by its own height,
			// only by those above it.
			deltaY += locOG.getAltezzaTempoReale();
		}
		return mapYLocalitaFinale;
	}

	private double getYCorrettoBinario(Map<Integer, Double> mapYLocalita, int ID_Localita, int ID_Binario) {
		LocalitaOrarioGrafico locOG = mapLocalitaOrarioGrafico.get(ID_Localita);
		// Adds the track's offset inside the locality to the corrected locality Y; the id must be
		// present in both maps.
		return mapYLocalita.get(ID_Localita) + locOG.getAltezzaBinario(ID_Binario);
	}

	void setShift(int shift) {
		this.shift = shift;
	}

	/**
	 * Resetting the cached width forces a new measure on the next paint.
	 */
	void setMostraBinariALato(boolean mostraBinariALato) {
		larghezzaBinariALato = null;
		this.mostraBinariALato = mostraBinariALato;
	}

	private void aggiornaLarghezzaBinariALato(Graphics2D graphics) {
		larghezzaBinariALato = mostraBinariALato ? LARGHEZZA_BINARI_A_LATO : 0.0;
	}

	/**
	 * Ritorna la X dal bordo sinistro: larghezza dei nomi delle localita, dei
	 * binari a lato e del bordo sinistro
	 */
	private double getXCentraleBinariALato(Graphics2D graphics) {
		// The three widths are summed left to right, so the side-track area starts after the
		// locality names and the side-track column.
		return getLarghezzaNomiLocalita(graphics) + getLarghezzaBinariALato(graphics) + layerOrarioGrafico.bordi.left;
	}

	/**
	 * A locality counts only when labels are not hidden and its type has a display setting; with
	 * none shown the width is 0.
	 */
	private void aggiornaNomiLocalita(Graphics2D graphics) {
		double larghezzaNomiLocalitaTemp = 0;
		for (LocalitaOrarioGrafico locOG : listaLocalitaOrarioGrafico) {
			if (!modalitaNascondiStazioni.isNascondiEtichette() && getVisualizzazioneTipoDiLocalita(locOG.localita.getTipo()) != null) {
				larghezzaNomiLocalitaTemp = Math.max(larghezzaNomiLocalitaTemp,
						locOG.etichettaLocalitaOrarioGrafico.getRectangle(graphics).width);
			}
		}

		larghezzaNomiLocalita = larghezzaNomiLocalitaTemp;
	}

	/**
	 * Draws, for every direct arc, marks for the other lines joining its stations on the same
	 * side, then marks for the tracks each side of the arc's straight position. Nothing is drawn
	 * when there are no direct arcs.
	 */
	private void disegnaBinariALato(Graphics2D graphics, Map<Integer, Double> mapY, double x) {
		if (listaArchiDiretti.isEmpty())
			return;

		// linee entranti e uscenti delle altre linee sullo stesso lato delle localita
		for (int ID_Arco : listaArchiDiretti) {
			DatiArco datiArco = mapArchi.get(ID_Arco);
			boolean lineaEntranteDestra = false;
			boolean lineaEntranteSinistra = false;
			boolean lineaUscenteDestra = false;
			boolean lineaUscenteSinistra = false;
			boolean lineaEntranteDestraDoppia = false;
			boolean lineaEntranteSinistraDoppia = false;
			boolean lineaUscenteDestraDoppia = false;
			boolean lineaUscenteSinistraDoppia = false;

			DatiLocalita localitaProvenienza = (DatiLocalita) interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaProvenienza);
			DatiLocalita localitaDestinazione = (DatiLocalita) interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaDestinazione);

			IDatiTipoDiLocalita tipoLocalitaProvenienza = localitaProvenienza.getTipo();
			IDatiTipoDiLocalita tipoLocalitaDestinazione = localitaDestinazione.getTipo();

			boolean layoutCompletoProvenienza = isLayoutCompleto(datiArco.idLocalitaProvenienza);
			boolean layoutCompletoDestinazione = isLayoutCompleto(datiArco.idLocalitaDestinazione);

			// Incoming marks are set only for stations or junctions whose layout is complete,
			// since the counts need each arc's side and position at that locality.
			if (tipoLocalitaDestinazione.isStazione() || tipoLocalitaDestinazione.isBivio()) {
				if (layoutCompletoDestinazione) {
					int quanteLineeSoprentranti = getNumeroLineeEntrantiPosizioneMinore(datiArco.idLocalitaDestinazione,
							datiArco.idArco);
					int quanteLineeSottoEntranti = getNumeroLineeEntrantiPosizioneMaggiore(datiArco.idLocalitaDestinazione,
							datiArco.idArco);

					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaDestinazione)
							.get(datiArco.idArco);

					// On side S the lines with a lower position go left and those with a higher
					// position go right; on the other side the mapping is mirrored. More than one
					// line on a side draws it doubled.
					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quanteLineeSoprentranti > 0) {
							lineaEntranteSinistra = true;
							if (quanteLineeSoprentranti > 1)
								lineaEntranteSinistraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaEntranteDestra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaEntranteDestraDoppia = true;
						}
					} else {
						if (quanteLineeSoprentranti > 0) {
							lineaEntranteDestra = true;
							if (quanteLineeSoprentranti > 1)
								lineaEntranteDestraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaEntranteSinistra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaEntranteSinistraDoppia = true;
						}
					}
				}
			}
			// Outgoing marks follow the same rules at the departure locality.
			if (tipoLocalitaProvenienza.isStazione() || tipoLocalitaProvenienza.isBivio()) {
				if (layoutCompletoProvenienza) {
					int quanteLineeSoprentranti = getNumeroLineeUscentiPosizioneMinore(datiArco.idLocalitaProvenienza,
							datiArco.idArco);
					int quanteLineeSottoEntranti = getNumeroLineeUscentiPosizioneMaggiore(datiArco.idLocalitaProvenienza,
							datiArco.idArco);

					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaProvenienza)
							.get(datiArco.idArco);

					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quanteLineeSoprentranti > 0) {
							lineaUscenteSinistra = true;
							if (quanteLineeSoprentranti > 1)
								lineaUscenteSinistraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaUscenteDestra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaUscenteDestraDoppia = true;
						}
					} else {
						if (quanteLineeSoprentranti > 0) {
							lineaUscenteDestra = true;
							if (quanteLineeSoprentranti > 1)
								lineaUscenteDestraDoppia = true;
						}
						if (quanteLineeSottoEntranti > 0) {
							lineaUscenteSinistra = true;
							if (quanteLineeSottoEntranti > 1)
								lineaUscenteSinistraDoppia = true;
						}
					}
				}
			}

			if (lineaEntranteDestra)
				disegnaLinee(graphics, true, true, lineaEntranteDestraDoppia, x, mapY.get(datiArco.idLocalitaDestinazione));
			if (lineaEntranteSinistra)
				disegnaLinee(graphics, false, true, lineaEntranteSinistraDoppia, x, mapY.get(datiArco.idLocalitaDestinazione));
			if (lineaUscenteSinistra)
				disegnaLinee(graphics, true, false, lineaUscenteSinistraDoppia, x, mapY.get(datiArco.idLocalitaProvenienza));
			if (lineaUscenteDestra)
				disegnaLinee(graphics, false, false, lineaUscenteDestraDoppia, x, mapY.get(datiArco.idLocalitaProvenienza));
		}

		// binari delle stazioni rispetto alla posizione dritta dell'arco
		for (int i = 0; i < listaArchiDiretti.size(); i++) {
			DatiArco datiArco = mapArchi.get(listaArchiDiretti.get(i));
			DatiLocalita localitaDestinazione = (DatiLocalita) interfacciaOrario.getDatiRete().getMapLocalita()
					.get(datiArco.idLocalitaDestinazione);
			IDatiTipoDiLocalita tipoLocalitaDestinazione = localitaDestinazione.getTipo();

			boolean binarioDestra = false;
			boolean binarioSinistra = false;
			boolean binarioDestraDoppio = false;
			boolean binarioSinistraDoppio = false;

			// The departure locality's tracks are drawn only for the first arc, because for later
			// arcs that locality is the previous arc's arrival.
			if (i == 0) {/* solo per il primo arco: binari della localita di provenienza */
				if (tipoLocalitaDestinazione.isStazione()) {
					boolean layoutCompletoProvenienza = isLayoutCompleto(datiArco.idLocalitaProvenienza);
					Integer posizioneDritta = getPosizioneDritta(datiArco.idLocalitaProvenienza, datiArco.idArco);
					// Without a straight position there is nothing to split the tracks around, so
					// nothing is drawn.
					if (layoutCompletoProvenienza && posizioneDritta != null) {
						DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaProvenienza)
								.get(datiArco.idArco);
						int quantiBinariSopraNelLato = getNumeroBinariPosizioneMinore(datiArco.idLocalitaProvenienza,
								posizioneDritta);
						int quantiBinariSottoNelLato = getNumeroBinariPosizioneMaggiore(datiArco.idLocalitaProvenienza,
								posizioneDritta);

						// As with lines: on side S tracks below the straight position draw left,
						// those above draw right; on the other side it is mirrored, and more than
						// one track draws it doubled.
						if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
							if (quantiBinariSopraNelLato > 0) {
								binarioSinistra = true;
								if (quantiBinariSopraNelLato > 1)
									binarioSinistraDoppio = true;
							}
							if (quantiBinariSottoNelLato > 0) {
								binarioDestra = true;
								if (quantiBinariSottoNelLato > 1)
									binarioDestraDoppio = true;
							}
						} else {
							if (quantiBinariSopraNelLato > 0) {
								binarioDestra = true;
								if (quantiBinariSopraNelLato > 1)
									binarioDestraDoppio = true;
							}
							if (quantiBinariSottoNelLato > 0) {
								binarioSinistra = true;
								if (quantiBinariSottoNelLato > 1)
									binarioSinistraDoppio = true;
							}
						}
						if (binarioSinistra)
							disegnaBinario(graphics, true, binarioSinistraDoppio, x,
									mapY.get(datiArco.idLocalitaProvenienza));
						if (binarioDestra)
							disegnaBinario(graphics, false, binarioDestraDoppio, x,
									mapY.get(datiArco.idLocalitaProvenienza));
					}
				}
			}

			// STA
			if ("STA".equals(tipoLocalitaDestinazione)) {

				boolean layoutCompletoDestinazione = isLayoutCompleto(datiArco.idLocalitaDestinazione);
				Integer posizioneDritta = getPosizioneDritta(datiArco.idLocalitaDestinazione, datiArco.idArco);
				if (layoutCompletoDestinazione && posizioneDritta != null) {
					DatiArcoLocalita datiArcoLocalita = mapLocalitaArchiLocalita.get(datiArco.idLocalitaDestinazione)
							.get(datiArco.idArco);
					int quantiBinariSopraNelLato = getNumeroBinariPosizioneMinore(datiArco.idLocalitaDestinazione,
							posizioneDritta);
					int quantiBinariSottoNelLato = getNumeroBinariPosizioneMaggiore(datiArco.idLocalitaDestinazione,
							posizioneDritta);

					if (datiArcoLocalita.lato == DatiArcoLocalita.LatoStazione.S) {
						if (quantiBinariSopraNelLato > 0) {
							binarioSinistra = true;
							if (quantiBinariSopraNelLato > 1)
								binarioSinistraDoppio = true;
						}
						if (quantiBinariSottoNelLato > 0) {
							binarioDestra = true;
							if (quantiBinariSottoNelLato > 1)
								binarioDestraDoppio = true;
						}
					} else {
						if (quantiBinariSopraNelLato > 0) {
							binarioDestra = true;
							if (quantiBinariSopraNelLato > 1)
								binarioDestraDoppio = true;
						}
						if (quantiBinariSottoNelLato > 0) {
							binarioSinistra = true;
							if (quantiBinariSottoNelLato > 1)
								binarioSinistraDoppio = true;
						}
					}
					if (binarioSinistra)
						disegnaBinario(graphics, true, binarioSinistraDoppio, x, mapY.get(datiArco.idLocalitaDestinazione));
					if (binarioDestra)
						disegnaBinario(graphics, false, binarioDestraDoppio, x, mapY.get(datiArco.idLocalitaDestinazione));
				}

			}

			disegnaSfondoBinariALato(graphics, mapY, x);

		}
	}

	/**
	 * Counts the station's tracks whose position is lower than the straight one; the straight
	 * track itself is counted on neither side.
	 */
	private int getNumeroBinariPosizioneMinore(int ID_Localita, int posizioneDritta) {
		Map<Integer, DatiBinario> mapLocalitaBinari = getBinariStazione(ID_Localita);

		int numeroBinari = 0;
		for (DatiBinario datiBinario : mapLocalitaBinari.values()) {
			if (datiBinario.posizione < posizioneDritta)
				numeroBinari++;
		}
		return numeroBinari;
	}

	/**
	 * Counts tracks with position higher than the straight one.
	 */
	private int getNumeroBinariPosizioneMaggiore(int ID_Localita, int posizioneDritta) {
		Map<Integer, DatiBinario> mapLocalitaBinari = getBinariStazione(ID_Localita);

		int numeroBinari = 0;
		for (DatiBinario datiBinario : mapLocalitaBinari.values()) {
			if (datiBinario.posizione > posizioneDritta)
				numeroBinari++;
		}
		return numeroBinari;
	}

	/**
	 * Counts the other outgoing lines on the same side whose position is above this arc's; the arc
	 * must be in mapLocalitaArchiLocalita for that locality.
	 */
	private int getNumeroLineeUscentiPosizioneMaggiore(int ID_Localita, int ID_Arco) {
		int numeroLineeSopra = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeUscentiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione > posizioneLineaOriginale)
				numeroLineeSopra++;
		}
		return numeroLineeSopra;
	}

	/**
	 * Counts the other outgoing lines on the same side with a lower position than this arc's.
	 */
	private int getNumeroLineeUscentiPosizioneMinore(int ID_Localita, int ID_Arco) {
		int numeroLineeSotto = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeUscentiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione < posizioneLineaOriginale)
				numeroLineeSotto++;
		}
		return numeroLineeSotto;
	}

	/**
	 * Same count as for outgoing lines, over the incoming lines with a higher position.
	 */
	private int getNumeroLineeEntrantiPosizioneMaggiore(int ID_Localita, int ID_Arco) {
		int numeroLineeSopra = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeEntrantiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione > posizioneLineaOriginale)
				numeroLineeSopra++;
		}
		return numeroLineeSopra;
	}

	/**
	 * Same count over the incoming lines with a lower position.
	 */
	private int getNumeroLineeEntrantiPosizioneMinore(int ID_Localita, int ID_Arco) {
		int numeroLineeSotto = 0;
		Set<Integer> posizioniDelLato = getPosizioniAltreLineeEntrantiStessoLato(ID_Localita, ID_Arco);
		int posizioneLineaOriginale = mapLocalitaArchiLocalita.get(ID_Localita).get(ID_Arco).posizione;
		for (Integer posizione : posizioniDelLato) {
			if (posizione < posizioneLineaOriginale)
				numeroLineeSotto++;
		}
		return numeroLineeSotto;
	}

}
