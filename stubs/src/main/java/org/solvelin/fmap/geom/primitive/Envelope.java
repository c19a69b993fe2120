// Stand-in for the geometry library.
package org.solvelin.fmap.geom.primitive;

import org.solvelin.crs.projection.lib.Projection;

public class Envelope {

    private Point lowerCorner;
    private Point upperCorner;
    private Projection projection;

    public void setLowerCorner(Point point) {
        this.lowerCorner = point;
    }

    public void setUpperCorner(Point point) {
        this.upperCorner = point;
    }

    public int getDimension() {
        return lowerCorner.getDimension();
    }

    public double getMinimum(int i) {
        return lowerCorner.getCoordinateAt(i);
    }

    public double getMaximum(int i) {
        return upperCorner.getCoordinateAt(i);
    }

    /** True when, on every axis that both have, the other's range lies within this one's. */
    public boolean contains(Envelope other) {
        for( int i = 0; i < Math.min(getDimension(), other.getDimension()); i++ ) {
            if( other.getMinimum(i) < getMinimum(i) || other.getMaximum(i) > getMaximum(i) ) {
                return false;
            }
        }
        return true;
    }

    public void setProjectionIffNull(Projection projection) {
        if( this.projection == null ) {
            this.projection = projection;
        }
    }
}
