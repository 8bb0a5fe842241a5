/*
 * Serves an API call that maps the appNumber parameter to an application id. It returns the FID of
 * every write-back rule row whose fbizappid matches that id, read from the metadata database.
 */
package kd.bos.service.metadata.openapi;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * QueryWriteBackRuleIdApiPlugin
 * 根据应用id查询关联回写规则
 */
public class QueryWriteBackRuleIdApiPlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        try{
            // Any exception, including one from the id lookup or the query, is wrapped by
            // ApiResult.ex.
            String appNum = String.valueOf(params.get("appNumber"));
            String appId = BizAppServiceHelp.getAppIdByAppNumber(appNum);
            List<String> data = loadWriteBackRuleIdsByAppId(appId);
            return ApiResult.success(data);
        }catch (Exception e){
            return ApiResult.ex(e);
        }
    }

    public List<String> loadWriteBackRuleIdsByAppId(String appId){
        // The application id is bound as a VARCHAR parameter rather than joined into the SQL text.
        String sql = "SELECT FID FROM T_BOTP_WriteBackRule where fbizappid = ?";
        SqlParameter[] parameters = new SqlParameter[1];
        parameters[0] = new SqlParameter(":fbizappid", Types.VARCHAR, appId);
        List<String> result = DB.query(DBRoute.meta, sql, parameters, new ResultSetHandler<List<String>>(){
            @Override
            public List<String> handle(ResultSet rs) throws Exception {
                // Collects rows in query order, and no match yields an empty list rather than
                // null.
                List<String> paths = new ArrayList<>(10);
                while (rs.next()) {
                    paths.add(rs.getString("FID"));
                }
                return paths;
            }
        });
        return result;
    }
}
