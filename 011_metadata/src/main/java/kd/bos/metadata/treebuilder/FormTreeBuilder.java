/*
 * Static entry points that build field trees and filter fields. Each turns either serialized
 * metadata maps or an already built model into a model, constructs the matching builder and
 * returns its result. The two deserialize methods wrap the item list under "Items" with a type
 * marker and pick the serializer's model type from the first item's "_Type_". When no listed type
 * matches, they use the dynamic form model.
 */
package kd.bos.metadata.treebuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

/**
 * 构建表单上字段树，实体字段树,动态属性树等；
 */
public class FormTreeBuilder {

    /**
     * 构建表单控件字段树 。 注：根据单据控件类型生成字段树。
     *
     * @param formContext 表单元数据列表
     * @param option 构建选项
     * @return 树模型
     */
    public static TreeNode buildControlsTree(List<Map<String, Object>> formContext, ControlsTreeBuildOption option){
        // Unlike buildFormFieldTree, no entity metadata is loaded for the controls tree.
        FormMetadata formMetadata = deserialzeFormMetadata(formContext);
        IFormTreeBuilder builder = new ControlsTreeBuilderImpl(formMetadata, option);
        return builder.build();
    }
	
    /**
     * 生成表单上字段树
     * @param formContext 表单元数据列表
     * @param entityContext 实体元数据列表，可为空
     * @param option 构建选项
     * @return 表单上字段树
     */
    public static TreeNode buildFormFieldTree(List<Map<String, Object>> formContext, List<Map<String, Object>> entityContext, FormFieldTreeBuildOption option){
    	FormMetadata formMetadata = deserialzeFormMetadata(formContext);
    	// A null entity context gives null entity metadata, which FormFieldTreeBuilderImpl
    	// accepts; in that case no entry is treated as a sub-entry.
    	EntityMetadata entityMetadata = entityContext == null ? null : deserializeEntityMetadata(entityContext);
    	IFormTreeBuilder builder = new FormFieldTreeBuilderImpl(formMetadata, entityMetadata, option);
    	return builder.build();
    }
    

    /**
     * 生成实体字段树
     *
     * @param entityContext
     *            实体元数据列表
     * @return 树模型
     */
    public static TreeNode buildEntityFieldsTree(List<Map<String, Object>> entityContext, EntityFieldTreeBuildOption option){
		EntityMetadata entityMetadata = deserializeEntityMetadata(entityContext);
		IFormTreeBuilder builder = new EntityFieldTreeBuilderImpl(entityMetadata, option);
		return builder.build();
    }
    
    /**
     * 生成实体字段树
     *
     * @param entityMetadata
     *            实体元数据
     * @return 树模型
     */
    public static TreeNode buildEntityFieldsTree(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option){
		IFormTreeBuilder builder = new EntityFieldTreeBuilderImpl(entityMetadata, option);
		return builder.build();
    }

    /**
     * 生成实体字段树，针对打印场景
     *
     * @param entityMetadata
     * @param option
     * @return 树模型
     */
    public static TreeNode buildPrintEntityFieldsTree(EntityMetadata entityMetadata, EntityFieldTreeBuildOption option){
		IFormTreeBuilder builder = new PrintEntityFieldTreeBuilderImpl(entityMetadata, option);
		return builder.build();
    }

	/**
	 * 动态属性树，主要针对动态对象，如DynamicObject及DynamicEntity
	 * 
	 * @param mainType
	 * @param option
	 * @return
	 */
	public static TreeNode buildDynamicPropertyTree(MainEntityType mainType, PropTreeBuildOption option) {
		IFormTreeBuilder builder = new PropTreeBuilderImpl(mainType, option);
		return builder.build();
	}
	
	/**
	 * 生成过滤字段
	 * @param mainType 元数据
	 * @param option
	 * @return 过滤字段列表
	 */
	public static List<FilterField> buildFilterFields(MainEntityType mainType, FilterFieldBuildOption option){
		// A fresh builder is created per call, and its constructor adds LinkEntryType to the
		// invalid class types of the passed option.
		FilterFieldBuilderImpl filterFieldBuilderImpl = new FilterFieldBuilderImpl(mainType, option);
		return filterFieldBuilderImpl.buildFilterFields();
	}
    
	/**
	 * 生成字段过滤列。
	 *
	 * @param mainType
	 * @param option
	 * @return
	 */
	public static List<Map<String, Object>> buildFilterColumns(MainEntityType mainType, FilterFieldBuildOption option) {
		// Uses the same field walk as buildFilterFields, so the columns appear in the same order
		// as the fields.
		FilterFieldBuilderImpl filterFieldBuilderImpl = new FilterFieldBuilderImpl(mainType, option);
		return filterFieldBuilderImpl.buildFilterColumns();
	}
	
    /**
     * 摘要：<br><p>
     * 加载表单模型<br><br>
     * @param formContext AP元数据列表
     * @return 表单元数据
     */
    public static FormMetadata deserialzeFormMetadata(List<Map<String, Object>> formContext){
		// formContext must be non-empty and its first map must contain "_Type_", otherwise the
		// lookups below throw.
		Map<String, Object> formMeta = new HashMap<>();
		formMeta.put("Items", formContext);
		formMeta.put("_Type_", "FormMetadata");
		String modelType = "DynamicFormModel";
		// Matching ignores case. For example, a first item of type "billformap" selects
		// "BillFormModel", while an unlisted type keeps "DynamicFormModel".
		if("MobileBillFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "MobileBillFormModel";
		}else if("BasedataFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "BaseFormModel";
		}else if("BillFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "BillFormModel";
		}else if("MobileListFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "MobileListModel";
		}else if("FormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "DynamicFormModel";
		}else if("MobileFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "MobileFormModel";
		}else if("ReportFormAp".equalsIgnoreCase(formContext.get(0).get("_Type_").toString())){
			modelType = "ReportFormModel";
		}
		
		MetadataSerializer template = new MetadataSerializer(modelType);
		return (FormMetadata)template.deserializeFromMap(formMeta, null);
	}
    
    /**
     * 摘要：<br><p>
     * 加载实体模型<br><br>
     * @param entityContext AP元数据列表
     * @return EntityMetadata 实体元数据
     */
    public static EntityMetadata deserializeEntityMetadata(List<Map<String, Object>> entityContext){
		Map<String, Object> formMeta = new HashMap<>();
		// Removes "ReportFilterMeta" from the caller's first map in place, so the passed list is
		// changed before it is deserialized.
		entityContext.get(0).remove("ReportFilterMeta" );
		formMeta.put("Items", entityContext);
		formMeta.put("_Type_", "EntityMetadata");
		
		String modelType = "DynamicFormModel";
		// As with forms, the first item's type picks the model. For example, "BaseEntity" gives
		// "BaseFormModel", and an unlisted type keeps "DynamicFormModel".
		String type = entityContext.get(0).get("_Type_").toString();
		if ("BillEntity".equalsIgnoreCase(type)) {
			modelType = "BillFormModel";
		} else if ("MainEntity".equalsIgnoreCase(type)) {
			modelType = "DynamicFormModel";
		} else if ("BaseEntity".equalsIgnoreCase(type)) {
			modelType = "BaseFormModel";
		} else if ("ParameterEntity".equalsIgnoreCase(type)) {
			modelType = "ParameterFormModel";
		} else if ("ReportEntity".equalsIgnoreCase(type)) {
			modelType = "ReportFormModel";
		} else if ("BalanceEntity".equalsIgnoreCase(type)) {
			modelType = "BalanceModel";
		}
		MetadataSerializer template = new MetadataSerializer(modelType);
		
		return (EntityMetadata)template.deserializeFromMap(formMeta, null);
    }

    /**
	 * 加载组件数据
	 * 
	 * @param modelType
	 * @param item
	 * @return
	 */
    public static Object deserializeElement(String modelType, Map<String, Object> item){
		// Deserializes a single element map as given, with no "Items" wrapper or type marker
		// added.
		MetadataSerializer template = new MetadataSerializer(modelType);
		return template.deserializeFromMap(item, null);
	}
}
