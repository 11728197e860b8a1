/*
 * Abstract frame with two callbacks for import results. The first gets the names that were not
 * found, grouped by kind and, for locations, per DatiLocalita. The second gets the imported count,
 * the error count and the names of the families that failed.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiLocalita;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ImportFamiglieHandlerFrame extends BaseFrame {

	public abstract void importFamiglieCorrispondenzeNomiMancanti(
			Set<String> cshDrecNamesNotFound,
			Set<String> cshLettureNamesNotFound, 
			Set<String> cshSubdrNamesNotFound,
			Set<String> cshLisDrecNamesNotFound,
			Set<String> cshPassLettureNamesNotFound,
			Map<DatiLocalita,Set<String>> cshListLocationNamesNotFound,
			Set<String> cshMarceNamesNotFound);
	
	public abstract void importFamiglieCompleted(int importedFamiglie,int countErrors,List<String> famiglieErrors);
}
