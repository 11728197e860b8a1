/*
 * A modal dialog that edits formatted text held as a byte array. The bytes are parsed by the
 * pane's HTML editor kit and written back by getRtfData. The constructor builds a 400x300
 * placeholder layout, loads localized texts, and restores the saved placement under the
 * "SimpleRTFEdit" key. It then replaces the content with a scrolling editor pane and adds an edit
 * menu. Each way of closing, whether the window close button or close() through Ctrl+W, goes
 * through handleWindowClosing, which stores the placement before disposing the dialog.
 */
package com.cymelia.fondamentali;

import com.cymelia.main.TrenoMain;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTMLDocument;

public final class SimpleRtfEditDialog extends JDialog implements DocumentHandle {

    private ResourceBundle testi;

    private JEditorPane editPane;

    public SimpleRtfEditDialog(Frame parent, byte[] datiRtf) {
        super(parent, true);
        // initLayout has to run before restoreWindow, because restoreWindow packs the window and
        // takes the packed size as both minimum and default size; the 400x300 gap layout gives
        // that size.
        initLayout();
        try {
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) {
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        // The settings map is created when absent so that restoreWindow fills in defaults and
        // saveWindowState later has a map to write into; it returns without storing anything when
        // given null.
        if (TrenoMain.defaultData.windowSettings.get("SimpleRTFEdit") == null) {
            TrenoMain.defaultData.windowSettings.put("SimpleRTFEdit", new HashMap<>());
        }
        // This also registers the global Ctrl-shortcut listener and the Ctrl+S, Ctrl+P and Ctrl+W
        // bindings, because this dialog is a DocumentHandle.
        WindowPlacement.restoreWindow(this, TrenoMain.defaultData.windowSettings.get("SimpleRTFEdit"));
        setTitle(testi.getString("SimpleRTFEdit.titolo"));
        editPane = new JEditorPane("text/html", "");
        editPane.setMargin(new Insets(3, 5, 0, 0));
        setContentPane(new JScrollPane(editPane));
        // This replaces the DO_NOTHING_ON_CLOSE set in initLayout. WindowCloseListener still runs
        // handleWindowClosing first when the user closes the window.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setJMenuBar(createMenuBar());

        // Null input leaves the pane empty. The bytes are read into a fresh HTMLDocument, which is
        // then installed in the pane. If reading fails, the empty document stays.
        if (datiRtf != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(datiRtf);
                HTMLDocument doc = new HTMLDocument();
                editPane.getEditorKit().read(bais, doc, 0);
                bais.close();
                editPane.setDocument(doc);
            } catch (IOException | BadLocationException ex) {
            }
        }
    }

    private static KeyStroke ctrlKey(String key) {
        return KeyStroke.getKeyStroke("ctrl " + key);
    }

    private void initLayout() {
        // The close listener routes the close button through handleWindowClosing so the placement
        // is saved.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowCloseListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // These gaps only give the initial pack a preferred size of 400x300; the content pane is
        // replaced later in the constructor.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                );
        pack();
    }

    /**
     * The event argument is not read, which is why close() can pass null.
     */
    void handleWindowClosing(WindowEvent ev) {
        WindowPlacement.saveWindowState(this, TrenoMain.defaultData.windowSettings.get("SimpleRTFEdit"));
        dispose();
    }

    /**
     * Cut, copy and paste act on the focused text component; bold, italic and underline change the
     * style of the pane's selection. Labels come from testi, so the bundle must be loaded before
     * this runs.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        Action azione;
        JMenu menu = new JMenu(testi.getString("SimpleRTFEdit.modifica"));

        azione = new DefaultEditorKit.CutAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.taglia"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("X"));
        menu.add(azione);

        azione = new DefaultEditorKit.CopyAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.copia"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("C"));
        menu.add(azione);

        azione = new DefaultEditorKit.PasteAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.incolla"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("V"));
        menu.add(azione);

        menu.addSeparator();

        azione = new StyledEditorKit.BoldAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.grossetto"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("B"));
        menu.add(azione);

        azione = new StyledEditorKit.ItalicAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.corsivo"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("I"));
        menu.add(azione);

        azione = new StyledEditorKit.UnderlineAction();
        azione.putValue(Action.NAME, testi.getString("SimpleRTFEdit.sottolineato"));
        azione.putValue(Action.ACCELERATOR_KEY, ctrlKey("U"));
        menu.add(azione);

        menuBar.add(menu);
        return menuBar;
    }

    public byte[] getRtfData() {
        Document doc = editPane.getDocument();
        // An empty document yields null rather than an empty array, so passing the result back
        // into the constructor gives an empty pane again.
        if (doc.getLength() == 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The whole document, from offset 0 to its length, is written by the same HTML editor
            // kit that read it.
            editPane.getEditorKit().write(baos, doc, 0, doc.getLength());
            baos.close();
        } catch (IOException | BadLocationException ex) {
        }
        return baos.toByteArray();
    }

    /**
     * Stampa non supportata
     */
    @Override
    public void print() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Non fa nulla: il contenuto si legge con getRtfData()
     */
    @Override
    public void save() {
    }

    /**
     * Chiude il documento
     */
    @Override
    public void close() {
        // This saves the placement and disposes the dialog, just as the window close button does.
        handleWindowClosing(null);
        dispose();
    }

}
