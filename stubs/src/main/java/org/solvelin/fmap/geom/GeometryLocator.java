// Stand-in for the geometry library's locator.
package org.solvelin.fmap.geom;

public class GeometryLocator {

    private static final GeometryManager MANAGER = new GeometryManager();

    public static GeometryManager getGeometryManager() {
        return MANAGER;
    }
}
