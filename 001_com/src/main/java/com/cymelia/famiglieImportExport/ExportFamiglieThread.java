/*
 * Exports a set of train-group ids to an XML file as a SwingWorker that EsportaFamiglieFrame
 * starts. doInBackground builds one XSFamigliaTreni per id, wraps them in XSDatiFamiglie and
 * writes them through FamiglieXStream. It returns an Exception instead of throwing one, and null
 * on success. done() then reports either outcome to the parent frame.
 */
package com.cymelia.famiglieImportExport;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingWorker;

public class ExportFamiglieThread extends SwingWorker {

	private InterfacciaOrario dataAccess;
	private IDatiTipoCodice tipoCodice;
	private Collection<Integer> collectionIdFamiglie;
	private String exportFile;
	private EsportaFamiglieFrame parentFrame;

	public ExportFamiglieThread(InterfacciaOrario dataAccess,
			EsportaFamiglieFrame parentFrame,
			String exportFile,
			IDatiTipoCodice tipoCodice,
			Collection<Integer> collectionIdFamiglie) {
		this.dataAccess = dataAccess;
		this.tipoCodice = tipoCodice;
		this.collectionIdFamiglie = collectionIdFamiglie;
		this.exportFile = exportFile;
		this.parentFrame = parentFrame;
	}

	@Override
	protected Object doInBackground() {
		// Null inputs come back as a returned Exception rather than a thrown one, so done()
		// handles them like any other failure.
		if (dataAccess == null || tipoCodice == null || collectionIdFamiglie == null) {
			return new Exception("Invalid input data");
		}
		List<XSFamigliaTreni> listFamiglieDaEsportare = new ArrayList<XSFamigliaTreni>();
		for (Integer idFamiglia : collectionIdFamiglie) {
			try {
				XSFamigliaTreni famiglia = new XSFamigliaTreni(dataAccess, idFamiglia, tipoCodice);
				listFamiglieDaEsportare.add(famiglia);
			} catch (Exception ex) {
				return ex;
			}
		}
		XSDatiFamiglie datiFamiglie = new XSDatiFamiglie(listFamiglieDaEsportare, tipoCodice.getDescrizione());
		FamiglieXStream xml = new FamiglieXStream();
		try (FileOutputStream fos = new FileOutputStream(exportFile)) {
			xml.toXML(datiFamiglie, fos);
		} catch (Exception ex) {
			return ex;
		}
		return null;
	}

	@Override
	protected void done() {
		try {
			// get() gives back the value doInBackground returned, and a non-null value means
			// failure. Anything that get() itself throws is reported the same way.
			Exception exception = (Exception) this.get();
			if (exception != null) {
				parentFrame.esportazioneFallita(exception);
            } else {
            	parentFrame.esportazioneCompletata();
            }
        } catch (Exception e) {
        	parentFrame.esportazioneFallita(e);
        }
	}

}
