/*
 * Builds the Oracle Spatial SQL that registers a geometry column in USER_SDO_GEOM_METADATA and
 * creates or rebuilds its spatial index, and looks up an index name already present.
 * setUpdateUserMetadata fills the UPDATE's placeholders, so both calls need the same dimension
 * list. Create and rebuild derive one index name and one PARAMETERS clause from their arguments,
 * so a rebuild reaches the index that a create made for that table and column.
 */
package org.solvelin.oracle.dal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.fmap.dal.store.jdbc2.JDBCUtils;
import org.solvelin.fmap.geom.Geometry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpatialIndexUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpatialIndexUtils.class);

    /**
     * The values stand in the text, as insertUserMetadata runs it through a plain Statement.
     */
    public static String getSQLInsertUserMetadata(
        String table, List<OracleDimensionMetadata> dimensions, String geomColumnName, int srid
    ) {
        // Only the name is quoted; the numbers use Java's double-to-string form, so bounds 0 and
        // 100 read MDSYS.SDO_DIM_ELEMENT('X', 0.0, 100.0, 0.005).
        String elements = dimensions.stream().map(dim -> "MDSYS.SDO_DIM_ELEMENT('" + dim.getName() + "', "
            + dim.getLowerBound() + ", " + dim.getUpperBound() + ", " + dim.getTolerance() + ")")
            .collect(Collectors.joining(", "));
        return "INSERT INTO USER_SDO_GEOM_METADATA (TABLE_NAME, COLUMN_NAME, DIMINFO, SRID) VALUES ('" + table
            + "', '" + geomColumnName + "', MDSYS.SDO_DIM_ARRAY(" + elements + "), " + srid + ")";
    }

    public static String getSQLUpdateUserMetadata(
        List<OracleDimensionMetadata> dimensions, String geomColumnName, int srid
    ) {
        // There are four placeholders per dimension, so two dimensions give eight, and the SRID,
        // table and column bring the total to eleven. An empty list gives SDO_DIM_ARRAY().
        String elements = StringUtils.repeat("MDSYS.SDO_DIM_ELEMENT(?, ?, ?, ?)", ", ", dimensions.size());
        return "UPDATE USER_SDO_GEOM_METADATA SET DIMINFO = MDSYS.SDO_DIM_ARRAY(" + elements
            + "), SRID = ? WHERE TABLE_NAME = ? AND COLUMN_NAME = ?";
    }

    /**
     * Binds the dimensions, the SRID, the table and the column, in that order.
     */
    public static void setUpdateUserMetadata(
        PreparedStatement st, String table, List<OracleDimensionMetadata> dimensions,
        String geomColumnName, int srid
    ) throws SQLException {
        // JDBC indexes start at 1; with two dimensions the names go to 1 and 5, the SRID to 9, the
        // table to 10 and the column to 11.
        int n = 1;
        for( OracleDimensionMetadata dim : dimensions ) {
            st.setString(n++, dim.getName());
            st.setDouble(n++, dim.getLowerBound());
            st.setDouble(n++, dim.getUpperBound());
            st.setDouble(n++, dim.getTolerance());
        }
        st.setInt(n++, srid);
        st.setString(n++, table);
        st.setString(n, geomColumnName);
    }

    /**
     * The column's spatial index name, or null when there is none or the query fails. A blank
     * schema is the connected user's.
     */
    public static String getSpatialIndex(JDBCConnection connection, String schema, String table, String geomColumn) {
        // isBlank holds for null, empty and whitespace-only schemas, and all of them use the USER_
        // view without an owner filter.
        boolean user = StringUtils.isBlank(schema);
        String sql = "SELECT INDEX_NAME FROM " + (user ? "USER" : "ALL") + "_SDO_INDEX_INFO WHERE "
            + (user ? "" : "TABLE_OWNER = ? AND ") + "TABLE_NAME = ? AND COLUMN_NAME = ?";
        PreparedStatement st = null;
        ResultSet rs = null;
        try {
            st = connection.prepareStatement(sql);
            int n = 1;
            if( !user ) {
                st.setString(n++, schema);
            }
            st.setString(n++, table);
            st.setString(n, geomColumn);
            rs = JDBCUtils.executeQuery(st, sql);
            return rs.next() ? rs.getString(1) : null;
        } catch(Exception ex) {
            // Any exception, SQL or runtime, ends here and is logged only at debug level, so a
            // caller gets null both for a failed query and for a missing index.
            LOGGER.debug("Error getting spatial index (SDO_INDEX_INFO).", ex);
        } finally {
            // Runs whether the try returns or fails, and closes the result set before its
            // statement.
            JDBCUtils.closeQuietly(rs);
            JDBCUtils.closeQuietly(st);
        }
        return null;
    }

    public static String getSQLCreateSpatialIndex(String table, String geomColumn, int geomType, int geomSubtype) {
        // Table ROADS and column GEOM give the index ROADS_GEOM_SIDX.
        return "CREATE INDEX " + table + "_" + geomColumn + "_SIDX ON " + table + " (" + geomColumn
            + ") INDEXTYPE IS MDSYS.SPATIAL_INDEX " + getSpatialIndexParameters(geomType, geomSubtype);
    }

    public static String getSQLRebuildSpatialIndex(String table, String geomColumn, int geomType, int geomSubtype) {
        // Names the index as getSQLCreateSpatialIndex does, so only an index named that way is
        // rebuilt.
        return "ALTER INDEX " + table + "_" + geomColumn + "_SIDX REBUILD "
            + getSpatialIndexParameters(geomType, geomSubtype);
    }

    /**
     * layer_gtype=POINT only for points; three indexed dimensions for the 3D subtypes, else two.
     */
    private static String getSpatialIndexParameters(int geomType, int geomSubtype) {
        // A POINT column of subtype GEOM3D yields PARAMETERS('layer_gtype=POINT sdo_indx_dims=3');
        // any other type in 2D yields PARAMETERS('sdo_indx_dims=2').
        boolean is3D = geomSubtype == Geometry.SUBTYPES.GEOM3D || geomSubtype == Geometry.SUBTYPES.GEOM3DM;
        return "PARAMETERS('" + (geomType == Geometry.TYPES.POINT ? "layer_gtype=POINT " : "")
            + "sdo_indx_dims=" + (is3D ? 3 : 2) + "')";
    }
}
