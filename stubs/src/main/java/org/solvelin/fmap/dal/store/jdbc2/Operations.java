// Stand-in for the data access library.
package org.solvelin.fmap.dal.store.jdbc2;

import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.fmap.dal.store.jdbc2.spi.operations.CalculateEnvelopeOfColumnOperation;
import org.solvelin.fmap.geom.primitive.Envelope;

public interface Operations {

    interface TableReference {

        String getTable();
    }

    TableReference createTableReference(String database, String schema, String table, String subquery);

    CalculateEnvelopeOfColumnOperation createCalculateEnvelopeOfColumn(
        FeatureType featureType, TableReference table, String columnName, String baseFilter,
        Envelope limit, Projection crs
    );
}
