/*
 * Collects the UI instructions that server-side form logic issues during one request and turns
 * them into a list of action maps for the client. Calls go into per-request buffers: control
 * states, ordinary, merged and early control method calls, lock and visible calls, rule actions
 * and focus. getActionResult drains these buffers in a fixed order into _actions, resets them, and
 * saves the control view states to the page cache under "controlstates". Grid, tree and
 * filter-grid view states live in a case-insensitive map loaded from that cache. Control meta
 * state (status, lock flags) is mirrored to the cache separately under "controlMetaState". Rows
 * sent this request are tracked so later cell writes can edit the pending row in place.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * 作为逻辑业务与视图层控件之间的交互工具
 */
public class ClientViewProxy implements IClientViewProxy
{
	/**
	 * 字段属性的不可用
	 */
	public static final String FS_DISABLED = "disabled";
	/**
	 * 字段属性的可见性
	 */
	public static final String FS_VISIBLE = "visible";

	private static final Log log = LogFactory.getLog(ClientViewProxy.class);

	private static final String FIELDSTATES = "fieldstates";
	private static final String SET_FOCUS = "setFocus";
	private IPageCache pageCache;
	/**
	 * Per-control view state (grid selection and focus, tree state, filter condition), keyed
	 * case-insensitively; written to the page cache by saveViewStates.
	 */
	private Map<String, Object> controlViewStates;
	private Map<String, Object> _lockStates;
	private Map<String, Object> _visibleStates;
	/**
	 * Ordinary control method calls in call order; all of them go out together as one
	 * InvokeControlMethod action when the buffers are drained.
	 */
	private List<CallParameter> _methodCalls;
	/**
	 * Mergeable calls keyed "key|method|argCount", where a later call replaces an earlier one. A
	 * LinkedHashMap keeps each key at the position of its first insertion. These calls are
	 * appended after _methodCalls when the buffers are drained.
	 */
	private Map<String, CallParameter> _mergeMethodCalls;
	/**
	 * Calls that are drained before every other buffer, so the client runs them before the control
	 * states and the other method calls.
	 */
	private List<CallParameter> _premethodCalls;
	/**
	 * One "lock" CallParameter per control key, built by setLockState.
	 */
	private List<CallParameter> lockStates1;
	private List<CallParameter> visibleStates1;
	/**
	 * Final output list. resetActions does not touch it, so actions queued by an intermediate
	 * queueExistsActions stay here until getActionResult copies and clears it.
	 */
	private List<Object> _actions;
	/**
	 * Action name to its action map, so repeated addAction calls append to one action. It is reset
	 * with the buffers, so a call made after a drain starts a new action.
	 */
	private Map<String, Map<String, Object>> _dctactions;
	/**
	 * Case-insensitive index of the control state maps, by control key. Entry field states are
	 * indexed here under "entry.row.field". The maps are the same objects held in _controlsState
	 * and in the entries' fieldstates lists.
	 */
	private Map<String, Map<String, Object>> _dctControlsStates;
	private Map<String, Object> _focusControl;
	/**
	 * Entry key to a map from row key to row data for rows queued this request. It is created
	 * lazily by getEntryRows and set to null by every reset.
	 */
	private Map<String, Map<Object, List<Object>>> _entryDataRows;
	private List<Map<String, Object>> _ruleActions;
	/**
	 * Control state maps sent to the client as the "u" action.
	 */
	private List<Map<String, Object>> _controlsState;
	/**
	 * Entry keys whose row and cell updates are silently dropped; maintained by
	 * stopUpdateGridCell.
	 */
	private Set<String> stopUpdateCellEntrys = new HashSet<>();
	/**
	 * Per-control meta properties, such as "st", "status", "lockControl" and "l". Every write is
	 * also serialised to the page cache, so the data outlives a single request.
	 */
	private Map<String, Map<String, Object>> controlMetaState;
	static final String CONTROL_STATES = "controlstates";
	private static final String CONTROLMETASTATE = "controlMetaState";

	/**
	 * resetActions must run first because it creates every buffer. privateLoadViewStates then
	 * replaces the empty view state map assigned above with the cached one, if any. New rows get
	 * focus by default.
	 */
	public ClientViewProxy(IPageCache pageCache)
	{
		this._actions = new ArrayList<>();
		this.pageCache = pageCache;
		this.controlViewStates = new CaseInsensitiveMap();
		this._lockStates = (Map) new HashMap();
		this._visibleStates = (Map) new HashMap();
		setNewRowAutoFocus(true);
		resetActions();
		privateLoadViewStates();
		privateLoadControlMetaState();
	}

	/**
	 * Recreates every per-request buffer but keeps _actions, controlViewStates and
	 * controlMetaState. The row cache becomes null and getEntryRows recreates it on demand.
	 */
	public final void resetActions()
	{
		this._controlsState = new ArrayList();
		this._methodCalls = new ArrayList();
		this._mergeMethodCalls = new LinkedHashMap();
		this.lockStates1 = new ArrayList();
		this.visibleStates1 = new ArrayList();
		this._premethodCalls = new ArrayList();
		this._dctControlsStates = (Map) new CaseInsensitiveMap();
		this._dctactions = new HashMap();
		this._focusControl = null;
		this._entryDataRows = null;
		this._ruleActions = new ArrayList();
	}

	/**
	 * Only the last focus request survives. It is sent as a "setFocus" action after all other
	 * drained buffers.
	 */
	public final void setFocus(Map<String, Object> para)
	{
		this._focusControl = para;
	}

	/**
	 * Only actions registered since the last reset can be found. Actions added through the
	 * non-merging path are never registered, so they can't be removed here.
	 */
	public final void removeAction(String actionName)
	{
		Map<String, Object> action = (Map) this._dctactions.get(actionName);
		if (action != null)
		{
			this._dctactions.remove(actionName);
			this._actions.remove(action);
		}
	}

	/**
	 * 添加微调行为
	 * 
	 * @param actionName 微调行为名
	 * @param param      参数Map,一个或多个
	 */
	public final void addAction(String actionName, Object param)
	{
		// 同名行为共用一个action并追加参数；标题类行为只保留最后一次的参数
		Map<String, Object> action = null;
		// For setFormTitle and setInnerTitle, a repeat call replaces the parameters instead of
		// appending. For example, setFormTitle("A") then setFormTitle("B") leaves p = ["B"].
		if (this._dctactions.containsKey(actionName))
		{
			action = (Map) this._dctactions.get(actionName);
			if ((actionName.equalsIgnoreCase("setFormTitle")) || (actionName.equalsIgnoreCase("setInnerTitle")))
			{
				setFormOrInnerTitle(actionName, param);
				return;
			}
		}

		// The first use of a name creates {"a": name, "p": [...]} and appends it to _actions. The
		// action's position in the output is therefore fixed by its first call.
		if (action == null)
		{
			action = new HashMap();
			this._dctactions.put(actionName, action);
			action.put("a", actionName);
			this._actions.add(action);
		}
		List<Object> paras;
		if (!action.containsKey("p"))
		{
			paras = new ArrayList();
			action.put("p", paras);
		}
		else
		{
			paras = (List) action.get("p");
		}
		// List parameters are flattened into p; anything else is appended as one element. For
		// example, addAction("x", [1,2]) then addAction("x", 3) gives p = [1,2,3].
		if ((param instanceof List))
		{
			List<Object> p = (List) param;
			for (int i = 0; i < p.size(); i++)
			{
				paras.add(p.get(i));
			}
		}
		else
		{
			paras.add(param);
		}
		// Mirrors status, enable and lock changes into controlMetaState, which persists them to
		// the page cache.
		cacheLockState(actionName, param);
	}

	/**
	 * Attaches a callback id in a shape that depends on the parameter type, then delegates to the
	 * merging addAction. Because that method flattens lists, the {"callbackid": id} map becomes
	 * its own element of p, ahead of the parameters.
	 */
	public final void addAction(String actionName, Object param, String callbackid)
	{
		Object newparam;
		
		if (StringUtils.isBlank(callbackid))
		{			
			addAction(actionName, param);
		}
		else
		{
			newparam = null;
			Map<String, Object> jcallback = new HashMap();
			jcallback.put("callbackid", callbackid);
			// null becomes [{callbackid}]. A CallParameterCollection is copied into a new list
			// behind the callback map, so the caller's collection is left unchanged. It is tested
			// before the general List branch for that reason.
			if (param == null)
			{
				List<Object> p = new ArrayList();
				p.add(jcallback);
				newparam = p;
			}
			else if ((param instanceof CallParameterCollection))
			{
				List<Object> p = new ArrayList();
				p.add(jcallback);
				p.addAll((List) param);
				newparam = p;
			}
			else if ((param instanceof List))
			{
				((List) param).add(0, jcallback);
				newparam = param;
			}
			else if ((param instanceof Map))
			{
				((Map) param).put("callbackid", callbackid);
				newparam = param;
			}
			else
			{
				List<Object> pp = new ArrayList();
				pp.add(jcallback);
				pp.add(param);
				newparam = pp;
			}
			addAction(actionName, newparam);
		}
	}

	/**
	 * With isMerge false, each call makes a new action map that is not registered in _dctactions.
	 * Repeated calls therefore give separate actions, and removeAction can't find them. Title
	 * actions still only update an already registered title action. If there is none, nothing is
	 * added. No meta state is cached on this path.
	 */
	private final void addAction(String actionName, Object param, boolean isMerge)
	{
		if (isMerge)
		{
			addAction(actionName, param);
		}
		else
		{
			Map<String, Object> action = null;

			if ((actionName.equalsIgnoreCase("setFormTitle")) || (actionName.equalsIgnoreCase("setInnerTitle")))
			{
				setFormOrInnerTitle(actionName, param);
				return;
			}

			if (action == null)
			{
				action = new HashMap();
				action.put("a", actionName);
				this._actions.add(action);
			}
			List<Object> paras;
			if (!action.containsKey("p"))
			{
				paras = new ArrayList();
				action.put("p", paras);
			}
			else
			{
				paras = (List) action.get("p");
			}
			if ((param instanceof List))
			{
				List<Object> p = (List) param;
				for (int i = 0; i < p.size(); i++)
				{
					paras.add(p.get(i));
				}
			}
			else
			{
				paras.add(param);
			}
		}
	}

	/**
	 * Drains the buffers, persists view states, then returns a copy of all queued actions and
	 * clears the list. A second call returns only actions queued after the first one.
	 */
	public final List<Object> getActionResult()
	{
		queueExistsActions();
		saveViewStates();
		List<Object> acts = new ArrayList();
		acts.addAll(this._actions);
		this._actions.clear();

		return acts;
	}

	/**
	 * The drain order fixes the client execution order: early calls, control states "u", method
	 * calls, lock calls, visible calls, rule actions, then focus. Early calls and rule actions go
	 * through the merging addAction. Method, lock and visible calls each become a separate
	 * InvokeControlMethod action.
	 */
	private void queueExistsActions()
	{
		if (!this._premethodCalls.isEmpty())
		{
			addAction("InvokeControlMethod", this._premethodCalls);
		}

		if (!this._controlsState.isEmpty())
		{
			addAction("u", this._controlsState);
		}

		if ((!this._methodCalls.isEmpty()) || (!this._mergeMethodCalls.isEmpty()))
		{
			// Merged calls go after the ordinary ones. A final setFocus or setSelectedDataInfo
			// therefore reaches the client after, for example, a selectRows in the same batch.
			for (CallParameter cp : this._mergeMethodCalls.values())
			{
				this._methodCalls.add(cp);
			}
			addAction("InvokeControlMethod", this._methodCalls, false);
		}

		if (!this.lockStates1.isEmpty())
		{
			addAction("InvokeControlMethod", this.lockStates1, false);
		}

		if (!this.visibleStates1.isEmpty())
		{
			addAction("InvokeControlMethod", this.visibleStates1, false);
		}

		if (!this._ruleActions.isEmpty())
		{
			addAction("callClientAction", this._ruleActions);
		}

		if (this._focusControl != null)
		{
			addAction("setFocus", this._focusControl);
		}

		// Emptying the buffers also clears _dctactions and the row cache. Anything queued
		// afterwards starts fresh actions and no longer sees rows queued earlier.
		resetActions();
	}

	/**
	 * Acts only when the title action is already registered. Its parameters become [param],
	 * without list flattening; otherwise the call does nothing.
	 */
	private void setFormOrInnerTitle(String actionName, Object param)
	{
		Map<String, Object> action = null;
		if (this._dctactions.containsKey(actionName))
		{
			action = (Map) this._dctactions.get(actionName);
			List<Object> paras = new ArrayList();
			paras.add(param);
			action.put("p", paras);
		}
	}

	/**
	 * Returns one {"k": key} map per control, creating and queueing it on first use. All
	 * properties set on the same control therefore travel in a single state map. Keys are
	 * case-insensitive.
	 */
	private Map<String, Object> getControlState(String key)
	{
		Map controlState = null;
		if ((controlState = (Map) this._dctControlsStates.get(key)) == null)
		{
			controlState = new HashMap();
			controlState.put("k", key);
			this._dctControlsStates.put(key, controlState);
			this._controlsState.add(controlState);
		}
		return controlState;
	}

	/**
	 * Field state is indexed by "entry.row.field". For example, ("entry", 3, "qty") gives
	 * "entry.3.qty" and the map {"k":"qty","r":3}, appended to the entry's fieldstates list. Row
	 * -1 is used for column-wide properties.
	 */
	private Map<String, Object> getEntryField(String entryKey, String fldKey, int rowIndex)
	{
		String key = entryKey + "." + rowIndex + "." + fldKey;
		Map field = (Map) this._dctControlsStates.get(key);
		if (field == null)
		{
			Map<String, Object> entry = getControlState(entryKey);
			if (!entry.containsKey("fieldstates"))
			{
				entry.put("fieldstates", new ArrayList());
			}
			List<Map<String, Object>> entryfieldStates = (List) entry.get("fieldstates");

			field = new HashMap();
			field.put("k", fldKey);
			field.put("r", Integer.valueOf(rowIndex));
			this._dctControlsStates.put(key, field);
			entryfieldStates.add(field);
		}

		return field;
	}

	/**
	 * Only updates memory; the value is written to the page cache at the next saveViewStates.
	 */
	public void postBack(String key, Object state)
	{
		this.controlViewStates.put(key, state);
	}

	public Object getViewState(String key)
	{
		return this.controlViewStates.get(key);
	}

	public Object getLockState(String key)
	{
		return this._lockStates.get(key);
	}

	/**
	 * value must be a map with "o" (policy), "k" (field), "r" (Integer row) and a non-null Boolean
	 * "l". Calls are grouped per control key, then per policy inside "v", then per field. Each
	 * field entry stores the negation of l. For example, l=true, k="qty", r=2 gives
	 * {"k":"qty","l":false,"r":[2]}. A later call with the same k and l appends its row, and a
	 * call with l=false starts a separate entry.
	 */
	public void setLockState(String key, Object value)
	{
		String policy = (String) ((Map) value).get("o");
		String k = (String) ((Map) value).get("k");
		Integer r = (Integer) ((Map) value).get("r");
		boolean l = ((Boolean) ((Map) value).get("l")).booleanValue();
		Map policyMap = null;
		CallParameter para = null;
		for (CallParameter cp : this.lockStates1)
		{
			if (key.equals(cp.getkey()))
			{
				para = cp;
				break;
			}
		}
		if (para == null)
		{
			para = new CallParameter();
			List args = new ArrayList();
			para.setargs(new Object[] { args });
			para.setkey(key);
			para.setmethodname("lock");
			this.lockStates1.add(para);
		}
		List<Map<String, Object>> lockStates = (List) para.getargs()[0];
		for (Map p : lockStates)
		{
			if (p.get("o").equals(policy))
			{
				policyMap = p;
				break;
			}
		}
		if (policyMap == null)
		{
			policyMap = new HashMap();
			policyMap.put("o", policy);
			policyMap.put("v", new ArrayList());
			lockStates.add(policyMap);
		}

		List<Map<String, Object>> lockMap = (List) policyMap.get("v");

		Map fieldMap = null;
		List props = null;

		for (Map map : lockMap)
		{
			String kString = (String) map.get("k");
			boolean bl = ((Boolean) map.get("l")).booleanValue();
			if ((StringUtils.equals(kString, k)) && (bl != l))
			{
				fieldMap = map;
				break;
			}
		}

		if (fieldMap == null)
		{
			fieldMap = new HashMap();
			fieldMap.put("k", k);
			fieldMap.put("l", Boolean.valueOf(!l));
			fieldMap.put("r", new ArrayList());
			lockMap.add(fieldMap);
		}

		List rows = (List) fieldMap.get("r");
		if (rows == null)
		{
			rows = new ArrayList();
			fieldMap.put("r", rows);
		}

		rows.add(r);
	}

	public Object getVisibleState(String key)
	{
		return this._visibleStates.get(key);
	}

	/**
	 * value holds "o" (policy), "k" (list of field keys), "vi" (Boolean) and "r" (row, or null for
	 * the whole column). Calls are grouped per control key and per policy, like setLockState.
	 */
	public void setVisibleState(String key, Object value)
	{
		String policy = (String) ((Map) value).get("o");
		List<String> k = (List) ((Map) value).get("k");
		Object row = ((Map) value).get("r");
		boolean vi = ((Boolean) ((Map) value).get("vi")).booleanValue();
		Map policyMap = null;
		CallParameter para = null;
		for (CallParameter cp : this.visibleStates1)
		{
			if (key.equals(cp.getkey()))
			{
				para = cp;
				break;
			}
		}
		if (para == null)
		{
			para = new CallParameter();
			List args = new ArrayList();
			para.setargs(new Object[] { args });
			para.setkey(key);
			para.setmethodname("visible");
			this.visibleStates1.add(para);
		}
		List<Map<String, Object>> visibleStates = (List) para.getargs()[0];
		for (Map p : visibleStates)
		{
			String oString = (String) p.get("o");
			if (StringUtils.equals(oString, policy))
			{
				policyMap = p;
				break;
			}
		}
		if (policyMap == null)
		{
			policyMap = new HashMap();
			policyMap.put("o", policy);
			policyMap.put("v", new ArrayList());
			visibleStates.add(policyMap);
		}

		List<Map<String, Object>> visibleMap = (List) policyMap.get("v");

		Map fieldMap = null;
		List props = null;

		if (visibleMap == null)
		{
			visibleMap = new ArrayList(10);
		}

		// For the whole column, each key is first removed from every existing group so it ends up
		// in only one group. The keys are then added to the group whose vi matches. For example,
		// {k:[a,b],vi:true} plus a call with k=[b], vi=false gives {k:[a],vi:true} and
		// {k:[b],vi:false}.
		if (row == null)
		{
			for (Map map : visibleMap)
			{
				List<String> tempProps = (List) map.get("k");
				if ((tempProps != null) && (k != null))
				{
					tempProps.removeAll(k);
				}
			}

			for (Map map : visibleMap)
			{
				boolean bl = ((Boolean) map.get("vi")).booleanValue();
				if (bl == vi)
				{
					props = (List) map.get("k");
					break;
				}
			}
			if (props == null)
			{
				props = new ArrayList();
				fieldMap = new HashMap();
				fieldMap.put("k", props);
				fieldMap.put("vi", Boolean.valueOf(vi));
				visibleMap.add(fieldMap);
			}

			props.addAll(k);
			return;
		}
		// Row-specific entries are single-key maps. An existing entry is reused only when its vi
		// matches; otherwise a new {k, vi, r:[]} entry is added. The row is then appended to that
		// entry's r list.
		Map<String, Map<String, Object>> tempKeyMap = new HashMap(16);
		for (Map map : visibleMap)
		{
			String kString = (String) map.get("k");
			tempKeyMap.put(kString, map);
		}

		for (String key2 : k)
		{
			Map<String, Object> fieldMap2 = null;
			fieldMap2 = (Map) tempKeyMap.get(key2);
			boolean newKeyMap = true;
			if (fieldMap2 != null)
			{
				boolean v = ((Boolean) fieldMap2.get("vi")).booleanValue();
				if (v == vi)
				{
					newKeyMap = false;
				}
			}
			if (newKeyMap)
			{
				fieldMap2 = new HashMap();
				fieldMap2.put("k", key2);
				fieldMap2.put("vi", Boolean.valueOf(vi));
				fieldMap2.put("r", new ArrayList());
				visibleMap.add(fieldMap2);
			}
			List rows = (List) fieldMap2.get("r");
			if (rows == null)
			{
				rows = new ArrayList();
				fieldMap2.put("r", rows);
			}
			rows.add((Integer) row);
		}
	}

	/**
	 * When the map is already empty nothing is written. Otherwise the states are replaced by an
	 * empty map and the cache is overwritten immediately.
	 */
	public void clearControlsState()
	{
		if (this.controlViewStates.size() <= 0)
		{
			return;
		}
		this.controlViewStates = new CaseInsensitiveMap();
		saveViewStates();
	}

	/**
	 * Queued and sent together, as {"r": index, "ai": id} items of one "callClientAction" action.
	 */
	public void addRuleAction(String ruleActionId, int index)
	{
		Map<String, Object> map = new HashMap();
		map.put("r", Integer.valueOf(index));
		map.put("ai", ruleActionId);
		this._ruleActions.add(map);
	}

	/**
	 * 预先执行的前端方法，先于其他控件状态和控件方法下发
	 */
	public final void preInvokeControlMethod(String key, String methodName, Object... parameters)
	{
		// No merging: every early call is kept, in call order.
		CallParameter call = new CallParameter();
		call.setargs(parameters);
		call.setkey(key);
		call.setmethodname(methodName);

		CallParameter para = call;
		this._premethodCalls.add(para);
	}

	/**
	 * 获取追加行时，焦点是否自动移到新增行上
	 */
	public final boolean getNewRowAutoFocus()
	{
		return this.privateNewRowAutoFocus;
	}

	/**
	 * The constructor sets this to true. The value is read when appendRow chooses between
	 * "appendRows" and "appendRowsNoFocus".
	 */
	public final void setNewRowAutoFocus(boolean value)
	{
		this.privateNewRowAutoFocus = value;
	}

	private boolean privateNewRowAutoFocus;

	/**
	 * rowData[1] must be the 1-based sequence number. If this entry's control state already
	 * carries a "data" block, the row goes into that block instead of an appendRows call. Rows
	 * dropped by the paging check below are still recorded in the row cache.
	 */
	public final void appendRow(String entryKey, List<Object> rowData)
	{
		if (isStopUpdateCell(entryKey))
		{
			return;
		}
		Map<String, Object> entryState = (Map) this._dctControlsStates.get(entryKey);
		if (entryState != null)
		{
			Map<String, Object> data = (Map) entryState.get("data");
			if (data != null)
			{
				List<Object> rows = (List) data.get("rows");
				int seq = ((Integer) rowData.get(1)).intValue();
				int pageRows = ((Integer) data.get("pagerows")).intValue();
				int pageIndex = ((Integer) data.get("pageindex")).intValue();
				boolean isSplitPage = ((Boolean) data.get("isSplitPage")).booleanValue();
				if (isSplitPage)
				{
					// A row belongs to the current page when (pageIndex-1)*pageRows < seq <=
					// pageIndex*pageRows. For example, pageRows=50, pageIndex=2 and seq=53 gives
					// offset 3: index 2 is replaced if the page already has 3 rows, otherwise the
					// row is appended.
					if (((pageIndex - 1) * pageRows < seq) && (seq <= pageIndex * pageRows))
					{
						if (rows.size() >= seq - (pageIndex - 1) * pageRows)
						{
							rows.set(seq - (pageIndex - 1) * pageRows - 1, rowData);
						}
						else
						{
							rows.add(rowData);
						}
					}
				}
				else
				{
					rows.add(rowData);
				}
				Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
				entryRows.put(Integer.valueOf(seq - 1), rowData);
				return;
			}
		}

		// The method name is fixed at the time of each call, so rows appended before and after a
		// change of newRowAutoFocus go into two separate calls.
		String methodName = getNewRowAutoFocus() ? "appendRows" : "appendRowsNoFocus";

		// All rows appended to one entry with the same method share one call, whose only argument
		// is the growing row list.
		CallParameter para = getCallParameterFirst(this._methodCalls, entryKey, methodName);
		if (para == null)
		{
			List<Object> rows = new ArrayList();
			rows.add(rowData);
			CallParameter call = new CallParameter();
			call.setargs(new Object[] { rows });
			call.setkey(entryKey);
			call.setmethodname(methodName);
			para = call;
			this._methodCalls.add(para);
		}
		else
		{
			List<Object> rows = (List) para.getargs()[0];
			rows.add(rowData);
		}

		// Recorded under the 0-based index seq-1. getEntryRow and setEntryFieldValue can then find
		// the row and edit it before it is sent.
		Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
		int seq = ((Integer) rowData.get(1)).intValue();
		entryRows.put(Integer.valueOf(seq - 1), rowData);
	}

	/**
	 * Only the first insertRow call per entry keeps its row index. Later rows are appended to that
	 * call's second argument. The row cache key is rowData[0], not a sequence-based index.
	 */
	public final void insertRow(String entryKey, int row, List<Object> rowData)
	{
		if (isStopUpdateCell(entryKey))
		{
			return;
		}
		Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
		CallParameter para = getCallParameterFirst(this._methodCalls, entryKey, "insertRow");
		if (para == null)
		{
			List<Object> rows = new ArrayList();
			rows.add(rowData);
			CallParameter call = new CallParameter();
			call.setargs(new Object[] { Integer.valueOf(row), rows });
			call.setkey(entryKey);
			call.setmethodname("insertRow");
			para = call;
			this._methodCalls.add(para);
		}
		else
		{
			List<Object> rows = (List) para.getargs()[1];
			rows.add(rowData);
		}
		Object rowKey = rowData.get(0);
		entryRows.put(rowKey, rowData);
	}

	/**
	 * Sends nothing to the client. It only records the row so that later cell writes for this
	 * entry update it in place.
	 */
	public final void updateEntryRowData(String entryKey, int row, List<Object> rowData)
	{
		if (isStopUpdateCell(entryKey))
		{
			return;
		}
		Map<Object, List<Object>> entryRows = getEntryRows(entryKey);
		Object rowKey = rowData.get(0);
		entryRows.put(rowKey, rowData);
	}

	@Deprecated
	public void deleteRows(String entrykey, int rows[])
	{
		// Uses the number of deleted rows as the row count for the focus calculation.
		deleteRows(entrykey, rows, rows.length);
	}

	/**
	 * rows must contain at least one index. Focus goes to the row before the smallest deleted
	 * index. If that index is 0, focus goes to row 0 when currRowsCount > 0, and otherwise to -1.
	 * For example, {4,2,7} gives focus row 1.
	 */
	public void deleteRows(String entrykey, int rows[], int currRowsCount)
	{
		invokeControlMethod(entrykey, "deleteRows", new Object[] { rows });

		// 寻找要删除行里的最小的索引行
		int minIndex = 0;
		for (int i = 0; i < rows.length; i++)
		{
			if (rows[i] < rows[minIndex])
			{
				minIndex = i;
			}
		}

		// 根据最小的索引行计算当前的焦点行
		int iFocusIndex = -1;
		if (rows[minIndex] > 0)
		{
			iFocusIndex = rows[minIndex] - 1;
		}
		else if (rows[minIndex] == 0 && currRowsCount > 0)
		{
			iFocusIndex = 0;
		}

		invokeControlMethod(entrykey, "selectRows", new Object[] { iFocusIndex });
		getEntryState(entrykey).selectRow(iFocusIndex);
		getEntryState(entrykey).setFocusRow(iFocusIndex);
		// Drains the buffers at once, so the delete and select calls sit in _actions ahead of
		// anything queued later. This also clears the row cache and the action name index.
		queueExistsActions();
	}

	public void focusCell(String entryKey, int rowIndex, String colKey)
	{
		// setFocus is a merged method: only the last focus per entry and argument count is sent.
		invokeControlMethod(entryKey, SET_FOCUS, rowIndex, colKey);
		getEntryState(entryKey).setFocusRow(rowIndex);
	}

	/**
	 * The check uses the selection stored in the grid state, not the rows argument. If any
	 * selected row is at index 0, the move is neither sent nor applied. selectRows is sent in
	 * every case, with the state's selection.
	 */
	public void moveUp(String entrykey, int rows[])
	{
		AbstractGrid.GridState state = getEntryState(entrykey);
		ArrayList<Integer> selRows = (ArrayList) state.get("selRows");
		boolean bAllowMove = true;

		for (int i = 0; i < selRows.size(); i++)
		{
			if (selRows.get(i).intValue() <= 0)
			{
				bAllowMove = false;
				break;
			}
		}

		if (bAllowMove)
		{
			invokeControlMethod(entrykey, "moveUp", new Object[] { rows });
			state.moveUp();
		}

		invokeControlMethod(entrykey, "selectRows", new Object[] { state.getSelectedRows() });
	}

	public void moveDown(String entrykey, int[] rows, int rowCount)
	{
		AbstractGrid.GridState state = getEntryState(entrykey);
		ArrayList<Integer> selRows = (ArrayList) state.get("selRows");
		boolean bAllowMove = true;

		for (int i = 0; i < selRows.size(); i++)
		{
			// A selected row at rowCount-1 (the last row) blocks the move; for example, row 9 when
			// rowCount is 10.
			if (selRows.get(i).intValue() >= rowCount - 1)
			{
				bAllowMove = false;
				break;
			}
		}

		if (bAllowMove)
		{
			invokeControlMethod(entrykey, "moveDown", new Object[] { rows });
			state.moveDown();
		}

		invokeControlMethod(entrykey, "selectRows", new Object[] { state.getSelectedRows() });
	}

	public void moveBottom(String entrykey, int rows[], int rowCount)
	{
		AbstractGrid.GridState state = getEntryState(entrykey);

		// No boundary check. The client is told to move the rows and the state is updated to
		// match.
		invokeControlMethod(entrykey, "setBottom", new Object[] { rows });
		state.moveBottom(rowCount);

		invokeControlMethod(entrykey, "selectRows", new Object[] { state.getSelectedRows() });
	}

	public void moveTop(String entrykey, int rows[], int rowCount)
	{
		AbstractGrid.GridState state = getEntryState(entrykey);

		invokeControlMethod(entrykey, "setTop", new Object[] { rows });
		state.moveTop();

		invokeControlMethod(entrykey, "selectRows", new Object[] { state.getSelectedRows() });
	}

	/**
	 * 获得指定行的数据
	 */
	private List<Object> getEntryRow(String entrykey, int rowIndex)
	{
		Map<Object, List<Object>> entryRows = getEntryRows(entrykey);
		List<Object> row = null;
		if ((row = (List) entryRows.get(Integer.valueOf(rowIndex))) != null)
		{
			return row;
		}

		Map<String, Object> entryState = null;
		if ((entryState = (Map) this._dctControlsStates.get(entrykey)) != null)
		{
			Object data = entryState.get("data");
			if (data != null)
			{
				Map<String, Object> objData = (Map) data;
				Object rowData = objData.get("rows");
				if (rowData != null)
				{
					List<Object> entryData = (List) rowData;
					if ((rowIndex >= 0) && (rowIndex < entryData.size()))
					{
						return (List) entryData.get(rowIndex);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Entry keys are case-insensitive; row keys within an entry are plain HashMap keys.
	 */
	private Map<Object, List<Object>> getEntryRows(String entryKey)
	{
		HashMap<Object, List<Object>> entryRows = null;
		if (this._entryDataRows == null)
		{
			this._entryDataRows = new CaseInsensitiveMap();
		}

		if ((entryRows = (HashMap) this._entryDataRows.get(entryKey)) == null)
		{
			entryRows = new HashMap();
			this._entryDataRows.put(entryKey, entryRows);
		}

		return entryRows;
	}

	/**
	 * 执行前端方法，setFocus与setSelectedDataInfo按控件、方法和参数个数合并，只保留最后一次
	 */
	public final void invokeControlMethod(String key, String methodName, Object... parameters)
	{
		CallParameter call = new CallParameter();
		call.setargs(parameters);
		call.setkey(key);
		call.setmethodname(methodName);
		if (isMerge(call))
		{
			String ind = key + "|" + methodName + "|" + parameters.length;
			this._mergeMethodCalls.put(ind, call);
		}
		else
		{
			this._methodCalls.add(call);
		}
	}

	private boolean isMerge(CallParameter call)
	{
		String methodname = call.getmethodname();
		return (methodname.equals("setSelectedDataInfo")) || (methodname.equals("setFocus"));
	}

	/**
	 * Affects only _methodCalls. Merged calls and early calls with the same name stay queued.
	 */
	public final void removeInvokeControlMethod(String key, String methodName)
	{
		List<CallParameter> paras = getCallParameters(this._methodCalls, key, methodName);
		for (CallParameter para : paras)
		{
			this._methodCalls.remove(para);
		}
	}

	/**
	 * The control key is matched case-insensitively; the method name must match exactly.
	 */
	private CallParameter getCallParameterFirst(List<CallParameter> calls, String key, String methodName)
	{
		for (CallParameter para : calls)
		{
			if ((para.getkey().equalsIgnoreCase(key)) && (para.getmethodname().equals(methodName)))
			{
				return para;
			}
		}
		return null;
	}

	private List<CallParameter> getCallParameters(List<CallParameter> calls, String key, String methodName)
	{
		List<CallParameter> ret = new CallParameterCollection();
		for (CallParameter para : calls)
		{
			if ((para.getkey().equalsIgnoreCase(key)) && (para.getmethodname().equals(methodName)))
			{
				ret.add(para);
			}
		}
		return ret;
	}

	/**
	 * 设置控件字段属性
	 */
	public void setFieldProperty(String key, String property, Object v)
	{
		getControlState(key).put(property, v);
		if ("st".equals(property))
		{
			setControlMetaState(key, "st", v);
		}
	}

	/**
	 * Row -1 marks a column-level field state. The "st" meta state is stored under the field key
	 * alone, without the entry key.
	 */
	public void setEntryFieldProperty(String entryKey, String key, String property, Object v)
	{
		getEntryField(entryKey, key, -1).put(property, v);
		if ("st".equals(property))
		{
			setControlMetaState(key, "st", v);
		}
	}

	public void setEntryProperty(String key, String property, Object v)
	{
		getControlState(key).put(property, v);
	}

	/**
	 * If the row is queued this request and the grid is an EntryGrid, the value is written into
	 * the row list at its dataIndex column. No separate cell state is produced. A key missing from
	 * dataIndex only logs the known keys, and the value is not sent.
	 */
	public void setEntryFieldValue(AbstractGrid grid, String key, int rowIndex, Object v)
	{
		if (isStopUpdateCell(grid.getKey()))
		{
			return;
		}
		List<Object> rowData = getEntryRow(grid.getKey(), rowIndex);
		String lkey = key;
		Map<String, Integer> dataIndex = null;

		if (grid instanceof EntryGrid)
		{
			dataIndex = ((EntryGrid) grid).getDataIndex();
		}
		if ((rowData != null) && (dataIndex != null))
		{
			Integer colIndex = dataIndex.get(lkey);
			if (colIndex != null)
			{
				rowData.set(colIndex.intValue(), v);
			}
			else
			{
				StringBuilder sb = new StringBuilder();
				sb.append("Key:").append(lkey).append("无法找到,dataIndex中Key清单[");
				for (String keyStr : dataIndex.keySet())
				{
					sb.append(keyStr).append(",");
				}
				sb.append("]");
				log.info(sb.toString());
			}

		}
		else
		{
			// Other cases first drain the queued buffers, then record the cell as a {"k","r","v"}
			// field state. Calls queued before this point therefore reach _actions ahead of the
			// new "u" action that carries the cell.
			queueExistsActions();
			getEntryField(grid.getKey(), lkey, rowIndex).put("v", v);
		}
	}

	public void stopUpdateGridCell(String entryKey, boolean isStop)
	{
		// Blank entry keys are ignored. Removing a key re-enables appendRow, insertRow,
		// updateEntryRowData, setEntryFieldValue and updateCellFmt for that entry.
		if (StringUtils.isNotBlank(entryKey))
		{
			if (isStop)
			{
				stopUpdateCellEntrys.add(entryKey);
			}
			else
			{
				stopUpdateCellEntrys.remove(entryKey);
			}
		}
	}

	private boolean isStopUpdateCell(String entryKey)
	{
		return stopUpdateCellEntrys.contains(entryKey);
	}

	public void updateCellFmt(String entryGridKey, String fieldKey, int rowIndex)
	{
		Map<Integer, List<String>> rowsFmtMapping = new HashMap<>(16);
		rowsFmtMapping.put(rowIndex, Collections.singletonList(fieldKey));
		updateCellFmt(entryGridKey, rowsFmtMapping);
	}

	/**
	 * Rows already queued with data this request are skipped. Each remaining row adds [fieldKeys,
	 * rowIndex], and all of them go out in one updateCellFmt call whose single argument is that
	 * list.
	 */
	public void updateCellFmt(String entryGridKey, Map<Integer, List<String>> rowsFmtMapping)
	{
		if (isStopUpdateCell(entryGridKey))
		{
			return;
		}
		List<Object[]> fmt = new ArrayList();
		for (Map.Entry<Integer, List<String>> mapping : rowsFmtMapping.entrySet())
		{
			List<Object> rowData = getEntryRow(entryGridKey, mapping.getKey().intValue());
			if (rowData == null)
			{
				fmt.add(new Object[] { mapping.getValue(), mapping.getKey() });
			}
		}
		if (!fmt.isEmpty())
		{
			invokeControlMethod(entryGridKey, "updateCellFmt", fmt);
		}
	}

	/**
	 * An empty state map is created and stored on first use. The stored map, not a fresh one, is
	 * handed to the GridState.
	 */
	public AbstractGrid.GridState getEntryState(String entryKey)
	{
		Map<String, Object> state = (Map) getViewState(entryKey);
		if (state == null)
		{
			state = new HashMap();
			this.controlViewStates.put(entryKey, state);
		}
		return new AbstractGrid.GridState(entryKey, state);
	}

	public TreeView.TreeState getTreeState(String treeKey)
	{
		Map<String, Object> state = (Map) getViewState(treeKey);
		if (state == null)
		{
			state = new HashMap();
			this.controlViewStates.put(treeKey, state);
		}
		return new TreeView.TreeState(treeKey, state);
	}

	/**
	 * An existing state is converted into a FilterCondition through a JSON round trip. A new empty
	 * condition is stored in the view states.
	 */
	public FilterGrid.FilterGridState getFilterGridState(String filterGridKey)
	{
		FilterCondition filterCondition = null;
		if (getViewState(filterGridKey) != null)
		{
			String filterConditionString = SerializationUtils.toJsonString(getViewState(filterGridKey));
			filterCondition = SerializationUtils.fromJsonString(filterConditionString, FilterCondition.class);
		}
		else
		{
			if (filterCondition == null)
			{
				filterCondition = new FilterCondition();
			}
			this.controlViewStates.put(filterGridKey, filterCondition);
		}
		return new FilterGrid.FilterGridState(filterGridKey, filterCondition);
	}

	/**
	 * 从页面缓存加载控件视图状态
	 */
	public void loadViewStates()
	{
		// Replaces the whole map; a blank cache entry gives an empty map.
		String states = this.pageCache.get("controlstates");
		if (StringUtils.isBlank(states))
		{
			this.controlViewStates = new CaseInsensitiveMap();
		}
		else
		{
			this.controlViewStates = ((Map) SerializationUtils.fromJsonString(states, CaseInsensitiveMap.class));
		}
	}

	private void privateLoadViewStates()
	{
		loadViewStates();
	}

	private void saveViewStates()
	{
		// Skips the write only when neither the cache nor memory has any state. An emptied map is
		// still written, which clears the cached copy.
		String states = this.pageCache.get("controlstates");
		if ((StringUtils.isBlank(states)) && (this.controlViewStates.size() == 0))
		{
			return;
		}
		this.pageCache.put("controlstates", SerializationUtils.toJsonString(this.controlViewStates));
	}

	/**
	 * 设置控件数值格式信息（精度等）
	 */
	public void setNumFmtInfo(String propName, Map<String, Object> info)
	{
		Map map = new HashMap();
		map.put(propName, info);
		addAction("setNumFmtInfos", map);
	}

	public void setNumFmtInfos(Map<String, Object> infos)
	{
		addAction("setNumFmtInfos", infos);
	}

	/**
	 * addAction flattens the two-item list, so each call adds propName and info as separate
	 * elements. For example, two calls give p = [a, infoA, b, infoB].
	 */
	public void setTimeZone(String propName, Map<String, Object> info)
	{
		List para = new ArrayList(2);
		para.add(propName);
		para.add(info);
		addAction("setTimeZone", para);
	}

	public void setTimeZones(Map<String, Object> infos)
	{
		addAction("setTimeZones", infos);
	}

	/**
	 * Drops any queued ordinary selectRows for this entry so only this one is sent. The setFocus
	 * call is merged, so only the last focus survives. The state is stored back into the view
	 * states.
	 */
	public AbstractGrid.GridState selectRows(String entryKey, int selRows[], int focusRow)
	{
		removeInvokeControlMethod(entryKey, "selectRows");
		invokeControlMethod(entryKey, "selectRows", new Object[] { selRows });
		AbstractGrid.GridState entryState = getEntryState(entryKey);
		entryState.selectRow(selRows);
		int oldfocusRow = entryState.getFocusRow();
		if (oldfocusRow != focusRow)
		{
			entryState.setFocusRow(focusRow);
		}
		invokeControlMethod(entryKey, "setFocus", new Object[] { Integer.valueOf(focusRow) });
		this.controlViewStates.put(entryKey, entryState.getState());
		return entryState;
	}

	/**
	 * Node ids go to the client. The nodes are turned into maps through a JSON round trip for the
	 * tree state, and the view states are saved at once.
	 */
	public TreeView.TreeState checkNodes(String treeKey, List<TreeNode> nodes)
	{
		List<String> idList = new ArrayList<String>(nodes.size());
		nodes.forEach(node -> idList.add(node.getId()));
		invokeControlMethod(treeKey, "checkNodes", idList);
		TreeView.TreeState treeState = getTreeState(treeKey);
		treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
		saveViewStates();
		return treeState;
	}

	/**
	 * Updates and saves only the tree state; no client call is queued.
	 */
	public TreeView.TreeState checkNodesWithoutChild(String treeKey, List<TreeNode> nodes)
	{
		TreeView.TreeState treeState = getTreeState(treeKey);
		treeState.check(SerializationUtils.fromJsonStringToList(SerializationUtils.toJsonString(nodes), Map.class));
		saveViewStates();
		return treeState;
	}

	public Map<String, Object> getControlMetaState(String key)
	{
		return controlMetaState.get(key);
	}

	/**
	 * An existing map with content is updated in place. A missing or empty one is replaced by a
	 * new map. The whole meta state is written to the page cache on every call.
	 */
	public void setControlMetaState(String key, String property, Object meta)
	{
		Map<String, Object> stringObjectMap = controlMetaState.get(key);
		if (ObjectUtils.isEmpty(stringObjectMap))
		{
			stringObjectMap = new HashMap();
		}
		stringObjectMap.put(property, meta);

		// 将控件状态放入全局map中
		controlMetaState.put(key, stringObjectMap);
		// 更新控件状态到pageCache
		this.pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
	}

	/**
	 * Same update without the cache write; the setEnable branch writes once after its loop.
	 */
	private void batchSetControlMetaState(String key, String property, Object meta)
	{
		Map<String, Object> stringObjectMap = controlMetaState.get(key);
		if (ObjectUtils.isEmpty(stringObjectMap))
		{
			stringObjectMap = new HashMap();
		}
		stringObjectMap.put(property, meta);

		// 将控件状态放入全局map中
		controlMetaState.put(key, stringObjectMap);
	}

	private void privateLoadControlMetaState()
	{
		loadControlMetaState();
	}

	public void loadControlMetaState()
	{
		// Only a missing (null) cache entry gives an empty map.
		String state = this.pageCache.get(CONTROLMETASTATE);
		if (state != null)
		{
			controlMetaState = SerializationUtils.fromJsonString(state, Map.class);
		}
		else
		{
			controlMetaState = new HashMap();
		}
	}

	/**
	 * Status actions store the whole parameter under "status". setEnable expects a Map with
	 * String[] "keys" and Boolean "enable". updateControlMetadata expects [fieldKey, HashMap] with
	 * an optional Integer "l". Any exception, such as a failed cast on another parameter shape, is
	 * caught here, so addAction still completes.
	 */
	private void cacheLockState(String actionName, Object param)
	{
		try
		{
			switch (actionName)
			{
				case "setFormStatus":
				case "setBillStatus":
					setControlMetaState("status", "status", param);
					break;
				case "setEnable":
					Map<String, Object> paramMap = (Map<String, Object>) param;
					String[] keys = (String[]) paramMap.get("keys");
					Boolean enable = (Boolean) paramMap.get("enable");
					for (String key : keys)
					{
						batchSetControlMetaState(key, "lockControl", enable);
					}
					this.pageCache.put(CONTROLMETASTATE, SerializationUtils.toJsonString(controlMetaState));
					break;
				case "updateControlMetadata":
					if (param instanceof List)
					{
						List<Object> paramList = (List<Object>) param;
						String fieldKey = (String) paramList.get(0);
						Object paramListItem = paramList.get(1);
						if (paramListItem instanceof HashMap)
						{
							HashMap<String, Object> paramItemMap = (HashMap<String, Object>) paramListItem;
							if (paramItemMap.containsKey("l"))
							{
								Integer lockValue = (Integer) paramItemMap.get("l");
								setControlMetaState(fieldKey, "l", lockValue);
							}
						}
					}
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			// 吞掉异常
		}
	}

}
