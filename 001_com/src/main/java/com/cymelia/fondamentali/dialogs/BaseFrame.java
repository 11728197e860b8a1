package com.cymelia.fondamentali.dialogs;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

/**
 * Finestra base dei moduli: icona del programma, pannello di caricamento che blocca l'input durante
 * un'elaborazione (annullabile) e stato del bottone di salvataggio.
 */
public class BaseFrame extends JFrame
{
	private JPanel pannelloCaricamento;
	private JLabel etichettaCaricamento;
	private JButton bottoneAnnulla;
	private JProgressBar barra;
	private boolean inCaricamento = false;

	public BaseFrame()
	{
		super();
		// Same icon source as BaseDialog; TrenoMain.trenoNaming must already be set.
		setIconImage(TrenoMain.trenoNaming.getIconImage());
	}

	public BaseFrame(String title)
	{
		this();
		setTitle(title);
	}

	/**
	 * Mostra il pannello di caricamento con il testo indicato e blocca l'input della finestra.
	 */
	public void setInCaricamento(String testo)
	{
		// The glass pane is built on first use only. Later calls reuse it and reset the text,
		// colour, bar and cancel button.
		if (pannelloCaricamento == null)
		{
			pannelloCaricamento = new JPanel(new GridBagLayout());
			pannelloCaricamento.setOpaque(false);
			// Swallows mouse events so the window below cannot be used; a click clears an error.
			pannelloCaricamento.addMouseListener(new MouseAdapter()
			{
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// Red text marks the error state set by setInErrore; a click during normal
					// loading does nothing.
					if (Color.RED.equals(etichettaCaricamento.getForeground()))
					{
						sblocca();
					}
				}
			});
			JPanel riquadro = new JPanel(new BorderLayout(5, 5));
			riquadro.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			etichettaCaricamento = new JLabel();
			barra = new JProgressBar();
			bottoneAnnulla = new JButton("X");
			bottoneAnnulla.addActionListener(e -> annullaTask());
			riquadro.add(etichettaCaricamento, BorderLayout.NORTH);
			riquadro.add(barra, BorderLayout.CENTER);
			riquadro.add(bottoneAnnulla, BorderLayout.EAST);
			pannelloCaricamento.add(riquadro);
			setGlassPane(pannelloCaricamento);
		}
		etichettaCaricamento.setText(testo);
		// Resetting the colour stops a panel left red by setInErrore from unlocking on a click.
		etichettaCaricamento.setForeground(UIManager.getColor("Label.foreground"));
		barra.setIndeterminate(true);
		bottoneAnnulla.setEnabled(true);
		bottoneAnnulla.setVisible(true);
		pannelloCaricamento.setVisible(true);
		inCaricamento = true;
	}

	/** Blocca la finestra mostrando che attende qualcosa, senza annullamento. */
	public void setInAttesa(String testo)
	{
		setInCaricamento(testo);
		// Must follow setInCaricamento, which always shows the button.
		bottoneAnnulla.setVisible(false);
	}

	/** Blocca la finestra mostrando un errore; un clic la sblocca. */
	public void setInErrore(String testo)
	{
		setInAttesa(testo);
		// Set after setInAttesa because setInCaricamento resets the label colour.
		etichettaCaricamento.setForeground(Color.RED);
	}

	/** Blocca la finestra senza testo. */
	public void blocca()
	{
		setInCaricamento("");
	}

	/** Toglie il pannello di caricamento. */
	public void sblocca()
	{
		if (pannelloCaricamento != null)
		{
			pannelloCaricamento.setVisible(false);
		}
		inCaricamento = false;
	}

	/** Cambia il testo del pannello di caricamento. */
	public void setMessaggio(String testo)
	{
		// Before the first setInCaricamento these setters do nothing, because the panel widgets do
		// not exist yet.
		if (etichettaCaricamento != null)
		{
			etichettaCaricamento.setText(testo);
		}
	}

	/** Barra del pannello di caricamento senza avanzamento (true) o con avanzamento (false). */
	public void setIndeterminate(boolean indeterminata)
	{
		if (barra != null)
		{
			barra.setIndeterminate(indeterminata);
		}
	}

	public void setProgresso(int valore)
	{
		if (barra != null)
		{
			barra.setValue(valore);
		}
	}

	public void setProgressoMassimo(int massimo)
	{
		if (barra != null)
		{
			barra.setMaximum(massimo);
		}
	}

	/** Mostra o nasconde il bottone che annulla l'elaborazione in corso. */
	public void setAnnullabile(boolean annullabile)
	{
		if (bottoneAnnulla != null)
		{
			bottoneAnnulla.setVisible(annullabile);
		}
	}

	/** Dimensiona la finestra sul suo contenuto senza uscire dall'area utile dello schermo. */
	public void smartPack()
	{
		pack();
		GraphicsConfiguration gc = getGraphicsConfiguration();
		Rectangle area = gc.getBounds();
		Insets bordi = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		area.x += bordi.left;
		area.y += bordi.top;
		area.width -= bordi.left + bordi.right;
		area.height -= bordi.top + bordi.bottom;
		// Size is clipped to the usable area first, so the position clamp below always has room.
		int larghezza = Math.min(getWidth(), area.width);
		int altezza = Math.min(getHeight(), area.height);
		// Moves the window only as far as needed to fit. For example, an area at x 0 and 1000
		// wide, with a window 400 wide at x 800, gives x 600.
		int x = Math.max(area.x, Math.min(getX(), area.x + area.width - larghezza));
		int y = Math.max(area.y, Math.min(getY(), area.y + area.height - altezza));
		setBounds(x, y, larghezza, altezza);
	}

	public boolean isInCaricamento()
	{
		return inCaricamento;
	}

	/**
	 * Richiesta di annullare l'elaborazione in corso; le sottoclassi segnalano l'annullamento al
	 * proprio task.
	 */
	public void annullaTask()
	{
		if (bottoneAnnulla != null)
		{
			// Disabled to stop repeated requests until the next setInCaricamento enables it again.
			bottoneAnnulla.setEnabled(false);
		}
	}

	/** Abilita il bottone di salvataggio se l'orario ha modifiche non salvate. */
	public void aggiornaBottoneSalva(InterfacciaOrario interfacciaOrario, JButton bottone)
	{
		// The button follows isScenarioEditable(), and a null interface disables it.
		bottone.setEnabled(interfacciaOrario != null && interfacciaOrario.isScenarioEditable());
	}

	/** Chiusura comune: annulla un'elaborazione in corso. */
	public void closeTrenoFrame()
	{
		// annullaTask is called only while the panel is in use; sblocca clears this flag.
		if (inCaricamento)
		{
			annullaTask();
		}
	}
}
