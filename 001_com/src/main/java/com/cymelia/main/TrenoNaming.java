package com.cymelia.main;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * Nome, icona e intestazione dei file del programma. Callers use several names for the same three
 * values; each alias returns the one real value.
 */
public class TrenoNaming
{
	private Image icon;

	public String getApplicationName()
	{
		return "Treno";
	}

	/** Commento scritto in testa ai file esportati. */
	public String getHeader()
	{
		// Example: "Created by Treno 9.0.0".
		return "Created by " + getApplicationName() + " " + TrenoMain.versioneEstesaProgramma;
	}

	/**
	 * Synchronized so the icon is loaded only once, even with concurrent callers.
	 */
	public synchronized Image getIconImage()
	{
		if (icon == null)
		{
			icon = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/com/cymelia/main/icona.png"));
		}
		return icon;
	}

	/**
	 * Aliases. Each returns the value of getApplicationName, getHeader or getIconImage.
	 */
	public String getProductName() { return getApplicationName(); }
	public String getProgramName() { return getApplicationName(); }
	public String getNomeApplicazione() { return getApplicationName(); }
	public String getNaming() { return getApplicationName(); }
	public String getIntestazione() { return getHeader(); }
	public String getHeaderComment() { return getHeader(); }
	public String getHeaderText() { return getHeader(); }
	public String getNamingComment() { return getHeader(); }
	public String getComment() { return getHeader(); }
	public String getCommento() { return getHeader(); }
	public String getCommentoFile() { return getHeader(); }
	public Image getIcon() { return getIconImage(); }
	public Image getIcona() { return getIconImage(); }
	public Image getApplicationIcon() { return getIconImage(); }
}
