/*
 * Form plugin for tree-shaped base data, where each record has a parent, a longnumber (the numbers
 * along the path joined by a delimiter) and a fullname (the names joined the same way). Before
 * Save, Submit or SaveAndNew, beforeDoOperation loads the stored copy and compares it with the
 * model. It rejects a parent that is the record itself or one of its descendants, and rewrites the
 * stored longnumber and fullname of every descendant when the parent, name or number changed.
 * Delete and disable selections are widened to the whole subtree, and clicking those toolbar
 * buttons on a record with children first asks for confirmation through confirmCallBack.
 */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.GroupProp;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.utils.DbTypeConverter;

public class TemplateTreeBaseDataPlugin extends AbstractBasePlugIn
implements IDataModelChangeListener{
	
	/**
	 * Resource project passed to every ResManager.loadKDString call in this class.
	 */
	private static final String BOS_FORM_BUSINESS = "bos-form-business";
	private static final String LONGNUMBER = "longnumber";
	private static final String FULLNAME ="fullname";
	private static final String NUMBER ="number";
	private static final String PARENT ="parent";
	/**
	 * Fields loaded for the stored copy of this record and for its descendants; the rewrites read
	 * and set only these.
	 */
	private static final String SELECTFIELDS = "number,level,longnumber,parent,fullname,name";
	/**
	 * Level ascending makes each parent come before its children, so a parent's new value is
	 * already in the map when a child is reached.
	 */
	private static final String LEVEL_ASC = "level asc";
	private static final String TEMPLATE_TREE_BASE_DATA_PLUGIN_8 = "TemplateTreeBaseDataPlugin_8";
	/**
	 * 获取数据实体主键
	 * @return
	 */
	private Object getDataEntityId(){
		// The id is read as text and passed through safeConvert, so id filters compare against a
		// value of the primary key's database type.
		String thisId = this.getModel().getDataEntity().getString("id");
		MainEntityType mainEntityType =  EntityMetadataCache.getDataEntityType(this.getView().getEntityId());
		return safeConvert(mainEntityType, thisId);
	}
	
	@Override
	  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	    // An operation already cancelled is passed through untouched. Operations are recognised by
	    // the class name of their source.
	    if (args.isCancel()) {
	      return;
	    }if (("kd.bos.entity.operate.Submit".equals(args.getSource().getClass().getName())) || ("kd.bos.entity.operate.Save".equals(args.getSource().getClass().getName())) 
	    		|| ("kd.bos.entity.operate.SaveAndNew".equals(args.getSource().getClass().getName()))) {
				DynamicObject old = null;
				String selectfield = SELECTFIELDS;
				// The stored row still holds the old parent, number, name, longnumber and
				// fullname, while the model holds the edited values; comparing the two detects
				// each change.
				old = BusinessDataServiceHelper.loadSingle(getView().getEntityId(), selectfield,
						new QFilter[] { new QFilter("id", "=",getDataEntityId()) });
				String longNumberDLM = getLongNumberDLM(this.getModel().getDataEntityType());
				
				// No stored row means a new record, which has no descendants to rewrite.
				if(old == null){
					return ;
				}
				
				// processChangeParent runs first and may cancel. It rebuilds both longnumber and
				// fullname from the current number and name, so the name and number handlers below
				// run only when the parent is unchanged.
				this.processChangeParent(args, old, longNumberDLM);
				DynamicObject thisParent = this.getModel().getDataEntity().getDynamicObject("parent");
				// The parent counts as unchanged when both are null or both have the same primary
				// key; one null and one set is a change.
				boolean isChange = true;
				if(thisParent == null && old.getDynamicObject("parent")==null){
					isChange = false;
				}
				if(thisParent != null && old.getDynamicObject("parent") != null){
					if(thisParent.getPkValue().equals(old.getDynamicObject("parent").getPkValue())){
						isChange = false;
					}
				}
				if(!isChange){
					this.processChangeName(args, old, longNumberDLM);
					this.processChangeNumber(args, old, longNumberDLM);
				}
			}
	    
	    if ("kd.bos.entity.operate.Delete".equals(args.getSource().getClass().getName())) {
	    	// The delete selection is replaced by this record and its whole subtree.
	    	args.setListSelectedData(this.deleteOperation());
		}
	    else if("kd.bos.entity.operate.StatusConvert".equals(args.getSource().getClass().getName()))
		{
			// Only a status conversion of type disable widens the selection; any other type keeps
			// it as it was.
			String type=((AbstractOperate)args.getSource()).getType();
			if("disable".equals(type))
			{
				args.setListSelectedData(this.disableOperation());
			}
		}
	    super.beforeDoOperation(args);
	}
	
	/**
	 * Propagates a renamed record into the fullname of every descendant and saves them at once,
	 * separately from the operation on this record.
	 */
	private void processChangeName(BeforeDoOperationEventArgs args,DynamicObject old,String longNumberDLM){
		if(old == null){
			return ;
		}
		boolean isChange = true;
		String thisNumber = this.getModel().getDataEntity().getString("name");
		// A null name is treated as unchanged, so nothing is rewritten.
		if(thisNumber == null || thisNumber.equals(old.getString("name"))){
			isChange = false;
		}
		if(isChange){
			String thisId = this.getModel().getDataEntity().getString("id");
			String selectfield = SELECTFIELDS;
			DynamicObject[] dys = null;
			String pLongNumber = old.getString(LONGNUMBER);
			// Descendants are matched by the old longnumber plus the delimiter: for "01.02" the
			// pattern "01.02.%" matches "01.02.003" but not the sibling "01.020". The record
			// itself is excluded.
			QFilter longFilter = new QFilter(LONGNUMBER,"like",pLongNumber+longNumberDLM+"%").and(new QFilter("id", "!=",getDataEntityId()));
			Map<String,String> mapFullName = new HashMap<String,String>();
			
			DynamicObject thisParent = this.getModel().getDataEntity().getDynamicObject("parent");
			// The new fullname is the parent's fullname, the delimiter and the name, or just the
			// name at the root: parent "Asia", new name "China" gives "Asia.China".
			String currentFullName = getModel().getDataEntity().getString("name");
			if(thisParent != null){
				currentFullName = thisParent.getString(FULLNAME) +  longNumberDLM + getModel().getDataEntity().getString("name");
			}
			
			mapFullName.put(thisId, currentFullName);
			
			// Continuing the example, a child "Asia.Cn.Beijing" whose parent is this record
			// becomes "Asia.China.Beijing", and its own children then find it in the map.
			dys = BusinessDataServiceHelper.load(this.getView().getEntityId(), selectfield, new QFilter[]{longFilter},LEVEL_ASC);
			for(int i=0;i<dys.length;i++){
				String fullName = "";
				DynamicObject dynamicObject = dys[i];
				String currentName = dynamicObject.getString(FULLNAME);
				// A descendant whose fullname has no delimiter ends the method before the save, so
				// no row is written.
				if(currentName.indexOf(longNumberDLM) == -1){
					return ;
				}
				DynamicObject tempDyn = (DynamicObject)dynamicObject.get(PARENT);
				if(tempDyn == null){
					
				}else{
					// A row whose parent is not in the map keeps its fullname.
					if(mapFullName.get(tempDyn.getString("id")) != null){
						fullName = mapFullName.get(tempDyn.getString("id")) + longNumberDLM + dynamicObject.getString("name");
						dynamicObject.set(FULLNAME, fullName);
						mapFullName.put(dynamicObject.getString("id"), fullName);
					}
				}
			}
			if(dys!=null&&dys.length>0){
				BusinessDataServiceHelper.save(dys[0].getDataEntityType(), dys);
			}
		}
	}
	/**
	 * Same walk as processChangeName, applied to number and longnumber.
	 */
	private void processChangeNumber(BeforeDoOperationEventArgs args,DynamicObject old,String longNumberDLM){
		if(old == null){
			return ;
		}
		boolean isChange = true;
		String thisNumber = this.getModel().getDataEntity().getString("number");
		if(thisNumber.equals(old.getString(NUMBER))){
			isChange = false;
		}
		if(isChange){
			String thisId = this.getModel().getDataEntity().getString("id");
			String selectfield = SELECTFIELDS;
			DynamicObject[] dys = null;
			String pLongNumber = old.getString(LONGNUMBER);
			QFilter longFilter = new QFilter(LONGNUMBER,"like",pLongNumber+longNumberDLM+"%").and(new QFilter("id", "!=",getDataEntityId()));
			Map<String,String> mapLongNumber = new HashMap<String,String>();
			
			DynamicObject thisParent = this.getModel().getDataEntity().getDynamicObject("parent");
			// Parent longnumber "01" with the number changed to "05" gives "01.05"; a child
			// "01.02.003" then becomes "01.05.003" in the loop.
			String currentlongNumber = getModel().getDataEntity().getString(NUMBER);
			if(thisParent != null){
				currentlongNumber = thisParent.getString(LONGNUMBER) + longNumberDLM + getModel().getDataEntity().getString(NUMBER);
			}
			
			mapLongNumber.put(thisId, currentlongNumber);
			dys = BusinessDataServiceHelper.load(this.getView().getEntityId(), selectfield, new QFilter[]{longFilter},LEVEL_ASC);
			for(int i=0;i<dys.length;i++){
				String longNumber = "";
				DynamicObject dynamicObject = dys[i];
				String currentLongNumber = dynamicObject.getString(LONGNUMBER);
				// A longnumber without the delimiter ends the method before any row is saved.
				if(currentLongNumber.indexOf(longNumberDLM) == -1){
					return ;
				}
				DynamicObject tempDyn = (DynamicObject)dynamicObject.get(PARENT);
				if(tempDyn == null){
					
				}else{
					if(mapLongNumber.get(tempDyn.getString("id")) != null){
						longNumber = mapLongNumber.get(tempDyn.getString("id")) + longNumberDLM + dynamicObject.getString("number");
						dynamicObject.set(LONGNUMBER, longNumber);
						mapLongNumber.put(dynamicObject.getString("id"), longNumber);
					}
				}
			}
			if(dys!=null&&dys.length>0){
				BusinessDataServiceHelper.save(dys[0].getDataEntityType(), dys);
			}
		}
	}
	
	/**
	 * Validates a new parent and, when it changed, rebuilds longnumber and fullname for the whole
	 * subtree.
	 */
	private void processChangeParent(BeforeDoOperationEventArgs args,DynamicObject old,String longNumberDLM){
		String thisId = this.getModel().getDataEntity().getString("id");
		DynamicObject thisParent = this.getModel().getDataEntity().getDynamicObject("parent");
		if(thisParent !=null){
			// Ids are compared as strings, so the check works whatever the key type.
			if(thisParent.getPkValue().toString().equals(thisId)){
				this.getView().showErrorNotification(ResManager.loadKDString("不能选择本身作为上级!",
						"TemplateTreeBaseDataPlugin_0", BOS_FORM_BUSINESS, new Object[0]));
				args.setCancel(true);
				return ;
			}
		}
		
		
		if(old == null){
			return ;
		}
		String selectfield = SELECTFIELDS;

		boolean isChange = true;
		if(thisParent == null && old.getDynamicObject(PARENT)==null){
			isChange = false;
		}
		if(thisParent != null && old.getDynamicObject(PARENT) != null){
			if(thisParent.getPkValue().equals(old.getDynamicObject(PARENT).getPkValue())){
				isChange = false;
			}
		}
		
		
		if(isChange){
			DynamicObject[] dys = null;
			String pLongNumber = old.getString(LONGNUMBER);
			// Descendants are still found by the old longnumber, since none has been rewritten
			// yet.
			QFilter longFilter = new QFilter(LONGNUMBER,"like",pLongNumber+longNumberDLM+"%").and(new QFilter("id", "!=",getDataEntityId()));
			dys = BusinessDataServiceHelper.load(this.getView().getEntityId(), selectfield, new QFilter[]{longFilter},LEVEL_ASC);
			Map<String,String> mapLongNumber = new HashMap<String,String>();
			Map<String,String> mapFulName = new HashMap<String,String>();
			if(dys != null && dys.length > 0){
				// The first row has the lowest level; unless its parent is this record, the rows
				// are not rewritten.
				if(dys[0].getDynamicObject(PARENT)==null){
					return ;
				}
				if(thisId.equals(dys[0].getDynamicObject(PARENT).getString("id"))){
					for( DynamicObject dynamicObject : dys){
						// A new parent found among the descendants would make a cycle, so the
						// operation is cancelled before any row is changed or saved.
						if(thisParent!=null&&thisParent.getPkValue().toString().equals(dynamicObject.getPkValue().toString())){
							this.getView().showErrorNotification(ResManager.loadKDString("不能选择下级节点作为上级!",
									"TemplateTreeBaseDataPlugin_1", BOS_FORM_BUSINESS, new Object[0]));
							args.setCancel(true);
							return ;
						}
						// Maps start with the stored values and are replaced as rows are
						// rewritten, so every descendant has an entry when its children are
						// reached.
						mapLongNumber.put(dynamicObject.getString("id"), dynamicObject.getString(LONGNUMBER));
						mapFulName.put(dynamicObject.getString("id"), dynamicObject.getString(FULLNAME));
					}
					
					
					for(int i=0;i<dys.length;i++){
						String longNumber = "";
						String fullName = "";
						DynamicObject dynamicObject = dys[i];
						DynamicObject tempDyn = (DynamicObject)dynamicObject.get(PARENT);
						
						
						// A row under another descendant extends that row's value. A direct child
						// of this record, whose parent is not in the maps, is rebuilt from the new
						// parent: parent "09", this number "02", child "003" gives "09.02.003".
						// Without a parent it becomes "02.003".
						if(tempDyn !=null && mapLongNumber.get(tempDyn.getString("id"))!= null){
							longNumber = mapLongNumber.get(tempDyn.getString("id")) + longNumberDLM + dynamicObject.getString(NUMBER);
							fullName =  mapFulName.get(tempDyn.getString("id")) + longNumberDLM + dynamicObject.getString("name");
						}else if(thisParent!=null){
							longNumber = thisParent.getString(LONGNUMBER) + longNumberDLM + this.getModel().getDataEntity().getString(NUMBER)+longNumberDLM+dynamicObject.getString(NUMBER);
							fullName = thisParent.getString(FULLNAME) + longNumberDLM + this.getModel().getDataEntity().getString("name")+longNumberDLM+dynamicObject.getString("name");
						}else{
							longNumber = this.getModel().getDataEntity().getString(NUMBER)+longNumberDLM+dynamicObject.getString(NUMBER);
							fullName = this.getModel().getDataEntity().getString("name")+longNumberDLM+dynamicObject.getString("name");
						}
						
						// Rows whose values already match are left as they are.
						if(longNumber.equals(dynamicObject.getString(LONGNUMBER))&&fullName.equals(dynamicObject.getString(FULLNAME))){
						
						}else{
						dynamicObject.set(LONGNUMBER, longNumber);
						
						dynamicObject.set(FULLNAME, fullName);
						
						mapLongNumber.put(dynamicObject.getString("id"), longNumber);
						mapFulName.put(dynamicObject.getString("id"), fullName);
						}
					}
					
				}
			}
			// All loaded rows are saved, including any not rewritten.
			if(dys!=null&&dys.length>0){
				BusinessDataServiceHelper.save(dys[0].getDataEntityType(), dys);
			}
		}
		
	}
	/**
	 * Replaces the selection for delete with this record and every row below it, whose longnumber
	 * starts with its own and the delimiter. Duplicate keys are added only once.
	 */
	private ListSelectedRowCollection deleteOperation()
	{
		// The result stays null when the entity has no longnumber property, because
		// getChildrenDynamicObject then returns null.
		ListSelectedRowCollection sortListSelectedRowCollection=null;
		BasedataEntityType entityType =  (BasedataEntityType) this.getModel().getDataEntityType();
		String primaryKey=entityType.getPrimaryKey().getName();
		DynamicObjectCollection deleteCol=getChildrenDynamicObject(getModel().getDataEntity().getPkValue(),entityType);
		if(deleteCol!=null)
		{
			sortListSelectedRowCollection=new ListSelectedRowCollection();
			for (DynamicObject dynamicObject : deleteCol) {
				ListSelectedRow rows=new ListSelectedRow(dynamicObject.get(primaryKey));
				if(!sortListSelectedRowCollection.contains(rows))
				{
					sortListSelectedRowCollection.add(rows);
				}
			}
		}
		return sortListSelectedRowCollection;
	}
	
	
	/**
	 * Like deleteOperation, but only rows whose enable value is the string "1" enter the
	 * selection, so rows already disabled are left out.
	 */
	private ListSelectedRowCollection disableOperation()
	{
		ListSelectedRowCollection sortListSelectedRowCollection=null;
		BasedataEntityType entityType =  (BasedataEntityType) this.getModel().getDataEntityType();
		String primaryKey=entityType.getPrimaryKey().getName();
		DynamicObjectCollection disableCol=getChildrenDynamicObject(getModel().getDataEntity().getPkValue(),entityType);
		if(disableCol!=null)
		{
			sortListSelectedRowCollection=new ListSelectedRowCollection();
			for (DynamicObject dynamicObject : disableCol) {
				ListSelectedRow rows=new ListSelectedRow(dynamicObject.get(primaryKey));
				if("1".equals(dynamicObject.get("enable"))&&!sortListSelectedRowCollection.contains(rows))
				{
					sortListSelectedRowCollection.add(rows);
				}
			}
		}
	
	return sortListSelectedRowCollection;
	
	}
	
	
	/**
	 * 获取动态对象集
	 *
	 * @param id
	 * @param entityType
	 * @return
	 */
	public DynamicObjectCollection getChildrenDynamicObject(Object id, BasedataEntityType entityType) {
		// Returns this record and every row below it, or null when the entity has no longnumber
		// property.
		ORM orm = ORM.create();
		String number = entityType.getNumberProperty();
		if (entityType.getProperty(LONGNUMBER) != null) {
			String entityName = entityType.getName();
			//查询长编码
			String selectFields = "id,longnumber,enable";
			// Descending longnumber puts each row before the row whose longnumber is a prefix of
			// its own, so descendants come ahead of their ancestors.
			String orderBy = "longnumber desc";
			// The first query loads this record's longnumber, and its status, which the disable
			// reads when the record has no longnumber and this row is all that is returned.
			QFilter[] filters = {new QFilter("id", "=", safeConvert(entityType, id))};
			
			DynamicObjectCollection collection = orm.query(entityName, selectFields,filters, orderBy);
			
			List<String> list = new ArrayList<String>();
			for(int i=0;i<collection.size();i++) {
				DynamicObject dynamicObject = collection.get(i);
				// Blank or null longnumbers are skipped; they would make a pattern matching
				// unrelated rows.
				if(dynamicObject.getString(LONGNUMBER) != null && !"".equals(dynamicObject.getString(LONGNUMBER).trim())) {
					list.add(dynamicObject.getString(LONGNUMBER));
				}
			}
			// The second query adds the parent's longnumber and the entity's number property to
			// the result.
			selectFields = "id,longnumber,parent.longnumber," + number+",enable";
			QFilter baseQfilter = null;
			if(list.size()>0) {
				// The record itself matches by equality, and its subtree by the prefix followed by
				// the delimiter.
				String longNumberDLM = getLongNumberDLM(entityType);
				for (String longNumber : list) {
					QFilter own = new QFilter(LONGNUMBER, "=", longNumber);
					baseQfilter = baseQfilter == null ? own : baseQfilter.or(own);
					baseQfilter.or(new QFilter(LONGNUMBER, "like", longNumber+longNumberDLM+"%"));
				}
			}
			// With no usable longnumber, only this record's own row is returned, without parent or
			// number fields.
			if(baseQfilter == null) {
				return collection;
			} else {
				return orm.query(entityName, selectFields, new QFilter[]{baseQfilter},orderBy);
			}
		}
		return null;
	}
	/**
	 * The longnumber delimiter: "." unless the first ParentBasedataProp found configures another.
	 */
	private static String getLongNumberDLM(MainEntityType entityType) {
		for (IDataEntityProperty dymProperty : entityType.getProperties()) {
			if (dymProperty instanceof ParentBasedataProp) {
				return ((ParentBasedataProp) dymProperty).getLongNumberDLM();
			}
		}
		return ".";
	}

	/**
	 * Returns the value unchanged when the type, the value or the primary key is missing;
	 * otherwise converts it to the primary key's database type, such as text "1001" to a numeric
	 * key.
	 */
	private Object safeConvert(DynamicObjectType type, Object value) {
	    if ((null == type) || (null == value)) {
	      return value;
	    }
	    ISimpleProperty primaryKey = type.getPrimaryKey();
	    if (null == primaryKey) {
	      return value;
	    }
	    int dbType = primaryKey.getDbType();
	    return DbTypeConverter.safeConvert(dbType, value);
	}
	
	/*下面代码为了在删除、禁用的时候,能够马上给出禁用、删除提示*/
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		// Entities whose parent property is absent or not a ParentBasedataProp get no prompt; the
		// instanceof check also rejects null.
		BasedataEntityType entityType = (BasedataEntityType) getModel().getDataEntityType();
		GroupProp prop = (GroupProp) entityType.getProperty(PARENT);
		if (!(prop instanceof ParentBasedataProp)) {
			return;
		}
		String propName = prop.getName();
		String entityName = prop.getEntityType().getName();
		String numberName = ((ParentBasedataProp)prop).getNumberProp();
		String listCaption = getView().getFormShowParameter().getCaption();
		// Only the disable and delete buttons are checked; other buttons run as usual.
		if(evt.getItemKey().equals("bar_disable") || evt.getItemKey().equals("bar_delete")) {
			ORM orm = ORM.create();
			// Besides longnumber, the query selects the name field and the parent's enable and
			// number fields.
			String selectField = "id,"+prop.getEntityType().getNameProperty()+","+propName+".enable,"+propName+"."+numberName+",longnumber";
			
			DynamicObjectType dynamicObjectType = getModel().getDataEntity().getDynamicObjectType();
			Object pkValue = getModel().getDataEntity().getPkValue();
			QFilter q = new QFilter("id", "=", safeConvert(dynamicObjectType, pkValue));
			QFilter[] filters = {q};
			DynamicObjectCollection dynamicObjectCollection = orm.query(prop.getBaseEntityId(), selectField, filters);
			Object[] longNumbers = new Object[dynamicObjectCollection.size()];
			for(int i=0;i<dynamicObjectCollection.size();i++) {
				DynamicObject doj = dynamicObjectCollection.get(i);
				longNumbers[i] = doj.get(LONGNUMBER);
			}
			if(longNumbers.length > 0) {
				//查询是否存在下级
				QFilter baseQfilter = new QFilter(LONGNUMBER, "like", longNumbers[0]+((ParentBasedataProp)prop).getLongNumberDLM()+"%");
				for(int i=1;i<longNumbers.length;i++) {
					QFilter tempQfilter = new QFilter(LONGNUMBER, "like", longNumbers[i]+((ParentBasedataProp)prop).getLongNumberDLM()+"%");
					baseQfilter.or(tempQfilter);
				}
				// When a descendant exists, the click is cancelled and a Yes/No prompt names the
				// list caption and record number; its callback id selects the action in
				// confirmCallBack. Without descendants the button runs unprompted.
				if(orm.exists(entityName, new QFilter[]{baseQfilter})) {
					evt.setCancel(true);
					if(evt.getItemKey().equals("bar_disable")) {
						this.getView().showConfirm(ResManager.loadKDString("禁用提示","TemplateTreeBaseDataPlugin_2",BOS_FORM_BUSINESS,new Object[0]),
								String.format(ResManager.loadKDString("%s%s有下级，此次禁用将禁用基础资料及其所有下级基础资料，是否继续？","TemplateTreeBaseDataPlugin_3",BOS_FORM_BUSINESS,new Object[0]), listCaption,getModel().getDataEntity().get(NUMBER),listCaption), 
								MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("disablebyall", this));
					} else if(evt.getItemKey().equals("bar_delete"))  {
						this.getView().showConfirm(ResManager.loadKDString("删除提示","TemplateTreeBaseDataPlugin_4",BOS_FORM_BUSINESS,new Object[0]), 
								String.format(ResManager.loadKDString("%s%s有下级，此次删除将删除基础资料及其所有下级基础资料，是否继续？","TemplateTreeBaseDataPlugin_5",BOS_FORM_BUSINESS,new Object[0]),listCaption,getModel().getDataEntity().get(NUMBER)), 
								MessageBoxOptions.YesNo, null, new ConfirmCallBackListener("delbyall", this));
					}
				} 
			}
		}
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent event) {
		// The callback id set in beforeItemClick chooses which operation to run.
		if("delbyall".equals(event.getCallBackId())){
			delete(event);
		} else if("disablebyall".equals(event.getCallBackId())) {
			disable(event);
		} else if ("enablebyall".equals(event.getCallBackId())) {
			enable(event);
		}
	}
	
	/**
	 * 删除基础资料
	 * @param event
	 */
	public void delete(MessageBoxClosedEvent event){
		// The click was cancelled, so the delete runs only after Yes; any other answer leaves the
		// record as it is.
		if (event.getResult().equals(MessageBoxResult.Yes)) {
			// The success message is shown only when the operation succeeded.
			OperationResult result = this.getView().invokeOperation("delete");
			if (result != null && result.isSuccess()) {
				this.getView().showMessage(ResManager.loadKDString("删除成功。","TemplateTreeBaseDataPlugin_6",BOS_FORM_BUSINESS,new Object[0]));
			}
		}
	}
	
	/**
	 * 禁用基础资料
	 * @param event
	 */
	public void disable(MessageBoxClosedEvent event){
		// Runs the disable operation only on Yes, then reports success only if the result says so.
		if (event.getResult().equals(MessageBoxResult.Yes)) {
			OperationResult result = this.getView().invokeOperation("disable");
			if (result != null && result.isSuccess()) {
				this.getView().showMessage(ResManager.loadKDString("禁用成功","TemplateTreeBaseDataPlugin_7",BOS_FORM_BUSINESS,new Object[0]));
			}
		}
	}
	
	public void enable(MessageBoxClosedEvent event){
		// Unlike delete and disable, the result is not checked and no message is shown.
		if (event.getResult().equals(MessageBoxResult.Yes)) {
			this.getView().invokeOperation("enable");
		}
	}
}
