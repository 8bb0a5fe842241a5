/*
 * After an excess check, tells a plug-in the rule, the source bill type, and the source and target
 * entities with their active rows. The plug-in can then set the excess flag and a message. Unlike
 * the other write-back args, it does not extend WriteBackEventArgs, so it has none of that base's
 * members.
 */
package kd.bos.entity.botp.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class AfterExcessCheckEventArgs
{
  private WriteBackRuleElement rule;
  private BillEntityType srcSubMainType;
  private EntityType srcEntity;
  private DynamicObject srcActiveRow;
  private EntityType targetEntity;
  private DynamicObject targetActiveRow;
  /**
   * False unless a plug-in calls setExcess; the constructor does not touch it.
   */
  private boolean excess;
  /**
   * Null until setMessage is called, so readers should handle a null message.
   */
  private String message;

  public AfterExcessCheckEventArgs(WriteBackRuleElement rule, BillEntityType srcSubMainType, EntityType srcEntity, DynamicObject srcActiveRow, EntityType targetEntity, DynamicObject targetActiveRow)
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
  public boolean isExcess() {
    return this.excess;
  }

  /**
   * Overwrites the flag without checking the rows, so the value left by the last plug-in is the
   * result the caller reads.
   */
  @KSMethod
  public void setExcess(boolean excess) {
    this.excess = excess;
  }

  @KSMethod
  public String getMessage() {
    return this.message;
  }

  @KSMethod
  public void setMessage(String message) {
    this.message = message;
  }
}
