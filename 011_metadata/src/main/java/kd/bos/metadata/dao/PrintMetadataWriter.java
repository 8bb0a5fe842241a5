/*
 * Keeps one row per print template in t_bas_printtplinfo on the basedata route in step with saved
 * print metadata. Both savePrintTemplateInfo overloads first run an existence query on
 * fprinttplid. They then either update the audit columns of the existing row or insert a new row
 * that carries the form number resolved from the entity id. Templates whose isv is empty or equals
 * the preset vendor value get dates parsed from FIX_TIME and fixed creator and modifier ids
 * instead of the current user and clock. Every write runs under its own TX.requiresNew handle, and
 * failures other than KDException and OrmException are wrapped in a KDException.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.form.PrintMetadata;

/**
 * 打印模板元数据存储
 */
public class PrintMetadataWriter {
    private static final Log logger = LogFactory.getLog(PrintMetadataWriter.class);
    private static final String EXISTED_SQL = "select top 1 %s from %s where %s = ? ";
    /**
     * Eight placeholders; insertPrintInfo fills params[0..7] in exactly this column order, so
     * adding a column means adding a parameter at the matching index.
     */
    private static final String INSERT_SQL = "insert into %s (fid, fprinttplid, fbillformid, fcreatetime, fmodifytime,fmodifierid,fcreatorid, fenable) values (?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * updatePrintInfo removes the literal text "fcreatetime = ?," from this string for non-preset
     * templates, so that substring must stay exactly as written or the shorter parameter array
     * will no longer line up with the placeholders.
     */
    private static final String UPDATE_SQL = "update %s set  fmodifytime = ?,fmodifierid= ?,fcreatetime = ?,fcreatorid = ? where fprinttplid = ?";
    private static final String DELETE_SQL = "delete from %s where fprinttplid = ?";
    private static final String TABLENAME = "t_bas_printtplinfo";
    private static final String FIELD_PRINT_TP_LID = "fprinttplid";
    private static final String FIX_TIME = "";
    /**
     * Message for wrapped failures; for example, a cause message "timeout" becomes
     * "Error:timeout.".
     */
    private static final String ERROR_STR_HOLDER = "Error:%s.";

    /**
     * Only the static members are meant to be used; creating an instance, even reflectively,
     * fails.
     */
    private PrintMetadataWriter(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * Upserts by template id; metadata that is not a PrintMetadata is ignored without error, and
     * the entity id is only read on the insert path.
     */
    public static void savePrintTemplateInfo(AbstractMetadata metadata){
        if(metadata instanceof PrintMetadata){
            PrintMetadata printMeta = (PrintMetadata)metadata;
            if(isExistedInfo(printMeta.getId())){
                updatePrintInfo(printMeta.getId(), printMeta.getIsv());
            }
            else{
                insertPrintInfo(printMeta.getEntityId(), printMeta.getId(), printMeta.getIsv());
            }
        }
    }

    /**
     * Same upsert for designer metadata, selected by a case-insensitive match of the model type,
     * so "printmodel" also qualifies; other model types are skipped.
     */
    public static void savePrintTemplateInfo(DesignFormMeta metadata){
        if("PrintModel".equalsIgnoreCase(metadata.getModelType())){
            if(isExistedInfo(metadata.getId())){
                updatePrintInfo(metadata.getId(), metadata.getIsv());
            }
            else{
                insertPrintInfo(metadata.getEntityId(), metadata.getId(), metadata.getIsv());
            }
        }
    }

    /**
     * Removes every row whose fprinttplid equals the given id.
     */
    public static void delete(String id){
        deletePrintInfo(id);
    }


    /**
     * 收集类型为1的插件，按插件主键放入ksIds
     *
     * @param ksIds
     * @param list
     */
    public static void addKSRefId(Map<String,Plugin> ksIds,List<Plugin> list){
        // Fills the caller's map in place and skips plugins of any other type. A later type-1
        // plugin with the same fpk replaces an earlier one: types [1,0,1] with pks [a,b,a] leave
        // one entry, a, mapped to the third plugin.
        for (int i = 0; i < list.size(); i++) {
            Plugin plugin = list.get(i);
            if (1 == plugin.getType()){
                ksIds.put(plugin.getFpk(), plugin);
            }
        }
    }

    /**
     * 是否已经存在元数据
     * @param metaId
     * @return
     */
    private static boolean isExistedInfo(String metaId){
        String sql = String.format(EXISTED_SQL, "", TABLENAME, FIELD_PRINT_TP_LID);
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, metaId);

        // The handler reports only whether the first rs.next() succeeds, so any matching row
        // yields true and no row yields false.
        return DB.query(DBRoute.basedata,sql,params,new ResultSetHandler<Boolean>(){

            @Override
            public Boolean handle(ResultSet rs) throws Exception {
                return rs.next();
            }

        });
    }

    /**
     * 插入数据
     * @param entityId
     * @param metaId
     * @param isv
     */
    private static void insertPrintInfo(String entityId, String metaId, String isv){
        // The form number, not the entity id itself, is what goes into fbillformid.
        String formNumber = MetadataDao.getNumberById(entityId);

        String sql = String.format(INSERT_SQL, TABLENAME);
        // The primary key for fid is generated per table name.
        long id = DB.genLongId(TABLENAME);

        SqlParameter[] params = new SqlParameter[8];

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date createdate = new Date();
        Date modifydate = new Date();
        // Defaults used for non-preset templates: the current time for both dates and the
        // requesting user as creator.
        String creator = RequestContext.get().getUserId();

        //isv为空或为系统预置时，新增数据刷固定时间
        if (StringUtil.isEmpty(isv)||"kingdee".equalsIgnoreCase(isv)) {
            // Preset templates replace the dates with values parsed from FIX_TIME and the creator
            // with "1"; a parse failure is rethrown as a KDException whose text starts with the
            // ParseException.
            try {
                createdate = dateformat.parse(FIX_TIME);
                modifydate = dateformat.parse(FIX_TIME);
                creator = "1";
            } catch (ParseException e) {
                throw new KDException(null, e + ResManager.loadKDString("日期转换错误", "PrintmetaDaoPlugin_0", "bos-metadata", new Object[0]));
            }
        }
        params[0]= new SqlParameter("", Types.BIGINT, id);
        params[1]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, metaId);
        params[2]= new SqlParameter("fbillformid", Types.VARCHAR, formNumber);

        params[3]= new SqlParameter("fcreatetime", Types.DATE, createdate);
        params[4]= new SqlParameter("fmodifytime", Types.DATE, modifydate);

        // The modifier is always 0 on insert, whatever the isv.
        params[5]= new SqlParameter("fmodifierid", Types.BIGINT, 0);
        params[6]= new SqlParameter("fcreatorid", Types.BIGINT, creator);

        params[7]= new SqlParameter("fenable", Types.VARCHAR, "1");
        // The statement runs while the handle from TX.requiresNew is open; try-with-resources
        // closes it whether execute succeeds or throws.
        try (TXHandle txHandle = TX.requiresNew()) {
            DB.execute(DBRoute.basedata,sql,params);
        }
        catch(Throwable e){
            //注意!!!KDException,OrmException是不可以包装异常信息的。如果日后添加了这两个异常类型catch。需要在这里加上过滤。
            if(e instanceof KDException){
                throw (KDException)e;
            }
            if(e instanceof OrmException){
                throw (OrmException)e;
            }
            // Anything else, including Errors since Throwable is caught, is wrapped with
            // BosErrorCode.sQL and the original as its cause.
            throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_HOLDER,e.getMessage()));
        }
    }

    /**
     * 更新数据
     * @param metaId
     * @param isv
     */
    private static void updatePrintInfo(String metaId, String isv){
        // Set to true only on the preset path; it decides whether fcreatetime is written.
        boolean updateCreateTime = false;
        String sql = String.format(UPDATE_SQL, TABLENAME);

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date createdate = new Date();
        Date modifydate = new Date();
        String creator = RequestContext.get().getUserId();
        String modifier = RequestContext.get().getUserId();
        // Both ids are parsed before the isv check, so a non-numeric user id fails with
        // NumberFormatException even for preset templates, whose ids are overwritten afterwards.
        Long creatorId = Long.parseLong(creator);
        Long modifierId = Long.parseLong(modifier);

        if (StringUtil.isEmpty(isv)||"kingdee".equalsIgnoreCase(isv)) {
            try {
                createdate = dateformat.parse(PrintMetadataWriter.FIX_TIME);
                modifydate = dateformat.parse(PrintMetadataWriter.FIX_TIME);
                updateCreateTime = true;
            } catch (ParseException e) {
                throw new KDException(null, e + ResManager.loadKDString("日期转换错误", "PrintmetaDaoPlugin_0", "bos-metadata", new Object[0]));
            }
            // Preset rows get creator 1 and modifier 0, the same creator value insertPrintInfo
            // writes.
            creatorId = 1L;
            modifierId = 0L;
        }

        SqlParameter[] params ;
        //根据判断是否是要刷创建时间
        if(updateCreateTime) {
            // Five parameters follow UPDATE_SQL order: fmodifytime, fmodifierid, fcreatetime,
            // fcreatorid, then the fprinttplid key.
            params = new SqlParameter[5];

            params[0]= new SqlParameter("fmodifytime", Types.DATE, modifydate);
            params[1]= new SqlParameter("fmodifierid", Types.BIGINT, modifierId);
            params[2]= new SqlParameter("fcreatetime", Types.DATE, createdate);
            params[3]= new SqlParameter("fcreatorid", Types.BIGINT, creatorId);
            params[4]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, metaId);
        }
        else {
            params = new SqlParameter[4];
            // A non-preset update keeps the stored creation time. Dropping the fcreatetime clause
            // leaves four placeholders, bound as modify time, modifier, creator and key, so
            // fcreatorid is still set to the current user.
            sql = sql.replace("fcreatetime = ?,", "");

            params[0]= new SqlParameter("fmodifytime", Types.DATE, modifydate);
            params[1]= new SqlParameter("fmodifierid", Types.BIGINT, modifierId);
            params[2]= new SqlParameter("fcreatorid", Types.BIGINT, creatorId);
            params[3]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, metaId);
        }
        // Same new-transaction handling and exception pass-through or wrapping as insertPrintInfo.
        try (TXHandle txHandle = TX.requiresNew()) {
            DB.execute(DBRoute.basedata,sql,params);
        }
        catch(Throwable e){
            //注意!!!KDException,OrmException是不可以包装异常信息的。如果日后添加了这两个异常类型catch。需要在这里加上过滤。
            if(e instanceof KDException){
                throw (KDException)e;
            }
            if(e instanceof OrmException){
                throw (OrmException)e;
            }
            throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_HOLDER,e.getMessage()));
        }
    }

    /**
     * 删除数据
     * @param id
     */
    private static void deletePrintInfo(String id){
        String sql = String.format(DELETE_SQL, TABLENAME);

        SqlParameter[] params = new SqlParameter[1];
        params[0]= new SqlParameter(FIELD_PRINT_TP_LID,Types.VARCHAR, id);

        try (TXHandle txHandle = TX.requiresNew()) {
            DB.execute(DBRoute.basedata,sql,params);
        }
        catch(Throwable e){
            //注意!!!KDException,OrmException是不可以包装异常信息的。如果日后添加了这两个异常类型catch。需要在这里加上过滤。
            if(e instanceof KDException){
                throw (KDException)e;
            }
            if(e instanceof OrmException){
                throw (OrmException)e;
            }
            throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_HOLDER,e.getMessage()));
        }
    }
}
