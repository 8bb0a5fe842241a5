/*
 * Implements a multi-select combo field on top of ComboProp. One string holds several option
 * values, with a comma at each end and between options, and the overrides here wrap or split that
 * string before using the parent's single-option lookups.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ComboPropShowStyle;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 包含一个或者多个选项的枚举类型
  */
@KSObject
public class MulComboProp extends ComboProp {

	private static final long serialVersionUID = -7314462680658131362L;

	/**
	 * 多选枚举webapi导入
	 * @param model 模型
	 * @param dataEntity 数据实体
	 * @param value 值
	 * @param checkImportable 判断是否可导入
	 */
	@Override
	public void setFieldValueForWebApi(IDataModel model, Object dataEntity, Object value,
			boolean checkImportable)
	{
		// Adds border commas when either one is missing, so "a,b" becomes ",a,b,"; a value that
		// already starts and ends with a comma passes through unchanged.
		if(value!=null && (!value.toString().startsWith(",") || !value.toString().endsWith(","))) {//多选枚举值格式：起始逗号+选项1+逗号+选项2+结尾逗号
			value = ","+value+",";
		}
		super.setFieldValueForWebApi(model, dataEntity, value, checkImportable);
	}

	public MulComboProp() {
		// Replaces the inherited compare group and default compare type ids.
		this.compareGroupID = "12,2";
		this.defaultCompareTypeId = "1201";
		this.defaultMultiCompareTypeId = "1201";
	}

	
	@Override
	public String getItemByName(String name) {
		
		// Empty segments created by the border commas are skipped, and options the parent cannot
		// resolve are dropped. The remaining names are joined with single spaces.
		String[] items = name.split(",");
		List<String> itemNameList = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {
			if(!StringUtils.isEmpty(items[i])) {
				String itemName = super.getItemByName(items[i]);
				if (StringUtils.isNotEmpty(itemName)) {
					itemNameList.add(itemName);
				}
			}
		}
		return StringUtils.join(itemNameList.toArray()," ");
	}
	
	@KSMethod
	@Override
	public Object getItemByNameAndShowStyle(String name,int showStyleId) {
		// Keeps one slot per split segment and leaves null where no option matches. split keeps
		// the empty leading segment of ",a,b," but drops trailing empty ones, so that value gives
		// three slots. The Img style returns image keys instead of names.
		String [] items = name.split(",");
		String[] itemName = new String[items.length];
		for(int i=0;i<items.length;i++) {
			ValueMapItem valueMapItem = this.getValueMapItemByName(items[i]);
			if(valueMapItem!=null) {
				if(showStyleId == ComboPropShowStyle.Img.getValue()) {
					itemName[i] = valueMapItem.getImageKey();
				}else {
					itemName[i] = valueMapItem.getName().toString();
				}
				
			}
			
		}
		return itemName;
	}
	
	@Override
	public Map<String, Object> createEntityTreeNode(EntityTreeNode parentEntityTreeNode) {
		Map<String,Object> col = super.createEntityTreeNode(parentEntityTreeNode);
		// Reuses the parent's column description and changes only its Type.
		col.put("Type", "MulComboListColumnAp");
		return col;
	}
	
	@Override
	public String getClientType() {
		return "mulcombo";
	}
}
