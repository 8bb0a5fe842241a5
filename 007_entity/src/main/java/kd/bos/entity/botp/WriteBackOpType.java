/*
 * Operation at which write-back runs: Save (0) or Audit (1).
 */
package kd.bos.entity.botp;

import kd.bos.script.annotations.KSObject;

/**
 * 描述: 反写选项操作类型
 *
 **/
@KSObject
public enum WriteBackOpType {
    /**
     * 保存
     */
    Save(0),
    /**
     * 审核
     */
    Audit(1);
    int value;
    WriteBackOpType(int value)
    {
        this.value=value;
    }
    /**
     * Maps only 1 to Audit; any other int falls back to Save, so valueOf(0) and valueOf(2) both
     * give Save.
     */
    public  static  WriteBackOpType valueOf(int value)
    {
        WriteBackOpType writeBackOption = WriteBackOpType.Save;
        if(value ==1) writeBackOption = WriteBackOpType.Audit;
        return  writeBackOption;
    }
}
