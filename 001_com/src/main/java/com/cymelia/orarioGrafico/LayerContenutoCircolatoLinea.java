/*
 * Chart layer that overlays the trains' circolato points as small squares. setCircolatoLinea
 * supplies the points for each train. setPercorsi resets the set of visible trains, which the show
 * and hide methods then adjust. When drawing is enabled, disegnaElementiAggiuntivi places each
 * point by its time on x and by its position along its arc on y, coloured by train category.
 */
package com.cymelia.orarioGrafico;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.localita.StationStop;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiCircolatoLinea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LayerContenutoCircolatoLinea extends LayerContenutoOrarioGrafico
{
	private boolean disegnaCircolatoRealtime = false;
	private Map<TrenoRiferimento, Set<DatiCircolatoLinea>> mapCircolatoLinea = new HashMap<>();
	private Set<TrenoRiferimento> treniDaDisegnare = new HashSet<>();

	private static Color COLORE_DEFAULT = new Color(40, 40, 40);

	public LayerContenutoCircolatoLinea(LayerPanel p, LayerOrarioGrafico inter)
	{
		super(p, inter);
	}

	public void setDisegnaCircolatoLinea(boolean disegnaCircolatoRealtime)
	{
		this.disegnaCircolatoRealtime = disegnaCircolatoRealtime;
	}

	public void setCircolatoLinea(Map<TrenoRiferimento, Set<DatiCircolatoLinea>> mapCircolatoLinea)
	{
		this.mapCircolatoLinea = mapCircolatoLinea;
	}

	// Disegna un quadratino per ogni punto del circolato dei treni da disegnare.
	@Override
	public void disegnaElementiAggiuntivi(Graphics2D g,
			Map<Integer, Double> yPerArco,
			Map<TrenoRiferimento, TreeSet<ElementoPercorsoArcoAssoluto>> percorsiArco)
	{
		// Nothing is drawn until setDisegnaCircolatoLinea(true) is called; the flag starts false.
		if (!disegnaCircolatoRealtime)
		{
			return;
		}
		Color cOriginario = g.getColor();
		AffineTransform asse = getTransform();
		// Endpoint y values are computed once per arc, not once per point. The lookups below
		// expect every point's idArco to be among getArchi().
		Map<Integer, Double> yProvenienze = new HashMap<>();
		Map<Integer, Double> yDestinazioni = new HashMap<>();
		for (Integer i : getArchi())
		{
			double yProvenienza = getYCorrettoProvenienzaArco(yPerArco, i);
			double yDestinazione = getYCorrettoDestinazioneArco(yPerArco, i);
			yProvenienze.put(i, yProvenienza);
			yDestinazioni.put(i, yDestinazione);
		}

		for (Map.Entry<TrenoRiferimento, Set<DatiCircolatoLinea>> rigaCircolato : this.mapCircolatoLinea
				.entrySet())
		{
			TrenoRiferimento treno = rigaCircolato.getKey();
			if (!treniDaDisegnare.contains(treno)) continue;
			for (DatiCircolatoLinea x : rigaCircolato.getValue())
			{
				// The x value is in seconds: day index times 86400 plus the time of day, so day 1
				// at 3600 gives 90000.
				double xImmagine = getXSuPannello(asse, x.giornata * 86400 + x.ora);
				DatiArco arco = interfacciaOrario.getInfrastruttura().getArchi().get(x.idArco);
				
				double posizioneY = 0;
				Integer categoriaTreno = interfacciaOrario.getDatiTreni()
						.getCategoriaTreno(treno);
				// Progressiva 0 snaps to the arc's origin and lunghezza - 1 to its destination. In
				// between, y is linear, so origin 100, destination 200, length 10 and progressiva
				// 5 give 150.
				if (x.progressiva == 0)
				{
					posizioneY = yProvenienze.get(x.idArco);
				}
				else
				{
					if (x.progressiva == arco.lunghezza - 1)
					{
						posizioneY = yDestinazioni.get(x.idArco);
					}
					else
					{
						double yProvenienza = yProvenienze.get(x.idArco);
						double yDestinazione = yDestinazioni.get(x.idArco);
						posizioneY = yProvenienza + (yDestinazione - yProvenienza) * x.progressiva
								/ arco.lunghezza;
					}
				}
				// Trains with a category use a brightened, attenuated form of the category colour;
				// the rest use dark grey COLORE_DEFAULT.
				if (categoriaTreno != null)
				{
					Color colore = 
							interfacciaOrario.getAnagrafica().getCategorieTreno()
							.getCategoria(categoriaTreno).getColore().brighter();
					colore = attenuaColore(colore);
					g.setColor(colore);
				}
				else
				{
					g.setColor(COLORE_DEFAULT);
				}
				// A 3x3 square centred on the point.
				g.fillRect((int) xImmagine - 1, (int) posizioneY - 1, 3, 3);
			}
			// The caller's colour is restored after each train's points.
			g.setColor(cOriginario);
		}
	}

	/**
	 * The visibility methods only change the set; the panel is repainted elsewhere.
	 */
	void mostraSoloQuestoTreno(TrenoRiferimento treno)
	{
		this.treniDaDisegnare.clear();
		this.treniDaDisegnare.add(treno);
	}
	
	void mostraAncheQuestoTreno(TrenoRiferimento treno)
	{
		this.treniDaDisegnare.add(treno);
	}
	
	void nonMostrareQuestoTreno(TrenoRiferimento treno)
	{
		this.treniDaDisegnare.remove(treno);
	}

	/**
	 * Unlike the circolato setters, this one repaints at once.
	 */
	public void setDisegnaPianificato(boolean disegnaPianificato)
	{
		this.disegnaPianificato = disegnaPianificato;
		this.pannelloGrafico.repaint();
	}

	@Override
	void setPercorsi(TreeSet<StationStop> percorsi)
	{
		super.setPercorsi(percorsi);
		// A new set replaces the old one, so every train with a stop in the new paths becomes
		// visible again and earlier show or hide choices are lost.
		this.treniDaDisegnare = new HashSet<>();
		for (StationStop ss : percorsi)
		{
			treniDaDisegnare.add(ss.train);
		}
	}
}
