/*
 * Opens a frame that edits one IDatiComposizione in place. The constructor reads lookup lists from
 * interfacciaOrario, builds the controls, fills them through populateFields, and disables OK when
 * baseOggetto.scenario.editabile is false. Every description is read and written under the single
 * tipoCodice passed in. OK reaches saveComposition through CompositionOkListener. That method
 * writes the text fields, the selected rank and manager, and the part rows from trainPartsModel
 * back into datiComposizione, then calls close. Cancel and the window's close box both end in
 * close without writing anything, and close stores the window placement under the
 * "EditorComposizione" key before hiding and disposing the frame.
 */
package com.cymelia.editor;

import com.cymelia.core.operators.CompositionPartRepository;
import com.cymelia.core.operators.ElencoDescrizioni;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.fondamentali.stato.AutoComboBox;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.fondamentali.stato.EditableTable;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.table.TableColumn;

/**
 * Extends BaseFrame. The DocumentHandle close method is the single exit path used by OK, Cancel
 * and the close box.
 */
public class CompositionEditor2 extends BaseFrame implements DocumentHandle
{

    /**
     * Supplies the text bundle, the scenario.editabile flag that gates saving, and the stored
     * window placement read at construction.
     */
    private MainWindowController baseOggetto;
    /**
     * Text bundle taken from baseOggetto. Every caption, the title and the number warning are read
     * from it by key.
     */
    private ResourceBundle testi;

    private InterfacciaOrario interfacciaOrario;
    /**
     * Manager list: it fills jComboBoxGestore, and on save it maps the chosen description back to
     * a manager object.
     */
    private ElencoDescrizioni gestori;
    /**
     * Code type under which every description here is read and written: the composition name, rank
     * and manager entries, and the argument of the name label's MessageFormat pattern.
     */
    private IDatiTipoCodice tipoCodice;
    /**
     * Repository whose getAll list is handed to trainPartsModel, alongside the composition's own
     * parts, when the rows are loaded.
     */
    private CompositionPartRepository partiComposizione;
    /**
     * Edited in place, since saveComposition writes straight into it. cancelEdit sets it to null.
     */
    private IDatiComposizione datiComposizione;
    /**
     * Owns the part rows shown in jTablePezziTreno. Its pezziTreno list is what saveComposition
     * copies back, in row order.
     */
    private TrainPartsTableModel trainPartsModel;
    private JButton jButtonAnnulla;
    private JButton jButtonOK;
    private JComboBox<String> jComboBoxGestore;
    private JComboBox<String> jComboBoxRango;
    private JLabel jLabelGestore;
    private JLabel jLabelIDComposizione;
    private JLabel jLabelLunghezza;
    private JLabel jLabelNomeComposizione;
    private JLabel jLabelPostiASedere;
    private JLabel jLabelPostiInPiedi;
    private JLabel jLabelRango;
    private JLabel jLabelTempoRibattuta;
    private JScrollPane jScrollPane1;
    private JTable jTablePezziTreno;
    private JTextField jTextComposizione;
    private JTextField jTextLunghezza;
    private JTextField jTextNomeComposizione;
    private JTextField jTextPostiASedere;
    private JTextField jTextPostiInPiedi;
    private JTextField jTextTempoRibattuta;


    /**
     * Creates new form EditorComposizione
     */
    public CompositionEditor2()
    {
        initComponents();
    }

    public CompositionEditor2( MainWindowController baseOggetto, IDatiComposizione datiComposizione,
        InterfacciaOrario interfacciaOrario, IDatiTipoCodice tc )
    {

        // Returns before anything is assigned or built, so with a null composition the frame has
        // no components and no listeners.
        if( datiComposizione == null )
            return;

        this.baseOggetto = baseOggetto;
        this.datiComposizione = datiComposizione;
        this.testi = baseOggetto.bundle;
        this.interfacciaOrario = interfacciaOrario;
        // gestori and partiComposizione come from the same registry,
        // interfacciaOrario.getAnagrafica(), that later supplies the rank list.
        this.gestori = interfacciaOrario.getAnagrafica().getGestori();
        this.tipoCodice = tc;
        partiComposizione = interfacciaOrario.getAnagrafica().getPartiComposizione();

        // Created before initComponents, because initComponents installs it on jTablePezziTreno
        // with setModel, and JTable rejects a null model with IllegalArgumentException.
        trainPartsModel = new TrainPartsTableModel( testi, tipoCodice );
        initComponents();

        // Stabilisce posizione della finestra, titolo
        WindowPlacement.restoreWindow( this, baseOggetto.getCatalogData( "EditorComposizione" ) );

        // Overwrites the placeholder captions from initComponents with bundle texts. Each key used
        // here must exist in the bundle, or getString throws MissingResourceException.
        setTitle( testi.getString("EditorComposizione.titolo") );
        jButtonOK.setText( testi.getString( "Generic.OK" ) );
        jButtonAnnulla.setText( testi.getString( "Generic.Annulla" ) );
        jLabelIDComposizione.setText( testi.getString( "EditorComposizione.idComposizione" ) );
        // The pattern's {0} receives tipoCodice's description; for example, a pattern "Name ({0})"
        // with description "X" gives "Name (X)".
        jLabelNomeComposizione.setText(
            MessageFormat.format( testi.getString( "EditorComposizione.nomeComposizione" ),
                tipoCodice.getDescrizione() ) );
        jLabelRango.setText( testi.getString( "EditorComposizione.ranghi" ) );
        jLabelLunghezza.setText( testi.getString( "EditorComposizione.lunghezza" ) );
        jLabelGestore.setText( testi.getString( "EditorComposizione.gestore" ) );
        jLabelTempoRibattuta.setText( testi.getString( "EditorComposizione.tempoRibattuta" ) );
        jLabelPostiASedere.setText( testi.getString( "EditorComposizione.postiASedere" ) );
        jLabelPostiInPiedi.setText( testi.getString( "EditorComposizione.postiInPiedi" ) );

        // Column 1 of the parts table is edited through an AutoComboBox that starts from an empty
        // list. The same editor is registered with trainPartsModel through setCellOptionsSink
        // before populateFields calls setParts, so it is in place when the rows are loaded.
        LinkedList<String> lista = new LinkedList<>();
        AutoComboBox prodBox = new AutoComboBox( lista );
        AutoComboCellEditor editor = new AutoComboCellEditor( prodBox );
        // Index 1 is the table's second column, as created from trainPartsModel by initComponents.
        TableColumn col = jTablePezziTreno.getColumnModel().getColumn( 1 );
        col.setCellEditor( editor );
        trainPartsModel.setCellOptionsSink( editor );

        // Riempie i controlli
        populateFields();

        // Read-only scenarios keep the form viewable but disable OK. saveComposition checks the
        // same flag again, so a call by any other route also writes nothing.
        if( !baseOggetto.scenario.editabile )
            jButtonOK.setEnabled( false );
    }


    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jButtonOK = new JButton();
        jButtonAnnulla = new JButton();
        jLabelNomeComposizione = new JLabel();
        jTextNomeComposizione = new JTextField();
        jLabelIDComposizione = new JLabel();
        jTextComposizione = new JTextField();
        jLabelLunghezza = new JLabel();
        jTextLunghezza = new JTextField();
        jComboBoxRango = new JComboBox<>();
        jLabelTempoRibattuta = new JLabel();
        jLabelRango = new JLabel();
        jTextTempoRibattuta = new JTextField();
        jLabelGestore = new JLabel();
        jComboBoxGestore = new JComboBox<>();
        jScrollPane1 = new JScrollPane();
        // An EditableTable is used in place of a plain JTable, while the field keeps the JTable
        // type.
        jTablePezziTreno = new EditableTable();
        jLabelPostiASedere = new JLabel();
        jLabelPostiInPiedi = new JLabel();
        jTextPostiASedere = new JTextField();
        jTextPostiInPiedi = new JTextField();

        // DISPOSE_ON_CLOSE is paired with CompositionWindowAdapter: windowClosing calls close,
        // which saves the placement and disposes the frame.
        setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
        addWindowListener( new CompositionWindowAdapter( this ) );

        // Button and label texts set here are placeholders that the data constructor replaces from
        // the bundle.
        jButtonOK.setText( "jButton1" );
        // Each listener holds this frame and calls back into one of its package-private methods.
        jButtonOK.addActionListener( new CompositionOkListener( this ) );

        jButtonAnnulla.setText( "jButton1" );
        jButtonAnnulla.addActionListener( new CompositionCancelListener( this ) );

        jLabelNomeComposizione.setText( "jLabel1" );

        jLabelIDComposizione.setText( "IDComposizione" );

        // The ID is display-only; saveComposition never reads this field.
        jTextComposizione.setEditable( false );

        jLabelLunghezza.setText( "jLabel1" );

        // These are placeholder items. populateFields empties both combo boxes with removeAllItems
        // before filling them.
        jComboBoxRango.setModel( new DefaultComboBoxModel<>( new String[]{ "Item 1", "Item 2", "Item 3", "Item 4" } ) );

        jLabelTempoRibattuta.setText( "jLabel1" );

        jLabelRango.setText( "rng" );

        jLabelGestore.setText( "jLabel1" );

        jComboBoxGestore.setModel( new DefaultComboBoxModel<>( new String[]{ "Item 1", "Item 2", "Item 3", "Item 4" } ) );

        // The table shows and edits trainPartsModel directly, so edits in the grid change the rows
        // that saveComposition later copies.
        jTablePezziTreno.setModel( trainPartsModel );
        jScrollPane1.setViewportView( jTablePezziTreno );

        jLabelPostiASedere.setText( "SI cap" );

        jLabelPostiInPiedi.setText( "ST cap" );

        // Lays the controls out in one column: the full-width name field, combo boxes and table,
        // with OK and Cancel pushed to the two edges. jTextLunghezza and jTextTempoRibattuta share
        // a row, as do jTextPostiASedere and jTextPostiInPiedi, and the right-hand field of each
        // pair is trailing-aligned.
        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        layout.setHorizontalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( layout
            .createSequentialGroup().addContainerGap().addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addComponent( jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 0,
            Short.MAX_VALUE ).addComponent( jTextNomeComposizione ).addGroup( layout.createSequentialGroup().addComponent( jLabelLunghezza )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            .addComponent( jLabelTempoRibattuta ) )
            .addGroup( layout.createSequentialGroup().addComponent( jTextLunghezza, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, 35, Short.MAX_VALUE ).addComponent( jTextTempoRibattuta,
            GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE ) ).addComponent(
            jComboBoxRango, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            .addComponent( jComboBoxGestore, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            .addGroup( layout.createSequentialGroup().addComponent( jButtonOK )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            .addComponent( jButtonAnnulla ) ).addGroup( GroupLayout.Alignment.TRAILING, layout
            .createSequentialGroup().addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addComponent( jTextPostiASedere, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE )
            .addComponent( jLabelNomeComposizione ).addComponent( jLabelIDComposizione )
            .addComponent( jTextComposizione, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE )
            .addComponent( jLabelRango ).addComponent( jLabelGestore ).addComponent( jLabelPostiASedere ) )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addComponent( jTextPostiInPiedi, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE )
            .addComponent( jLabelPostiInPiedi, GroupLayout.Alignment.TRAILING ) ) ) ).addContainerGap() ) );
        // Top to bottom: ID, name, the two paired rows, rank, manager, the table, then the
        // buttons. Only the table can grow past its preferred height of 149, so extra window
        // height all goes to it.
        layout.setVerticalGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING ).addGroup( layout.createSequentialGroup()
            .addContainerGap().addComponent( jLabelIDComposizione ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).
            addComponent( jTextComposizione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( jLabelNomeComposizione ).addPreferredGap(
            LayoutStyle.ComponentPlacement.RELATED ).
            addComponent( jTextNomeComposizione, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addGroup( layout.createParallelGroup(
            GroupLayout.Alignment.BASELINE ).addComponent( jLabelLunghezza ).addComponent( jLabelTempoRibattuta ) )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
            .addComponent( jTextLunghezza, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
            .addComponent( jTextTempoRibattuta, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
            GroupLayout.PREFERRED_SIZE ) ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
            .addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE ).addComponent( jLabelPostiASedere )
            .addComponent( jLabelPostiInPiedi ) ).addPreferredGap( LayoutStyle.ComponentPlacement.RELATED )
            .addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
            .addComponent( jTextPostiASedere, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).
            addComponent( jTextPostiInPiedi, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ) )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( jLabelRango ).addPreferredGap
            ( LayoutStyle.ComponentPlacement.RELATED )
            .addComponent( jComboBoxRango, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE ).addPreferredGap
            ( LayoutStyle.ComponentPlacement.RELATED ).addComponent( jLabelGestore ).addPreferredGap(
            LayoutStyle.ComponentPlacement.RELATED ).
            addComponent( jComboBoxGestore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addComponent( jScrollPane1,
            GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE )
            .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED ).addGroup( layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
            .addComponent( jButtonAnnulla ).addComponent( jButtonOK ) ).addContainerGap() ) );

        // pack sizes the frame to the preferred layout, and the constructor then applies the
        // stored placement on top.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Copies the form back into datiComposizione and closes the window. An empty number field is
     * stored as null; one that does not parse shows a warning and the window stays open.
     */
    void saveComposition( ActionEvent evt )
    {
        // Read-only scenario: nothing is written and the window stays open.
        if( !baseOggetto.scenario.editabile )
            return;

        // Fields are written one by one into datiComposizione. If a later number fails to parse,
        // the name, rank and any earlier numbers are already changed when the warning appears and
        // the window stays open.
        try
        {
            // Prende il nome dalla casella di testo
            String nome = jTextNomeComposizione.getText();

            // Scrive il nuovo
            datiComposizione.setDescrizione( tipoCodice, nome );

            // Prende il rango selezionato
            for( IDatiRango datiRango : interfacciaOrario.getAnagrafica().getRanghi().getElenco() )
            {
                // Every rank whose description under tipoCodice equals the selected text is
                // assigned, so with duplicate descriptions the last one in getElenco wins. With no
                // match, the stored rank is left as it was.
                if( Objects.equals( jComboBoxRango.getSelectedItem(),
                    datiRango.getDescrizione( tipoCodice ) ) )
                {
                    datiComposizione.setRango( datiRango );
                }
            }

            // Prende la lunghezza
            try
            {
                // Empty text falls to the catch below and clears the field to null; any other
                // parse failure, such as a value outside the int range, is passed on to the warning.
                Integer lunghezza = Integer.parseInt( jTextLunghezza.getText() );
                datiComposizione.setLunghezza( lunghezza );
            }
            catch( Exception ex )
            {
                // The rethrown exception keeps its NumberFormatException type, so the outer catch
                // shows the warning.
                if( !jTextLunghezza.getText().trim().isEmpty() )
                    throw ex;
                datiComposizione.setLunghezza( null );
            }

            // Prende il tempo minimo di ribattuta
            try
            {
                // Integer.parseInt does not trim. " 12" is rejected, and because its trimmed text
                // is not empty, the warning is shown instead of storing 12.
                Integer tempo = Integer.parseInt( jTextTempoRibattuta.getText() );
                datiComposizione.setTempoMinimoDiInversione( tempo );
            }
            catch( Exception ex )
            {
                // Whitespace-only text counts as empty and clears the value.
                if( !jTextTempoRibattuta.getText().trim().isEmpty() )
                    throw ex;
                datiComposizione.setTempoMinimoDiInversione( null );
            }

            // Prende posti a sedere
            try
            {
                // Negative numbers parse and are stored, because none of these fields has a range
                // check.
                Integer posti = Integer.parseInt( jTextPostiASedere.getText() );
                datiComposizione.setPostiASedere( posti );
            }
            catch( Exception ex )
            {
                if( !jTextPostiASedere.getText().trim().isEmpty() )
                    throw ex;
                datiComposizione.setPostiASedere( null );
            }

            // Prende posti in piedi
            try
            {
                // Same rule as the other counts: blank text clears to null, and any other
                // unparseable text aborts the save with the warning.
                Integer posti = Integer.parseInt( jTextPostiInPiedi.getText() );
                datiComposizione.setPostiInPiedi( posti );
            }
            catch( Exception ex )
            {
                if( !jTextPostiInPiedi.getText().trim().isEmpty() )
                    throw ex;
                datiComposizione.setPostiInPiedi( null );
            }

            // populateFields always adds the "-" entry first, so the combo has a selection here.
            // "-" itself is passed to findByCodiceDescrizione like any other description.
            datiComposizione.setGestore( gestori.findByCodiceDescrizione(
                tipoCodice, jComboBoxGestore.getSelectedItem().toString() ) );

            // Scrive i pezzi
            datiComposizione.rimuoviPartiComposizione();
            // Parts are cleared first and then re-added with positions 0, 1, 2 and so on, in table
            // row order. A row removed from the table therefore disappears from the composition,
            // and reordering rows renumbers them.
            int ntreno = 0;
            for( IDatiParteComposizione dpc : trainPartsModel.pezziTreno )
            {
                datiComposizione.setParteComposizione( ntreno++, dpc );
            }

            // Esce
            close();
        }
        catch( NumberFormatException ex )
        {
            // Only NumberFormatException is caught here. Other runtime exceptions from the setters
            // leave the method with the window still open.
            Dialogs.showMessageWithType( this, testi.getString( "EditorComposizione.erroreNumero" ),
                "", JOptionPane.WARNING_MESSAGE );
        }
    }

    final void cancelEdit( ActionEvent evt )
    {
        // Dropping the reference means the form's contents are never written. This method leaves
        // the composition object itself untouched.
        datiComposizione = null;
        close();
    }

    /**
     * Closing from the window frame writes nothing, just like Cancel, except that datiComposizione
     * keeps its reference.
     */
    void handleWindowClosing( WindowEvent evt )
    {
        close();
    }

    private void populateFields()
    {

        // Ranghi
        jComboBoxRango.removeAllItems();
        // Keys are case-insensitive, so descriptions that differ only in case share one entry.
        // With "IC" then "ic", both appear in the combo, but the map keeps the key "IC" pointing
        // to the second rank.
        TreeMap<String, IDatiRango> mappaRango = new TreeMap<>( String.CASE_INSENSITIVE_ORDER );
        for( IDatiRango dr : interfacciaOrario.getAnagrafica().getRanghi().getElenco() )
        {
            // Ranks with no description under tipoCodice are left out of both the combo and the
            // map, so they cannot be shown or chosen.
            if( dr.getDescrizione( tipoCodice ) != null )
            {
                String nomeRango = dr.getDescrizione( tipoCodice );
                jComboBoxRango.addItem( nomeRango );
                mappaRango.put( nomeRango, dr );
            }
        }
        
        // Gestori
        jComboBoxGestore.removeAllItems();
        // The "-" entry comes first and is selected after the fill. It stands for no manager when
        // getGestore is null.
        jComboBoxGestore.addItem( "-" );
        for( String descrizioneGestore : gestori.getDescrizioniValide( tipoCodice ) )
            jComboBoxGestore.addItem( descrizioneGestore );

        // Pezzi treno
        trainPartsModel.setParts( datiComposizione.getPartiComposizione(), partiComposizione.getAll() );

        // Any exception stops the rest of the filling and is only printed, leaving later fields
        // empty.
        try
        {
            jTextComposizione.setText( Integer.toString( datiComposizione.getID() ) );
            jTextNomeComposizione.setText( datiComposizione.getDescrizione( tipoCodice ) );
            // A null value leaves its text field empty, which saveComposition turns back into
            // null.
            if( datiComposizione.getLunghezza() != null )
                jTextLunghezza.setText( Integer.toString( datiComposizione.getLunghezza() ) );
            if( datiComposizione.getPostiASedere() != null )
                jTextPostiASedere.setText( Integer.toString( datiComposizione.getPostiASedere() ) );
            if( datiComposizione.getPostiInPiedi() != null )
                jTextPostiInPiedi.setText( Integer.toString( datiComposizione.getPostiInPiedi() ) );
            if( datiComposizione.getTempoMinimoDiInversione() != null )
                jTextTempoRibattuta.setText( datiComposizione.getTempoMinimoDiInversione().toString() );

            // Rango
            String nomeRango = null;
            // Finds the combo text for the stored rank by ID. A rank missing from the map because
            // it has no description leaves nomeRango null and the combo on its first entry.
            for( Map.Entry<String, IDatiRango> dre : mappaRango.entrySet() )
            {
                if( datiComposizione.getRango() != null
                    && dre.getValue().getID() == datiComposizione.getRango().getID() )
                    nomeRango = dre.getKey();
            }
            // setSelectedItem on these non-editable combo boxes ignores a value that is not in the
            // list. An unknown rank or manager description therefore keeps the first entry
            // selected.
            if( nomeRango != null )
                jComboBoxRango.setSelectedItem( nomeRango );
            
            // Gestore
            if( datiComposizione.getGestore() == null )
                jComboBoxGestore.setSelectedItem( "-" );
            else
                jComboBoxGestore.setSelectedItem( datiComposizione.getGestore().getDescrizione( tipoCodice ) );

        }
        catch( Exception e )
        {
            System.out.println( "Errore lettura" );
        }
    }

    @Override
    public void save()
    {
    }

    @Override
    public void print()
    {
    }

    @Override
    public void close()
    {
        // Saves the placement under the same "EditorComposizione" key that the constructor read,
        // here through TrenoMain.defaultData rather than baseOggetto.
        WindowPlacement.saveWindowState( this, TrenoMain.defaultData.datiFinestre.get( "EditorComposizione" ) );
        this.setVisible( false );
        this.dispose();
    }
}
