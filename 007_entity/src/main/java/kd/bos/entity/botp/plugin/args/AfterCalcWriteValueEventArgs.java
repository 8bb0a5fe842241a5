/*
 * Hands a write-back plug-in the target entity, the target row being processed, the rule, the rule
 * item, and the computed value with its auxiliary value. The srcRowVal map starts empty and is the
 * only part a plug-in can fill.
 */
package kd.bos.entity.botp.plugin.args;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterCalcWriteValueEventArgs extends WriteBackEventArgs
{
  private EntityType entity; //目标单元数据
  private DynamicObject activeRow;//当前处理的目标单据行
  private WriteBackRuleElement rule;  //回写规则
  private WriteBackFormula ruleItem;  //回写分录
  private BigDecimal val;//主单值
  private Object cVal;  //主单辅助属性
  /**
   * Returned live by getSrcRowVal, so entries a plug-in puts here stay on this object for the
   * caller to read after the event.
   */
  private Map<BFRowId, BigDecimal> srcRowVal = new HashMap();

  /**
   * No setters exist for these fields, so the values are fixed here; srcRowVal is not a parameter
   * and always starts empty.
   */
  public AfterCalcWriteValueEventArgs(EntityType entity, DynamicObject activeRow, WriteBackRuleElement rule, WriteBackFormula ruleItem, BigDecimal val, Object cVal)
  {
    this.entity = entity;
    this.activeRow = activeRow;
    this.rule = rule;
    this.ruleItem = ruleItem;
    this.val = val;
    this.cVal = cVal;
  }

  @KSMethod
  public EntityType getEntity() {
    return this.entity;
  }

  @KSMethod
  public DynamicObject getActiveRow() {
    return this.activeRow;
  }

  @KSMethod
  public WriteBackRuleElement getRule() {
    return this.rule;
  }

  @KSMethod
  public WriteBackFormula getRuleItem() {
    return this.ruleItem;
  }

  @KSMethod
  public BigDecimal getVal() {
    return this.val;
  }

  @KSMethod
  public Object getCVal() {
    return this.cVal;
  }

  @KSMethod
  public Map<BFRowId, BigDecimal> getSrcRowVal() {
    return this.srcRowVal;
  }
}
