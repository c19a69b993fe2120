// Stand-in for the data access library.
package org.solvelin.fmap.dal.store.jdbc2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class JDBCUtils {

    public static ResultSet executeQuery(PreparedStatement st, String sql) throws SQLException {
        return st.executeQuery();
    }

    public static int executeUpdate(Statement st, String sql) throws SQLException {
        return st.executeUpdate(sql);
    }

    public static int executeUpdate(PreparedStatement st, String sql) throws SQLException {
        return st.executeUpdate();
    }

    public static boolean execute(Statement st, String sql) throws SQLException {
        return st.execute(sql);
    }

    public static void closeQuietly(AutoCloseable closeable) {
        try {
            closeable.close();
        } catch (Exception ex) {
        }
    }
}
