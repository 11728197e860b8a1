/*
 * Implemented by modules that add menu items and can block disconnection.
 */
package com.cymelia.main;

public interface MenuContributor
{
	boolean canDisconnect();

	void addMenuItems();

	void applyMode(int mode);

}
