/*
 * Writes parameter JSON into the system, bill, bill-type and user parameter tables and evicts the
 * matching caches. Most save methods first query for a row with the same key columns, then reuse
 * the same SqlParameter list for the write. For an update, FDATA goes in at index 0 to match "SET
 * FDATA = ?" ahead of the WHERE markers. For an insert, FDATA is appended to match the trailing
 * FDATA column. The Map-based methods build a DynamicObject, serialize it to JSON and pass it on
 * to the string-based save paths.
 */
package kd.bos.param;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.param.ParamOperationResult;
import kd.bos.entity.param.ParamPublishObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.dataentity.SingleORM;

public class ParameterWriter {
   /**
    * Placeholder names paired with each bound value; the SQL uses positional ? markers, so the
    * order of each list must follow the order of the markers.
    */
   private static final String FID = ":FID";
   private static final String FORGID = ":FORGID";
   private static final String FVIEWTYPEID = ":FVIEWTYPEID";
   private static final String FACCTBOOKID = ":FACCTBOOKID";
   private static final String FPARAMID = ":FPARAMID";
   private static final String FSUBSYSTEM = ":FSUBSYSTEM";
   private static final String FDATA = ":FDATA";
   private static final String FFORMID = ":FFORMID";
   private static final String FBILLTYPEID = ":FBILLTYPEID";
   private static final String FUSERID = ":FUSERID";
   private static final String FEXTEND = ":FEXTEND";
   private static final String FISLISTOPTION = ":FISLISTOPTION";
   /**
    * Entity number of the bill parameter template; saveBillParameter(Map) spells the same name out
    * when loading its metadata.
    */
   private static final String BOS_BILL_PARAMETER_TPL = "bos_billparametertpl";
   private static final Log logger = LogFactory.getLog(ParameterWriter.class);
   /**
    * Whitelist for saveSmallKParameter; entries of its input map with any other key are not
    * stored.
    */
   private static final String[] keys = new String[]{"aiserver","aiappid","aiprivatekey"};

   /**
    * Saves a cloud- or app-level system parameter under the id of the ParamPublishObject resolved
    * from cloudId/appId. Caches are evicted, the row is looked up, and then the first match is
    * updated or a new row is inserted.
    */
   public static void saveSystemParameter(String cloudId, String appId, String viewTypeId, long orgId, long accountBookId, String jsonData) {
      List<SqlParameter> params = new ArrayList();
      ParamPublishObject param = ParameterReader.getParameterObject(cloudId, appId);
      StringBuilder sb = new StringBuilder("SELECT FID, FDATA FROM T_BAS_SYSPARAMETER WHERE FPARAMID=? ");
      params.add(new SqlParameter(":FPARAMID", Types.VARCHAR, param.getId()));
      // Exactly one of cloudId and appId is given, so the lookup also narrows by org, view type
      // and account book.
      if (StringUtils.isNotBlank(cloudId) && StringUtils.isBlank(appId)) {
         sb.append("AND FORGID=? AND FVIEWTYPEID=? AND FACCTBOOKID=?");
         params.add(new SqlParameter(":FORGID", Types.BIGINT, orgId));
         params.add(new SqlParameter(":FVIEWTYPEID", Types.VARCHAR, viewTypeId));
         params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
      } else if (StringUtils.isBlank(cloudId) && StringUtils.isNotBlank(appId)) {
         sb.append("AND FORGID=? AND FVIEWTYPEID=? AND FACCTBOOKID=?");
         params.add(new SqlParameter(":FORGID", Types.BIGINT, orgId));
         params.add(new SqlParameter(":FVIEWTYPEID", Types.VARCHAR, viewTypeId));
         params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
      } else {
         orgId = 0L;
         viewTypeId = "0";
         accountBookId = 0L;
      }

      logger.debug("应用参数保存时，清除参数缓存，cloudId=" + cloudId + ", AppId=" + appId);
      // Single and batch cache entries are dropped before the write, so the next read goes back to
      // the table.
      ParameterCache.removeParameter(cloudId, appId);
      ParameterCache.removeBatchParameter(cloudId, appId);
      DynamicObjectCollection existData = SingleORM.query((String)null, sb.toString(), params.toArray(new SqlParameter[params.size()]));
      // The list is emptied because the write uses a different marker layout than the select.
      params.clear();
      // Only the first matched row is rewritten, addressed by its FID; its account book is
      // overwritten along with the data.
      if (existData != null && !existData.isEmpty()) {
         String sql = "UPDATE T_BAS_SYSPARAMETER SET FDATA = ?, FACCTBOOKID = ? WHERE FID = ? ";
         params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
         // Column 0 of the select is FID.
         params.add(new SqlParameter(":FID", Types.VARCHAR, existData.get(0).get(0)));
         ParameterUtils.saveOrUpdateParam(params, sql, true);
      } else {
         String sql = "INSERT INTO T_BAS_SYSPARAMETER (FID, FPARAMID, FORGID, FVIEWTYPEID, FACCTBOOKID, FDATA) VALUES (?, ?, ?, ?, ?, ?)";
         // A new Uuid16 becomes the key of the inserted row.
         params.add(new SqlParameter(":FID", Types.VARCHAR, Uuid16.create().toString()));
         params.add(new SqlParameter(":FPARAMID", Types.VARCHAR, param.getId()));
         params.add(new SqlParameter(":FORGID", Types.VARCHAR, orgId));
         params.add(new SqlParameter(":FVIEWTYPEID", Types.VARCHAR, viewTypeId));
         params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
         params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, false);
      }

   }

   /**
    * Overload keyed by org, view type, account book and subsystem (paramAppId). It evicts no
    * cache.
    */
   public static void saveSystemParameter(String viewTypeId, long orgId, long accountBookId, String paramAppId, String jsonData) {
      String sql = "SELECT FDATA FROM T_BAS_SYSPARAMETER WHERE FORGID=? AND FVIEWTYPEID=? AND FACCTBOOKID=? AND FSUBSYSTEM=?";
      List<SqlParameter> params = new ArrayList();
      params.add(new SqlParameter(":FORGID", Types.BIGINT, orgId));
      params.add(new SqlParameter(":FVIEWTYPEID", Types.VARCHAR, viewTypeId));
      params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
      params.add(new SqlParameter(":FSUBSYSTEM", Types.VARCHAR, paramAppId));
      DynamicObjectCollection existData = SingleORM.query((String)null, sql, params.toArray(new SqlParameter[params.size()]));
      if (existData != null && !existData.isEmpty()) {
         sql = "UPDATE T_BAS_SYSPARAMETER SET FDATA = ? WHERE FORGID=? AND FVIEWTYPEID=? AND FACCTBOOKID=? AND FSUBSYSTEM=? ";
         // Final order is FDATA, FORGID, FVIEWTYPEID, FACCTBOOKID, FSUBSYSTEM, which matches the
         // SET marker followed by the four WHERE markers.
         params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, true);
      } else {
         sql = "INSERT INTO T_BAS_SYSPARAMETER (FORGID, FVIEWTYPEID, FACCTBOOKID, FSUBSYSTEM, FDATA) VALUES (?, ?, ?, ?, ?)";
         // Appended last to match the insert column list, whose FDATA column comes after the four
         // key columns.
         params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, false);
      }

   }

   /**
    * Same as the overload above without view type, so rows are keyed by org, account book and
    * subsystem only.
    */
   public static void saveSystemParameter(long orgId, long accountBookId, String paramAppId, String jsonData) {
      String sql = "SELECT FDATA FROM T_BAS_SYSPARAMETER WHERE FORGID=? AND FACCTBOOKID=? AND FSUBSYSTEM=?";
      List<SqlParameter> params = new ArrayList();
      params.add(new SqlParameter(":FORGID", Types.BIGINT, orgId));
      params.add(new SqlParameter(":FACCTBOOKID", Types.BIGINT, accountBookId));
      params.add(new SqlParameter(":FSUBSYSTEM", Types.VARCHAR, paramAppId));
      DynamicObjectCollection existData = SingleORM.query((String)null, sql, params.toArray(new SqlParameter[params.size()]));
      if (existData != null && !existData.isEmpty()) {
         sql = "UPDATE T_BAS_SYSPARAMETER SET FDATA = ? WHERE FORGID=? AND FACCTBOOKID=? AND FSUBSYSTEM=? ";
         params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, true);
      } else {
         sql = "INSERT INTO T_BAS_SYSPARAMETER (FORGID, FACCTBOOKID, FSUBSYSTEM, FDATA) VALUES (?, ?, ?, ?)";
         params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, false);
      }

   }

   /**
    * Stores bill-level parameter JSON keyed by form id. A count(*) query decides between update
    * and insert, and both caches for the form are cleared afterwards.
    */
   public static void saveBillParameter(String formId, String jsonData) {
      String sql = "SELECT count(*) FROM T_BAS_BILLPARAMETER WHERE FFORMID=?";
      List<SqlParameter> params = new ArrayList();
      params.add(new SqlParameter(":FFORMID", Types.VARCHAR, formId));
      DynamicObjectCollection count = SingleORM.query((String)null, sql, params.toArray(new SqlParameter[params.size()]));
      // A null or empty result, or a count of 0, leads to the insert branch.
      if (count != null && !count.isEmpty() && count.get(0).getLong(0) != 0L) {
         sql = "UPDATE T_BAS_BILLPARAMETER SET FDATA = ? WHERE FFORMID=?";
         params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, true);
      } else {
         sql = "INSERT INTO T_BAS_BILLPARAMETER (FFORMID, FDATA) VALUES (?, ?)";
         params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
         ParameterUtils.saveOrUpdateParam(params, sql, false);
      }

      // Eviction happens only after the write returns; if the write throws, the caches keep their
      // old entries.
      ParameterLocalCache.removeBillParameter(formId);
      ParameterCache.removeBillParamCache(formId);
   }

   /**
    * Merges the map into the stored bill parameter and saves the resulting JSON. Nothing happens
    * when formId is blank, the map is null, or the form's metadata has no bill parameter. The cast
    * expects formId to resolve to a bill entity type.
    */
   public static void saveBillParameter(String formId, Map<String, Object> params) {
      if (StringUtils.isNotBlank(formId) && params != null) {
         BillEntityType formDt = (BillEntityType)EntityMetadataCache.getDataEntityType(formId);
         if (formDt.getBillParameter() != null) {
            // The stored values are the starting point, so keys missing from the map keep their
            // saved values; when none are stored, an empty template object is used.
            DynamicObject dataEntity = ParameterReader.getBillParameter(formId);
            MainEntityType dt = EntityMetadataCache.getDataEntityType("bos_billparametertpl");
            if (dataEntity == null) {
               dataEntity = new DynamicObject(dt);
            }

            // The binder includes non-database properties and default values, so every template
            // field appears in the JSON.
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dt);
            binder.setOnlyDbProperty(false);
            binder.setSerializeDefaultValue(true);
            DcJsonSerializer jser = new DcJsonSerializer(binder);

            String key;
            Object value;
            // The set call sits in the for-update clause, so it runs after each entry's key and
            // value are read; every key must be a property of the template type.
            for(Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); dataEntity.set(key, value)) {
               Entry<String, Object> entry = (Entry)iterator.next();
               key = entry.getKey();
               value = entry.getValue();
            }

            String jsonString = jser.serializeToString(dataEntity, null);
            // The string overload performs the write and the cache eviction.
            saveBillParameter(formId, jsonString);
         }
      }

   }

   /**
    * Upserts a user's option JSON for a form, extension and list/non-list flag. The existence
    * count is read outside the transaction and the write runs in a new one. Afterwards the
    * list-parameter cache is evicted when the JSON carries a _Type_ value.
    */
   public static void saveUserOptionParameter(long userId, String formId, String extend, String jsonData, boolean isListOption) {
      String sql = "SELECT count(*) FROM T_BAS_USERPARAMETER WHERE FUSERID=? AND FFORMID=? AND FEXTEND=? AND FISLISTOPTION=?";
      List<SqlParameter> params = new ArrayList();
      params.add(new SqlParameter(":FUSERID", Types.BIGINT, userId));
      params.add(new SqlParameter(":FFORMID", Types.VARCHAR, formId));
      // A null extension is stored as a single space, so the query and the write use the same key.
      params.add(new SqlParameter(":FEXTEND", Types.VARCHAR, extend == null ? " " : extend));
      params.add(new SqlParameter(":FISLISTOPTION", Types.BOOLEAN, isListOption));
      DynamicObjectCollection count = SingleORM.query((String)null, sql, params.toArray(new SqlParameter[params.size()]));
      // requiresNew gives a transaction independent of any caller's; the finally block always
      // closes it.
      TXHandle h = TX.requiresNew();
      Throwable error = null;

      try {
         if (count != null && !count.isEmpty() && count.get(0).getLong(0) != 0L) {
            sql = "UPDATE T_BAS_USERPARAMETER SET FDATA = ? WHERE FUSERID = ? AND FFORMID=? AND FEXTEND=? AND FISLISTOPTION=? ";
            params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
            DB.update(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
         } else {
            sql = "INSERT INTO T_BAS_USERPARAMETER (FUSERID, FFORMID, FEXTEND, FISLISTOPTION, FDATA) VALUES (?, ?, ?, ?, ?)";
            params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
            DB.execute(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
         }
      } catch (Throwable e) {
         // Recording the error lets a failure in close be attached as suppressed instead of
         // replacing the original exception.
         error = e;
         throw e;
      } finally {
         if (h != null) {
            if (error != null) {
               try {
                  h.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               h.close();
            }
         }

      }

      // Eviction depends on the JSON: empty data, or data without _Type_, leaves the list cache
      // untouched.
      if (StringUtils.isNotEmpty(jsonData)) {
         Map<String, Object> data = SerializationUtils.fromJsonString(jsonData, Map.class);
         if (data.get("_Type_") != null) {
            // The cache key combines form, user and the _Type_ value, e.g. _Type_ "list" evicts
            // only that variant for this user and form.
            ParameterCache.removeListParamCache(formId, userId, data.get("_Type_").toString());
         }
      }

   }

   /**
    * Upserts one custom user value, with paramKey stored in FEXTEND and FISLISTOPTION fixed to
    * false. Blank formId or paramKey become a single space. Existence and the write both use
    * DBRoute.base, while the option method uses DBRoute.basedata.
    */
   public static void saveUserCustParameter(long userId, String formId, String paramKey, String paramValue) {
      String sql = "SELECT count(*) FROM T_BAS_USERPARAMETER WHERE FUSERID=? AND FFORMID=? AND FEXTEND=? AND FISLISTOPTION=?";
      List<SqlParameter> params = new ArrayList();
      params.add(new SqlParameter(":FUSERID", Types.BIGINT, userId));
      params.add(new SqlParameter(":FFORMID", Types.VARCHAR, StringUtils.isBlank(formId) ? " " : formId));
      params.add(new SqlParameter(":FEXTEND", Types.VARCHAR, StringUtils.isBlank(paramKey) ? " " : paramKey));
      params.add(new SqlParameter(":FISLISTOPTION", Types.BOOLEAN, false));
      // Reads the single count row: a count of 3 gives true, a count of 0 or no row gives false.
      ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
         public Boolean handle(ResultSet result) throws SQLException {
            if (result.next()) {
               return result.getLong(1) > 0L;
            } else {
               return false;
            }
         }
      };
      Boolean exist = DB.query(DBRoute.base, sql, params.toArray(new SqlParameter[params.size()]), action);
      TXHandle h = TX.requiresNew();
      Throwable error = null;

      try {
         // The Boolean is unboxed here; the handler returns false rather than null on an empty
         // result.
         if (!exist) {
            sql = "INSERT INTO T_BAS_USERPARAMETER (FUSERID, FFORMID, FEXTEND, FISLISTOPTION, FDATA) VALUES (?, ?, ?, ?, ?)";
            params.add(new SqlParameter(":FDATA", Types.VARCHAR, paramValue));
            DB.execute(DBRoute.base, sql, params.toArray(new SqlParameter[params.size()]));
         } else {
            sql = "UPDATE T_BAS_USERPARAMETER SET FDATA = ? WHERE FUSERID = ? AND FFORMID=? AND FEXTEND=? AND FISLISTOPTION=? ";
            params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, paramValue));
            DB.update(DBRoute.base, sql, params.toArray(new SqlParameter[params.size()]));
         }
      } catch (Throwable e) {
         error = e;
         throw e;
      } finally {
         if (h != null) {
            if (error != null) {
               try {
                  h.close();
               } catch (Throwable closeError) {
                  error.addSuppressed(closeError);
               }
            } else {
               h.close();
            }
         }

      }

      // The cache is evicted with the caller's original formId and paramKey, not the single-space
      // substitutes written to the table.
      ParameterCache.removeCustParamCache(Long.valueOf(userId), formId, paramKey);
   }

   /**
    * Deletes user parameter rows matching a caller-supplied WHERE fragment, with params binding
    * its markers. A blank filter or an empty or null params array raises IllegalArgumentException
    * before anything runs.
    */
   public static void deleteUserCustParameter(String filter, SqlParameter[] params) {
      if (params != null && params.length != 0 && !StringUtils.isBlank(filter)) {
         String deleteSql = "DELETE FROM T_BAS_USERPARAMETER WHERE " + filter;
         TXHandle h = TX.requiresNew();
         Throwable error = null;

         try {
            DB.execute(DBRoute.base, deleteSql, params);
         } catch (Throwable e) {
            error = e;
            throw e;
         } finally {
            if (h != null) {
               if (error != null) {
                  try {
                     h.close();
                  } catch (Throwable closeError) {
                     error.addSuppressed(closeError);
                  }
               } else {
                  h.close();
               }
            }

         }

         // The whole custom-parameter cache is cleared because the filter may match any user or
         // form.
         ParameterCache.removeCustParamCache();
      } else {
         throw new IllegalArgumentException("删除用户自定义参数失败：请传入删除条件");
      }
   }

   /**
    * Upserts bill-type parameter JSON keyed by form id and bill type. A billTypeId of 0 returns
    * without writing, and no cache is evicted.
    */
   public static void saveBillTypeParameter(String formId, long billTypeId, String jsonData) {
      if (billTypeId != 0L) {
         String sql = " SELECT count(*) FROM T_BAS_BILLTYPEPARAMETER WHERE FFORMID=? AND FBILLTYPEID=? ";
         List<SqlParameter> params = new ArrayList();
         params.add(new SqlParameter(":FFORMID", Types.VARCHAR, formId));
         params.add(new SqlParameter(":FBILLTYPEID", Types.VARCHAR, billTypeId));
         DynamicObjectCollection count = SingleORM.query((String)null, sql, params.toArray(new SqlParameter[params.size()]));
         if (count != null && !count.isEmpty() && count.get(0).getLong(0) != 0L) {
            sql = "UPDATE T_BAS_BILLTYPEPARAMETER SET FDATA = ? WHERE FFORMID=? AND FBILLTYPEID=? ";
            params.add(0, new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
            ParameterUtils.saveOrUpdateParam(params, sql, true);
         } else {
            sql = "INSERT INTO T_BAS_BILLTYPEPARAMETER (FFORMID, FBILLTYPEID, FDATA) VALUES (?, ?, ?)";
            params.add(new SqlParameter(":FDATA", Types.VARCHAR, jsonData));
            ParameterUtils.saveOrUpdateParam(params, sql, false);
         }
      }

   }

   /**
    * Updates the whitelisted keys of the public system parameter. If no public parameter is stored
    * yet, a new object is built from the form of the global ParamPublishObject; if that object is
    * missing, a failed result with a message is returned. Otherwise the result reports success.
    */
   public static ParamOperationResult saveSmallKParameter(Map<String, Object> params) {
      ParamOperationResult result = new ParamOperationResult(true);
      DynamicObject dataEntity = ParameterReader.getPublicParameter();
      if (dataEntity == null) {
         ParamPublishObject param = ParameterReader.getParameterObject((String)null, (String)null);
         if (param == null) {
            result.setSuccess(false);
            result.setMesseage(ResManager.loadKDString("表单ID不存在！", "SystemParamServiceHelper_2", "bos-servicehelper", new Object[0]));
            return result;
         }

         MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(param.getFormId());
         dataEntity = new DynamicObject(mainEntityType);
      }

      Iterator iterator = params.entrySet().iterator();

      // only the whitelisted keys are copied into the public parameter
      while(iterator.hasNext()) {
         Entry<String, Object> entry = (Entry)iterator.next();
         // E.g. an entry "aiappid" is copied, while an entry "foo" is skipped.
         if (Arrays.asList(keys).contains(entry.getKey())) {
            dataEntity.set(entry.getKey(), entry.getValue());
         }
      }

      String data = serialParams(dataEntity);
      // Null cloudId and appId take the first overload's neutral branch, so the row is matched by
      // FPARAMID alone with scope 0/"0"/0.
      saveSystemParameter((String)null, (String)null, "0", 0L, 0L, data);
      return result;
   }

   /**
    * Serializes with non-database properties included, but skips complex properties and does not
    * force default values, unlike the binder in saveBillParameter(Map).
    */
   private static String serialParams(DynamicObject dataEntity) {
      DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dataEntity.getDynamicObjectType());
      binder.setOnlyDbProperty(false);
      DcJsonSerializer jser = new DcJsonSerializer(binder);
      jser.setSerializeComplexProperty(false);
      return jser.serializeToString(dataEntity, (String)null);
   }
}
