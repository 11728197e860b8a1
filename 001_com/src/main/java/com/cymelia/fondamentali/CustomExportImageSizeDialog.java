/*
 * Lets the user type a resolution multiplier, shows the scaled export size as "WxH" while they
 * type, and on confirmation writes the scaled width and height back into the owning
 * PrintPreviewFrame. The base size is read once from the frame's origWidth and origHeight in the
 * constructor. The small listener classes in this package forward button, key, window and document
 * events to the dialog's package-private methods. The multiplier text and the window placement are
 * kept in the "CustomExportImageSizeDialog" map of TrenoMain.defaultData.windowSettings, which the
 * constructor creates on first use and saveSettings relies on.
 */
package com.cymelia.fondamentali;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.main.TrenoMain;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;

public class CustomExportImageSizeDialog extends JDialog
{

	/**
	 * Frame that supplies the base size and receives the scaled width, height and updateExportSize
	 * call.
	 */
	PrintPreviewFrame ced;
	ResourceBundle testi;
	/**
	 * Current multiplier; MultiplierDocumentListener also overwrites it on every parseable edit,
	 * not only when the user confirms.
	 */
	double moltiplicatore = 1.0;
	/**
	 * Base size copied from ced once and kept final, so every multiplier scales the original size
	 * rather than a previously scaled one.
	 */
	final double width;
	final double height;
	private JButton jButton1;
	private JButton jButton2;
	private JLabel jLabel1;
	private JLabel jLabelMoltiplicatore;
	/**
	 * Package-private so MultiplierDocumentListener can write the preview and read the typed
	 * multiplier.
	 */
	JTextField jTextFieldDimensioni;
	JTextField jTextFieldMoltiplicatore;

	public CustomExportImageSizeDialog(Frame parent, boolean modal, ResourceBundle testi, PrintPreviewFrame ced)
	{
		super(parent, modal);
		this.testi = testi;
		// Must run before the setText calls below because it creates the components they touch.
		initComponents();
		this.ced = ced;
		jButton1.setText(testi.getString("Generic.Annulla"));
		jButton2.setText(testi.getString("Generic.OK"));
		setTitle(testi.getString("CustomExportImageSizeDialog.titolo"));
		jLabelMoltiplicatore.setText(testi.getString("CustomExportImageSizeDialog.moltiplicatore"));
		jLabel1.setText(testi.getString("CustomExportImageSizeDialog.dimensioni"));
		jTextFieldMoltiplicatore.setText(String.valueOf(moltiplicatore));
		width = ced.origWidth;
		height = ced.origHeight;
		// Casting truncates: a base of 800.7 x 600.2 at 1.0 shows "800x600".
		jTextFieldDimensioni.setText((int)(moltiplicatore * width) +"x"+ (int)(moltiplicatore*height));
		// Attached after the first setText, so that call does not fire it, but the restore at the
		// end of the constructor does.
		jTextFieldMoltiplicatore.getDocument().addDocumentListener(new MultiplierDocumentListener(this));
		
		DialogEnterAction enter = new DialogEnterAction (this);
		DialogEscapeAction escape = new DialogEscapeAction(this);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter and Escape work while focus is in any
		// child, such as the text field.
		InputMap im = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap am = getRootPane().getActionMap();
		if (im != null && am != null) {
			im.put(KeyStroke.getKeyStroke('\n'),"enter");
			im.put(KeyStroke.getKeyStroke('\u001b'),"escape");
			am.put("enter", enter);
			am.put("escape", escape);
		}
		
		// Creates the settings map on first open, so the lookup below and saveSettings never get
		// null.
		if (TrenoMain.defaultData.windowSettings.get("CustomExportImageSizeDialog")==null)
			TrenoMain.defaultData.windowSettings.put("CustomExportImageSizeDialog", new HashMap());
		Map m = TrenoMain.defaultData.windowSettings.get("CustomExportImageSizeDialog");
		if (!m.containsKey("ResolutionMultiplier")) m.put("ResolutionMultiplier","1.0");
		// This setText fires the document listener, which recomputes the preview: stored "2.0"
		// with an 800x600 base shows "1600x1200".
		jTextFieldMoltiplicatore.setText(m.get("ResolutionMultiplier").toString());
		// Receives the same map that saveSettings later passes to WindowPlacement.saveWindowState.
		WindowPlacement.restoreWindow(this,m);
		
	}

	/**
	 * Builds the widgets, wires them to the forwarding listeners and lays them out; the
	 * placeholder captions are replaced by the constructor.
	 */
	private void initComponents()
	{
		jButton1 = new JButton();
		jButton2 = new JButton();
		jTextFieldMoltiplicatore = new JTextField();
		jLabelMoltiplicatore = new JLabel();
		jTextFieldDimensioni = new JTextField();
		jLabel1 = new JLabel();

		setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable (false);
		// Lets a title-bar close save the settings through handleWindowClosing before the window
		// is disposed.
		addWindowListener(new DialogWindowAdapter(this));

		jButton1.setText("jButton1");
		// jButton1 gets the cancel caption: it saves the typed text and placement but does not
		// apply the multiplier.
		jButton1.addActionListener (new DialogSaveCloseListener(this));

		jButton2.setText("jButton2");
		jButton2.addActionListener (new DialogOkListener(this));

		jTextFieldMoltiplicatore.setText("jTextField2");
		jTextFieldMoltiplicatore.addActionListener (new FieldActionListener(this));
		jTextFieldMoltiplicatore.addKeyListener(new FieldKeyListener(this));

		jLabelMoltiplicatore.setText("jLabel2");

		// Display only; its text is written by the constructor and by MultiplierDocumentListener.
		jTextFieldDimensioni.setEnabled(false);

		jLabel1.setText("jLabel1");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
							.addComponent(jButton2)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 84, Short.MAX_VALUE)
							.addComponent(jButton1))
						.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
							.addGap(0, 0, Short.MAX_VALUE)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jLabelMoltiplicatore, GroupLayout.Alignment.TRAILING)
								.addComponent(jLabel1, GroupLayout.Alignment.TRAILING))
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(jTextFieldDimensioni, GroupLayout.Alignment.TRAILING)
								.addComponent(jTextFieldMoltiplicatore, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE))))
					.addContainerGap())
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
					.addContainerGap()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelMoltiplicatore)
						.addComponent(jTextFieldMoltiplicatore, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jTextFieldDimensioni, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel1))
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jButton1)
						.addComponent(jButton2))
					.addContainerGap())
		);
		// Packing fixes the preferred size before restoreWindow repositions the dialog.
		pack();
	}

	private void saveSettings()
	{
		Map m = TrenoMain.defaultData.windowSettings.get("CustomExportImageSizeDialog");
		// Stores the raw text, even when it does not parse.
		m.put("ResolutionMultiplier",jTextFieldMoltiplicatore.getText());
		WindowPlacement.saveWindowState(this,m);
	}
	
	/**
	 * The event is ignored, so handleWindowClosing can pass null.
	 */
	void saveAndClose(ActionEvent evt){
		saveSettings();
		dispose();
	}

	/**
	 * With b false the multiplier becomes 1, restoring the original size. Text that does not parse
	 * or is at most 0 shows a warning and returns, leaving the dialog open and ced unchanged.
	 * Example: base 800x600 with "1.5" sets ced.width 1200 and ced.height 900, then calls
	 * updateExportSize(800, 600, 1200, 900).
	 */
	void applyMultiplier(boolean b) {
		try{
			moltiplicatore = b ? Double.parseDouble(jTextFieldMoltiplicatore.getText()): 1;
			if (moltiplicatore<=0) throw new Exception();
		} catch(Exception ex){
			Dialogs.showMessageWithType(this, testi.getString("CustomExportImageSizeDialog.datiErrati"),
						testi.getString("CustomExportImageSizeDialog.datiErratiTitolo"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		ced.height = (int)(height*moltiplicatore);
		ced.width = (int)(width*moltiplicatore);
		ced.updateExportSize(width,height,ced.width,ced.height);
		// Saving after a successful apply persists the multiplier that was actually used.
		saveSettings();
		dispose();
	}

	final void onOkPressed(ActionEvent e) {
		applyMultiplier(true);
	}

	/**
	 * Fed by FieldKeyListener on key release in the multiplier field.
	 */
	void handleKeyPress(KeyEvent evt) {
		if(evt.getKeyCode() == KeyEvent.VK_ENTER)
			applyMultiplier(true);
		if(evt.getKeyCode() == KeyEvent.VK_ESCAPE)
			dispose();
	}

	final void onFieldAction(ActionEvent evt) { }
	
	/**
	 * A title-bar close behaves like the cancel button.
	 */
	void handleWindowClosing(WindowEvent evt){
		saveAndClose(null);
	}
}
