/*
 * Modal dialog for editing a set of station IDs, which it shows as location names. Each edit
 * changes setStazioniUsate: removing the selected names, loading IDs from a .staz file, or the add
 * frame. After each edit, aggiorna rebuilds the list by keeping the mapNomiLocalita entries whose
 * ID is in that set. Saving writes the set to a file, one integer per line. The folder last used
 * in either file chooser is kept in the shared TrenoMain.defaultData.settings map under
 * "SelezioneStazioni". After OK the edited set stays in setStazioniUsate; after cancel or window
 * close that field is null.
 */
package com.cymelia.ot;

import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

/**
 * 
 * @param parent
 *            il frame principale (padre del dialog)
 * @param i
 *            interfaccia al database delle stazioni
 * @param m
 *            Map<String,Integer> contenente come chiavi i nomi delle località, come valori i relativi ID di DB
 *            
 * @param s
 *            Insieme delle stazioni <b>già</b> selezionate
 * 
 * @param t
 *             Testi localizzati
 * 
 */

public class SelezioneStazioni extends JDialog {
	
	private  DBConnector con;					// L'intefaccia al database
	private  ResourceBundle testi;
	/**
	 * Holds the latest add frame, replaced each time the + button is pressed.
	 */
	private  AggiungiLocalitaFrame alf;
	/**
	 * IDs currently selected; the list shows only names whose ID is in here. It is set to null on
	 * cancel, so a discarded selection can be told apart from an empty one confirmed with OK.
	 */
	protected HashSet<Integer> setStazioniUsate;
	/**
	 * Only read here: an ID in the set with no name in this map stays in the set but never appears
	 * in the list.
	 */
	protected Map<String, Integer> mapNomiLocalita; //I nomi delle località con i relativi ID


	/** Costruttore che inizializza solo i componenti grafici */
    public SelezioneStazioni(Frame parent, boolean modal) 
	{
        // Builds the widgets only: con, testi and both collections stay null, and the buttons keep
        // the placeholder texts from initComponents.
        super(parent, modal);
        initComponents();
    }
	
	/** Costruttore che riceve i dati delle località */
    public SelezioneStazioni(Frame parent, DBConnector i, ResourceBundle t, 
							Map<String, Integer> m, HashSet<Integer> s) 
	{
        // Always modal, so a caller's setVisible(true) returns only after OK, cancel or window
        // close.
        super(parent, true);
		con = i;
		testi = t;
		mapNomiLocalita = m;
		//Clona il set delle località vecchie;
		setStazioniUsate = new HashSet(s);
		initComponents();

		// The save and load handlers call get("SelezioneStazioni").get("Directory") with no null
		// check, so this entry has to exist before either button can be used.
		if (TrenoMain.defaultData.settings.get("SelezioneStazioni") == null)
			TrenoMain.defaultData.settings.put("SelezioneStazioni", new HashMap<String,Object>());

		//Setta i testi localizzati
		this.setTitle(t.getString("SelezioneStazioni.titolo"));
		// Overwrites the placeholder texts, so it must run after initComponents.
		jButtonCaricaDaFile.setText(t.getString("SelezioneStazioni.carica"));
		jButtonSalvaSuFile.setText(t.getString("SelezioneStazioni.salva"));
		jButtonOK.setText(t.getString("Generic.OK"));
		jButtonAnnulla.setText(t.getString("Generic.Annulla"));		

		
		// Fills the list with the names of the stations already chosen.
		aggiorna();
	}

    /** This method is called from within the constructor to
     * initialize the form. */
    private void initComponents() {

        jScrollPane3 = new JScrollPane();
        jListLocalita = new JList<>();
        jButtonAggiungiLocalita = new JButton();
        jButtonCancella = new JButton();
        jButtonSalvaSuFile = new JButton();
        jButtonCaricaDaFile = new JButton();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();

        // Closing is left to formWindowClosing, which treats the window's close button like
        // Annulla.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jScrollPane3.setBorder(BorderFactory.createEtchedBorder());

        jScrollPane3.setViewportView(jListLocalita);

        jButtonAggiungiLocalita.setText("+");
        jButtonAggiungiLocalita.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAggiungiLocalitaActionPerformed(evt);
            }
        });

        jButtonCancella.setText("-");
        jButtonCancella.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancellaActionPerformed(evt);
            }
        });

        jButtonSalvaSuFile.setText("S");
        jButtonSalvaSuFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSalvaSuFileActionPerformed(evt);
            }
        });

        jButtonCaricaDaFile.setText("C");
        jButtonCaricaDaFile.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCaricaDaFileActionPerformed(evt);
            }
        });

        // Placeholder texts; only the constructor that receives the data replaces them with
        // localized ones.
        jButtonOK.setText("jButton1");
        jButtonOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButton2");
        jButtonAnnulla.addActionListener(new java.awt.event.ActionListener() {
            @Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The list takes all spare width and height. + and - sit on the left with C and S pushed
        // to the right, and OK and Annulla sit at opposite edges.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 345, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonAggiungiLocalita)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonCancella)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonCaricaDaFile)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButtonSalvaSuFile))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonOK)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla)))
                .addContainerGap())
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 208, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonAggiungiLocalita)
                    .addComponent(jButtonCancella)
                    .addComponent(jButtonSalvaSuFile)
                    .addComponent(jButtonCaricaDaFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }

    final void jButtonAggiungiLocalitaActionPerformed(ActionEvent evt) {
       // The frame gets this dialog, so, being in the same package, it can reach the protected set
       // and map. aggiorna redraws the list once setVisible returns.
       alf = new AggiungiLocalitaFrame(con,this, testi);
	   alf.setVisible(true);
	   aggiorna();
    }

    final void jButtonCancellaActionPerformed(ActionEvent evt) {
       // Holds the displayed names, which are keys of mapNomiLocalita; they must be turned back
       // into IDs before they can be removed from the set.
       Object[] o = jListLocalita.getSelectedValues();
	   Integer idLocalita;
	   String nomeLocalita;
       for (int i=0; i < o.length; i++)
	   {
	      nomeLocalita = o[i].toString();
		  // A name missing from the map gives null and is skipped; removing an ID that is not in
		  // the set does nothing.
		  idLocalita = mapNomiLocalita.get(nomeLocalita);
		  if (idLocalita != null)
		     setStazioniUsate.remove(idLocalita);
	   }
	   aggiorna();
    }

    final void jButtonSalvaSuFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		fc.setAcceptAllFileFilterUsed(false);
        fc.setDialogTitle(testi.getString("SelezioneStazioni.salvaFile"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("staz"));
		// Opens the chooser in the folder remembered from the last save or load, if there is one.
		if(TrenoMain.defaultData.settings.get("SelezioneStazioni").get("Directory")!=null)
		   fc.setCurrentDirectory((File)TrenoMain.defaultData.settings.get("SelezioneStazioni").get("Directory"));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String fileName = fc.getSelectedFile().getPath();
            // Appends the extension only when missing: "treni" becomes "treni.staz", while
            // "treni.staz" is kept as is.
            if (!(fileName.endsWith(".staz")))
               fileName = fileName+".staz";
            try
			{
			   PrintStream p = new PrintStream(new FileOutputStream(fileName));
			   // One decimal ID per line, in the set's iteration order, which HashSet does not
			   // fix; loading does not depend on line order.
			   for (Integer item : setStazioniUsate)
               	  p.println(item.intValue());
			   p.close();
			}
			catch (IOException IOE)
			{
			   // Failures opening the file are reported in a dialog instead of being thrown out of
			   // the handler.
			   Dialogs.showMessageWithType(this, IOE.getMessage(),
			         testi.getString("SelezioneStazioni.salvaFile"), Dialogs.ERROR_MESSAGE_TYPE);
			}
		    // Runs after the try/catch, so the folder is remembered even when writing failed.
		    TrenoMain.defaultData.settings.get("SelezioneStazioni").put("Directory",fc.getSelectedFile().getParentFile());
        }
    }

    final void jButtonCaricaDaFileActionPerformed(ActionEvent evt) {
		JFileChooser fc = new JFileChooser();
		// Unlike saving, the "all files" filter is also offered, so files without the .staz
		// extension can be picked.
		fc.setAcceptAllFileFilterUsed(true);
        fc.setDialogTitle(testi.getString("SelezioneStazioni.apriFile"));
        fc.setMultiSelectionEnabled(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setFileFilter(new SimpleFileFilter("staz"));
		if(TrenoMain.defaultData.settings.get("SelezioneStazioni").get("Directory")!=null)
		   fc.setCurrentDirectory((File)TrenoMain.defaultData.settings.get("SelezioneStazioni").get("Directory"));
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File inputFile = fc.getSelectedFile();
            try {
                BufferedReader bf = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
				String nuovaRiga =bf.readLine();
				int idNuovaStazione;
                while (nuovaRiga != null)
				{
		           try
				   {
				      // Integer.parseInt does not trim: "12" adds 12, while " 12", an empty line
				      // or "abc" throw and are skipped silently.
				      idNuovaStazione = Integer.parseInt(nuovaRiga);
				      // Merges with the current selection instead of replacing it; IDs already
				      // present are ignored by the set.
				      setStazioniUsate.add(idNuovaStazione);
				   }
				   catch (NumberFormatException NFE)
					{}
                   nuovaRiga=bf.readLine();
                }
			bf.close();
            } catch (IOException IOE) {}
		    // The folder is remembered and the list refreshed even when reading failed partway.
		    TrenoMain.defaultData.settings.get("SelezioneStazioni").put("Directory",fc.getSelectedFile().getParentFile());
			aggiorna();
        }

    }// Fine ButtonCaricaDaFileActionPerformed

    final void jButtonOKActionPerformed(ActionEvent evt) {
       // Leaves setStazioniUsate holding the edited set for the caller to read after the modal
       // call returns.
       this.dispose();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt) {
       // A null set is the cancel result; after this no handler that reads the set may run, and
       // the next line disposes the dialog at once.
       setStazioniUsate = null; //Cancella la lista ed esci
       jButtonOKActionPerformed(null);
    }

    final void formWindowClosing(WindowEvent evt) {
      // Closing the window counts as Annulla and discards the edits.
      jButtonAnnullaActionPerformed(null);
    }


  
    private JButton jButtonAggiungiLocalita;
    private JButton jButtonAnnulla;
    private JButton jButtonCancella;
    private JButton jButtonCaricaDaFile;
    private JButton jButtonOK;
    private JButton jButtonSalvaSuFile;
    private JList<String> jListLocalita;
    private JScrollPane jScrollPane3;

	private void aggiorna()
	{
	   // Example: with map {"roma"=3, "Milano"=5, "Bari"=7} and set {3, 5}, the list gets "roma"
	   // and "Milano", and sorting gives "Milano", "roma".
	   LinkedList lista = new LinkedList();
	   for(Map.Entry e:mapNomiLocalita.entrySet())
	   {
		  if (setStazioniUsate.contains(e.getValue()))
		  	lista.add(e.getKey());
	   }
	   // Case-insensitive, so lowercase names are not all pushed after capitalised ones as they
	   // would be in plain String order.
	   Collections.sort(lista,String.CASE_INSENSITIVE_ORDER);
	   // Replaces the whole list model, so the current selection in the list is lost on every
	   // refresh.
	   jListLocalita.setListData( (String[]) lista.toArray(new String[lista.size()]));
	} 

	
}
