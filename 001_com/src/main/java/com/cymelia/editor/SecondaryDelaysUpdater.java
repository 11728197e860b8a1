/*
 * Callback contract for applying one delay value to a set of TrenoRiferimento links.
 */
package com.cymelia.editor;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Set;

public interface SecondaryDelaysUpdater {
	void updateSecondaryDelays(Set<TrenoRiferimento> chainLinks, int delay);
}
