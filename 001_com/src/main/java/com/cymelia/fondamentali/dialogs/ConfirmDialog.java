/*
 * Builds an undecorated Swing dialog with a title, a message capped at 40 lines, an optional text
 * field and OK, Yes, No, Cancel and Copy buttons labelled from a localized bundle or in English.
 * Each constructor runs configure, which fills the texts, applies theme fonts and colors, centers
 * the window, binds Escape and Enter and rounds the corners. configureButtons and
 * applyMessageStyle pick the visible buttons and the background. The button listeners, the field's
 * Enter listener and window closing can lead to onOk, onNo or onCancel, which store intValue and
 * stringValue and then dispose. With translucency, setVisible and dispose start fade tasks.
 */
package com.cymelia.fondamentali.dialogs;

import com.google.common.base.Splitter;
import com.cymelia.fondamentali.PlaceholderTextField;
import com.cymelia.main.TrenoMain;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Undecorated option dialog with title, message, optional input field and
 * buttons, shown and closed with a fade where translucency is supported.
 */

public class ConfirmDialog extends JDialog {
    
    /**
     * Messages with this many lines or more are cut to this many, and the last kept line becomes
     * an omission note; see truncateLines.
     */
    private static final int MAX_MSG_LINES = 40;
    private ResourceBundle testi;
    /**
     * Result code set by onOk, onNo or onCancel; it stays 0 until one of them runs.
     */
    private int intValue;
    /**
     * Text of the input field, set only when onOk confirms an input dialog; every other outcome
     * leaves or resets it to null.
     */
    private String stringValue = null;
    private boolean isInput;
    private boolean customLaF;
    float alpha = 0;                                                            //Fade-in
    /**
     * Opacity a fade-out starts from: dispose sets alpha to this value before starting the
     * FadeOutTask.
     */
    double maxAlpha = 0.9;
    private double ms = 0;
    double maxMs = 60;
    double deltat = 5;
    /**
     * Fade tasks created by setVisible and dispose; dispose stops a still-running openTimer once
     * the fade-out has started.
     */
    private FadeInTask openTimer;
    private FadeOutTask closeTimer;
    private JComponent inputComponent;
    /**
     * Original untruncated message; the label shows the truncated, padded and HTML-wrapped form,
     * while onCopy copies this one.
     */
    private String plainMessage;
    /**
     * When set, onCopy copies this text instead of plainMessage.
     */
    private String clipboardMessage;
    /**
     * Stopped by onOkWithCallback before confirming, so only OK clicks and Enter in the field stop
     * it, not the Yes button.
     */
    private Stoppable mouseMovedListener;      
    JButton jButtonAnnulla;
    private JButton jButtonCopia;
    JButton jButtonNo;
    JButton jButtonOk;
    JButton jButtonSi;
    private JLabel jLabelMessaggio;
    private JLabel jLabelTitolo;
    private PlaceholderTextField placeHolderTextField;
    
    /**
     * Creates new form ConfirmDialog
     * @param parent A parent Frame, possibly null.
     * @param isMessageDialog Whether the dialog is modal.
     */
        
    protected ConfirmDialog(Frame parent, boolean isMessageDialog)
    {
        // Delegates with no title, message or initial value and no input field; the Frame-typed
        // parent selects the Frame overload.
        this(parent, isMessageDialog, null, null, false, null);
    }
    
    /**
     * Creates a dialog, optionally with an input field.
     * 
     * @param parent A parent Dialog, possibly null.
     * @param isMessageDialog Whether the dialog is modal.
     * @param title The title of the dialog.
     * @param message The message for displaying the label.
     * @param isInput true for a text field, false if not
     * @param initialValue Initial value of the input field.
     */
    
    protected ConfirmDialog(Dialog parent, boolean isMessageDialog,
            String title, String message, boolean isInput, Object initialValue)
    {
        super(parent, isMessageDialog);
        configure(parent, isMessageDialog, title, message, isInput, initialValue);
    }
    
    protected ConfirmDialog(Frame parent, boolean isMessageDialog, 
            String title, String message, boolean isInput, Object initialValue)
    {
        super(parent, isMessageDialog);
        configure(parent, isMessageDialog, title, message, isInput, initialValue);
    }

    protected ConfirmDialog(Dialog parent, boolean isMessageDialog, String title,
            String message, int messageType, int optionType, Object[] optionNames) 
    {
        super(parent, isMessageDialog);
        configure(parent, isMessageDialog, title, message, false, null);
    }    

    protected ConfirmDialog(Frame parent, boolean isMessageDialog, String title,
            String message, int messageType, int optionType, Object[] optionNames)
    {
        super(parent, isMessageDialog);
        configure(parent, isMessageDialog, title, message, false, null);
        // Custom labels are applied after configure, so they override the bundle or English
        // defaults. Arrays shorter than the option type needs leave all defaults, and elements
        // must be Strings or the cast throws ClassCastException. For example, YES_NO_CANCEL with
        // Save, Discard, Back labels Yes, No and Cancel; OK_CANCEL labels the Yes button, not OK.
        if (optionNames != null)
            switch (optionType) {
                case Dialogs.YES_NO_OPTION_TYPE:
                    if (optionNames.length > 1){
                        jButtonSi.setText((String)optionNames[0]);
                        jButtonNo.setText((String)optionNames[1]);
                    }
                    break;
                case Dialogs.YES_NO_CANCEL_OPTION_TYPE:
                    if (optionNames.length > 2) {
                        jButtonSi.setText((String)optionNames[0]);
                        jButtonNo.setText((String)optionNames[1]);
                        jButtonAnnulla.setText((String)optionNames[2]);
                    }
                    break;
                case Dialogs.OK_CANCEL_OPTION_TYPE:
                    if (optionNames.length > 1) {
                        jButtonSi.setText((String)optionNames[0]);
                        jButtonAnnulla.setText((String)optionNames[1]);
                    }
                    break;
                case Dialogs.INPUT_TYPE:
                    if (optionNames.length > 1) {
                        jButtonOk.setText((String)optionNames[0]);
                        jButtonAnnulla.setText((String)optionNames[1]);
                    }
                    break;
                default :
                    break;
            }
    }
    
    public void setClipboardMessage(String s) {
        clipboardMessage = s;
    }
    
    /**
     * Shared setup for every constructor; it runs right after super and creates the components
     * through initComponents, so nothing may touch the buttons, labels or field before it.
     */
    private void configure(Component parent, boolean isMessageDialog, 
            String title, String message, boolean isInput, Object initialValue)
    {
        this.isInput = isInput;
        plainMessage = message;
        // Truncation happens before padding and HTML wrapping, so the 40-line limit counts the raw
        // newlines of the message.
        String trunc = truncateLines(message);
        customLaF = TrenoMain.isLightOrDarkTheme();
        boolean isOpenJdk = System.getProperty("java.vm.name").toLowerCase().contains("openjdk");
        
        if (customLaF)
            getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        
        // Each text gets one space, then one more per 50 characters of its growing length, since
        // the bound is re-read each loop: a 120-character title becomes 121, then 122 and 123, and
        // stops because 123/50 is 2 and two spaces were added.
        if (isOpenJdk) {                                                        // On OpenJDK, pad the texts with extra spaces
            if (title != null) {
                title += " ";
                for (int i=0; i<title.length()/50; i++)
                    title += " ";
            }
            if (trunc != null) {
                trunc += " ";
                for (int i=0; i<trunc.length()/50; i++)
                    trunc += " ";
            }
        }
            
        if (trunc != null && trunc.contains("\n"))
            trunc = "<html>" + trunc.replace("\n", "<br/>") + "</html>";               // A JLabel does not support embedded \n linebreaks
        
        // setUndecorated must precede initComponents, whose pack makes the window displayable; AWT
        // rejects a decoration change on a displayable window with IllegalComponentStateException.
        setUndecorated(true);
        initComponents();
        setModal(isMessageDialog);
        // Runs after initComponents so the text field exists; a null initial value leaves the
        // field empty.
        setInputValue(initialValue);
        try{
            // Any failure to load the bundle or its version key, and a version that differs from
            // the running program's, leaves testi null so the English labels below are used.
            testi = ResourceBundle.getBundle("com.cymelia.fondamentali.testi", TrenoMain.lingua);
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma))
                testi = null;                                           //La risorsa esiste ma non è aggiornata
        } catch (Exception e) {
            testi = null;
        }
        
        // With the custom look and feel the title is drawn in the label; otherwise it becomes the
        // window title and the label stays hidden.
        jLabelTitolo.setVisible(title != null && customLaF);
        if (!customLaF && title != null)
            setTitle(title);
        jLabelMessaggio.setVisible(trunc != null);
        
        if (title != null)
            jLabelTitolo.setText(title);
        if (trunc != null)
            jLabelMessaggio.setText(trunc);
        // For a non-input dialog the field is removed after setInputValue has already filled it;
        // onOk reads it only when isInput is true.
        if (!isInput)
            this.remove(placeHolderTextField);
        
        if (testi != null) {
            jButtonAnnulla.setText(testi.getString("Generic.Annulla"));
            jButtonSi.setText(testi.getString("Generic.Si"));
            jButtonNo.setText(testi.getString("Generic.No"));
            jButtonOk.setText(testi.getString("Generic.OK"));
            jButtonCopia.setText(testi.getString("Generic.Copia"));
        }
        else {
            jButtonAnnulla.setText("Cancel");
            jButtonSi.setText("Yes");
            jButtonNo.setText("No");
            jButtonOk.setText("OK");
            jButtonCopia.setText("Copy to clipboard");
        }
        
        // Fonts and colors come from the custom theme's UIManager keys, so they apply only with
        // it; applyMessageStyle may later replace this background.
        if (customLaF) {
            jLabelTitolo.setFont(UIManager.getFont("TrenoOptionPane.fontTitolo"));
            jLabelMessaggio.setFont(UIManager.getFont("TrenoOptionPane.fontMessaggio"));
            setBackgroundColor(UIManager.getColor("nimbusLightBackground"));
            jLabelTitolo.setForeground(UIManager.getColor("TrenoOptionPane.coloreTitolo"));
            jLabelMessaggio.setForeground(UIManager.getColor("TrenoOptionPane.coloreMessaggio"));
        }

        // pack must come before centering and setShape, which both use the final width and height.
        pack();
        if (parent==null) {
            GraphicsDevice gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
            GraphicsConfiguration[] configs = gs.getConfigurations();
            int monitorNr = 0;                                                  //Primary
            if(monitorNr < configs.length){
                Rectangle bounds = configs[monitorNr].getBounds();
                // Centers on the first configuration of the default screen: bounds 0,0,1920x1080
                // and a 400x200 dialog give x 760 and y 440.
                int x = bounds.x + bounds.width / 2 - this.getWidth() / 2;
                int y = bounds.y + bounds.height / 2 - this.getHeight() / 2;
                setLocation (x, y);
            }
        }
        else
            setLocationRelativeTo(parent);                                      //Center on parent
        bindKeys();
        GraphicsDevice gd = DisplayUtil.getGraphicsDevice(this);
        // The rounded shape is fixed to the size at this point, with 10-pixel corner arcs, and is
        // set only where per-pixel transparency is supported.
        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT))
            this.setShape(new RoundRectangle2D.Double(0, 0, this.getWidth(), this.getHeight(), 10, 10));    //Rounded corners
    }
    
    /**
     * Splits on newline with Guava's Splitter, so a trailing newline yields an empty last line
     * that counts toward the limit.
     */
    private static String truncateLines(String message) {
        if (message == null)
            return null;
        List<String>lines = Splitter.on("\n").splitToList(message);
        // With 45 lines, index 39 becomes "... 5 other lines omitted." and only the first 40
        // entries are kept: 39 original lines and the note.
        if (lines.size() >= MAX_MSG_LINES) {
            List<String>tmp = new ArrayList<>(lines);
            tmp.set(MAX_MSG_LINES-1, "... " + (tmp.size()-MAX_MSG_LINES) + " other lines omitted.");
            lines = tmp.subList(0, MAX_MSG_LINES);
        }
        return String.join("\n", lines);
    }
        
    public void setMouseMovedListener(Stoppable l) {
        mouseMovedListener = l;
    }
    
    @Override
    public void setVisible(boolean b) {
        // Opacity is zeroed before showing so the window does not appear at full opacity before
        // the fade-in starts.
        GraphicsDevice gd = DisplayUtil.getGraphicsDevice(this);
        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            this.setOpacity(0);
        }
        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            // The task starts before super.setVisible because, for a modal dialog,
            // setVisible(true) blocks until the dialog goes away.
            openTimer = new FadeInTask(this, this);
            openTimer.start();
            super.setVisible(b);
        }
        else
            super.setVisible(b);
    }
    
    @Override
    public void dispose() {
        GraphicsDevice gd = DisplayUtil.getGraphicsDevice(this);
        final ConfirmDialog that = this;
        // With translucency, super.dispose is not called here and the FadeOutTask receives the
        // dialog; disposeWindow is the other route to the real dispose. Without translucency the
        // window is disposed at once.
        if (gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)){
            closeTimer = new FadeOutTask(this, that);
            // alpha is reset so the fade-out starts from 0.9 even if a fade-in never reached it.
            alpha = (float)maxAlpha;
            closeTimer.start();
            if (openTimer != null)                                              //Stop a fade-in that may still be running
                openTimer.stop();
        }
        else
            super.dispose();
    }
    
    /**
     * A non-null value is shown through toString and fully selected, so typing replaces it.
     */
    void setInputValue(Object initialValue)
    {
        if (initialValue == null)
            placeHolderTextField.setText("");
        else {
            placeHolderTextField.setText(initialValue.toString());
            placeHolderTextField.selectAll();
        }
    }
    
    private void setBackgroundColor(Color col)
    {
        getContentPane().setBackground(col);
    }
    
    /**
     * Sets the background by message type; an unknown type keeps the current background. Copy is
     * shown only for error, warning and question messages and hidden for all others.
     */
    protected void applyMessageStyle(int messageType)
    {
        switch (messageType)
        {
            case Dialogs.PLAIN_MESSAGE_TYPE:
                setBackgroundColor(UIManager.getColor("TrenoOptionPane.sfondoPlainMessage"));
                break;
            case Dialogs.ERROR_MESSAGE_TYPE:
                setBackgroundColor(UIManager.getColor("TrenoOptionPane.sfondoErrorMessage"));
                break;
            case Dialogs.INFORMATION_MESSAGE_TYPE:
                setBackgroundColor(UIManager.getColor("TrenoOptionPane.sfondoInformationMessage"));
                break;
            case Dialogs.WARNING_MESSAGE_TYPE:
                setBackgroundColor(UIManager.getColor("TrenoOptionPane.sfondoWarningMessage"));
                break;
            case Dialogs.QUESTION_MESSAGE_TYPE:
                setBackgroundColor(UIManager.getColor("TrenoOptionPane.sfondoQuestionMessage"));
                break;               
        }
        jButtonCopia.setVisible(messageType == Dialogs.ERROR_MESSAGE_TYPE || messageType == Dialogs.WARNING_MESSAGE_TYPE || messageType == Dialogs.QUESTION_MESSAGE_TYPE);
    }
    
    /**
     * Shows exactly the buttons for optionType: YES_NO shows Yes and No, YES_NO_CANCEL adds
     * Cancel, OK_CANCEL shows Yes and Cancel, INPUT shows OK and Cancel. Copy is left to
     * applyMessageStyle, and any value not listed throws IllegalArgumentException.
     */
    protected void configureButtons(int optionType)
    {
        switch (optionType) {

            case Dialogs.YES_NO_OPTION_TYPE:
                jButtonOk.setVisible(false);
                jButtonSi.setVisible(true);
                jButtonNo.setVisible(true);
                jButtonAnnulla.setVisible(false);
                break;

            case Dialogs.YES_NO_CANCEL_OPTION_TYPE:
                jButtonOk.setVisible(false);
                jButtonSi.setVisible(true);
                jButtonNo.setVisible(true);
                jButtonAnnulla.setVisible(true);
                break;

            case Dialogs.OK_CANCEL_OPTION_TYPE:
                jButtonOk.setVisible(false);
                jButtonSi.setVisible(true);
                jButtonNo.setVisible(false);
                jButtonAnnulla.setVisible(true);
                break;

            case Dialogs.INPUT_TYPE:
                jButtonOk.setVisible(true);
                jButtonSi.setVisible(false);
                jButtonNo.setVisible(false);
                jButtonAnnulla.setVisible(true);
                break;

            // YES_RESULT as an option type shows OK alone, and CANCEL_RESULT shows Cancel alone.
            case Dialogs.YES_RESULT:
                jButtonOk.setVisible(true);
                jButtonSi.setVisible(false);
                jButtonNo.setVisible(false);
                jButtonAnnulla.setVisible(false);
                break;                
                
            case Dialogs.CANCEL_RESULT:
                jButtonOk.setVisible(false);
                jButtonSi.setVisible(false);
                jButtonNo.setVisible(false);
                jButtonAnnulla.setVisible(true);
                break;
                
            default:
                throw new IllegalArgumentException("optionType not valid: " + optionType);
        }
    }

    @Override
    public void paint(Graphics g){
        // Antialiasing is set on the Graphics before the normal window paint runs.
        if (g instanceof Graphics2D)
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g);
    }
    
    /**
     * @return 11 for OK or Yes, 12 for No, 13 for Cancel, 0 if no button 
     * was pressed.
     */
    
    protected int getIntValue()
    {
        return intValue;
    }
    
    /**
     * @return The text of the input field when an input prompt is confirmed,
     * null otherwise.
     */
    
    protected String getStringValue()
    {
        return stringValue;
    }

    /**
     * Inizializza i componenti.
     */
    
    private void initComponents() {

        jButtonAnnulla = new JButton();
        jButtonSi = new JButton();
        jButtonOk = new JButton();
        jButtonNo = new JButton();
        placeHolderTextField = new PlaceholderTextField();
        jLabelMessaggio = new JLabel();
        jLabelTitolo = new JLabel();
        jButtonCopia = new JButton();

        // Closing the window does nothing by default; WindowClosingListener decides what happens
        // through onWindowClosing.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowClosingListener(this));

        // The placeholder texts here are overwritten by configure, except that a null title or
        // message keeps its placeholder in a label that is then hidden.
        jButtonAnnulla.setText("jButton1");
        // Cancel goes to onCancel, Yes straight to onOk, OK through onOkWithCallback, No to onNo
        // and Enter in the field to onEnter.
        jButtonAnnulla.addActionListener(new CancelListener(this));

        jButtonSi.setText("jButton3");
        jButtonSi.addActionListener(new YesListener(this));

        jButtonOk.setText("jButton2");
        jButtonOk.addActionListener(new OkListener(this));

        jButtonNo.setText("jButton1");
        jButtonNo.addActionListener(new NoListener(this));

        placeHolderTextField.addActionListener(new EnterListener(this));

        jLabelMessaggio.setText("This is a very long and very articulated message.");

        jLabelTitolo.setText("This is a title");

        jButtonCopia.setText("Copy to clipboard");
        jButtonCopia.addActionListener(new DelegatingActionListener(this));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, title, message and field are indented 30 pixels, the labels followed by a
        // 96-pixel gap and the field by 30. Below, OK, Yes, No and Cancel sit left to right, with
        // Copy pushed to the right edge by a stretching gap.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(30, 30, 30).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(placeHolderTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(30, 30, 30)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabelTitolo).addComponent(jLabelMessaggio)).addGap(96, 96, 96)))).addGroup(layout.createSequentialGroup().addComponent(jButtonOk).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonSi).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonNo).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jButtonAnnulla).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jButtonCopia))).addContainerGap()));
        // Vertically: a 30-pixel top gap, title, message, the field at preferred height, a gap of
        // at least 18 pixels that absorbs extra height, then all buttons on one baseline.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(30, 30, 30).addComponent(jLabelTitolo).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabelMessaggio).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(placeHolderTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(18, 18, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButtonOk).addComponent(jButtonSi).addComponent(jButtonNo).addComponent(jButtonAnnulla).addComponent(jButtonCopia)).addContainerGap()));

        pack();
    }
    
    /**
     * When Cancel is hidden the close request is ignored and the dialog stays open, because the
     * default close operation is DO_NOTHING_ON_CLOSE.
     */
    void onWindowClosing(WindowEvent evt)
    {
        if (jButtonAnnulla.isVisible())             //Closing counts as cancel only when the cancel button is shown
            onCancel(null);
    }
    
    /**
     * Sets {@code intValue} to 13 (cancel).
     */
    
    void onCancel(ActionEvent evt)
    {
        intValue = Dialogs.CANCEL_RESULT;
        // Clearing stringValue keeps the rule that it is non-null only after an input is
        // confirmed.
        stringValue = null;
        dispose();
    }
    
    void onNo(ActionEvent evt)
    {
        intValue = Dialogs.NO_RESULT;
        stringValue = null;
        dispose();
    }
    
    /**
     * Sets {@code intValue} to 11 (OK or yes).
     */

    final void onOk(ActionEvent evt)
    {
        intValue = Dialogs.OK_RESULT;
        // The field text is taken only for input dialogs; it may be an empty string, unlike the
        // null left by No or Cancel.
        stringValue = isInput ? placeHolderTextField.getText() : null;
        dispose();
    }
    
    /**
     * Stops the mouse-moved listener, if one was set, before confirming; OkListener and onEnter
     * come here, while YesListener calls onOk directly.
     */
    final void onOkWithCallback(ActionEvent evt) {
        if (mouseMovedListener != null)
            mouseMovedListener.stop();
        onOk(null);
    }
    
    /**
     * Confirms as the OK button does.
     */
    
    final void onEnter(ActionEvent e) {
        onOkWithCallback(null);
    }
    
    final void onCopy(ActionEvent e) {
        // Copies the untruncated message, or clipboardMessage when set, to the system clipboard;
        // the dialog stays open.
        String s = plainMessage;
        if (clipboardMessage != null)
            s = clipboardMessage;
        StringSelection stringSelection = new StringSelection(s);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringSelection, null);
    }
    
    /**
     * Binds Escape and Enter, also with Shift and Ctrl, to the cancel and 
     * confirm actions.
     */

    private void bindKeys() {
        CancelAction cancelAction = new CancelAction(this);
        ConfirmFocusedAction enterAction = new ConfirmFocusedAction(this);
        // Bound in the root pane's WHEN_IN_FOCUSED_WINDOW map, so the keys work whichever
        // component inside the dialog has focus.
        InputMap iMap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap aMap = this.getRootPane().getActionMap();
        // Modifier 64 is SHIFT_DOWN_MASK, 128 is CTRL_DOWN_MASK and 192 is both; the Shift strokes
        // fire on key release, the rest on key press.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), "escapeRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 64, true), "escapeRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 128, false), "escapeRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 192, false), "escapeRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), "enterRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 64, true), "enterRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 128, false), "enterRelease");
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 192, false), "enterRelease");
        aMap.put("escapeRelease", cancelAction);
        aMap.put("enterRelease", enterAction);
    }
    
    /**
     * Calls JDialog.dispose directly, skipping the fade in this class's dispose override.
     */
    final void disposeWindow() {
        super.dispose();
    }    
}
