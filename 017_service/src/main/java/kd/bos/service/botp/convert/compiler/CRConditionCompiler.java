/*
 * Compiles a conversion rule's execution condition into boolean value executors and checks source
 * rows against it, given either as a DynamicObject or as a Row. The condition has three parts: the
 * grid filter condition, a free expression, and caller-supplied custom filters or expression.
 * compile must run before executeCondition or getDependEntityType. It builds the executors, the
 * QFilter, the description, the joined full expression and the variable list. compileSubCondition
 * splits the same condition into separately compiled sub-compilers so that buildFailMessage can
 * name the first part that failed. splitFilterRows does this splitting, breaking filter rows at
 * top-level bracket groups that are joined by AND.
 */
package kd.bos.service.botp.convert.compiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.LogicOperate;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;
import kd.bos.service.TimeService;
import kd.bos.service.botp.convert.SingleRuleContext;
import kd.bos.service.botp.convert.getvaluemode.GetConditionValue;
import kd.bos.service.botp.convert.getvaluemode.GetConstValue;
import kd.bos.service.botp.convert.getvaluemode.IGetValueMode;
import kd.bos.service.botp.convert.var.IVariableMode;
import kd.bos.service.botp.convert.var.SourceFieldVariable;
import kd.bos.servicehelper.user.UserService;

public class CRConditionCompiler {
	/**
	 * Used with the two keys below as the default text for ResManager.loadKDString; the %s
	 * receives a description or an expression in every fail message.
	 */
	private static final String MISMATCH_CONDITION = "不符合条件： %s ";
	private static final String RUN_DATA_CONDITION_ACTION_2 = "RunDataConditionAction_2";
	private static final String BOS_MSERVICE_OPERATION = "bos-mservice-operation";
	/** 转换规则单据头执行条件定义 */
	private CRCondition crCondition;
	/** 网格转换的条件转换成过滤条件 */
	private List<QFilter> gridQFilters = new ArrayList<QFilter>();
	/** 网格转换的过滤条件执行器 */
	private IGetValueMode gridFilterExecuter;
	/** 网格转换的表达式条件，必须满足表达式 */
	private IGetValueMode expressionExecuter;
	/** 第三方接口的条件转QFILTER **/
	private List<QFilter> custQFilters = new ArrayList<QFilter>();
	/** 第三方接口的表达式，必须满足表达式 */
	private String custFilterExpression;
	/** 第三方接口表达式执行器 **/
	private IGetValueMode custExpressionExecuter;
	/** 第三方接口的过滤说明 */
	private String custFilterDesc;
	/** 子条件定义 */
	private List<CRConditionCompiler> subCondCompilers = new ArrayList<CRConditionCompiler>();
	/** 说明 */
	private String description;
	/** 完整的表达式 */
	private String fullExpression;
	/** 所有变量定义 */
	private List<IVariableMode> vars = new ArrayList<IVariableMode>();

	public CRConditionCompiler(CRCondition crCondition) {
		this.crCondition = crCondition;
	}

	/**
	 * With no CRCondition, compile sets the grid and expression executors to constant true, so
	 * only the custom expression is evaluated. A null list is kept as the empty list. Inside this
	 * class the custom QFilters are only stored and passed on to a sub-compiler; no executor reads
	 * them.
	 */
	public CRConditionCompiler(List<QFilter> custQFilters, String custFilterExpression, String custFilterDesc) {
		if (custQFilters != null)
			this.custQFilters.addAll(custQFilters);
		this.custFilterExpression = custFilterExpression;
		this.custFilterDesc = custFilterDesc;
	}

	public CRConditionCompiler(CRCondition crCondition, List<QFilter> custQFilters, String custFilterExpression,
			String custFilterDesc) {
		this.crCondition = crCondition;
		if (custQFilters != null)
			this.custQFilters.addAll(custQFilters);
		this.custFilterExpression = custFilterExpression;
		this.custFilterDesc = custFilterDesc;
	}

	public CRCondition getCRCondition() {
		return crCondition;
	}

	public String getDescription() {
		return description;
	}

	public String getFullExpression() {
		return fullExpression;
	}

	public List<QFilter> getGridQFilters() {
		return gridQFilters;
	}

	public IGetValueMode getGridFilterExecuter() {
		return gridFilterExecuter;
	}

	public IGetValueMode getExpressionExecuter() {
		return expressionExecuter;
	}

	public List<QFilter> getCustQFilters() {
		return custQFilters;
	}

	public String getCustFilterDesc() {
		return custFilterDesc;
	}

	public void setCustFilterDesc(String custFilterDesc) {
		this.custFilterDesc = custFilterDesc;
	}

	public String getCustFilterExpression() {
		return custFilterExpression;
	}

	public IGetValueMode getCustExpressionExecuter() {
		return custExpressionExecuter;
	}

	public List<CRConditionCompiler> getSubCondCompilers() {
		return subCondCompilers;
	}

	public List<IVariableMode> getVars() {
		return vars;
	}

	/** 用变量回溯依赖的源单数据实体 */
	public EntityType getDependEntityType(SingleRuleContext ruleContext) {
		// 初始值为主实体
		Object sourceMainType = ruleContext.getContext().getSourceMainType();
		// vars is filled by compile, so before compile this loop does nothing and the main type is
		// returned.
		for (IVariableMode var : vars) {
			if (var instanceof SourceFieldVariable) {
				// 看变量的来源是否属于单据体
				IDataEntityType fldParentType = ((SourceFieldVariable) var).getSourceField().getParent();
				// Any subentry field replaces the current type, so the last subentry field seen
				// wins. An entry field replaces it only while it is still the bill type, so the
				// first entry found stays even if a later field sits on another entry.
				if (fldParentType instanceof SubEntryType) {
					sourceMainType = (SubEntryType) fldParentType;
				} else if (fldParentType instanceof EntryType && sourceMainType instanceof BillEntityType) {
					sourceMainType = (EntryType) fldParentType;
				}
			}
		}
		// The result may be the main type, an entry or a subentry, cast to EntityType.
		return (EntityType) sourceMainType;
	}

	/** 编译 */
	public void compile(SingleRuleContext ruleContext) {
		// 过滤条件的说明
		String gridFilterDesc = null;
		// Collects each non-blank script and expression; they are joined into fullExpression for
		// use in fail messages.
		List<String> exps = new ArrayList<>();
		// A missing condition or missing part compiles to constant true, so executeCondition still
		// passes for that part.
		if (crCondition == null) {
			this.gridFilterExecuter = new GetConstValue(true);
			this.expressionExecuter = new GetConstValue(true);
		} else {
			FilterCondition filterCondition = crCondition.getFilterCondition();
			// 过滤条件
			if (filterCondition == null) {
				this.gridFilterExecuter = new GetConstValue(true);
			} else {
				FilterBuilder filterBuilder = new FilterBuilder(ruleContext.getContext().getSourceMainType(),
						filterCondition);
				// 设置时间服务
				TimeService timeService = new TimeService();
				filterBuilder.setTimeService(timeService);
				// 设置用户服务
				UserService userService = new UserService();
				filterBuilder.setUserService(userService);
				// The QFilter is rebuilt and the list cleared first, so it holds exactly one
				// filter per compile of a filter condition.
				filterBuilder.buildFilter(false);
				this.gridQFilters.clear();
				this.gridQFilters.add(filterBuilder.getQFilter());
				// 脚本
				String[] filterScripts = filterBuilder.buildFilterScript();
				String gridFilterString = filterScripts[0];
				if (StringUtils.isNotBlank(gridFilterString)) {
					this.gridFilterExecuter = new GetConditionValue(ruleContext, gridFilterString);
					exps.add(gridFilterString);
				} else {
					this.gridFilterExecuter = new GetConstValue(true);
				}
				gridFilterDesc = filterScripts[1];
			}
			// 表达式条件
			if (StringUtils.isBlank(crCondition.getExpression())) {
				this.expressionExecuter = new GetConstValue(true);
			} else {
				this.expressionExecuter = new GetConditionValue(ruleContext, crCondition.getExpression());
				exps.add(crCondition.getExpression());
			}
		}

		if (StringUtils.isNotBlank(custFilterExpression)) {
			this.custExpressionExecuter = new GetConditionValue(ruleContext, custFilterExpression);
			exps.add(custFilterExpression);
		} else {
			this.custExpressionExecuter = new GetConstValue(true);
		}
		// The rule's description wins; otherwise the filter-script description is used, which
		// stays null when there is no filter condition.
		if (crCondition != null && StringUtils.isNotBlank(crCondition.getDescription().toString())) {
			this.description = crCondition.getDescription().toString();
		} else {
			this.description = gridFilterDesc;
		}
		// For example, grid script "a > 1" and expression "b == 2" give "a > 1 and b == 2"; with
		// no parts it is the join of an empty array.
		this.fullExpression = StringUtils.join(exps.toArray(), " and ");

		// 变量依赖
		vars.addAll(gridFilterExecuter.getVars());
		vars.addAll(expressionExecuter.getVars());
		vars.addAll(custExpressionExecuter.getVars());
	}

	public void compileSubCondition(SingleRuleContext ruleContext) {
		// Returns before the custom-filter step as well, so a compiler built without a CRCondition
		// gets no sub-compilers.
		if (crCondition == null) {
			return;
		}

		if (crCondition.getFilterCondition() != null && !crCondition.getFilterCondition().getFilterRow().isEmpty()) {
			// 复制一份，避免修改原对象造成影响
			String str = SerializationUtils.toJsonString(crCondition.getFilterCondition());
			FilterCondition copyFilter = SerializationUtils.fromJsonString(str, FilterCondition.class);

			List<List<SimpleFilterRow>> rowGroups = splitFilterRows(copyFilter.getFilterRow());
			// Each AND-separable row group becomes its own compiler holding only a filter
			// condition, so a failing group can be reported by itself.
			for (List<SimpleFilterRow> rows : rowGroups) {
				FilterCondition filterCondition = new FilterCondition();
				filterCondition.setFilterRow(rows);
				CRCondition subCondition = new CRCondition();
				subCondition.setFilterCondition(filterCondition);
				CRConditionCompiler subCondCompiler = new CRConditionCompiler(subCondition);
				subCondCompiler.compile(ruleContext);
				this.subCondCompilers.add(subCondCompiler);
			}
		}
		if (StringUtils.isNotBlank(crCondition.getExpression())) {
			CRCondition subCondition = new CRCondition();
			// The rule's description is copied along so this sub-compiler's description is the
			// rule's own text rather than null.
			subCondition.setExpression(crCondition.getExpression());
			subCondition.setDescription(crCondition.getDescription());
			CRConditionCompiler subCondCompiler = new CRConditionCompiler(subCondition);
			subCondCompiler.compile(ruleContext);
			this.subCondCompilers.add(subCondCompiler);
		}

		// Custom QFilters and expression are grouped into one sub-compiler, which keeps
		// custFilterDesc for the fail message.
		if (!custQFilters.isEmpty() || StringUtils.isNotBlank(custFilterExpression)) {
			CRConditionCompiler subCondCompiler = new CRConditionCompiler(custQFilters, custFilterExpression,
					custFilterDesc);
			subCondCompiler.compile(ruleContext);
			this.subCondCompilers.add(subCondCompiler);
		}
	}

	/**
	 * 执行条件判断是否满足
	 */
	public boolean executeCondition(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow) {
		// The parts are ANDed in order grid, expression, custom, and evaluation stops at the first
		// false. Each executor's value is cast to Boolean.
		return (Boolean) gridFilterExecuter.getValue(fldProperties, sourceRow)
				&& (Boolean) expressionExecuter.getValue(fldProperties, sourceRow)
				&& (Boolean) custExpressionExecuter.getValue(fldProperties, sourceRow);
	}

	/**
	 * 执行条件判断是否满足
	 */
	public boolean executeCondition(Map<String, String> fldAlias, Row row) {
		// Same check as the DynamicObject overload, with fields resolved through aliases on a
		// query Row.
		return (Boolean) gridFilterExecuter.getValue(fldAlias, row)
				&& (Boolean) expressionExecuter.getValue(fldAlias, row)
				&& (Boolean) custExpressionExecuter.getValue(fldAlias, row);
	}

	/**
	 * 构建不满足条件的提示
	 * 
	 * @param outFormula
	 *            是否对外输出公式
	 */
	public String buildFailMessage(Map<String, DynamicProperty> fldProperties, DynamicObject sourceRow,
			boolean outFormula) {
		String failMessage = null;
		CRConditionCompiler subCondition = null;
		// Sub-compilers are checked in creation order: filter groups, then the expression, then
		// the custom part. The first failure is reported.
		for (CRConditionCompiler condition : getSubCondCompilers()) {
			if (!condition.executeCondition(fldProperties, sourceRow)) {
				subCondition = condition;
				break;
			}
		}
		if (subCondition != null) {
			// For a readable message, the custom description comes first (only the custom
			// sub-compiler has one), then this rule's description, then the sub-compiler's own
			// description.
			if (!outFormula) {
				if (StringUtils.isNotBlank(subCondition.getCustFilterDesc())) {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), subCondition.getCustFilterDesc());
				} else if (crCondition != null && crCondition.getDescription() != null
						&& StringUtils.isNotBlank(crCondition.getDescription().toString())) {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), getDescription());
				} else {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), subCondition.getDescription());
				}
			}
			// When a formula is wanted, or no description text was found, the failing part's
			// expression is shown instead.
			if (StringUtils.isBlank(failMessage)) {
				failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
						BOS_MSERVICE_OPERATION), subCondition.getFullExpression());
			}
		}
		// Reached when no sub-compiler failed, including when compileSubCondition was never run.
		// The whole condition is then checked, and null is returned if it passes.
		if (failMessage == null) {
			if (!executeCondition(fldProperties, sourceRow)) {
				failMessage = String.format(
						ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2, BOS_MSERVICE_OPERATION),
						getFullExpression());
			}
		}
		return failMessage;
	}

	/**
	 * 构建不满足条件的提示
	 * 
	 * @param outFormula
	 *            是否对外输出公式
	 */
	public String buildFailMessage(Map<String, String> fldAlias, Row row, boolean outFormula) {
		// Mirrors the DynamicObject overload step for step; a change to one should be made to
		// both.
		String failMessage = null;
		CRConditionCompiler subCondition = null;
		for (CRConditionCompiler condition : getSubCondCompilers()) {
			if (!condition.executeCondition(fldAlias, row)) {
				subCondition = condition;
				break;
			}
		}
		if (subCondition != null) {
			if (!outFormula) {
				if (StringUtils.isNotBlank(subCondition.getCustFilterDesc())) {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), subCondition.getCustFilterDesc());
				} else if (crCondition != null && crCondition.getDescription() != null
						&& StringUtils.isNotBlank(crCondition.getDescription().toString())) {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), getDescription());
				} else {
					failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
							BOS_MSERVICE_OPERATION), subCondition.getDescription());
				}
			}
			if (StringUtils.isBlank(failMessage)) {
				failMessage = String.format(ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2,
						BOS_MSERVICE_OPERATION), subCondition.getFullExpression());
			}
		}
		if (failMessage == null) {
			if (!executeCondition(fldAlias, row)) {
				failMessage = String.format(
						ResManager.loadKDString(MISMATCH_CONDITION, RUN_DATA_CONDITION_ACTION_2, BOS_MSERVICE_OPERATION),
						getFullExpression());
			}
		}
		return failMessage;
	}

	/**
	 * 拆分条件行
	 */
	private List<List<SimpleFilterRow>> splitFilterRows(List<SimpleFilterRow> rows) {
		// Example: r1 "(" a=1 ")" AND, r2 "(" b=2 OR, r3 c=3 ")". splitByBracket gives [r1] and
		// [r2,r3]. They are joined by AND, so each is split again. [r1] has one row and is kept.
		// For [r2,r3], one outer bracket pair is removed and the rows are re-split into [r2] and
		// [r3]; these are joined by OR, so [r2,r3] is kept whole. The result is [[r1],[r2,r3]].
		List<List<SimpleFilterRow>> lstGroup = new ArrayList<List<SimpleFilterRow>>();
		if (rows == null || rows.isEmpty())
			return lstGroup;
		// A single row is returned unsplit, with its brackets left as they are.
		if (rows.size() == 1) {
			lstGroup.add(rows);
			return lstGroup;
		}

		lstGroup = splitByBracket(rows);

		if (lstGroup.isEmpty()) {
			return lstGroup;
		}

		// 如果只有一组，去掉第一组的第一个左括号，和，最后一组最后一个右括号，，再次拆分
		if (lstGroup.size() == 1) {
			// 括号长度至少大于等于1，至少剩一个左括号
			String leftBracket = rows.get(0).getLeftBracket().replace(" ", "");
			String rightBracket = rows.get(rows.size() - 1).getRightBracket().replace(" ", "");
			rows.get(0).setLeftBracket(leftBracket.substring(1));
			rows.get(rows.size() - 1).setRightBracket(rightBracket.substring(1));
			lstGroup = splitFilterRows(rows);
		}
		// 如果每组的左右括号正常，则分别按每组脱开括号
		if (lstGroup.size() > 1) {
			// When any adjacent groups are joined by OR, the parts cannot be checked separately,
			// so all rows stay as one group.
			boolean hadOr = isJoinByOr(lstGroup);
			if (hadOr) {
				// 说明有连接条件是用OR，不需要再拆分
				lstGroup = new ArrayList<List<SimpleFilterRow>>();
				lstGroup.add(rows);
			} else {
				// 说明没有用OR连接，可以继续拆分，每组分别再次拆分
				List<List<SimpleFilterRow>> tmpGroup = new ArrayList<List<SimpleFilterRow>>();
				tmpGroup.addAll(lstGroup);
				lstGroup.clear();
				// Without OR, each group is split recursively, so nested AND groups end up as
				// separate entries.
				for (List<SimpleFilterRow> group : tmpGroup) {
					List<List<SimpleFilterRow>> subListGroup = splitFilterRows(group);
					lstGroup.addAll(subListGroup);
				}
			}
		}

		return lstGroup;
	}

	/**
	 * 按括号将条件行拆分为若干组，每组的左右括号应该配平
	 */
	private List<List<SimpleFilterRow>> splitByBracket(List<SimpleFilterRow> rows) {
		// 按括号
		List<List<SimpleFilterRow>> lstGroup = new ArrayList<List<SimpleFilterRow>>();
		// Running count of open brackets: each row adds its left bracket characters and subtracts
		// its right ones, after spaces are removed.
		int totalLeftBracket = 0;
		List<SimpleFilterRow> groupDetail = new ArrayList<SimpleFilterRow>();
		for (SimpleFilterRow row : rows) {

			int currLeftBracket = row.getLeftBracket().replace(" ", "").length();
			int currRightBracket = row.getRightBracket().replace(" ", "").length();
			// 每行的左右括号
			totalLeftBracket = totalLeftBracket + currLeftBracket - currRightBracket;
			// 在一个括号组中，需要继续收集
			if (totalLeftBracket > 0) {
				groupDetail.add(row);
				continue;
			}
			// 说明该组括号结束，需要开始下一组
			groupDetail.add(row);
			lstGroup.add(groupDetail);

			groupDetail = new ArrayList<SimpleFilterRow>();
		}
		// Rows left in an unclosed group are still returned as a final group.
		if (!groupDetail.isEmpty())
			lstGroup.add(groupDetail);
		return lstGroup;
	}

	/**
	 * 判断组的对象之间是用OR连接，如果是就不需要按组，再拆分
	 */
	private boolean isJoinByOr(List<List<SimpleFilterRow>> lstGroup) {
		boolean hadOr = false;
		// 找到每组的链接
		for (int i = 0; i < lstGroup.size() - 1; i++) {
			List<SimpleFilterRow> group = lstGroup.get(i);
			// 取最后一行的链接方式
			String logic = group.get(group.size() - 1).getLogic();
			// OR is recognised either as the numeric value of LogicOperate.OR in string form or as
			// its enum name in any letter case.
			if (StringUtils.equals(logic, String.valueOf(LogicOperate.OR.getValue()))
					|| StringUtils.equalsIgnoreCase(logic, LogicOperate.OR.toString())) {
				hadOr = true;
				break;
			}
		}
		return hadOr;
	}
}
