/*
 * Holds the design-time settings of one entity rule (precondition, order, trigger type, enabled
 * flag and two action lists) and turns them into a runtime BR object. buildEntityRule copies the
 * scalar settings and collects the top-level field keys read by the precondition. It then builds
 * the true-branch actions before the false-branch ones, so the shared dependency set grows through
 * them in that order. Errors from actions that fail to build gather in errorInfos, which can be
 * read after the build.
 */
package kd.bos.metadata.entity.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.rule.BR;
import kd.bos.formula.FormulaEngine;
import kd.bos.metadata.exception.ErrorInfo;

/**
 * 单据实体规则
 */
public class BizRule {
	
	private String id; 
	private LocaleString description; // 规则名称
	private boolean enabled = true;
	private String preCondition; // 前提条件
	private String preDescription; // 前提说明
	private int seq; //当前规则执行顺序
	private List<BizRuleAction> trueActions = new ArrayList<BizRuleAction>(); // 条件成立时执行动作
	private List<BizRuleAction> falseActions = new ArrayList<BizRuleAction>(); // 条件不成立时执行动作
	private int raiseEventType; //触发类型
	private List<ErrorInfo> errorInfos = new ArrayList<ErrorInfo>();
	/**
	 * Top-level field keys read by the precondition and by every action that built without errors;
	 * filled by buildEntityRule and joined into a comma list for the BR.
	 */
	private Set<String> dependencyFields = new HashSet<String>(); // 依赖字段 

	@SimplePropertyAttribute( isPrimaryKey = true )
	public String getId(){
		// The id is generated on first read and then kept, so later reads return the same value;
		// setting a blank id makes the next read generate a new one.
		if(StringUtils.isBlank(id)){
			id = Uuid16.create().toString();
		}
		return id;
	}
	public void setId(String id){
		this.id = id;
	}

	@SimplePropertyAttribute
	public int getseq(){
		return seq;
	}
	public void setseq(int value){
		seq = value;
	}

	@SimplePropertyAttribute
	public LocaleString getDescription(){
		return description;
	}
	public void setDescription(LocaleString value){
		this.description = value;
	}

	@SimplePropertyAttribute( name = "Enabled" )
	@DefaultValueAttribute( "true" )
	public boolean isEnabled(){
		return this.enabled;
	}
	public void setEnabled(boolean value){
		this.enabled = value;
	}

	@SimplePropertyAttribute
	public int getRET(){
		return raiseEventType;
	}
	public void setRET(int value){
		this.raiseEventType =value;
	}

	@SimplePropertyAttribute
	public String getPreDescription(){
		return this.preDescription;
	}
	public void setPreDescription(String value){
		this.preDescription = value;
	}

	@SimplePropertyAttribute
	public String getPreCondition(){
		return this.preCondition;
	}
	public void setPreCondition(String value){
		this.preCondition = value;
	}

	@CollectionPropertyAttribute( collectionItemPropertyType = BizRuleAction.class )
	public List<BizRuleAction> getTrueActions(){
		return trueActions;
	}
	public void setTrueActions(List<BizRuleAction> value){
		// A null value is ignored, so the list is never null and buildActions can always iterate
		// it.
		if (value != null) trueActions = value;
	}

	@CollectionPropertyAttribute( collectionItemPropertyType = BizRuleAction.class )
	public List<BizRuleAction> getFalseActions(){
		return falseActions;
	}

	public List<ErrorInfo> getErrorInfos() {
		return errorInfos;
	}
	
	/**
	 * Error list and dependencyFields are reset on each build, so repeated builds start from an
	 * empty set.
	 */
	public BR buildEntityRule(String source) {
		errorInfos.clear();
		dependencyFields.clear();
		BR rule = new BR();
		rule.setSource(source);
		rule.setPreCondition(this.preCondition);
		rule.setPreDescription(this.preDescription);
		rule.setRET(this.raiseEventType);
		// Falls back to preDescription when no localized name is set; if both are missing, the
		// description passed on is null.
		rule.setDescription(this.description == null ?preDescription : this.description.toString());
		rule.setEnabled(this.enabled);
		rule.setSeq(this.seq);
		if (StringUtils.isNotBlank(preCondition)) {
			String[] vars = FormulaEngine.extractVariables(preCondition);
			for (String var : vars) {
				if (StringUtils.isNotBlank(var)) {
					// Keeps only the part before the first dot, e.g. variable "entry.qty" adds
					// "entry"; a name with no dot is added whole, and the set drops duplicates.
					dependencyFields.add(var.split("\\.")[0]);
				}				
			}
		}
		// True actions are built first, so each false action is seeded with the fields collected
		// from the precondition and the true actions.
		buildActions(this.trueActions, rule.getTrueActions());
		buildActions(this.falseActions, rule.getFalseActions());
		// When no field was collected, depFldKeys is left unset instead of being set to an empty
		// string.
		if (!dependencyFields.isEmpty()) {
			// HashSet order is not fixed, so {"a","b"} may join as "a,b" or "b,a".
			rule.setDepFldKeys(StringUtils.join(dependencyFields.toArray(), ","));
		}
		
		return rule;
	}
	
	private void buildActions(List<BizRuleAction> designActions, List<Map<String,Object>> runActions) {
		// Each action drops the fields of an earlier build and is seeded with the rule's fields so
		// far; an action with errors adds nothing to the run list or the set, and its errors are
		// collected instead.
		for (BizRuleAction action : designActions) {
			action.getDependencyFields().clear();
			action.addDependencyFields(this.dependencyFields);
			Map<String,Object> brAction = action.buildAction();
			if (action.getErrorInfos().isEmpty()) {
				runActions.add(brAction);
				dependencyFields.addAll(action.getDependencyFields());
			}
			else {
				errorInfos.addAll(action.getErrorInfos());
			}
		}
	}

}
