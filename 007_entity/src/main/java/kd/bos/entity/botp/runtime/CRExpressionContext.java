/*
 * Supplies variable values to formula evaluation under a conversion rule. It holds the source
 * type, target type and rule fixed at construction. It also holds mutable state set by the caller:
 * the field property map and active row that tryGetValue reads, the options, the service arguments
 * and a local cache.
 */
package kd.bos.entity.botp.runtime;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.OutValue;

public class CRExpressionContext implements ExpressionContext {
	private BillEntityType srcMainType, tgtMainType;
	private AbstractConvertServiceArgs convertServiceArgs;
	private ConvertRuleElement rule; //当前规则
	private OperateOption option; //选项参数
	private DynamicObject activeRow; //当前行
	private Map<String, DynamicProperty> fldProperties; //字段集合
	private CRExpressionLocalCache localCache; //局部缓存
	
	public CRExpressionContext(BillEntityType srcMainType, BillEntityType tgtMainType, ConvertRuleElement rule) {
		this.srcMainType = srcMainType;
		this.tgtMainType = tgtMainType;
		this.rule = rule;
		// Each context gets its own fresh cache unless setLocalCache replaces it.
		this.localCache = new CRExpressionLocalCache();
	}
	
	public BillEntityType getSrcMainType() {
		return srcMainType;
	}

	public BillEntityType getTgtMainType() {
		return tgtMainType;
	}

	public AbstractConvertServiceArgs getConvertServiceArgs() {
		return convertServiceArgs;
	}

	public void setConvertServiceArgs(AbstractConvertServiceArgs convertServiceArgs) {
		this.convertServiceArgs = convertServiceArgs;
	}

	public ConvertRuleElement getRule() {
		return rule;
	}

	public DynamicObject getActiveRow() {
		return activeRow;
	}

	public void setActiveRow(DynamicObject activeRow) {
		this.activeRow = activeRow;
	}

	public Map<String, DynamicProperty> getFldProperties() {
		return fldProperties;
	}

	public void setFldProperties(Map<String, DynamicProperty> fldProperties) {
		this.fldProperties = fldProperties;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public CRExpressionLocalCache getLocalCache() {
		return localCache;
	}

	public void setLocalCache(CRExpressionLocalCache localCache) {
		this.localCache = localCache;
	}

	@Override
	public Boolean tryGetValue(String var, OutValue<Object> value) {
		// 先尝试通过字段标识在字段集合中获得
		DynamicProperty prop = getFldProperties().get(var);
		// An unknown variable returns false and leaves value unset.
		if (prop == null)
			return false;
		Object varValue = prop.getValueFast(activeRow);
		value.set(varValue);
		return true;
	}

}
