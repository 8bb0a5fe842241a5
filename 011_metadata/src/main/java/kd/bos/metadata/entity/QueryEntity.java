/*
 * Describes a query built over a main entity named by entityName, with joined entities, join
 * relations, select fields, sort fields, where conditions and plugin fields. createDataEntityType
 * returns a QueryEntityType, and registerProperties copies these settings into it after the
 * MainEntity registration. createEntityTree looks up the design metadata of the main entity and of
 * each join entity in the meta database by number, and builds each one's field tree. It keeps only
 * the nodes that match a configured select field on both alias and display name, so the tree shows
 * just the selected columns. Dotted ids such as "parent.child" or "joinAlias.field" line up the
 * nodes with the select fields' aliases.
 */
package kd.bos.metadata.entity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.RuntimeMetaType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.mulentities.QSConditionRow;
import kd.bos.entity.mulentities.QueryPlugInField;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.entity.mulentities.QuerySortField;
import kd.bos.entity.mulentities.QuerySourceJoinRelation;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.dao.MetadataReader;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.util.StringUtils;

public class QueryEntity extends MainEntity {
	private static final String ITEMS = "Items";
	String editEntityAliasName;
	private String entityName;
	private String entityAlias;
	private List<JoinEntity> joinEntitys = new ArrayList<>();
	List<QuerySourceJoinRelation> queryRelations = new ArrayList<>();
	/**
	 * Starts as null and has no default value attribute; it is only read and written through its
	 * getter and setter.
	 */
	private String includeFieldNames = null;
	
	@SimplePropertyAttribute
	public String getEditEntityAliasName() {
		return editEntityAliasName;
	}

	public void setEditEntityAliasName(String editEntityAliasName) {
		this.editEntityAliasName = editEntityAliasName;
	}
	
	@SimplePropertyAttribute
	public String getIncludeFieldNames() {
		return includeFieldNames;
	}

	public void setIncludeFieldNames(String includeFieldNames) {
		this.includeFieldNames = includeFieldNames;
	}

	/**
	 * 元数据
	 */
	@SimplePropertyAttribute
	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
	@CollectionPropertyAttribute(collectionItemPropertyType=JoinEntity.class)
	public List<JoinEntity> getJoinEntitys() {
		return joinEntitys;
	}

	public void setJoinEntitys(List<JoinEntity> joinEntitys) {
		this.joinEntitys = joinEntitys;
	}
	
	@CollectionPropertyAttribute(collectionItemPropertyType=QuerySourceJoinRelation.class)
	public List<QuerySourceJoinRelation> getJoinRelations(){
		return this.queryRelations;
	}
	
	/**
	 * There is no setter for join relations; they are built up one at a time through this method
	 * or through the list that getJoinRelations returns.
	 */
	public void addQuerySourceJoinRelation(QuerySourceJoinRelation rel){
		this.queryRelations.add(rel);
	}
	List<QuerySelectField> selectFields = new ArrayList<>();
	
	@CollectionPropertyAttribute(collectionItemPropertyType=QuerySelectField.class)
	public List<QuerySelectField> getSelectFields() {
		return selectFields;
	}

	public void setSelectFields(List<QuerySelectField> selectFields) {
		this.selectFields = selectFields;
	}
	List<QSConditionRow> whereConditions = new ArrayList<>();
	
	@CollectionPropertyAttribute(collectionItemPropertyType=QSConditionRow.class)
	public List<QSConditionRow> getWhereConditions() {
		return whereConditions;
	}

	public void addWhereCondition(QSConditionRow qsConditionRow){
		whereConditions.add(qsConditionRow);
	}
	List<QuerySortField> querySortFields = new ArrayList<>();
	
	@CollectionPropertyAttribute(collectionItemPropertyType=QuerySortField.class)
	public List<QuerySortField> getQuerySortFields() {
		return querySortFields;
	}

	public void setQuerySortFields(List<QuerySortField> querySortFields) {
		this.querySortFields = querySortFields;
	}
	
	@SimplePropertyAttribute
	public String getEntityAlias() {
		return entityAlias;
	}

	public void setEntityAlias(String entityAlias) {
		this.entityAlias = entityAlias;
	}
	
	List<QueryPlugInField> queryPlugInFields = new ArrayList<>();
	
	@CollectionPropertyAttribute(collectionItemPropertyType = QueryPlugInField.class)
	public List<QueryPlugInField> getQueryPlugInFields(){
        return this.queryPlugInFields;
    }
    
    public void setQueryPlugInFields(List<QueryPlugInField> queryPlugInFields){
        this.queryPlugInFields = queryPlugInFields;
    }
	@Override
	protected MainEntityType createDataEntityType() {
		return new QueryEntityType();
	}
	@Override
	protected void registerProperties(MainEntityType dt) {
		// The cast relies on createDataEntityType returning a QueryEntityType, so an override of
		// that factory must keep returning one.
		super.registerProperties(dt);
		String mainOrgId = this.getMainOrg();
		QueryEntityType qdt = (QueryEntityType) dt;
		qdt.setEntityName(entityName);
		qdt.setEditEntityAliasName(editEntityAliasName);
		qdt.setJoinEntitys(joinEntitys);
		qdt.setEntityAlias(this.getEntityAlias());
		// Each collection is added entry by entry in list order, so the runtime type receives
		// relations, select fields, sort fields, conditions and plugin fields in that order.
		for(QuerySourceJoinRelation rel:queryRelations){
			qdt.addQuerySourceJoinRelation(rel);
		}
		for(QuerySelectField querySelectField:selectFields){
			qdt.addSelectField(querySelectField);
		}
		for(QuerySortField querySortField:querySortFields){
			qdt.addSelectField(querySortField);
		}
		for(QSConditionRow conditionRow:whereConditions){
			qdt.addWhereCondition(conditionRow);
		}
		for(QueryPlugInField queryPlugInField:queryPlugInFields){
		    qdt.addQueryPlugInFields(queryPlugInField);
		}
		// When set, this overwrites the main org that super.registerProperties resolved to a field
		// key, and puts the raw stored mainOrg value in its place.
		if(!StringUtils.isBlank(mainOrgId)){
			qdt.setMainOrg(mainOrgId);
		}
	}
	@Override
	public Map<String, Object> createEntityTree(String type, boolean isNeedSeq,boolean isAllNode,int level,boolean isIncludeEntry) {
		 // The root node and optional sequence column match MainEntity's, but the fields come from
		 // the main entity named by entityName rather than from this entity's own items.
		 Map<String,Object> node = new HashMap<String,Object>(4);
		 node.put("Id", this.getKey());
		 node.put("Type", type);
		 node.put("Name", this.getName().toString());
		 node.put("CreateType", 1);
		 final List<Map<String, Object>> nodeItems = new ArrayList<Map<String, Object>>();
		 if(isNeedSeq){
			 Map<String,Object> col = new HashMap<>(5);
			 col.put("Id", "fseq");
			 col.put("Type", ListColumnAp.class.getSimpleName());
			 col.put("Name", ResManager.loadKDString("序号", "QueryEntity_0", "bos-metadata",new Object[0]));
			 col.put("CreateType", 1);
			 col.put("compareGroupId", "1");
			 col.put("IsMulti", false);
			 col.put("Custom", false);
		     col.put("SeqType", SeqColumnType.EntitySeq);
			 nodeItems.add(col);
		 }
		 node.put(ITEMS, nodeItems);
		 // The main entity's design metadata is read again on every call: its number is mapped to
		 // an id by SQL, and then the metadata is loaded through MetadataReader.
		 MetadataReader reader = new MetadataReader(false);
         String entityId =getEntityIdByNumber(this.getEntityName());
         EntityMetadata entityMetadata =  (EntityMetadata) reader.readMeta(entityId,OrmUtils.getDataEntityType(DesignEntityMeta.class), false);
		// The source tree is built with no sequence column, all nodes and entries included, to the
		// requested depth, and is then filtered down to the selected fields.
		Map<String, Object> entityNodeItems = entityMetadata.getRootEntity().createEntityTree("billList", false, true, level, true);
		List<Map<String, Object>> itemMapList=(List<Map<String, Object>>)entityNodeItems.get(ITEMS);
		List<Map<String, Object>> displayItemMapList = getDisplayItemMapList(itemMapList);
		nodeItems.addAll(displayItemMapList);
		
		// Join entity fields come after the main entity's fields and are built one level
		// shallower.
		addJoinEntityFieldsToNodeItems(level, nodeItems);
		return node;
		
	}

	/**
	 * Filters a main-entity tree to the selected fields and edits the kept maps in place. A node
	 * with children is never kept itself; each child is tested with a dotted id and name. For
	 * example, parent "customer"/"Customer" and child "name"/"Name" give "customer.name" and
	 * "Customer.Name", which must equal the alias and display name of a select field. A leaf keeps
	 * its Id and only gets its Name reset.
	 */
	private List<Map<String, Object>> getDisplayItemMapList(List<Map<String, Object>> itemMapList) {
		List<QuerySelectField> querySelectFields = this.getSelectFields();
		List<Map<String, Object>> displayItemMapList = new ArrayList<Map<String, Object>>();
		for(Map<String, Object> itemMap : itemMapList) {
			String propName = (String)itemMap.get("Id");
			String propAlias = (String)itemMap.get("Name");
			if(itemMap.get(ITEMS) != null){
				List<Map<String, Object>> subMapList = (List<Map<String, Object>>)itemMap.get(ITEMS);
				 for(Map<String, Object> subItemMap : subMapList) {
					 String subPropName = propName + "." + subItemMap.get("Id");
					 String subPropAlias = propAlias + "." + subItemMap.get("Name");
					 if(querySelectFields!=null&&isSelectField(querySelectFields,subPropName,subPropAlias)){
						 subItemMap.put("Id", subPropName);
						 subItemMap.put("Name",getSelectFieldDisplayName(querySelectFields, subPropName));
						 displayItemMapList.add(subItemMap);
					 }
				 }
				 continue;
			}
			if(querySelectFields!=null&&isSelectField(querySelectFields,propName,propAlias)) {
				itemMap.put("Name", getSelectFieldDisplayName(querySelectFields, propName));
				displayItemMapList.add(itemMap);
			}
		}
		return displayItemMapList;
	}

	/**
	 * Returns the display name of the first select field whose alias equals propName, or null when
	 * none does; callers check isSelectField first, so there is always a match.
	 */
	private String getSelectFieldDisplayName(List<QuerySelectField> querySelectFields, String propName) {
		for(QuerySelectField querySelectField:querySelectFields) {
			if(propName.equals(querySelectField.getAlias())) {
				return querySelectField.getDisplayName();
			}
		}
		return null;
	}

	/**
	 * Both the alias and the display name must match exactly, with case counted, so renaming a
	 * field in the source entity drops it from the tree.
	 */
	private boolean isSelectField(List<QuerySelectField> querySelectFields, String propName, String propAlias) {
		for(QuerySelectField querySelectField:querySelectFields) {
			if(propName.equals(querySelectField.getAlias())&&propAlias.equals(querySelectField.getDisplayName())) {
				return true;
			}
		}
		return false;
	}

	private void addJoinEntityFieldsToNodeItems(int level, final List<Map<String, Object>> nodeItems) {
		// Each join entity costs its own id lookup and metadata read, and its tree is built at
		// level - 1.
		for(JoinEntity joinEntity:this.getJoinEntitys()) {
			 MetadataReader reader = new MetadataReader(false);
	         String entityId =getEntityIdByNumber(joinEntity.getEntityName());
	         EntityMetadata entityMetadata =  (EntityMetadata) reader.readMeta(entityId,OrmUtils.getDataEntityType(DesignEntityMeta.class), true);
			 Map<String, Object> entityNodeItems = entityMetadata.getRootEntity().createEntityTree("billList", false, true, level - 1, true);
	         List<Map<String, Object>> itemMapList=(List<Map<String, Object>>)entityNodeItems.get(ITEMS);
	         List<Map<String, Object>> displayItemMapList = getDisplayItemMapList(joinEntity,itemMapList);
	 		 nodeItems.addAll(displayItemMapList);
		}
	}

	/**
	 * Works like the main-entity filter, but every id and name is prefixed with the join entity's
	 * alias and display name. For example, leaf "billno" under join alias "b" becomes "b.billno",
	 * and unlike the main-entity version a matching leaf also gets its Id rewritten.
	 */
	private List<Map<String, Object>> getDisplayItemMapList(JoinEntity joinEntity,List<Map<String, Object>> itemMapList) {
		List<QuerySelectField> querySelectFields = this.getSelectFields();
		List<Map<String, Object>> displayItemMapList = new ArrayList<Map<String, Object>>();
		for(Map<String, Object> itemMap : itemMapList) {

			String propName =joinEntity.getAlias()+"."+ itemMap.get("Id");
			String propAlias = joinEntity.getDisplayName()+"."+itemMap.get("Name");
			if(itemMap.get(ITEMS) != null){
				List<Map<String, Object>> subMapList = (List<Map<String, Object>>)itemMap.get(ITEMS);
				 for(Map<String, Object> subItemMap : subMapList) {
					 String subPropName =null ;
				     String subPropAlias = null;
					 // An entry sequence child is addressed right under the join alias, such as
					 // "b.fseq", skipping its parent's id. Other children take the full
					 // "alias.parent.child" path. Every child must carry a SeqType value, because
					 // toString is called on it.
					 if("EntryEntitySeq".equals(subItemMap.get("SeqType").toString())){
						  subPropName = joinEntity.getAlias()+"."+subItemMap.get("Id");
					      subPropAlias = joinEntity.getDisplayName()+"."+subItemMap.get("Name");
					}else{
						 subPropName = propName + "." + subItemMap.get("Id");
						 subPropAlias = propAlias + "." + subItemMap.get("Name");
						
					}
					
					 if(querySelectFields!=null&&isSelectField(querySelectFields,subPropName,subPropAlias)){
						 subItemMap.put("Id", subPropName);
						 subItemMap.put("Name",getSelectFieldDisplayName(querySelectFields, subPropName));
						 displayItemMapList.add(subItemMap);
					 }
				 }
				 continue;
			}
			if(querySelectFields!=null&&isSelectField(querySelectFields,propName,propAlias)) {
				itemMap.put("Id", propName);
				itemMap.put("Name", getSelectFieldDisplayName(querySelectFields, propName));
				displayItemMapList.add(itemMap);
			}
		}
		return displayItemMapList;
	}
	private String getEntityIdByNumber(String entityNumber) {
	    // The entity number is passed as a bound parameter; the type filter limits rows to entity
	    // metadata. The first row's fid is returned, and "" is returned when there is no row.
	    String sql = "select fid from t_meta_entity where FNUMBER=? and ftype="+ RuntimeMetaType.Entity.getValue();
        return DB.query(DBRoute.meta, sql, new Object[]{entityNumber}, new ResultSetHandler<String>() {
            @Override
            public String handle(ResultSet rs) throws Exception {
                if(rs.next()){
                    return rs.getString(1);
                }
                return "";
            }
        });
    }
}
