package com.cymelia.b.save;

import com.cymelia.database.SaveResult;

/**
 * Loading and saving of the whole scenario data.
 */
public interface SaveControl {
	/** Ricarica dallo store tutti i dati dello scenario. */
    void loadAll();
	/**
	 * Engine saving method.
	 * @return code indicating result of save operation
	 */
    SaveResult saveAll(boolean forceIssueNotification);
}
