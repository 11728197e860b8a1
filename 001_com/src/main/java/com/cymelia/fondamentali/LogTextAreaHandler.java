/*
 * A logging Handler that keeps every loggable record and shows in a JTextArea the formatted text
 * of those that pass two filters: the formatter's minimum level and a substring match on the
 * formatted text. Changing either filter rebuilds the shown text from all kept records, so hidden
 * records can reappear later.
 */
package com.cymelia.fondamentali;

import java.util.LinkedList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JTextArea;

class LogTextAreaHandler extends Handler {
    private JTextArea          textArea;
    private LevelFilterFormatter formatter;
    private String             filter;
    /**
     * entries holds every published record, while useableEntries holds only those currently shown.
     */
    private LinkedList<LogRecord> entries        = new LinkedList<>();
    private LinkedList<LogRecord> useableEntries = new LinkedList<>();
    
    //~--- constructors -------------------------------------------------------
    
    public LogTextAreaHandler(JTextArea textArea) {
        this.textArea = textArea;
        formatter  = new LevelFilterFormatter();
        filter = "";
    }
    
    //~--- methods ------------------------------------------------------------
    
    @Override public void publish(LogRecord plogrec) {
        if (!isLoggable(plogrec)) {
            return;
        }
        
        entries.add(plogrec);
        String text = formatter.format(plogrec);
        // A record whose formatted text is null or lacks the filter substring is kept but not
        // shown.
        if ((text!= null) && text.contains(filter)) {
            useableEntries.addLast(plogrec);
            textArea.append(text);
        }
    }
    
    /**
     * Discards every kept record and empties the text area, rather than writing anything out.
     */
    @Override public void flush() {
        entries.clear();
        useableEntries.clear();
        textArea.setText("");
    }
    
    /**
     * Sets the formatter's minimum level from the level's int value, then redisplays the kept
     * records.
     */
    protected void filterByLevel(Level level) {
        formatter.setMinLevel(level.intValue());
        applyFilter();
    }
    
    protected void setFilter(String textFilter) {
        // A null filter becomes the empty string, which every non-null text contains.
        if (textFilter == null) {
            this.filter = "";
        } else {
            this.filter = textFilter;
        }
        
        applyFilter();
    }
    
    private void applyFilter() {
        useableEntries.clear();
        textArea.setText("");

        for (LogRecord record : entries) {
            String text = formatter.format(record);
            if ((text!= null) && text.contains(filter)) {
                useableEntries.add(record);
                textArea.append(text);
            }
        }
    }
    
    /**
     * Leaves useableEntries as it is, unlike flush.
     */
    @Override public void close() {
        entries.clear();
        textArea.setText("");
    }
    
    /**
     * Checks all kept records, shown or hidden, for a level exactly equal to SEVERE.
     */
    public boolean hasSevere() {
        for (LogRecord record : entries) {
            if (record.getLevel().intValue() == Level.SEVERE.intValue()) {
                return (true);
            }
        }
        
        return (false);
    }
}
