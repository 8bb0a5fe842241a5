/*
 * Reads main-entity metadata rows from the t_meta_mainentityinfo table on the meta database route
 * and turns each row into a MainEntityInfo. Each public query passes its SQL and parameters to
 * DB.query with an anonymous ResultSetHandler that calls the shared resultSetMapper once per row.
 * Because of that, every query must select all the columns the mapper reads. Inside the handler, a
 * SQLException becomes a KDException with the sQL code. Any exception from the whole call is then
 * wrapped again with the SQL text appended.
 */
package kd.bos.entity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.lang.Lang;

public class MainEntityInfoQuery {
	/**
	 * The single-row lookups join SELECTFIELDS and FIELDS. The first ends with a comma and the
	 * second starts with a space, so the joined column list stays valid.
	 */
	private static final String SELECTFIELDS = "select FID, FDENTITYID, FMODELTYPE, FBIZAPPID,FTABLENAME, FPKFIELDNAME, FPKFIELDTYPE, FNUMBERFIELDKEY,";
    private static final String FIELDS = " FNAMEFIELDKEY, FNAMEISLOCALE, FMAINORGFIELDKEY, FCODENUMBER,FBILLTYPE, FWORKFLOW, FBOTP, FVOUCHER, FISTEMPLATE,FNoSearchEnabled";
    private static final String ERROR = "Error:%s";
    private static final String ERROR_SQL = "error:%s; sql:%s";

    /**
     * Maps the current row by column label, so the result set must contain all eighteen listed
     * columns. It only reads the row and never moves the cursor. FPKFIELDTYPE is read with getInt
     * and the flag columns with getBoolean, so under JDBC a NULL type gives 0 and a NULL flag
     * gives false.
     */
    private MainEntityInfo resultSetMapper(ResultSet rs) throws SQLException {
        MainEntityInfo mainEntityInfo = new MainEntityInfo();
        mainEntityInfo.setId(rs.getString("FID"));
        mainEntityInfo.setEntityId(rs.getString("FDENTITYID"));
        mainEntityInfo.setModelType(rs.getString("FMODELTYPE"));
        mainEntityInfo.setBizAppId(rs.getString("FBIZAPPID"));
        mainEntityInfo.setTableName(rs.getString("FTABLENAME"));
        mainEntityInfo.setPKFieldName(rs.getString("FPKFIELDNAME"));
        mainEntityInfo.setPKFieldType(rs.getInt("FPKFIELDTYPE"));
        mainEntityInfo.setNumberFieldKey(rs.getString("FNUMBERFIELDKEY"));
        mainEntityInfo.setNameFieldKey(rs.getString("FNAMEFIELDKEY"));
        mainEntityInfo.setNameIsLocale(rs.getBoolean("FNAMEISLOCALE"));
        mainEntityInfo.setMainOrgFieldKey(rs.getString("FMAINORGFIELDKEY"));
        mainEntityInfo.setCodeNumber(rs.getBoolean("FCODENUMBER"));
        mainEntityInfo.setBillType(rs.getBoolean("FBILLTYPE"));
        mainEntityInfo.setWorkFlow(rs.getBoolean("FWORKFLOW"));
        mainEntityInfo.setBotp(rs.getBoolean("FBOTP"));
        mainEntityInfo.setVoucher(rs.getBoolean("FVOUCHER"));
        mainEntityInfo.setTemplate(rs.getBoolean("FISTEMPLATE"));
        mainEntityInfo.setNoSearchEnabled(rs.getBoolean("FNoSearchEnabled"));
        return mainEntityInfo;
    }

    /**
     * Loads every row with no filter and an empty parameter array. The list keeps database order
     * and is empty, not null, when the table has no rows.
     */
    public List<MainEntityInfo> getMainEntityInfoList() {
        String sql = "select FID, FDENTITYID, FMODELTYPE, FBIZAPPID,FTABLENAME, FPKFIELDNAME, FPKFIELDTYPE, FNUMBERFIELDKEY," +
                " FNAMEFIELDKEY, FNAMEISLOCALE, FMAINORGFIELDKEY, FCODENUMBER," +
                "FBILLTYPE, FWORKFLOW, FBOTP, FVOUCHER, FISTEMPLATE," +
                "FNoSearchEnabled " +
                "from t_meta_mainentityinfo";
        try {
            return DB.query(DBRoute.meta, sql, new Object[]{}, new ResultSetHandler<List<MainEntityInfo>>() {
                @Override
                public List<MainEntityInfo> handle(ResultSet rs) throws KDException {
                    List<MainEntityInfo> list = new ArrayList<MainEntityInfo>();
                    try {
                        while (rs.next()) {
                            MainEntityInfo mainEntityInfo = resultSetMapper(rs);
                            list.add(mainEntityInfo);
                        }
                        return list;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                }
            });
        }catch(Exception e){
            String msg = String.format("error:%s; sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }
    }
    /**
     * Returns rows whose FID is one of entityNames, left-joined to the localized table and
     * filtered by the given language. An empty array returns an empty list at once, so no "in()"
     * clause with nothing in it is ever built.
     */
    public List<MainEntityInfo> getMainEntityInfoList(String[] entityNames, Lang lang) {
        if(entityNames.length ==0){
            return new ArrayList<>();
        }
        // Builds one placeholder per name. For example, {"a","b"} gives "?,?" and values ["a","b",
        // lang.name()]. The extra slot holds the language, which fills the trailing FLOCALEID
        // placeholder.
        StringBuilder joins = new StringBuilder();
        Object[] values = new Object[entityNames.length + 1];
        for (int i = 0; i < entityNames.length; i++) {
            if (StringUtils.isEmpty(joins)) {
                joins.append("?");
            } else {
                joins.append(",?");
            }
            values[i] = entityNames[i];
        }
        // The language must be the last parameter because its placeholder comes after the in-list
        // in the SQL text.
        values[entityNames.length] = lang.name();
        String sql = String.format("select t.FID, FDENTITYID, FMODELTYPE, FBIZAPPID,FTABLENAME, FPKFIELDNAME, FPKFIELDTYPE, FNUMBERFIELDKEY," +
                " FNAMEFIELDKEY, FNAMEISLOCALE, FMAINORGFIELDKEY, FCODENUMBER," +
                "FBILLTYPE, FWORKFLOW, FBOTP, FVOUCHER, FISTEMPLATE," +
                "FNoSearchEnabled, tl.FNAME " +
                "from t_meta_mainentityinfo as t left join T_META_MAINENTITYINFO_L as tl on t.FID=tl.FID where t.FID in(%s) AND tl.FLOCALEID=? ", joins);

        try {
            return DB.query(DBRoute.meta, sql, values, new ResultSetHandler<List<MainEntityInfo>>() {
                @Override
                public List<MainEntityInfo> handle(ResultSet rs) throws KDException {
                    List<MainEntityInfo> list = new ArrayList<MainEntityInfo>();
                    try {
                        while (rs.next()) {
                            MainEntityInfo mainEntityInfo = resultSetMapper(rs);
                            list.add(mainEntityInfo);
                        }
                        return list;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                }
            });

        }catch(Exception e){
            String msg = String.format("error:%s; sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }

    }
    /**
     * Looks up the row whose FID equals entityNumber and returns null when nothing matches. If
     * several rows match, the loop overwrites its result each time, so the last row is returned.
     */
    public MainEntityInfo getMainEntityInfoByNumber(String entityNumber) {
        String sql = SELECTFIELDS +FIELDS +" from t_meta_mainentityinfo where FID=?";

        try {
            return DB.query(DBRoute.meta, sql, new Object[]{entityNumber}, new ResultSetHandler<MainEntityInfo>() {
                @Override
                public MainEntityInfo handle(ResultSet rs) throws KDException {
                    try {
                        MainEntityInfo mainEntityInfo = null;
                        while (rs.next()) {
                            mainEntityInfo = resultSetMapper(rs);
                        }
                        return mainEntityInfo;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                }
            });

        }catch(Exception e){
            String msg = String.format("error:%s; sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }

    }
    /**
     * Works like the FID lookup but filters on FDENTITYID. It returns null when no row matches,
     * and the last row when there are duplicates.
     */
    public MainEntityInfo getMainEntityInfoByEntityId(String entityId) {
        String sql = SELECTFIELDS +FIELDS +" from t_meta_mainentityinfo where FDENTITYID=?";

        try {
            return DB.query(DBRoute.meta, sql, new Object[]{entityId}, new ResultSetHandler<MainEntityInfo>() {
                @Override
                public MainEntityInfo handle(ResultSet rs) throws KDException {
                    try {
                        MainEntityInfo mainEntityInfo = null;
                        while (rs.next()) {
                            mainEntityInfo = resultSetMapper(rs);
                        }
                        return mainEntityInfo;
                    } catch (SQLException e) {
                        throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                    }
                }
            });

        }catch(Exception e){
            String msg = String.format("error:%s; sql:%s", e.getMessage(), sql);
            throw new KDException(e, BosErrorCode.sQL, msg);
        }

    }
}
