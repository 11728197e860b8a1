/*
 * Shows the model's selected weekdays in a Swing list. Each getElementAt copies the enum set into
 * a new list in Monday-to-Sunday order, and this class fires no list events itself.
 */
package com.cymelia.circolato.analisiNonPianificato;

import java.time.DayOfWeek;

import javax.swing.AbstractListModel;

public class ReportInputDayOfWeekListModel extends AbstractListModel<DayOfWeek>{

    private final ReportInputModel reportInputModel;

    public ReportInputDayOfWeekListModel(ReportInputModel reportInputModel) {
        this.reportInputModel = reportInputModel;
    }    
    
    @Override
    public int getSize() {
        return reportInputModel.getDaysOfWeek().size();
    }

    @Override
    public DayOfWeek getElementAt(int i) {
        return reportInputModel.getDaysOfWeekList().get(i);
    }
        
}
