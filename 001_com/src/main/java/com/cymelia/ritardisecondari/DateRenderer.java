package com.cymelia.ritardisecondari;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Visualizzatore per le tabelle (o per qualunque altro componente) contenenti oggetti di tipo java.util.Date.
 *  Tutti gli oggetti di tipo java.util.Date vengono convertiti in un formato stringa.
 *  Nei dettagli, vengono visualizzati con il formato <code>dd/MM/yyyy</code>
 *  
 */
public class DateRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	// il formato in cui visualizzare le date
	private SimpleDateFormat sdfNewValue = new SimpleDateFormat("dd/MM/yyyy");

	/**
	 * Only Date values are reformatted, for example as 05/03/2024. Null and other types pass
	 * through unchanged. The formatter belongs to this renderer instance.
	 */
	@Override
	public void setValue(Object value) {
		if (value != null && Date.class.isInstance(value)) {
			value = sdfNewValue.format((Date) value);
		}
		super.setValue(value);
	}
}
