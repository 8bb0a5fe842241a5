/*
 * Reads the multilingual text resources of a designer metadata item and writes back per-locale
 * overrides. A private helper loads the metadata through MetadataReader and collects its localized
 * items with a LangItemBuilder. The public query methods flatten those items into key-to-text maps
 * for one locale, either in full or filtered by a substring. applyTermRes merges caller-supplied
 * text into the item's stored term data for a locale, drops blanked keys and values equal to the
 * parent's, and replaces the row in the alias-named _Term table. It then rebuilds runtime metadata
 * for app, form or entity types.
 */
package kd.bos.servicehelper.mulilang;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.devportal.AppLangItemBuilder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.DesignAppMeta;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.entity.DesignEntityMeta;
import kd.bos.metadata.form.DesignFormMeta;
import kd.bos.metadata.lang.LangItemBuilder;

/**
 * 多元化元数据服务助手,用于查询和覆盖元数据多语相关信息
 */
public class LocaleMetadataServiceHelper {

  /**
   * 查询元数据多语资源
   * 
   * @param designerMetaType
   * @param id
   * @return List
   */
  private static List<Map<String, ILocaleValue<?>>> queryLocaleMetaRes(IDataEntityType designerMetaType, String id) {
    MetadataReader reader = new MetadataReader();
    AbstractMetadata meta = reader.readMeta(id, designerMetaType, false, false);
    DomainModelType domainModel = DomainModelType.getDomainModelType(meta.getModelType(), false);
    LangItemBuilder builder;
    // Application metadata uses the app-specific builder; every other metadata type uses the base
    // LangItemBuilder, and both are bound to the metadata's domain model.
    if (meta instanceof AppMetadata) {
      builder = new AppLangItemBuilder(new DomainModelBinder(domainModel));
    } else {
      builder = new LangItemBuilder(new DomainModelBinder(domainModel));
    }

    // builderResouces must run before getLocaleItemValues, which returns the collected items as a
    // list of key-to-locale-value maps.
    builder.builderResouces(meta, null);
    return builder.getLocaleItemValues();
  }

  /**
   * 查询元数据的多语资源值
   * 
   * @param designerMetaType
   * @param id
   * @param lang
   * @return Map
   */
  public static Map<String, String> queryLocaleMetaRes(IDataEntityType designerMetaType, String id, Lang lang) {
    Map<String, String> result = new HashMap<>();
    List<Map<String, ILocaleValue<?>>> allRes = queryLocaleMetaRes(designerMetaType, id);
    String localeId = lang.toString();
    // Rows are merged into one map, so a key that appears in several rows keeps the last value
    // seen; a blank or missing translation becomes an empty string rather than being dropped.
    for (Map<String, ILocaleValue<?>> row : allRes) {
      for (Map.Entry<String, ILocaleValue<?>> data : row.entrySet()) {
        ILocaleValue<?> localeValue = data.getValue();
        if (null != localeValue) {
          result.put(data.getKey(), StringUtils.isBlank(localeValue.getItem(localeId)) ? ""
              : String.valueOf(localeValue.getItem(localeId)));
        }
      }
    }
    return result;
  }

  /**
   * 查询元数据中匹配字符的多语资源数据
   * 
   * @param designerMetaType
   * @param id
   * @param value
   * @param lang
   * @return Map
   */
  public static Map<String, String> queryMatchLocaleMetaRes(IDataEntityType designerMetaType, String id, String value,
                                                            Lang lang) {

    // The anonymous Comparator serves as a match test, not an ordering: it returns 1 when the item
    // text contains the search value (for example "Sales Order" with "Order") and 0 when only one
    // side is null or there is no match.
    return queryLocaleMetaRes(designerMetaType, id, lang.toString(), value, new Comparator<String>() {
      @Override
      public int compare(String value1, String value2) {
        if (value1 == null && value2 == null) {
          return 1;
        }

        if (value1 == null || value2 == null) {
          return 0;
        }

        if (value1.contains(value2)) {

          return 1;
        }

        return 0;
      }
    });

  }

  /**
   * 查询元数据多语资源
   * 
   * @param designerMetaType
   * @param id
   * @param localeId
   * @param matchValue
   * @param func
   * @return Map
   */
  private static Map<String, String> queryLocaleMetaRes(IDataEntityType designerMetaType, String id, String localeId,
                                                        String matchValue, Comparator<String> func) {

    Map<String, String> result = new HashMap<>();

    List<Map<String, ILocaleValue<?>>> allRes = queryLocaleMetaRes(designerMetaType, id);

    for (Map<String, ILocaleValue<?>> row : allRes) {
      for (Map.Entry<String, ILocaleValue<?>> data : row.entrySet()) {
        if (data.getValue() == null) {
          continue;
        }
        // A missing item is passed on as null rather than as the text "null", so entries with no
        // translation do not match a text search.
        Object item = data.getValue().getItem(localeId);
        // Only entries for which func returns a positive number are kept; a kept entry with no
        // translation is stored as an empty string.
        if (func.compare(item == null ? null : String.valueOf(item), matchValue) > 0) {
          result.put(data.getKey(), item == null ? "" : String.valueOf(item));
        }
      }
    }
    return result;
  }

  /**
   * 计算元数据多语资源在数据库中存储的“内容”的真实的差异
   * 
   * @param parent
   * @param currentData
   */
  private static void buildDiffRes(Map<String, String> parent, Map<String, String> currentData) {

    // With no parent data nothing is removed, so the child keeps every entry.
    if (parent == null || currentData == null || parent.isEmpty()) {
      return;
    }

    for (Map.Entry<String, String> row : parent.entrySet()) {
      // Drops child entries whose text equals the parent's text for the same key, so only real
      // overrides are stored; for example, parent {a=X} and child {a=X, b=Y} leave {b=Y}.
      if (StringUtils.equals(row.getValue(), currentData.get(row.getKey()))) {
        currentData.remove(row.getKey());
      }
    }

  }

  /**
   * 更新指定元数据的多语资源至数据库，并重建运行时元数据
   * 
   * @param designerMetaType
   * @param id
   * @param localeId
   * @param resMap
   */
  public static void applyTermRes(IDataEntityType designerMetaType, String id, String localeId, Map<String, String> resMap) {

    // A key given a blank value means its override is to be removed, not stored as blank text.
    List<String> restoreKeys = new ArrayList<String>();
    for (Map.Entry<String, String> row : resMap.entrySet()) {
      if (StringUtils.isBlank(row.getValue())) {
        restoreKeys.add(row.getKey());
      }
    }

    Map<String, String> data = new HashMap<>();
    MetadataReader reader = new MetadataReader();
    AbstractMetadata meta1 = reader.readMeta(id, designerMetaType, false, false);
    String parentId = meta1.getParentId();
    Map<String, String> parentRes = null;
    // Parent term data is loaded only when the metadata has a parent; otherwise parentRes stays
    // null and the parent diff removes nothing.
    if (StringUtils.isNotBlank(parentId)) {
      parentRes = MetadataDao.loadMetaTermByLang(designerMetaType, parentId, Lang.from(localeId), true);
    }
    data = MetadataDao.loadMetaTermByLang(designerMetaType, id, Lang.from(localeId), false);

    // Order matters: stored data is overlaid with resMap first, then blanked keys are removed,
    // then values equal to the parent's are removed, so a blank in resMap also removes the
    // previously stored entry.
    data.putAll(resMap);

    restoreRes(data, restoreKeys);
    buildDiffRes(parentRes, data);

    DcBinder binder = new DcBinder() {
      public IDataEntityType tryBindToType(String typeName, Map<String, String> data) {
        return OrmUtils.getDataEntityType(Map.class);
      }
    };
    binder.setLCId(localeId);

    // Deleting the existing row for this id and locale before the insert keeps a single term row
    // per id and locale.
    String deleteSql = "delete from " + designerMetaType.getAlias() + "_Term where fid = ? and flocaleid = ?";
    SqlParameter[] parameters = new SqlParameter[2];
    parameters[0] = new SqlParameter(":fid", Types.NVARCHAR, id);
    parameters[1] = new SqlParameter(":flocaleid", Types.NVARCHAR, localeId);

    SqlBuilder sbBuilder = new SqlBuilder();
    sbBuilder.append(deleteSql, parameters);
    DB.execute(DBRoute.meta, sbBuilder);

    String pkId = DB.genStringId(designerMetaType.getAlias() + "_Term");

    String strSQL =
        "INSERT INTO " + designerMetaType.getAlias() + "_Term(FPKID,FID,FDATA,FLOCALEID) VALUES (?, ?, ?,?)  ";

    SqlParameter[] params = new SqlParameter[] {new SqlParameter(":fpkid", Types.NCHAR, pkId),
        new SqlParameter(":fid", Types.NCHAR, id), new SqlParameter(":fdata", Types.NCLOB,
            SerializationUtils.toJsonString(data)),
        new SqlParameter(":flocaleid", Types.NCHAR, localeId) };
    // The whole merged map is written as one JSON value in FDATA under a newly generated primary
    // key.
    DB.execute(DBRoute.meta, strSQL, params);

    Object type = designerMetaType.createInstance();
    // Runtime metadata is rebuilt only for app, form or entity designer types; for any other type
    // the term row is written without a rebuild.
    if (type instanceof DesignAppMeta) {
      MetadataDao.rebuildRuntimeAppMetaById(id);
    }else if(type instanceof DesignFormMeta){
      MetadataDao.rebuildRuntimeMetaById(id);
    }else if(type instanceof DesignEntityMeta){
      MetadataDao.rebuildRuntimeMetaById(id);
    }

  }

  /**
   * 清除指定多语资源的数据
   * 
   * @param resData
   * @param restoreKeys
   */
  private static void restoreRes(Map<String, String> resData, List<String> restoreKeys) {
    if (restoreKeys == null || restoreKeys.isEmpty()) {
      return;
    }

    for (String key : restoreKeys) {
      resData.remove(key);
    }
  }

}
