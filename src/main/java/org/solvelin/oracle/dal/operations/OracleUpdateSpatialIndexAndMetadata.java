/*
 * Keeps the Oracle spatial metadata and spatial index of a table's default geometry column in line
 * with the data it holds. execute opens a writable connection and reads any existing dimension
 * bounds. It computes the column's envelope, then inserts new metadata or widens the stored
 * bounds. Only when that write reports changed rows does it create or rebuild the spatial index.
 * Every SQL method shares the connection field, so they only work between begin and clean, which
 * execute brackets in try/finally.
 */
package org.solvelin.oracle.dal.operations;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.solvelin.crs.projection.lib.Projection;
import org.solvelin.fmap.dal.SQLBuilder;
import org.solvelin.fmap.dal.exception.DataException;
import org.solvelin.fmap.dal.feature.FeatureAttributeDescriptor;
import org.solvelin.fmap.dal.feature.FeatureType;
import org.solvelin.fmap.dal.resource.exception.AccessResourceException;
import org.solvelin.fmap.dal.store.jdbc2.JDBCConnection;
import org.solvelin.fmap.dal.store.jdbc2.JDBCHelper;
import org.solvelin.fmap.dal.store.jdbc2.JDBCUtils;
import org.solvelin.fmap.dal.store.jdbc2.spi.operations.CalculateEnvelopeOfColumnOperation;
import org.solvelin.fmap.geom.Geometry;
import org.solvelin.fmap.geom.GeometryLocator;
import org.solvelin.fmap.geom.primitive.Envelope;
import org.solvelin.fmap.geom.primitive.Point;
import org.solvelin.oracle.dal.GeometryTypeUtils;
import org.solvelin.oracle.dal.OracleDimensionMetadata;
import org.solvelin.oracle.dal.SpatialIndexUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OracleUpdateSpatialIndexAndMetadata {


    private static final Logger LOGGER = LoggerFactory.getLogger(
        OracleUpdateSpatialIndexAndMetadata.class);

    protected final JDBCHelper helper;
    protected final String database;
    protected final String schema;
    protected final String table;
    protected final FeatureType featureType;

    /**
     * Null until begin and again after clean; updateUserMetadata, insertUserMetadata,
     * fetchDimensionMetadata and createOrRebuildSpatialIndex all dereference it, so callers
     * outside execute must call begin first.
     */
    private JDBCConnection connection = null;
    
    public OracleUpdateSpatialIndexAndMetadata(
        JDBCHelper helper, String database, String schema, String table, 
        FeatureType featureType
    ) {
        this.helper = helper;
        this.database = database;
        this.schema = schema;
        this.table = table;
        this.featureType = featureType;
        
    }

    public void begin() throws AccessResourceException {
        this.connection = this.helper.getConnectionWritable();        
    }
    
    /**
     * Nulling the field after closing lets a later begin start from a fresh connection instead of
     * reusing a closed one.
     */
    protected void clean() {
        JDBCConnection.closeQuietly(this.connection);
        this.connection = null;
    }
    
    public void execute() throws DataException {
        
        // begin sits before the try, so if no connection can be obtained the exception propagates
        // and clean is skipped, as there is nothing to close.
        this.begin();
        try {
    
            FeatureAttributeDescriptor geomDescriptor = featureType.getDefaultGeometryAttribute();        
            if( geomDescriptor != null ) {
                // The index is only touched when metadata was written; if the data still fits
                // inside the stored bounds, no update happens and the index is left as it is.
                if( this.updateOrInsertMetadata(geomDescriptor) ) {
                    this.createOrRebuildSpatialIndex(geomDescriptor);
                }
            }               
        
        } finally {
            this.clean();
        }
    }
    
    public boolean updateOrInsertMetadata(FeatureAttributeDescriptor geomDescriptor) {
        String geomColumnName = geomDescriptor.getName();
        Projection crs = geomDescriptor.getSRS();        
        CalculateEnvelopeOfColumnOperation envelopeOp = null;

        // Read before the envelope so the branch below can choose between insert (empty list) and
        // update (bounds found).
        List<OracleDimensionMetadata> dimensions = fetchDimensionMetadata();
        
        // Get the dataset envelope over the geometry column.
        envelopeOp = helper.getOperations().
            createCalculateEnvelopeOfColumn(
                featureType,
                helper.getOperations().createTableReference(database, schema, table, null),
                geomColumnName, "",
                null, 
                crs
        );
        // A null envelope skips every write and returns false, so no metadata is stored and no
        // index is built.
        Envelope layerEnvelope = (Envelope) envelopeOp.perform();
        if( layerEnvelope != null ) {
            // The projection is only filled in when the envelope lacks one, so the envelope
            // carries the column's SRS alongside the srid computed next.
            layerEnvelope.setProjectionIffNull(crs);
            SQLBuilder builder = helper.createSQLBuilder();
            int srid = (int) builder.srs_id(crs);
            // Writes are limited to a blank schema or one equal to the connection user, compared
            // case-insensitively; any other schema falls through to false with nothing written.
            if( StringUtils.isBlank(this.schema) || 
                StringUtils.equalsIgnoreCase(this.schema, helper.getConnectionParameters().getUser())) {
                // With no stored dimensions, default dimensions derived from the layer envelope
                // are inserted instead of updated.
                if( dimensions.size() <= 0 ) {
                    return insertUserMetadata(
                        OracleDimensionMetadata.getDefaultDimensions(layerEnvelope),
                        geomColumnName,
                        srid 
                    );
                } else {
                    // The update runs only when updateDimensions actually changed the bounds;
                    // otherwise the method returns false.
                    if( updateDimensions(dimensions, layerEnvelope)) {
                        return updateUserMetadata(dimensions, geomColumnName, srid );
                    }
                }
            }
        }
        return false;
    }
 
    /**
     * Builds parameterized SQL, binds table, dimensions, column and srid, and reports true when at
     * least one row changed; an SQLException is logged at trace and rethrown unchecked, which
     * aborts execute.
     */
    public boolean updateUserMetadata(List<OracleDimensionMetadata> dimensions, String geomColumnName, int srid) {
        String sql = SpatialIndexUtils.getSQLUpdateUserMetadata(
            dimensions, geomColumnName, srid
        );
        PreparedStatement st = null;

        try {
            st = this.connection.prepareStatement(sql);

            SpatialIndexUtils.setUpdateUserMetadata(st, 
                this.table, dimensions, geomColumnName, srid
            );
            int rows = JDBCUtils.executeUpdate(st, sql);
            return rows > 0;            
        } catch(SQLException ex) {
            LOGGER.trace("Can't insert layer metadata on USER_SDO_GEOM_METADATA",ex);
            throw new RuntimeException("Can't update layer metadata on USER_SDO_GEOM_METADATA",ex);
        } finally {
            JDBCUtils.closeQuietly(st);
        }
    }

    /**
     * Unlike the update, the insert uses a plain Statement whose SQL already contains the table
     * name and values; zero affected rows returns false and a SQLException is rethrown unchecked.
     */
    public boolean insertUserMetadata(List<OracleDimensionMetadata> dimensions, String geomColumnName, int srid) {
        Statement st = null;
        int rows;
        
        String sql = SpatialIndexUtils.getSQLInsertUserMetadata(
            this.table, dimensions, geomColumnName, srid
        );
        try {
            st = this.connection.createStatement();
            rows = JDBCUtils.executeUpdate(st, sql);
            return rows > 0;
        } catch(SQLException ex) {
            LOGGER.trace("Can't insert layer metadata on USER_SDO_GEOM_METADATA",ex);
            throw new RuntimeException("Can't insert layer metadata on USER_SDO_GEOM_METADATA",ex);
        } finally {
            JDBCUtils.closeQuietly(st);
        }
    }
    
    /**
     * Rebuilds the stored bounds as an envelope whose subtype comes from the dimension count.
     * Example: X [0,100] and Y [0,50] give lower (0,0) and upper (100,50). The loop stops at the
     * smaller of the list size and the point dimension. Any exception yields null.
     */
    protected Envelope getEnvelope(List<OracleDimensionMetadata> dimensions) {
        try {
            int subType = GeometryTypeUtils.getSubType(dimensions.size());
            Point lowerCorner = (Point) GeometryLocator.getGeometryManager().create(
                Geometry.TYPES.POINT, subType);
            Point upperCorner = (Point) GeometryLocator.getGeometryManager().create(
                Geometry.TYPES.POINT, subType);
            for(int i=0; i<dimensions.size() && i<lowerCorner.getDimension(); i++) {
                lowerCorner.setCoordinateAt(i, dimensions.get(i).getLowerBound());
                upperCorner.setCoordinateAt(i, dimensions.get(i).getUpperBound());
            }
            Envelope envelope = GeometryLocator.getGeometryManager().createEnvelope(subType);
            envelope.setLowerCorner(lowerCorner);
            envelope.setUpperCorner(upperCorner);
            return envelope;
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * If the old envelope cannot be built, this returns false and the metadata is never updated.
     * Otherwise the bounds are replaced, not merged: old X [0,100] with new X [-10,50] is not
     * contained, so X becomes [-10,50].
     */
    protected boolean updateDimensions(List<OracleDimensionMetadata> dimensions, Envelope newEnvelope) {
        Envelope oldEnvelope = getEnvelope(dimensions);
        if( oldEnvelope != null && !oldEnvelope.contains(newEnvelope)) {
            for( int i = 0; i < dimensions.size(); i++) {
                OracleDimensionMetadata dim = dimensions.get(i);
                dim.setLowerBound(newEnvelope.getMinimum(i));
                dim.setUpperBound(newEnvelope.getMaximum(i));
            }
            return true;
        }
        return false;
    }
    
    /**
     * Looks up bounds by owner and table in ALL_SDO_GEOM_METADATA first, then by table alone in
     * the user's view. Errors are only logged at debug, so a failed query yields an empty list,
     * which leads the caller to insert defaults.
     */
    protected List<OracleDimensionMetadata> fetchDimensionMetadata() {
        String sdoMetadataGetTolerance =
            "SELECT dinfo.SDO_DIMNAME, dinfo.SDO_LB, dinfo.SDO_UB, dinfo.SDO_TOLERANCE " + 
            "FROM MDSYS.ALL_SDO_GEOM_METADATA, TABLE(DIMINFO) dinfo " +
            "WHERE OWNER = ? AND TABLE_NAME = ?";

        ResultSet rs = null;
        
        List<OracleDimensionMetadata> dimensions = new ArrayList<>();

        PreparedStatement st = null;
        try {
            st = this.connection.prepareStatement(sdoMetadataGetTolerance);
            // A null schema binds SQL NULL, and OWNER = NULL matches no row, so the lookup then
            // relies on the user-view query below.
            st.setString(1, this.schema);
            st.setString(2, this.table);
            rs = JDBCUtils.executeQuery(st, sdoMetadataGetTolerance);
            while( rs.next() ) {
                OracleDimensionMetadata dim = new OracleDimensionMetadata(
                    rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4)
                );
                dimensions.add(dim);
            }
        } catch(Exception ex) {
            LOGGER.debug("Error getting dimensions (ALL_SDO_GEOM_METADATA).",ex);
        } finally {
            JDBCUtils.closeQuietly(rs);
            JDBCUtils.closeQuietly(st);
        }        
        if( dimensions.isEmpty() ) {
            // Nothing found in ALL_SDO_GEOM_METADATA, so look
            // for the metadata owned by the user.
            sdoMetadataGetTolerance =
                "SELECT dinfo.SDO_DIMNAME, dinfo.SDO_LB, dinfo.SDO_UB, dinfo.SDO_TOLERANCE " + 
                "FROM MDSYS.USER_SDO_GEOM_METADATA, TABLE(DIMINFO) dinfo " +
                "WHERE TABLE_NAME = ?";

            // The handles are reset so the finally below only closes the resources of this second
            // query.
            rs = null;

            st = null;
            try {
                st = this.connection.prepareStatement(sdoMetadataGetTolerance);
                st.setString(1, this.table);
                rs = JDBCUtils.executeQuery(st, sdoMetadataGetTolerance);
                while( rs.next() ) {
                    OracleDimensionMetadata dim = new OracleDimensionMetadata(
                        rs.getString(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4)
                    );
                    dimensions.add(dim);
                }
            } catch(Exception ex) {
                LOGGER.debug("Error getting dimensions (USER_SDO_GEOM_METADATA).",ex);
            } finally {
                JDBCUtils.closeQuietly(rs);
                JDBCUtils.closeQuietly(st);
            }        
        }
        return dimensions;        
    }

    /**
     * Looks up any existing index on the column: none means create, otherwise rebuild. Failures
     * are only logged, at debug for create and warn for rebuild, so execute completes even if no
     * usable index results.
     */
    public void createOrRebuildSpatialIndex(FeatureAttributeDescriptor geomDescriptor) {
        // Type and subtype are passed to the SQL generators alongside the table and column.
        int geomType = geomDescriptor.getGeomType().getType();
        int geomSubtype = geomDescriptor.getGeomType().getSubType();
        String geomColumn = geomDescriptor.getName();

        String indexName = SpatialIndexUtils.getSpatialIndex(
            this.connection, this.schema, this.table, geomColumn
        );
        
        Statement st = null;
        String sql;
        if (indexName == null) {
            sql = SpatialIndexUtils.getSQLCreateSpatialIndex(
                this.table, geomColumn, 
                geomType, geomSubtype
            );

            try {
                st = this.connection.createStatement();
                JDBCUtils.execute(st, sql);            
            } catch(Exception ex) {
                LOGGER.debug("Error creating spatial index",ex);
            } finally {
                JDBCUtils.closeQuietly(st);
            }
        } else {
            sql = SpatialIndexUtils.getSQLRebuildSpatialIndex(
                this.table, geomColumn, 
                geomType, geomSubtype
            );

            try {
                st = this.connection.createStatement();
                JDBCUtils.execute(st, sql);            
            } catch(Exception ex) {
                LOGGER.warn("Error rebuilding spatial index",ex);
            } finally {
                JDBCUtils.closeQuietly(st);
            }
        }
    }

}
