/*
 * A table cell renderer that shows Date values as text in a fixed pattern, dd/MM/yyyy HH:mm:ss by
 * default or one given to the constructor; any other value goes to the default renderer unchanged.
 */
package com.cymelia.fondamentali;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
    private final SimpleDateFormat sdf;
 
    public DateCellRenderer() { 
        this.sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
    }
    
    public DateCellRenderer(String format) {
        this.sdf = new SimpleDateFormat(format);    
    }
    
    @Override 
    public void setValue(Object value) {
        if ((value != null) && Date.class.isInstance(value)) {
            value = sdf.format((Date) value);
        }
       
        super.setValue(value); 
    }
}
