/*
 * Declares the operations a form view uses to read and change client-side control state (lock,
 * visible, grid, filter-grid and tree states) and to queue actions and control-method calls for
 * the client. Within these files, MessageProxy gets an instance through IFormView.getService and
 * uses only addAction, to send message lists, and invokeControlMethod, to push base data values
 * into a control.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;

/**
 * Grid row operations take a control key plus int row indexes, and tree operations return the
 * resulting TreeView.TreeState.
 */
public interface IClientViewProxy {

	void loadViewStates();

	void postBack(String viewId, Object eventArg);

	Object getViewState(String key);

	Object getLockState(String key);

	Object getVisibleState(String key);

	void setLockState(String key, Object state);

	void setVisibleState(String key, Object state);

	void clearControlsState();

	AbstractGrid.GridState getEntryState(String dataEntityKey);

	FilterGrid.FilterGridState getFilterGridState(String key);

	void setFocus(Map<String, Object> cellData);

	List<Object> getActionResult();

	void setFieldProperty(String key, String fieldKey, Object value);

	void setEntryProperty(String key, String fieldKey, Object value);

	void setEntryFieldProperty(String key, String fieldKey, String batch, Object value);

	void setEntryFieldValue(AbstractGrid control, String fieldKey, int batch, Object value);

	void updateCellFmt(String entryKey, String fieldKey, int argList);

	/**
	 * This overload takes formats already grouped in a map from an Integer key to lists of
	 * strings, instead of one field and one int.
	 */
	void updateCellFmt(String entryKey, Map<Integer, List<String>> accCellFmt);

	void removeAction(String viewId);

	/**
	 * MessageProxy passes a new ArrayList of its message maps here as the arg and then clears its
	 * own list, so implementations receive a list the proxy no longer changes.
	 */
	void addAction(String actionId, Object arg);

	void addAction(String actionId, Object arg, String showServer);

	void addRuleAction(String viewId, int ruleParam);

	void preInvokeControlMethod(String key, String viewId, Object... eventArg);

	/**
	 * MessageProxy calls this with a single map as the varargs, holding the fieldName, clientType,
	 * rowIndex and optional value and id entries.
	 */
	void invokeControlMethod(String key, String viewId, Object... eventArg);

	void removeInvokeControlMethod(String key, String viewId);

	void appendRow(String key, List<Object> viewId);

	void insertRow(String key, int viewId, List<Object> eventArg);

	/**
	 * This two-argument form is deprecated; the overload below takes an extra int.
	 */
	@Deprecated
	void deleteRows(String key, int[] viewId);

	void deleteRows(String key, int[] viewId, int actionId);

	/**
	 * The default body does nothing, so an implementation that does not override it ignores the
	 * request.
	 */
	default void stopUpdateGridCell(String key, boolean stop){
	}
	
	void moveUp(String key, int[] viewId);

	void moveDown(String key, int[] viewId, int actionId);

	void moveTop(String key, int[] viewId, int actionId);

	void moveBottom(String key, int[] viewId, int actionId);

	AbstractGrid.GridState selectRows(String entryKey, int[] rowIndexes, int currentRow);

	void setNumFmtInfos(Map<String, Object> cellData);

	void setNumFmtInfo(String viewId, Map<String, Object> eventArg);

	void setTimeZones(Map<String, Object> cellData);

	void setTimeZone(String viewId, Map<String, Object> argList);

	TreeView.TreeState getTreeState(String key);

	TreeView.TreeState checkNodes(String key, List<TreeNode> argList);

	TreeView.TreeState checkNodesWithoutChild(String key, List<TreeNode> argList);

	void focusCell(String viewId, int row, String fieldKey);
	
	Map<String, Object> getControlMetaState(String viewId);
	
	void setControlMetaState(String viewId, String key, Object value);

}
