/*
 * Hosts a PanelRostering in a frame and links it to ControlloRostering and the window system. The
 * full constructor stores the timetable interface, controller and data, builds the components,
 * restores the saved placement and installs key bindings. The setters pass display options on to
 * the panel and repaint it. Closing always goes through close(), which saves the placement under
 * the key used on restore, notifies the controller and disposes the frame.
 */
package com.cymelia.rostering;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.PrintPreviewFrame;
import com.cymelia.fondamentali.WindowPlacement;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class FinestraRostering extends BaseFrame implements DocumentHandle {
 
	DatiRostering dr = null;
	ControlloRostering cr;
	private InterfacciaOrario io;
	
	public FinestraRostering() {
		initComponents();
	}

	/**
	 * io and dr must be assigned before initComponents, because that method builds the panel from
	 * them.
	 */
	public FinestraRostering(InterfacciaOrario io, ControlloRostering cntrl, DatiRostering dr,IDatiTipoCodice tcod, boolean usaColoriTreni){
		this.io=io;
		this.cr = cntrl;
		this.dr = dr;
		initComponents();
		setTitle(cr.testi.getString("ControlloRostering.titolo"));
		// An empty settings map is created on first use, so restoreWindow here and saveWindowState
		// in close() both find a map under this key.
		if(TrenoMain.defaultData.impostazioniFinestre.get("FinestraRostering") == null)
			TrenoMain.defaultData.impostazioniFinestre.put("FinestraRostering", new HashMap<>());
		WindowPlacement.restoreWindow(this, TrenoMain.defaultData.impostazioniFinestre.get("FinestraRostering"));
		aggiungiKeyBindings();
		setTipoCodice(tcod);
		setUsaColoriTreni(usaColoriTreni);
	}

 	/**
 	 * Only the panel receives the new data; the dr field set by the constructor keeps its value.
 	 */
 	void setDatiRostering(DatiRostering dr) {
 		panelRostering1.setDatiRostering(dr);
 		repaint();
 	}

 	void setTipoCodice(IDatiTipoCodice tcod) {
 		panelRostering1.tipoCodice = tcod;
 		panelRostering1.repaint();
 	}
 	
 	void setUsaColoriTreni(boolean usaColoriTreni) {
 		panelRostering1.setUsaColoriTreni(usaColoriTreni);
 		panelRostering1.repaint();
 	}
 	
 	void setRotation(double angolo){
 		panelRostering1.setRotation(angolo);
 		panelRostering1.repaint();
 	}
 	
	private void initComponents() {
		panelRostering1 = new PanelRostering(io,dr);

		// The default close is disabled so every close request runs formWindowClosing and close(),
		// which save the placement and notify the controller.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		// The panel's own layout holds only a flexible gap, giving it a preferred size of 400 by
		// 300 that can grow without limit; the content-pane layout then lets the panel fill the
		// frame.
		GroupLayout panelRostering1Layout = new GroupLayout(panelRostering1);
		panelRostering1.setLayout(panelRostering1Layout);
		panelRostering1Layout.setHorizontalGroup(
			panelRostering1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 400, Short.MAX_VALUE)
		);
		panelRostering1Layout.setVerticalGroup(
			panelRostering1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 300, Short.MAX_VALUE)
		);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(panelRostering1, GroupLayout.DEFAULT_SIZE, 
			GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(panelRostering1, GroupLayout.DEFAULT_SIZE, 
			GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		// pack() sizes the frame to that preferred size; in the full constructor restoreWindow
		// runs afterwards and may replace it.
		pack();
	}

	final void formWindowClosing(WindowEvent e) {
		close();
	}

	@Override
	public void print() {
		// The preview uses the panel's full drawing size from getLarghezzaReale and
		// getAltezzaReale, not its size on screen.
		new PrintPreviewFrame(cr.trenoBase.trenoMain, panelRostering1,
				null, panelRostering1.getLarghezzaReale(),
				panelRostering1.getAltezzaReale()).setVisible(true);
	}

	@Override
	public void save() {
	}
	
	@Override
	public void close() {
		// The placement is saved while the frame still exists, and the controller is notified
		// before dispose().
		WindowPlacement.saveWindowState(this, TrenoMain.defaultData.impostazioniFinestre.get("FinestraRostering"));
		cr.notificaChiusuraFinestra(this);
		dispose();
	}

	void aggiungiKeyBindings() {
		// WHEN_IN_FOCUSED_WINDOW makes these bindings fire whichever child component has focus.
		javax.swing.InputMap im = getRootPane().getInputMap(
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		javax.swing.ActionMap am = getRootPane().getActionMap();

		if (im != null && am != null) {
			// A modifier's own press event carries its own mask but its release does not, so press
			// strokes include SHIFT_DOWN_MASK and release strokes omit it; the second entry of
			// each pair covers Ctrl being held at the same time.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,
					InputEvent.SHIFT_DOWN_MASK, false), "shiftPress");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,
					InputEvent.SHIFT_DOWN_MASK + InputEvent.CTRL_DOWN_MASK,
					false), "shiftPress");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true),
					"shiftRelease");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT,
					InputEvent.CTRL_DOWN_MASK, true), "shiftRelease");

			// The Ctrl bindings mirror the Shift ones with the two modifiers swapped.
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,
					InputEvent.CTRL_DOWN_MASK, false), "ctrlPress");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,
					InputEvent.CTRL_DOWN_MASK + InputEvent.SHIFT_DOWN_MASK,
					false), "ctrlPress");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL, 0, true),
					"ctrlRelease");
			im.put(KeyStroke.getKeyStroke(KeyEvent.VK_CONTROL,
					InputEvent.SHIFT_DOWN_MASK, true), "ctrlRelease");

			am.put("shiftPress", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panelRostering1.shiftDown();
				}
			});

			am.put("shiftRelease", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panelRostering1.shiftUp();
				}
			});

			am.put("ctrlPress", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panelRostering1.ctrlDown();
				}
			});

			am.put("ctrlRelease", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					panelRostering1.ctrlUp();
				}
			});
		}

	}

	// Variables declaration - do not modify
	PanelRostering panelRostering1;
	// End of variables declaration 
}
