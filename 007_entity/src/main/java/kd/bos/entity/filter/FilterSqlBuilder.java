/*
 * Turns the ordered rows of a FilterObject into one FilterResult holding two condition strings
 * plus the rows' QFilters. The public buildFilter copies the rows, and getFilterResult drops rows
 * with no field (and, on request, rows missing required input) and numbers them.
 * popQueueFilterResult then walks the rows, collecting those inside brackets in a side deque, and
 * folds them through an AND accumulator and OR deques by way of getCondition,
 * joinAndOrFilterResult and pollOrFilterResults. A net bracket count is kept across the walk, and
 * any imbalance raises KDBizException. Finally, trailing connectives and a leading or trailing AND
 * are cut from the strings.
 */
package kd.bos.entity.filter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class FilterSqlBuilder {

	ITimeService timeService;
	IUserService userService;

	/**
	 * @param timeService
	 *            the timeService to set
	 *            目前还用不上这个timeService
	 */
	@Deprecated
	public void setTimeService(ITimeService timeService) {
		this.timeService = timeService;
	}

	/**
	 * @param userService
	 *            the userService to set
	 */
	public void setUserService(IUserService userService) {
		this.userService = userService;
	}

	/**
	 * 获取实际的括号数量
	 * 
	 * @param filterRow
	 * @return 当前行的filter的括号数量。
	 *         1. 当前括号为左括号时，括号数量加+1；
	 *         2. 当前括号为右括号时，括号数量加-1；
     *         3. 括号左右皆有时，计算总的括号数量，左括号加+1，右括号加-1。
	 */
	private int countBracket(FilterRow filterRow) {
		// Spaces are stripped, so every remaining character counts as one bracket: left "( (" and
		// right ")" give 2 - 1 = 1. A null or empty side adds nothing.
		int count = 0;
		if (!StringUtils.isEmpty(filterRow.getLeftBracket()))
		    //去掉括号的空格，然后获取实际括号的数量。
			count += filterRow.getLeftBracket().replace(" ", "").length();
		if (!StringUtils.isEmpty(filterRow.getRightBracket()))
			count -= filterRow.getRightBracket().replace(" ", "").length();
		return count;
	}

	/**
	 * Wraps each of the row's two condition groups with its brackets and trailing logic word. A
	 * blank group stays "", so it adds no text when results are combined. For left "(", group "a =
	 * 1" and an empty right bracket, slot 0 becomes " ( a = 1  " followed by the logic's toString
	 * form; slot 1 uses the logic's getName form instead.
	 */
	private FilterResult makeCondition(FilterRow filterRow) {
		String[] strSql = new String[] { "", "" };
		FilterResult sourceResult = filterRow.getFilterResult();
		if (StringUtils.isNotBlank(sourceResult.getFilterGroup()[0])) {
			strSql[0] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), sourceResult.getFilterGroup()[0],
					filterRow.getRightBracket(),filterRow.getLogic().toString());
		}
		if (StringUtils.isNotBlank(sourceResult.getFilterGroup()[1])) {
			strSql[1] = String.format(" %s %s %s %s", filterRow.getLeftBracket(), sourceResult.getFilterGroup()[1],
					filterRow.getRightBracket(), filterRow.getLogic().getName());
		}
		//构造带括号和逻辑符的条件结果
		FilterResult filterResult = new FilterResult(strSql, sourceResult.getQFilter(), sourceResult.getQFilters());
		// The empty flag is carried over so that the isNotEmpty checks further on can skip rows
		// that yield no condition.
		filterResult.setEmpty(sourceResult.isEmpty());
		return filterResult;
	}

	/**
	 * 本地缓存一下
	 */
	private Map<String, QFilter> cachedBasedataFieldIdQFilter = new HashMap<>();

	/**
	 * 把基础资料的名称字段替换为id：先按原条件查询基础资料的主键，再用主键构造过滤条件。
	 * @param qFilter
	 * @param filterField
	 * @return
	 */
	private QFilter replaceBasedataFieldWithId(QFilter qFilter, FilterField filterField) {
		// A hit returns the filter built earlier for an equal toString, with no query.
		if (cachedBasedataFieldIdQFilter.containsKey(qFilter.toString()))
			return cachedBasedataFieldIdQFilter.get(qFilter.toString());

		// The cast requires the source property to be a BasedataProp; any other type throws
		// ClassCastException.
		BasedataProp basedataProp = (BasedataProp) filterField.getSrcFieldProp();
		//获取基础资料的MainEntityType
		IDataEntityType complexType = basedataProp.getComplexType();
		ORM orm = ORM.create();
		orm.setDataEntityType(complexType.getName(), complexType);
		//获取最大数量
		String maxRowStr = System.getProperty("bos.billlist.maxRowCount", "100000");
		// The row limit comes from the bos.billlist.maxRowCount system property, default 100000. A
		// non-numeric value makes parseInt throw NumberFormatException.
		int maxrowcount = Integer.parseInt(maxRowStr);
		//获取基础数据的主键
		String pkFldName = complexType.getPrimaryKey().getName();
		List<Object> pkObjects = new ArrayList<>();
		// 按原条件查询主键，最多取maxrowcount行
		try (DataSet dataSet = orm.queryDataSet("FilterSqlBuilder." + complexType.getName(), complexType.getName(),
				pkFldName,
				new QFilter[] {
						new QFilter(filterField.getFieldProp().getName(), qFilter.getCP(), qFilter.getValue()) },
				"", maxrowcount)) {
			if (!dataSet.isEmpty()) {
				while (dataSet.hasNext()) {
					Object id = dataSet.next().get(pkFldName);
					pkObjects.add(id);
				}
			}
		}
		//获取主键数量，如果数量为0或者大于1，那么key的方式为in，
		//否则为等于。
		int length = pkObjects.size();
		// The new filter targets the source property's ORM full name with the collected keys: keys
		// [7] give "= 7", keys [7, 9] give "in" with both, and no keys give "in" with an empty
		// list.
		QFilter qFilter2 = new QFilter(FilterField.buildPropORMFullName(filterField.getSrcFieldProp()),
				length == 1 ? "=" : "in", length == 1 ? pkObjects.get(0) : pkObjects);
		cachedBasedataFieldIdQFilter.put(qFilter.toString(), qFilter2);
		return qFilter2;
	}

	/**
	 * Turns one row into the unit the merge methods work on: the bracketed text from
	 * makeCondition, the row's logic as the connective that follows it, and its net bracket count.
	 * For example, a row with "((" and no right bracket carries 2.
	 */
	private FilterResult getCondition(FilterRow filterRow, boolean returnSQL) {
		String[] strSql = new String[] { "", "" };
		//判定条件的 主要是获取构造查询条件构建器
		FilterResult filterResult2 = makeCondition(filterRow);
		String[] conditionResult = filterResult2.getFilterGroup();
		if (returnSQL) {
			strSql[0] = conditionResult[0];
			strSql[1] = conditionResult[1];
		} else {
			// Without SQL output, both slots hold the second group's text.
			strSql[0] = conditionResult[1];
			strSql[1] = conditionResult[1];
		}
		// 构造查询条件构建器
		FilterResult filterResult = new FilterResult(strSql, filterResult2.getQFilter(), filterResult2.getQFilters());
		// 设置or And
		filterResult.setLogicOperate(filterRow.getLogic());
		// 设置sql的括号
		filterResult.setCountOfBracket(countBracket(filterRow));
		//空白判定
		filterResult.setEmpty(filterResult2.isEmpty());

		return filterResult;
	}

	/**
	 * 解析minQueue中的过滤行，把合并结果放到orFilterResults尾部
	 * @param orFilterResults
	 * @param minQueue
	 * @param queue
	 * @param returnSQL
	 * @return 剩余的括号数量
	 */
	private int popMinQueueFilterResult(Deque<FilterResult> orFilterResults, Deque<FilterRow> minQueue,
			Queue<FilterRow> queue, boolean returnSQL) {
		// Consumes the side deque from its tail. If the last row closes a bracket,
		// parseRightToLeft takes rows back to the nearest opening bracket; otherwise
		// joinLeftFilterRows merges by the running bracket count and may pull more rows from the
		// main queue. Once a right bracket has been seen, isRerverseOrder stays true, so balanced
		// rows are then also taken from the tail.
		FilterResult andFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		andFilterResult.setLogicOperate(LogicOperate.AND);
		Deque<FilterRow> minStack = new LinkedList<>();
		Deque<FilterResult> thisOrFilterResults = new ArrayDeque<>();
		boolean isRerverseOrder = false;
		while (!minQueue.isEmpty()) {
			FilterRow filterRow = minQueue.peekLast();
			//出现了“)”右括号
			if (StringUtils.isNotEmpty(filterRow.getRightBracket())) {
				isRerverseOrder = true;
				//从最后开始出发进行右左转换
				andFilterResult = parseRightToLeft(minQueue, returnSQL, andFilterResult, minStack, thisOrFilterResults);
			} else {
				andFilterResult = joinLeftFilterRows(minQueue, queue, returnSQL, andFilterResult, thisOrFilterResults,
						isRerverseOrder);
			}
		}
		//把当前构造进行或连接，放入到当前的集合的队列尾部。
		orFilterResults.add(pollOrFilterResults(thisOrFilterResults));
		//返回括号数量
		return andFilterResult.getCountOfBracket();
	}

	//按括号数量继续合并过滤行
	private FilterResult joinLeftFilterRows(Deque<FilterRow> minQueue, Queue<FilterRow> queue, boolean returnSQL,
			FilterResult andFilterResult, Deque<FilterResult> thisOrFilterResults, boolean isReverseOrder) {
		// Chooses by the accumulator's bracket count. A positive count means a bracket is still
		// open and needs rows from the main queue; a negative count means the last side-deque row
		// must be merged in front; zero means the side deque is merged in order.
		FilterResult thisAndFilterResult = andFilterResult;
		// 查询括号数量
		if (thisAndFilterResult.getCountOfBracket() > 0) {
			// With a bracket still open and nothing left to read, the brackets cannot match, so
			// the mismatch error is raised instead of looping.
			if (thisAndFilterResult.getCountOfBracket() > 0 && queue.isEmpty())
				throw new KDBizException(BosErrorCode.filterSqlBuilder,
						ResManager.loadKDString("左括号与右括号不匹配，请重新设置！", "FilterSqlBuilder_0", "bos-entity-core", new Object[0]));

			//括号未闭合时，继续从queue中取行，直到括号闭合
			while ((thisAndFilterResult.getCountOfBracket() > 0) && !queue.isEmpty()) {
				// Rows read here bypass the side deque, and each one's count is added: counts 1
				// then -1 bring the total to 0 and end the loop.
				FilterRow filterRow = queue.poll();
				FilterResult thisCondition = getCondition(filterRow, returnSQL);
				thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, false);
			}
			//把Condition对象放到thisOrFilterResults中
			thisAndFilterResult = appendLeftFilterResult0(thisAndFilterResult, thisOrFilterResults);
		} else if (thisAndFilterResult.getCountOfBracket() < 0) {
			//括号数量小于0，取最后一个数据
			FilterRow filterRow = minQueue.removeLast();
			FilterResult thisCondition = getCondition(filterRow, returnSQL);
			// addFirst true swaps which side calls combineResult and uses the accumulator's logic,
			// because the row comes from the tail, before the rows already merged.
			thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, true);
			thisAndFilterResult = appendLeftFilterResult1(thisAndFilterResult, thisOrFilterResults);
		} else {
			//括号数量为0，按顺序合并剩余的行
			thisAndFilterResult = parseBlanceFilterRows(minQueue, returnSQL, thisOrFilterResults, isReverseOrder,
					thisAndFilterResult);
		}
		return thisAndFilterResult;
	}

	private FilterResult parseBlanceFilterRows(Deque<FilterRow> minQueue, boolean returnSQL,
			Deque<FilterResult> thisOrFilterResults, boolean isReverseOrder, FilterResult andFilterResult) {
		FilterResult thisAndFilterResult = andFilterResult;
		// Merges side-deque rows while the count stays balanced; a row that opens or closes a
		// bracket stops the loop after it is merged. In reverse order, rows come from the tail and
		// are merged with addFirst.
		while (thisAndFilterResult.getCountOfBracket() == 0 && !minQueue.isEmpty()) {
			FilterRow filterRow;
			if (isReverseOrder) {
				filterRow = minQueue.removeLast();
			} else {
				filterRow = minQueue.poll();
			}
			FilterResult thisCondition = getCondition(filterRow, returnSQL);
			thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult, isReverseOrder);
		}
		// In forward order, the accumulator is folded in through appendLeftFilterResult0, which
		// returns a fresh accumulator when balanced. In reverse order, the deque collapses to one
		// element in place and the accumulator is returned as it was.
		if (!isReverseOrder)
			thisAndFilterResult = appendLeftFilterResult0(thisAndFilterResult, thisOrFilterResults);
		else
			appendLeftFilterResult2(thisAndFilterResult, thisOrFilterResults);
		return thisAndFilterResult;
	}

	private FilterResult parseRightToLeft(Deque<FilterRow> minQueue, boolean returnSQL, FilterResult andFilterResult,
			Deque<FilterRow> minStack, Deque<FilterResult> thisOrFilterResults) {
		// Moves rows from the side deque's tail onto a stack until a row with a left bracket turns
		// up or the deque empties. Popping the stack then replays that bracket group in its
		// original left-to-right order. Only one group is handled per call; the caller loops for
		// the rest.
		FilterResult thisAndFilterResult = andFilterResult;
		while (!minQueue.isEmpty()) {
			FilterRow filterRow = minQueue.removeLast();
			minStack.push(filterRow);
			// 遇到左括号或取完所有行时，按入栈的逆序合并
			boolean hasLeftBracket = StringUtils.isNotEmpty(filterRow.getLeftBracket()) || minQueue.isEmpty();
			if (hasLeftBracket) {
				while (!minStack.isEmpty()) {
					filterRow = minStack.pop();
					FilterResult thisCondition = getCondition(filterRow, returnSQL);
					thisAndFilterResult = joinAndOrFilterResult(thisCondition, thisOrFilterResults, thisAndFilterResult,
							false);
					// After each row, a closed bracket or a balanced count folds the accumulator
					// into the OR deque. The accumulator survives only while a bracket remains
					// open.
					thisAndFilterResult = appendLeftFilterResult(thisAndFilterResult, thisOrFilterResults,
							StringUtils.isNotEmpty(filterRow.getRightBracket()));
				}
				break;
			}
		}
		return thisAndFilterResult;
	}

	/**
	 * Puts the accumulator ahead of the existing OR pieces and collapses them all into one
	 * element.
	 */
	private void appendLeftFilterResult2(FilterResult andFilterResult, Deque<FilterResult> orFilterResults) {
		orFilterResults.addFirst(andFilterResult);
		orFilterResults.push(pollOrFilterResults(orFilterResults));
	}

	/**
	 * Once the count is no longer positive, the accumulator goes first and the deque collapses to
	 * one element. The fresh result that is returned carries the count forward.
	 */
	private FilterResult appendLeftFilterResult1(FilterResult andFilterResult, Deque<FilterResult> orFilterResults) {
		if (andFilterResult.getCountOfBracket() <= 0) {
			orFilterResults.addFirst(andFilterResult);
			FilterResult thisAndFilterResult = joinPartFilterResults(orFilterResults);
			thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket());
			return thisAndFilterResult;
		} else {
			return andFilterResult;
		}
	}

	/**
	 * Works like appendLeftFilterResult1, but appends at the tail and skips an empty accumulator,
	 * so a row with no condition adds nothing.
	 */
	private FilterResult appendLeftFilterResult0(FilterResult andFilterResult, Deque<FilterResult> orFilterResults) {
		if (andFilterResult.getCountOfBracket() <= 0) {
			if (andFilterResult.isNotEmpty())
				orFilterResults.add(andFilterResult);
			FilterResult thisAndFilterResult = joinPartFilterResults(orFilterResults);
			thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket());
			return thisAndFilterResult;
		} else {
			return andFilterResult;
		}
	}

	private FilterResult appendLeftFilterResult(FilterResult andFilterResult, Deque<FilterResult> orFilterResults,
			boolean hasRightBracket) {
		FilterResult thisAndFilterResult;
		// With count 0 and no right bracket, the accumulator is folded and a fresh empty AND with
		// count 0 is returned. With count 1 and a right bracket, the fold still happens and the
		// fresh result keeps count 1.
		if (andFilterResult.getCountOfBracket() <= 0 || hasRightBracket) {
			if (andFilterResult.isNotEmpty())
				orFilterResults.add(andFilterResult);
			FilterResult filterResult = pollOrFilterResults(orFilterResults);
			orFilterResults.add(filterResult);
		}
		if (andFilterResult.getCountOfBracket() > 0 && !hasRightBracket) {
			thisAndFilterResult = andFilterResult;
		} else {
			thisAndFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
			thisAndFilterResult.setLogicOperate(LogicOperate.AND);
			thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket());
		}
		return thisAndFilterResult;
	}

	/**
	 * 把orFilterResults合并为一项，并返回一个新的空AND结果
	 * @param orFilterResults
	 */
	private FilterResult joinPartFilterResults(Deque<FilterResult> orFilterResults) {
		// When the deque is empty, its single remaining element is an empty AND result. No bracket
		// count is set on the returned result; callers copy one in.
		FilterResult thisAndFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		thisAndFilterResult.setLogicOperate(LogicOperate.AND);
		FilterResult polledFilterResult = pollOrFilterResults(orFilterResults);
		orFilterResults.add(polledFilterResult);
		return thisAndFilterResult;
	}

	/**
	 * 连接And Or的处理方式
	 * @param filterResult
	 * @param orFilterResults
	 * @param andFilterResult
	 * @param addFirst
	 * @return
	 */
	private FilterResult joinAndOrFilterResult(FilterResult filterResult, Deque<FilterResult> orFilterResults,
			FilterResult andFilterResult, boolean addFirst) {
		// A condition's logic is the connective written after it. AND rows merge straight into the
		// accumulator and the counts add up: accumulator 1 plus a row closing one bracket (-1)
		// gives 0. OR rows go to the OR deque. Any other logic returns the accumulator unchanged,
		// so that row's text and bracket count are dropped.
		FilterResult thisAndFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		thisAndFilterResult.setLogicOperate(LogicOperate.AND);
		//如果条件构造逻辑为"且"
		if (filterResult.getLogicOperate() == LogicOperate.AND) {
			if (addFirst) {
				//结合两个结果。
				thisAndFilterResult = andFilterResult.combineResult(filterResult, andFilterResult.getLogicOperate());
				thisAndFilterResult.setLogicOperate(andFilterResult.getLogicOperate());
			} else {
				thisAndFilterResult = filterResult.combineResult(andFilterResult, filterResult.getLogicOperate());
				thisAndFilterResult.setLogicOperate(filterResult.getLogicOperate());
			}

			thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket() + filterResult.getCountOfBracket());
		} else if (filterResult.getLogicOperate() == LogicOperate.OR) {
			// 都处理为或操作
			thisAndFilterResult = joinOrLogcOperateResult(filterResult, orFilterResults, andFilterResult, addFirst);
		} else {
			thisAndFilterResult = andFilterResult;
		}
		return thisAndFilterResult;
	}

	private FilterResult joinOrLogcOperateResult(FilterResult filterResult, Deque<FilterResult> orFilterResults,
			FilterResult andFilterResult, boolean addFirst) {

		// With pending AND text and addFirst, the accumulator and all OR pieces fold into one, and
		// the deque is rebuilt as the new condition followed by that fold, since a row taken from
		// the tail precedes them. Without addFirst, the condition absorbs the accumulator and is
		// appended.
		if (andFilterResult.isNotEmpty()) {
			if (addFirst) {
				orFilterResults.addFirst(andFilterResult);
				FilterResult oldOrFilterResult = pollOrFilterResults(orFilterResults);
				orFilterResults.clear();
				orFilterResults.add(filterResult);
				orFilterResults.add(oldOrFilterResult);

			} else {
				FilterResult thisAndFilterResult = filterResult.combineResult(andFilterResult, andFilterResult.getLogicOperate());
				thisAndFilterResult.setLogicOperate(filterResult.getLogicOperate());
				orFilterResults.add(thisAndFilterResult);
			}

		} else {
			// 如果没有需要合并的Filter，直接放入队列
			if (addFirst)
				orFilterResults.addFirst(filterResult);
			else
				orFilterResults.add(filterResult);
		}

		// The accumulator is reset to an empty AND whose count keeps the sum, so an open bracket
		// stays tracked across the OR.
		FilterResult thisAndFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		thisAndFilterResult.setLogicOperate(LogicOperate.AND);
		thisAndFilterResult.setCountOfBracket(andFilterResult.getCountOfBracket() + filterResult.getCountOfBracket());
		return thisAndFilterResult;
	}

	/**
	 * 解析过滤行队列，合并为一个过滤结果
	 * 
	 * @param queue
	 * @return
	 */
	private FilterResult popQueueFilterResult(Deque<FilterRow> queue, boolean returnSQL) {
		// Rows go into minQueue until a row closes a bracket; popMinQueueFilterResult then merges
		// them and its returned count is added to countOfBracket. A group whose running count
		// returns to 0 is folded into orFilterResults; partial groups wait in thisOrFilterResults
		// until then.
		FilterResult andFilterResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		andFilterResult.setLogicOperate(LogicOperate.AND);
		FilterResult preFilterResult = null;
		Deque<FilterResult> orFilterResults = new ArrayDeque<>();
		Deque<FilterResult> thisOrFilterResults = new ArrayDeque<>();
		Deque<FilterRow> minQueue = new ArrayDeque<>(10);

		FilterResult emptyResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		emptyResult.setLogicOperate(LogicOperate.AND);
		int countOfBracket = 0;
		boolean hasNoBracket = true;
		boolean isStartWithNoBracket = false;
		while (!queue.isEmpty()) {
			//获取当前filter row。
			FilterRow filterRow = queue.poll();

			//括号判定
			if (hasNoBracket) {
				isStartWithNoBracket = StringUtils.isEmpty(filterRow.getRightBracket())
						&& StringUtils.isEmpty(filterRow.getLeftBracket()) && minQueue.isEmpty();
				hasNoBracket = false;
			}
			//以无括号的行开始时，遇到左括号或AND行，先把之前积累的行合并，结果保存到preFilterResult
			if (isStartWithNoBracket && (StringUtils.isNotEmpty(filterRow.getLeftBracket()) || (filterRow.getLogic()== LogicOperate.AND) )
					&& !minQueue.isEmpty()) {
				isStartWithNoBracket = false;
				countOfBracket = countOfBracket + popMinQueueFilterResult(thisOrFilterResults, minQueue, queue,
						returnSQL);
				preFilterResult = pollOrFilterResults(thisOrFilterResults);
			}
			minQueue.add(filterRow);

			if (StringUtils.isNotEmpty(filterRow.getRightBracket())) {
				countOfBracket = countOfBracket + popMinQueueFilterResult(thisOrFilterResults, minQueue, queue,
						returnSQL);
				//如果等于0，说明括号为成对出现的。
				if (countOfBracket == 0) {
					orFilterResults.add(pollOrFilterResults(thisOrFilterResults));
					thisOrFilterResults.clear();
				}
			} else if (StringUtils.isNotEmpty(filterRow.getLeftBracket())) {
				// A left bracket while the running count is negative means a right bracket came
				// first, as in rows ")" then "(", so the mismatch is reported.
				if (countOfBracket < 0) {
					throw new KDBizException(BosErrorCode.filterSqlBuilder,
							ResManager.loadKDString("左括号与右括号不匹配，请重新设置！", "FilterSqlBuilder_0", "bos-entity-core", new Object[0]));
				}
			}
		}
		//处理括号队列中剩余的行
		if (!minQueue.isEmpty()) {
			// Rows after the last right bracket are merged straight into orFilterResults.
			countOfBracket = countOfBracket + popMinQueueFilterResult(orFilterResults, minQueue, queue, returnSQL);
		}
		//最后的and放在队列的尾部。
		while (!queue.isEmpty()) {
			if (StringUtils.isEmpty(queue.peek().getLeftBracket())) {
				FilterRow filterRow = queue.poll();
				FilterResult thisCondition = getCondition(filterRow, returnSQL);
				countOfBracket = countOfBracket + thisCondition.getCountOfBracket();

				andFilterResult = joinAndOrFilterResult(thisCondition, orFilterResults, andFilterResult, false);
			}

		}
		//把之前保存的结果放到前面
		if (preFilterResult != null) {

			// The later groups are folded first, so the leading bracketless rows end up ahead of
			// them.
			FilterResult filterResult = pollOrFilterResults(orFilterResults);
			orFilterResults.add(preFilterResult);
			orFilterResults.add(filterResult);
		}
		//最后得判定
		if (countOfBracket != 0) {
			throw new KDBizException(BosErrorCode.filterSqlBuilder,
					ResManager.loadKDString("左括号与右括号不匹配，请重新设置！", "FilterSqlBuilder_0", "bos-entity-core", new Object[0]));
		}
		
		return pollOrFilterResults(orFilterResults);
	}

	/**
	 * Folds the deque from head to tail into one result, starting from an empty AND. Each step
	 * combines the next piece with the running result using the previous piece's logic (AND for
	 * the first), because a row's logic is the connective after it. An empty deque yields an empty
	 * AND result.
	 */
	private FilterResult pollOrFilterResults(Deque<FilterResult> orFilterResults) {
		FilterResult pollResult = new FilterResult(new String[] { "", "" }, null, new ArrayList<>());
		pollResult.setLogicOperate(LogicOperate.AND);
		while (!orFilterResults.isEmpty()) {
			FilterResult fResult = orFilterResults.poll();
			pollResult = fResult.combineResult(pollResult, pollResult.getLogicOperate());
			pollResult.setLogicOperate(fResult.getLogicOperate());
		}
		orFilterResults.clear();
		return pollResult;
	}

	/**
	 * @param filterRows
	 * 获取filter得生成
	 * @param ignoreBlandValue
	 * @return
	 */
	private FilterResult getFilterResult(List<FilterRow> filterRows, boolean returnSQL, boolean ignoreBlandValue) {
		//初始化
		Deque<FilterRow> queue = new ArrayDeque<FilterRow>(10);
		//遍历当前的filtersRow,并且给每个row设置index.
		//每个index的设置值为当前下标得值。
		for (int i = 0; i < filterRows.size(); i++) {
			// Every non-null row gets its position in the original list, including rows skipped
			// below, so indexes keep matching that list.
			FilterRow filterRow = filterRows.get(i);
			if (filterRow != null)
				filterRow.setRowIndex(i);
			if (filterRow == null || filterRow.getFilterField() == null
					|| StringUtils.isEmpty(filterRow.getFilterField().getFieldName()))
				continue;
			if (ignoreBlandValue) {
				// With ignoreBlandValue, a row whose compare type needs input but whose value is
				// empty is left out.
				if (filterRow.getValue().isEmpty() && filterRow.getCompareType().isNeedInput())
					continue;
			}
			queue.add(filterRow);
		}
		return popQueueFilterResult(queue, returnSQL);
	}


	private FilterResult buildFilter(List<FilterRow> filterRows, boolean returnSQL, boolean ignoreBlandValue) {
		FilterResult filterResult = getFilterResult(filterRows, returnSQL, ignoreBlandValue);
		// Only slot 0 is trimmed here. Each suffix check runs once, in this order, so at most one
		// of each token is cut: "a = 1  OR" loses its trailing "OR".
		String strFilter = filterResult.getFilterGroup()[0].trim();
		if (strFilter.endsWith("AND"))
			strFilter = strFilter.substring(0, strFilter.length() - 3);
		if (strFilter.endsWith(LogicOperate.AND.getName()))
			strFilter = strFilter.substring(0, strFilter.length() - 2);
		if (strFilter.endsWith(LogicOperate.OR.getName()))
			strFilter = strFilter.substring(0, strFilter.length() - 2);
		if (strFilter.endsWith("NONE"))
			strFilter = strFilter.substring(0, strFilter.length() - 4);
		if (strFilter.endsWith("&&"))
			strFilter = strFilter.substring(0, strFilter.length() - 2);
		if (strFilter.endsWith("OR"))
			strFilter = strFilter.substring(0, strFilter.length() - 2);
		if (strFilter.endsWith("||"))
			strFilter = strFilter.substring(0, strFilter.length() - 2);
		filterResult.getFilterGroup()[0] = strFilter;
		return filterResult;
	}

	/**
	 * A leading " AND" is cut together with the character after it, so " AND a = 1" becomes "a =
	 * 1". A trailing "AND " is cut together with the character before it and the first character,
	 * so " a AND " becomes "a". For SQL output, non-blank text is wrapped in "( ... )".
	 */
	private String trimAnd(boolean returnSQL, String filter) {
		String filterTmp = filter;
		if (filterTmp.startsWith(" AND"))
			filterTmp = filterTmp.substring(5, filterTmp.length());
		if (filterTmp.endsWith("AND "))
			filterTmp = filterTmp.substring(1, filterTmp.length() - 5);
		if (returnSQL && StringUtils.isNotBlank(filterTmp)) {
			filterTmp = "( " + filterTmp + " )";
		}
		return filterTmp;
	}

	/*
	 * @param filterObj
	 * @param returnSQL
	 * @param ignoreBlandValue
	 * @return FilterResult
	 */
	public FilterResult buildFilter(FilterObject filterObj, boolean returnSQL, boolean ignoreBlandValue) {
		// Copies the rows into a new list and builds the result, then trims both slots with
		// trimAnd. It returns a new FilterResult with the same QFilters and empty flag. Slot 1
		// gets only trimAnd, not the trailing-connective trim.
		String[] strSql = new String[] { "", "" };
		List<FilterRow> filterRows = new ArrayList<>();
		filterRows.addAll(filterObj.getFilterRows());

		FilterResult rowsResult = buildFilter(filterRows, returnSQL, ignoreBlandValue);
		strSql[0] = trimAnd(returnSQL, rowsResult.getFilterGroup()[0]);
		strSql[1] = trimAnd(returnSQL, rowsResult.getFilterGroup()[1]);
		FilterResult filterResult = new FilterResult(strSql, rowsResult.getQFilter(), rowsResult.getQFilters());
		filterResult.setEmpty(rowsResult.isEmpty());
		return filterResult;
	}
}
