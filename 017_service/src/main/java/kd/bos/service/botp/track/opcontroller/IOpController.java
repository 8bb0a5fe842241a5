/*
 * Per-operation controllers implement this contract, and the tracker calls them to read entry ids,
 * build sheets and snapshot sheets, create write-back rules, and decide rule validity, write-back
 * permission and real amounts. The static factory maps each tracker operation type to its
 * controller. A controller the factory returns still needs setContext before its reading or
 * sheet-building methods are used.
 */
package kd.bos.service.botp.track.opcontroller;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.WriteBackRuleElement;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.service.botp.track.BFTrackerContext;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.botp.track.LinkItemContext;
import kd.bos.service.botp.track.bizentity.AED;
import kd.bos.service.botp.track.bizentity.Row;
import kd.bos.service.botp.track.bizentity.RowId;
import kd.bos.service.botp.track.bizentity.Sheets;
import kd.bos.service.botp.track.bizentity.WRule;
import kd.bos.service.botp.track.helper.BFTrackerDbService;
import kd.bos.service.botp.track.helper.WRuleCompiler;

public interface IOpController {
    /**
     * This must be called before the other methods, because implementations keep the context and
     * db service for later reads.
     */
    void setContext(BFTrackerContext trackerContext, BFTrackerDbService dbService);
    Set<Long> readOtherEntryIds(LinkItemContext linkItemContext, Long[] billIds);                   //在原单中读取需要加载的其他单据体
    Set<Long> readSnapshotOtherEntryIds(LinkItemContext linkItemContext, Long[] billIds);           //在快照中读取其他单据体
    Sheets createSheets(LinkItemContext linkItemContext, DynamicObject[] dataEntities);             //创建sheets
    Sheets createSubSheets(LinkItemContext linkItemContext, DynamicObject[] dataEntities,
                           Long[] billIds, Set<Long> entryIds);                     //处理关联单据体
    Sheets createSubSnapshotSheets(LinkItemContext linkItemContext, Set<Long> entryIds);            //处理关联单据体的快照

    void createWRules(LinkItemContext linkItemContext, Map<Long, WRuleCompiler> currRuleVers,
                      Map<RowId, BFRowLinkUpNode> rowLinkUpNodes, AED<Row> aedRows);                //创建反写规则
    boolean isOpValidRule(WriteBackRuleElement rule);                                               //指定反写规则是否在当前操作下有效
    void checkCanWriteBack(WRule wrule);                                                            //检查是否允许反写
    /**
     * This computes the real amount for a write-back rule; what it changes is left to each
     * implementation.
     */
    void calcRealAmount(WRule wrule);
    /**
     * Each call returns a new controller instance, so no state is shared between operations.
     */
    static IOpController create(BFTrackerOpType opType){
        IOpController op = null;
        // Switching on the enum throws a NullPointerException when opType is null.
        switch (opType){
            case Draft:
                op = new DraftController();
                break;
            case Save:
                op = new SaveController();
                break;
            case Audit:
                op = new AuditController();
                break;
            case UnAudit:
                op = new UnAuditController();
                break;
            case Delete:
                op = new DeleteController();
                break;
            case Cancel:
                op = new CancelController();
                break;
            // Any operation type not listed above falls back to the draft controller.
            default:
                op = new DraftController();
                break;
        }
        return op;
    }
}
