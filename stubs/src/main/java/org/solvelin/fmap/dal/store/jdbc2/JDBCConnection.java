// Stand-in for the data access library.
package org.solvelin.fmap.dal.store.jdbc2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCConnection {

    private final Connection connection;

    public JDBCConnection(Connection connection) {
        this.connection = connection;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public Statement createStatement() throws SQLException {
        return connection.createStatement();
    }

    public static void closeQuietly(JDBCConnection connection) {
        JDBCUtils.closeQuietly(connection == null ? null : connection.connection);
    }
}
