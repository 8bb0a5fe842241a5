/*
 * Runs the early-warning write-out step by passing the warning data to the write-out plugin of the
 * context's early-warn element. With no plugin it returns without logging. With a null or empty
 * data list it logs one entry and returns. Otherwise it logs a start entry, hands the whole list
 * and the context to the plugin, and logs success only if writeOut returns without throwing.
 */
package kd.bos.service.earlywarn.engine.action;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnElement;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;

/**
 * 执行数据写出动作
 */
public class WriteOutAction implements IEarlyWarnAction {

    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    /**
     * Localized label attached to every batch log entry this action writes, so its entries can be
     * told apart in the engine log.
     */
    private static final String ACTION_TAG = ResManager.loadKDString("数据写出动作", "WriteOutAction_0", BOS_MSERVICE_OPERATION);



    @Override
    public void execute(EarlyWarnContext context, EngineLog log) {


        EarlyWarnElement earlyWarn = context.getEarlyWarn();
        IEarlyWarnWriteOut plugin = earlyWarn.getWriteOutPlugIn();
        


        //如果没有写出插件
        if(null == plugin) {
            return;
        }

        //如果没有数据
        DynamicObjectCollection list = context.getWarnDataList();
        if(list == null || list.size() == 0) {
            log.logBatch(ACTION_TAG, ResManager.loadKDString("无预警数据需要写出...", "WriteOutAction_1", BOS_MSERVICE_OPERATION));
            return;
        }

        log.logBatch(ACTION_TAG, ResManager.loadKDString("预警数据写出开始...", "WriteOutAction_2", BOS_MSERVICE_OPERATION));

        //可以在writeOut中加入日志
        plugin.writeOut(context.getWarnDataList(), context);

        log.logBatch(ACTION_TAG, ResManager.loadKDString("预警数据写出成功...", "WriteOutAction_3", BOS_MSERVICE_OPERATION));


    }

}
