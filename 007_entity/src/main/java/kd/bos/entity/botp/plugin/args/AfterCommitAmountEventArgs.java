/*
 * Describes one committed amount during write-back: the rule and rule item, the source bill type,
 * entity, row and field key, the current and real amounts, the current auxiliary value, and the
 * target entity and row. Everything but the target row id is fixed at construction. targetRowId is
 * the one value a plug-in can set for the caller to read back.
 */
package kd.bos.entity.botp.plugin.args;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackFormula;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterCommitAmountEventArgs
  extends WriteBackEventArgs
{
  private WriteBackRuleElement rule;
  private WriteBackFormula ruleItem;
  private BillEntityType srcSubMainType;
  private EntityType srcEntity;
  private DynamicObject srcActiveRow;
  private String srcFieldKey;
  /**
   * currVal and realVal are separate parameters, so their values need not match.
   */
  private BigDecimal currVal;
  private BigDecimal realVal;
  /**
   * Typed as Object, unlike the two BigDecimal amounts, so readers must cast it themselves.
   */
  private Object currCVal;
  private EntityType targetEntity;
  private DynamicObject targetActiveRow;
  /**
   * Not a constructor argument; it stays null until setTargetRowId is called.
   */
  private BFRowId targetRowId;

  /**
   * Arguments are positional. currVal and realVal are both BigDecimal, so swapping them still
   * compiles and silently switches the two amounts. targetRowId is left unset here.
   */
  public AfterCommitAmountEventArgs(WriteBackRuleElement rule, WriteBackFormula ruleItem, BillEntityType srcSubMainType, EntityType srcEntity, DynamicObject srcActiveRow, String srcFieldKey, BigDecimal currVal, BigDecimal realVal, Object currCVal, EntityType targetEntity, DynamicObject targetActiveRow)
  {
    this.rule = rule;
    this.ruleItem = ruleItem;
    this.srcSubMainType = srcSubMainType;
    this.srcEntity = srcEntity;
    this.srcActiveRow = srcActiveRow;
    this.srcFieldKey = srcFieldKey;
    this.currVal = currVal;
    this.realVal = realVal;
    this.currCVal = currCVal;
    this.targetEntity = targetEntity;
    this.targetActiveRow = targetActiveRow;
  }

  @KSMethod
  public WriteBackRuleElement getRule()
  {
    return this.rule;
  }

  @KSMethod
  public WriteBackFormula getRuleItem()
  {
    return this.ruleItem;
  }

  @KSMethod
  public BillEntityType getSrcSubMainType() {
    return this.srcSubMainType;
  }

  @KSMethod
  public EntityType getSrcEntity() {
    return this.srcEntity;
  }

  @KSMethod
  public DynamicObject getSrcActiveRow() {
    return this.srcActiveRow;
  }

  @KSMethod
  public String getSrcFieldKey() {
    return this.srcFieldKey;
  }

  @KSMethod
  public BigDecimal getCurrVal() {
    return this.currVal;
  }

  @KSMethod
  public BigDecimal getRealVal() {
    return this.realVal;
  }

  @KSMethod
  public Object getCurrCVal() {
    return this.currCVal;
  }

  @KSMethod
  public EntityType getTargetEntity() {
    return this.targetEntity;
  }

  @KSMethod
  public DynamicObject getTargetActiveRow() {
    return this.targetActiveRow;
  }

  @KSMethod
  public BFRowId getTargetRowId() {
    return this.targetRowId;
  }

  /**
   * Overwrites any earlier value, so when several plug-ins set it, the last call wins.
   */
  @KSMethod
  public void setTargetRowId(BFRowId targetRowId) {
    this.targetRowId = targetRowId;
  }
}
