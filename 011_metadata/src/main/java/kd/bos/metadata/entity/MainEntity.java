/*
 * Holds the design-time description of a main entity: its operations, permission items,
 * network-control operations, business control, permission settings and options, each exposed
 * through property attributes. createDataEntityType supplies the runtime MainEntityType, and
 * registerProperties fills it with the display name, user option, main-org field key and inherit
 * path. buildPermissionMetas and buildPublishAppMetas turn permission items and published app
 * numbers into rows, each with a fresh id from DB.genStringIds. The three tree builders return
 * nested maps keyed Id, Type, Name, CreateType and Items, with an optional sequence column first
 * and then the nodes that each EntityItem produces.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.list.SeqColumnType;
import kd.bos.metadata.PermissionMeta;
import kd.bos.metadata.PublishAppMeta;
import kd.bos.metadata.entity.businessfield.IBasedataField;
import kd.bos.metadata.entity.operation.NetCtrlOperation;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.perm.PermissionControl;
import kd.bos.metadata.perm.PermissionDimension;
import kd.bos.metadata.perm.PermissionItem;

public class MainEntity extends Entity<DynamicProperty,MainEntityType> {
	
	/**
	 * Key names written into the sequence-column map by the tree builders, next to the literal
	 * keys used for the root node.
	 */
	private static final String CREATR_TYPE = "CreateType";
	
	private static final String BOS_METADATA = "bos-metadata";

	private static final String COMPARE_GROUPID = "compareGroupId";

	private static final String IS_MULTI = "IsMulti";

	private static final String CUSTOM = "Custom";

	private static final String SEQ_TYPE = "SeqType";

	private static final String ITEMS = "Items";
	
	/**
	 * Created in the constructor and never replaced, since there is no setter; callers add
	 * operations through the list that getOperations returns.
	 */
	private List<Operation> operations;
	private String pkId;
	/**
	 * Starts at 1 to agree with the DefaultValueAttribute("1") on getPkType.
	 */
	private int pkType =1;
	/**
	 * These three start non-null, so loops such as buildPermissionMetas work on a new entity
	 * without a null check.
	 */
	private List<PermissionItem> permissionItems =  new ArrayList<>();
	private List<NetCtrlOperation> networkControl = new ArrayList<NetCtrlOperation>();
	private BusinessControl businessControl = new BusinessControl();
	private String userOption;
	private String mainOrg;
	private boolean template;
	private PermissionControl permissionControl;
	private PermissionDimension permissionDimension;
	
	@ComplexPropertyAttribute
	public PermissionControl getPermissionControl() {
		return permissionControl;
	}
	public void setPermissionControl(PermissionControl permissionControl) {
		this.permissionControl = permissionControl;
	}
	
	@ComplexPropertyAttribute
	public PermissionDimension getPermissionDimension() {
		return permissionDimension;
	}
	public void setPermissionDimension(PermissionDimension permissionDimension) {
		this.permissionDimension = permissionDimension;
	}
	//是否模板
	@SimplePropertyAttribute(name="Template")
	public boolean isTemplate() {
		return template;
	}
	public void setTemplate(boolean template) {
		this.template = template;
	}
	@ComplexPropertyAttribute
	public BusinessControl getBusinessControl() {
		return businessControl;
	}
	public void setBusinessControl(BusinessControl businessControl) {
		this.businessControl = businessControl;
	}
	@SimplePropertyAttribute
	@DefaultValueAttribute("1")
	public int getPkType() {
		return pkType;
	}

	public void setPkType(int pkType) {
		this.pkType = pkType;
	}
	
	public MainEntity(){
		this.operations = new ArrayList<Operation>();
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = Operation.class)
	public List<Operation> getOperations() {
		return operations;
	}

	@SimplePropertyAttribute
	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	@SimplePropertyAttribute(name = "MainOrg")
	public String getMainOrg() {
		return mainOrg;
	}
	
	public void setMainOrg(String mainOrg) {
		this.mainOrg = mainOrg;
	}
	@Override
	protected MainEntityType createDataEntityType() {
		return new MainEntityType();
	}
	
	@SimplePropertyAttribute(isPrimaryKey=true)
	public String getPkId() {
		// The getter writes state: a blank id (null, empty or whitespace) is replaced by a new
		// Uuid16 and kept, so the first read fixes the id and later reads return the same value.
		if(StringUtils.isBlank(pkId)){
			pkId = Uuid16.create().toString();
		}
		return pkId;
	}

	public void setPkId(String pkId) {
		this.pkId = pkId;
	}
	
	/**
	 * Overridden only so the inherited id carries its own SimplePropertyAttribute; the value comes
	 * straight from the parent class.
	 */
	@Override
	@SimplePropertyAttribute
	public String getId(){
		return super.getId();
	}

	@CollectionPropertyAttribute(collectionItemPropertyType = PermissionItem.class)
	public List<PermissionItem> getPermissionItems() {
		return this.permissionItems;
	}
	/**
	 * 获取指定权限项
	 * @param itemId 权限项ID
	 * @return 权限项
	 */
	public PermissionItem getPermissionItem(String itemId){
		// Linear scan in list order: the first item whose id equals itemId is returned, and null
		// is returned when none matches.
		for(PermissionItem item : this.getPermissionItems()){
			if(item.getItemId().equals(itemId)) return item;
		}
		return null;
	}
	@Override
	protected void registerProperties(MainEntityType dt) {
		// The base class registers its properties first; the settings below are then added to the
		// same type.
		super.registerProperties(dt);
		dt.setDisplayName(getName());
		// A null user option leaves whatever the type already holds.
		if(this.getUserOption()!=null){
			dt.setUserOption(getUserOption());
		}
		// mainOrg stores the id of a field, not its key: with mainOrg "f1" and an item whose id is
		// "f1" and whose key is "org", the runtime type gets "org". If no item matches, the
		// runtime main org stays unset.
		String mainOrgId = this.getMainOrg();
		if(StringUtils.isNotBlank(mainOrgId)){
			for(EntityItem<?> item:this.getItems()){
				if(item.getId().equals(mainOrgId)){
					dt.setMainOrg(item.getKey());
					break;
				}
			}
		}
		// The inherit path comes from the entityMetadata field, not from this entity's own
		// properties.
		dt.setInheritPath(entityMetadata.getInheritPath());
	}
	
	/**
	 * 构建运行态子明细元数据
	 * @param metas 子明细运行态元数据
	 * @param runtimeVersion 运行态版本
	 */
	public void buildSubRuntimeMetadata(List<RuntimeEntityMeta> metas,String runtimeVersion){
	}
	/**
	 * 构建运行态权限项元数据
	 * @return 权限项数据集合
	 */
	public List<PermissionMeta> buildPermissionMetas(){
		// One PermissionMeta per permission item, in list order; the list is presized to the item
		// count and is empty when there are no items.
		List<PermissionMeta> permissionMetas = new ArrayList<>(permissionItems.size());
		for(PermissionItem item : permissionItems){
			PermissionMeta permissionMeta = new PermissionMeta();
			permissionMeta.setPermItemId(item.getItemId());
			// Each row gets its own generated id, so every item costs one DB.genStringIds call.
			permissionMeta.setId(DB.genStringIds("",1)[0]);
			// The design id and the entity key go into separate columns of the row.
			permissionMeta.setDEntityTypeId(this.getId());
			permissionMeta.setEntityTypeId(this.getKey());
			permissionMetas.add(permissionMeta);
		}
		return permissionMetas;
	}
	
	public List<PublishAppMeta> buildPublishAppMetas() {
		// Stays empty when there is no permission dimension or its publish-app string is blank.
		List<PublishAppMeta> publishAppMetas = new ArrayList<>();
		if (permissionDimension != null) {
			String apps = permissionDimension.getPublishApps();
			if (StringUtils.isNotBlank(apps)) {
				// publishApps holds a JSON array of app numbers: "[\"a\",\"b\"]" gives two
				// PublishAppMeta rows, each carrying this entity's key, one number and a newly
				// generated id.
				List<String> numbers = (List<String>) SerializationUtils.fromJsonString(apps, List.class);
				publishAppMetas = numbers.stream().map(number -> new PublishAppMeta(this.getKey(), number, DB.genStringIds("", 1)[0]))
						.collect(Collectors.toList());
			}
		}
		return publishAppMetas;
	}
	
	/**
	 * 运行态实体字段获取接口
	 * @return 服务控制字段
	 */
	@CollectionPropertyAttribute(collectionItemPropertyType = NetCtrlOperation.class)
	public List<NetCtrlOperation> getNetworkControl() {
		return this.networkControl;
	}
	
	/**
	 * 运行态实体字段保存接口
	 * @param networkControl 服务控制字段
	 */
	public void setNetworkControl(List<NetCtrlOperation> networkControl) {
		// Replaces the whole list rather than copying the entries into the existing one.
		this.networkControl =networkControl;
	}
	
	/**
	 * 生成字段树的方法
	 * @param type 类型
	 * @param isNeedSeq 是否需要包含序号字段
	 * @param isAllNode  创建一级子节点
	 * @param level 生成层级
	 * @param isIncludeEntry 是否包含分录
	 */
	public Map<String,Object> createEntityTree(String type,boolean isNeedSeq,boolean isAllNode, int level, boolean isIncludeEntry){
		 // The root node uses the entity key as Id and the localized name as Name; the children
		 // are gathered in nodeItems below.
		 Map<String,Object> node = new HashMap<String,Object>(4);
		 node.put("Id", this.getKey());
		 node.put("Type", type);
		 node.put("Name", this.getName().toString());
		 node.put("CreateType", 1);
		 final List<Map<String, Object>> nodeItems = new ArrayList<Map<String, Object>>();
		 // The sequence column is added before any field, so when it is requested it is always the
		 // first child.
		 if(isNeedSeq){
			 Map<String,Object> col = new HashMap<>(5);
			 col.put("Id", "fseq");
			 col.put("Type", ListColumnAp.class.getSimpleName());
			 col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA,new Object[0]));
			 col.put(CREATR_TYPE, 1);
			 col.put(COMPARE_GROUPID, "1");
			 col.put(IS_MULTI, false);
			 col.put(CUSTOM, false);
		     col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			 nodeItems.add(col);
		 }
		 // The list goes into the map before it is filled; the loop below adds to the same
		 // reference, so the map sees every node.
		 node.put("Items", nodeItems);
		 for(EntityItem<?> item:this.getItems()){
			 // IBasedataField is tested before IChildElement, so an item that implements both
			 // takes the basedata path. Only child elements receive isIncludeEntry, and plain
			 // items ignore isAllNode and level.
			 if(item instanceof IBasedataField){//基础资料字段
					nodeItems.addAll(((IBasedataField)item).createEntityTreeNodes(isAllNode, level));
			}else if(item instanceof IChildElement){
				nodeItems.addAll( ((IChildElement)item).createEntityTreeNodes(isAllNode, level,isIncludeEntry));
			}else{
				nodeItems.addAll(item.createEntityTreeNodes());
			}
		}
		return node;
		
	}
	
	/**
	 * 生成为了上报字段树的方法
	 * @param type 类型
	 * @param isNeedSeq 是否需要包含序号字段
	 */
	public Map<String,Object> createFieldsTree(String type,boolean isNeedSeq){
		 // Builds the same root and optional sequence column as createEntityTree, but every item
		 // contributes through the parameterless createEntityTreeNodes whatever its type, so there
		 // is no depth or entry control.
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
			 col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA,new Object[0]));
			 col.put(CREATR_TYPE, 1);
			 col.put(COMPARE_GROUPID, "1");
			 col.put(IS_MULTI, false);
			 col.put(CUSTOM, false);
		     col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			 nodeItems.add(col);
		 }
		 node.put("Items", nodeItems);
		 for(EntityItem<?> item:this.getItems()){
				nodeItems.addAll(item.createEntityTreeNodes());
		}
		return node;
		
	}
	
	/**
	 * 生成为了上报字段树的方法
	 * @param type 类型
	 * @param isNeedSeq 是否需要包含序号字段
	 */
	public Map<String,Object> createFieldsTreeByKey(String type,boolean isNeedSeq){
		 // Same shape as createFieldsTree, except that each item contributes through
		 // createEntityTreeNodesByKey instead.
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
			 col.put("Name", ResManager.loadKDString("序号", "MainEntity_0", BOS_METADATA,new Object[0]));
			 col.put(CREATR_TYPE, 1);
			 col.put(COMPARE_GROUPID, "1");
			 col.put(IS_MULTI, false);
			 col.put(CUSTOM, false);
		     col.put(SEQ_TYPE, SeqColumnType.EntitySeq);
			 nodeItems.add(col);
		 }
		 node.put("Items", nodeItems);
		 for(EntityItem<?> item:this.getItems()){
				nodeItems.addAll(item.createEntityTreeNodesByKey());
		}
		return node;
		
	}
	
}
