// Stand-in for the data access library.
package org.solvelin.fmap.dal.store.jdbc2;

import org.solvelin.fmap.dal.SQLBuilder;
import org.solvelin.fmap.dal.resource.exception.AccessResourceException;

public interface JDBCHelper {

    interface ConnectionParameters {

        String getUser();
    }

    JDBCConnection getConnectionWritable() throws AccessResourceException;

    Operations getOperations();

    SQLBuilder createSQLBuilder();

    ConnectionParameters getConnectionParameters();
}
