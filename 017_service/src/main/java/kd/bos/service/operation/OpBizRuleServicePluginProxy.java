/*
 * Turns an operation's business rules into service plug-ins and passes each transaction event to
 * them, giving each plug-in only the rows its rule applies to. createOpBizRuleAction builds and
 * registers the plug-ins from two sources: rules stored in the operation metadata, and a rule set
 * looked up by entity name and operation key. setSubEntityType and setFuncLib must be called
 * before fireBeforeExecuteOperationTransaction, which evaluates each rule's precondition and
 * records the matching rows per plug-in in validExtendedDataRows. The begin, end, rollback and
 * after events send a plug-in only rows found in that record and still present in the current
 * arguments. The before and begin events collect rows that a plug-in drops in a removes set, so
 * later plug-ins do not see them, and then narrow the main arguments.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.bizrule.AbstractOpBizRuleAction;
import kd.bos.entity.operate.bizrule.OpBizRule;
import kd.bos.entity.operate.bizrule.OpBizRuleType;
import kd.bos.entity.operate.bizrule.OpBizRuleTypeLoader;
import kd.bos.entity.operate.bizrule.OpBizRuleTypes;
import kd.bos.entity.plugin.IOperationServicePlugIn;
import kd.bos.entity.plugin.OperationServicePlugInProxy;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.OpBizRuleSetServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;

/**
 * Plug-ins run in registration order, and each event hands every plug-in its own argument object
 * rather than the shared main one.
 */
class OpBizRuleServicePluginProxy extends OperationServicePlugInProxy
{

	public OpBizRuleServicePluginProxy(List<Map<String, Object>> plugins) {
		super(plugins);
	}

	private static final Log log = LogFactory.getLog(OpBizRuleServicePluginProxy.class);
	
	/**
	 * Function library used when evaluating rule preconditions; it is set only through setFuncLib.
	 */
	private FunctionManage funcLib;
	
	private static final String OPBIZ_RULE = "opbizrule";
	
	/**
	 * Entity type whose name and metadata build the row model for preconditions;
	 * fireBeforeExecuteOperationTransaction dereferences it whenever plug-ins are registered.
	 */
	private MainEntityType subMainType;
	
	/**
	 * Rows each plug-in accepted during the before event, keyed by plug-in instance. It is filled
	 * only there, and later events treat a missing entry as "skip this plug-in".
	 */
	private Map<IOperationServicePlugIn,List<ExtendedDataEntity>> validExtendedDataRows = new HashMap<IOperationServicePlugIn,List<ExtendedDataEntity>>();
	
	// 生成操作业务规则的服务插件列表
	public void createOpBizRuleAction(MainEntityType billEntityType, Map<String, Object> operateMetaMap, OperateOption option)
	{
		// 获取当前操作的业务规则集
		@SuppressWarnings("unchecked")
		List<String> opBizRules=(List<String>)operateMetaMap.get("opbiz");
		// The operation key and the entity name together select the rule set stored outside the
		// metadata.
		String opKey = (String)operateMetaMap.get("key");
		// Starts as an empty list, so a failed lookup below leaves it empty rather than null.
		List<String> opBizRuleSet = new ArrayList<String>();

		try {

			// A failure here is only logged, so metadata rules are still built when the rule-set
			// service throws.
			opBizRuleSet = OpBizRuleSetServiceHelper.getOpBizRuleSet(billEntityType.getName(), opKey);
		} catch (Throwable exp) {
			log.error(exp);
		}

		// Returns early only when both sources are null or empty; one non-empty source is enough
		// to continue.
		if ((opBizRules == null || opBizRules.isEmpty()) && (opBizRuleSet == null || opBizRuleSet.isEmpty())) {
			getOperateLog().info("OpBizRuleServicePluginProxy.createOpBizRuleAction(), opBizRules and opBizRuleSet is empty, return");
			return;
		}
		
		// 获取业务规则类型集合
		OpBizRuleTypes ruleTypes= OpBizRuleTypeLoader.load();
		// Index of rule types by id; if two types share an id, the later one wins.
		Map<String,OpBizRuleType> mapRuleTypes=new HashMap<>(ruleTypes.getRuleTypes().size());
		for(OpBizRuleType t:ruleTypes.getRuleTypes())
			mapRuleTypes.put(t.getId(),t);
		
		// 循环初始化OpBizRuleAction
		if (opBizRules != null) {

			for (String bizRuleStr : opBizRules)

			{
				OpBizRule rule = SerializationUtils.fromJsonString(bizRuleStr, OpBizRule.class);
				String ruleTypeId = rule.getRuleType();
				OpBizRuleType ruleType = mapRuleTypes.get(ruleTypeId);
				// Metadata rules are accepted only when their type is not design-forbidden and
				// names a run class; the rule-set branch below needs the opposite forbid flag.
				if (ruleType != null && ruleType.isDesignForbid() == false && StringUtils.isNotBlank(ruleType.getRunClass())) {
					getOperateLog().info(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction: create op meta rule, ruleType = %s, class = %s", ruleTypeId, ruleType.getRunClass()));
					// The class named by the rule type is created by reflection and must extend
					// AbstractOpBizRuleAction, or the cast throws.
					AbstractOpBizRuleAction plugin = (AbstractOpBizRuleAction) TypesContainer.createInstance(ruleType.getRunClass());
					plugin.setContext(billEntityType, operateMetaMap, option);
					plugin.setBizRule(rule);
					// Registration order becomes dispatch order in every fire method.
					registerPlugIn(plugin);
				} else if (ruleType == null) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: ruleType is null", ruleTypeId));
				} else if (ruleType.isDesignForbid()) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: ruleType is Design Forbid", ruleTypeId));
				} else if (StringUtils.isBlank(ruleType.getRunClass())) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: run class is null", ruleTypeId));
				}
			}
		}
		
		if (opBizRuleSet != null && !opBizRuleSet.isEmpty()) {
			for (String opBizRuleId : opBizRuleSet) {
				OpBizRuleType ruleType = mapRuleTypes.get(opBizRuleId);
				// Rule-set entries are accepted only for design-forbidden types, so each type id
				// is handled by one of the two branches, never both.
				if (ruleType != null && ruleType.isDesignForbid() && StringUtils.isNotBlank(ruleType.getRunClass())) {

					// The rule is built from the type id and name alone; no JSON body is read for
					// rule-set entries.
					OpBizRule rule = new OpBizRule();
					rule.setKey(opBizRuleId);
					rule.setName(ruleType.getName());

					getOperateLog().info(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction: create op dynamic rule, ruleType = %s, class = %s", opBizRuleId, ruleType.getRunClass()));
					AbstractOpBizRuleAction plugin = (AbstractOpBizRuleAction) TypesContainer.createInstance(ruleType.getRunClass());
					plugin.setContext(billEntityType, operateMetaMap, option);
					plugin.setBizRule(rule);
					registerPlugIn(plugin);
				} else if (ruleType == null) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: ruleType is null", opBizRuleId));
				} else if (!ruleType.isDesignForbid()) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: ruleType is not Design Forbid", opBizRuleId));
				} else if (StringUtils.isBlank(ruleType.getRunClass())) {
					getOperateLog().important(String.format("OpBizRuleServicePluginProxy.createOpBizRuleAction(%s) failed: run class is null", opBizRuleId));
				}
			}
		}
	}
	
	public List<IOperationServicePlugIn> getPlugIns(){
		// Returns the live list rather than a copy, so changes made by callers change which
		// plug-ins are dispatched.
		return this.plugIns;
	}
	
	@Override
	public void setSubEntityType(EntityType entityType) {
		super.setSubEntityType(entityType);
		// The entity passed in must be a MainEntityType, or this cast throws.
		this.subMainType = (MainEntityType)entityType;
	}
	
	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}
	
	@Override
	  public void fireBeforeExecuteOperationTransaction(BeforeOperationArgs mainArgs)
	  {
	    if (this.plugIns.isEmpty()) {
	      return;
	    }
	    // One row model is shared by all precondition evaluations in this pass.
	    RowDataModel rowModel=new RowDataModel(this.subMainType.getName(), this.subMainType);
	    
	    // Snapshot of the incoming rows; it keeps the original order for the final rebuild even
	    // after plug-ins change their own arguments.
	    List<ExtendedDataEntity> dataEntities= new ArrayList<ExtendedDataEntity>(mainArgs.getValidExtDataEntities());
	    Set<ExtendedDataEntity> removes= new HashSet<ExtendedDataEntity>();
	    
	    for (IOperationServicePlugIn plugin : this.plugIns) {
	    	
	    	long beginTime = System.currentTimeMillis();

	      // In split-page mode, unsupported plug-ins are skipped here and get no entry in
	      // validExtendedDataRows, so every later event skips them too.
	      if ((isSplitPage()) && !plugin.isSupportSplitPageMode()) {
	        continue;
	      }
	      
	      AbstractOpBizRuleAction pl = (AbstractOpBizRuleAction)plugin;
	      OpBizRule rule=pl.getBizRule();
	      // A plug-in without a rule also gets no entry and is left out of later events.
	      if (rule == null) {
	        continue;
	      }
	      String mothedName = plugin.getClass().getName() + ".beforeExecuteOperationTransaction()";
	      getOperateLog().beginMothed(mothedName, null);
	      
	      List<ExtendedDataEntity> currPlugBills=filterRuleDataEntity(rowModel, rule, dataEntities, removes);
	      // Stored before the plug-in runs, so the entry holds the rows the precondition matched,
	      // not the rows the plug-in kept.
	      this.validExtendedDataRows.put(pl,currPlugBills);
	      
	      // The plug-in gets a copy, so removals it makes cannot change currPlugBills, which is
	      // compared below.
	      BeforeOperationArgs currPlugArgs=new BeforeOperationArgs(mainArgs.getOperationKey(),new ArrayList<ExtendedDataEntity>(currPlugBills));
	      
	      try (TraceSpan span = Tracer.create("opbizrule", String.format("%s.beforeExecuteOperationTransaction", plugin.getClass().getName()))) {
	    	  
	    	  plugin.beforeExecuteOperationTransaction(currPlugArgs);
	      }
	      
	   	  // Only calls that take more than 10 ms stay in the operate log; faster entries are
	   	  // removed.
	   	  long costTime = (System.currentTimeMillis() - beginTime);
  		  if (costTime > 10) {

  			getOperateLog().endMothed(mothedName, null);
  		  } else {
  			getOperateLog().removeMothed(mothedName);
  		  }
	      
	      // Cancellation is OR-ed into the main arguments. A plug-in's message is copied only when
	      // that plug-in cancelled and the message is not blank.
	      mainArgs.cancel=mainArgs.cancel||currPlugArgs.cancel;
	      if (currPlugArgs.cancel && StringUtils.isNotBlank(currPlugArgs.getCancelMessage()))
	          mainArgs.setCancelMessage(currPlugArgs.getCancelMessage());
	        
	      // Stops at the first cancel; the remaining plug-ins do not run, but the narrowing step
	      // below still applies the removals collected so far.
	      if (mainArgs.cancel)
	      {
	        break;
	      }
	      
	      Set<ExtendedDataEntity> afterPlugBills=new HashSet<>(currPlugArgs.getValidExtDataEntities());
	      
	      Set<DynamicObject> afterPlugObjs=new HashSet<>(Arrays.asList(currPlugArgs.getDataEntities()));
	      
	      for (ExtendedDataEntity dataEntity : currPlugBills)
	      {
	        // A row counts as dropped if the plug-in took it out of either its extended-entity
	        // list or its data-entity array. Example: given A, B and C, removing B from either one
	        // adds B to removes, and later preconditions skip it.
	        if ((!afterPlugBills.contains(dataEntity))||(!afterPlugObjs.contains(dataEntity.getDataEntity()))) {
	          removes.add(dataEntity);
	        }
	      }
	    }
	    // Rebuilds the main rows from the snapshot, keeping their original order and leaving out
	    // every removed row.
	    if (!removes.isEmpty())
	    {
	      List<DynamicObject> afterObjs=new ArrayList<>();
	      List<ExtendedDataEntity> afterDataEntitis=new ArrayList<>();
	      for (ExtendedDataEntity dataEntity : dataEntities) {
	        if (!removes.contains(dataEntity))
	        {
	          afterDataEntitis.add(dataEntity);
	          afterObjs.add(dataEntity.getDataEntity());
	        }
	      }
	      // The list is cleared and refilled in place, so callers holding this same list see the
	      // narrowed contents.
	      mainArgs.getValidExtDataEntities().clear();
	      mainArgs.getValidExtDataEntities().addAll(afterDataEntitis);
	      mainArgs.setDataEntities(afterObjs.toArray(new DynamicObject[afterObjs.size()]));
	    }
	  }

	  @Override
	  public void fireBeginOperationTransaction(BeginOperationTransactionArgs mainArgs)
	  {
	    if (this.plugIns.isEmpty()) {
	      return;
	    }
	    // Rows dropped in the before event are already gone from the main arguments, so looking up
	    // this set keeps them from reaching plug-ins again.
	    Set<DynamicObject> dataEntities=new HashSet<>(Arrays.asList(mainArgs.getDataEntities()));
	    Set<DynamicObject> removes=new HashSet<>();
	    
	    for (IOperationServicePlugIn plugin : this.plugIns) {
	    	
	      long beginTime = System.currentTimeMillis();

	      if ((isSplitPage()) && (!plugin.isSupportSplitPageMode())) {
	        continue;
	      }
	      
	      // Only plug-ins that took part in the before event receive this event.
	      if (this.validExtendedDataRows.get(plugin)==null)
		 	    continue;
	      
	      String mothedName = plugin.getClass().getName() + ".beginOperationTransaction()";
	      getOperateLog().beginMothed(mothedName, null);
	      
	      DynamicObject[] beforePlugObjs = getRuleDataEntity(plugin,dataEntities,removes);

	      BeginOperationTransactionArgs currPlugArgs=new BeginOperationTransactionArgs(mainArgs.getOperationKey(),beforePlugObjs);
	      
	      try (TraceSpan span = Tracer.create("opbizrule", String.format("%s.beginOperationTransaction", plugin.getClass().getName()))) {
	    	  
	    	   plugin.beginOperationTransaction(currPlugArgs);
	      }

	  		long costTime = (System.currentTimeMillis() - beginTime);
	  		if (costTime > 10) {

	  			getOperateLog().endMothed(mothedName, null);
	  		} else {
	  			getOperateLog().removeMothed(mothedName);
	  		}
	    
	  		// Either flag stops the loop, and it also skips recording this plug-in's removals.
	  		mainArgs.setCancelFormService((mainArgs.CancelFormService) || (currPlugArgs.CancelFormService));
	  		mainArgs.setCancelOperation((mainArgs.cancelOperation) || (currPlugArgs.cancelOperation));
	  		if ((mainArgs.isCancelFormService()) || (mainArgs.isCancelOperation())) {
	  			break;
	  		}
	      
	      Set<DynamicObject> afterPlugObjs=new HashSet<>(Arrays.asList(currPlugArgs.getDataEntities()));
	      
	      for (DynamicObject dataEntity :beforePlugObjs)
	      {
	        // Rows missing from the plug-in's array afterwards are hidden from later plug-ins and
	        // from the main arguments.
	        if (!afterPlugObjs.contains(dataEntity)) {
	          removes.add(dataEntity);
	        }
	      }
	    }

	    if (!removes.isEmpty())
	    {
	      List<DynamicObject> afterObjs=new ArrayList<>();
	      for (DynamicObject dataEntity :mainArgs.getDataEntities()) {
	        if (!removes.contains(dataEntity))
	        {
	          afterObjs.add(dataEntity);
	        }
	      }
	      mainArgs.setDataEntities(afterObjs.toArray(new DynamicObject[afterObjs.size()]));
	    }
	  }

	  @Override
	  public void fireEndOperationTransaction(EndOperationTransactionArgs mainArgs)
	  {
	    if (this.plugIns.isEmpty()) {
	      return;
	    }
	    // Unlike before and begin, nothing a plug-in changes in its arguments is read back here,
	    // so removes stays empty and the main rows are not narrowed.
	    Set<DynamicObject> dataEntities = new HashSet<>(Arrays.asList(mainArgs.getDataEntities()));
	    Set<DynamicObject> removes=new HashSet<>();
	    
	    for (IOperationServicePlugIn plugin : this.plugIns)
	    {
	      // The log entry starts before the check on validExtendedDataRows, so a skipped plug-in
	      // still logs a quick entry, which the timing check below then removes.
	      if ((isSplitPage()) && (!plugin.isSupportSplitPageMode()))
	        continue;
	      long beginTime = System.currentTimeMillis();
	      
	      String mothedName = plugin.getClass().getName() + ".endOperationTransaction()";
	      getOperateLog().beginMothed(mothedName, null);
	      
	      if (this.validExtendedDataRows.get(plugin) != null) {
	        DynamicObject[] bills = getRuleDataEntity(plugin,dataEntities,removes);
	        EndOperationTransactionArgs args = new EndOperationTransactionArgs(mainArgs.getOperationKey(), bills);
	        try (TraceSpan span = Tracer.create("opbizrule", String.format("%s.endOperationTransaction", plugin.getClass().getName()))) {
	        	plugin.endOperationTransaction(args);
	        }
	      }

	      long costTime = System.currentTimeMillis() - beginTime;
	      if (costTime > 10L) {

	         getOperateLog().endMothed(mothedName, null);
	      } else {
	         getOperateLog().removeMothed(mothedName);
	      } 
	    }
	  }
	  
	  @Override
	  public void fireRollbackOperation(RollbackOperationArgs mainArgs)
	  {

		  if (this.plugIns.isEmpty()) {
		      return;
		    }
		    // Rollback reads the public dataEntitys field and, unlike the other events, does no
		    // timing or operate logging.
		    Set<DynamicObject> dataEntities = new HashSet<>(Arrays.asList(mainArgs.dataEntitys));
		    Set<DynamicObject> removes=new HashSet<>();
			    
		    for (IOperationServicePlugIn plugin : this.plugIns) {
			    
		      if ((isSplitPage()) && (!plugin.isSupportSplitPageMode()))
		          continue;
		      if (this.validExtendedDataRows.get(plugin)==null)
		 	    	continue;
			    
		      DynamicObject[] objs=getRuleDataEntity(plugin,dataEntities,removes);
			    
		      RollbackOperationArgs args = new RollbackOperationArgs(objs);
		      
	          try (TraceSpan span = Tracer.create("opbizrule", String.format("%s.rollbackOperation", plugin.getClass().getName()))) {
	        	  
	    		  plugin.rollbackOperation(args);
	          }
		    }
	  }
	  
	  @Override
	  public void fireAfterExecuteOperationTransaction(AfterOperationArgs mainArgs)
	  {
	    if (this.plugIns.isEmpty()) {
	      return;
	    }
	    Set<DynamicObject> dataEntities = new HashSet<>(Arrays.asList(mainArgs.getDataEntities()));
	    Set<DynamicObject> removes=new HashSet<>();
	    
	    for (IOperationServicePlugIn plugin : this.plugIns)
	    {
	      if ((isSplitPage()) && (!plugin.isSupportSplitPageMode()))
	        continue;
	      long beginTime = System.currentTimeMillis();

	      String mothedName = plugin.getClass().getName() + ".afterExecuteOperationTransaction()";
	      getOperateLog().beginMothed(mothedName, null);
	      
	      if (this.validExtendedDataRows.get(plugin) != null) {
	        DynamicObject[] bills = getRuleDataEntity(plugin,dataEntities,removes);
	        // Each plug-in sees the main selected rows unchanged, but its data entities are
	        // limited to its own rule's rows.
	        AfterOperationArgs args = new AfterOperationArgs(mainArgs.getOperationKey(), mainArgs.getSelectedRows());
	        args.setDataEntities(bills);
	        
	        try (TraceSpan span = Tracer.create("opbizrule", String.format("%s.afterExecuteOperationTransaction", plugin.getClass().getName()))) {
	        	 plugin.afterExecuteOperationTransaction(args);
	        }
	      }
	      
	      
	      long costTime = System.currentTimeMillis() - beginTime;
	      if (costTime > 10L) {
	   
	         getOperateLog().endMothed(mothedName, null);
	      } else {
	         getOperateLog().removeMothed(mothedName);
	      } 
	     
	    }
	  }
	  
	  /**
	   * Gives the rows a rule applies to, in input order, leaving out rows already in removes. A
	   * blank precondition accepts every remaining row. Otherwise the expression is evaluated once
	   * per row and must return a Boolean. Example: rows A, B and C, B already removed,
	   * precondition true only for C: the result is [C].
	   */
	  private List<ExtendedDataEntity> filterRuleDataEntity(RowDataModel rowModel,OpBizRule rule,List<ExtendedDataEntity> dataEntities,Set<ExtendedDataEntity> removes)
	  {
		    List<ExtendedDataEntity> currRuleBills = new ArrayList<>();
		    if (StringUtils.isBlank(rule.getPrecondition()))
		    {
		      for (ExtendedDataEntity dataEntity : dataEntities) {
		        if (!removes.contains(dataEntity)) {
		          currRuleBills.add(dataEntity);
		        }
		      }
		    }
		    else {
		      // The parsed parameter is built once and reused by moving its active row.
		      ExpressionParameter calcParameter = new ExpressionParameter(rule.getPrecondition(), rowModel, this.funcLib);
		      for (ExtendedDataEntity dataEntity : dataEntities)
		      {
		        if (removes.contains(dataEntity)) {
		          continue;
		        }
		        calcParameter.setActiveRow(dataEntity.getDataEntity());
		        boolean pass = ((Boolean)CalcExprParser.getExpressionValue(calcParameter)).booleanValue();
		        if (pass) {
		          currRuleBills.add(dataEntity);
		        }
		      }
		    }
		    return currRuleBills;
	  }
	  
	  /**
	   * Returns the plug-in's stored rows that are still in the current set and not removed, in
	   * stored order. Example: stored [A, B, C], current {A, C}, removes {C}: the result is [A].
	   */
	  private DynamicObject[] getRuleDataEntity(IOperationServicePlugIn plugin,Set<DynamicObject> dataEntities,Set<DynamicObject> removes)
	  {
		    List<ExtendedDataEntity> beforeList = this.validExtendedDataRows.get(plugin);
		    List<DynamicObject> afterList = new ArrayList<>();
		    // A plug-in with no stored list would throw here, which is why every caller checks the
		    // map entry first.
		    for (ExtendedDataEntity dataEntity : beforeList) {
		      if ((dataEntities.contains(dataEntity.getDataEntity())) && (!removes.contains(dataEntity.getDataEntity()))) {
		        afterList.add(dataEntity.getDataEntity());
		      }
		    }
		    return afterList.toArray(new DynamicObject[afterList.size()]);
	  }
	
}
