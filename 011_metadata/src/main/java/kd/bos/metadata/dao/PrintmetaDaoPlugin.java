/*
 * Metadata DAO plugin that mirrors saved print templates into t_bas_printtplinfo on the basedata
 * route. On a design-time save it also rebuilds the script-to-page links in t_meta_scriptrelpage
 * on the meta route. save and saveRuntimeMeta both upsert each PrintMetadata in the array after an
 * existence check on fprinttplid. Only save then relinks scripts, and only for the last print
 * template in the array. Preset templates (empty isv or the exact preset vendor string) get dates
 * parsed from FIX_TIME and fixed ids; row writes use their own TX.requiresNew handle.
 */
package kd.bos.metadata.dao;

import java.sql.ResultSet;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.deploy.DeployScriptBinder;
import kd.bos.metadata.form.PrintFormAp;
import kd.bos.metadata.form.PrintMetadata;

/**
 * 打印模板元数据存储插件
 *
 */
public class PrintmetaDaoPlugin implements IMetadataDaoPlugIn {
	private static final Log logger = LogFactory.getLog(PrintmetaDaoPlugin.class);
	private static final String EXISTED_SQL = "select top 1 %s from %s where %s = ? ";
	private static final String INSERT_SQL = "insert into %s (fid, fprinttplid, fbillformid, fcreatetime, fmodifytime,fmodifierid,fcreatorid, fenable) values (?, ?, ?, ?, ?, ?, ?, ?)";
	private static final String UPDATE_SQL = "update %s set  fmodifytime = ?,fmodifierid= ?,fcreatetime = ?,fcreatorid = ? where fprinttplid = ?";
	private static final String DELETE_SQL = "delete from %s where fprinttplid = ?";
	private static final String TABLENAME = "t_bas_printtplinfo";
	private static final String FIELD_PRINT_TP_LID = "fprinttplid";
	private static final String FIX_TIME = "";
	private static final String ERROR_STR_PLACEHOLDER = "Error:%s.";

	private static final String BOS_METADATA="bos-metadata";
	/**
	 * 保存元数据。
	 */
	@Override
	public void save(AbstractMetadata[] metadatas) {
		// Ends up holding the last PrintMetadata seen, or null if there is none; earlier print
		// templates in the same array are upserted but not relinked.
		PrintMetadata printMeta = null;
		for(AbstractMetadata metadata : metadatas){
			if(metadata instanceof PrintMetadata){
				printMeta = (PrintMetadata) metadata;
				if(isExistedInfo(metadata)){
					updatePrintInfo((PrintMetadata) metadata);
				}
				else{
					insertPrintInfo((PrintMetadata) metadata);
				}
			}

		}
		// Relinking happens once, after all info rows are written.
		if(printMeta != null) {
			updateRelationOfPageAndScript(printMeta);
		}

	}

	/**
	 * Runtime saves only upsert the info rows; script relations are left untouched.
	 */
	@Override
	public void saveRuntimeMeta(AbstractMetadata[] metadatas) {
		for(AbstractMetadata metadata : metadatas){
			if(metadata instanceof PrintMetadata){
				if(isExistedInfo(metadata)){
					updatePrintInfo((PrintMetadata) metadata);
				}
				else{
					insertPrintInfo((PrintMetadata) metadata);
				}
			}

		}
	}

	/**
	 * 单据维护了插件时，重建脚本关联页面的关系数据
	 *
	 * @param printMeta
	 */
	private void updateRelationOfPageAndScript(PrintMetadata printMeta) {
		PrintFormAp printFormAp = printMeta.getRootAp();
		// The page-relation-script form itself is excluded, so its own plugins are not linked to
		// it.
		if ("bos_devp_pagerelscript".equals(printFormAp.getKey())) {
			// 排除打印脚本绑定插件
			return;
		} else {
			Map<String,Plugin> ksIds = new HashMap<String, Plugin>();
			addKSRefId(ksIds, printFormAp.getPlugins());
			// Existing links for this page are deleted before any are added, so a template whose
			// script plugins were all removed ends with no links, and re-saving never duplicates
			// rows. This statement does not run under the TX.requiresNew handle used for the info
			// rows.
			String delSql = "delete from t_meta_scriptrelpage where fpageid = ?;";
			SqlParameter[] delParams = new SqlParameter[] {new SqlParameter("fpageid", Types.VARCHAR, printMeta.getId())};
			DB.execute(DBRoute.meta, delSql, delParams);
			if (ksIds.size() == 0) {
				return;
			}else{
				// The entity type for the relation rows is read from the ScriptRelPageEntity.xml
				// resource.
				MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(DeployScriptBinder.class.getResource("/SystemEntity/ScriptRelPageEntity.xml"));
				DynamicObject[] newObject = new DynamicObject[ksIds.size()];
				int i = 0;
				for (Map.Entry<String, Plugin> entry : ksIds.entrySet()) {
					DynamicObject obj = new DynamicObject(mainEntityType);
					// Each link gets a global id, with pageid set to the template id and scriptid
					// to the plugin fpk. For example, two type-1 plugins s1 (enabled) and s2
					// (disabled) give rows (page, s1, "1") and (page, s2, "0").
					obj.set("id", DB.genGlobalLongId());
					obj.set("pageid",printMeta.getId());
					obj.set("scriptid",entry.getKey());
					obj.set("enable", (entry.getValue()).isEnabled() ? "1" : "0");
					newObject[i] = obj;
					i++;
				}
				// All new links are saved in one call.
				BusinessDataWriter.save(mainEntityType, newObject);
			}
		}
	}

	/**
	 * 收集类型为1的插件，按插件主键放入ksIds
	 *
	 * @param ksIds
	 * @param list
	 */
	public void addKSRefId(Map<String,Plugin> ksIds,List<Plugin> list){
		// Same collection rule as PrintMetadataWriter.addKSRefId: the map is filled in place, only
		// type-1 plugins are kept, and a duplicate fpk keeps the last plugin.
		for (int i = 0; i < list.size(); i++) {
			Plugin plugin = list.get(i);
			if (1 == plugin.getType()){
				ksIds.put(plugin.getFpk(), plugin);
			}
		}
	}


	/**
	 * 删除元数据。
	 */
	@Override
	public void delete(String id) {
		deletePrintInfo(id);
	}


	/**
	 * 是否已经存在元数据
	 * @param meta
	 * @return
	 */
	private boolean isExistedInfo(AbstractMetadata meta){
		// Only the template id is used; any matching row sends the caller down the update path.
		String sql = String.format(EXISTED_SQL, "", TABLENAME, FIELD_PRINT_TP_LID);
		SqlParameter[] params = new SqlParameter[1];
		params[0] = new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, meta.getId());

		return DB.query(DBRoute.basedata,sql,params,new ResultSetHandler<Boolean>(){

			@Override
			public Boolean handle(ResultSet rs) throws Exception {
				return rs.next();
			}

		});
	}

	/**
	 * 插入数据
	 * @param meta
	 */
	private void insertPrintInfo(PrintMetadata meta){
		String formNumber = MetadataDao.getNumberById(meta.getEntityId());

		String sql = String.format(INSERT_SQL, TABLENAME);
		long id = DB.genLongId(TABLENAME);

		SqlParameter[] params = new SqlParameter[8];

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date createdate = new Date();
		Date modifydate = new Date();
		String creator = RequestContext.get().getUserId();

		//isv为空或为系统预置时，新增数据刷固定时间
		if (StringUtil.isEmpty(meta.getIsv())||"kingdee".equals(meta.getIsv())) {
			try {
				createdate = dateformat.parse(FIX_TIME);
				modifydate = dateformat.parse(FIX_TIME);
				creator = "1";
			} catch (ParseException e) {
				throw new KDException(null, e + ResManager.loadKDString("", "PrintmetaDaoPlugin_0", BOS_METADATA, new Object[0]));
			}
		}
		// Parameter i binds placeholder i of INSERT_SQL; fmodifierid is always 0 on insert.
		params[0]= new SqlParameter("", Types.BIGINT, id);
		params[1]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, meta.getId());
		params[2]= new SqlParameter("fbillformid", Types.VARCHAR, formNumber);

		params[3]= new SqlParameter("fcreatetime", Types.DATE, createdate);
		params[4]= new SqlParameter("fmodifytime", Types.DATE, modifydate);

		params[5]= new SqlParameter("fmodifierid", Types.BIGINT, 0);
		params[6]= new SqlParameter("fcreatorid", Types.BIGINT, creator);

		params[7]= new SqlParameter("fenable", Types.VARCHAR, "1");
		// The insert runs while the TX.requiresNew handle is open. KDException and OrmException
		// propagate unchanged; anything else becomes a KDException with BosErrorCode.sQL and the
		// message "Error:<cause>.".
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
			throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_PLACEHOLDER,e.getMessage()));
		}
	}

	/**
	 * 更新数据
	 * @param meta
	 */
	private void updatePrintInfo(PrintMetadata meta){
		boolean updateCreateTime = false;
		String sql = String.format(UPDATE_SQL, TABLENAME);

		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date createdate = new Date();
		Date modifydate = new Date();
		String creator = RequestContext.get().getUserId();
		String modifier = RequestContext.get().getUserId();
		// Both ids are parsed from the current user before the isv check, so a non-numeric user id
		// fails with NumberFormatException even on the preset path.
		Long creatorId = Long.parseLong(creator);
		Long modifierId = Long.parseLong(modifier);

		if (StringUtil.isEmpty(meta.getIsv())||"kingdee".equals(meta.getIsv())) {
			try {
				createdate = dateformat.parse(FIX_TIME);
				modifydate = dateformat.parse(FIX_TIME);
				updateCreateTime =  true;
			} catch (ParseException e) {
				throw new KDException(null, e + ResManager.loadKDString("", "PrintmetaDaoPlugin_0",BOS_METADATA, new Object[0]));
			}
			// Preset rows get creator 1 and modifier 0.
			creatorId = 1L;
			modifierId = 0L;
		}

		SqlParameter[] params ;
		//根据判断是否是要刷创建时间
		if(updateCreateTime) {
			// Preset update: five parameters in UPDATE_SQL order, including the parsed
			// fcreatetime.
			params = new SqlParameter[5];

			params[0]= new SqlParameter("fmodifytime", Types.DATE, modifydate);
			params[1]= new SqlParameter("fmodifierid", Types.BIGINT, modifierId);
			params[2]= new SqlParameter("fcreatetime", Types.DATE, createdate);
			params[3]= new SqlParameter("fcreatorid", Types.BIGINT, creatorId);
			params[4]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, meta.getId());
		}
		else {
			params = new SqlParameter[4];
			// Other isv values keep the stored creation time. This relies on UPDATE_SQL containing
			// the exact text "fcreatetime = ?,"; after its removal, four parameters bind modify
			// time, modifier, creator and key.
			sql = sql.replace("fcreatetime = ?,", "");

			params[0]= new SqlParameter("fmodifytime", Types.DATE, modifydate);
			params[1]= new SqlParameter("fmodifierid", Types.BIGINT, modifierId);
			params[2]= new SqlParameter("fcreatorid", Types.BIGINT, creatorId);
			params[3]= new SqlParameter(FIELD_PRINT_TP_LID, Types.VARCHAR, meta.getId());
		}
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
			throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_PLACEHOLDER,e.getMessage()));
		}
	}

	/**
	 * 删除数据
	 * @param id
	 */
	private void deletePrintInfo(String id){
		String sql = String.format(DELETE_SQL, TABLENAME);

		SqlParameter[] params = new SqlParameter[1];
		params[0]= new SqlParameter(FIELD_PRINT_TP_LID,Types.VARCHAR, id);

		// Deletes every info row for the id; script links in t_meta_scriptrelpage are not touched
		// here.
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
			throw new KDException(e, BosErrorCode.sQL,String.format(ERROR_STR_PLACEHOLDER,e.getMessage()));
		}
	}
}
