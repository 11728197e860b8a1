/*
 * Asks the user whether to export the distribution data in full, in full minus some items, or not
 * at all. The constructor loads localized texts, puts the parent Distribuzioni window into a
 * waiting state, builds the components and shows the middle button only when the caller passes
 * true. Every exit path first calls parent.sblocca() to undo that waiting state. The two export
 * buttons then hide the dialog and call parent.completeExport with false or true. Refusing, or
 * closing the window, only unblocks the parent and disposes the dialog.
 */
package com.cymelia.micro.distribuzioni;

import com.cymelia.main.TrenoMain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Dialogo per la conferma di esportazione dati di distribuzione verso <i>Trenissimo</i>.
 * <p>
 * Viene chiesto se si vogliono esportare tutti i dati, tutti tranne alcuni (solo se richiesto) oppure non esportare.
 *
 */
public class TrenissimoExportConfirmationDialog extends JDialog {
	
	/**************************************************************************************************************************************************************
	*** oggetti
	**************************************************************************************************************************************************************/
		
	private Distribuzioni parent;
		
	/**************************************************************************************************************************************************************
	*** costruttore
	**************************************************************************************************************************************************************/
	
	// istanzio il dialogo
    public TrenissimoExportConfirmationDialog(Distribuzioni parent, boolean treniOltreOrarioMassimo) {
        // The parent is kept for the later setInAttesa, sblocca and completeExport calls, so it
        // must not be null.
        this.parent = parent;
        
        // oggetti lingua correnti
        ResourceBundle rb = null;

        // carico i testi
		try {
			// The bundle is looked up for TrenoMain.lingua. If the bundle or its VersioneProgramma
			// key is missing, getString throws MissingResourceException. A missing bundle, a
			// missing key or a version different from TrenoMain.versioneProgramma all end the
			// whole program with status 0, so the code below never runs with a null rb.
			rb = ResourceBundle.getBundle("com.cymelia.micro.distribuzioni.testi", TrenoMain.lingua);
			// controllo la versione del programma
			if(!rb.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
				// se differenti esco
				System.exit(0);
			}
		} catch(MissingResourceException mre) {
			// Exiting here also stops execution before rb, still null, is used below.
			System.exit(0);
		}
                
        // metto in attesa la finestra principale
        parent.setInAttesa(rb.getString("TrenissimoExportConfirmationDialog.inAttesa"));
                
        // initComponents fills in placeholder texts, so it must run before the localized texts
        // below overwrite them.
        initComponents();
        setTitle(rb.getString("TrenissimoExportConfirmationDialog.titolo"));
        jLabelMessage.setText(rb.getString("TrenissimoExportConfirmationDialog.messaggio"));
        jButtonExportAll.setText(rb.getString("TrenissimoExportConfirmationDialog.exportAll"));
        jButtonExportAllExcept.setText(rb.getString("TrenissimoExportConfirmationDialog.exportAllExcept"));
        jButtonDontExport.setText(rb.getString("TrenissimoExportConfirmationDialog.dontExport"));
        
        // il secondo bottone è visibile solo se ci sono treni oltre l'orario massimo
		jButtonExportAllExcept.setVisible(treniOltreOrarioMassimo);
        
        // initComponents has already packed once, so the dialog has a size when it is placed
        // relative to the parent.
        setLocationRelativeTo(parent);
        // Packing again fits the size to the localized texts and to the visibility of the middle
        // button.
        pack();
    }
    
    /**************************************************************************************************************************************************************
	*** componenti del dialog
	**************************************************************************************************************************************************************/
    
    private void initComponents() {
        jButtonExportAll = new JButton();
        jButtonExportAllExcept = new JButton();
        jLabelMessage = new JLabel();
        jButtonDontExport = new JButton();
        
        // On close, the windowClosing listener below runs before the default dispose, and it calls
        // dispose itself as well.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        // Closing from the title bar goes through formWindowClosing, so the parent is unblocked
        // exactly as with the don't-export button.
        addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        
        // These button and label texts are placeholders that the constructor replaces with bundle
        // texts.
        jButtonExportAll.setText("exp all");
        jButtonExportAll.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonExportAllActionPerformed(evt);
            }
        });

        jButtonExportAllExcept.setText("exp all but");
        jButtonExportAllExcept.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonExportAllExceptActionPerformed(evt);
            }
        });

        jLabelMessage.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelMessage.setText("msg");

        jButtonDontExport.setText("dont");
        jButtonDontExport.addActionListener(new ActionListener() {
            @Override
			public void actionPerformed(ActionEvent evt) {
                jButtonDontExportActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally there are 10 px margins, and the label stretches across the full width. The
        // three buttons sit in one row, separated by flexible gaps that prefer 115 px and may grow
        // without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabelMessage, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButtonExportAll)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
                        .addComponent(jButtonExportAllExcept)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 115, Short.MAX_VALUE)
                        .addComponent(jButtonDontExport)))
                .addGap(10, 10, 10))
        );
        // Vertically the label comes first, then an 18 px gap, then the three buttons aligned on
        // their text baseline, with 10 px margins top and bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(10, 10, 10)
                .addComponent(jLabelMessage)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonExportAll)
                    .addComponent(jButtonExportAllExcept)
                    .addComponent(jButtonDontExport))
                .addGap(10, 10, 10))
        );
        pack();
    }

    /**************************************************************************************************************************************************************
	*** gestisco la chiusura della finestra
	**************************************************************************************************************************************************************/
    
    final void formWindowClosing(java.awt.event.WindowEvent evt) {
    	// This releases the waiting state set on the parent in the constructor. Every exit path of
    	// the dialog passes through a call like this one.
    	parent.sblocca();
        dispose();
    }

    /**************************************************************************************************************************************************************
	*** gestisco i bottoni
	**************************************************************************************************************************************************************/
    
    final void jButtonExportAllActionPerformed(java.awt.event.ActionEvent evt) {
    	// The parent is unblocked and the dialog hidden before completeExport runs, so the export
    	// works with an active parent window. Passing false means nothing is left out.
    	parent.sblocca();
    	setVisible(false);
        parent.completeExport(false);
        dispose();
    }

    /**
     * This is reachable only when the constructor was given true, since the button is otherwise
     * hidden. Passing true asks completeExport to leave out the flagged items.
     */
    final void jButtonExportAllExceptActionPerformed(java.awt.event.ActionEvent evt) {
    	parent.sblocca();
    	setVisible(false);
        parent.completeExport(true);
        dispose();
    }

    /**
     * No export happens on this path. The event is passed as null because formWindowClosing never
     * reads it.
     */
    final void jButtonDontExportActionPerformed(java.awt.event.ActionEvent evt) {
    	// semplicemente mi rifaccio all'evento associato alla chiusura della finestra
        formWindowClosing(null);
    }

    /**************************************************************************************************************************************************************
	*** oggetti
	**************************************************************************************************************************************************************/
    
    private JButton jButtonDontExport;
    /**
     * The button and label fields are assigned in initComponents and stay null until the
     * constructor calls it.
     */
    private JButton jButtonExportAll;
    private JButton jButtonExportAllExcept;
    private JLabel jLabelMessage;
    
}
