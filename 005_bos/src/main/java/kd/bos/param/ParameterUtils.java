/*
 * Turns stored parameter JSON into a DynamicObject for a form's entity type, and saves parameter
 * rows to the database. Each serializeToDataEntity overload creates an instance of the type and
 * fills field defaults through createDefaultEntity. It overlays the JSON only when the JSON's
 * "_Type_" equals formId, then replaces base data ids with loaded records through
 * loadComplexProperty. Both return null for a blank formId, and return the defaults-only entity,
 * with references left unresolved, when the JSON belongs to another type. saveOrUpdateParam runs
 * one SQL statement on the basedata route.
 */
package kd.bos.param;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.beanutils.ConvertUtils;

public class ParameterUtils {

	private static final Log logger = LogFactory.getLog(ParameterUtils.class);

	/*
	 * 把存储的json串反序列化为数据包
	 */
	public static DynamicObject serializeToDataEntity(DynamicObjectCollection data, String formId) {
		if (StringUtils.isNotBlank(formId)) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
			DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
			createDefaultEntity(entityType, dataEntity);
			String jsonStr = null;
			// Only the first column of the first row is read; a null or empty collection leaves
			// just the defaults.
			if (data != null && !data.isEmpty()) {
				jsonStr = data.get(0).getString(0);
			}
			if (StringUtils.isNotBlank(jsonStr)) {
				Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(jsonStr, Map.class);
				// The type marker is checked before deserializing, so JSON written for another
				// form is never merged into this entity.
				if (map == null || !StringUtils.equals((String) map.get("_Type_"), formId)) {
					logger.warn(String.format("formId不等于序列化type对应的值，则代表不同数据，直接返回空包，formId=%s, map=%s", formId, map));
					return dataEntity;
				}
				DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
				DcJsonSerializer jser = new DcJsonSerializer(binder);
				dataEntity = (DynamicObject) jser.deserializeFromString(jsonStr, dataEntity);
			}
			// This also runs when there is no JSON, so base data defaults set by
			// createDefaultEntity get resolved as well.
			loadComplexProperty(dataEntity);
			return dataEntity;
		}
		return null;
	}

	/**
	 * Same steps as the overload above, with the JSON passed in directly.
	 */
	public static DynamicObject serializeToDataEntity(String data, String formId) {
		if (StringUtils.isNotBlank(formId)) {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
			DynamicObject dataEntity = (DynamicObject) entityType.createInstance();
			createDefaultEntity(entityType, dataEntity);
			if (StringUtils.isNotBlank(data)) {
				Map<String, Object> map = (Map<String, Object>) SerializationUtils.fromJsonString(data, Map.class);
				if (map == null || !StringUtils.equals((String) map.get("_Type_"), formId)) {
					logger.warn(String.format("formId不等于序列化type对应的值，则代表不同数据，直接返回空包，formId=%s, map=%s", formId, map));
					return dataEntity;
				}
				DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(entityType);
				DcJsonSerializer jser = new DcJsonSerializer(binder);
				dataEntity = (DynamicObject) jser.deserializeFromString(data, dataEntity);
			}
			loadComplexProperty(dataEntity);
			return dataEntity;
		}
		return null;
	}

	/**
	 * Only FieldProp and BasedataProp properties get defaults; the entity is filled in place and
	 * also returned.
	 */
	public static DynamicObject createDefaultEntity(MainEntityType mainEntityType, DynamicObject dataEntity) {

		DataEntityPropertyCollection propertyCollection = mainEntityType.getProperties();

		for (IDataEntityProperty property : propertyCollection) {

			if (property instanceof FieldProp) {

				// The field named showcontent is skipped and keeps no default.
				if ("showcontent".equals(property.getName())) {
					continue;
				}

				Object defValue = ((FieldProp) property).getDefValue();

				if (property instanceof DateTimeProp) {

					FieldDefValue fieldDefValue = ((FieldProp) property).getDefValue2();

					if (fieldDefValue != null) {

						String varName = fieldDefValue.getVarName();

						// Any non-null variable name makes the default new Date(), whichever
						// variable is named.
						if (varName != null) {
							defValue = new Date();
						} else {
							String formula = fieldDefValue.getFormula();

							// Otherwise the formula is read as name('value','pattern','zone'). The
							// text between the first '(' and the first ')' is split on commas, and
							// each part loses its first and last character, its quotes. Part 1 is
							// the SimpleDateFormat pattern, part 2 the time zone id and part 0 the
							// text parsed, so no part may contain a comma or ')'.
							String[] formatData = formula.substring(formula.indexOf('(') + 1, formula.indexOf(')')).split(",");

							SimpleDateFormat dateformat = new SimpleDateFormat(formatData[1].substring(1, formatData[1].length() - 1));

							dateformat.setTimeZone(TimeZone.getTimeZone(formatData[2].substring(1, formatData[2].length() - 1)));

							try {
								defValue = dateformat.parse(formatData[0].substring(1, formatData[0].length() - 1));
							} catch (ParseException e) {
								// On a parse failure the error is logged and the plain
								// getDefValue() value stays as the default.
								logger.error(e);
							}
						}
					}

				}

				// Set even when the default is null.
				dataEntity.set(property, defValue);

			} else if (property instanceof BasedataProp) {

				FieldDefValue fieldDefValue = ((IFieldHandle) property).getDefValue2();
				String defValue = ((BasedataProp) property).getDefValue();

				// A FieldDefValue takes priority: its function parameter JSON names the id of a
				// record to load, and the property is set only when that record is found.
				// Otherwise a non-blank plain default is set as a string.
				if (fieldDefValue != null) {

					DynamicObjectType type = ((BasedataProp) property).getDynamicComplexPropertyType();

					DynamicObject val = getBasedata(type, fieldDefValue.getFuncParameter());
					if (val != null) {
						dataEntity.set(property, val);
					}
				} else if (StringUtils.isNotBlank(defValue)) {
					dataEntity.set(property, ((BasedataProp) property).getDefValue());
				}
			}
		}

		return dataEntity;
	}

	/**
	 * Parses basedata as a JSON object, loads its "id" through BusinessDataReader.loadFromCache,
	 * and returns the first non-null record, or null when none is found.
	 */
	private static DynamicObject getBasedata(DynamicObjectType type, String basedata) {
		Map<String, Object> basedataMap = (Map<String, Object>) SerializationUtils.fromJsonString(basedata, Map.class);
		Object id = basedataMap.get("id");
		DynamicObject ret = null;
		Map<Object, DynamicObject> result = BusinessDataReader.loadFromCache(new Object[] { id }, type);
		if (!result.isEmpty()) {
			for (Map.Entry<Object, DynamicObject> entry : result.entrySet()) {
				if (entry.getValue() != null) {
					ret = entry.getValue();
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Replaces base data ids held in the entity with loaded records, both for single base data
	 * fields and for multi-select base data collections.
	 */
	public static void loadComplexProperty(DynamicObject dataEntity) {
		DataEntityPropertyCollection properties = dataEntity.getDynamicObjectType().getProperties();
		for (IDataEntityProperty property : properties) {
			if (property instanceof BasedataProp) {

				BasedataProp basedataProp = (BasedataProp) property;
				BasedataEntityType dt = (BasedataEntityType) basedataProp.getComplexType(dataEntity);

				// When no type can be taken from the entity, an ItemClassProp falls back to its
				// own complex type.
				if (dt == null && (Object) basedataProp instanceof ItemClassProp) {
					dt = (BasedataEntityType) ((ItemClassProp) (Object) basedataProp).getComplexType();
				}

				Object id = dataEntity.get(((BasedataProp) property).getRefIdProp());
				// Only ids for which the value comparator's compareValue returns false are loaded;
				// all others leave the property unchanged.
				if (!((BasedataProp) property).getValueComparator().compareValue(id)) {
					// The id is first converted to the primary key's type, e.g. an Integer to a
					// Long key type, because the loaded map is then looked up by this same id
					// object.
					if ((dt.getPrimaryKey() != null) && (id.getClass() != dt.getPrimaryKey().getPropertyType())) {
						id = ConvertUtils.convert(id, dt.getPrimaryKey().getPropertyType());
					}
					try {
						Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(new Object[] { id }, dt);
						// A record missing from the result sets the property to null; a
						// RuntimeException while loading is logged and leaves the property as it
						// was.
						DynamicObject dynamicObject = objs.get(id);
						dataEntity.set(property, dynamicObject);
					} catch (RuntimeException e) {
						logger.error(e);
					}
				}

			} else if (property instanceof MulBasedataProp) {

				BasedataProp basedataProp = (BasedataProp) ((MulBasedataProp) property).getRefBaseProp();

				BasedataEntityType dt = (BasedataEntityType) basedataProp.getDynamicComplexPropertyType();
				String refId = basedataProp.getRefIdProp().getName();

				DynamicObjectCollection col = (DynamicObjectCollection) dataEntity.get(property.getName());
				// Ids are copied into a list before the property's collection is cleared and
				// rebuilt below.
				List<Object> ids = new ArrayList<Object>();

				for (DynamicObject obj : col) {
					ids.add(obj.get(refId));
				}

				DynamicObjectCollection collection = (DynamicObjectCollection) property.getValue(dataEntity);
				collection.clear();
				Map<Object, DynamicObject> objs = BusinessDataReader.loadFromCache(ids.toArray(), dt);
				// Each loaded record becomes one new row, in the map's iteration order, holding
				// the record in FBasedataId and its primary key in FBasedataId_id.
				for (DynamicObject obj : objs.values()) {
					DynamicObject newObj = new DynamicObject(((MulBasedataProp) property).getDynamicCollectionItemPropertyType());
					newObj.set("FBasedataId", obj);
					newObj.set("FBasedataId_id", obj.get(dt.getPrimaryKey().getName()));
					collection.add(newObj);
				}
				dataEntity.set(property, collection);
			}
		}

	}

	/**
	 * 保存参数
	 *
	 * @param params
	 * @param sql
	 * @param isUpdate
	 */
	public static void saveOrUpdateParam(List<SqlParameter> params, String sql, boolean isUpdate) {
		// The statement runs inside the TXHandle from TX.requiresNew, which try-with-resources
		// closes even when DB.update or DB.execute throws. isUpdate chooses DB.update, otherwise
		// DB.execute, and params are passed in list order as the statement's parameters.
		try (TXHandle h = TX.requiresNew()) {// 开启事务
			if (isUpdate)
				DB.update(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
			else
				DB.execute(DBRoute.basedata, sql, params.toArray(new SqlParameter[params.size()]));
		}
	}

}
