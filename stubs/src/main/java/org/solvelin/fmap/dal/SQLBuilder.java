// Stand-in for the data access library.
package org.solvelin.fmap.dal;

import org.solvelin.crs.projection.lib.Projection;

public interface SQLBuilder {

    Object srs_id(Projection projection);
}
