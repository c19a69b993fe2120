// Stand-in for the data access library's feature type.
package org.solvelin.fmap.dal.feature;

public interface FeatureType {

    /** The geometry attribute, or null when the type has none. */
    FeatureAttributeDescriptor getDefaultGeometryAttribute();
}
