/*
 * Records where and how a model entity should be drawn: an optional location, an optional size, a
 * rotation angle and the id of the entity it belongs to. Presence flags tell an absent location or
 * size apart from one at zero, and the getters return null for absent values. Items are built
 * either through the forEntity factories, which map null arguments to absent values, or through
 * the full constructor when every field is known.
 */
package com.cyrilia.trilogy;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;

public class LayoutItem implements Serializable {

    public static LayoutItem forEntity(ModelEntity modelEntity, Point preferredLocation) {
        return forEntity(modelEntity, preferredLocation, null, 0);        
    }
    
    public static LayoutItem forEntity(ModelEntity modelEntity, Point preferredLocation, int angle) {
        return forEntity(modelEntity, preferredLocation, null, angle);        
    }
    
    public static LayoutItem forEntity(ModelEntity modelEntity, Point preferredLocation, Dimension preferredSize) {
        return forEntity(modelEntity, preferredLocation, preferredSize, 0);        
    }
    
    public static LayoutItem forEntity(ModelEntity modelEntity) {
        return forEntity(modelEntity, null, null, 0);        
    }

    /**
     * Only the entity's id is kept, not the entity itself.
     */
    public static LayoutItem forEntity(ModelEntity modelEntity, Point preferredLocation, Dimension preferredSize, int angle) {
        LayoutItem item = new LayoutItem();
        item.setPreferredLocation(preferredLocation);
        item.setPreferredSize(preferredSize);
        item.modelId = modelEntity.getId();
        item.angle = angle;
        return item;
    }
    
    protected int x;
    protected int y;
    protected int w;
    protected int h;
    protected int angle;

    /**
     * The setters keep the matching coordinates at zero whenever a flag is false.
     */
    protected boolean locationPresent;
    protected boolean sizePresent;

    protected long modelId;
    
    protected LayoutItem() {
    }
    
    public LayoutItem(int x, int y, int w, int h, int angle,
            boolean locationPresent, boolean sizePresent, long modelId) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.angle = angle;
        this.locationPresent = locationPresent;
        this.sizePresent = sizePresent;
        this.modelId = modelId;
    }

    /**
     * Returns a shifted copy and leaves this item unchanged. An item without a location stays at
     * (0, 0), while a location of (10, 20) shifted by (5, -5) gives (15, 15).
     */
    public LayoutItem translated(int x, int y) {
        return new LayoutItem(
                this.locationPresent ? this.x + x : 0,
                this.locationPresent ? this.y + y : 0,
                this.w,
                this.h,
                this.angle,
                this.locationPresent,
                this.sizePresent,
                this.modelId);
    }
    
    public Point getPreferredLocation() {
        return locationPresent ? new Point(x, y) : null;
    }

    /**
     * Moves the location by minus p in place. The assertion only runs when assertions are enabled,
     * so callers must check isLocationPresent themselves.
     */
    public void subtract(Point p) {
        assert locationPresent;
        x -= p.x;
        y -= p.y;
    }

    public void setPreferredLocation(Point preferredLocation) {
        this.x = preferredLocation == null ? 0 : preferredLocation.x;
        this.y = preferredLocation == null ? 0 : preferredLocation.y;
        this.locationPresent = preferredLocation != null;
    }

    public Dimension getPreferredSize() {
        return sizePresent ? new Dimension(w, h) : null;
    }
    
    public void setPreferredSize(Dimension preferredSize) {
        this.w = preferredSize == null ? 0 : preferredSize.width;
        this.h = preferredSize == null ? 0 : preferredSize.height;
        this.sizePresent = preferredSize != null;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }
    
    public Long getModelId() {
        return modelId;
    }

    /**
     * The value is unboxed on assignment, so a null id throws NullPointerException.
     */
    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public boolean isLocationPresent() {
        return locationPresent;
    }

    public boolean isSizePresent() {
        return sizePresent;
    }

}
