/*
 * Backs a Swing table that lists UIC405 layers and lets the user switch each one on or off for
 * drawing on the GrafoRete panel. The layers are kept in an ordered list that gives the row order,
 * and the active ones are kept in a separate set that column 0 reads and writes. Every change to
 * that set is followed by grafoRete.repaint() and/or a table event, so the panel and the table
 * stay in step. A flag switches between a two-column simplified view and a nine-column detailed
 * view. getTestoDescrittore sums up the active layers as one text line.
 */
package com.cymelia.graforete2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class UIC405LayerTableModel extends AbstractTableModel {

	private ResourceBundle testi;
	
	private GrafoRete grafoRete;
	
	/**
	 * Row order: row i of the table is element i of this list.
	 */
	private List<LayerUIC405> layerUIC405List;
	
	/**
	 * Membership in this set is what column 0 shows as checked and what counts as active.
	 */
	private Set<LayerUIC405> activeLayersSet;
	
	/**
	 * Starts false, so a new model shows only the checkbox and name columns.
	 */
	private boolean detailedView=false;
	
	public UIC405LayerTableModel(ResourceBundle testi,GrafoRete grafoRete) {
		this.testi=testi;
		this.grafoRete=grafoRete;
		layerUIC405List=new ArrayList<LayerUIC405>();
		activeLayersSet=new HashSet<LayerUIC405>();
	}
	
	/**
	 * The list and set references are taken over, not copied, so after this call both models work
	 * on the same list and set objects. The structure event is needed because the column count may
	 * change with the view flag.
	 */
	void updateData(UIC405LayerTableModel uic405LayerTableModel) {
		layerUIC405List=uic405LayerTableModel.getLayerUIC405List();
		activeLayersSet=uic405LayerTableModel.getActiveLayersSet();
		detailedView=uic405LayerTableModel.isSimplifiedView()?false:true;
	
		this.fireTableStructureChanged();
		this.fireTableDataChanged();
	}
	
	protected List<LayerUIC405> getLayerUIC405List() {
		return layerUIC405List;
	}
	
	protected Set<LayerUIC405> getActiveLayersSet() {
		return activeLayersSet;
	}
	
	/**
	 * A newly added layer starts active, so it is both appended as the last row and put in the
	 * active set.
	 */
	void addLayer(LayerUIC405 layerUIC405) {
		layerUIC405List.add(layerUIC405);
		activeLayersSet.add(layerUIC405);
		
		grafoRete.repaint();
		
		this.fireTableDataChanged();
	}
	
	/**
	 * An out-of-range row is ignored. Only the set changes and the panel repaints; unlike
	 * setValueAt, no grafoRete add/remove call and no table event are made.
	 */
	void deactivateLayerAtRow(int row) {
		if(row<0 || row>=layerUIC405List.size()) return;
		LayerUIC405 layerUIC405=layerUIC405List.get(row);
		activeLayersSet.remove(layerUIC405);
		
		grafoRete.repaint();
	}
	
	void activateLayerAtRow(int row) {
		if(row<0 || row>=layerUIC405List.size()) return;
		LayerUIC405 layerUIC405=layerUIC405List.get(row);
		activeLayersSet.add(layerUIC405);
		
		grafoRete.repaint();
	}
	
	@Override
	public int getRowCount() {
		return layerUIC405List.size();
	}
	
	@Override
	public int getColumnCount() {
		// Columns 0 and 1 are shared by both views; columns 2 to 8 exist only in the detailed
		// view.
		return detailedView?9:2;
	}

	@Override
	public boolean isCellEditable(int rowIndex,int columnIndex) {
		// Only the checkbox column can be edited, and every edit goes through setValueAt.
		return (columnIndex==0);
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch(columnIndex) {
			case 0:
				// Returning Boolean here makes JTable draw column 0 with its default checkbox
				// renderer and editor.
				return Boolean.class;
			case 1:
				return String.class;
			case 2:
				return Integer.class;
			case 3:
				return Integer.class;
			case 4:
				return String.class;
			case 5:
				return Double.class;
			case 6:
				return Double.class;
			case 7:
				return Double.class;
			case 8:
				return String.class;
			default:
				return String.class;
		}
	}
		
	@Override
	public String getColumnName(int columnIndex) {
		switch(columnIndex) {
			case 0:
				return testi.getString("UIC405LayerTableModel.Selected");
			case 1:
				return testi.getString("UIC405LayerTableModel.Name");
			case 2:
				return testi.getString("UIC405LayerTableModel.StartHour");
			case 3:
				return testi.getString("UIC405LayerTableModel.Duration");
			case 4:
				return testi.getString("UIC405LayerTableModel.PeakDaily");
			case 5:
				return testi.getString("UIC405LayerTableModel.SingleTrackBuffer");
			case 6:
				return testi.getString("UIC405LayerTableModel.DoubleTrackBuffer");
			case 7:
				return testi.getString("UIC405LayerTableModel.SectionMargin");
			case 8:
				return testi.getString("UIC405LayerTableModel.SchematicNetworkFileName");
			default:
				return "";
		}
	}
	
	@Override
	public Object getValueAt(int rowIndex,int columnIndex) {
		if(rowIndex<0||rowIndex>=layerUIC405List.size())
			return null;
		
		LayerUIC405 layerUIC405=layerUIC405List.get(rowIndex);
		if(layerUIC405==null) return null;
		
		switch(columnIndex) {
			case 0:
				// The checkbox is derived from set membership, not stored on the layer.
				return activeLayersSet.contains(layerUIC405);
			case 1:
				return layerUIC405.getLayerInfo().getName();
			case 2:
				return layerUIC405.getLayerInfo().getStartHour();
			case 3:
				return layerUIC405.getLayerInfo().getDuration();
			case 4:
				// Peak or daily is shown as localized text, not as a Boolean.
				return (layerUIC405.getLayerInfo().isPeak() ? 
					testi.getString("UIC405LayerTableModel.Peak") : 
					testi.getString("UIC405LayerTableModel.Daily"));
			case 5:
				return layerUIC405.getLayerInfo().getSingleTrackBuffer();
			case 6:
				return layerUIC405.getLayerInfo().getDoubleTrackBuffer();
			case 7:
				return layerUIC405.getLayerInfo().getSectionMargin();
			case 8:
				return layerUIC405.getLayerInfo().getSchematicNetworkFileName();
			default:
				return null;
		}
	}
	
	LayerUIC405 getLayerAtRow(int rowIndex) {
		if(rowIndex<0||rowIndex>=layerUIC405List.size())
			return null;
		
		return layerUIC405List.get(rowIndex);
	}
	
	@Override
	public void setValueAt(Object value,int rowIndex,int colIndex) {
		// The value passed in is ignored: any edit on column 0 flips the current state. For
		// example, a checked row becomes unchecked, and its layer is removed from the set and from
		// grafoRete.
		if(colIndex!=0) return;
		LayerUIC405 layerUIC405=layerUIC405List.get(rowIndex);
		if(!activeLayersSet.contains(layerUIC405)) {
			activeLayersSet.add(layerUIC405);
			grafoRete.addLayerUIC(layerUIC405);
		}
		else {
			activeLayersSet.remove(layerUIC405);
			grafoRete.removeLayerUIC(layerUIC405);
		}
		
		// The legend is refreshed before the repaint, so the repaint shows the new set of layers.
		grafoRete.aggiornaLegenda();
		
		grafoRete.repaint();
		
		this.fireTableDataChanged();
	}
	
	boolean isSimplifiedView() {
		return !detailedView;
	}
	
	/**
	 * Flipping the view changes the column count, so a structure event is fired rather than a data
	 * event.
	 */
	void setChangeView() {
		detailedView=!detailedView;
		this.fireTableStructureChanged();
	}

	void removeLayers(Set<LayerUIC405> removedLayers) {
		for(LayerUIC405 layer : removedLayers) {
			activeLayersSet.remove(layer);
			// List.remove(Object) removes only the first matching entry; each removed layer is
			// also taken off grafoRete.
			layerUIC405List.remove(layer);
			
			grafoRete.removeLayerUIC(layer);
			
		}
		this.fireTableDataChanged();
	}

	void setUsaGradazioneColori() {
		for(LayerUIC405 layer : layerUIC405List) {
			layer.setUsaGradazioneColori();
		}
		
		grafoRete.repaint();
	}
	
	void setUsaSoglieColori(int percentuaFlussoMinimo,int percentualeFlussoMassimo) {
		for(LayerUIC405 layer : layerUIC405List) {
			layer.setUsaSoglieColori(percentuaFlussoMinimo,percentualeFlussoMassimo);
		}
		
		grafoRete.repaint();
	}

	void selectAll() {
		for(LayerUIC405 layer : layerUIC405List) {
			// The check keeps grafoRete.addLayerUIC from being called again for a layer that is
			// already active.
			if(!activeLayersSet.contains(layer)) {
				activeLayersSet.add(layer);
				
				grafoRete.addLayerUIC(layer);
			}
		}
		
		this.fireTableDataChanged();
		
	}

	void deselectAll() {
		// grafoRete is told about each active layer before the set is cleared; clearing first
		// would leave nothing to iterate.
		for(LayerUIC405 layer : activeLayersSet) {
			grafoRete.removeLayerUIC(layer);
		}
		
		activeLayersSet.clear();
		
		this.fireTableDataChanged();
	}

	String getTestoDescrittore() {
		// Returns null when no layer is active, so callers must handle a missing description.
		if(activeLayersSet.isEmpty()) return null;

		
		String nomeLayer=null;
		String durataLayer=null;
		String singleBuffLayer=null;
		String doubleBuffLayer=null;
		String mrgSezLayer=null;
		
		// With one active layer, its values are shown as they are. For example, a name, duration
		// 60 and the three buffer/margin values.
		if(activeLayersSet.size()==1) {
			LayerUIC405 layer=activeLayersSet.iterator().next();
			nomeLayer=layer.getLayerInfo().getName();
			durataLayer=""+layer.getLayerInfo().getDuration();
			singleBuffLayer=""+layer.getLayerInfo().getSingleTrackBuffer();
			doubleBuffLayer=""+layer.getLayerInfo().getDoubleTrackBuffer();
			mrgSezLayer=""+layer.getLayerInfo().getSectionMargin();
		}
		else {
			// With several active layers, the name becomes a count such as "3 layers".
			nomeLayer=""+(activeLayersSet.size()+" layers");
			Integer a=null;
			Double b=null;
			Double c=null;
			Double d=null;
			// compare every active layer with the first one: any difference is shown as "multiple"
			for(LayerUIC405 layer : layerUIC405List) {
				if(activeLayersSet.contains(layer)) {
					if(a==null) a=layer.getLayerInfo().getDuration();
					if(layer.getLayerInfo().getDuration()!=a) durataLayer="multiple";
					if(b==null) b=layer.getLayerInfo().getSingleTrackBuffer();
					if(layer.getLayerInfo().getSingleTrackBuffer()!=b) singleBuffLayer="multiple";
					if(c==null) c=layer.getLayerInfo().getDoubleTrackBuffer();
					if(layer.getLayerInfo().getDoubleTrackBuffer()!=c) doubleBuffLayer="multiple";
					if(d==null) d=layer.getLayerInfo().getSectionMargin();
					if(layer.getLayerInfo().getSectionMargin()!=d) mrgSezLayer="multiple"; 
				}
			}
			// values shared by all active layers are shown as such
			if(durataLayer==null && a!=null) durataLayer=""+a;
			if(singleBuffLayer==null && b!=null) singleBuffLayer=""+b;
			if(doubleBuffLayer==null && c!=null) doubleBuffLayer=""+c;
			if(mrgSezLayer==null && d!=null) mrgSezLayer=""+d;
		}
		
		
		return nomeLayer+", duration="+durataLayer
					+", buffers: single="+singleBuffLayer+" / double="+doubleBuffLayer
					+", section margin="+mrgSezLayer; 
		
	}

}
