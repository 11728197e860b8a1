package com.cymelia.main;

import com.cymelia.editor.TrenoBase;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**La classe MenuController si occupa di impostare il menu di TrenoMain.
 */
public class MenuController
{

	/** Riferimento allla finestra principale.*/
	TrenoMain trenoMain;

	/**Strinhe necessarie per costruire il menu.*/
	private ResourceBundle bundle;

	/**listener del menu.*/
	protected LinkedList<MenuContributor> listeners;

	/**Costruttore della classe.
	 *
	 *@param finestra	TrenoMain
	 */
	public MenuController(TrenoMain finestra)
	{

		trenoMain = finestra;
		bundle = trenoMain.testi;

		listeners = new LinkedList<MenuContributor>();
	}

	/**
	 * Costruisce il menu File e poi lascia aggiungere le proprie voci a ogni contributore registrato.
	 */
	public void buildMenu()
	{
		// Clears the bar first, so calling this again rebuilds the menu instead of adding a second
		// File menu.
		trenoMain.jMenuBar.removeAll();
		JMenu menu = new JMenu(bundle.getString("MainForm.FileMenu"));
		JMenuItem disconnectItem = new JMenuItem(bundle.getString("MainForm.Disonnetti"));
		disconnectItem.addActionListener(new DisconnectListener(this));
		menu.add(disconnectItem);
		trenoMain.addOptionItems(menu);
		// The error console entry appears only with the "LFT" entitlement.
		if (TrenoMain.getLicense().hasEntitlement("LFT"))
		{
			disconnectItem = new JMenuItem("Error Console");
			disconnectItem.addActionListener(new ConsoleListener(this));
			menu.add(disconnectItem);
		}
		disconnectItem = new JMenuItem(bundle.getString("MainForm.ResetImpostazioni"));
		disconnectItem.addActionListener(
				(ActionEvent actionEvent) ->
				{
					resetSettings(actionEvent);
				});
		menu.add(disconnectItem);
		menu.add(new JSeparator());
		JMenuItem esciItem = new JMenuItem(bundle.getString("MainForm.Esci"));
		esciItem.addActionListener(new ExitListener(this));
		menu.add(esciItem);
		trenoMain.jMenuBar.add(menu);
		// Contributors add their menus after File, in registration order, so File always comes
		// first.
		for (MenuContributor listener : listeners)
		{
			listener.addMenuItems();
		}
		// Refreshes the bar so menus rebuilt while it is on screen are shown.
		trenoMain.jMenuBar.updateUI();
	}

	/**
	 * Chiude le connessioni al database se tutti i contributori lo consentono.
	 *
	 * @param actionEvent evento che ha richiesto la disconnessione
	 * @return true se la disconnessione e' avvenuta
	 */
	public boolean disconnect(ActionEvent actionEvent)
	{
		TrenoBase panel = trenoMain.getPluginMenu();
		if (panel != null)
		{
			panel.closeStartupFrame();
		}
		boolean canDisconnect = true;
		// Asks every contributor even after one refuses; any single false blocks the disconnect.
		if (listeners != null) for (MenuContributor listener : listeners)
		{
			canDisconnect &= listener.canDisconnect();
		}
		if (!canDisconnect)
		{
			return false;
		}
		// Both connections are closed in one try, so if the first close throws, the second is not
		// closed; both references are cleared anyway.
		try
		{
			if (trenoMain.connection != null)
			{
				trenoMain.connection.close();
			}
			if (trenoMain.listenNotifyConnection != null)
			{
				trenoMain.listenNotifyConnection.close();
			}
		}
		catch (SQLException sqle)
		{
		}
		trenoMain.connection = null;
		trenoMain.listenNotifyConnection = null;
		// A new MenuController rebuilds the menus for the disconnected state.
		trenoMain.menuController = new MenuController(trenoMain);
		trenoMain.menuController.buildMenu();
		trenoMain.updateTitle(false, null);
		return true;
	}

	/**
	 * Reimposta tutte le impostazioni tramite il controller della finestra, se presente.
	 *
	 * @param aevt evento della voce di menu
	 */
	public void resetSettings(ActionEvent aevt)
	{
		TrenoBase panel = trenoMain.getPluginMenu();
		if (panel != null)
		{
			panel.resetAllSettings();
		}
	}

}
