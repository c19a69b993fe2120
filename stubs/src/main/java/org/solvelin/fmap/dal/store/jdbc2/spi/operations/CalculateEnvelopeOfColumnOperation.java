// Stand-in for the data access library's operation that computes a column's envelope.
package org.solvelin.fmap.dal.store.jdbc2.spi.operations;

public interface CalculateEnvelopeOfColumnOperation {

    /** The envelope of the column's geometries, or null when the column has no rows. */
    Object perform();
}
