/*
 * Shows a list of train lists as an editable Swing table: one row per list plus one empty trailing
 * row for new entries. There are five fixed columns (name, stations, events, detailed, enabled),
 * then one train-numbers column per scenario. Edits write straight into the shared list. Editing
 * the trailing row appends a new TrainList first, and clearing a name deletes that row. Row
 * deletion is also offered through the DeleteRowSupport methods getRowDataAt and removeRow.
 */
package com.cymelia.circolato.qualita;

import com.cymelia.fondamentali.dialogs.Dialogs;

import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

public class TrainListsTableModel extends AbstractTableModel
        implements DeleteRowAdapter.DeleteRowSupport<TrainList> {

    private final ResourceBundle rb;

    /**
     * The caller's list is held by reference and changed in place, so adds and removes here are
     * seen by whoever owns it.
     */
    private final List<TrainList> trainLists;

    /**
     * Its size sets how many train-number columns follow the five fixed ones.
     */
    private final List<AnalisiRitardiScenario> scenarios;

    public TrainListsTableModel(ResourceBundle rb, List<TrainList> trainLists, List<AnalisiRitardiScenario> scenarios) {
        this.rb = rb;
        this.trainLists = trainLists;
        this.scenarios = scenarios;
    }
    
    @Override
    public int getRowCount() {
        // The extra row is the blank entry row that setValueAt turns into a new TrainList.
        return trainLists.size() + 1;
    }

    @Override
    public int getColumnCount() {
        // With 2 scenarios the table has 7 columns: indexes 0 to 4 are fixed and 5 and 6 map to
        // scenarios 0 and 1.
        return 5 + scenarios.size(); 
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert rowIndex >= 0 && rowIndex <= trainLists.size();
        // The trailing entry row has no backing object, so every cell in it reads as null.
        if (rowIndex == trainLists.size()) {
            return null;
        }
        
        TrainList trainList = trainLists.get(rowIndex);
        assert trainList != null;
        
        switch (columnIndex) {
            case 0: return trainList.getName();
            case 1: return trainList.getStationInfo();
            case 2: return trainList.getSelectedEvents();
            case 3: return trainList.isDetailed();
            case 4: return trainList.isEnabled(); 
        }
        
        // Shifts the index down to a scenario position, so column 6 reads getTrainNumbers(1).
        columnIndex -= 5;
        if (columnIndex < scenarios.size()) {
            return trainList.getTrainNumbers(columnIndex);
        }
        
        // Columns past the last scenario read as an empty string rather than throwing.
        return ""; 
    }
    
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case 2: return SelectedEvents.class;
            case 3:
            case 4: return Boolean.class;
            // Scenario columns fall under the default and are treated as String.
            default: return String.class;
        }
    }    
    
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        assert rowIndex > 0 && rowIndex <= trainLists.size();
        
        // Editing the trailing row (index == size) appends one blank TrainList so the assignment
        // below has a target.
        while (rowIndex >= trainLists.size()) {
            trainLists.add(new TrainList());
        }
        
        // A null or empty name is a delete request for the row, not a rename.
        if ((aValue == null || aValue.toString().isEmpty()) && columnIndex == 0) {
            TrainList trainList = trainLists.get(rowIndex);
            // Confirmation is asked only if at least one scenario column of the row holds
            // non-empty train numbers.
            for (int scenarioIndex = 0; scenarioIndex < scenarios.size(); ++scenarioIndex) {
                String trainNumbers = trainList.getTrainNumbers(scenarioIndex);
                if (trainNumbers != null && !trainNumbers.isEmpty()) {
                    // the dialog answers 11 when the deletion is confirmed
                    boolean confirmed = Dialogs.askYesNo(null, rb.getString("TrainListsTableModel.deleteConfirmationMsg"), 
                            rb.getString("TrainListsTableModel.deleteConfirmationTitle"), Dialogs.INPUT_TYPE) == Dialogs.OK_RESULT;
                    if (confirmed) {
                        trainLists.remove(rowIndex);
                        fireTableDataChanged();
                    }
                    // Returns whether or not the deletion was confirmed, so a declined deletion
                    // leaves the row and its name unchanged.
                    return;
                }
            }
            
            // No scenario holds train numbers, so the row is removed without asking.
            trainLists.remove(rowIndex);
            fireTableDataChanged();
            return;
        }
        
        TrainList trainList = trainLists.get(rowIndex);
        assert trainList != null;
        
        switch (columnIndex) {
            case 0: trainList.setName((String)aValue); break;
            case 1: trainList.setStationNames((String)aValue); break;
            case 2:
                // Accepts either the enum itself or its constant name; an unknown name makes
                // valueOf throw IllegalArgumentException.
                if (aValue instanceof SelectedEvents) {
                    trainList.setSelectedEvents((SelectedEvents)aValue);
                } else if (aValue instanceof String) {
                    trainList.setSelectedEvents(SelectedEvents.valueOf((String)aValue));
                }
                break;
            case 3:
                // Booleans may come as Boolean or as text, where only "true" (case ignored) gives
                // true.
                if (aValue instanceof Boolean) {
                    trainList.setDetailed((Boolean)aValue);
                } else if (aValue instanceof String) {
                    trainList.setDetailed(Boolean.valueOf((String)aValue));
                }                
                break;
            case 4: 
                if (aValue instanceof Boolean) {
                    trainList.setEnabled((Boolean)aValue);
                } else if (aValue instanceof String) {
                    trainList.setEnabled(Boolean.valueOf((String)aValue));
                }
                break;
            default: {
                // Same column-to-scenario shift as in getValueAt; indexes beyond the scenarios are
                // rejected.
                columnIndex -= 5;
                if (columnIndex < scenarios.size()) {
                    trainList.setTrainNumbers(columnIndex, (String)aValue);
                } else {
                    throw new IllegalArgumentException();
                }
            }
        }
        
        // A full data-changed event is fired so that row additions made by the loop above are also
        // picked up.
        fireTableDataChanged(); 
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every cell is editable, including the trailing row, since editing it is how new lists
        // are created.
        return true;
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0: return rb.getString("TrainListsTableModel.nameColumn");
            case 1: return rb.getString("TrainListsTableModel.stationColumn");
            case 2: return "Events";
            case 3: return "Detailed";
            case 4: return rb.getString("TrainListsTableModel.enabledColumn");
            default: {
                column -= 5;
                if (column < scenarios.size()) {
                    // The header text is a resource pattern filled with the scenario's name.
                    return MessageFormat.format(rb.getString("TrainsListTableModel.colonnaNomeScenario"), scenarios.get(column).getName());
                }
                throw new IllegalArgumentException();
            }
        }
    }    

    @Override
    public TrainList getRowDataAt(int rowIndex) {
        // The trailing entry row and any larger index give null, because they have no data.
        if (trainLists.size() > rowIndex) {
            return trainLists.get(rowIndex);
        }
        
        return null;
    }
    
    @Override
    public void removeRow(TrainList rowData) {
        if (rowData != null) {
            // indexOf matches by equals and only the first match is removed; no table event is
            // fired here.
            int rowIndex = trainLists.indexOf(rowData);
            trainLists.remove(rowIndex);
        }
    }        
}
