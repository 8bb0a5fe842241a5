package kd.bos.form.plugin.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;

/**
 * The tracker page (botp_lookuptracker) that track-up and track-down open with the link nodes of the chosen bills
 * ("linknodes"): its tree lists the bills linked to them by their form, with their count, and its list shows the
 * linked bills of the form chosen in the tree, at first of the first form.
 */
public class LookUpTrackerEdit extends AbstractFormPlugin implements TreeNodeClickListener {

	private static final String KEY_TREE = "billtree";

	private static final String KEY_LIST = "billlistap";

	private static final String CACHEKEY_FORM = "trackerform";

	/** The list shows the bills of the chosen form on every request of the page. */
	@Override
	public void initialize() {
		Map<String, Set<Long>> bills = getLinkedBills();
		String formId = getShownForm(bills);
		if (StringUtils.isNotBlank(formId)) {
			showBills(formId, bills.get(formId));
		}
	}

	/** The form whose bills the list shows: the one chosen in the tree, else the first. */
	private String getShownForm(Map<String, Set<Long>> bills) {
		String formId = getPageCache().get(CACHEKEY_FORM);
		return StringUtils.isBlank(formId) && !bills.isEmpty() ? bills.keySet().iterator().next() : formId;
	}

	@Override
	public void registerListener(EventObject e) {
		TreeView tree = getControl(KEY_TREE);
		tree.addTreeNodeClickListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		Map<String, Set<Long>> bills = getLinkedBills();
		if (!bills.isEmpty()) {
			sendListMeta(getShownForm(bills));
		}
		TreeNode root = new TreeNode("", "root", ResManager.loadKDString("关联单据", "LookUpTrackerEdit_0", "bos-form-business", new Object[0]));
		root.setIsOpened(true);
		for (Map.Entry<String, Set<Long>> form : bills.entrySet()) {
			String name = EntityMetadataCache.getDataEntityType(form.getKey()).getDisplayName().toString();
			root.addChild(new TreeNode("root", form.getKey(), name + "(" + form.getValue().size() + ")"));
		}
		TreeView tree = getControl(KEY_TREE);
		tree.addNode(root);
	}

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String formId = String.valueOf(e.getNodeId());
		Set<Long> billIds = getLinkedBills().get(formId);
		if (billIds == null) {
			return;
		}
		getPageCache().put(CACHEKEY_FORM, formId);
		showBills(formId, billIds);
		sendListMeta(formId);
		BillList list = getControl(KEY_LIST);
		list.clearSelection();
		list.refresh();
	}

	private void showBills(String formId, Set<Long> billIds) {
		BillList list = getControl(KEY_LIST);
		list.setBillFormId(formId);
		list.setFilter(new QFilter("id", "in", billIds));
	}

	/** The client's list takes the columns of the form's list design, as a list page's list does when it switches its form. */
	private void sendListMeta(String formId) {
		getView().getService(IClientViewProxy.class).invokeControlMethod(KEY_LIST, "setListMeta", FormMetadataCache.getListMeta(formId));
	}

	/**
	 * The linked bills of the link nodes, by the form of their entity: the sources of all levels of the
	 * nodes of a track-up, the targets of a track-down.
	 */
	private Map<String, Set<Long>> getLinkedBills() {
		Map<String, Set<Long>> bills = new LinkedHashMap<>();
		String linkNodes = (String) getView().getFormShowParameter().getCustomParam("linknodes");
		if (StringUtils.isBlank(linkNodes)) {
			return bills;
		}
		List<BFRowId> rowIds = new ArrayList<>();
		for (Object node : (List<?>) SerializationUtils.deSerializeFromBase64(linkNodes)) {
			if (node instanceof BFRowLinkUpNode) {
				((BFRowLinkUpNode) node).findAllSourceNodes().forEach(source -> rowIds.add(source.getRowId()));
			} else if (node instanceof BFRowLinkDownNode) {
				((BFRowLinkDownNode) node).findAllChildNodes().forEach(target -> rowIds.add(target.getRowId()));
			}
		}
		for (BFRowId rowId : rowIds) {
			String entityNumber = EntityMetadataCache.loadTableDefine(rowId.getMainTableId()).getEntityNumber();
			bills.computeIfAbsent(entityNumber, key -> new LinkedHashSet<>()).add(rowId.getBillId());
		}
		return bills;
	}
}
