/*
 * Lets the Delete key remove the selected rows of a JTable whose model implements
 * DeleteRowSupport. attachTo casts the model and creates an adapter that registers itself as the
 * keyboard action while the table has focus. On Delete, actionPerformed collects the row objects
 * first, then removes them through the model and fires one table refresh.
 */
package com.cymelia.circolato.qualita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class DeleteRowAdapter<T> implements ActionListener {

  private final JTable table;
  private final DeleteRowSupport<T> tableModel;

  public static <T> void attachTo(JTable table){
    // The cast fails with ClassCastException when the table's model does not implement
    // DeleteRowSupport.
    DeleteRowSupport<T> model = (DeleteRowSupport<T>)table.getModel();
    // The table's keyboard registration keeps this adapter alive, so the result needs no
    // reference.
    new DeleteRowAdapter<>(table, model);
  }

  private DeleteRowAdapter(JTable table, DeleteRowSupport<T> tableModel) {
    this.table = table;
    this.tableModel = tableModel;
    table.registerKeyboardAction(this,"Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false), JComponent.WHEN_FOCUSED);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if ("Delete".compareTo(e.getActionCommand()) == 0) {
      Set<T> toBeDeleted = new HashSet<>();
      // Row objects are gathered before any removal, because removing by index would shift the
      // indices of the remaining selected rows; the set also drops duplicates.
      for (int idx : this.table.getSelectedRows()) {
        toBeDeleted.add(this.tableModel.getRowDataAt(idx));
      }
      for (T td : toBeDeleted) {
        this.tableModel.removeRow(td);
      }
      // One refresh after all removals rather than one per row.
      this.tableModel.fireTableDataChanged();
    }
  }

  public interface DeleteRowSupport<T> {
    T getRowDataAt(int idx);

    void removeRow(T data);

    void fireTableDataChanged();
  }

}
