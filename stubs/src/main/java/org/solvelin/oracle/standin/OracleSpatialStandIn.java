// Stands in for an Oracle Spatial server and for the store that connects to it: keeps its data in
// memory and runs only the statements that these operations send.
package org.solvelin.oracle.standin;

import java.sql.SQLException;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jooq.SQLDialect;
import org.jooq.impl.DSL;
import org.jooq.tools.jdbc.*;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.dal.SQLBuilder;
import org.solvelin.fmap.dal.feature.*;
import org.solvelin.fmap.dal.store.jdbc2.*;
import org.solvelin.fmap.dal.store.jdbc2.spi.operations.CalculateEnvelopeOfColumnOperation;
import org.solvelin.fmap.geom.*;
import org.solvelin.fmap.geom.primitive.*;
import org.solvelin.oracle.dal.GeometryTypeUtils;
import org.solvelin.oracle.dal.operations.OracleUpdateSpatialIndexAndMetadata;

public class OracleSpatialStandIn implements JDBCHelper, Operations, MockDataProvider {

    private static final Pattern VALUE = Pattern.compile("'?([\\w.-]+)'?[,)]");
    private static final Pattern INDEX = Pattern.compile("(?:CREATE|ALTER) INDEX (\\w+)(?: ON (\\w+) \\((\\w+)\\))?");

    private final String user;
    // By TABLE.COLUMN; a metadata row holds each dimension's name, bounds and tolerance, then SRID;
    // an index, its name.
    private final Map<String, List<double[]>> points = new HashMap<>();
    private final Map<String, List<String>> metadata = new HashMap<>();
    private final Map<String, String> indexes = new HashMap<>();
    private final List<String> statements = new ArrayList<>();

    public OracleSpatialStandIn(String user) {
        this.user = user;
    }

    public void insert(String table, String column, double... point) {
        points.computeIfAbsent(table + "." + column, key -> new ArrayList<>()).add(point);
    }

    public Map<String, List<String>> getMetadata() {
        return metadata;
    }

    public List<String> getStatements() {
        return statements;
    }

    public JDBCConnection getConnectionWritable() {
        return new JDBCConnection(new MockConnection(this));
    }

    public Operations getOperations() {
        return this;
    }

    public SQLBuilder createSQLBuilder() {
        return crs -> Integer.valueOf(StringUtils.substringAfter(crs.getCode(), ":"));
    }

    public ConnectionParameters getConnectionParameters() {
        return () -> user;
    }

    public TableReference createTableReference(String database, String schema, String table, String subquery) {
        return () -> table;
    }

    public CalculateEnvelopeOfColumnOperation createCalculateEnvelopeOfColumn(
        FeatureType featureType, TableReference table, String columnName, String baseFilter,
        Envelope limit, Projection crs
    ) {
        return () -> {
            List<double[]> column = points.get(table.getTable() + "." + columnName);
            if( column == null ) {
                return null;
            }
            Point lower = new Point(column.get(0).length);
            Point upper = new Point(column.get(0).length);
            for( int i = 0; i < lower.getDimension(); i++ ) {
                int axis = i;
                lower.setCoordinateAt(i, column.stream().mapToDouble(p -> p[axis]).min().getAsDouble());
                upper.setCoordinateAt(i, column.stream().mapToDouble(p -> p[axis]).max().getAsDouble());
            }
            Envelope envelope = new Envelope();
            envelope.setLowerCorner(lower);
            envelope.setUpperCorner(upper);
            return envelope;
        };
    }

    public MockResult[] execute(MockExecuteContext ctx) throws SQLException {
        String sql = ctx.sql();
        List<String> values = new ArrayList<>();
        for( Object value : ctx.bindings() ) {
            values.add(String.valueOf(value));
        }
        boolean insert = sql.startsWith("INSERT INTO USER_SDO_GEOM_METADATA");
        if( insert ) {
            // Its text's table, column, dimensions and SRID, put in the UPDATE's order.
            for( Matcher m = VALUE.matcher(sql.substring(sql.indexOf("VALUES"))); m.find(); ) {
                values.add(m.group(1));
            }
            Collections.rotate(values, -2);
        }
        int n = values.size();
        // TABLE.COLUMN, where the statement's values end with them.
        String key = n < 2 ? "" : values.get(n - 2) + "." + values.get(n - 1);
        // The ALL_ views answer only for the connected user, who owns all that is kept here.
        boolean visible = !sql.contains("ALL_SDO") || user.equalsIgnoreCase(values.get(0));
        List<String[]> rows = new ArrayList<>();
        if( sql.contains("SDO_GEOM_METADATA, TABLE(DIMINFO)") ) {
            rows.add(new String[] {"SDO_DIMNAME", "SDO_LB", "SDO_UB", "SDO_TOLERANCE"});
            metadata.forEach((column, row) -> {
                if( visible && column.startsWith(values.get(n - 1) + ".") ) {
                    for( int i = 0; i < row.size() - 1; i += 4 ) {
                        rows.add(row.subList(i, i + 4).toArray(new String[4]));
                    }
                }
            });
            return result(rows);
        }
        if( sql.contains("SDO_INDEX_INFO") ) {
            rows.add(new String[] {"INDEX_NAME"});
            if( visible && indexes.containsKey(key) ) {
                rows.add(new String[] {indexes.get(key)});
            }
            return result(rows);
        }
        if( insert || sql.startsWith("UPDATE USER_SDO_GEOM_METADATA") ) {
            if( insert && metadata.containsKey(key) ) {
                throw new SQLException("ORA-13223: duplicate entry for " + key);
            }
            if( !insert && !metadata.containsKey(key) ) {
                return new MockResult[] {new MockResult(0)};
            }
            metadata.put(key, values.subList(0, n - 2));
            return write(sql);
        }
        // Only the index name, table and column are read; INDEXTYPE and PARAMETERS are ignored,
        // while Oracle builds or rebuilds the spatial index with them.
        Matcher index = INDEX.matcher(sql);
        if( index.lookingAt() ) {
            key = index.group(2) + "." + index.group(3);
            if( sql.startsWith("CREATE") ) {
                if( !metadata.containsKey(key) ) {
                    throw new SQLException("ORA-13203: no USER_SDO_GEOM_METADATA row for " + key);
                }
                indexes.put(key, index.group(1));
            } else if( !indexes.containsValue(index.group(1)) ) {
                throw new SQLException("ORA-01418: specified index does not exist");
            }
            return write(sql);
        }
        // Any other statement fails here, where Oracle would run it.
        throw new SQLException("Not supported here: " + sql);
    }

    private MockResult[] write(String sql) {
        statements.add(sql);
        return new MockResult[] {new MockResult(1)};
    }

    /** The rows, the first naming the columns. */
    private static MockResult[] result(List<String[]> rows) {
        // jOOQ's fetchFromStringData gives every column as text, where Oracle returns SDO_LB,
        // SDO_UB and SDO_TOLERANCE as numbers.
        return new MockResult[] {new MockResult(rows.size() - 1, DSL.using(SQLDialect.DEFAULT).fetchFromStringData(rows))};
    }

    public static FeatureType featureType(String column, String srs, int dimensions) {
        FeatureAttributeDescriptor geometry = new FeatureAttributeDescriptor() {
            public String getName() {
                return column;
            }

            public Projection getSRS() {
                return () -> srs;
            }

            public GeometryType getGeomType() {
                return new GeometryType() {
                    public int getType() {
                        return Geometry.TYPES.POINT;
                    }

                    public int getSubType() {
                        return GeometryTypeUtils.getSubType(dimensions);
                    }
                };
            }
        };
        return () -> geometry;
    }

    /** The example. Args: table, geometry column, SRS code, points as x,y or x,y,z. */
    public static void main(String[] args) throws Exception {
        OracleSpatialStandIn standIn = new OracleSpatialStandIn("SCOTT");
        FeatureType featureType = featureType(args[1], args[2], args[3].split(",").length);
        for( int i = 3; i < args.length; i++ ) {
            standIn.insert(args[0], args[1], Arrays.stream(args[i].split(",")).mapToDouble(Double::parseDouble).toArray());
            new OracleUpdateSpatialIndexAndMetadata(standIn, null, null, args[0], featureType).execute();
        }
        standIn.getStatements().forEach(System.out::println);
        standIn.getMetadata().forEach((key, row) -> System.out.println(key + " DIMINFO and SRID " + row));
    }
}
