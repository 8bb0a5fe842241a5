/*
 * Static helpers that run entity queries through a fresh ORM instance per call and a bill-number
 * search through the full-text service. Overloads without an algoKey build a default key from the
 * entity name and forward to the algoKey versions. The query methods turn the DataSet into a plain
 * DynamicObjectCollection and close it, while queryDataSet hands the open DataSet to the caller.
 * The primary-key queries share selectFieldsFor to build their select list and collect the "id"
 * column of each row.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.fulltext.FTCompare;
import kd.bos.fulltext.FTDataType;
import kd.bos.fulltext.FTFilter;
import kd.bos.fulltext.FTRowData;
import kd.bos.fulltext.FTValue;
import kd.bos.fulltext.FullTextFactory;
import kd.bos.fulltext.FullTextQuery;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class QueryServiceHelper {
	
	/**
	 * Prefix of the default algoKey; for entity "x" the key becomes "QueryServiceHelper.x".
	 */
	private static final String QUERY_SERVICE_HELPER = "QueryServiceHelper";

	/**
	 * 查询平面结构。
	 * */
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(QUERY_SERVICE_HELPER + "." + entityName, entityName, selectFields, filters, null);
	}

	
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,String orderBys) {
		return query(QUERY_SERVICE_HELPER + "." + entityName, entityName, selectFields, filters, orderBys);
	}
	
	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,String orderBys,int top) {
		return query(QUERY_SERVICE_HELPER + "." + entityName, entityName, selectFields, filters, orderBys,top);
	}
	/**
	 * 查询平面结构。
	 * */
	@KSMethod
	public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys) {
		ORM orm = ORM.create();
		
		// The DataSet is closed by try-with-resources once its rows are copied into the returned
		// collection.
		try (DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys)) {
			return orm.toPlainDynamicObjectCollection(ds);
		}
	}
	
	@KSMethod
	public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int top) {
		ORM orm = ORM.create();
		
		try (DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys,top)) {
			return orm.toPlainDynamicObjectCollection(ds);
		}
	}
	
	@KSMethod
	public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
		// Limiting to one row fetches at most one record; an empty result yields null rather than
		// an exception.
		DynamicObjectCollection list = query(QUERY_SERVICE_HELPER + "." + entityName, entityName, selectFields, filters,
				null, 1);
		return list.size() == 0 ? null : list.get(0);
	}
	
	@KSMethod
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys) {
		ORM orm = ORM.create();
		// The DataSet is returned open, so closing it is left to the caller.
		return orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys);
	}
	
	@KSMethod
	public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
			String orderBys, int top) {
		ORM orm = ORM.create();
		return orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys, top);
	}
	
	
	/**
	 * 
	 * 按条件查询主键
	 */
	@KSMethod
	public static List<Object> queryPrimaryKeys(String entityName,QFilter[] filters, String orderBys,int top){
		return queryPrimaryKeys(QUERY_SERVICE_HELPER + "." + entityName,entityName,filters,orderBys,top);
	}
	
	/**
	 * 
	 * 按条件查询主键
	 */
	@KSMethod
	public static List<Object> queryPrimaryKeys(String algoKey,String entityName,QFilter[] filters, String orderBys,int top){
		List<Object> listIds=new ArrayList<Object>();
		ORM orm = ORM.create();
		// Sort fields must be selected so orderBys can refer to them; the rows are then read only
		// for "id".
		String selectFields=selectFieldsFor(orderBys);
		try (DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys,top)) {
			ds.forEach(row -> listIds.add(row.get("id")));
			return listIds;
		}
	}
	
	/**
	 * 
	 * 按条件查询主键
	 */
	public static List<Object> queryPrimaryKeys(String algoKey,IDataEntityType entityType,QFilter[] filters, String orderBys,int top){
		String entityName=entityType.getName();
		List<Object> listIds=new ArrayList<Object>();
		ORM orm = ORM.create();
		// Registers the supplied type under its name on this ORM instance before the query runs
		// against that name.
		orm.setDataEntityType(entityName, entityType);
		String selectFields=selectFieldsFor(orderBys);
		try (DataSet ds = orm.queryDataSet(algoKey, entityName, selectFields, filters, orderBys,top)) {
			ds.forEach(row -> listIds.add(row.get("id")));
			return listIds;
		}
	}
	
	/**
	 * The select list of a primary-key query: "id" plus every sort field of orderBys without its
	 * asc/desc, or the sort fields alone when they already hold id.
	 */
	private static String selectFieldsFor(String orderBys){
		String selectFields="id";
		if(StringUtils.isNotBlank(orderBys)){
			//存在排序，需要把排序加入到查询字段中
			Pattern p = Pattern.compile("(^id$)|(^id[ ,]+)|([ ,]+id[ ,]+)|([ ,]+id$)");
			Matcher m = p.matcher(orderBys);
			// Strips sort directions, e.g. "number desc,id" becomes "number,id" and is selected as
			// is, while "number asc" becomes "number" and the select list is "id,number".
			String sortFields = orderBys.toLowerCase().replaceAll(" asc\\b", "").replaceAll(" desc\\b", "");
			if(m.find()){
				//排序字段中已含id，直接作为查询字段
				selectFields = sortFields;
			}else{
				selectFields = selectFields+","+sortFields;
			}
		}
		return selectFields;
	}
	
	/**
	 * 判断数据是否存在
	 */
	@KSMethod
	public static boolean exists(String entityName, Object pkId) {
		ORM orm = ORM.create();
		return orm.exists(entityName, pkId);
	}

	/**
	 * 判断数据是否存在
	 */
	@KSMethod
	public static boolean exists(String entityName, QFilter[] qFilters) {
		ORM orm = ORM.create();
		return orm.exists(entityName, qFilters);
	}
	
	/**
	 * 获取所有单据编号
	 */
	public static List<BillNoDto> getAllBillNo(String searchKey,int top){
		FullTextQuery fq = FullTextFactory.getFullTextQuery();
		List<FTRowData> ftRowDatas = fq.search("all_billno", "billno,billnoentityname,entitynumber",
				new FTFilter("billNo", FTCompare.LIKE, FTValue.normal(FTDataType.STRING, searchKey)),1,top);
		List<BillNoDto> billNoDtos = new ArrayList<BillNoDto>(ftRowDatas.size());
		for (FTRowData ftRowData : ftRowDatas) {
			// The entity name is read in the current language. The row's primary key is kept so
			// each result points back to its record.
			BillNoDto billNoDto = new BillNoDto(ftRowData.get("billno").toString(),ftRowData.getCurrentLang("billnoentityname").toString(),ftRowData.get("entitynumber").toString(),ftRowData.getPkId());
			billNoDtos.add(billNoDto);
		}
		return billNoDtos;
	}
}
