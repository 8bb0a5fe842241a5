/*
 * Describes one write-back business rule: an optional precondition, the service to run when it
 * holds, and an optional service for when it fails. The rule carries an id, sequence and enabled
 * flag for storage. The id is generated on first read if blank. check validates the precondition
 * and the pairing of condition and services, adding every message directly under the caller's
 * check point.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dataentity.utils.Uuid16;
import kd.bos.entity.MainEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 描述: 反写。业务规则，配置服务的
 *
 **/
@KSObject
public class WriteBackBizRule {
    /**
     * 节点唯一标志
     */
    private String id;
    private int seq;
    /**
     * Starts true, matching the declared default value of the Enabled property.
     */
    private boolean enabled=true;

    /**
     * 前置条件
     */
    private CRCondition preCondition;


    private CRBizRuleElement bizRuleTrue;
    private CRBizRuleElement bizRuleFalse;
    /**
     * 节点唯一标志
     */
    @SimplePropertyAttribute(isPrimaryKey = true)
    @KSMethod
    public String getId() {
        // A blank id is replaced by a new Uuid16 value and stored, so later reads, including the
        // one that saves the primary key, return that same id.
        if(StringUtils.isBlank(id))
        {
            id= Uuid16.create().toString();
        }
        return id;
    }

    public void setId(String value) {
        this.id=value;
    }

    @SimplePropertyAttribute
    @KSMethod
    public int getSeq() {
        return this.seq;
    }
    public void setSeq(int seq){
        this.seq=seq;
    }

    @SimplePropertyAttribute(name = "Enabled")
    @DefaultValueAttribute("true")
    @KSMethod
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 前置条件
     */
    @ComplexPropertyAttribute
    @KSMethod
    public CRCondition getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(CRCondition preCondition) {
        this.preCondition = preCondition;
    }

    @ComplexPropertyAttribute
    @KSMethod
    public CRBizRuleElement getBizRuleTrue() {
        return bizRuleTrue;
    }

    public void setBizRuleTrue(CRBizRuleElement bizRuleTrue) {
        this.bizRuleTrue = bizRuleTrue;
    }

    @ComplexPropertyAttribute
    @KSMethod
    public CRBizRuleElement getBizRuleFalse() {
        return bizRuleFalse;
    }

    public void setBizRuleFalse(CRBizRuleElement bizRuleFalse) {
        this.bizRuleFalse = bizRuleFalse;
    }

    /**
     * The precondition is checked against the source type. A rule must always have the true-branch
     * service.
     */
    public void check(MainEntityType srcMainType,  String srcEntityKey,  CheckPoint parentPoint, CheckResult checkResult)
    {
        if(preCondition!=null)
        {
            preCondition.check(srcMainType, parentPoint, checkResult);
        }
        if(bizRuleTrue==null) {
            checkResult.addErrorMessage(parentPoint, ResManager.loadKDString("必须配置条件成立时执行的服务", "WriteBackBizRule_0", "bos-entity-core"));
        }
        // A false-branch service needs a precondition, since without one there is no case in which
        // the condition fails.
        if(bizRuleFalse!=null && preCondition==null)
        {
            checkResult.addErrorMessage(parentPoint, ResManager.loadKDString("配置了条件失败时执行的服务，则需要配置执行条件", "WriteBackBizRule_1", "bos-entity-core"));
        }
    }
}
