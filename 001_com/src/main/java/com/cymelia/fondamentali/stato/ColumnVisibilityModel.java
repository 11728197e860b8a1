/*
 * Column model that hides and shows columns without losing them. allTableColumns holds every
 * column in order, hidden ones included, and the inherited tableColumns holds the visible ones.
 * The overridden addColumn, removeColumn and moveColumn update both lists. Hiding, reset and
 * layout restore call the super versions, so only the visible list changes. A header right-click
 * opens a checkbox menu built from allTableColumns, and saveLayout and restoreLayout convert
 * visible positions to a name-to-position map and back.
 */
package com.cymelia.fondamentali.stato;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/* Limite: non permette di avere 2 colonne con lo stesso nome.
 */

@SuppressWarnings("serial")
public class ColumnVisibilityModel extends DefaultTableColumnModel implements ActionListener, MouseListener {

	private static final String RESET = "RESET";
	
	private JTable                 table = null      ;
	/**
	 * Visible columns keep the same relative order here as in tableColumns, and setColumnVisible
	 * relies on that when it reinserts a column.
	 */
	private Vector<TableColumn>    allTableColumns   = new Vector<TableColumn>()  ;
	/**
	 * True once the constructor has copied the table's columns; the next addColumn throws that
	 * copy away before adding.
	 */
	private boolean                initializedFromConstructor = false;

    public ColumnVisibilityModel(JTable table) {
		this.table = table;
		installHeaderListener(true);
		table.addPropertyChangeListener( this );
		for (int i=0; i<table.getColumnCount(); i++) {
			initializedFromConstructor = true;
			allTableColumns.add( table.getColumn(table.getColumnName(i)) );
		}
	}
   
    public void setColumnVisible(TableColumn column, boolean visibility) {
		if ( visibility == false ) {
			// Hiding uses the super removeColumn, so the column stays in allTableColumns and can
			// be shown again.
			super.removeColumn( column );
		} else {
			Vector<TableColumn> tmpTableColumns =  tableColumns;
			TableColumn c;
			int vindex = 0;
			int cc = tmpTableColumns.size();
			int acc = allTableColumns.size();
			// Walks the full list while vindex tracks the visible column that should come next, so
			// the column lands among its visible neighbours. With all [A,B,C,D] and visible [A,D],
			// showing C works like this: A matches so vindex becomes 1, B is skipped, and C is
			// appended and moved from 2 to 1, giving [A,C,D].
			for(int i=0; i<acc; i++) {
				c = (vindex<cc)?tmpTableColumns.get(vindex):null;
				TableColumn ac = allTableColumns.get(i);
				if (ac == column) {
					if (c != column) {
						super.addColumn( column );
						super.moveColumn(tableColumns.size()-1, vindex);
					}
					break;
				}
				if (ac == c) {
					vindex++;
				}
			}
		}
	}
   
    public void resetColumns() {
	Vector<TableColumn> tmpTableColumns =  tableColumns;
	TableColumn c;
	TableColumn UUIDColumn = null;
	int cc = allTableColumns.size();
	for(int i=0; i<cc; i++) {
	    c = (i<tmpTableColumns.size())?tmpTableColumns.get(i):null;
	    TableColumn ac = allTableColumns.get(i);
	    if (ac.getHeaderValue().toString().equals("UUID")) {
		UUIDColumn = ac;
	    }
	    // Each column out of place is moved to position i, a missing one being appended first, so
	    // after the loop the visible order matches allTableColumns.
	    if (c != ac) {
		if (!tableColumns.contains(ac)) {
		    super.addColumn(ac);
		}
		super.moveColumn(tableColumns.indexOf(ac), i);
	    }
	}
	// After the reset every column is visible. The column whose header reads UUID is then hidden
	// again; if several do, the last one is hidden.
	if (UUIDColumn != null) {
	    super.removeColumn(UUIDColumn);
	}
    }

	/**
	 * Searches hidden columns too and returns the first with that model index, or null.
	 */
	public TableColumn getColumnByModelIndex(int modelColumn) {
		for(int i=0; i<allTableColumns.size(); i++) {
			TableColumn c = allTableColumns.elementAt(i);
			if (c.getModelIndex() == modelColumn) {
				return c;
			}
		}
		return null;
	}
   
    public boolean isColumnVisible(TableColumn column) {
		int vindex = tableColumns.indexOf( column );
		return (vindex < 0) ? false : true;
	}
   
    @Override
	public void addColumn(TableColumn column) {
	    if (initializedFromConstructor) {
			// ignorare le inizializzazioni fatte dal costruttore del JTable
			allTableColumns.clear();
			initializedFromConstructor = false;
	    }

		// Adds to both lists only when this column object is not already visible, so repeating
		// addColumn for a visible column changes nothing.
		if ( !containsColumn(column) ) {
			allTableColumns.addElement( column );
			super.addColumn( column );
		}
	}

	private boolean containsColumn(TableColumn column) {
		Enumeration<TableColumn> enum_ = super.getColumns();
		while(enum_.hasMoreElements()) {
			if (enum_.nextElement() == column) {
				return true;
			}
		}
		return false;
	}
   
       @Override
       public void removeColumn(TableColumn column) {
		// Unlike hiding, this also removes the column from the full list. Once no visible column
		// remains, hidden columns are dropped as well.
		int columnIndex = allTableColumns.indexOf( column );
		if ( columnIndex != -1) {
			allTableColumns.removeElementAt( columnIndex );
		}
		super.removeColumn( column );
		if ( super.getColumnCount() == 0 ) {
			allTableColumns.clear();
		}
	}

       @Override
       public void moveColumn(int columnIndex, int newIndex) {
		// Both indices are positions among visible columns only.
		if ( (columnIndex < 0) || (columnIndex >= getColumnCount() ) ||
			 (newIndex < 0) || (newIndex >= getColumnCount() ) ) {
			throw new IllegalArgumentException("moveColumn() - Index out of range");
		}

		TableColumn tc1 = tableColumns.get( columnIndex );
		TableColumn tc2 = tableColumns.get( newIndex );
		int col1 = allTableColumns.indexOf(tc1);
		int col2 = allTableColumns.indexOf(tc2);

		// Mirrors the move in the full list by putting tc1 at tc2's old index. With all [A,B,C,D],
		// visible [A,C,D] and a move from 0 to 1, A goes to index 2, giving [B,C,A,D], which
		// matches the visible order [C,A,D].
		if (columnIndex != newIndex) {
			allTableColumns.removeElementAt(col1);
			allTableColumns.insertElementAt(tc1, col2);
		}

		super.moveColumn( columnIndex, newIndex );
	}

       public int getColumnCount2(boolean onlyVisible) {
		Vector<TableColumn> v = onlyVisible ? tableColumns : allTableColumns;
		return v.size();
	}

    public Enumeration<TableColumn> getColumnElements(boolean onlyVisible) {
		Vector<TableColumn> v = onlyVisible ? tableColumns : allTableColumns;
		return v.elements();
	}

       /**
        * Compares the identifier with header values, not TableColumn identifiers, and throws when
        * it is null or not found.
        */
       public int getColumnIndex2(String columnIdentifier, boolean onlyVisible) {
		if (columnIdentifier == null) {
			throw new IllegalArgumentException("Identifier is null");
		}

		Vector<TableColumn> v = onlyVisible ? tableColumns : allTableColumns;

		for ( int i=0, n=v.size(); i<n; i++ ) {
			if ( columnIdentifier.equals(v.get(i).getHeaderValue()) ) {
				return i;
			}
		}
		throw new IllegalArgumentException("Identifier not found");
	}

       public TableColumn getColumnAt(int position, boolean onlyVisible) {
		return tableColumns.elementAt(position);
	}

    /**
     * layout maps header text to a visible position, with null meaning hidden, as saveLayout
     * writes it. Names of unknown columns are dropped, and fewer than two non-null positions fall
     * back to resetColumns.
     */
    public void restoreLayout(Map<String, Integer> layout) {
		if (layout != null && !layout.isEmpty()) {

            int colNum;
			Map<String, Integer> datamap = new HashMap<String, Integer>();

			for ( TableColumn c : allTableColumns ) {
				String n = c.getHeaderValue().toString();
				if (layout.containsKey(n)) {
					datamap.put(n, layout.get(n));
                }
            }

            int nonNull = 0;

            for (Integer i : datamap.values()) {
                if (i != null) {
                    nonNull++;
                }
            }

            if (nonNull < 2) {
                resetColumns();
                return;
            }

            // The visible list is emptied with the super method, so allTableColumns keeps every
            // column.
            while (super.getColumnCount() > 0) {
                super.removeColumn(super.getColumn(0));
            }

            // Inverting to position-to-name lets the sorted positions set the order, and entries
            // with a null position land on the null key removed below. Positions only give order,
            // so gaps are fine: {A=2, B=0, C=null} shows B then A and hides C.
            Map<Integer, String> reverseDataMap = new HashMap<Integer, String>();

            for (Map.Entry<String, Integer> data : datamap.entrySet()) {
                reverseDataMap.put(data.getValue(), data.getKey());
            }

            reverseDataMap.remove(null);

            List<Integer> offsets = new LinkedList<Integer>(reverseDataMap.keySet());

            Collections.sort(offsets);

            for (Integer offset : offsets) {
                colNum = offset;
                for (TableColumn c : allTableColumns) {
    				if ( reverseDataMap.get(colNum).equals( c.getHeaderValue().toString() ) ) {
                        super.addColumn( c );
                    }
                }
            }
		} else {
		    resetColumns();
		}
	}
    
    
	/**
	 * Each header text maps to its index among the visible columns, or to null when hidden;
	 * restoreLayout takes this map back.
	 */
	public Map<String, Integer> saveLayout() {
		Map<String, Integer> layout = new HashMap<String, Integer>();
		for ( TableColumn c : allTableColumns ) {
			int i = tableColumns.indexOf(c);
			String n = c.getHeaderValue().toString();
			if (i < 0) {
				layout.put(n, null);
            } else {
    			layout.put(n, i);
            }
		}
		return layout;
	}
    
    
	public void installHeaderListener(boolean install) {
		// Removing first keeps a single registration when this is called more than once.
		table.getTableHeader().removeMouseListener( this );
		table.getTableHeader().addMouseListener( this );
	}

    @Override
	public void mousePressed(MouseEvent evt)  {	handleMouse(evt); };
    @Override
	public void mouseReleased(MouseEvent evt) {	handleMouse(evt); }
    @Override
	public void mouseClicked(MouseEvent e) {}
    @Override
	public void mouseEntered(MouseEvent e) {}
    @Override
	public void mouseExited(MouseEvent e) {}

	private void handleMouse(MouseEvent e) {
	    if (e.isPopupTrigger()) {
		JTableHeader tableHeader = (JTableHeader) e.getComponent();
		int columnIndex = tableHeader.columnAtPoint( e.getPoint() );
		showColumnMenu( columnIndex );
	    }
	}

    /**
     * Lists every column after a RESET item, hidden ones included. An item is checked when the
     * table's column model finds its header value. With one visible column left, its item is
     * disabled so that column cannot be hidden. The clicked column's item starts highlighted, and
     * the menu opens under that header cell.
     */
    private void showColumnMenu(int columnIndex) {
	TableColumn column = table.getColumnModel().getColumn( columnIndex );
	Object columnIdentifier = column.getHeaderValue();

	ColumnPopupMenu popupMenu = new ColumnPopupMenu(this);

	JCheckBoxMenuItem ljmi = new JCheckBoxMenuItem(RESET);
	ljmi.addActionListener(this);
	ljmi.setSelected(false);
	popupMenu.add(ljmi);
	JCheckBoxMenuItem mi;
	int vcc = table.getColumnCount();

	for ( TableColumn c : allTableColumns ) {
	    Object ci = c.getHeaderValue();
	    mi = new JCheckBoxMenuItem( ci.toString() );
	    mi.addActionListener( this );
	    try {
		table.getColumnModel().getColumnIndex( ci );
		mi.setSelected( true );
		if (vcc == 1) {
		    mi.setEnabled(false);
		}
	    } catch (IllegalArgumentException exc) {
		mi.setSelected( false );
	    }
	    popupMenu.add( mi );
	    if (ci == columnIdentifier) {
		popupMenu.setSelected(mi);
	    }
	}

	JTableHeader tableHeader = table.getTableHeader();
	Rectangle cellRect = tableHeader.getHeaderRect( columnIndex );
	popupMenu.show( tableHeader, cellRect.x, cellRect.height );
	}

	@Override
	public void actionPerformed( ActionEvent e ) {
	    JMenuItem mi = (JMenuItem) e.getSource();

	    // RESET shows every column again, then splits the table width evenly and sets the
	    // preferred width of each column but the last. For example, 800 pixels over 3 columns
	    // gives 266 each to the first two.
	    if (mi.getText().equals(RESET)) {
		resetColumns();

		int cc = getColumnCount2(true);
		int w = table.getWidth() / cc;

		for (int i=0; i<cc-1; i++) {
		    TableColumn c = getColumnAt(i, true);
		    c.setPreferredWidth(w);
		}

		return;
	    }

	    // Other items carry a column's header text, and the checkbox state after the click says
	    // whether to show or hide that column.
	    TableColumn c = null;

	    for (TableColumn tc : allTableColumns) {
		if (tc.getHeaderValue().toString().equals(mi.getText())) {
		    c = tc;
		    break;
		}
	    }

	    if (c == null) {
		return;
	    }

	    if ( mi.isSelected() ) {
		setColumnVisible( c, true );
	    } else {
		setColumnVisible( c, false );
	    }
	}
}
