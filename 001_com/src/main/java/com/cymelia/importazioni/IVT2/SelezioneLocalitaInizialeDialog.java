package com.cymelia.importazioni.IVT2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.WindowConstants;

/**
 * Si chiede all'utente di selezionare una stazione di partenza che non sia presente al 'primo livello' dell'albero
 * delle stazioni (che non sia già in linea).<br>
 * Nella stessa finestra si chiede la progressiva kilometrica della stazione selezionata e la distanza tra di essa e
 * la stazione di partenza della linea dalla quale proviene il file. La distanza viene calcolata solo se la prima
 * stazione che appare nella linea non ha progressiva kilometrica.
 */
public class SelezioneLocalitaInizialeDialog extends JDialog implements DocumentHandle{
    private static final String nomeModulo="ImportazioneIVT.SelezioneLocalitaInizialeDialog";
	
	Set<String> setLocalitaNonValide;
	
	/**
	 * La posizione della seconda fermata della linea, prima della quale bisogna inserire questa stazione
	 */
	private int posizioneSecondaLocalita;
	/**
	 * Se il file non ha le progressive kilometriche è pari a null, altrimenti sarà la progressiva della seconda fermata
	 */
	private Integer progressivaSecondaLocalita=null;
	private boolean annullato;
	private String descrizioneLocalitaSelezionata=null;
	private int posizione;
	private Integer progressiva=null;
	private ResourceBundle testi;
	//La distanza minima che si può inserire
	private int distanzaMinima;
	
    public SelezioneLocalitaInizialeDialog(java.awt.Frame frame,boolean modal) {
        super(frame, modal);
        initComponents();
    }
    
	/**
	 * 
	 * @param timetable
	 * @param codice
	 * @param posizioneSecondaLocalita
	 * @param progressivaSecondaLocalita Se il file non ha progressive kilometriche è null
	 * @param distanzaMinima Se è null la distanza minima è 1
	 * @param setLocalitaNonValide
	 * @param localitaSelezionata Se è valoriz. si darà all'utente solo questa stazione da scegliere e sarà già selezionata
	 */
    public SelezioneLocalitaInizialeDialog(InterfacciaOrario timetable,IDatiTipoCodice codice,int posizioneSecondaLocalita,Integer progressivaSecondaLocalita,Integer distanzaMinima,Collection<String> setLocalitaNonValide,String localitaSelezionata) {
        // Owner is null so the dialog is not tied to a parent frame; being modal, showing it
        // blocks the caller until close() disposes it.
        super((Frame)null,true);
        initComponents();
        this.posizioneSecondaLocalita=posizioneSecondaLocalita;
        this.progressivaSecondaLocalita=progressivaSecondaLocalita;
        // Copied so later changes to the caller's collection do not affect validation or the red
        // highlighting in the renderer.
        this.setLocalitaNonValide=new HashSet(setLocalitaNonValide);
        
        try {
    		// If the bundle is missing or its VersioneProgramma differs from
    		// TrenoMain.versioneProgramma, the whole program exits, not just this dialog.
    		testi = ResourceBundle.getBundle("com.cymelia.importazioni.IVT2.testi", TrenoMain.lingua);
    		//Verifica che la risorsa sia valida per questa versione del programma
    		if(!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
    			System.exit(0);
    	}catch(MissingResourceException e)
    	//Non esiste un file di risorse per questa lingua; verrà chiuso il programma
    	{System.exit(0);}
        
        // Starts as cancelled; only a fully validated OK press sets it to false, so closing by the
        // window or Annulla reports cancellation.
        annullato=true;
        
        // Distance is asked only when the file has no kilometric progressive for the second stop;
        // with one, posizione is derived from the two progressives instead.
        placeHolderDistanza.setEnabled(progressivaSecondaLocalita==null);
        
        // A null minimum means 1, so a distance of zero or less is rejected by default.
        this.distanzaMinima=distanzaMinima==null?1:distanzaMinima;
        
        //Per evidenziare le stazioni già in linea non selezionabili
        jComboBoxLocalita.setRenderer(new LocalitaCellRenderer());
        
        //Crea l'elenco di stazioni dell'albero, ordinato case-insensitive
        TreeSet<String> stazioni = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        // The TreeSet drops descriptions that differ only in case, so two localities with such
        // names appear once in the combo box.
        for(DatiLocalita datiLocalita : timetable.getInfrastruttura().getLocalities().values())
        	stazioni.add(datiLocalita.getDescrizione(codice));
        //Carica le stazioni del menu a tendina
        for(String stazione : stazioni)
        	jComboBoxLocalita.addItem(stazione);
        
        // With a preset locality the combo box is disabled, so the user can only confirm it; if
        // the name is not in the list the selection does not change.
        if(localitaSelezionata != null)
        {
        	jComboBoxLocalita.setSelectedItem(localitaSelezionata);
        	jComboBoxLocalita.setEnabled(false);
        }
        
        
        //Impostiamo inizialmente la stazione_di_partenza come descrizioneLocalitaSelezionata
        descrizioneLocalitaSelezionata=(String)jComboBoxLocalita.getSelectedItem();
        
        // Texts are loaded after the components exist, since initComponents sets only placeholder
        // labels.
        caricaTesti();
        
        // Restores the saved window state; must run after pack() in initComponents so the saved
        // bounds are not overwritten.
        caricaDati();
    }

    private void caricaTesti(){
    	setTitle(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.titolo"));
    	placeHolderDistanza.setPlaceholder(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanzaPH"));
    	placeHolderTextFieldProgressiva.setPlaceholder(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.progressivaPH"));
    	
    	jLabelLocalita.setText(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.localita"));
    	jLabelDistanza.setText(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanza"));
    	jLabelProgressiva.setText(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.progressiva"));
    	
    	jButtonOk.setText(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.ok"));
    	jButtonAnnulla.setText(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.annulla"));
    }
  //--------------------- DocumentHandle Implementazione Interfaccia -------------------------//
    /**
     * Salva lo stato della finestra
     */
    private void salvaDati(){
    	String sezioneNome=nomeModulo;
    	WindowPlacement.saveWindowState(this, TrenoMain.defaultData.sections.get(sezioneNome));
    }
    /**
     * Carica i dati salvati
     */
    private void caricaDati(){
    	String sezioneNome=nomeModulo;
    	// The section is created empty on first use so restoreWindow and later saveWindowState
    	// always receive a map.
    	if (!TrenoMain.defaultData.sections.containsKey(sezioneNome))
            TrenoMain.defaultData.sections.put(sezioneNome, new HashMap());
    	WindowPlacement.restoreWindow(this, TrenoMain.defaultData.sections.get(sezioneNome));
    }

	@Override
	public void print() {}

	@Override
	public void save() {
	}

	@Override
	public void close() {
		// Window state is saved on every close path: OK, Annulla and the window close button.
		salvaDati();
		dispose();
	}
	//--------------------Fine DocumentHandle --------------------//

    protected String getDescrizioneLocalitaSelezionata() {
		return descrizioneLocalitaSelezionata;
	}

	/**
	 * @return La posizione in cui inserire la località selezionata
	 */
	protected int getPosizione() {
		return posizione;
	}

	/**
	 * @return La progressiva kilometrica inserita
	 */
	protected Integer getProgressiva() {
		return progressiva;
	}

	/**
	 * Indica se l'operazione è stata annullata oppure no
	 */
	protected boolean isAnnullato() {
		return annullato;
	}

    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        jButtonOk = new JButton();
        jButtonAnnulla = new JButton();
        jComboBoxLocalita = new JComboBox<String>();
        jLabelLocalita = new JLabel();
        placeHolderDistanza = new PlaceholderTextField();
        placeHolderTextFieldProgressiva = new PlaceholderTextField();
        jLabelProgressiva = new JLabel();
        jLabelDistanza = new JLabel();
        jLabel1.setText("jLabel1");
        // DISPOSE_ON_CLOSE plus the listener below means the close button also goes through
        // close(), so the state is saved and annullato stays true.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        jButtonOk.setText("jButton1");
        jButtonOk.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });
        jLabelLocalita.setText("jLabel1");
        jLabelProgressiva.setText("jLabel2");
        jLabelDistanza.setText("jLabel3");
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOk)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                        .addComponent(jButtonAnnulla))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(placeHolderTextFieldProgressiva, GroupLayout.Alignment.LEADING, -1, -1, 32767)
                            .addComponent(placeHolderDistanza, GroupLayout.Alignment.LEADING, -1, -1, 32767)
                            .addComponent(jComboBoxLocalita, GroupLayout.Alignment.LEADING, 0, 130, 32767))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelLocalita)
                            .addComponent(jLabelProgressiva)
                            .addComponent(jLabelDistanza))
                        .addGap(0, 0, 32767)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxLocalita, -2, -1, -2)
                    .addComponent(jLabelLocalita))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderTextFieldProgressiva, -2, -1, -2)
                    .addComponent(jLabelProgressiva))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(placeHolderDistanza, -2, -1, -2)
                    .addComponent(jLabelDistanza))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, 32767)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOk)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );
        pack();
    }

    @SuppressWarnings("unchecked")
    final void jButtonOkActionPerformed(ActionEvent evt) {
    	String stazioneSelezionata=(String)jComboBoxLocalita.getSelectedItem();
    	
    	if(stazioneSelezionata==null)
    	{
    		Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.localitaNonSelezionata"), testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.localitaNonSelezionataTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
    		return;
    	}
    	
    	// Localities already on the line are listed in red but still selectable, so they are
    	// rejected here.
    	if(setLocalitaNonValide.contains(stazioneSelezionata))
    	{
    		Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.localitaGiaInLinea"), testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.localitaGiaInLineaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
    		return;
    	}
    	
    	try{
    		// Any parse failure, including an empty field, is reported and keeps the dialog open;
    		// progressiva may already hold a value if a later check fails.
    		progressiva=Integer.parseInt(placeHolderTextFieldProgressiva.getText().trim());
    	}catch(Exception e){
    		Dialogs.showMessageWithType(this, testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.progressivaNonValida"), testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.progressivaNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
        	return;
    	}
    	
    	//La distanza non c'è se nel file esiste la progressiva per la seconda stazione
    	if(placeHolderDistanza.isEnabled()){
    	
    		try{
    			int distanza=Integer.parseInt(placeHolderDistanza.getText().trim());
    			if(distanza<distanzaMinima)
    			{
    				Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanzaNonValida"),distanzaMinima), testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanzaNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
                	return;
    			}
    			
    			
        		// The new stop goes distanza positions before the second one, e.g.
        		// posizioneSecondaLocalita 500 and distanza 3 give posizione 497.
        		posizione=posizioneSecondaLocalita-distanza;
    		}catch(Exception e){
    			// Also reached when parsing fails.
    			Dialogs.showMessageWithType(this, MessageFormat.format(testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanzaNonValida"),distanzaMinima), testi.getString("ImportazioneIVT.SelezioneLocalitaIniziale.distanzaNonValidaTitolo"), Dialogs.ERROR_MESSAGE_TYPE);
            	return;
    		}
    	}
    	else
    		//Con le progressive la distanza si ricava dalla differenza tra le progressive delle due stazioni
    		posizione = posizioneSecondaLocalita-Math.abs(progressivaSecondaLocalita-progressiva);
    	
    	
    	// Results are assigned only after every check passes, so a rejected OK leaves the dialog
    	// open and annullato true.
    	descrizioneLocalitaSelezionata=stazioneSelezionata;
    	annullato=false;
    	close();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
        close();
    }

    final void formWindowClosing(WindowEvent evt) {
        close();
    }

    /**
     * Serve per evidenziare le località già in linea con il colore rosso
     */
    class LocalitaCellRenderer extends JLabel implements ListCellRenderer<String>{
    	private final Color realForeground; 
    	
    	public LocalitaCellRenderer(){
            setOpaque(true);
            realForeground = getForeground();
        }

    	@Override
    	public Component getListCellRendererComponent(JList<? extends String> list, String value, int index,boolean isSelected, boolean cellHasFocus) {
    		
    		setText(value);
    		    // Every cell is checked against the invalid set; the foreground is reset so the
    		    // reused label does not stay red.
    		    if (setLocalitaNonValide.contains(value))
    		    	setForeground(Color.RED);
    		    else
    		    	setForeground(realForeground);
    		  
            
    		return this;
    	}
    }

    // Variables declaration - do not modify 
    private ButtonGroup buttonGroup1;
    private JButton jButtonAnnulla;
    private JButton jButtonOk;
    private JComboBox<String> jComboBoxLocalita;
    private JLabel jLabel1;
    private JLabel jLabelDistanza;
    private JLabel jLabelLocalita;
    private JLabel jLabelProgressiva;
    private PlaceholderTextField placeHolderDistanza;
    private PlaceholderTextField placeHolderTextFieldProgressiva;
    // End of variables declaration
    
    
}
