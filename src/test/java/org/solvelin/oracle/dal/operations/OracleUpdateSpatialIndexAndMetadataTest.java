/*
 * Drives OracleUpdateSpatialIndexAndMetadata against an in-memory server connected as SCOTT, for a
 * 2D point column ROADS.GEOM in EPSG:25830. It checks the stored metadata rows and the statements
 * the server accepted. JUnit builds a fresh instance, and so fresh data, for each test.
 */
package org.solvelin.oracle.dal.operations;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.oracle.dal.OracleDimensionMetadata;
import org.solvelin.oracle.standin.OracleSpatialStandIn;

public class OracleUpdateSpatialIndexAndMetadataTest {

    private final OracleSpatialStandIn standIn = new OracleSpatialStandIn("SCOTT");
    private final FeatureType roads = OracleSpatialStandIn.featureType("GEOM", "EPSG:25830", 2);

    private OracleUpdateSpatialIndexAndMetadata operation(String schema, FeatureType featureType) {
        return new OracleUpdateSpatialIndexAndMetadata(standIn, null, schema, "ROADS", featureType);
    }

    /**
     * Points pile up across calls, so each execute sees the extent of every point inserted so far.
     */
    private void insertAndExecute(String schema, double x, double y) throws Exception {
        standIn.insert("ROADS", "GEOM", x, y);
        operation(schema, roads).execute();
    }

    @Test
    public void newLayerInsertsMetadataAndCreatesIndex() throws Exception {
        standIn.insert("ROADS", "GEOM", 0, 0);
        // Points (0,0) and (100,50) give X 0..100 and Y 0..50; the server's SQL builder reads the
        // SRID 25830 from EPSG:25830.
        insertAndExecute(null, 100, 50);
        assertEquals(List.of("X", "0.0", "100.0", "0.005", "Y", "0.0", "50.0", "0.005", "25830"),
            standIn.getMetadata().get("ROADS.GEOM"));
        assertTrue(standIn.getStatements().get(1).startsWith("CREATE INDEX ROADS_GEOM_SIDX ON ROADS (GEOM)"));
    }

    @Test
    public void storedExtentIsKeptWhenItHoldsTheDataElseReplacedAndIndexRebuilt() throws Exception {
        // Expected: (0,0) alone gives an insert and a create. Adding (-5,60) widens the extent to
        // X -5..0 and Y 0..60, so the row is updated and the index rebuilt. (-1,1) lies inside
        // that extent, so nothing is written. scott matches SCOTT with case ignored.
        insertAndExecute(null, 0, 0);
        insertAndExecute("scott", -5, 60);
        insertAndExecute("", -1, 1);
        assertEquals(List.of("X", "-5.0", "0.0", "0.005", "Y", "0.0", "60.0", "0.005", "25830"),
            standIn.getMetadata().get("ROADS.GEOM"));
        assertEquals(4, standIn.getStatements().size());
        assertTrue(standIn.getStatements().get(3).startsWith("ALTER INDEX ROADS_GEOM_SIDX REBUILD"));
    }

    @Test
    public void writesNothingForOtherSchemaEmptyTableOrNoGeometry() throws Exception {
        operation(null, roads).execute();
        insertAndExecute("OTHER", 0, 0);
        // In turn: no points yet, a schema SCOTT does not own, and a feature type with no geometry
        // attribute.
        operation(null, () -> null).execute();
        assertTrue(standIn.getStatements().isEmpty());
    }

    @Test
    public void duplicateInsertThrowsAndIndexWithoutMetadataIsNotCreated() throws Exception {
        OracleUpdateSpatialIndexAndMetadata operation = operation(null, roads);
        operation.begin();
        // The server refuses CREATE INDEX without a metadata row and records only the statements
        // it accepts.
        operation.createOrRebuildSpatialIndex(roads.getDefaultGeometryAttribute());
        assertTrue(standIn.getStatements().isEmpty());
        var dimensions = List.of(new OracleDimensionMetadata("X", 0, 1, 0.005));
        assertTrue(operation.insertUserMetadata(dimensions, "GEOM", 25830));
        assertThrows(RuntimeException.class, () -> operation.insertUserMetadata(dimensions, "GEOM", 25830));
        standIn.insert("ROADS", "GEOM", 0, 0);
        // A one-coordinate point: the server sizes its envelope from the first, 2D point, so
        // reading this point's second axis throws ArrayIndexOutOfBoundsException.
        standIn.insert("ROADS", "GEOM", 0);
        assertThrows(RuntimeException.class, operation::execute);
        assertTrue(operation.fetchDimensionMetadata().isEmpty());
    }
}
