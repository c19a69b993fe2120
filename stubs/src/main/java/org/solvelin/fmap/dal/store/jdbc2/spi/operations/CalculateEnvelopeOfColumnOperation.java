// Stand-in for the data access library.
package org.solvelin.fmap.dal.store.jdbc2.spi.operations;

public interface CalculateEnvelopeOfColumnOperation {

    Object perform();
}
