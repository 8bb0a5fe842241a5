/*
 * Builds the filter fields, and their column maps, for a main entity type and for the entry
 * sub-entities chosen in the build option. The constructor fills the set of selected entity names
 * and also registers link entry types as invalid on the option object it was given. Building walks
 * the main entity's properties: each non-entry field is turned into filter fields, and each
 * selected entry entity is processed recursively. In compatible product mode, fields hidden for
 * the form or by the single-org context are left out. The form's hidden field names are loaded on
 * first use and then cached.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.form.SingleOrgContextHelper;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

class FilterFieldBuilderImpl {

	private MainEntityType mainType;
	private FilterFieldBuildOption option;
	
	/**
	 * Entry property names are matched against this set, so an entry whose name is not in it
	 * contributes no fields, nor do its nested entries.
	 */
	Set<String> selectedEntity = new HashSet<>();
	// 表单中不可访问的字段，首次使用时加载
	private Set<String> disVisitFields = null;

	/**
	 * 构造
	 * 
	 * @param mainType 主实体类型
	 * @param option 构建选项
	 */
	public FilterFieldBuilderImpl(MainEntityType mainType, FilterFieldBuildOption option) {
		this.mainType = mainType;
		this.option = option;
		initParameter();
	}
	
	/**
	 * 摘要：<br><p>
	 *	初始化参数<br><br>
	 */
	private void initParameter(){
		initSelectedEntitys();
		//关联实体类型不生成过滤字段
		option.addInvalidClassTypes(LinkEntryType.class);
	}
	
	/**
	 * 摘要：<br><p>
	 * 初始化选择实体列表<br>
	 * 未设置则将所有实体添加<br><br>
	 */
	private void initSelectedEntitys(){
		selectedEntity.addAll(option.getSelectedEntity());
		
		// The option's list is tested rather than this set, so an empty selection means every
		// entity except link entry types.
		if(option.getSelectedEntity().isEmpty()){
			for (Map.Entry<String, EntityType> entity : mainType.getAllEntities().entrySet()) {
				if (entity.getValue() instanceof LinkEntryType) {
					continue;
				}
				selectedEntity.add(entity.getValue().getName());
			}
		}
	}
	
	/**
	 * 摘要：<br>
	 * 生成过滤字段<br><br>
	 * @return List<FilterField>
	 */
	public List<FilterField> buildFilterFields(){
		return buildFilterFields(mainType);
	}
	
	public List<Map<String, Object>> buildFilterColumns(){
		List<FilterField> filterFields = buildFilterFields(mainType);
		List<Map<String, Object>> filterColumns = new ArrayList<>(filterFields.size());
		for (FilterField filterField : filterFields) {
			Map<String, Object> filterColumn = filterField.createFilterColumn();
			filterColumns.add(filterColumn);
		}
		return filterColumns;
	}
	
	/**
	 * 摘要：<br><p>
	 * 生成实体过滤字段，并递归生成已选中子实体的过滤字段<br><p>
	 * @return
	 */
	private List<FilterField> buildFilterFields(EntityType entityType){
		List<FilterField> filterFields = new ArrayList<>(entityType.getProperties().size());
		List<EntityType> subEntityTypes = new ArrayList<>(4);
		for(IDataEntityProperty prop : entityType.getProperties()) {
			if (prop instanceof EntryProp) {
				IDataEntityType subType = ((EntryProp)prop).getDynamicCollectionItemPropertyType();
				if (subType instanceof EntityType) {
					// Example: with entries "e1" and "e2" and a selection of {"e1"}, only e1's
					// fields are built.
					if (selectedEntity.contains(prop.getName())) {
						subEntityTypes.add((EntityType)subType);
					}
				}
			} else {
				filterFields.addAll(buildFilterField(prop));
			}
		}
		// Sub-entities are handled after the loop, so the parent's own fields always come before
		// those of its entries in the result.
		for (EntityType subType : subEntityTypes) {
			filterFields.addAll(buildFilterFields(subType));
		}
		return filterFields;
	}

	/**
	 * 摘要：<br><p>
	 * 生成单个属性的过滤字段<br><br>
	 * @param prop 属性
	 * @return List<FilterField>
	 */
	private List<FilterField> buildFilterField(IDataEntityProperty prop) {
		// Each check returns a fresh empty list, because callers add the result to their own list.
		if(!(prop instanceof IFieldHandle)){
			return new ArrayList<>(0);
		}
		if (((IFieldHandle)prop).isSysField()) {
			return new ArrayList<>(0);
		}
		if(BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), prop.getClass())){
			return new ArrayList<>(0);
		}
		if (option.isCompatibleProductMode()) {
			if (isFormDisVisitField(prop) || SingleOrgContextHelper.isFieldNeedHide(prop)) {
				return new ArrayList<>(0);
			}
		}
		List<FilterField> list =  ((IFieldHandle)prop).createFilterFields(mainType);
		Iterator<FilterField> it = list.iterator();
		while(it.hasNext()){
			FilterField ff = it.next();
			// Filter fields whose property alias is empty are dropped before anything else is
			// checked.
			if(ff.isFieldPropAliasEmpty()){
				it.remove();
				continue;
			}
			
			if (option.isCompatibleProductMode()) {
				IDataEntityProperty ref1 = ff.getRefProp1();
				IDataEntityProperty ref2 = ff.getRefProp2();
				// The else-if ensures remove runs at most once per element, because a second call
				// on the iterator would throw IllegalStateException.
				if (ref1 != null && SingleOrgContextHelper.isFieldNeedHide(ref1)) {
					//引用属性需要隐藏时，排除该过滤字段
					it.remove();

				} else if (ref2 != null && SingleOrgContextHelper.isFieldNeedHide(ref2)) {
					it.remove();
				}

			}
		}
		
		return list;
	}
	
	private boolean isFormDisVisitField(IDataEntityProperty prop){
		if(disVisitFields == null){
			// A missing main type, or a null list from the service, yields an empty set, so every
			// lookup returns false and later calls do not query the service again.
			if(mainType == null){
				disVisitFields = new HashSet<>(0);
			}else {
				ProductSettingService pService = ServiceFactory.getService(ProductSettingService.class);
				List<String> list = pService.getFormDisVisitField(mainType.getName());
				if(list == null){
					disVisitFields = new HashSet<>(0);
				}else{
					disVisitFields = new HashSet<>(list);
				}
			}
		}
		return disVisitFields.contains(prop.getName()) || SingleOrgContextHelper.isFieldNeedHide(prop);
	}
	
}
