/*
 * Reads the rows of one entity through an ORM DataSet into objects of the query entity type, and
 * in the same pass collects the referenced base-data IDs for each referenced entity number. It
 * then groups the reference query parameters by that entity number. For each referenced entity it
 * loads all collected IDs at once from the cache, using a sub-entity type cut down to the fields
 * that are needed. It then writes each requested reference field back onto every row under its
 * alias property, turning values that are themselves objects into their primary key.
 */
package kd.bos.service.botp.convert.query;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单据转换引擎的单据查询器<br/>
 */
public class BotpQueryImpl {

	/**
	 * 查询单据<br/>
	 * 
	 * @param queryParameter 单据查询参数
	 * @param qFilters 过滤条件
	 * @return 单据数据包
	 */
	public DynamicObjectCollection query(BotpQueryParameter queryParameter, QFilter[] qFilters) {

		// The select string and the filters together decide which rows and columns the DataSet
		// returns; each query property is read from the row by its own name.
		String selectSQLString = queryParameter.getSelectString();

		// 返回的数据包
		DynamicObjectCollection rows = new DynamicObjectCollection(queryParameter.getQueryEntityType(), null);

		// 需要查询的基础资料ID
		Map<String, Set<Object>> refBdIds = new HashMap<>();

		// 查询单据数据
		ORM orm = ORM.create();
		// try-with-resources closes the DataSet once every row has been copied into memory, before
		// any reference lookup starts.
		try (DataSet ds = orm.queryDataSet(this.getClass().getName(), queryParameter.getEntityNumber(),
				selectSQLString, qFilters)) {
			while (ds.hasNext()) {
				Row row = ds.next();

				// 构造每行数据的数据包
				DynamicObject rowObj = new DynamicObject(queryParameter.getQueryEntityType());
				rows.add(rowObj);
				// Each row's values are filled between beginInit and endInit; the same bracket is
				// opened again later when the reference fields are written.
				rowObj.beginInit();
				// 按行设置数据
				for (DynamicSimpleProperty prop : queryParameter.getQueryProps()) {

					prop.setValueFast(rowObj, row.get(prop.getName()));

					// 处理基础资料属性的值的时候，就收集了需要查询的基础资料id，省的后面再遍历一遍。
					if (queryParameter.getQueryRefIdProps().containsKey(prop)) {
						// IDs are kept in a set per referenced entity number, so rows that point
						// at 100, 100 and 200 add only {100, 200}, and each ID is loaded once.
						Set<Object> idSet = refBdIds.computeIfAbsent(
								queryParameter.getQueryRefIdProps().get(prop).getRefEntityNumber(),
								s -> new HashSet<>());
						idSet.add(row.get(prop.getName()));
					}
				}
				rowObj.endInit();
			}
		}

		// 一个基础资料可能不止一个属性需要获取数据，所以按基础资料编码组织一下数据
		Map<String, Set<BotpRefQueryParameter>> refQueryParamGroups = new HashMap<>(
				queryParameter.getQueryRefIdProps().size());
		// Two ID properties that point at the same referenced entity fall into one group, so that
		// entity is loaded once for both.
		for (Map.Entry<DynamicSimpleProperty, BotpRefQueryParameter> entry : queryParameter.getQueryRefIdProps()
				.entrySet()) {
			// 分组
			Set<BotpRefQueryParameter> set = refQueryParamGroups.computeIfAbsent(
					entry.getValue().getRefEntityNumber(),
					s -> new HashSet<>(1)
			);
			set.add(entry.getValue());
		}

		// 开始处理基础资料属性
		for (Map.Entry<String, Set<Object>> refBDItem : refBdIds.entrySet()) {

			// 基础资料基本信息
			String bdEntityNumber = refBDItem.getKey();
			Set<Object> idSet = refBDItem.getValue();

			// refBdIds only has entries for entity numbers seen while reading rows, so a query
			// with no rows skips this whole loop.
			Set<BotpRefQueryParameter> refQueryParams = refQueryParamGroups.get(bdEntityNumber);

			// 没有需要转换的属性字段
			if (refQueryParams.isEmpty()) {
				continue;
			}

			// 要返回的字段集合
			Set<String> selectFields = new HashSet<>();
			for (BotpRefQueryParameter refQueryParameter : refQueryParams) {
				// The field list is the union of the fields that every parameter in this group
				// needs.
				selectFields.addAll(refQueryParameter.getRefProp1s());
			}

			// 获取返回字段对应的子实体
			MainEntityType subType = (MainEntityType) EntityMetadataCache.getSubDataEntityType(refBDItem.getKey(),
					selectFields);

			// 获取基础资料数据
			Map<Object, DynamicObject> bdObjs = BusinessDataServiceHelper.loadFromCache(idSet.toArray(), subType);

			// 利用rowDataModel直接获取基础资料的Value
			RowDataModel rowDataModel = new RowDataModel(subType.getName(), subType);

			// 处理需要转换的属性
			for (DynamicObject row : rows) {
				// A row is opened for init once for each referenced entity it is processed
				// against.
				row.beginInit();
				for (BotpRefQueryParameter refQueryParam : refQueryParams) {
					// 基础资料ID属性
					DynamicSimpleProperty refIdProp = refQueryParam.getRefIdProp();
					// 基础资料ID
					Object bdId = refIdProp.getValueFast(row);
					// 对应基础资料的数据体
					DynamicObject bdObj = bdObjs.get(bdId);
					// When no record was loaded for the row's ID, the row's alias fields for this
					// parameter are left unset.
					if (bdObj != null) {

						rowDataModel.setRowContext(bdObj);
						// 设置获取单据的字段
						for (Map.Entry<String, String> refPropItem : refQueryParam.getRefFullPropAlias().entrySet()) {
							// The key is a property path evaluated against bdObj through the row
							// context; the value is the alias property name on the target row.
							Object fldValue = rowDataModel.getValue(refPropItem.getKey());
							// 基础资料类型特殊处理
							if (fldValue instanceof DynamicObject) {
								// Nested base-data values are reduced to their primary key, so the
								// row stores an ID instead of an object.
								fldValue = ((DynamicObject) fldValue).getPkValue();
							}
							row.set(refPropItem.getValue(), fldValue);
						}
					}

				}
				row.endInit();
			}
		}

		return rows;
	}
}
