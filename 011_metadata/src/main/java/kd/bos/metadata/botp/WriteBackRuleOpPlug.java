/*
 * Operation hooks for write-back rules: they declare the extra fields an operation needs, add
 * validators, clear cached rules and keep the status table in step with the operation. Before the
 * transaction it clears cache entries for each affected rule, plus the master rule in one case.
 * Inside the transaction, enable writes status "1" and disable writes "2", each inserting rows
 * that are missing and updating rows that exist. Delete removes the rows, and any other operation
 * type leaves the table untouched.
 */
package kd.bos.metadata.botp;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/**
 * Every hook below reads the operation type from operateMeta's "type" entry and compares it
 * ignoring case.
 */
public class WriteBackRuleOpPlug extends AbstractOperationServicePlugIn {

    private static final String KEY_DEVTYPE = "devtype";

    private static final String KEY_MASTERID = "masterid";

    private static final String ENABLE_STR = "enable";

    private static final String DELETE_STR = "delete";


    /**
     * Loads devtype and masterid with each entity so beforeExecuteOperationTransaction can read
     * them without a separate query.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add(KEY_DEVTYPE);
        e.getFieldKeys().add(KEY_MASTERID);
    }

    /**
     * Only enable and delete get a validator; disable and other types run without one here.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        String opType = (String) this.operateMeta.get("type");
        if (StringUtils.equalsIgnoreCase(ENABLE_STR, opType)) {
            e.addValidator(new RuleEnableChecker());
        } else if (StringUtils.equalsIgnoreCase(DELETE_STR, opType)) {
            e.addValidator(new RuleDeleteChecker());
        }
    }

    /**
     * Example: a rule R1 with devtype "2" and master M1 clears both R1 and M1, while any other
     * devtype clears only R1.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<String> ruleIds = new ArrayList<>(10);
        for (DynamicObject dataEntity : e.getDataEntities()) {
            String ruleId = (String) dataEntity.getPkValue();
            String devType = dataEntity.getString(KEY_DEVTYPE);
            DynamicObject masterObj = dataEntity.getDynamicObject(KEY_MASTERID);
            ruleIds.add(ruleId);
            // devtype.equals is safe here because isNotBlank has already ruled out null.
            if (StringUtils.isNotBlank(devType) && devType.equals("2") && masterObj != null) {
                ruleIds.add((String)masterObj.getPkValue());
            }
        }
        WriteBackRuleWriter.clearCache(ruleIds.toArray(new String[ruleIds.size()]));
    }
    
    /**
     * Runs inside the operation's transaction, so these status writes commit or roll back together
     * with the operation.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        List<String> ruleIds = new ArrayList<>(10);
        for (DynamicObject obj : e.getDataEntities()) {
            ruleIds.add((String) obj.getPkValue());
        }

        String opType = (String)this.operateMeta.get("type");
        if(StringUtils.equalsIgnoreCase(ENABLE_STR, opType)){
            updateCustStatus(ruleIds, "1");
        }
        else if(StringUtils.equalsIgnoreCase("disable", opType)){
            updateCustStatus(ruleIds, "2");
        }
        else if(StringUtils.equalsIgnoreCase(DELETE_STR, opType)){
            deleteCustStatus(ruleIds);
        }
    }


    /**
     * Writes one status for many ids with two batches: ids found in the table are updated, and the
     * others are inserted. Example: ids [A, B] where only A has a row gives one insert for B and
     * one update for A.
     */
    private void updateCustStatus(List<String> ruleIds, String status){
        if(ruleIds.isEmpty()){
            return;
        }
        // %s is filled with one "?" per id; the empty-list guard above keeps it from becoming "IN
        // ()".
        String sqlExists = "select FID from t_botp_WriteBackRule_S where FId in (%s) ";
        List<String> list = new ArrayList<String>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.size()];
        for (int i=0; i< ruleIds.size(); i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId"+String.valueOf(i), Types.VARCHAR, ruleIds.get(i));
        }
        sqlExists = String.format(sqlExists, StringUtils.join(list.toArray(), ","));
        ResultSetHandler<Set<String>> action = new ResultSetHandler<Set<String>>() {
            @Override
            public Set<String> handle(ResultSet rs) throws Exception {
                Set<String> idSet = new HashSet<>(16);
                while (rs.next()) {
                    idSet.add(rs.getString(1));
                }
                return idSet;
            }
        };
        // The returned set holds ids as the database returns them; lookups against ruleIds below
        // are case-sensitive.
        Set<String> existsRuleIds = DB.query(DBRoute.meta, sqlExists, params, action);
        List<String> insertRuleIds = new ArrayList<>();
        for(String ruleId : ruleIds){ // 遍历ruleIds，将数据库中不存在的ruleId添加到 insertRuleIds中
            if(!existsRuleIds.contains(ruleId)){
                insertRuleIds.add(ruleId);
            }
        }

        // Each batch entry is its own two-element parameter array, in the INSERT column order FID,
        // FCustStatus.
        if(!insertRuleIds.isEmpty()){
            String strInsertSQL = "INSERT INTO t_botp_WriteBackRule_S (FID, FCustStatus) VALUES (?, ?) ";
            List<Object[]> insertParams = new ArrayList<>(10);
            for(String ruleId : insertRuleIds){
                SqlParameter[] sqlParams = new SqlParameter[2];
                sqlParams[0] = new SqlParameter(":FId", Types.VARCHAR, ruleId);
                sqlParams[1] = new SqlParameter(":FCustStatus", Types.CHAR, status);
                insertParams.add(sqlParams);
            }
            DB.executeBatch(DBRoute.meta, strInsertSQL, insertParams);
        }

        // The update batch iterates the set read from the database, so each existing row is
        // updated once, in set order.
        if(!existsRuleIds.isEmpty()){
            String strUpdateSQL = "Update t_botp_WriteBackRule_S SET FCustStatus = ? WHERE FID = ? ";
            List<Object[]> updateParams = new ArrayList<>(10);
            for(String ruleId : existsRuleIds){
                SqlParameter[] sqlParams = new SqlParameter[2];
                sqlParams[0] = new SqlParameter(":FCustStatus", Types.CHAR, status);
                sqlParams[1] = new SqlParameter(":FId", Types.VARCHAR, ruleId);
                updateParams.add(sqlParams);
            }
            DB.executeBatch(DBRoute.meta, strUpdateSQL, updateParams);
        }
    }

    /**
     * A single DELETE with one placeholder per id; ids that have no row are simply not matched.
     */
    private void deleteCustStatus(List<String> ruleIds){
        if(ruleIds.isEmpty()){
            return;
        }
        String sql = "DELETE FROM T_BOTP_WriteBackRule_S WHERE FID IN (%s)";
        List<String> list = new ArrayList<String>(10);
        SqlParameter[] params = new SqlParameter[ruleIds.size()];
        for (int i=0; i< ruleIds.size(); i++) {
            list.add("?");
            params[i] = new SqlParameter(":FId"+String.valueOf(i), Types.VARCHAR, ruleIds.get(i));
        }
        sql = String.format(sql, StringUtils.join(list.toArray(), ","));
        DB.execute(DBRoute.meta, sql, params);
    }

}
