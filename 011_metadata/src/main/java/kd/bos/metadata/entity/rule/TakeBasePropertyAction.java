/*
 * Produces the runtime action map for the TakeBasePropertyAction class. It passes the TakeValueId
 * entries in expression through unchanged and adds the first dot segment of each non-blank source
 * field to the dependency keys.
 */
package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;

public class TakeBasePropertyAction extends BizRuleAction {
	// 表达式
	private List<TakeValueId> expression = new ArrayList<TakeValueId>();	
	private List<TakeValueId> fieldName = new ArrayList<TakeValueId>();	
	
	
	@Override
	public Map<String, Object> buildAction() {
		Map<String, Object> action = super.buildAction();
		action.put("class", "kd.bos.entity.rule.TakeBasePropertyAction");
		action.put("ret", buildRunRaiseEvent());
		// The list itself is put into the map, so later changes to expression show through the
		// returned action.
		action.put("expression", expression);
		// fieldName must not be empty: get(0) supplies the onlyEmptyRow flag applied to the whole
		// action.
		action.put("onlyEmptyRow", fieldName.get(0).getOnlyEmptyRow());
		for (TakeValueId item : expression) {
			if (StringUtils.isNotBlank(item.getSrcField())) {
				getDependencyFields().add(item.getSrcField().split("\\.")[0]);
			}
		}		
		return action;
	}


	
	
	@CollectionPropertyAttribute( collectionItemPropertyType = TakeValueId.class )
	public List<TakeValueId> getExpression(){
		return expression;
	}
	public void setExpression(List<TakeValueId> value){
		expression = value;
	}	

	@CollectionPropertyAttribute( collectionItemPropertyType = TakeValueId.class )
	public List<TakeValueId> getFieldName(){
		return fieldName;
	}
	public void setFieldName(List<TakeValueId> value){
		fieldName = value;
	}	
	
	
}
