/*
 * Shows a window where the user picks a RailSys file and a code type, then imports the file into
 * the current scenario by SAX-parsing it with a RailSysFileParser. The TrenoBase constructor loads
 * localized texts and refuses to build the form when the scenario is not editable. It then builds
 * the code-type combo model before the Swing components, and restores window placement and the
 * last code type from the scenario's "ImportaOrarioRailSys" data map. The combo keeps tipoCodice
 * current, the file button fills the path field, and OK runs the parse alongside a log window.
 * Closing or cancelling writes placement and code type back to that map and disposes the window.
 */
package com.cymelia.importazioni.RailSys;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.database.TimetableFactory;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.editor.TrenoBase;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ImportaOrarioRailSys extends BaseFrame implements AscoltatoreDati {
	
	private TrenoBase trenoBase;		
	/**
	 * Scenario-bound database access built from the main connection and the scenario id; it is
	 * handed to RailSysFileParser for the import.
	 */
	private DBConnector con;
	private InterfacciaOrario interfacciaOrario;
	/**
	 * Localized strings; every label, title and dialog text shown by this window comes from here.
	 */
	private ResourceBundle testi;
	/**
	 * Code type currently selected in the combo; it is null until the selection is first read, is
	 * saved by its ID on close and is passed to the parser.
	 */
	private IDatiTipoCodice tipoCodice;
	/**
	 * Stays false for the whole constructor, so combo item events fired during construction are
	 * ignored.
	 */
	private boolean inizializzato = false;
	private TipoCodiceComboBox tipoCodiceComboBoxModel;
	
	private JButton jButtonAnnulla;
    private JButton jButtonApri;
    private JButton jButtonOK;
    protected JComboBox jComboBoxTipiCodice;
    private JLabel jLabelFile;
    private JLabel jLabelTipoCodice;
    private JTextField jTextFile;
    
    /**
     * Creates new form ImportaOrarioRailSys
     */
    public ImportaOrarioRailSys() {
        initComponents();
    }
    
    public ImportaOrarioRailSys(TrenoBase trenoBase) {
    	super();
    	
        this.trenoBase = trenoBase;
	            
        // A missing bundle or one whose VersioneProgramma differs ends the whole JVM through
        // System.exit(0), so nothing below ever runs without a matching bundle.
        try {
    		//Cattura il file in base alla lingua del programma e la sua versione
    		testi = ResourceBundle.getBundle("com.cymelia.importazioni.RailSys.testi", TrenoMain.lingua);
    		
    		//Se la versione del file di lingua non è quella attuale, esci dal programma
    		if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
    			System.exit(0);
    	} catch(MissingResourceException mre) {
    		//Se non trova il file di lingua, esci dal Programma
    		System.exit(0);
    	}   		

        // For a locked scenario the warning is shown and the constructor returns before
        // initComponents, leaving every component field null and the form never built.
        if (!trenoBase.scenario.editabile) {
        	Dialogs.showMessageWithType(trenoBase.trenoMain, 
        								testi.getString("Generic.importazioneTreniSuBloccato"), 
        								"",
        	                            JOptionPane.WARNING_MESSAGE);        		
        	return;
        } 
		
		con = new DBConnector(trenoBase.trenoMain.connection, trenoBase.scenario.idScenario);
		// The interface returned here supplies the code types for the combo and is later handed to
		// the parser.
		interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
		
		// The model must exist before initComponents, which installs it into jComboBoxTipiCodice
		// through setModel.
		tipoCodiceComboBoxModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco());
		
    	initComponents();
        
        // Per-window settings live in this scenario map; it is read here and written again in
        // formWindowClosing and jButtonApriActionPerformed.
        Map frame = trenoBase.getScenarioData("ImportaOrarioRailSys");        
        WindowPlacement.restoreWindow(this, frame);
        
        setTitle(testi.getString("ImportazioneOrarioRailSys.titolo"));
        jButtonApri.setText(testi.getString("ImportazioneOrarioRailSys.apri"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelFile.setText(testi.getString("ImportazioneOrarioRailSys.file"));
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        
        // With no saved "TipoCodice" the id stays 0, as on the first opening; a value stored on
        // close, for example 3, is parsed back from its toString form.
        int idTipoCodiceAttivo = 0;
    	if (frame.get("TipoCodice") != null)
    		idTipoCodiceAttivo = Integer.parseInt(frame.get("TipoCodice").toString());
    	
    	tipoCodiceComboBoxModel.selectById(idTipoCodiceAttivo);
    	
        // The flag is set only now so item events raised while the model is filled or selected are
        // dropped; the explicit call with null then copies the final selection into tipoCodice
        // once.
        inizializzato = true;
        
        jComboBoxTipiCodiceItemStateChanged(null);
    }
    
    
    
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {                                           
      
    	jLabelFile = new JLabel();
        jTextFile = new JTextField();
        jButtonApri = new JButton();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jLabelTipoCodice = new JLabel();
        jComboBoxTipiCodice = new JComboBox<>();

        // The title-bar close does nothing by itself; the listener routes it to formWindowClosing
        // so settings are saved before dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // These placeholder texts are overwritten from the resource bundle in the TrenoBase
        // constructor.
        jLabelFile.setText("jLabel1");

        jButtonApri.setText("jButton1");
        jButtonApri.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonApriActionPerformed(evt);
            }
        });

        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jLabelTipoCodice.setText("Type name");

        jComboBoxTipiCodice.setModel(tipoCodiceComboBoxModel);
        jComboBoxTipiCodice.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                jComboBoxTipiCodiceItemStateChanged(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label stretches to fill spare width (preferred 263) while the combo keeps a fixed
        // 158-pixel width; OK and Annulla sit at the two ends of their row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabelFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonApri))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jLabelTipoCodice, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelFile)
                    .addComponent(jTextFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jButtonApri))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelTipoCodice))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>                        

    
    /**
     * The event is never read, which lets jButtonAnnullaActionPerformed call this with null.
     */
    final void formWindowClosing(WindowEvent evt) {                                 
    	Map frame = trenoBase.getScenarioData("ImportaOrarioRailSys");
		//Salva posizione e stato della finestra
		WindowPlacement.saveWindowState(this, frame);
		
		//Salva il tipo codice selezionato
		if (tipoCodice != null)
			frame.put("TipoCodice", tipoCodice.getID());
		
		// Runs before dispose, with this frame as its argument.
		TimetableFactory.isEditable(this);
	    dispose();
    }                                
                                            

    final void jButtonApriActionPerformed(ActionEvent evt) {                                          
       JFileChooser c = new JFileChooser();
       c.setAcceptAllFileFilterUsed(true);
       c.setDialogTitle(testi.getString("ImportazioneOrarioRailSys.scegliFile"));
	   c.setFileSelectionMode(JFileChooser.FILES_ONLY);
       // The rsx filter is preselected, but the accept-all filter stays available, so any file can
       // still be chosen.
       c.setFileFilter(new SimpleFileFilter("rsx"));
	   
	   // The check looks at the scenario map, while the directory actually applied is read from
	   // the ImportaOrarioRailSys section of TrenoMain.defaultData.
	   Map frame = trenoBase.getScenarioData("ImportaOrarioRailSys");
	   //Se le impostazioni per questa finestra hanno almeno una cartella salvata, impostala come quella di default,
	   //altrimenti lascia quella di default che si ottiene in automatico
	   if (frame.get("Directory") != null)
		  c.setCurrentDirectory((File)TrenoMain.defaultData.sections.get("ImportaOrarioRailSys").get("Directory"));
	   
	   // On cancel or error the path field and saved directory stay unchanged; on approval the
	   // parent folder is stored so a later chooser can start there.
	   int rVal = c.showOpenDialog(this);
	   //Se il pulsante premuto è OK, aggiorna il Text
       if (rVal == JFileChooser.APPROVE_OPTION) {
		 jTextFile.setText(c.getSelectedFile().getPath());
		 //Salva la cartella scelta 
		 frame.put("Directory", c.getSelectedFile().getParentFile());
       }		
    }                                         

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {                                             
    	// Cancel behaves exactly like closing the window: placement and code type are saved, then
    	// the window is disposed.
    	formWindowClosing(null);
    }                                            

    final void jButtonOKActionPerformed(ActionEvent evt) {                                        
    	// This guard matters because OK is disabled after a successful import, so a second import
    	// from this window is refused.
    	if (!jButtonOK.isEnabled())
    		return;
    	
	    // A new log window opens on every OK press and is handed to the parser; finish is called
	    // on it only after a successful parse.
	    ParserLogFrame2 frame = new ParserLogFrame2();
		frame.setVisible(true);    	
    	
    	SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser saxParser;
		try {
			//Non risolve entità esterne nel file importato
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = factory.newSAXParser();
			try {
				RailSysFileParser handler = new RailSysFileParser(con, interfacciaOrario, tipoCodice, frame, trenoBase.scenario);
				// The field text is given to SAXParser as the document's URI; parsing drives the
				// handler callbacks that perform the import.
				saxParser.parse(jTextFile.getText(), handler);
				jButtonOK.setEnabled(false);

				frame.finish();				
			} catch (org.xml.sax.SAXParseException spe) {
				System.out.println("File non codificato correttamente");
			} catch (FileNotFoundException fnfe) {
				//Se il file non viene trovato, lancia questa eccezione
				System.out.println("File non trovato");
			}
		} catch (ParserConfigurationException pce) {
			// Configuration, other SAX and I/O failures are only printed as stack traces; the log
			// window opened above stays open without finish.
			pce.printStackTrace();
		} catch (SAXException spe) {
			spe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
    } 




    final void jComboBoxTipiCodiceItemStateChanged(ItemEvent evt) {                                                   
    	// Events arriving before the constructor finishes are dropped; both DESELECTED and
    	// SELECTED events reread the current selection, so the last one wins.
    	if (!inizializzato)
    		return;
    	tipoCodice = tipoCodiceComboBoxModel.getSelectedItem();
    }                                          
    
    
    /**
     * Empty: train data refreshes have no effect on this window.
     */
    @Override
    public void dataRefreshed(FiltroTreni filtro) {}
    
    @Override
	public void aggiornaBottoneSalva() {
		//Il listener AscoltatoreDati è implementato ma non ha alcuna azione in questa finestra
	}

}
