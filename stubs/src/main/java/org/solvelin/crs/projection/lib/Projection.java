// Stand-in for the projection library.
package org.solvelin.crs.projection.lib;

public interface Projection {

    String getCode();
}
