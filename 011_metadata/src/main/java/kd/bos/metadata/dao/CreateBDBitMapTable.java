/*
 * Prepares bitmap storage for base-data entities whose inherit path contains one of three fixed
 * ids. It first adds three integer columns to the entity's table when they are missing. It then
 * creates a companion table named after the entity table with "_M" appended, keyed by org id with
 * a blob column, if that table does not exist. Each statement is guarded by IF NOT EXISTS, so
 * repeated saves are harmless, and any error is logged and swallowed.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;

public class CreateBDBitMapTable {
    private static final Log LOGGER = LogFactory.getLog(CreateBDBitMapTable.class);
    /**
     * The three placeholders take the bitmap table name for the existence check, the create
     * statement and the primary-key name. For example, T_BD_X gives T_BD_X_M with constraint
     * PK_T_BD_X_M.
     */
    private static final String CREATE_BIT_MAP_TABLE_SQL = " IF NOT EXISTS (SELECT 1 FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s') "
            + "  create table %s (  FORGID\t\tbigint          not null,  FDATA      \tblob          not null,  constraint PK_%s primary key (FORGID) ) ";
    private static final String TABLE_IS_EXISTED_SQL = "SELECT * FROM KSQL_USERTABLES WHERE KSQL_TABNAME = '%s' ";
    private static final String CREATE_INDEX_SQL = "create index %s on %s (FCreateOrgID ASC)";
    /**
     * The first placeholder is compared against the upper-cased column table name, which is why
     * the table names used here are upper-cased.
     */
    private static final String ADD_SOURCE_ID_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE upper(KSQL_COL_TABNAME) = '%s' AND KSQL_COL_NAME ='FSOURCEDATAID') "
            + " ALTER TABLE %s ADD (FSOURCEDATAID BIGINT DEFAULT 0 NOT NULL );";
    private static final String ADD_BIT_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE upper(KSQL_COL_TABNAME) = '%s' AND KSQL_COL_NAME ='FBITINDEX') "
            + " ALTER TABLE %s ADD (FBITINDEX INT DEFAULT 0 NOT NULL );";
    private static final String ADD_SOURCE_BIT_INDEX_SQL = "IF NOT EXISTS (SELECT 1 FROM KSQL_USERCOLUMNS WHERE upper(KSQL_COL_TABNAME) = '%s' AND KSQL_COL_NAME ='FSOURCEBITINDEX') "
            + " ALTER TABLE %s ADD (FSOURCEBITINDEX INT DEFAULT 0 NOT NULL );";
    /**
     * Set on each create call and read by every helper, so one instance should not run two creates
     * at once.
     */
    private EntityMetadata baseDataEntity;

    public void create(EntityMetadata baseDataEntity) {
        if (ignoreCreateTable(baseDataEntity)) {
            return;
        }

        this.baseDataEntity = baseDataEntity;
        // 基础资料表名为空时不建表
        String baseDataTableName = getBaseDataTableName();
        if (baseDataTableName == null || baseDataTableName.trim().length() == 0) {
            return;
        }

        // The three columns are added to the base data table before the "_M" bitmap table is
        // created. Any database error is logged and not rethrown, so a failed step leaves partial
        // changes and the save goes on.
        try {
            this.checkAndField();
            this.createTable();
        } catch (Exception e) {
            // 建表失败时忽略
            LOGGER.warn("Creating bitmap table failed for " + baseDataTableName, e);
        }

    }

    private void checkAndField() {

        // The same upper-cased name fills both the column-existence guard and the ALTER target.
        String addSourceIDSQL = String.format(ADD_SOURCE_ID_SQL, getBaseDataTableName(), getBaseDataTableName());
        DB.execute(DBRoute.of(this.baseDataEntity.getDBRouteKey()), addSourceIDSQL, null);

        String addBitIndexSQL = String.format(ADD_BIT_INDEX_SQL, getBaseDataTableName(), getBaseDataTableName());
        DB.execute(DBRoute.of(this.baseDataEntity.getDBRouteKey()), addBitIndexSQL, null);

        String addSourceBitIndexSQL = String.format(ADD_SOURCE_BIT_INDEX_SQL, getBaseDataTableName(),
                getBaseDataTableName());
        DB.execute(DBRoute.of(this.baseDataEntity.getDBRouteKey()), addSourceBitIndexSQL, null);
    }

    private boolean tableIsExisted() {
        // True when the catalog query returns at least one row for the "_M" table name.
        String sql = String.format(TABLE_IS_EXISTED_SQL, buildTableName());
        return DB.query(DBRoute.of(this.baseDataEntity.getDBRouteKey()), sql, null,
                new ResultSetHandler<Boolean>() {
                    @Override
                    public Boolean handle(ResultSet rs) throws Exception {
                        return rs.next();
                    }

                });
    }

    private void createTable() {
        String createSQL = String.format(CREATE_BIT_MAP_TABLE_SQL, buildTableName(), buildTableName(),
                buildTableName());

        DB.execute(DBRoute.of(this.baseDataEntity.getDBRouteKey()), createSQL, null);
    }

    private String getBaseDataTableName() {
        String tableName = null;
        BaseEntity rootEntity = (BaseEntity) this.baseDataEntity.getRootEntity();
        tableName = rootEntity.getTableName();

        // Null stays null, so create can stop before any SQL is built. Otherwise the name is
        // upper-cased to match the catalog comparisons.
        return tableName == null ? null : tableName.toUpperCase();
    }

    private String buildTableName() {

        String tableName = null;
        BaseEntity rootEntity = (BaseEntity) this.baseDataEntity.getRootEntity();
        // Assumes a non-null table name; create has already returned when it is null or blank.
        tableName = rootEntity.getTableName() + "_M";

        return tableName.toUpperCase();
    }

    private String buildIndexName() {
        // For example, T_BD_X gives IDX_T_BD_X_M_I.
        return "IDX_" + buildTableName() + "_I";
    }

    private void createIndex() {
        String sql = String.format(CREATE_INDEX_SQL, buildIndexName(), buildTableName());
        DB.execute(DBRoute.of(this.baseDataEntity.getDBRouteKey()), sql, null);
    }

    private boolean ignoreCreateTable(EntityMetadata meta) {
        if (meta == null)
            return true;
        String inheritPath = meta.getInheritPath();
        // A null entity or a blank inherit path means no table work. Otherwise work proceeds only
        // when the path contains one of the three ids below.
        if ((inheritPath == null) || (inheritPath.trim().length() == 0))
            return true;

        return !((inheritPath.indexOf("6138b0d200000eac") >= 0)
                || (inheritPath.indexOf("ab7efc31000015ac") >= 0)
                || (inheritPath.indexOf("b0d31cea000006ac") >= 0));
    }
}
