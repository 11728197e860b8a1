package com.cymelia.funzioniInterne.aggiustaCorrispondenze;

import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.WindowConstants;

/**
 * Window that scans every train's correspondences and deletes redundant ones; the data listener
 * callbacks do nothing.
 */
public class AggiustaCorrispondenze extends BaseFrame implements AscoltatoreDati {

    private InterfacciaOrario io;
    
    /**
     * This constructor leaves io null, so pressing Verifica on such an instance fails on the first
     * store call.
     */
    public AggiustaCorrispondenze() {
        initComponents();
    }
    
    public AggiustaCorrispondenze(MainWindowController mw) {
        io=TimetableFactory.getInstance(mw, this);
        initComponents();
    }

    private void initComponents() {

        jButton1 = new JButton();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        jButton1.setText("Verifica");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1)
                .addContainerGap(170, Short.MAX_VALUE))
        );

        pack();
    }                       

    final void formWindowClosing(WindowEvent evt) {                                   
        TimetableFactory.isEditable(this);
        dispose();
    }                                  

    final void jButton1ActionPerformed(ActionEvent evt) {                                         
        // Counts corrected cases; each candidate correspondence adds at most one, since the two
        // checks short-circuit.
        int corretti=0;
        for (TrenoRiferimento t : io.getTrainStore().getAllTrains()) {
            for (DatiTrenoCorrispondente ca : io.getCorrespondenceStore().getCorrespondences(t)) {
                // Only correspondences with no linked entries are candidates for correction.
                if (io.getCorrespondenceStore().getLinkedEntries(ca.getIDCorrispondenza()).isEmpty()) {
                    // Case 2 is tried only when case 1 deleted nothing, so one pass never applies
                    // both to the same correspondence.
                    if (controllaCaso1(ca) || controllaCaso2(ca)) corretti++;
                }
            }
            
        }
        Dialogs.showMessageWithType(this, "Sono stati corretti "+corretti+" errori", "", Dialogs.INFORMATION_MESSAGE_TYPE);
    }                                        

    //controlla se in un caso ad ex in cui una corrispondenza tipo
    // A2 -> B2
    // B2' -> B2'
    // B2 -> A2'
    // B2" -> B2"
    // B2' figura in arrivo in una corrispondenza A5 -> B2' e 
    // B2" figura in partenza in una corrispondenza B2" -> D7
    // (roba tipo il treno 226 che in Pisa prima parte senza sale su nessuno e poi viene rinumerato 226/215'
    private boolean controllaCaso1(DatiTrenoCorrispondente ca) {
        try {
            //costruisco l'insieme degli id coinvolti
            HashSet<TrenoPassaggioCorrispondenza> set=new HashSet<>(ca.idTreniInArrivo);
            set.addAll(ca.idTreniInPartenza);
            //per ogni id verifico se compare in una terza corrispondenza (tralasciando quella che prenderemo in esame)
            for (TrenoPassaggioCorrispondenza id : set) {
                for (DatiTrenoCorrispondente cb : io.getCorrespondenceStore().getCorrespondencesByTrainId(id.getIDTreno())) {
                    // Correspondence IDs are compared with !=, so they must be a primitive type,
                    // or this would compare references.
                    if (cb.getIDCorrispondenza()!=ca.getIDCorrispondenza()) {//non voglio considerare la corrispondenza controllata...
                        //guardo se id.getID compare in arrivo
                        for (TrenoPassaggioCorrispondenza id2 : cb.idTreniInArrivo) {
                            // A match needs both the same train ID and the same passage number;
                            // the same train at a different passage does not count.
                            if (id2.getIDTreno().equals(id.getIDTreno())&&id2.getPassaggio()==id.getPassaggio()) {
                                //se compare in arrivo in cb, cancello cb
                                io.getCorrespondenceStore().rimuoviCorrispondenza(cb.getIDCorrispondenza());
                                return true;
                            }
                        }
                        //oppure se id compare in partenza
                        for (TrenoPassaggioCorrispondenza id2 : cb.idTreniInPartenza) {
                            if (id2.getIDTreno().equals(id.getIDTreno())&&id2.getPassaggio()==id.getPassaggio()) {
                                //se compare in partenza in cb, cancello cb
                                io.getCorrespondenceStore().rimuoviCorrispondenza(cb.getIDCorrispondenza());
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (ErroreFamigliaNonValida e) {
            return false;
        }
    }

    //controlla se in un caso tipo
    // 72 -> 73
    // 73 -> 72
    // 72' -> 72'
    // 73' -> 73'
    // le linee verdi in entrambe le lunghe corrispondenze sono uguali e possono quindi essere ridotte al caso semplice
    private boolean controllaCaso2(DatiTrenoCorrispondente ca) {
        try {
            // Only train IDs are compared, not passages: 72 -> 73 and 73 -> 72 give equal sets
            // {72, 73} even though the passages differ.
            HashSet<TrenoRiferimento> treniChecker1=new HashSet<>();
            HashSet<TrenoRiferimento> treniChecker2=new HashSet<>();

            //costruisco una serie di set che mi permettano di fare il controllo
            for (TrenoPassaggioCorrispondenza t : ca.idTreniInArrivo) {
                treniChecker1.add(t.getIDTreno());
            }

            for (TrenoPassaggioCorrispondenza t : ca.idTreniInPartenza) {
                treniChecker2.add(t.getIDTreno());
            }

            //ora controllo se i due set sono uguali
            if (treniChecker1.equals(treniChecker2)) {
                //posso cancellare ca
                io.getCorrespondenceStore().rimuoviCorrispondenza(ca.getIDCorrispondenza());
                return true;
            }
            return false;
        } catch (ErroreFamigliaNonValida e) {
            return false;
        }
    }

    @Override
    public void dataRefreshed(FiltroTreni lf) {
    }

    @Override
    public void aggiornaBottoneSalva() {
    }

    private JButton jButton1;
}
