/*
 * Builds a tree of an entity's fields for selection: a root for the main entity, one node for the
 * bill head and one per entry entity, with field nodes under each. The constructor indexes the
 * metadata and runs initParameter, which uses the option's current entity to decide whether the
 * head is shown and which entries are allowed. build then visits every entity, builds its node and
 * fields through buildEntityAndFields, and keeps only entity nodes that got children. Base data
 * fields can be expanded with properties of the referenced base data type, headed by an id node.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.entity.businessfield.AbstractBasedataField;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.MasterIdField;
import kd.bos.metadata.entity.businessfield.MulBasedataField;
import kd.bos.metadata.entity.commonfield.Field;

/**
 * 实体字段树构造器
 *
 */
class EntityFieldTreeBuilderImpl implements IFormTreeBuilder{
	private EntityMetadata entityMetadata;
	private MainEntity rootEntity;
	private EntityFieldTreeBuildOption option;
	
	/**
	 * Whether the bill head node is built. initParameter clears it when the current entity is
	 * found, is not the main entity, and parent entities are not requested.
	 */
	private boolean includeHead = true;
	/**
	 * Ids or keys of the entries that canAddEntry allows; when the set is empty, every entry is
	 * allowed.
	 */
	private Set<String> matchedEntitys = new HashSet<String>();
	//初始化参数
	private void initParameter(){
		EntityItem<?> currItem = null;
		if(StringUtils.isNotBlank(option.getCurrentEntity())){
			matchedEntitys.add(option.getCurrentEntity());
			 // If the id is not found, includeHead stays true and only the given string is
			 // matched, which canAddEntry compares to both entity id and key.
			 currItem = entityMetadata.getItemById(option.getCurrentEntity());
			if(currItem != null){
				includeHead = option.isIncludeParentEntity() || currItem instanceof MainEntity;
				// Only a sub-entry adds its parent entity to the matched set; for other entities,
				// including parents affects only includeHead.
				if(option.isIncludeParentEntity() && currItem instanceof SubEntryEntity){
					matchedEntitys.add(currItem.getParentId());
				}
				
				// Adds direct children only, meaning entities whose parent id equals the current
				// entity's id.
				if(option.isIncludeChildEntity()){
					for(EntityItem<?> item :entityMetadata.getEntitys()){
						if(StringUtils.equals(currItem.getId(), item.getParentId()) ){
							matchedEntitys.add(item.getId());
						}
					}
				}
			}
		}
	}
	
	public EntityFieldTreeBuilderImpl(EntityMetadata entityMetadata,EntityFieldTreeBuildOption option){
		this.entityMetadata = entityMetadata;
		// createIndex runs before initParameter looks items up by id, and the option is defaulted
		// before initParameter reads it.
		this.entityMetadata.createIndex();
		this.rootEntity = this.entityMetadata.getRootEntity();
		this.option = option;
		if(this.option == null){
			this.option = new EntityFieldTreeBuildOption();
		}
		initParameter();
	}

	@Override
	public TreeNode build(){
		TreeNode root = buildRootNode();
		TreeNode entityNode = null;
		for(Entity<?,?> entity : entityMetadata.getEntitys()){
			// Parsed as a conditional whose else branch is the whole && expression. The main
			// entity depends only on includeHead, while entries need isOnlyBillHead off and a
			// match in canAddEntry.
			if(entity instanceof MainEntity ? includeHead : !option.isOnlyBillHead() && canAddEntry(entity)){
				entityNode = buildEntityAndFields(entity);
				// Entities whose fields were all filtered out leave no node, so no empty entity
				// group appears.
				if(entityNode != null && entityNode.getChildren()!=null && !entityNode.getChildren().isEmpty()){
					root.addChild(entityNode);
				}
			}
		}
		return root;
	}
	
	private TreeNode buildRootNode(){
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId(rootEntity.getKey());
		root.setIsOpened(true);
		root.setData(rootEntity.getId());
		if(rootEntity.getName() == null){
			root.setText(rootEntity.getKey());
		}else{
			root.setText(rootEntity.getName().toString());
		}
		return root;
	}
	private TreeNode buildEntityNode(Entity<?,?> entity){
		TreeNode entityNode = new TreeNode();
		if(entity instanceof MainEntity){//单据头
			entityNode.setParentid(rootEntity.getKey());
			// The head gets the fixed id "_headNode_" rather than its key, while entries use their
			// key as id; both hang under the root key.
			entityNode.setId("_headNode_");
			entityNode.setText(ResManager.loadKDString("单据头","EntityFieldTreeBuilderImpl_0","bos-metadata"));
		}else{
			entityNode.setParentid(rootEntity.getKey());
			entityNode.setId(entity.getKey());
			
			String entityTypeName = entity instanceof SubEntryEntity ? ResManager.loadKDString(  "(子单据体)","EntityFieldTreeBuilderImpl_1","bos-metadata") :  ResManager.loadKDString(  "(单据体)","EntityFieldTreeBuilderImpl_2","bos-metadata");
			if(entity.getName() == null){
				entityNode.setText(entity.getKey()+entityTypeName);
			}else{
				entityNode.setText(entity.getName().toString()+entityTypeName);
			}
		}
		return entityNode;
	}
	
	private TreeNode buildEntityAndFields(Entity<?,?> entity){
		TreeNode entityNode = buildEntityNode(entity);
		// Primary key nodes are added first, ahead of the field nodes.
		if(option.isIncludePKField()){
			entityNode.addChildren(buildPKFieldNode(entity,entityNode));
		}
		for(EntityItem<?> entityItem : entity.getItems()){
			if(entityItem instanceof Field && canAddField((Field<?>)entityItem)){
				if(entityItem instanceof MulBasedataField){//多基础资料字段
					TreeNode muliBDFldNode = buildMuliBaseFieldNode((MulBasedataField)entityItem,entityNode);
					if(muliBDFldNode!=null){entityNode.addChild(muliBDFldNode);}
				}else if(entityItem instanceof BasedataField){//基础资料字段
					TreeNode bdFldNode = buildBaseFieldNode((AbstractBasedataField<?>)entityItem,entityNode);
					if(bdFldNode!=null){entityNode.addChild(bdFldNode);}
				}else if(entityItem instanceof MasterIdField &&  ((MasterIdField)entityItem).getMasterIdType() == 2){
					TreeNode bdFldNode =buildBaseFieldNode((AbstractBasedataField<?>)entityItem,entityNode);
					if(bdFldNode!=null){entityNode.addChild(bdFldNode);}
				}else{
					// With isOutKey off, a field becomes one node keyed by its id. With it on, the
					// field's own createEntityTreeNodes supplies the nodes, and there may be
					// several per field.
					if(!option.isOutKey()){
						entityNode.addChild(buildFieldNode((Field<?>)entityItem,entityNode));
					}else{
						List<TreeNode> childNodes = buildPropNodes((Field<?>)entityItem,entityNode);
						for(TreeNode node : childNodes){
							entityNode.addChild(node);
						}
					}
				}
			}
		}
		
		return entityNode;
	}
	
	private TreeNode buildBaseFieldNode(AbstractBasedataField<?> bdField,TreeNode parentNode){
	 
		TreeNode bdFieldNode = null;
		bdFieldNode = buildFieldNode(bdField, parentNode);
		String capPreFix = bdField.getName()==null?bdField.getKey():bdField.getName().toString();
		//基础资料引用属性
		if(option.isIncludeBDRefProp()){
				String refBaseEntityId = bdField.getBaseEntityId();
				// A blank base entity id, or an id with no entity number, leaves the field as a
				// plain node with no reference properties.
				if(StringUtils.isBlank(refBaseEntityId)){return bdFieldNode;}
				String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
				if(refBaseEntityNumber == null){return bdFieldNode;}
				if(bdFieldNode == null){
					bdFieldNode= buildFieldNode(bdField, parentNode);
				}
				BasedataEntityType dt = null;
				// With isIncludeAllMasterProps, a master id field uses the full referenced entity
				// type and is relabelled with that type's display name, e.g. "Customer(customer)".
				// Otherwise only the runtime reference properties are loaded.
				if(bdField instanceof  MasterIdField && option.isIncludeAllMasterProps() ){
 
					 dt = (BasedataEntityType)EntityMetadataCache.getDataEntityType(refBaseEntityNumber);
					 capPreFix = dt.getDisplayName()==null ? capPreFix :dt.getDisplayName().toString();
					 bdFieldNode.setText(capPreFix+"("+bdField.getKey()+")");
				}else{
					dt = (BasedataEntityType)EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,bdField.getRuntimeRefProps());
				}
				List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes( dt,bdFieldNode,bdField.getKey(),capPreFix,option);
				// The id node and the reference properties are added only when at least one
				// reference property node was built. For example, capPreFix "Customer" gives the
				// id node text "Customer.内码".
				if(!refPropNodes.isEmpty()){
 					TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode,bdField.getKey(),"",option.isDynamicText());
 					idNode.setText(capPreFix+ResManager.loadKDString(".内码","EntityFieldTreeBuilderImpl_3","bos-metadata"));
 					bdFieldNode.addChild(idNode);
 					bdFieldNode.addChildren(refPropNodes);
				}
		}
		return bdFieldNode;
	}
	
	private TreeNode buildMuliBaseFieldNode(MulBasedataField muliBDField,TreeNode parentNode){
		TreeNode bdFieldNode = null; 
		bdFieldNode = buildFieldNode(muliBDField, parentNode);
		//基础资料引用属性
		if(option.isIncludeBDRefProp()){
				String refBaseEntityId = muliBDField.getBaseEntityId();
				if(StringUtils.isBlank(refBaseEntityId)){return bdFieldNode;}
				String refBaseEntityNumber = MetadataDao.getEntityNumberById(refBaseEntityId);
				if(refBaseEntityNumber == null){return bdFieldNode;}
				if(bdFieldNode == null){
					bdFieldNode= buildFieldNode(muliBDField, parentNode);
				}
				// Unlike buildBaseFieldNode, the multi-value field always loads only its runtime
				// reference properties.
				BasedataEntityType dt = (BasedataEntityType)EntityMetadataCache.getSubDataEntityType(refBaseEntityNumber,muliBDField.getRuntimeRefProps());
				// As in the single base data version, the key stands in for a missing field name.
				String capPreFix = muliBDField.getName()==null?muliBDField.getKey():muliBDField.getName().toString();
				List<TreeNode> refPropNodes = PropTreeBuildHelper.buildRefBaseDataTypeNodes( dt,bdFieldNode,muliBDField.getKey(),capPreFix,option);
				if(!refPropNodes.isEmpty()){
 					TreeNode idNode = PropTreeBuildHelper.buildPropNode(dt.getPrimaryKey(), bdFieldNode,muliBDField.getKey(),"",option.isDynamicText());
 					idNode.setText(capPreFix+ResManager.loadKDString(".内码","EntityFieldTreeBuilderImpl_3","bos-metadata"));
 					bdFieldNode.addChild(idNode);
 					bdFieldNode.addChildren(refPropNodes);
				}
		}
		return bdFieldNode;
	}
	
	private List<TreeNode> buildPKFieldNode(Entity<?,?> entity,TreeNode parentNode){
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		// Ids look like "entitykey.id" and "entitykey.seq"; the seq node is added only for entry
		// entities. The entity key is used when the entity has no name.
		String entityName = entity.getName() == null ? entity.getKey() : entity.getName().toString();
		TreeNode idNode =new TreeNode(parentNode.getId(),entity.getKey()+".id",entityName+ResManager.loadKDString(".内码","EntityFieldTreeBuilderImpl_3","bos-metadata"));
		nodes.add(idNode);
		if(entity  instanceof EntryEntity){
			TreeNode seqNode = new TreeNode(parentNode.getId(),entity.getKey()+".seq",entityName+ResManager.loadKDString(".序号","EntityFieldTreeBuilderImpl_4","bos-metadata"));
			nodes.add(seqNode);	
		}
		return nodes;
	}
	
	private TreeNode buildFieldNode(Field<?> field,TreeNode parentNode){
		TreeNode node = new TreeNode();
		node.setParentid(parentNode.getId());
		// The node id follows isOutKey: the field key when it is set, otherwise the internal field
		// id. The text always ends with the key in brackets.
		node.setId(option.isOutKey()?field.getKey():field.getId());
		node.setText((field.getName() == null ? field.getKey() : field.getName().toString())+"("+field.getKey()+")");
		return node;
	}
	
	private List<TreeNode> buildPropNodes(Field<?> field,TreeNode parentNode){
		List<TreeNode> nodes = new ArrayList<TreeNode>(10);
		// The "Id" and "Name" entries of each map become the node id and the "name(id)" text.
		List<Map<String, Object>> items = field.createEntityTreeNodes(true, 2, false);
		for (Map<String, Object> item : items) {
			String key = (String) item.get("Id");
			String name = (String) item.get("Name");
			TreeNode node = new TreeNode();
			node.setParentid(parentNode.getId());
			node.setId(key);
			node.setText(name + "(" + key + ")");
			nodes.add(node);
		}
		return nodes;
 	}
	 
	private boolean canAddEntry(Entity<?, ?> entity) {
		// An entry matches by either id or key, since the option's current entity may be given as
		// either.
		if (!matchedEntitys.isEmpty()) {
			return matchedEntitys.contains(entity.getId())
					|| matchedEntitys.contains(entity.getKey());

		} else {
			return true;
		}
	}

	/**
	 * 判断是否能被添加到树
	 * 
	 * @param field
	 */
	private boolean canAddField(Field<?> field) {
		// Unlike the control tree, fields have no built-in exclusions. Only the option's excluded
		// classes apply, plus its matched classes when that list is non-empty.
		if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), field.getClass())) {
			return false;
		}
		if (!option.getMatchedClassTypes().isEmpty()) { // 设置了匹配的类
			if (!BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), field.getClass()))
				return false;
		}
		return true;
	}
}
