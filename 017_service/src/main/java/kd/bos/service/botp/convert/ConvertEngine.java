/*
 * Runs business-object conversion from a source bill type to a target bill type in these modes:
 * push (preview or save), before-draw, draw and target-organization lookup. Each public entry
 * checks its arguments first. It then builds a ConvertContext that holds both entity types and the
 * filtered, ordered rule list, and one ConvertResultManager that every action shares. For each
 * rule it wraps the rule in a SingleRuleContext with a fresh SingleRuleResultManager and runs an
 * ordered list of actions, each reading and writing that shared state. Export methods then copy
 * the manager's target objects, bill ids and reports into the returned result. After push and
 * draw, source-bill locks are released or handed on, and an application log plus an info line are
 * written.
 */
package kd.bos.service.botp.convert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.runtime.AbstractConvertServiceArgs;
import kd.bos.entity.botp.runtime.BeforeDrawArgs;
import kd.bos.entity.botp.runtime.BeforeDrawOpResult;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.DrawArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsArgs;
import kd.bos.entity.botp.runtime.GetTargetOptionalOrgsResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.exception.KDBizException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.service.ServiceFactory;
import kd.bos.service.botp.convert.actions.AbstractConvertAction;
import kd.bos.service.botp.convert.actions.BigDataPushAction;
import kd.bos.service.botp.convert.actions.BuildDrawFilterAction;
import kd.bos.service.botp.convert.actions.BuildDrawLayoutAction;
import kd.bos.service.botp.convert.actions.BuildPushLayoutAction;
import kd.bos.service.botp.convert.actions.BuildQueryParameterAction;
import kd.bos.service.botp.convert.actions.CompileRuleAction;
import kd.bos.service.botp.convert.actions.CreateConvertPlugAction;
import kd.bos.service.botp.convert.actions.CreateDependEntityRowsAction;
import kd.bos.service.botp.convert.actions.CreateLinkEntityRowsAction;
import kd.bos.service.botp.convert.actions.DataMutexAction;
import kd.bos.service.botp.convert.actions.CreateTargetBillAction;
import kd.bos.service.botp.convert.actions.CreateTargetBillDrawAction;
import kd.bos.service.botp.convert.actions.ExecuteBizRuleAction;
import kd.bos.service.botp.convert.actions.FillLinkInfoAction;
import kd.bos.service.botp.convert.actions.GetTargetOptionalOrgsAction;
import kd.bos.service.botp.convert.actions.GroupSourceRowsAction;
import kd.bos.service.botp.convert.actions.InitializeAction;
import kd.bos.service.botp.convert.actions.LoadDependEntityRowsAction;
import kd.bos.service.botp.convert.actions.LoadFunctionTypesAction;
import kd.bos.service.botp.convert.actions.LoadSourceDataAction;
import kd.bos.service.botp.convert.actions.MappingDependFieldAction;
import kd.bos.service.botp.convert.actions.MappingFieldAction;
import kd.bos.service.botp.convert.actions.MergePushResultAction;
import kd.bos.service.botp.convert.actions.RunDataConditionAction;
import kd.bos.service.botp.convert.actions.RunRuleConditionAction;
import kd.bos.service.botp.convert.actions.SortSourceRowsAction;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * botp转换引擎。</br>
 * 用于实现选单、通过界面下推按钮下推、通过服务下推三种转换方式的运行流程。
 *
 */
public class ConvertEngine {
    private static final Log log = LogFactory.getLog("ConvertEngine");
    private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
    private static final String CONVERT_ENGINE = "ConvertEngine";
    /**
     * These localized messages are resolved when the engine is constructed; each argument check
     * that fails puts its message on the result and returns.
     */
    private String ERROR_NOSOURCE = ResManager.loadKDString("未指定源单类型", "ConvertEngine_0",
            BOS_MSERVICE_OPERATION);
    private String ERROR_NOTARGET = ResManager.loadKDString("未指定目标单类型", "ConvertEngine_1",
            BOS_MSERVICE_OPERATION);
    private String ERROR_NODATA = ResManager.loadKDString("未选择需要下推的数据", "ConvertEngine_2",
            BOS_MSERVICE_OPERATION);
    private String ERROR_NORULE = ResManager.loadKDString("未指定转换规则", "ConvertEngine_3",
            BOS_MSERVICE_OPERATION);
    private String ERROR_NOPAGEID = ResManager.loadKDString("未指定目标单PageId", "ConvertEngine_4",
            BOS_MSERVICE_OPERATION);
    
    /**
     * Service names passed to writeLog; only these two get an app id and a localized operation
     * name there.
     */
    private static final String OP_NAME_PUSH = "push";
    private static final String OP_NAME_DRAW = "draw";
    
    /**
     * Used as the per-bill failure text, and as the overall message, when a selected bill ended
     * with no rule id; set by updateConvertReport and exportBeforeDrawResult.
     */
    private String MSG_NOMATCHRULE = ResManager.loadKDString("无匹配规则", "ConvertEngine_5", BOS_MSERVICE_OPERATION);

    /**
     * 组装下推单据的处理类
     */
    private List<AbstractConvertAction> pushAndSaveActions;

    /**
     * 生成下推预览单据的处理类
     */
    private List<AbstractConvertAction> pushActions;

    /**
     * Captured once when the engine is constructed, not per call; writeLog measures the reported
     * cost from here, so a reused engine reports time since construction.
     */
    private long startTime = TimeServiceHelper.now().getTime();

    /**
     * Pushes and always saves the target bills, whatever the rule or argument save flags say,
     * inside a trace span named after this method.
     */
    public ConvertOperationResult pushAndSave(PushArgs args) {
        try (TraceSpan span = Tracer.create(CONVERT_ENGINE, "pushAndSave")) {
            return this.doPush(args, true);
        }
    }

    /**
     * Pushes with saving decided per rule: a rule saves only when both the arguments and the rule
     * ask for auto-save; otherwise preview bills are built.
     */
    public ConvertOperationResult push(PushArgs args) {
        try (TraceSpan span = Tracer.create(CONVERT_ENGINE, "push")) {
            return this.doPush(args, false);
        }
    }

    /**
     * Validates selected rows, then source and target numbers, logging and returning on the first
     * failure. It then runs every loaded rule through its action chain until an action asks to
     * skip the rest. Collected source-bill locks are released when no cached page came back, or
     * else handed to the caller on the result.
     */
    private ConvertOperationResult doPush(PushArgs args, boolean autoSave) {
        ConvertOperationResult result = new ConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetEntityNumber(args.getTargetEntityNumber());
        result.setStartTime(new Date());
        if (null == args.getSelectedRows() || args.getSelectedRows().isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ERROR_NODATA);

            this.writeLog(OP_NAME_PUSH, args, result);
            return result;
        }
        if (StringUtils.isBlank(args.getSourceEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOSOURCE);

            this.writeLog(OP_NAME_PUSH, args, result);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOTARGET);

            this.writeLog(OP_NAME_PUSH, args, result);
            return result;
        }

        // Created outside the try block, so a failure while loading entity types or rules
        // propagates without the log entry below.
        ConvertContext context = this.createContext((AbstractConvertServiceArgs)args);

        // 转换结果管理器
        ConvertResultManager resultManager = this.createResultManager();

        // Registers the selected rows with the reporter, so updateConvertReport can later fail any
        // bill left without a rule.
        this.initPushContext(context, resultManager, args);

        List<AbstractConvertAction> runAction = null;
        try {
            for (ConvertRuleElement rule : context.getRules()) {
                // Set by an action through the shared result manager; once true, every later rule
                // is passed over, not just the next one.
                if (resultManager.isSkipNextRule()) {
                    continue;
                }
                // Example: push() with autoSave false and args.isAutoSave() true, where the first
                // rule's auto-save is false and the second's true, gives a preview run for the
                // first rule and a save run for the second.
                boolean save = (autoSave || (args.isAutoSave() && rule.isAutoSave()));

                // Each rule gets its own rule context; the shared ConvertContext and its option
                // variables stay the same across rules.
                SingleRuleContext ruleContext = this.createRuleContext(context, rule);
                ruleContext.setAutoSave(save);

                // 创建转换过程处理类
                runAction = null;
                // Both lists are built once per engine and reused for later rules, so their
                // actions keep the context and result manager from construction; only the rule
                // context and rule result manager are swapped in below.
                if (save) {
                    runAction = this.createPushAndSaveActions(context, resultManager);
                } else {
                    runAction = this.createPushActions(context, resultManager);
                }

                // A fresh per-rule manager for each rule, linked to the shared manager so results
                // from all rules accumulate in one place.
                SingleRuleResultManager ruleResultManager = this.createRuleResultManager(resultManager);

                // Order matters: each action relies on what earlier ones left in the rule context
                // or the result managers.
                for (AbstractConvertAction action : runAction) {
                    action.setRuleContext(ruleContext);
                    action.setRuleResultManager(ruleResultManager);
                    action.action();
                }
            }
            // Reached only when every action of every rule finished without throwing.
            this.exportPushResult(context, resultManager, result);
        } catch (KDBizException exp) {
            // Business exceptions end the push with their message instead of propagating; lock
            // handling after the try block still runs on this path.
            result.setSuccess(false);// 有异常，下推失败
            result.setMessage(exp.getMessage());

            log.warn(exp);
        } catch (Throwable exp) {
            // Any other throwable is logged, the collected source-bill locks are released at once,
            // and it is rethrown, so the lock handling after the try never runs on this path.
            result.setSuccess(false);// 有异常，下推失败
            String msg = String.format(ResManager.loadKDString("下推遇到未知错误，请通知技术支持追查后台日志，trackid: %s",
                    "ConvertEngine_7", BOS_MSERVICE_OPERATION), RequestContext.get().getTraceId());
            result.setMessage(msg);

            log.error(exp);
            this.releaseDataMutex(context.getSourceMainType().getName(),
                    resultManager.getDataMutexSrcBillIds(), new StringBuilder());
            throw exp;
        } finally {

            // Runs on success, on business failure and on rethrow alike; it happens before the
            // finish time is set and before locks are released.
            this.writeLog(OP_NAME_PUSH, args, result);
        }

        // Example: a save run that returns target bill ids but no cache page ids releases all
        // locks here; a preview that cached pages keeps them held and lists the bill ids in the
        // result.
        if (result.getCachePageIds().isEmpty()) {
            StringBuilder errMsg = new StringBuilder();
            this.releaseDataMutex(context.getSourceMainType().getName(),
                    resultManager.getDataMutexSrcBillIds(), errMsg);
        } else {
            // The caller receives the ids of the bills whose locks are still held, alongside the
            // cached page ids.
            result.getDataMutexSrcBillIds().addAll(resultManager.getDataMutexSrcBillIds());
        }
        result.setFinishedTime(new Date());
        return result;
    }

    /**
     * Prepares the draw screen for one named rule, returning the draw filter, selected entities,
     * source layout and source main org; no application log is written.
     */
    public ConvertOperationResult beforeDraw(BeforeDrawArgs args) {
        try (TraceSpan span = Tracer.create(CONVERT_ENGINE, "beforeDraw")) {
            return this.doBeforeDraw(args);
        }
    }

    private ConvertOperationResult doBeforeDraw(BeforeDrawArgs args) {
        BeforeDrawOpResult result = new BeforeDrawOpResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetEntityNumber(args.getTargetEntityNumber());

        if (StringUtils.isBlank(args.getSourceEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOSOURCE);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOTARGET);
            return result;
        }
        // Before-draw and draw also need a rule id and a target page id, checked after the source
        // and target numbers.
        if (StringUtils.isBlank(args.getRuleId())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NORULE);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetPageId())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOPAGEID);
            return result;
        }

        // Because a rule id is given, loadRules yields either that one rule or nothing.
        ConvertContext context = this.createContext(args);

        // 转换结果管理器
        ConvertResultManager resultManager = this.createResultManager();

        // Only sets the operation type; unlike push and draw, no bill-and-rule entries are seeded
        // from selected rows.
        this.initBeforeDrawContext(context);

        // 创建转换过程处理类
        List<AbstractConvertAction> actions = this.createBeforeDrawActions(context, resultManager);

        // The action list above is built fresh per call: plug-in creation, initialization, then
        // the draw layout and draw filter builders.
        try {
            // Before-draw always works with the first loaded rule only; a rule id that names a
            // disabled rule leaves the list empty and fails with the no-rule message.
            if (context.getRules().isEmpty()) {
                result.setSuccess(false);
                result.setMessage(ERROR_NORULE);
                return result;
            }
            SingleRuleContext ruleContext = this.createRuleContext(context,
                    context.getRules().get(0));

            SingleRuleResultManager ruleResultManager = this.createRuleResultManager(resultManager);

            for (AbstractConvertAction action : actions) {
                action.setRuleContext(ruleContext);
                action.setRuleResultManager(ruleResultManager);
                action.action();
            }

            // Copies what the actions stored on the shared manager into the before-draw result.
            this.exportBeforeDrawResult(resultManager, result);
        } catch (KDBizException exp) {

            result.setSuccess(false);// 有异常，下推失败
            result.setMessage(exp.getMessage());

            log.warn(exp);
        } catch (Throwable exp) {

            // Non-business throwables are logged and rethrown, and the partly filled result is
            // discarded.
            log.error(exp);
            throw exp;
        }
        return result;
    }

    /**
     * Builds target bills from the bills picked in the draw list, using one named rule; traced,
     * and logged under the draw name.
     */
    public ConvertOperationResult draw(DrawArgs args) {
        try (TraceSpan span = Tracer.create(CONVERT_ENGINE, "draw")) {
            return this.doDraw(args);
        }
    }

    /**
     * Uses the same checks as before-draw, with a selected-rows check first. It runs only the
     * first loaded rule, then releases or hands on the source-bill locks the same way push does.
     */
    private ConvertOperationResult doDraw(DrawArgs args) {
        ConvertOperationResult result = new ConvertOperationResult();
        result.setSourceEntityNumber(args.getSourceEntityNumber());
        result.setTargetEntityNumber(args.getTargetEntityNumber());
        if (null == args.getSelectedRows() || args.getSelectedRows().isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ERROR_NODATA);
            return result;
        }

        if (StringUtils.isBlank(args.getSourceEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOSOURCE);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOTARGET);
            return result;
        }
        if (StringUtils.isBlank(args.getRuleId())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NORULE);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetPageId())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOPAGEID);
            return result;
        }

        ConvertContext context = this.createContext(args);

        // 转换结果管理器
        ConvertResultManager resultManager = this.createResultManager();

        // Seeds the reporter with the selected rows so updateConvertReport can later fail bills
        // left without a rule.
        this.initDrawContext(context, resultManager, args);

        // 创建转换过程处理类
        List<AbstractConvertAction> actions = this.createDrawActions(context, resultManager);

        // Unlike push, the draw list is built per call; it creates target bills with
        // CreateTargetBillDrawAction and has no layout step.
        try {
            // With a rule id required above, an empty list here means the named rule is disabled.
            if (context.getRules().isEmpty()) {
                result.setSuccess(false);
                result.setMessage(ERROR_NORULE);
                return result;
            }
            SingleRuleContext ruleContext = this.createRuleContext(context,
                    context.getRules().get(0));
            SingleRuleResultManager ruleResultManager = this.createRuleResultManager(resultManager);

            for (AbstractConvertAction action : actions) {
                action.setRuleContext(ruleContext);
                action.setRuleResultManager(ruleResultManager);
                action.action();
            }

            // Success here depends only on whether any target objects were produced.
            this.exportDrawResult(context, resultManager, result);
        } catch (KDBizException exp) {
            result.setSuccess(false);// 有异常，下推失败
            result.setMessage(exp.getMessage());

            log.warn(exp);
        } catch (Throwable exp) {

            // Logged, then the locks are released and the throwable rethrown; the finally block
            // still writes the draw log.
            log.error(exp);
            this.releaseDataMutex(context.getSourceMainType().getName(),
                    resultManager.getDataMutexSrcBillIds(), new StringBuilder());
            throw exp;
        } finally {
            this.writeLog(OP_NAME_DRAW, args, result);
        }

        // Same lock hand-off as push: the locks are released when no cached page ids came back,
        // otherwise they are passed out on the result.
        if (result.getCachePageIds().isEmpty()) {
            StringBuilder errMsg = new StringBuilder();
            this.releaseDataMutex(context.getSourceMainType().getName(),
                    resultManager.getDataMutexSrcBillIds(), errMsg);
        } else {
            result.getDataMutexSrcBillIds().addAll(resultManager.getDataMutexSrcBillIds());
        }

        return result;
    }

    /**
     * Runs the push rule chain only far enough to work out which target organizations may be
     * chosen. The actions write into the returned result, which the result manager holds from the
     * start. This path is neither traced nor logged.
     */
    public GetTargetOptionalOrgsResult getTargetOptionalOrgs(GetTargetOptionalOrgsArgs args) {
        GetTargetOptionalOrgsResult result = new GetTargetOptionalOrgsResult();

        if (null == args.getSelectedRows() || args.getSelectedRows().isEmpty()) {
            result.setSuccess(false);
            result.setMessage(ERROR_NODATA);
            return result;
        }
        if (StringUtils.isBlank(args.getSourceEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOSOURCE);
            return result;
        }
        if (StringUtils.isBlank(args.getTargetEntityNumber())) {
            result.setSuccess(false);
            result.setMessage(ERROR_NOTARGET);
            return result;
        }

        ConvertContext context = this.createContext(args);
        ConvertResultManager resultManager = this.createResultManager();
        // Actions reach the returned result through the manager, so it must be set before any
        // action runs.
        resultManager.setOptionalOrgs(result);

        // Push setup is reused, so these arguments pass as PushArgs, and rule-id filtering in
        // createContext applies to them as well.
        this.initPushContext(context, resultManager, args);

        // One list serves all rules; unlike push, it has no data loading, mapping or lock action.
        List<AbstractConvertAction> actions = createGetTargetOrgsActions(context, resultManager);

        try {
            // A business exception stops at the failing rule and returns whatever the earlier
            // rules put into the result, marked failed.
            for (ConvertRuleElement rule : context.getRules()) {
                if (resultManager.isSkipNextRule()) {
                    continue;
                }
                SingleRuleContext ruleContext = this.createRuleContext(context, rule);

                SingleRuleResultManager ruleResultManager = this.createRuleResultManager(resultManager);

                for (AbstractConvertAction action : actions) {
                    action.setRuleContext(ruleContext);
                    action.setRuleResultManager(ruleResultManager);
                    action.action();
                }
            }
        } catch (KDBizException exp) {
            result.setSuccess(false);// 有异常
            result.setMessage(exp.getMessage());

            log.warn(exp);
        } catch (Throwable exp) {
            log.error(exp);

            throw exp;
        }
        return result;
    }

    /**
     * 创建下推上下文
     * 
     * @param args
     * @return
     */
    private ConvertContext createContext(AbstractConvertServiceArgs args) {
        // Entity types are cast to BillEntityType, so a source or target number naming another
        // kind of entity fails here with ClassCastException before any action runs.
        ConvertContext context = new ConvertContext();
        context.setInputArgs(args);
        BillEntityType srcMainType = (BillEntityType)EntityMetadataCache
                .getDataEntityType(args.getSourceEntityNumber());
        BillEntityType tgtMainType = (BillEntityType)EntityMetadataCache
                .getDataEntityType(args.getTargetEntityNumber());
        context.setSourceMainType(srcMainType);
        context.setTargetMainType(tgtMainType);

        // 规则
        List<ConvertRuleElement> rules = this.loadRules(context);

        // Example: loadRules returns rules A, B and C, and PushArgs.getRuleIds() holds C and A;
        // the context gets A then C, keeping loadRules order. With no rule ids, or for other
        // argument types, every loaded rule is kept.
        if (args instanceof PushArgs && !((PushArgs)args).getRuleIds().isEmpty()) {
            // 指定了规则id，只保留指定的规则
            for (ConvertRuleElement rule : rules) {
                if (((PushArgs)args).getRuleIds().contains(rule.getId())) {
                    context.getRules().add(rule);
                }
            }
        } else {
            context.getRules().addAll(rules);
        }
        // Each custom parameter becomes a variable on the context option, shared by every rule and
        // action.
        if (args.getCustomParams() != null) {
            for(Map.Entry<String, String> item:args.getCustomParams().entrySet()) {
            	context.getOption().setVariableValue(item.getKey(), item.getValue());
            }
        }
        return context;
    }

    /**
     * Registers the selected rows with the reporter and marks the run as a push;
     * getTargetOptionalOrgs goes through here too.
     */
    private void initPushContext(ConvertContext context, ConvertResultManager resultManager,
            PushArgs args) {
        resultManager.getReporter().initBillAndRules(args.getSelectedRows());
        context.setConvertOpType(ConvertOpType.Push);
    }

    private void initBeforeDrawContext(ConvertContext context) {
        context.setConvertOpType(ConvertOpType.BeforeDraw);
    }

    /**
     * Same as push setup, but marks the run as a draw.
     */
    private void initDrawContext(ConvertContext context, ConvertResultManager resultManager,
        DrawArgs args) {
        resultManager.getReporter().initBillAndRules(args.getSelectedRows());
        context.setConvertOpType(ConvertOpType.Draw);
    }

    /**
     * Pairs the shared context with one rule, so actions read the current rule without changing
     * the shared context.
     */
    private SingleRuleContext createRuleContext(ConvertContext context, ConvertRuleElement rule) {
        SingleRuleContext ruleContext = new SingleRuleContext();
        ruleContext.setContext(context);
        ruleContext.setRule(rule);
        return ruleContext;
    }

    /**
     * 加载转换规则
     * 
     * @param context
     * @return
     */
    private List<ConvertRuleElement> loadRules(ConvertContext context) {
        // A named rule takes precedence over the source and target pair. It is loaded alone and
        // only its enabled flag is checked, not its visibility. It is also not compared with the
        // argument's entity numbers.
        if (StringUtils.isNotBlank(context.getInputArgs().getRuleId())) {
            ConvertRuleElement rule = ConvertRuleCache
                    .loadRule(context.getInputArgs().getRuleId());
            if (!rule.isEnabled()) {
                // 规则已失效
                return new ArrayList<>();
            }
            List<ConvertRuleElement> rules = new ArrayList<>();
            rules.add(rule);
            return rules;
        } else {
            // Without a rule id, all rules between the two entity types are loaded, and only those
            // both enabled and visible are kept.
            String sourceEntityNumber = context.getInputArgs().getSourceEntityNumber();
            String targetEntityNumber = context.getInputArgs().getTargetEntityNumber();
            List<ConvertRuleElement> rules = ConvertRuleCache.loadRules(sourceEntityNumber,
                    targetEntityNumber);
            List<ConvertRuleElement> enableRules = new ArrayList<>();
            for (ConvertRuleElement rule : rules) {
                if (rule.isEnabled() && rule.isVisibled()) {
                    enableRules.add(rule);
                }
            }
            // Sorted with CRComparator, which fixes the order rules run in during push and which
            // rule draw takes as the first.
            enableRules.sort(new CRComparator());
            return enableRules;
        }
    }

    /**
     * 构建转换结果管理器
     * 
     * @return
     */
    private ConvertResultManager createResultManager() {
        return new ConvertResultManager();
    }

    /**
     * Each per-rule manager points back at the single shared manager.
     */
    private SingleRuleResultManager createRuleResultManager(ConvertResultManager resultManager) {
        SingleRuleResultManager ruleResultManager = new SingleRuleResultManager();
        ruleResultManager.setConvertResultManager(resultManager);
        return ruleResultManager;
    }

    /**
     * 创建下推，并保存单据过程的处理类
     * 
     * @param context
     * @param resultManager
     * @return
     */
    private List<AbstractConvertAction> createPushAndSaveActions(ConvertContext context,
            ConvertResultManager resultManager) {
        // Built on first use and cached on the engine. The save chain stops after building query
        // parameters and hands the rest to BigDataPushAction, in place of the load, map and layout
        // steps of the preview chain.
        if (null == this.pushAndSaveActions) {
            this.pushAndSaveActions = new ArrayList<>();
            this.pushAndSaveActions.add(new CreateConvertPlugAction(context, resultManager));
            this.pushAndSaveActions.add(new LoadFunctionTypesAction(context, resultManager));
            this.pushAndSaveActions.add(new InitializeAction(context, resultManager));
            this.pushAndSaveActions.add(new RunRuleConditionAction(context, resultManager));
            this.pushAndSaveActions.add(new DataMutexAction(context, resultManager));
            this.pushAndSaveActions.add(new CompileRuleAction(context, resultManager));
            this.pushAndSaveActions.add(new BuildQueryParameterAction(context, resultManager));
            this.pushAndSaveActions.add(new BigDataPushAction(context, resultManager));
        }
        return this.pushAndSaveActions;
    }

    private List<AbstractConvertAction> createPushActions(ConvertContext context,
            ConvertResultManager resultManager) {
        if (null == this.pushActions) {
            // Cached like the save list. Setup steps come first, then loading and preparing source
            // rows, then building, linking, mapping and laying out the target bills, with
            // MergePushResultAction last.
            this.pushActions = new ArrayList<>(32);
            this.pushActions.add(new CreateConvertPlugAction(context, resultManager));
            this.pushActions.add(new LoadFunctionTypesAction(context, resultManager));
            this.pushActions.add(new InitializeAction(context, resultManager));
            this.pushActions.add(new RunRuleConditionAction(context, resultManager));
            this.pushActions.add(new DataMutexAction(context, resultManager));
            this.pushActions.add(new CompileRuleAction(context, resultManager));
            this.pushActions.add(new BuildQueryParameterAction(context, resultManager));

            // 注:以下几个action不能调换顺序
            this.pushActions.add(new LoadSourceDataAction(context, resultManager));
            this.pushActions.add(new LoadDependEntityRowsAction(context, resultManager));
            this.pushActions.add(new RunDataConditionAction(context, resultManager));
            this.pushActions.add(new SortSourceRowsAction(context, resultManager));
            this.pushActions.add(new GroupSourceRowsAction(context, resultManager));
            // 注:以上几个action不能调换顺序

            this.pushActions.add(new CreateTargetBillAction(context, resultManager));
            // Runs after the source rows are grouped; the target bills created just above then get
            // link and dependent rows, field values, link info and business rules in this order.
            this.pushActions.add(new CreateLinkEntityRowsAction(context, resultManager));
            this.pushActions.add(new CreateDependEntityRowsAction(context, resultManager));
            this.pushActions.add(new MappingDependFieldAction(context, resultManager));
            this.pushActions.add(new MappingFieldAction(context, resultManager));
            this.pushActions.add(new FillLinkInfoAction(context, resultManager));
            this.pushActions.add(new ExecuteBizRuleAction(context, resultManager));
            // Found only in the push preview chain; the draw and save chains have no layout step.
            this.pushActions.add(new BuildPushLayoutAction(context, resultManager));
            this.pushActions.add(new MergePushResultAction(context, resultManager));
        }
        return this.pushActions;
    }

    /**
     * Built per call, with no source loading or target creation.
     */
    private List<AbstractConvertAction> createBeforeDrawActions(ConvertContext context,
            ConvertResultManager resultManager) {
        List<AbstractConvertAction> actions = new ArrayList<>(10);

        actions.add(new CreateConvertPlugAction(context, resultManager));

        actions.add(new InitializeAction(context, resultManager));

        actions.add(new BuildDrawLayoutAction(context, resultManager));

        actions.add(new BuildDrawFilterAction(context, resultManager));

        return actions;
    }

    /**
     * Built per call; mirrors the push preview chain but uses CreateTargetBillDrawAction and has
     * no layout step.
     */
    private List<AbstractConvertAction> createDrawActions(ConvertContext context,
            ConvertResultManager resultManager) {
        List<AbstractConvertAction> actions = new ArrayList<>(24);
        actions.add(new CreateConvertPlugAction(context, resultManager));
        actions.add(new LoadFunctionTypesAction(context, resultManager));
        actions.add(new InitializeAction(context, resultManager));
        actions.add(new RunRuleConditionAction(context, resultManager));
        actions.add(new DataMutexAction(context, resultManager));
        actions.add(new CompileRuleAction(context, resultManager));
        actions.add(new BuildQueryParameterAction(context, resultManager));

        // 注:以下几个action不能调换顺序
        actions.add(new LoadSourceDataAction(context, resultManager));
        actions.add(new LoadDependEntityRowsAction(context, resultManager));
        actions.add(new RunDataConditionAction(context, resultManager));
        actions.add(new SortSourceRowsAction(context, resultManager));
        actions.add(new GroupSourceRowsAction(context, resultManager));
        // 注:以上几个action不能调换顺序

        actions.add(new CreateTargetBillDrawAction(context, resultManager));
        actions.add(new CreateLinkEntityRowsAction(context, resultManager));
        actions.add(new CreateDependEntityRowsAction(context, resultManager));
        actions.add(new MappingDependFieldAction(context, resultManager));
        actions.add(new MappingFieldAction(context, resultManager));
        actions.add(new FillLinkInfoAction(context, resultManager));
        actions.add(new ExecuteBizRuleAction(context, resultManager));

        actions.add(new MergePushResultAction(context, resultManager));

        return actions;
    }

    /**
     * The setup steps of the push chain without DataMutexAction and BuildQueryParameterAction,
     * ending in the organization lookup.
     */
    private List<AbstractConvertAction> createGetTargetOrgsActions(ConvertContext context,
            ConvertResultManager resultManager) {
        List<AbstractConvertAction> actions = new ArrayList<>(10);

        actions.add(new CreateConvertPlugAction(context, resultManager));
        actions.add(new LoadFunctionTypesAction(context, resultManager));
        actions.add(new InitializeAction(context, resultManager));
        actions.add(new RunRuleConditionAction(context, resultManager));
        actions.add(new CompileRuleAction(context, resultManager));
        actions.add(new GetTargetOptionalOrgsAction(context, resultManager));

        return actions;
    }

    /**
     * Turns the shared manager's output into the push result in this order: report, then target
     * objects with generated primary keys and loaded references, then saved target bill ids, then
     * form ids.
     */
    private void exportPushResult(ConvertContext context, ConvertResultManager resultManager,
            ConvertOperationResult operationResult) {

        // May mark the result failed with a message; a later success flag below can override the
        // flag but leaves the message in place.
        this.updateConvertReport(resultManager.getReporter(), operationResult);

        List<DynamicObject> targetDataObjects = resultManager.getTargetDataObjects();
        // copy targetdataobjects to target operationResult
        if (!targetDataObjects.isEmpty()) {
            // Keys are assigned before the objects are added to the result, so the objects handed
            // out carry their ids.
            this.genTargetBillIds(context.getTargetMainType(), targetDataObjects);
            operationResult.addTargetDataObjects((objs, dt) -> {
                BusinessDataReader.loadRefence(objs, dt);
            }, context.getTargetMainType(), targetDataObjects);
            operationResult.setSuccess(true);
        }
        if (!resultManager.getTargetBillIds().isEmpty()) {
            // Copied through a set so a bill id recorded twice appears once in what this call
            // adds; ids already on the result are not compared against it.
            Set<Object> billIds = new HashSet<>(resultManager.getTargetBillIds());
            operationResult.getTargetBillIds().addAll(billIds);
            operationResult.setSuccess(true);
        }
        // 没有缓存页面标识，也没有目标单PKId，认为失败
        if (operationResult.getTargetBillIds().isEmpty()
                && operationResult.getCachePageIds().isEmpty()) {
            // Example: target objects were added, but the result holds neither cache page ids nor
            // target bill ids, so it still ends as a failure.
            operationResult.setSuccess(false);
        }
        operationResult.setTargetBillFormId(resultManager.getTargetBillFormId());
        operationResult.setTargetMobFormId(resultManager.getTargetBillMobFormId());
    }
    
    /**
     * Generates a primary key only where the key property's value comparator accepts the current
     * value: a LongProp key gets a global long id and a VarcharProp key a string id. For other key
     * types the existing value is written back unchanged. The key property must implement
     * IValidatorHanlder, or the cast fails.
     */
    private void genTargetBillIds(MainEntityType mainType, List<DynamicObject> billObjs) {
    	IDataEntityProperty pkProp = mainType.getPrimaryKey();
    	for (DynamicObject billObj : billObjs) {
        	Object pkValue = billObj.getPkValue();
        	if (((IValidatorHanlder)pkProp).getValueComparator().compareValue(pkValue)) {
                if (pkProp instanceof LongProp) {
                    pkValue = DBServiceHelper.genGlobalLongId();
                } else if (pkProp instanceof VarcharProp) {
                    pkValue = DBServiceHelper.genStringId();
                }
                pkProp.setValue(billObj, pkValue);
        	}
        }
    }

    /**
     * Success starts true and turns false once the reporter holds any bill report, including ones
     * recorded by actions and the no-rule failures added here.
     */
    private void exportBeforeDrawResult(ConvertResultManager resultManager, BeforeDrawOpResult operationResult) {
        String drawFilter = resultManager.getDrawFilter();
        operationResult.setDrawFilter(drawFilter);
        operationResult.getDrawSelectedEntity().addAll(resultManager.getDrawSelectedEntity());
        operationResult.setDrawSourceLayout(resultManager.getDrawSourceLayout());
        operationResult.setSrcMainOrgId(resultManager.getSrcMainOrgId());
        operationResult.setSuccess(true);

        ConvertReportManager reportManager = resultManager.getReporter();
        // initBeforeDrawContext seeds no bill-and-rule entries, so only entries added by the
        // actions are checked here.
        Iterator<BillAndRule> iter = reportManager.getBillAndRules().iterator();
        while (iter.hasNext()) {
            BillAndRule bill = iter.next();
            if (StringUtils.isBlank(bill.getRuleId())) {
                reportManager.failBill(bill.getBillId(), this.MSG_NOMATCHRULE);
            }
        }
        if (!reportManager.getBillReports().isEmpty()) {
            for (SourceBillReport billReport : reportManager.getBillReports()) {
                // Each report is turned into its list form before it is returned.
                billReport.copyReportToList();
                operationResult.getBillReports().add(billReport);
            }

            operationResult.setSuccess(false);
        }
    }

    /**
     * Report first, then target objects with references loaded; unlike push, no primary keys are
     * generated, and cache page ids do not affect success.
     */
    private void exportDrawResult(ConvertContext context, ConvertResultManager resultManager,
            ConvertOperationResult operationResult) {

        this.updateConvertReport(resultManager.getReporter(), operationResult);

        List<DynamicObject> targetDataObjects = resultManager.getTargetDataObjects();
        // copy targetdataobjects to target operationResult
        if (!targetDataObjects.isEmpty()) {
            operationResult.addTargetDataObjects((objs, dt) -> {
                BusinessDataReader.loadRefence(objs, dt);
            }, context.getTargetMainType(), targetDataObjects);
            operationResult.setSuccess(true);
        } else {
            // Overrides whatever updateConvertReport set; with target objects present the flag is
            // true even if a break message was recorded, and that message text stays on the
            // result.
            operationResult.setSuccess(false);
        }
    }

    /**
     * Fails every selected bill that ended without a rule, sets the overall outcome, and copies
     * all bill reports onto the result.
     */
    private void updateConvertReport(ConvertReportManager reportManager,
            ConvertOperationResult operationResult) {
        // 检查是否匹配上了规则，如果一个都没匹配上，认为失败，如果部分没匹配上，不提示失败。
        boolean hasMatchRule = false;
        Iterator<BillAndRule> iter = reportManager.getBillAndRules().iterator();
        while (iter.hasNext()) {
            BillAndRule bill = iter.next();
            if (StringUtils.isBlank(bill.getRuleId())) {
                reportManager.failBill(bill.getBillId(), this.MSG_NOMATCHRULE);
            } else {
                hasMatchRule = true;
            }
        }
        // Example: of three bills, one with a rule id and two without, two get per-bill failures
        // but this check sets no overall failure; with none matched, the whole result fails with
        // the no-match message.
        if (!hasMatchRule) {
            operationResult.setSuccess(false);
            operationResult.setMessage(this.MSG_NOMATCHRULE);
        } else if (!reportManager.getBreakMessages().isEmpty()) {
            // With at least one rule matched, any break message fails the run; the first entry the
            // map's iterator yields supplies the text.
            operationResult.setSuccess(false);
            operationResult
                    .setMessage(reportManager.getBreakMessages().entrySet().iterator().next().getValue());
        }
        for (SourceBillReport billReport : reportManager.getBillReports()) {
            billReport.copyReportToList();
            operationResult.getBillReports().add(billReport);
        }
        // 单据报告超过200条时，不返回行级明细
        if (operationResult.getBillReports().size() > 200) {
            // The count covers every report on the result: 201 reports clear the link and
            // dependent row details of all of them, while 200 keep them.
            for (SourceBillReport billReport : operationResult.getBillReports()) {
                billReport.getLinkEntityRowReports().clear();
                billReport.getDependEntityRowReports().clear();
            }
        }
    }

    /**
     * Releases the data-mutex entries for the given source bills in one batch. An empty set
     * returns true at once. If the mutex service throws IOException, the error is appended to
     * errMsg and false is returned.
     */
    private boolean releaseDataMutex(String srcEntityNumber, Set<String> srcBillIds,
            StringBuilder errMsg) {
        if (srcBillIds.isEmpty()) {
            return true;
        } else {
            List<Map<String, Object>> mutexRequireList = new ArrayList<>(10);
            for (String billId : srcBillIds) {
                // Each entry names the bill and entity under the fixed network-control group and
                // the conversion operation key.
                Map<String, Object> requireParam = new HashMap<>(16);
                requireParam.put("dataObjId", billId);
                requireParam.put("groupId", "default_netctrl");
                requireParam.put("entityKey", srcEntityNumber);
                requireParam.put("operationKey", "botp_convert");
                mutexRequireList.add(requireParam);
            }
            // The mutex client is closed by try-with-resources whether or not the release
            // succeeds.
            try (DataMutex dataMutex = DataMutex.create()) {
                dataMutex.batchRelease(mutexRequireList);
                return true;
            } catch (IOException e) {
                errMsg.append(ResManager.loadKDString("释放数据对象互斥锁出错: ", "ConvertEngine_6",
                        BOS_MSERVICE_OPERATION)).append(e.getMessage());
                return false;
            }
        }
    }

    /**
     * Writes one info line and a batch of application log entries for a push or draw; returns
     * silently if the name, arguments, result or either entity number is missing.
     */
    private void writeLog(String serviceName, AbstractConvertServiceArgs args,
            ConvertOperationResult convertResult) {
        if (StringUtils.isBlank(serviceName) || null == args || null == convertResult
                || StringUtils.isBlank(args.getSourceEntityNumber())
                || StringUtils.isBlank(args.getTargetEntityNumber())) {
            return;
        }

        // At most this many distinct source ids go into the info line.
        int count = 5;

        // ConvertEngine.push(bill->target,ruleid,ids,) Cost 16 ms,
        // success = true, message : xxxxxxxxx
        StringBuilder sb = new StringBuilder();
        sb.append("ConvertEngine.").append(serviceName).append("(");
        sb.append(args.getSourceEntityNumber()).append("->");
        sb.append(args.getTargetEntityNumber()).append(",");
        sb.append("ruleId:").append(args.getRuleId());

        // Example: eight selected rows with seven distinct ids print five ids, in the hash set's
        // unspecified order, followed by ", total 7 bills".
        if (args instanceof PushArgs && ((PushArgs)args).getSelectedRows() != null) {
            Set<Object> pkIds = new HashSet<>(((PushArgs)args).getSelectedRows().size());
            for (ListSelectedRow row : ((PushArgs)args).getSelectedRows()) {
                pkIds.add(row.getPrimaryKeyValue());
            }
            sb.append(",ids:[");
            int i = 0;
            for (Object pk : pkIds) {
                if (i >= count) {
                    break;
                }
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(String.valueOf(pk));
                i++;
            }
            if (pkIds.size() > count) {
                sb.append(", total ").append(String.valueOf(pkIds.size())).append(" bills");
            }
            sb.append("]");
        }
        sb.append(") \r\n");

        // Measured from engine construction, not from the start of this call.
        sb.append("Cost ").append(TimeServiceHelper.now().getTime() - this.startTime).append(" ms,");

        // The logged success comes from produced output, not from the result's success flag: one
        // cached page plus two saved bills logs true with 3 bills.
        int successCount = convertResult.getCachePageIds().size()
                + convertResult.getTargetBillIds().size();
        boolean success = successCount > 0;
        if (success) {
            sb.append(" success = ").append("true").append(", ");
            sb.append("build ").append(successCount).append(" bills").append(" \r\n");
        } else {
            sb.append(" success = ").append("false").append(", ");
            sb.append("message : ").append(convertResult.getMessage()).append(" \r\n");
        }

        List<AppLogInfo> appLogInfoList = null;
        String appId = "";
        String objectType = convertResult.getSourceEntityNumber();
        String opName = serviceName;
        // Push logs against the source entity's app and draw against the target's, each with a
        // localized verb joined to the other entity's display name; any other name keeps an empty
        // app id, the source number and the raw name.
        if (StringUtils.equals(serviceName, OP_NAME_PUSH)) {
            appId = getAppId(convertResult.getSourceEntityNumber());
            objectType = convertResult.getSourceEntityNumber();
            opName = String.format("%s-%s",
                ResManager.loadKDString("下推", "ConvertEngine_6", BOS_MSERVICE_OPERATION),
                getEntityName(convertResult.getTargetEntityNumber()));
        } else if (StringUtils.equals(serviceName, OP_NAME_DRAW)) {
            appId = getAppId(convertResult.getTargetEntityNumber());
            objectType = convertResult.getTargetEntityNumber();
            opName = String.format("%s-%s",
                ResManager.loadKDString("选单", "ConvertEngine_8", BOS_MSERVICE_OPERATION),
                getEntityName(convertResult.getSourceEntityNumber()));
        }

        // With no bill reports, a single entry carries the overall message; an org id of 0 makes
        // buildLogInfo use the request's org.
        if (convertResult.getBillReports().isEmpty()) {
            appLogInfoList = new ArrayList<>(1);
            AppLogInfo logInfo =
                this.buildLogInfo(appId, objectType, opName, (long)0, convertResult.getMessage());
            appLogInfoList.add(logInfo);
        } else {
            // 记录单据级日志
            appLogInfoList = new ArrayList<>(convertResult.getBillReports().size());
            int i = 0;
            for (SourceBillReport billReport : convertResult.getBillReports()) {

                // buildOpDescription returns null for a fully successful bill in a run that failed
                // overall, so such bills get no entry.
                String opDesc = this.buildOpDescription(success, billReport);
                if (null != opDesc) {
                    AppLogInfo logInfo = this.buildLogInfo(appId, objectType, opName, (long)0, opDesc);
                    appLogInfoList.add(logInfo);
                }

                // Reports 0 through 30, the first 31, are appended to the info text; the rest
                // reach only the application log.
                if (i <= 30) {
                    // info里记录前面若干条详细执行结果
                    sb.append(billReport.toString());
                    sb.append("; ").append("ruleid:").append(billReport.getRuleId()).append(" ");
                    sb.append("\r\n");
                }
                i++;
            }
            // Happens when every report was skipped, which leaves the run's message as the only
            // entry.
            if (appLogInfoList.isEmpty()) {
                // 没拼出单据级日志，记一条整体信息
                AppLogInfo logInfo =
                    this.buildLogInfo(appId, objectType, opName, (long)0, convertResult.getMessage());
                appLogInfoList.add(logInfo);
            }
        }

        if (!appLogInfoList.isEmpty()) {
            ILogService logService = ServiceFactory.getService(ILogService.class);
            logService.addBatchLog(appLogInfoList);
        }
        log.info(sb.toString());
    }

    /**
     * Fills a log entry from the current request: user, client type and login IP always come from
     * the request, and the org does too when orgId is null or 0.
     */
    protected AppLogInfo buildLogInfo(String appId, String entityNumber, String opName, Long orgId, String msg) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(RequestContext.get().getCurrUserId());
        logInfo.setBizAppID(appId);
        logInfo.setBizObjID(entityNumber);
        if(orgId == null || Long.compare(0L, orgId) == 0) {
			logInfo.setOrgID(RequestContext.get().getOrgId());
		}
		else {
			logInfo.setOrgID(orgId);
		}
        logInfo.setOpTime(TimeServiceHelper.now());
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(RequestContext.get().getLoginIP());
        logInfo.setOpName(opName);
        logInfo.setOpDescription(msg);
        return logInfo;
    }

    /**
     * Shortcut that fixes the operation name to the localized push label.
     */
    protected AppLogInfo buildLogInfo(String appId, String entityNumber, Long orgId, String msg) {
        String opName =
                ResManager.loadKDString("下推", "ConvertEngine_6", BOS_MSERVICE_OPERATION);
        return this.buildLogInfo(appId, entityNumber, opName, orgId, msg);
    }

    /**
     * Per-bill log text: null skips the bill; otherwise the report text, followed by the rule name
     * and id when a rule name exists, as in "report; name(id)".
     */
    private String buildOpDescription(boolean success, SourceBillReport billReport) {
        if (!success && billReport.isFullSuccess()) {
            // 整体转换失败，此时应记录一条整体失败日志，不记录单条日志
            return null;
        } else if (StringUtils.isBlank(billReport.getRuleName())) {
            return billReport.toString();
        } else {
            return String.format("%s; %s(%s)", billReport.toString(), billReport.getRuleName(),
                    billReport.getRuleId());
        }
    }

    /**
     * Resolves the application id for an entity's app; a blank app number, "bos" in any letter
     * case, or an app not found in the cache all give an empty string.
     */
    private String getAppId(String entityNumber) {
        String appId = "";
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        String appNumber = mainType.getAppId();
        if (StringUtils.isNotBlank(appNumber) && !StringUtils.equalsIgnoreCase("bos", appNumber)) {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            if (null != appInfo) {
                appId = appInfo.getId();
            }
        }
        return appId;
    }

    /**
     * Display name for log text; a blank number is returned as it is, and a missing display name
     * falls back to the number.
     */
    private String getEntityName(String entityNumber) {
        if (StringUtils.isBlank(entityNumber)) {
            return entityNumber;
        }

        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
        if (mainType.getDisplayName() == null) {
            return entityNumber;
        } else {
            return mainType.getDisplayName().toString();
        }
    }
}
