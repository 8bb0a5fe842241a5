/*
 * Finishes a push by raising the after-convert plugin event with the converted targets. It then
 * collects the target head data entities into the result manager, appending them to whatever that
 * list already holds.
 */
package kd.bos.service.botp.convert.actions;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;

/**
 * 合并下推结果
 */
public class MergePushResultAction extends AbstractConvertAction {
    
    public MergePushResultAction(ConvertContext context, ConvertResultManager resultManager) {
        super(context, resultManager);
    }
    
    @Override
    protected void doAction() {
        super.doAction();
        
        ExtendedDataEntitySet targetExtDataSet = this.getTargetExtendedDataEntities();
        AfterConvertEventArgs eventArgs = new AfterConvertEventArgs(targetExtDataSet,
                ruleContext.getRuleCompiler().getLinkEntityMap().getSrcFldPropertys());
        // The source field properties come from the link entity map that the load action fills.
        ruleContext.getPlugInProxy().fireAfterConvert(eventArgs);
        
        // 取插件处理后的数据为准
        targetExtDataSet = eventArgs.getTargetExtDataEntitySet();
        
        // Head entities are those whose key equals the target entity number; the data entity of
        // each one is appended to the result list.
        ExtendedDataEntity[] headObjs = targetExtDataSet.FindByEntityKey(context.getInputArgs().getTargetEntityNumber());
        for (int i = 0; i < headObjs.length; i++) {
            resultManager.getTargetDataObjects().add(headObjs[i].getDataEntity());
        }
    }
    
}
