package com.cymelia.schemaLinee;

import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import java.awt.Color;
import java.awt.Component;

public class AggiungiLocalita extends JDialog implements DocumentHandle, Comparator<String> {
	
	/**
	 * Indica se è stato premuto ok o se la finestra è stata chiusa
	 */
	protected boolean premutoOk = false;
	
	/**
	 * Indica se non c'è nessuna località in cui è possibile inserire
	 * un mesoelemento senza replicare ciò che è già presente
	 */
	protected boolean nonVisualizzare = false;
	
	/**
	 * Indica la mappa (stringa <-> localit)
	 */
	protected TreeMap<String, DatiLocalita> mapDescrizioneLocalita;
	
	/**
	 * Indica l'id della località selezionata (solo ok)
	 */
	protected int idLocalitaSelezionata;
	
	/**
	 * Il riferimento allo schema linee padre
	 */
	protected SchemaLinee rm;
	
	/**
	 * Insieme delle località senza layout
	 */
	protected Set<String> setLocalitaSenzaLayout;
	
	/**
	 * Mappa (stringa evidenziata in rosso <-> descrizione originale)
	 */
	protected Map<String, String> mapStringheTrasformate;
	
	/**
	 * Bottone aggiungi
	 */
	private JButton jButtonAggiungi;
	
	/**
	 * Bottone annulla
	 */
	private JButton jButtonAnnulla;
	
	/**
	 * Casella di scelta della località
	 */
	private JComboBox<String> jComboBoxLocalita;
	
	/**
	 * Label località
	 */
	private JLabel jLabelLocalita;

	/**
	 * Crea un nuovo dialogo
	 * @param parent finestra chiamante
	 * @param modal imposta il carattere modale del dialogo
	 */
	public AggiungiLocalita(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}
	
	/**
	 * Costruttore con parametri
	 * @param parent Il riferimento alla finestra che chiama
	 * @param modal indica se è modale o no
	 * @param idLocalitaNonSelezionabili  identificativi delle località non selezionabili
	 */
	public AggiungiLocalita(
			SchemaLinee parent,
			boolean modal,
			ResourceBundle rb,
			Collection<Integer> idLocalitaNonSelezionabili,
			Collection<DatiLocalita> localitaConnessioneLinea,
			int idLingua
			)
	{
		super(parent, modal);
		rm = parent;
		
		initComponents();
		
		
		//recupero dati relativi alla posizione, dimensione e stato della finestra
		Map dati_finestra = rm.trenoBase.getDefaultData("SchemaLineeAggiungiLocalita");
		if ((dati_finestra.get("posX") != null) && (dati_finestra.get("posY") != null)) {
			//posso eventualmente usare i dati recuperati per definire la posizione della nuova finestra
			Point posizione = new Point();
			posizione.x = Integer.parseInt(dati_finestra.get("posX").toString());
			posizione.y = Integer.parseInt(dati_finestra.get("posY").toString());
			//verifico che la posizione sia visibile
			Rectangle schermo = parent.getGraphicsConfiguration().getDevice().getDefaultConfiguration().getBounds(); //recupero le dimensioni dello schermo
			if (!schermo.contains(posizione)) {
				//posizione non visibile: uso una posizione relativa alla finestra padre
				dati_finestra.put("posX", parent.getLocation().x + 50);
				dati_finestra.put("posY", parent.getLocation().y + 100);
			}
		}
		else
		{
			dati_finestra.put("posX", parent.getLocation().x + 50);
			dati_finestra.put("posY", parent.getLocation().y + 100);
		}
		
		//imposto la posizione della finestra con i dati recuperati
		WindowPlacement.restoreWindow(this, dati_finestra);
		
		// The map is ordered by this dialog's own compare, so entries sort case-insensitively and
		// red-wrapped keys sort as if unwrapped.
		mapDescrizioneLocalita = new TreeMap<String, DatiLocalita>(this);
		// Only places with a description in idLingua, not in idLocalitaNonSelezionabili and
		// accepted by isSTAJUN are offered; two places sharing a description keep only the last
		// one put.
		for (DatiLocalita loc : localitaConnessioneLinea)
		{
			if (loc.mappaDescrizioni.containsKey(idLingua))
			{
				if (!idLocalitaNonSelezionabili.contains(loc.idLocalita))
				{
					if (rm.prm.isSTAJUN(loc))
					{
						mapDescrizioneLocalita.put(loc.mappaDescrizioni.get(idLingua), loc);
					}
				}
			}
		}
		
		//Se non c'è alcuna località inseribile avviso l'utente e segnalo di non visualizzare il dialogo
		if (mapDescrizioneLocalita.isEmpty())
		{
			Dialogs.showMessageWithType(
					parent,
					rb.getString("SchemaLinee.nessunaLocalitaInseribile"),
					rb.getString("SchemaLinee.nessunaLocalitaInseribileTitolo"),
					JOptionPane.WARNING_MESSAGE
					);
			nonVisualizzare = true;
		}
		
		// >>> Compilo la casella di scelta delle località
		jComboBoxLocalita.removeAllItems();
		// This must run before the keys are rewrapped, because calcolaSetLocalitaSenzaLayout looks
		// up mapDescrizioneLocalita by the plain description.
		setLocalitaSenzaLayout = calcolaSetLocalitaSenzaLayout(mapDescrizioneLocalita.keySet());
		mapStringheTrasformate = new HashMap<String, String>();
		// Each place without a layout is re-keyed under an HTML red label so the combo shows it in
		// red. The set is iterated, not the map, so changing the map here is allowed.
		for (String local : setLocalitaSenzaLayout) {
			DatiLocalita valore = mapDescrizioneLocalita.get(local);
			mapDescrizioneLocalita.remove(local);
			mapDescrizioneLocalita.put("<html><font color=red>"+local+"</font></html>", valore);
			// The reverse map turns a red label back into the plain description for the message
			// shown in aggiungi.
			mapStringheTrasformate.put("<html><font color=red>"+local+"</font></html>", local);
		}
		
		// The combo is filled after re-keying, so its items are exactly the final map keys in
		// comparator order.
		for (String local : mapDescrizioneLocalita.keySet()) {
			jComboBoxLocalita.addItem(local);
		}
		// <<<
		
		//Imposto i testi
		this.setTitle(rb.getString("SchemaLinee.aggiungiLocalitaTitolo"));
		jButtonAggiungi.setText(rb.getString("SchemaLinee.aggiungi"));
		jButtonAnnulla.setText(rb.getString("Generic.Annulla"));
		jLabelLocalita.setText(rb.getString("SchemaLinee.localita"));
		
	}
	
	@Override
	public int compare(String h1, String h2) {
		if (h1.startsWith("<html><font color=red>")) {
			// This assumes any string starting with the prefix also ends with the suffix; a
			// shorter string would make substring throw.
			h1 = h1.substring("<html><font color=red>".length(), h1.length() - "</font></html>".length());
		}
		if (h2.startsWith("<html><font color=red>")) {
			h2 = h2.substring("<html><font color=red>".length(), h2.length() - "</font></html>".length());
		}
		return h1.toLowerCase().compareTo(h2.toLowerCase());
	}

	//<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jButtonAggiungi = new JButton();
		jButtonAnnulla = new JButton();
		jLabelLocalita = new JLabel();
		jComboBoxLocalita = new JComboBox<String>();

		// DISPOSE_ON_CLOSE still fires windowClosing, so closing from the title bar also saves the
		// window state through close().
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});


		jButtonAggiungi.setText("jButton1");
		jButtonAggiungi.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAggiungiActionPerformed(evt);
			}
		});

		jButtonAnnulla.setText("jButton2");
		jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonAnnullaActionPerformed(evt);
			}
		});

		jLabelLocalita.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelLocalita.setText("jLabel1");
		
		jComboBoxLocalita.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				jComboBoxLocalitaKeyReleased(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabelLocalita, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addGroup(layout.createSequentialGroup()
										.addComponent(jButtonAggiungi)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 234, Short.MAX_VALUE)
										.addComponent(jButtonAnnulla))
										.addComponent(jComboBoxLocalita, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
										.addContainerGap())
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(jLabelLocalita)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jComboBoxLocalita, GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(jButtonAggiungi)
								.addComponent(jButtonAnnulla))
								.addContainerGap())
				);

		pack();
	}//GEN-END:initComponents

	//<editor-fold defaultstate="collapsed" desc="EventHandler">
	final void jButtonAnnullaActionPerformed(final java.awt.event.ActionEvent evt) {
		close();
	}

	final void formWindowClosing(final java.awt.event.WindowEvent evt) {
		close();
	}

	final void jButtonAggiungiActionPerformed(final java.awt.event.ActionEvent evt) {
		aggiungi();
	}
	
	/**
	 * Enter in the combo acts like the add button.
	 */
	final void jComboBoxLocalitaKeyReleased(final java.awt.event.KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER)
			aggiungi();
	}
	//</editor-fold>

	/**
	 * Chiude il dialogo ma prima salva le dimensioni e la posizione
	 * @see DocumentHandle
	 */
	@Override
	public void close() {
		// salva posizione e dimensioni finestra
		WindowPlacement.saveWindowState(this,rm.trenoBase.getDefaultData("SchemaLineeAggiungiLocalita"));
		this.dispose();
	}

	/**
	 * Non implementata
	 * @see DocumentHandle
	 */
	@Override
	public void print() {
	}

	/**
	 * Non implementata
	 * @see DocumentHandle
	 */
	@Override
	public void save() {
	}
	
	/**
	 * Confirms the selection: a place without a layout is refused with a warning and the dialog
	 * stays open. With nothing selected, the dialog closes and premutoOk stays false.
	 */
	private void aggiungi()
	{
		if (jComboBoxLocalita.getSelectedItem() != null)
		{
			String scelto = jComboBoxLocalita.getSelectedItem().toString();
			
			if (mapStringheTrasformate.containsKey(scelto) &&
				setLocalitaSenzaLayout.contains(mapStringheTrasformate.get(scelto)))
			{
				Dialogs.showMessageWithType(
						this,
						MessageFormat.format(rm.testi.getString("SchemaLinee.localitaNonInseribile"), mapStringheTrasformate.get(scelto)),
						rm.testi.getString("SchemaLinee.localitaNonInseribileTitolo"),
						JOptionPane.WARNING_MESSAGE
						);
				return;
			}
			premutoOk = true;
			// The selected item is the key as stored, possibly HTML-wrapped, so the lookup hits
			// the map directly.
			idLocalitaSelezionata = mapDescrizioneLocalita.get(jComboBoxLocalita.getSelectedItem().toString()).idLocalita;
		}
		close();
	}
	
	/**
	 * Determina le località che non hanno layout associato
	 * @param localita descrizioni delle località
	 * @return descrizioni delle località senza layout
	 */
	private Set<String> calcolaSetLocalitaSenzaLayout(Set<String> localita) {
		Set<String> ris = new HashSet<String>();
		for (String s : localita) {
			if (rm.prm.isLayoutIncompleto(mapDescrizioneLocalita.get(s)))
				ris.add(s);
		}
		return ris;
	}
	
	/**
	 * Renders each item in red when its text is in senzaLayout, otherwise in black.
	 */
	class ComboBoxRenderer extends JPanel implements ListCellRenderer
	{
		private static final long serialVersionUID = -1L;
		
		JPanel textPanel;
		JLabel text;
		Set<String> senzaLayout;

		public ComboBoxRenderer(
				JComboBox jcb,
				Set senzaLayoutLocal
				)
		{
			super();
			senzaLayout = senzaLayoutLocal;
			
			textPanel = new JPanel();
			// The panel adds this renderer inside itself; only the label is returned as the cell.
			textPanel.add(this);
			text = new JLabel();
			text.setOpaque(true);
			text.setFont(jcb.getFont());
			textPanel.add(text);
		}

		@Override
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus
				)
		{
			// value is used without a null check; a null item would throw here.
			text.setText(value.toString());
			if (senzaLayout.contains(value.toString()))
				text.setForeground(Color.RED);
			else
				text.setForeground(Color.BLACK);
			return text;

		}
	}

}
