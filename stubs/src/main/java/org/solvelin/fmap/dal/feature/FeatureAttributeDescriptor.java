// Stand-in for the data access library.
package org.solvelin.fmap.dal.feature;

import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.geom.GeometryType;

public interface FeatureAttributeDescriptor {

    String getName();

    Projection getSRS();

    GeometryType getGeomType();
}
