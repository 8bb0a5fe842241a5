/*
 * Keeps each write-back rule's custom status in a companion status table, apart from the main
 * metadata save. After the base save, save writes each rule's status with an update when its row
 * exists and an insert when it does not. afterReadMeta reads the status back onto the rule
 * element, so loaded rules carry "2" or "1". loadDisableExtend answers a batch query for which
 * given ids have a stored status other than '1'.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.IMetadataDaoPlugIn;

public class WriteBackRuleMetaDaoPlugin implements IMetadataDaoPlugIn {

    /**
     * Caches the ORM type of DesignWriteBackRuleMeta; its alias plus "_S" names the status table
     * used by saveStatus and loadStatus.
     */
    private static IDataEntityType designMetaType;


    /**
     * Lazy one-time lookup; synchronized so that concurrent first callers all see one assigned
     * instance.
     */
    private static synchronized IDataEntityType getDesignMetaType() {
        if (designMetaType == null) {
            designMetaType = OrmUtils.getDataEntityType(DesignWriteBackRuleMeta.class);
        }
        return designMetaType;
    }

    /**
     * Returns the subset of the given ids whose status row holds something other than '1'; ids
     * with no row are not returned.
     */
    @Override
    public HashSet<String> loadDisableExtend(HashSet<String> extObjectIds){
        HashSet<String> disableIds = new HashSet<>();
        // An empty set would build "IN ()", which is not valid SQL, so it returns early with an
        // empty result.
        if(extObjectIds.size() == 0){
            return disableIds;
        }
        List<String> placeholders = new ArrayList<String>(extObjectIds.size());
        SqlParameter[] params = new SqlParameter[extObjectIds.size()];
        int i = 0;
        for (String extObjectId : extObjectIds) {
            placeholders.add("?");
            // One positional "?" and one parameter per id, in iteration order, so the placeholder
            // count always matches the parameter array length.
            params[i] = new SqlParameter(":FId"+String.valueOf(i), Types.VARCHAR, extObjectId);
            i++;
        }
        String sql = String.format("SELECT FId FROM T_BOTP_WriteBackRule_S WHERE FCustStatus <> '1' and FId IN (%s) ", StringUtils.join(placeholders.toArray(), ","));
        ResultSetHandler<List<String>> action = new ResultSetHandler<List<String>>(){

            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                List<String> list = new ArrayList<String>(10);
                while(rs.next()){
                    String id = rs.getString("FId");
                    list.add(id);
                }
                return list;
            }
        };
        List<String> list = DB.query(DBRoute.meta, sql, params, action);
        disableIds.addAll(list);
        return disableIds;
    }
    
    /**
     * Every element must be a WriteBackRuleMetadata, or the cast throws ClassCastException after
     * the base save has already run.
     */
    @Override
    public void save(AbstractMetadata[] metadatas) {
        IMetadataDaoPlugIn.super.save(metadatas);
        for(AbstractMetadata metadata : metadatas){
            saveStatus((WriteBackRuleMetadata)metadata);
        }
    }

    /**
     * Runs after each read so the rule element's custStatus reflects the status table rather than
     * whatever the design record held.
     */
    @Override
    public void afterReadMeta(AbstractMetadata meta){
        loadStatus((WriteBackRuleMetadata)meta);
    }

    /**
     * Upsert done as select-then-write: the existence query decides between update and insert,
     * both keyed by the rule id.
     */
    private void saveStatus(WriteBackRuleMetadata meta){
        String sqlExists = String.format("select FID from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] paramsExists = new SqlParameter[1];
        paramsExists[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if(rs.next()){
                    return true;
                }
                return false;
            }
        };
        boolean exists = DB.query(DBRoute.meta, sqlExists, paramsExists, action);
        String sql = null;
        SqlParameter[] params = null;
        // Both branches bind the same two values; only their order differs to match each
        // statement's placeholder order.
        if (exists){
            sql = String.format("update %s_S set FCustStatus = ? where FId = ? ", getDesignMetaType().getAlias());
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus());
            params[1] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        }
        else{
            sql = String.format("insert into %s_S (FID, FCustStatus) values (?, ?)", getDesignMetaType().getAlias());
            params = new SqlParameter[2];
            params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
            params[1] = new SqlParameter(":FCustStatus", Types.CHAR, meta.getRuleElement().getCustStatus());
        }
        DB.execute(DBRoute.meta, sql, params);
    }

    /**
     * Normalises the stored status: only "2" is kept, and any other stored value or a missing row
     * becomes "1". Returns whether a row was found.
     */
    private boolean loadStatus(WriteBackRuleMetadata meta){
        String sql = String.format("select FCustStatus from %s_S where FId = ? ", getDesignMetaType().getAlias());
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FId", Types.VARCHAR, meta.getId());
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                if(rs.next()){
                    String custStatus = rs.getString(1);
                    // StringUtils.equals treats a null column value as unequal to "2", so null
                    // also maps to "1".
                    if(!StringUtils.equals("2", custStatus))
                        custStatus = "1";
                    meta.getRuleElement().setCustStatus(custStatus);
                    return true;
                }
                else{
                    meta.getRuleElement().setCustStatus("1");
                }
                return false;
            }            
        };
        return DB.query(DBRoute.meta, sql, params, action);
    }
}
