package com.cymelia.fondamentali.dialogs;

import com.cymelia.database.TimetableInterface;
import com.cymelia.main.TrenoMain;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Finestra base dei moduli: icona del programma, pannello di caricamento che blocca l'input durante
 * un'elaborazione (annullabile) e stato del bottone di salvataggio.
 */
public class BaseFrame extends JFrame
{
	private JPanel pannelloCaricamento;
	private JLabel etichettaCaricamento;
	private JButton bottoneAnnulla;
	private boolean inCaricamento = false;

	public BaseFrame()
	{
		super();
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
		if (pannelloCaricamento == null)
		{
			pannelloCaricamento = new JPanel(new GridBagLayout());
			pannelloCaricamento.setOpaque(false);
			// Swallows mouse events so the window below cannot be used.
			pannelloCaricamento.addMouseListener(new MouseAdapter() {});
			JPanel riquadro = new JPanel(new BorderLayout(5, 5));
			riquadro.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			etichettaCaricamento = new JLabel();
			JProgressBar barra = new JProgressBar();
			barra.setIndeterminate(true);
			bottoneAnnulla = new JButton("X");
			bottoneAnnulla.addActionListener(e -> annullaTask());
			riquadro.add(etichettaCaricamento, BorderLayout.NORTH);
			riquadro.add(barra, BorderLayout.CENTER);
			riquadro.add(bottoneAnnulla, BorderLayout.EAST);
			pannelloCaricamento.add(riquadro);
			setGlassPane(pannelloCaricamento);
		}
		etichettaCaricamento.setText(testo);
		bottoneAnnulla.setEnabled(true);
		pannelloCaricamento.setVisible(true);
		inCaricamento = true;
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
			bottoneAnnulla.setEnabled(false);
		}
	}

	/** Abilita il bottone di salvataggio se l'orario ha modifiche non salvate. */
	public void aggiornaBottoneSalva(TimetableInterface interfacciaOrario, JButton bottone)
	{
		bottone.setEnabled(interfacciaOrario != null && interfacciaOrario.hasUnsavedData());
	}

	/** Chiusura comune: annulla un'elaborazione in corso. */
	public void closeTrenoFrame()
	{
		if (inCaricamento)
		{
			annullaTask();
		}
	}
}
