/*
 * Lets the user pick a semicolon-separated CSV file and a code type, then creates new trains by
 * copying the stored path of existing families, shifted in time. On OK, jButtonOKActionPerformed
 * loads lookup tables into fields and feeds each line to processaLinea. processaLinea turns the
 * listed times into second offsets from the family's reference stop and groups them by family and
 * direction. scriviDati then writes one train per distinct offset inside a transaction. Window
 * placement, the chosen code type and the last directory are kept in the shared settings map under
 * "DuplicaFamiglieDaCSV".
 */
package com.cymelia.importazioni.csv;

import com.cymelia.editor.TrenoBase;
import com.cymelia.format.TimeFormatter;
import com.cymelia.periodicita.Service;
import com.cymelia.database.TimetableFactory;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.data.model.ErroreFamigliaNonValida;
import com.cymelia.data.model.FiltroTreni;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.modello.editor.ErroreGenerico;
import com.cymelia.modello.editor.ErroreOperazione;
import com.cymelia.fondamentali.SimpleFileFilter;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.combo.TipoCodiceComboBox;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiPercorsoArco;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.DatiPeriodicitaTreno;
import com.cymelia.strutture.IDatiCambioComposizioneFamiglia;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

/**
 * Passes itself to TimetableFactory.getInstance, which is why it implements AscoltatoreDati; both
 * listener methods have empty bodies.
 */
public class DuplicaFamiglieDaCSV extends BaseFrame implements AscoltatoreDati
{
    private TrenoBase trenoBase;
    private ResourceBundle testi;
    
    private TipoCodiceComboBox tipoCodiceModel;
    /**
     * Ids of all families, reloaded at each OK press; processaLinea scans it to find a family by
     * exact name.
     */
    private Set<Integer> setIdFamiglie;
    /**
     * Maps location names to ids for the code type selected when OK was pressed, so reference
     * station names in the CSV must be written in that code type.
     */
    private Map<String,Integer> mapNomiLocalita;
    /**
     * Holds the Service of every service id, so scriviDati can get the service of a family's first
     * periodicity entry without another query.
     */
    private Map<Integer,Service> periodicitaServizio;
    /**
     * Holds the family path per family id. processaLinea fetches each path once, and scriviDati
     * reuses it as the template for every copy.
     */
    private Map<Integer,LinkedList<DatiFamigliaPercorsoLocalita>> cachePercorsiFamiglia;
    
    /**
     * Holds new-train offsets in seconds, grouped by family and direction. The key's equality uses
     * only those two fields and the value is a set, so repeated lines for the same family merge
     * and a time listed twice yields one train.
     */
    private Map<FamigliaDirezione,HashSet<Integer>> datiDaScrivere;
    
    private InterfacciaOrario interfacciaOrario;
   
    /**
     * Builds only the widgets; interfacciaOrario, testi and tipoCodiceModel stay null here, so the
     * combo box receives a null model.
     */
    public DuplicaFamiglieDaCSV()
    {
        initComponents();
    }
    
    public DuplicaFamiglieDaCSV(TrenoBase trenoBase)
    {
        // interfacciaOrario must be set before tipoCodiceModel, which is built from its code
        // types. Both must be set before initComponents, which installs tipoCodiceModel in the
        // combo box.
        this.interfacciaOrario = TimetableFactory.getInstance(trenoBase, this);
        this.trenoBase = trenoBase;
        this.tipoCodiceModel = new TipoCodiceComboBox(interfacciaOrario.getTipiCodice().getElenco());
        
        initComponents();
        
        try
        {
            
            this.testi = ResourceBundle.getBundle("com.cymelia.importazioni.csv.testi", TrenoMain.lingua);
            // The process exits when the text bundle is missing or its VersioneProgramma text
            // differs from the running program version, so the labels below are set only with a
            // matching bundle.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) System.exit(0);
        }
        catch (java.util.MissingResourceException c)
        {
            System.exit(0);
        }
        
        setTitle(testi.getString("DuplicaFamiglieDaCSV.titolo"));
        
        
        jButtonOK.setText(testi.getString("Generic.OK"));
        jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
        jLabelTipoCodice.setText(testi.getString("Generic.tipoCodice"));
        jLabelFile.setText(testi.getString("DuplicaFamiglieDaCSV.file"));
        jButtonApri.setText(testi.getString("DuplicaFamiglieDaCSV.apri"));
        
        // Creates the settings map on first opening; jButtonApriActionPerformed and
        // formWindowClosing read it without a null check and rely on this.
        if (TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV")==null) TrenoMain.defaultData.values.put("DuplicaFamiglieDaCSV", new HashMap());
        Map impostazioni = TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV");
        WindowPlacement.restoreWindow(this, impostazioni);
        
        // If the stored code type id cannot be selected, for any reason, the exception is
        // swallowed and the combo keeps its default selection.
        if (impostazioni.containsKey("TipoCodice")) try{ tipoCodiceModel.selectById((Integer)impostazioni.get("TipoCodice")); }catch (Exception e){}
        
    }

    @SuppressWarnings("unchecked")
    private void initComponents()
    {

        jLabelFile = new JLabel();
        jTextFile = new JTextField();
        jButtonApri = new JButton();
        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jComboBoxTipiCodice = new JComboBox<IDatiTipoCodice>();
        jLabelTipoCodice = new JLabel();

        // Closing the window goes through formWindowClosing, so settings are saved before dispose.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent evt)
            {
                formWindowClosing(evt);
            }
        });

        jLabelFile.setText("jLabel1");

        jButtonApri.setText("jButtonApri");
        jButtonApri.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonApriActionPerformed(evt);
            }
        });

        jButtonOK.setText("jButtonOK");
        jButtonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonOKActionPerformed(evt);
            }
        });

        jButtonAnnulla.setText("jButtonAnnulla");
        jButtonAnnulla.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jButtonAnnullaActionPerformed(evt);
            }
        });

        jComboBoxTipiCodice.setModel(tipoCodiceModel);

        jLabelTipoCodice.setText("jLabel1");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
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
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 206, Short.MAX_VALUE)
                        .addComponent(jButtonAnnulla))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jLabelTipoCodice)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboBoxTipiCodice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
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
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonOK)
                    .addComponent(jButtonAnnulla))
                .addContainerGap())
        );

        pack();
    }

    private JButton jButtonAnnulla;
    private JButton jButtonApri;
    private JButton jButtonOK;
    private JComboBox<IDatiTipoCodice> jComboBoxTipiCodice;
    private JLabel jLabelFile;
    private JLabel jLabelTipoCodice;
    private JTextField jTextFile;

    /**
     * Saves the window position and the selected code type id into the settings map, then disposes
     * the window. The Annulla button calls this with a null event, which is never read.
     */
    final void formWindowClosing(WindowEvent evt)
    {
        Map impostazioni = TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV");
        WindowPlacement.saveWindowState(this,impostazioni);
        impostazioni.put("TipoCodice",tipoCodiceModel.getSelectedId());
        TimetableFactory.isEditable(this);
        this.dispose();
    }

    final void jButtonAnnullaActionPerformed(ActionEvent evt)
    {
        formWindowClosing(null);
    }

    final void jButtonApriActionPerformed(ActionEvent evt)
    {
         JFileChooser fileChooser1 = new JFileChooser();
         fileChooser1.setAcceptAllFileFilterUsed(false);
         fileChooser1.setDialogType(JFileChooser.OPEN_DIALOG);
         fileChooser1.setMultiSelectionEnabled(false);
         fileChooser1.setFileSelectionMode(javax.swing.JFileChooser.FILES_ONLY);
         fileChooser1.setFileFilter(new SimpleFileFilter("csv"));
         
        // Opens the chooser in the directory of the last chosen file, if any; only .csv files are
        // offered because the accept-all filter is turned off.
        if (TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV").get("Directory")!=null) fileChooser1.setCurrentDirectory((File)TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV").get("Directory"));
        
        int returnVal = fileChooser1.showOpenDialog(this);
             
        if (returnVal==JFileChooser.APPROVE_OPTION)
        {
            jTextFile.setText(fileChooser1.getSelectedFile().getPath());
            // Remembers the parent directory so the next chooser starts there.
            TrenoMain.defaultData.values.get("DuplicaFamiglieDaCSV").put("Directory", fileChooser1.getSelectedFile().getParentFile());
        }
    }

    final void jButtonOKActionPerformed(ActionEvent evt)
    {
        try {
            // Reads with the platform default charset, so family and station names must match in
            // that encoding. A missing file ends in the IOException branch, which shows the read
            // error dialog.
            BufferedReader file = new BufferedReader(new InputStreamReader(new FileInputStream(jTextFile.getText())));
            
            int idTipoCodice = tipoCodiceModel.getSelectedId();
            // Every lookup table and accumulator is rebuilt on each press, so offsets from an
            // earlier file do not carry over to a later one.
            setIdFamiglie = interfacciaOrario.getFamiglie().getIdFamiglie();
            mapNomiLocalita = interfacciaOrario.getLocalita().getMappaNomi(idTipoCodice);
            periodicitaServizio = new HashMap<Integer,Service>();
            for (int id : interfacciaOrario.getServizi().getMappaIdServizi().values())
            {
                periodicitaServizio.put(id, interfacciaOrario.getServizi().getServizio(id));
            }
            datiDaScrivere = new HashMap<FamigliaDirezione,HashSet<Integer>>();
            cachePercorsiFamiglia = new HashMap<Integer, LinkedList<DatiFamigliaPercorsoLocalita>>();
            
            String linea = file.readLine();
            while (linea!=null)
            {
                processaLinea(linea);
                linea = file.readLine();
            }
            file.close();
            
            // Writing starts only after the whole file has been read, so all lines for a family
            // are merged and sorted before trains are numbered.
            scriviDati();
        }
        catch (IOException e)
        {
            //AL LETTURA FALLITA
            Dialogs.showMessageWithType(this,"Errore lettura file","", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }
    
    /**
     * Skips a line if it has fewer than four fields, an unknown family or station, a station
     * absent from the path, or a reference stop without times. The last four cases print a console
     * message. Every valid time on the line becomes an offset stored in datiDaScrivere.
     */
    private void processaLinea(String linea)
    {
        //FORMATO
        //NOME FAMIGLIA
        //DIREZIONE
        //STAZIONE DI RIFERIMENTO
        //ORARIO
        String[] campi = linea.split(";");
        if (campi.length<4) return;
        String nomeFamiglia = campi[0].trim();
        // Any direction other than "A", compared case-insensitively, counts as the reverse
        // direction.
        boolean direzioneANormale = campi[1].trim().equalsIgnoreCase("A");
        String stazioneRiferimento = campi[2].trim();
        TimeFormatter formato = new TimeFormatter("HH:mm:ss");
        
        Integer idFamiglia = null;
        // Scans every family and compares names exactly; if several families share the name, the
        // last one iterated wins.
        for (int id : setIdFamiglie)
        {
            if (interfacciaOrario.getFamiglie().getNome(id).equals(nomeFamiglia)) idFamiglia = id;
        }
        if (idFamiglia==null)
        {
            System.out.println("Errore: famiglia "+nomeFamiglia+" non trovata");
            return;
        }
        
        Integer idStazioneRiferimento = mapNomiLocalita.get(stazioneRiferimento);
        if (idStazioneRiferimento==null)
        {
            System.out.println("Errore: stazione "+stazioneRiferimento+" non trovata");
            return;
        }
        
        LinkedList<DatiFamigliaPercorsoLocalita> percorso = cachePercorsiFamiglia.get(idFamiglia);
        if (percorso==null)
        {
            percorso = interfacciaOrario.getFamiglie().getPercorso(idFamiglia);
            cachePercorsiFamiglia.put(idFamiglia, percorso);
        }
        
        // The loop does not stop at the first match, so if the station appears twice in the path
        // the last occurrence becomes the reference.
        int i = 0;
        int indiceStazioneRiferimento = -1;
        for (DatiFamigliaPercorsoLocalita via : percorso)
        {
            if (idStazioneRiferimento==via.idLocalita) indiceStazioneRiferimento = i;
            i++;
        }
        if (indiceStazioneRiferimento==-1)
        {
            System.out.println("Errore: stazione "+stazioneRiferimento+" non presente nel percorso");
            return;
        }
        
        // gli orari del file sono resi relativi alla partenza (o all'arrivo, se manca la partenza) dalla stazione di riferimento
        Integer oraStazioneRiferimento = percorso.get(indiceStazioneRiferimento).oraPartenza;
        if (oraStazioneRiferimento==null) oraStazioneRiferimento = percorso.get(indiceStazioneRiferimento).oraArrivo;
        if (oraStazioneRiferimento==null)
        {
            System.out.println("Errore: stazione "+stazioneRiferimento+" senza orario nel percorso");
            return;
        }
        
        // Only idFamiglia and direzioneNormale decide which existing entry this key matches. The
        // other fields come from whichever line first created the entry.
        FamigliaDirezione key = new FamigliaDirezione();
        key.idFamiglia=idFamiglia;
        key.idClassifica=interfacciaOrario.getFamiglie().getIdClassifica(idFamiglia);
        // The composition given to the new trains is the one from the family's first composition
        // change.
        key.composizione=interfacciaOrario.getFamiglie().getCambiComposizione(idFamiglia).iterator().next().getComposizione();
        key.idCollezione=interfacciaOrario.getFamiglie().getIdCollezione(idFamiglia);
        key.descrizione=interfacciaOrario.getFamiglie().getNome(idFamiglia);
        key.direzioneNormale = direzioneANormale;
        
        HashSet<Integer> orari = datiDaScrivere.get(key);
        if (orari==null)
        {
            orari = new HashSet<Integer>();
            datiDaScrivere.put(key, orari);
        }

        // Times start at the fourth field; each becomes seconds of day minus the reference time.
        // For example, a reference departure of 08:00:00 (28800) and a field of 09:30:00 (34200)
        // give an offset of 5400, while 06:00:00 gives -7200. An unparseable field is reported and
        // skipped, and the other fields on the line are still used.
        i=3;
        while (i<campi.length)
        {
            try {
                orari.add(formato.parseSecondOfDay(campi[i].trim())-oraStazioneRiferimento);
            } catch (ParseException e) {
                System.out.println("Campo ora di formato errato");
            }
            
            i++;
        }
        
    }
    
    /**
     * Writes everything collected in one transaction. For each family and direction, offsets are
     * sorted and each one becomes a new train with the family's classification, collection and
     * composition, plus a copy of its path shifted by the offset. Failures of type
     * ErroreFamigliaNonValida or ErroreOperazione are shown in an error dialog.
     */
    private void scriviDati()
    {
        try {
            interfacciaOrario.getTransazione().inizia();
            
            for (Map.Entry<FamigliaDirezione, HashSet<Integer>> set : datiDaScrivere.entrySet())
            {
                FamigliaDirezione key = set.getKey();
                LinkedList<Integer> times = new LinkedList<Integer>(set.getValue());
                // Sorting makes the numbering follow time: the smallest offset gets suffix .A1,
                // the next .A2, and so on.
                Collections.sort(times);
                
                LinkedList<DatiFamigliaPercorsoLocalita> percorso = cachePercorsiFamiglia.get(key.idFamiglia);
                
                LinkedList<DatiPeriodicitaFamiglia> famigliePeriodicita = interfacciaOrario.getFamiglie().getPeriodicita(key.idFamiglia);
                // A family with no periodicity gets no copies; otherwise the new trains get only
                // the service of its first periodicity entry.
                if (famigliePeriodicita.isEmpty()) continue;
                
                Service servizio = periodicitaServizio.get(famigliePeriodicita.getFirst().idServizio);
                
                if (key.direzioneNormale)
                {
                    int i=1;
                    for (int offsetTempo : times)
                    {
                        TrenoRiferimento idTreno = interfacciaOrario.getTreni().nuovoTreno();
                        interfacciaOrario.getTreni().setIdClassifica(idTreno, key.idClassifica);
                        interfacciaOrario.getTreni().setIdCollezione(idTreno, key.idCollezione);
                        // The train number is the family name plus ".A" and the position in sorted
                        // order; for example, three offsets for family X give X.A1, X.A2 and X.A3.
                        interfacciaOrario.getTreni().setNumeroTreno(idTreno, key.descrizione+".A"+i);
                        
                        LinkedList<DatiPercorsoLocalita> nuovoPercorso = new LinkedList<DatiPercorsoLocalita>();
                        for (DatiFamigliaPercorsoLocalita via : percorso)
                        {
                            DatiPercorsoLocalita daAggiungere = new DatiPercorsoLocalita();
                            
                            //BINARIO
                            daAggiungere.idBinarioPiazzamento = via.getPiazzamento1();
                            daAggiungere.idLocalita = via.idLocalita;
                            // Adding 86400 before the modulo keeps results inside one day even for
                            // negative offsets; null times stay null. For example, a stop at 00:30
                            // (1800) with offset -7200 gives (1800-7200+86400)%86400 = 81000,
                            // which is 22:30. A stop at 23:00 (82800) with offset 5400 gives 1800,
                            // which is 00:30.
                            daAggiungere.oraArrivo = via.oraArrivo==null ? null : (via.oraArrivo + offsetTempo + 86400) % 86400;
                            daAggiungere.oraPartenza = via.oraPartenza==null ? null : (via.oraPartenza + offsetTempo + 86400) % 86400;
                            daAggiungere.passaggio = via.passaggio;
                            daAggiungere.tipoPassaggio = via.tipoPassaggio;
                            
                            // An arc record is created only when the family stop has one; it
                            // copies the arc id and the stop's passaggio value.
                            if (via.datiFamigliaPercorsoArco!=null)
                            {
                                daAggiungere.datiPercorsoArco = new DatiPercorsoArco();
                                daAggiungere.datiPercorsoArco.idArco = via.datiFamigliaPercorsoArco.idArco;
                                daAggiungere.datiPercorsoArco.passaggio = via.passaggio;
                           }
                            
                            nuovoPercorso.add(daAggiungere);
                        }
                        
                        interfacciaOrario.getTreni().setPercorso(idTreno, nuovoPercorso);
                        
                        // Each new train gets exactly one periodicity entry, which links it to the
                        // family's service and has daPassaggio set to 1.
                        DatiPeriodicitaTreno daAggiungereTreno = new DatiPeriodicitaTreno();
                        daAggiungereTreno.daPassaggio=1;
                        daAggiungereTreno.idTreno=idTreno;
                        daAggiungereTreno.idServizio = servizio.getId();
                        
                        LinkedList<DatiPeriodicitaTreno> compatibilita = new LinkedList<DatiPeriodicitaTreno>();
                        compatibilita.add(daAggiungereTreno);
                        interfacciaOrario.getTreni().setPeriodicita(idTreno, compatibilita);
                        
                        interfacciaOrario.getTreni().setComposizione(idTreno, key.composizione);
                        
                        
                        i++;
                    }
                }
                else
                {
                    interfacciaOrario.getTransazione().chiudi();
                    throw new RuntimeException("Not supported yet");
                }
                
                
            }
            
            // The transaction is closed only after every collected entry has been written.
            interfacciaOrario.getTransazione().chiudi();
        } 
        catch (ErroreFamigliaNonValida | ErroreOperazione e) 
        {
            Dialogs.showMessageWithType(this,e.getMessage(),"", Dialogs.ERROR_MESSAGE_TYPE);
        }
    }    

    //UNUSED (no refresh for this form)
    @Override
    public void dataRefreshed(FiltroTreni filtro)
    {
    }
    
    @Override
    public void aggiornaBottoneSalva()
    {
    }
}
