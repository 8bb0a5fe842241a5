/*
 * Describes one write-back formula: the source field to update, an optional execution condition,
 * the value formula, and the write-back type, plus id, sequence and disabled flag. check resolves
 * the source field in the source metadata, while the condition and formula are checked against the
 * target metadata. Messages are gathered in a private result that is merged into the caller's, so
 * the returned flag reflects this formula alone.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 描述: 反写.反写公式。
 *
 **/@KSObject
public class WriteBackFormula {
    private final static String BOS_ENTITY_CORE = "bos-entity-core";
    /**
     * Primary key; it stays 0 until set.
     */
    private long id;

    private int seq;

    /**
     * 禁用(默认false)
     */
    private boolean disabled;

    /**
     * 执行条件
     */
    private CRCondition condition;

    /**
     * 计算公式
     */
    private CRFormula formula;



    /**
     * 源单反写字段
     */
    private String sourceCommitFieldKey;


    /**
     * Null until set either directly or through setWriteType.
     */
    private WriteBackType writeBackType;

    /**
     * 主键
     */
    @SimplePropertyAttribute(isPrimaryKey =true)
    @KSMethod
    public long getId() {
        return id;
    }

    public void setId(long value) {
        this.id = value;
    }

    @SimplePropertyAttribute
    @KSMethod
    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq){
        this.seq=seq;
    }




    /**
     * 禁用(默认false)
     */
    @SimplePropertyAttribute
    @KSMethod
    public boolean isDisabled() {
        return this.disabled;
    }

    public void setDisabled( boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * 执行条件
     */
    @ComplexPropertyAttribute
    @KSMethod
    public CRCondition getCondition() {

        return this.condition;
    }
    public void setCondition(CRCondition condition) {
        this.condition = condition;

    }



    /**
     * 计算公式
     */
    @ComplexPropertyAttribute
    @KSMethod
    public CRFormula getFormula() {

        return this.formula;
    }
    public void setFormula(CRFormula value){
        this.formula=value;
    }


    /**
     * 源单反写字段
     */
    @SimplePropertyAttribute
    @KSMethod
    public String getSourceCommitFieldKey() {

        return this.sourceCommitFieldKey;
    }
    public void setSourceCommitFieldKey(String sourceCommitFieldKey)
    {
        this.sourceCommitFieldKey = sourceCommitFieldKey;
    }

    @KSMethod
    public  WriteBackType getWriteBackType()
    {
        return  this.writeBackType;
    }
    public  void setWriteBackType(WriteBackType type)
    {
        this.writeBackType = type;
    }


    @SimplePropertyAttribute
    public  String getWriteType(){return this.writeBackType.name();}
    public void setWriteType(String writeType)
    {
        this.writeBackType = WriteBackType.valueOf(writeType);
    }

    public boolean check(MainEntityType srcMainType, MainEntityType tgtMainType,  CheckPoint parentPoint, CheckResult checkResult)
    {
        // Messages start under the parent check point. Once the source field is found, later
        // messages move to a child point labelled with that field's display name.
        CheckPoint checkPoint=parentPoint;
        CheckResult myResult=new CheckResult();
        if(StringUtils.isBlank(this.getSourceCommitFieldKey()))
        {
            myResult.addErrorMessage(checkPoint, ResManager.loadKDString("未设置反写源单字段", "WriteBackFormula_0", BOS_ENTITY_CORE));
        }
        else
        {
            // The field key is resolved against the source type; a key that no longer resolves is
            // reported rather than ignored.
            DynamicProperty prop= RowDataModel.findProperty(srcMainType, this.getSourceCommitFieldKey());
            if(prop==null)
            {
                myResult.addErrorMessage(checkPoint, ResManager.loadKDString("设置的源单反写字段，已经不存在了", "WriteBackFormula_1", BOS_ENTITY_CORE));
            }
            else
            {
                checkPoint=new CheckPoint(parentPoint, String.format(ResManager.loadKDString("反写[%s]", "WriteBackFormula_2", BOS_ENTITY_CORE),
                        prop.getDisplayName().toString()));
            }
        }

        if(this.condition!=null)
        {
            // The condition gets its own "pre-condition" child point under the field point.
            this.condition.check(tgtMainType, new CheckPoint(checkPoint, ResManager.loadKDString("前置条件", "WriteBackFormula_3", BOS_ENTITY_CORE)), myResult);
        }
        // A missing formula and a formula with a blank expression are treated the same; the
        // formula is checked only when an expression exists.
        if(this.formula==null || StringUtils.isBlank(this.formula.getExpression()))
        {
            myResult.addErrorMessage(checkPoint, ResManager.loadKDString("未设置反写值计算公式", "WriteBackFormula_4", BOS_ENTITY_CORE));
        }
        else
        {
            this.formula.check(tgtMainType, new CheckPoint(checkPoint, ResManager.loadKDString("反写公式", "WriteBackFormula_5", BOS_ENTITY_CORE)), myResult);
        }
        // The merge runs after all checks, so the caller receives every message from this formula,
        // and isPass is read from the local result only.
        checkResult.merge(myResult);
        return myResult.isPass();
    }

}
