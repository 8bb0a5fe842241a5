/*
 * Runs one batch of a single convert rule as a Callable, either on the calling thread or on a
 * worker thread. Each call builds the fixed action chain and a batch result manager. It also
 * builds a batch context holding the rule context, the batch's source group root and a fresh
 * target data model. It injects these shared objects into every action and runs the actions in
 * order. An exception raised by an action ends the chain and is stored in the returned result
 * manager instead of being thrown, and batch memory is cleared afterward.
 */
package kd.bos.service.botp.convert.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.botp.convert.ConvertContext;
import kd.bos.service.botp.convert.ConvertResultManager;
import kd.bos.service.botp.convert.SingleBatchContext;
import kd.bos.service.botp.convert.SingleBatchResultManager;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.SingleRuleResultManager;
import kd.bos.service.botp.convert.group.SourceRowsGroup;
import kd.bos.service.business.datamodel.DrawDataModel;

/**
 * 单个批次执行
 *
 */
public class SingleBatchExecute implements Callable<SingleBatchResultManager> {

    /**
     * 线程父线程请求上下文
     */
	private RequestContext rc;
	
	/**
	 * 同步执行
	 */
	private boolean syncExecute = false;
	
	private static Log log = LogFactory.getLog(SingleBatchExecute.class);
	private ConvertContext context;
	private SingleRuleContext ruleContext;
	private ConvertResultManager resultManager;
	private SingleRuleResultManager ruleResultManager;
	private SourceRowsGroup currGroupRoot;
	/**
	 * Replaced by a new chain on each call.
	 */
	private List<AbstractConvertAction> actions = new ArrayList<>(0);
	
	/**
	 * 是否同步执行
	 * @return
	 */
	public boolean isSyncExecute() {
		return syncExecute;
	}

	/**
	 * 设置是否同步执行
	 * @param syncExecute
	 */
	public void setSyncExecute(boolean syncExecute) {
		// Must be set before call runs; when false, the request context captured in the
		// constructor is copied onto the executing thread.
		this.syncExecute = syncExecute;
	}

	/**
	 * 构造一个单批次转换器
	 * 
	 * @param ruleContext   转换规则上下文
	 * @param resultManager 转换结果管理员
	 */
	public SingleBatchExecute(RequestContext rc,
	        ConvertContext context, 
			SingleRuleContext ruleContext, 
			ConvertResultManager resultManager, 
			SingleRuleResultManager ruleResultManager,
			SourceRowsGroup currGroupRoot) {
		super();
		this.rc = rc;
		this.context = context;
		this.ruleContext = ruleContext;
		this.resultManager = resultManager;
		this.ruleResultManager = ruleResultManager;
		this.currGroupRoot = currGroupRoot;
	}

	/**
	 * 执行本批次
	 */
	@Override
	public SingleBatchResultManager call() throws Exception {

		//如果是异步操作，需要复制父线程的变量
		if (!this.isSyncExecute()) {
			// An asynchronous batch runs on a thread without the caller's request context, so the
			// captured context is copied and set before any action runs.
			RequestContext.copyAndSet(this.rc);
		}
		
        // 执行的转换行动
        this.actions = createActions();

        // 批次上下文
        SingleBatchContext batchContext = new SingleBatchContext();
        batchContext.setRuleContext(this.ruleContext);
        batchContext.setSourceRowsGroupRoot(this.currGroupRoot);
        batchContext.setModelProxy(createDataModel());
		
		// 当前批次执行结果
		SingleBatchResultManager batchResultManager = new SingleBatchResultManager();
		batchResultManager.setSourceRowsGroupRoot(this.currGroupRoot);

		// 分批转换
		try {

			for (AbstractConvertAction action : this.actions) {

				// Setters run before action() because actions read these rule and batch objects
				// while running, as SaveAction does with the result managers and batch context.
				action.setRuleContext(this.ruleContext);
				action.setRuleResultManager(this.ruleResultManager);
				action.setBatchContext(batchContext);
				action.setBatchResultManager(batchResultManager);
				
				//执行转换行动
				action.action();
			}
		} catch (KDBizException ex) {
			// Business exceptions are recorded without logging, while any other Throwable is also
			// logged; in both cases the remaining actions are skipped.
			batchResultManager.setException(ex);
		} catch (Throwable ex) {
			batchResultManager.setException(ex);
			log.error(ex);
		}
		// Runs after success or after a caught exception, releasing batch data before the result
		// is returned.
		batchContext.clearMemory();
		batchContext = null;
		return batchResultManager;
	}

    /**
     * 创建转换行动
     * 
     * @return
     */
    private List<AbstractConvertAction> createActions() {

        // 创建转换行动
        List<AbstractConvertAction> list = new ArrayList<>();

        // 加载源单信息
        list.add(new LoadSourceDataBatchAction(this.context, this.resultManager));
        // 加载依赖实体数据
        list.add(new LoadDependEntityRowsBatchAction(this.context, this.resultManager));
        // 创建目标单
		list.add(new CreateTargetBillBatchAction(this.context, this.resultManager));
        // 创建关联实体单据体
        list.add(new CreateLinkEntityRowsAction(this.context, this.resultManager));
        // 创建依赖实体单据体
        list.add(new CreateDependEntityRowsAction(this.context, this.resultManager));
        // 执行目标关联字段的值转换
        list.add(new MappingDependFieldAction(this.context, this.resultManager));
        // 执行关联实体的字段转换
        list.add(new MappingFieldAction(this.context, this.resultManager));
        // 填充下推链接信息
        list.add(new FillLinkInfoAction(this.context, this.resultManager));
        // 执行业务规则
        list.add(new ExecuteBizRuleAction(this.context, this.resultManager));
        // 下推布局
        list.add(new BuildPushLayoutAction(this.context, this.resultManager));
        // 保存提交
        list.add(new SaveAction(this.context, this.resultManager));

        // List order is run order: source data and dependent rows load before the target bill is
        // created, field mappings follow row creation, and SaveAction comes last so it saves the
        // fully built bills.
        return list;
    }

	/**
	 * 创建数据模型代理对象
	 * @return
	 */
	private DrawDataModel createDataModel() {
		
		// 数据模型使用的服务集合
		Map<Class<?>, Object> services = new HashMap<>();
		
		//获取目标实体类型
		String targetEntityNumber = context.getInputArgs().getTargetEntityNumber();
		// A random page id gives each batch its own data model for the target entity, built with
		// an empty service map.
		String pageId = UUID.randomUUID().toString();
		return new DrawDataModel(targetEntityNumber, pageId, services);
	}

}
