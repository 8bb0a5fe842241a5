/*
 * Gives a plug-in the rule, the source bill type, and the source and target entities with their
 * active rows after a row-close step. The plug-in reports its decision through the closeRow flag.
 * All context fields are set once in the constructor and only closeRow can change.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterCloseRowEventArgs extends WriteBackEventArgs
{
  private WriteBackRuleElement rule;
  private BillEntityType srcSubMainType;
  private EntityType srcEntity;
  private DynamicObject srcActiveRow;
  private EntityType targetEntity;
  private DynamicObject targetActiveRow;
  /**
   * Defaults to false, because the constructor never sets it. It stays false unless a plug-in
   * calls setCloseRow.
   */
  private boolean closeRow;

  public AfterCloseRowEventArgs(WriteBackRuleElement rule, BillEntityType srcSubMainType, EntityType srcEntity, DynamicObject srcActiveRow, EntityType targetEntity, DynamicObject targetActiveRow)
  {
    this.rule = rule;
    this.srcSubMainType = srcSubMainType;
    this.srcEntity = srcEntity;
    this.srcActiveRow = srcActiveRow;
    this.targetEntity = targetEntity;
    this.targetActiveRow = targetActiveRow;
  }

  @KSMethod
  public WriteBackRuleElement getRule() {
    return this.rule;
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
  public EntityType getTargetEntity() {
    return this.targetEntity;
  }

  @KSMethod
  public DynamicObject getTargetActiveRow() {
    return this.targetActiveRow;
  }

  @KSMethod
  public boolean isCloseRow() {
    return this.closeRow;
  }

  /**
   * Several plug-ins can set this in turn; the value left by the last one is what the caller
   * reads.
   */
  @KSMethod
  public void setCloseRow(boolean closeRow)
  {
    this.closeRow = closeRow;
  }
}
