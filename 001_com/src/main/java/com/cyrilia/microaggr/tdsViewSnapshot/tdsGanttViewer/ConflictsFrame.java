/*
 * Shows a list of conflicts in a sortable table and drives which of them the Gantt canvas
 * highlights. The "show all" radio button sends the whole list to the canvas and locks the table.
 * "Show selected" clears the highlight and unlocks the table, after which each selection change
 * sends the chosen rows to the canvas. Closing the window clears the highlight.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.tdsViewSnapshot.Conflict;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

class ConflictsFrame extends JFrame {
   JTable theTable;
   private final TdsGanttCanvas theCanvas;
   private JRadioButton showAllRB;
   private ButtonGroup buttonGroup1;
   private JLabel label;
   private JScrollPane jScrollPane1;
   private JRadioButton showSelRB;

   public ConflictsFrame(TdsGanttCanvas theCanvas, List<Conflict> conflicts) {
      // Must run first: it creates the label and table that the following lines configure, and it
      // installs a placeholder model that is replaced here.
      this.initComponents();
      this.theCanvas = theCanvas;
      String title = conflicts.isEmpty() ? "No conflicts detected" : String.valueOf(conflicts.size()) + " conflicts detected";
      this.label.setText(title);
      this.theTable.setModel(new ConflictsFrame.ConflictsTableModel(conflicts));
      // The cast works only because the conflicts model was set on the line above.
      this.theTable.setRowSorter(new TableRowSorter<ConflictsTableModel>((ConflictsFrame.ConflictsTableModel) this.theTable.getModel()));
      this.theTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            // Selection changes that happen while the table lacks focus are ignored, so the canvas
            // is updated only by selections the user makes in the table.
            if (theTable.isFocusOwner()) {
               try {
                  final List<Conflict> selectedConflicts = new ArrayList<>();
                  // These are view indices under the current sort; JTable.getValueAt maps each one
                  // to its model row, so the right Conflict is fetched even after sorting.
                  for (int iRow : theTable.getSelectedRows()) {
                     // column -1 falls through to the model's default case and yields the whole Conflict
                     selectedConflicts.add((Conflict) theTable.getValueAt(iRow, -1));
                  }
                  // An out-of-range index raised while the selection is changing is swallowed, and
                  // the canvas keeps its previous highlight.
                  theCanvas.showConflicts(selectedConflicts);
               } catch (ArrayIndexOutOfBoundsException ex) {
               }
            }
         }
      });
      // Applies the initial "show all" state, matching the radio button preselected in
      // initComponents. The handler ignores its event argument, so passing null is fine.
      this.showAllRBActionPerformed(null);
   }
   
   private void initComponents() {
      this.buttonGroup1 = new ButtonGroup();
      this.label = new JLabel();
      this.jScrollPane1 = new JScrollPane();
      this.theTable = new JTable();
      this.showAllRB = new JRadioButton();
      this.showSelRB = new JRadioButton();
      // 2 is DISPOSE_ON_CLOSE; disposing the frame is what makes windowClosed fire, which clears
      // the canvas highlight.
      this.setDefaultCloseOperation(2);
      this.addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosed(WindowEvent evt) {
            ConflictsFrame.this.formWindowClosed(evt);
         }
      });
      this.label.setText("jLabel1");
      this.theTable.setModel(new DefaultTableModel(new Object[][] { { null, null, null, null }, { null, null, null, null }, { null, null, null, null }, { null, null, null, null } }, new String[] { "Title 1", "Title 2", "Title 3", "Title 4" }));
      this.jScrollPane1.setViewportView(this.theTable);
      this.buttonGroup1.add(this.showAllRB);
      this.showAllRB.setSelected(true);
      this.showAllRB.setText("show all");
      this.showAllRB.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            ConflictsFrame.this.showAllRBActionPerformed(evt);
         }
      });
      this.buttonGroup1.add(this.showSelRB);
      this.showSelRB.setText("show selected");
      this.showSelRB.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            ConflictsFrame.this.showSelRBActionPerformed(evt);
         }
      });
      GroupLayout layout = new GroupLayout(this.getContentPane());
      this.getContentPane().setLayout(layout);
      // In these GroupLayout sizes, -1 is DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 lets a
      // component or gap stretch.
      layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.label, -1, -1, 32767).addGroup(layout.createSequentialGroup().addComponent(this.jScrollPane1, -2, -1, -2).addGap(0, 0, 32767))).addContainerGap()).addGroup(layout.createSequentialGroup().addComponent(this.showAllRB).addPreferredGap(ComponentPlacement.UNRELATED).addComponent(this.showSelRB).addGap(0, 0, 32767)));
      layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(this.label).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.showAllRB).addComponent(this.showSelRB)).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.jScrollPane1, -1, 553, 32767).addContainerGap()));
      this.pack();
   }
   
   final void showAllRBActionPerformed(ActionEvent evt) {
      // Reads the list back from the model, so this may only be called after the constructor has
      // installed a ConflictsTableModel.
      this.theCanvas.showConflicts(((ConflictsTableModel) this.theTable.getModel()).conflicts);
      // The table is disabled so no row selection can be made while every conflict is shown.
      this.theTable.setEnabled(false);
   }
   
   final void showSelRBActionPerformed(ActionEvent evt) {
      this.theCanvas.showConflicts(Collections.EMPTY_LIST);
      this.theTable.setEnabled(true);
   }
   
   final void formWindowClosed(WindowEvent evt) {
      this.theCanvas.showConflicts(Collections.EMPTY_LIST);
   }
   
   /**
    * Exposes one conflict per row in five columns. Any other column index returns the whole
    * Conflict, which the selection listener relies on.
    */
   static class ConflictsTableModel extends AbstractTableModel {
      final List<Conflict> conflicts;
      private final String[] columnNames;
      private final Class[] columnClasses;
      
      public ConflictsTableModel(List<Conflict> theConflicts) {
         this.columnNames = new String[] { "tds id", "train1 id", "train2 id", "start time", "end time" };
         // Declaring the time columns as Integer lets the row sorter compare them with their
         // natural ordering instead of as text.
         this.columnClasses = new Class[] { String.class, String.class, String.class, Integer.class, Integer.class};
         // The caller's list is stored as is, not copied, so the frame and its creator share it.
         this.conflicts = theConflicts;
      }
      
      @Override
      public String getColumnName(int aColumn) {
         // A column index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
         return this.columnNames[aColumn];
      }
      
      @Override
      public Class<?> getColumnClass(int aColumn) {
         return this.columnClasses[aColumn];
      }
      
      @Override
      public int getColumnCount() {
         return this.columnNames.length;
      }
      
      @Override
      public int getRowCount() {
         return this.conflicts.size();
      }
      
      @Override
      public Object getValueAt(int aRowIndex, int aColumnIndex) {
         Object res = null;
         switch (aColumnIndex) {
            case 0 : res = this.conflicts.get(aRowIndex).getTdsId(); break;
            // Columns 1 and 2 assume each conflict has at least two train ids.
            case 1 : res = this.conflicts.get(aRowIndex).getTrainIds().get(0); break;
            case 2 : res = this.conflicts.get(aRowIndex).getTrainIds().get(1); break;
            case 3 : res = this.conflicts.get(aRowIndex).getStartTime(); break;
            case 4 : res = this.conflicts.get(aRowIndex).getEndTime(); break;
            default : res = this.conflicts.get(aRowIndex);
         }
         return res;
      }
      
      @Override
      public boolean isCellEditable(int aRowIndex, int aColumnIndex) {
         return false;
      }

      public void clear() {
         // This empties the list shared with whoever built the frame.
         this.conflicts.clear();
      }
   }
}
