// Stand-in for the data access library.
package org.solvelin.fmap.dal.feature;

public interface FeatureType {

    FeatureAttributeDescriptor getDefaultGeometryAttribute();
}
