/*
 * Draws a time chart of train movements, with one row per TDS id in the current corridor and time
 * on the x axis. update(TdsView) stores a snapshot, builds the TDS-to-locations map and focuses on
 * one train. Focusing builds a CorridorView, reorders each row's locations in that train's
 * visiting order and calls update(). That call rebuilds the movement renderers, recomputes the
 * time window and repaints the canvas and its three inner header panels. The header panels read
 * the canvas's zoom, time range, corridor, map and colors directly, so they share all of that
 * state with it.
 */
package com.cyrilia.microaggr.tdsViewSnapshot.tdsGanttViewer;

import com.cyrilia.microaggr.model.TimeConversion;
import com.cyrilia.microaggr.tdsViewSnapshot.Conflict;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsMovement;
import com.cyrilia.microaggr.tdsViewSnapshot.TdsView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class TdsGanttCanvas extends javax.swing.JPanel {

    /**
     * Width of the Y header and the corner panel; update() resets it to 130 on every call, so this
     * initial value lasts only until the first update.
     */
    public int yHeaderWidth = Y_HEADER_WIDTH;
    public static final Color defaultTrainColor = Color.DARK_GRAY;
    public static final int defaultUtilizationTransparency = 70;
    public static final int defaultConflictTransparency = 70;
    public static final int defaultTimingPointTransparency = 230;
    public static final Color defaultHighlightedTrainColor = Color.yellow;

    public static final int Y_HEADER_WIDTH = 100;
    public static final int X_HEADER_HEIGTH = 30;
    public static final int LEFT_MARGIN = 2;
    public static final int RIGHT_MARGIN = 5;
    public static final int TOP_MARGIN = 8;
    public static final int BOTTOM_MARGIN = 5;
    public static final int PLANNED_ACTUAL_OFFSET = 5;
    public static final int CRITICALITY_OFFSET = -3;
    public static final int CRITICALITY_STEP = 1;
    public static final int ANNOTATION_OFFSET = -5;
    public static final int LOCATION_OFFSET = 12;
    public static final int LOCATION_OFFSET_ALT = 6;
    /**
     * Row height in pixels before yZoom is applied; with BASE_YZOOM of 0.15 each row is 15 px
     * tall.
     */
    public static final int yStep = 100;

    /* private variables */
    ///////////// COLORS /////////////
    private static final Color CANVAS_COLOR_DARK = Color.BLACK;
    private static final Color CANVAS_COLOR_LIGHT = Color.WHITE;
    private static final Color DEFAULT_STOP_COLOR = fromHexStringToColor("FFD700");
    private static final Color DEFAULT_PASS_COLOR = fromHexStringToColor("B0E0E6");
    private static final Color DEFAULT_TP_BACK_COLOR = fromHexStringToColor("DCDCDC");
    private static final Color DEFAULT_CONFLICT_COLOR = Color.RED;
    private static final Color GRID_COLOR_DARK = Color.GRAY;
    private static final Color GRID_COLOR_LIGHT = Color.GRAY;
    private static final Color LABEL_COLOR_DARK = Color.GRAY.brighter().brighter();
    private static final Color LABEL_COLOR_LIGHT = Color.BLACK;

    Color canvasColor = CANVAS_COLOR_LIGHT;
    private Color gridColor = GRID_COLOR_LIGHT;
    Color labelColor = LABEL_COLOR_LIGHT;
    private Color highlightedTrainColor = defaultHighlightedTrainColor;
    private Color stopColor = DEFAULT_STOP_COLOR;
    private Color passColor = DEFAULT_PASS_COLOR;
    private Color conflictColor = DEFAULT_CONFLICT_COLOR;
    private Color tpBackgroundColor = DEFAULT_TP_BACK_COLOR;

    ///////// PROPERTY FIELDS ////////////////
    int xGridStepInSeconds = 600;
    protected static final int X_GRID_LABEL_FREQ = 2;

    /**
     * Pixels per second at zoom factor 1: 600 s of time spans 90 px.
     */
    static final double BASE_XZOOM = 0.15;
    static final double BASE_YZOOM = 0.15;

    private double xZoom = BASE_XZOOM;
    private double yZoom = BASE_YZOOM;
    private double lineZoom = 1;

    /**
     * Visible time window in seconds; computeMinMaxTime replaces both on each update with a
     * non-empty corridor, and time2x measures x from minTime.
     */
    int maxTime = 0;
    int minTime = 3600;

    private YHeader yHeader;
    private XHeader xHeader;
    private XYCorner xyCorner;

    private TdsView snapshot = null;
    /**
     * Starts as an immutable empty list; update() only ever replaces it with a new list and never
     * adds to it.
     */
    private List<TdsMovementRenderer> movementRenderers = Collections.EMPTY_LIST;
    CorridorView corridorView = CorridorView.empty();
    private String highlightedTrain = null;
    private Map<String, Color> trainColors = new HashMap<>(); // Color of each train, by train id

    private int conflictTransparency = defaultConflictTransparency;
    private int utilizationTransparency = defaultUtilizationTransparency;
    private int timingPointTransparency = defaultTimingPointTransparency;
    private boolean highlightSelectedTrain = false;

    private List<ConflictRenderer> conflictRenderers = new ArrayList<>();
    private List<CustomRenderer> customRenderers = new ArrayList<>();

    /**
     * Location ids per TDS id, gathered from every movement in the snapshot; rebuilt by
     * update(TdsView) and reordered in place by updateTdsToLocMap.
     */
    Map<String, List<String>> tdsIdToLocationsMap = new HashMap<>();
    /**
     * Strips an optional leading '#' and reads the first three hex pairs as red, green and blue,
     * ignoring any further characters; "#0A0B0C" gives 10, 11, 12. Any failure, such as null,
     * fewer than six digits or non-hex text, returns null instead of throwing.
     */
    public static Color fromHexStringToColor(String hexString) {
        try {
            if (hexString.startsWith("#")) {
                hexString = hexString.substring(1);
            }
            int r = Integer.parseInt(hexString.substring(0,2),16);
            int g = Integer.parseInt(hexString.substring(2,4),16);
            int b = Integer.parseInt(hexString.substring(4,6),16);
            return new Color(r,g,b);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Creates new form TdsGanttCanvas
     */
    public TdsGanttCanvas() {
        initComponents();
        // Registration makes Swing ask getToolTipText(MouseEvent) for the text; the non-null
        // placeholder keeps the component registered, and the 15 ms delay shows tips almost at
        // once.
        ToolTipManager.sharedInstance().setEnabled(true);
        ToolTipManager.sharedInstance().registerComponent(this);
        ToolTipManager.sharedInstance().setInitialDelay(15);
        setToolTipText("NONE");

    }

    /** Initializes the layout of the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The layout holds no child components; its gaps only give a 400x300 default size that may
        // stretch without limit.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Seeds each TDS id's list with a copy of the first movement's locations, then appends only
     * locations not yet listed, keeping first-seen order: movements with [A,B] then [B,C] give
     * [A,B,C].
     */
    private Map<String, List<String>> initTdsToLocMap(TdsView tdsView) {
        Map<String, List<String>> result = new HashMap<>();
        for (List<TdsMovement> movements: tdsView.getViewPerTds().values())
            for(TdsMovement movement: movements) {
                result.putIfAbsent(movement.getTdsId(),new ArrayList<String>(movement.getLocationIds()));
                for(String locid: movement.getLocationIds())
                    if(!result.get(movement.getTdsId()).contains(locid))
                        result.get(movement.getTdsId()).add(locid);
            }
        return result;
    }

    // Sorts the locations of each TDS crossed by the train in the order the train visits them
    private void updateTdsToLocMap(String trainId) {
        List<TdsMovement> tr = snapshot.getViewPerTrain().get(trainId);
        List<String> allLocations = new ArrayList<>();
        tr.forEach(tdsMovement -> allLocations.addAll(tdsMovement.getLocationIds()));
        for(TdsMovement tdsMovement: tr)
            tdsIdToLocationsMap.get(tdsMovement.getTdsId()).sort(Comparator.comparing(loc -> allLocations.indexOf(loc)));
    }

    /**
     * The map must be rebuilt before focusing, because focusOnTrain sorts lists inside the new
     * map. The train chosen is the first key in the map's iteration order. With no trains, the
     * previous corridor and highlight stay in place.
     */
    void update(TdsView snapshot) {
        this.snapshot = snapshot;
        this.tdsIdToLocationsMap = initTdsToLocMap(snapshot);
        if (!snapshot.getViewPerTrain().isEmpty()) {
            focusOnTrain(snapshot.getViewPerTrain().keySet().iterator().next());
        }
    }

    /**
     * A trainId missing from the snapshot is ignored, and nothing is changed or repainted.
     */
    void  focusOnTrain(String trainId) {
        Map<String, List<TdsMovement>> trainToMovementsMap = snapshot.getViewPerTrain();
        if (trainToMovementsMap.containsKey(trainId)) {
            corridorView = CorridorView.fromTrainMovements(trainId, trainToMovementsMap.get(trainId));
            highlightedTrain = trainId;
            this.updateTdsToLocMap(trainId);
            update();
        }
    }

    /**
     * Clears the highlighted train; the location order left by the last focused train is kept.
     */
    void focusOnCorridor(CorridorView corridor) {
        corridorView = corridor;
        highlightedTrain = null;
        update();
    }

    int tds2i(String tdsId) {
        return corridorView.tds2i(tdsId);
    }

    int tds2y(String tdsId) {
        return i2y(tds2i(tdsId));
    }

    // Row index to y pixel coordinate
    int i2y(int i) {
        // Example: with yZoom 0.15, row 3 gives round(0.15 * 3 * 100) + 8 = 53, and row 4 gives
        // 68.
        return (int) Math.round(yZoom * i * yStep) + TOP_MARGIN;
    }


    public int time2x(int seconds) {
        // Example: with minTime 3600 and xZoom 0.15, 4200 s maps to round(90) + 2 = 92; times
        // before minTime fall left of LEFT_MARGIN.
        return (int) (Math.round(xZoom * (seconds - minTime)) + LEFT_MARGIN);
    }

    public double getxZoom() { return xZoom;}
    public double getyZoom() {return yZoom;}
    public double getLineZoom() {return lineZoom;}



    /**
     * Factors are applied to the base zoom and do not accumulate: calling with 2 twice still gives
     * 0.3.
     */
    public void setxZoomFactor(double f) { xZoom = BASE_XZOOM * f; update();}
    public void setyZoomFactor(double f) {yZoom = BASE_YZOOM*f; update();}

    public void setLineZoomFactor(double f) {lineZoom = f; update();}

    public Color getStopColor() {
        return stopColor;
    }

    public Color getPassColor() {
        return passColor;
    }

    public Color getConflictColor() {
        return conflictColor;
    }

    public void setTrainColors(Map<String,Color> trainColors) {this.trainColors=trainColors;}

    /**
     * Keeps only conflicts whose TDS is in the corridor at call time; a later change of focus does
     * not filter the stored renderers again.
     */
    void showConflicts(Collection<Conflict> conflicts) {
        this.conflictRenderers = conflicts.stream()
                .filter(conflict -> corridorView.getTdsIds().contains(conflict.getTdsId()))
                .map(conflict -> new ConflictRenderer(this, conflict))
                .collect(Collectors.toList());
        update();
    }

    /**
     * With an empty corridor only the background is set. Otherwise the header fields are
     * dereferenced, and only getXHeader, getYHeader and getCorner set them, so those must run
     * before the first update with a non-empty corridor.
     */
    protected final void update() {
        yHeaderWidth = 130;
        this.setBackground(canvasColor);
        if (corridorView.isEmpty()) {
            return;
        }
        this.movementRenderers = getMovementRenderers();
        computeMinMaxTime();

        // update child widgets
        this.repaint();
        xHeader.update();
        yHeader.update();
        xyCorner.update();

    }


    /**
     * Builds one renderer per movement of each corridor TDS, in corridor order, looking each TDS
     * id up in the snapshot's per-TDS view.
     */
    private List<TdsMovementRenderer> getMovementRenderers() {
        List<TdsMovementRenderer> renderes = new ArrayList<>();
        for (String tdsId: corridorView.getTdsIds()) {
            List<TdsMovement> movementList = snapshot.getViewPerTds().get(tdsId);
            renderes.addAll(movementList.stream()
                    .map(movement -> new TdsMovementRenderer(this, movement))
                    .collect(Collectors.toList()));
        }
        return renderes;
    }


    /**
     * Precedence: the highlight color applies only when this is the highlighted train and
     * highlighting is on. Otherwise an entry in trainColors wins, then alt, then
     * defaultTrainColor. trainId must be non-null.
     */
    Color getColorForTrain(String trainId, Color alt) {
        if (trainId.equals(highlightedTrain) && isHighlightSelectedTrain()) {
            return highlightedTrainColor;
        }
        return trainColors.getOrDefault(trainId, (alt != null) ? alt: defaultTrainColor);

    }

    /**
     * Pads the range of utilizations by 1800 s on each side: a start of 28800 and an end of 36000
     * give a window of 27000..37800. With no renderers the window is 0..3600.
     */
    private void computeMinMaxTime() {
        this.minTime = (this.movementRenderers.isEmpty()) ? 0
                : this.movementRenderers.stream()
                .mapToInt(r -> r.getMovement().getUtilizationStart()).min().getAsInt() - 1800; // 30 min before first mvt
        this.maxTime = (this.movementRenderers.isEmpty()) ? 3600
                : this.movementRenderers.stream()
                .mapToInt(r -> r.getMovement().getUtilizationEnd()).max().getAsInt() + 1800; // 30 min after last mvt
    }

    private void paintGrid(Graphics2D g2d, int w, int h) {
        Stroke oldStroke = g2d.getStroke();
        List<Integer> yGridLines = new ArrayList<>();
        for(String tdsId: corridorView.getTdsIds()) {
            int y = tds2y(tdsId);
            yGridLines.add(y);
            // Rows whose TDS has at least one location get a shaded background one row tall. Every
            // corridor TDS id must be a key in tdsIdToLocationsMap, or get() returns null.
            if(!(tdsIdToLocationsMap.get(tdsId).isEmpty())) {
                int h2 = i2y(tds2i(tdsId)+1)- y;
                int x = LEFT_MARGIN, w2 = w - RIGHT_MARGIN-x;
                g2d.setColor(tpBackgroundColor);
                g2d.fill(new Rectangle2D.Float(x,y,w2,h2));
            }
        }
        // Adds the bottom border below the last row, which has no TDS of its own.
        yGridLines.add(i2y(corridorView.size()));
        g2d.setColor(gridColor);
        yGridLines.forEach(y -> g2d.drawLine(LEFT_MARGIN, y, w-RIGHT_MARGIN, y));

        float dash[] = {5.0f};
        g2d.setStroke(new BasicStroke(1.0f,BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0f,dash,1.0f));
        // The grid runs from the full hour before the one containing minTime to two hours after
        // the one containing maxTime. With 27000..37800 that is 21600..43200. floorDiv keeps this
        // correct for negative times.
        int tMin = (Math.floorDiv(minTime,3600) -1 ) * 3600; // Floor division
        int tMax = (2 + Math.floorDiv(maxTime, 3600)) * 3600;
        for (int seconds = tMin; seconds <= tMax; seconds += xGridStepInSeconds){
            int x = time2x(seconds);
            g2d.drawLine(x, TOP_MARGIN , x, h-BOTTOM_MARGIN);
        }
        g2d.setStroke(oldStroke);
        // The preferred width always covers 93600 s (26 hours) at the current zoom, 14047 px at
        // base zoom, whatever minTime and maxTime are. Since this is set while painting, header
        // sizes that read it follow after a paint.
        this.setPreferredSize(new Dimension(7 + (int)(93600 * xZoom),13 + i2y(corridorView.size())));
    }

    @Override
    public void paintComponent(Graphics g) {
        // Paint order sets layering: grid first, then movements and custom overlays, with
        // conflicts drawn last on top.
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        /////// ANTI ALIASING
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        this.paintGrid(g2d, getWidth(), getHeight());
        movementRenderers.forEach(renderer -> renderer.paintComponent(g2d));
        customRenderers.forEach(renderer -> renderer.paintComponent(this, g2d));
        conflictRenderers.forEach(renderer -> renderer.paintComponent(g2d));

    }

    public int getUtilizationTransparency() {
        return utilizationTransparency;
    }

    public int getConflictTransparency() {
        return conflictTransparency;
    }

    public int getTimingPointTransparency() {
        return timingPointTransparency;
    }

    public boolean isHighlightSelectedTrain() {
        return highlightSelectedTrain;
    }

    public void setHighlightSelectedTrain(boolean highlightSelectedTrain) {
        this.highlightSelectedTrain = highlightSelectedTrain;
        update();
    }

    public void setHighlightedTrain(String trainId) {
        this.highlightedTrain = trainId;
        update();
    }

    void addCustomRenderers(CustomRenderer... renderers) {
        this.customRenderers.addAll(Arrays.asList(renderers));
    }

    /**
     * The first renderer in list order whose shape contains the point supplies the text; null
     * hides the tooltip.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        for (TdsMovementRenderer renderer: movementRenderers) {
            if (renderer.contains(event.getPoint())) {
                return renderer.getDescriptor();
            }
        }
        return null;
    }

    /**
     * Each call creates a new panel and replaces the stored one, so only the most recently fetched
     * header is updated by update().
     */
    YHeader getYHeader () {
        this.yHeader = new YHeader();
        return this.yHeader;
    }

    XHeader getXHeader() {
        this.xHeader = new XHeader();
        return this.xHeader;
    }

    XYCorner getCorner() {
        this.xyCorner = new XYCorner();
        return this.xyCorner;
    }

    class XHeader extends JPanel {

        XHeader() {
            super();
        }

        public void update() {
            this.repaint();
        }

        @Override
        public Dimension getPreferredSize() {
            // Width follows the canvas's preferred width so time labels stay aligned with the grid
            // when scrolled.
            return new Dimension((int)TdsGanttCanvas.this.getPreferredSize().getWidth(), TdsGanttCanvas.X_HEADER_HEIGTH);
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            this.setBackground(TdsGanttCanvas.this.canvasColor);

            int tMin = (Math.floorDiv(TdsGanttCanvas.this.minTime,3600) -1 ) * 3600; // Floor division
            int tMax = (2 + Math.floorDiv(TdsGanttCanvas.this.maxTime, 3600)) * 3600;
            g.setColor(TdsGanttCanvas.this.labelColor);
            // tMin and tMax are computed exactly as in paintGrid, so labels sit on the same lines
            // as the dashed grid.
            for (int t = tMin; t <= tMax; t += TdsGanttCanvas.this.xGridStepInSeconds){
                int x = TdsGanttCanvas.this.time2x(t);
                String label = TimeConversion.secToHHMMSS(t);
                // A zero remainder means t is a multiple of 1200 s. 22800 is labelled, while for
                // 22200 the IEEE remainder is 600, so it is skipped.
                if (Math.IEEEremainder(t, (TdsGanttCanvas.this.xGridStepInSeconds* TdsGanttCanvas.X_GRID_LABEL_FREQ)) == 0.0) {
                    // Fixed baseline of 15 px inside the 30 px header.
                    g.drawString(label, x, 15);
                }
            }
        }

    }

    // Top-left corner. Empty panel
    class XYCorner extends JPanel {

        XYCorner() {
            super();
        }

        public void update() {
            repaint();
        }


        @Override
        public Dimension getMinimumSize() {
            return new Dimension(TdsGanttCanvas.this.yHeaderWidth, TdsGanttCanvas.X_HEADER_HEIGTH);
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(TdsGanttCanvas.this.yHeaderWidth, TdsGanttCanvas.X_HEADER_HEIGTH);
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            this.setBackground(TdsGanttCanvas.this.canvasColor);
        }
    }

    class YHeader extends JPanel {

        YHeader() {
            super();
        }

        public void update() {
            this.repaint();
        }


        @Override
        public Dimension getMinimumSize() {
            // Height tracks the canvas's preferred height so the row labels line up with the
            // canvas rows.
            return new Dimension(TdsGanttCanvas.this.yHeaderWidth, (int)TdsGanttCanvas.this.getPreferredSize().getHeight());
        }

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(TdsGanttCanvas.this.yHeaderWidth, (int)TdsGanttCanvas.this.getPreferredSize().getHeight());
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            this.setBackground(TdsGanttCanvas.this.canvasColor);
            g.setColor(TdsGanttCanvas.this.labelColor);

            // Label each TDS row with its id and its locations, vertically centered
            for (String tdsId: TdsGanttCanvas.this.corridorView.getTdsIds()) {
                int i = TdsGanttCanvas.this.tds2i(tdsId);
                int x = TdsGanttCanvas.LEFT_MARGIN;
                // Baseline at the row's vertical midpoint: row 3 at base zoom gives (53 + 68) / 2
                // = 60.
                int y = Math.floorDiv((TdsGanttCanvas.this.i2y(i) + TdsGanttCanvas.this.i2y(i+1)),2);
                // A TDS without an entry in the map shows only its id; its locations appear
                // comma-joined, in the order left by the last focused train.
                g.drawString(tdsId+ " " + String.join(",", TdsGanttCanvas.this.tdsIdToLocationsMap.getOrDefault(tdsId, Collections.EMPTY_LIST)),x, y);

            }


        }

    }

}
