package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.model.MAModel;
import com.cyrilia.microaggr.model.ModelTdsView;

/**
 * Gantt window on the TDS view computed from a model's trains.
 */
public class TdsGanttEditorFrame extends TdsGanttViewerFrame {

    public TdsGanttEditorFrame(MAModel model) {
        // Shows the model's own view, not a SnapshotTdsView copy of it.
        super(ModelTdsView.fromModel(model));
    }
}
