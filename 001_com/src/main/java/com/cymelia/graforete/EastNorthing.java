/*
 * Gives Coordinate its own type, adding only constructors that pass their arguments straight to
 * it.
 */
package com.cymelia.graforete;

import com.cymelia.fondamentali.projection.Coordinate;

public class EastNorthing extends Coordinate {
    public EastNorthing() {}

    public EastNorthing(double x, double y) {
        super(x, y);
    }
    
    public EastNorthing(Coordinate c) {
        super(c);
    }
}
