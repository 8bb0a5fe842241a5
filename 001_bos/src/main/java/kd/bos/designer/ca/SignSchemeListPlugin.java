/*
 * Manages signature schemes in a form with a tree of business clouds and apps, a search box and an
 * entry grid of schemes. On create it reads every row of T_BD_SIGNSCHEME once and keeps the list
 * both in the page cache as JSON and in an instance field, and every filter or search refills the
 * grid from that list without going back to the database. The new and modify operations open a
 * modal editor, and its close callback builds a SignScheme, saves it through the ORM, makes sure a
 * companion "_SN" table exists for each bill table of the chosen form, and stores a bill parameter
 * before it patches the cached list and the grid. Delete asks for confirmation first. The tree
 * JSON and the current node id kept in the page cache are needed later by tree filtering and by
 * both editor launches.
 */
package kd.bos.designer.ca;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataWriter;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.database.DbMetadataColumn;
import kd.bos.dataentity.metadata.database.DbMetadataTable;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.db.SqlObject;
import kd.bos.designer.tree.BizAppTreeBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.SignScheme;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.AlterTableUtil;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.param.ParameterWriter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Acts as its own listener for tree clicks, grid row and hyperlink clicks, and search-box events;
 * initialize registers it with each control.
 */
public class SignSchemeListPlugin extends AbstractFormPlugin
		implements TreeNodeClickListener,
        RowClickEventListener, SearchEnterListener,HyperLinkClickListener{

	private static final String KEY_TREE_VIEW 		= "treeviewap";
	private static final String KEY_NEW         	= "new";
	private static final String KEY_MODIFY 			= "modify";
	private static final String KEY_DELETE      	= "delete";
	private static final String KEY_BTN_ORG         = "btn_org";
	private static final String KEY_BTN_FILTER      = "btn_filter";
	
	/**
	 * Field keys of the entry grid; setDynamicObject reuses the form-number and sign keys as
	 * property names of the sign_scheme entity.
	 */
	protected final static String Key_FormNumber        = "formnumber";
	private static final String KEY_FORM_NAME       = "formname";
	protected final static String Key_FID               = "fid";
	protected final static String Key_Signs             = "signs";
	protected final static String Key_SignField         = "signfield";
	protected final static String Key_SignOperate       = "signoperate";
	protected final static String Key_VerifyOperate     = "verifyoperate";
	protected final static String Key_SignFieldDesc     = "signfielddesc";
	protected final static String Key_SignOperateDesc   = "signoperatedesc";
	protected final static String Key_VerifyOperateDesc = "verifyoperatedesc";
	
	
	private static final String KEY_ENTRY_ENTITY    = "entryentity";
	private static final String KEY_SEARCH_SCHEME   ="searchscheme";
	/**
	 * Serves three roles: a grid field key, the key of the organisation object in the editor's
	 * return map, and a bigint column added to each "_SN" sign table.
	 */
	protected final static String Key_ORG           = "FOrgID";
	protected final static String Key_ORGID             = "orgid";
	/**
	 * Entity number of the stored scheme record, used by save and delete to get its runtime type.
	 */
	private final static String SCHEME_ENTITY    = "sign_scheme";
	private static final String FORM_ID_NEW_SCHEME  ="bd_signfieldedit";
	private static final String FORM_ID_ORG        = "bos_signscheme_org";
	private static final String FORM_ID_FILTER     = "bos_signscheme_filter";
	/**
	 * Page-cache key holding the JSON list of all schemes; putSchemeCache writes it and
	 * getSchemeCache reads it back.
	 */
	private static final String CACHE_ID_SIGN_SCHEME = "SignSchemes";
	/**
	 * Page-cache key of the serialized BizAppTreeBuilder; it is written in buildTreeNodes and read
	 * in doSearchByNodeId.
	 */
	private static final String CACHE_ID_TREE_NODES = "nodes";
	/**
	 * Page-cache key of the last clicked tree node id; it is also passed to the editor and used as
	 * the bizAppId of a saved scheme.
	 */
	private static final String CACHE_ID_CURR_NODE = "currnode";
	/**
	 * Key in the editor's return map that holds the chosen business-object DynamicObject.
	 */
	public static final String ParamKey_FormObject = "formobject";
	/**
	 * Same key in the editor's custom params, in its return data and in the bill parameter map
	 * written by updateBillParam.
	 */
	private static final String PARAM_KEY_IS_ENABLE_SIGN_ORG = "isenablesignorg";
	private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	/**
	 * Column names added to each "_SN" sign table by genAlertSignTableSQL.
	 */
	private static final String FCLEAR_TEXT = "FClearText";
	private static final String FSIGN_TEXT = "FSignText";
	private static final String FUSER_ID = "FuserId";
	private static Log log = LogFactory.getLog(SignSchemeListPlugin.class);
	/**
	 * In-memory copy of the cached scheme list; getSchemeCache fills it lazily, and the delete and
	 * save paths mutate this same list before putSchemeCache re-serializes it.
	 */
	private List<SignScheme> _allScheme;

	@Override
	public void initialize() {
		super.initialize();
		// When the license service reports mode type 1, the org toolbar button is hidden.
		ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
		int modelType = service.getModeType();
		if(modelType == 1){
			getView().setVisible(false, KEY_BTN_ORG);
		}
		TreeView tView = this.getControl(KEY_TREE_VIEW);
		tView.addTreeNodeClickListener(this);
		// Toolbar item clicks on "tbar_main" arrive in itemClick.
		this.addItemClickListeners("tbar_main");
		EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
		grid.addRowClickListener(this);
		grid.addHyperClickListener(this);

		Search search = this.getControl(KEY_SEARCH_SCHEME);
		search.addEnterListener(this);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		// Drops the cached scheme JSON so the page cache does not keep it after the form closes.
		getPageCache().remove(CACHE_ID_SIGN_SCHEME);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Loads from the database once per new form; the blank node id then shows every scheme.
		List<SignScheme> allSchemes = loadAllScheme();
		putSchemeCache(allSchemes);
		doSearchByNodeId(allSchemes, "");
	}
	

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// Only the org and filter buttons are handled here; new, modify and delete come through
		// afterDoOperation.
		if (KEY_BTN_ORG.equals(evt.getItemKey())) {
			showOrg();
		} else if(KEY_BTN_FILTER.equals(evt.getItemKey())) {
			showFilter();
		}
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Building the tree also stores the serialized builder in the page cache, which later node
		// filtering depends on.
		TreeNode rootNode =buildTreeNodes();
		TreeView tView = this.getControl(KEY_TREE_VIEW);
		tView.addNode(rootNode);
		
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// Ignores failed or result-less operations, so the editor or confirm box opens only after
		// the operation succeeds.
		if (e.getOperationResult() == null || !e.getOperationResult().isSuccess()) {
			return;
		}
		String opKey = e.getOperateKey();
		if (opKey.equalsIgnoreCase(KEY_NEW)) {
			doNew();
		} else if(opKey.equalsIgnoreCase(KEY_MODIFY)){
			doModify();
		} else if(opKey.equalsIgnoreCase(KEY_DELETE)) {
			// Delete only shows the confirm box here; the actual removal runs in confirmCallBack
			// on Yes.
			doBeforeDelete();
		}
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		// Only the editor's close callbacks are acted on; the org and filter dialogs register
		// btn_org and btn_filter action ids, which match neither branch.
		if(actionId.equalsIgnoreCase(KEY_NEW)){
			afterShowNewForm(closedCallBackEvent,KEY_NEW);
		}else if(actionId.equalsIgnoreCase(KEY_MODIFY)){
			afterShowNewForm(closedCallBackEvent,KEY_MODIFY);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// The callback id is the one doBeforeDelete gave the confirm listener, so any other
		// confirm box is ignored.
		if (StringUtils.equalsIgnoreCase(KEY_DELETE, messageBoxClosedEvent.getCallBackId())) {
			if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
				doDelete();
			}
		}
	}
	

	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String newNodeId = (String) e.getNodeId();
		String currNodeId = getPageCache().get(CACHE_ID_CURR_NODE);
		// Clicking the node already shown skips re-filtering; the id is cached only after the grid
		// is refilled.
		if (newNodeId.equals(currNodeId)) {
			return;
		}
		List<SignScheme> allSchemes = getSchemeCache();
		doSearchByNodeId(allSchemes, newNodeId);
		getPageCache().put(CACHE_ID_CURR_NODE, newNodeId);
	}
	@Override
	public void treeNodeDoubleClick(TreeNodeEvent e) {
	}
	@Override
	public void entryRowClick(RowClickEvent evt) {
		
	}
	@Override
	public void entryRowDoubleClick(RowClickEvent evt) {
		// Double-clicking a row opens the editor for the current row, like the hyperlink.
		doModify();
	}
	
	@Override
	public List<String> getSearchList(SearchEnterEvent e) {
		Search search = (Search) e.getSource();
		// Suggestions come only from the scheme search box and only for non-blank text; null
		// otherwise.
		if (!StringUtils.equals(KEY_SEARCH_SCHEME, search.getKey())) {
			return null;
		}
		String searchText = e.getText();
		if (StringUtils.isNotBlank(searchText)) {
			return doSearchList(searchText);
		}
		return null;
	}
	
	@Override
	public void search(SearchEnterEvent e) {
		Search search = (Search) e.getSource();
		if (!StringUtils.equals(KEY_SEARCH_SCHEME, search.getKey())) {
			return;
		}
		String searchText = e.getText();
		// Blank text restores the full list, because doSearchByBill copies everything in that
		// case.
		doSearchByBill(searchText);
	}
	
	private void doNew() {
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORM_ID_NEW_SCHEME);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// No sign values are passed, so the editor starts empty; only the current tree node id
		// goes along.
		showParameter.setCustomParam("treeNodeId",getPageCache().get(CACHE_ID_CURR_NODE));

		// The close callback carries action id "new" so closedCallBack routes to afterShowNewForm
		// in add mode.
		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_NEW);
		showParameter.setCloseCallBack(closeCallBack);

		this.getView().showForm(showParameter);
	}
	
	private void doModify(){
		int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY);
		EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
		int[] selRows = grid.getSelectRows();
		// Requires a non-empty grid and at least one selected row; the values are then read from
		// the model's current row index, not from selRows.
		if(rowCount == 0 || selRows ==null || selRows.length < 1){
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录", "SignSchemeListPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		
		int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		String formNumber = (String) this.getModel().getValue(Key_FormNumber, rowIndex);
		// The id is unboxed from the row; renderRow always writes it.
		long fid = (Long) this.getModel().getValue(Key_FID, rowIndex);
		// A blank org value is passed as an empty string instead of the raw value.
		String orgId = StringUtils.isBlank(this.getModel().getValue(Key_ORGID, rowIndex)) ? "" : (String) this.getModel().getValue(Key_ORGID, rowIndex);
		List<Map<String, Object>> signs = getSigns(rowIndex);
        // Reads the form's current bill parameter so the editor opens with the existing org
        // switch.
        boolean isEnableSignOrg = isEnableSignOrg(formNumber);

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORM_ID_NEW_SCHEME);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		
		showParameter.setCustomParam("value", signs);
		showParameter.setCustomParam("formNumber", formNumber);
		
		showParameter.setCustomParam("fid", fid);
		showParameter.setCustomParam("orgid", orgId);
		showParameter.setCustomParam("treeNodeId",getPageCache().get(CACHE_ID_CURR_NODE));
		// The editor receives the scheme's id, org and signs, so on close afterShowNewForm gets
		// back a non-zero fid and takes the update path in save.
		showParameter.setCustomParam(PARAM_KEY_IS_ENABLE_SIGN_ORG, isEnableSignOrg);

		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_MODIFY);
		showParameter.setCloseCallBack(closeCallBack);

		this.getView().showForm(showParameter);

	}
	
	/**
	 * Packs one grid row into the one-element list shape the editor takes as "value" and that
	 * afterShowNewForm reads back from signs.get(0); the capitalised keys must match on both
	 * sides.
	 */
	private List<Map<String, Object>> getSigns(int selectRow){
		List<Map<String, Object>> signs = new ArrayList<>();
		String signFieldStr = (String) this.getModel().getValue(Key_SignField, selectRow);
		String signOperateStr = (String) this.getModel().getValue(Key_SignOperate, selectRow);
		String verifyOperateStr = (String) this.getModel().getValue(Key_VerifyOperate, selectRow);

		// The stored sign field is a JSON array; a blank value becomes an empty list, not null.
		List<Map<String, Object>> signField = StringUtils.isBlank(signFieldStr)?new ArrayList<>():(List<Map<String, Object>>) SerializationUtils
				.fromJsonString(signFieldStr, List.class);

		Map<String, Object> signFieldMap = new HashMap<>();
		signFieldMap.put("Signfield", signField);
		// Operations stay as the raw comma-separated key strings, not as their display names.
		signFieldMap.put("Signoperate", signOperateStr);
		signFieldMap.put("Verifyoperate", verifyOperateStr);
		signs.add(signFieldMap);
		return signs;

	}
	
	private void doBeforeDelete() {
		// getSelectScheme already shows the "select a row" tip when it returns null.
		SignScheme myScheme = getSelectScheme();
		if (myScheme == null) {
			return;
		}

		// The callback id "delete" is what confirmCallBack checks to run doDelete.
		ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE, this);
		String strDeleteConfirmTip = String.format(ResManager.loadKDString("您确认要删除[%s]的签名配置方案吗？", "SignSchemeListPlugin_0", BOS_DESIGNER_PLUGIN, new Object[0]), myScheme.getFormNumber());
		this.getView().showConfirm(strDeleteConfirmTip, MessageBoxOptions.YesNo,
				ConfirmTypes.Delete, confirmCallBacks);
	}

	private void doDelete() {
		// The selection is resolved again at confirm time, because the grid may have changed while
		// the confirm box was open.
		SignScheme myScheme = getSelectScheme();
		if (myScheme == null) {
			this.getView().showSuccessNotification("删除的记录不存在，删除失败。");
			return;
		}
		// The record is deleted by id before the grid row and cache entry are removed.
		delete(String.valueOf(myScheme.getId()));

		int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
		this.getModel().deleteEntryRow(KEY_ENTRY_ENTITY, rowIndex);
		List<SignScheme> allSchemes = getSchemeCache();
		// myScheme is the same instance taken from the cached list, so remove finds it.
		allSchemes.remove(myScheme);
		putSchemeCache(allSchemes);
		this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "SignSchemeListPlugin_1", BOS_DESIGNER_PLUGIN, new Object[0]));
	}

	private void showOrg() {
		SignScheme myScheme = getSelectScheme();
		if (myScheme == null) {
			return;
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORM_ID_ORG);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The dialog receives only the scheme id, as a string.
		showParameter.setCustomParam("signSchemeId", String.valueOf(myScheme.getId()));

		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_BTN_ORG);
		showParameter.setCloseCallBack(closeCallBack);

		showParameter.setCaption(ResManager.loadKDString("受控组织", "SignSchemeListPlugin_8", BOS_DESIGNER_PLUGIN, new Object[0]));

		this.getView().showForm(showParameter);

	}

	private void showFilter() {
		SignScheme myScheme = getSelectScheme();
		if (myScheme == null) {
			return;
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId(FORM_ID_FILTER);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCustomParam("signSchemeId", String.valueOf(myScheme.getId()));

		CloseCallBack closeCallBack = new CloseCallBack(this, KEY_BTN_FILTER);
		showParameter.setCloseCallBack(closeCallBack);

		showParameter.setCaption(ResManager.loadKDString("适用范围", "SignSchemeListPlugin_7", BOS_DESIGNER_PLUGIN, new Object[0]));

		this.getView().showForm(showParameter);
	}

	/**
	 * Resolves the selected grid row to its cached SignScheme by matching the row's fid against
	 * each cached id; returns the first match, or null without a tip when no cached scheme has
	 * that id.
	 */
	private SignScheme getSelectScheme() {
		int rowCount = this.getModel().getEntryRowCount(KEY_ENTRY_ENTITY);
		int rowIndex = this.getModel().getEntryCurrentRowIndex(KEY_ENTRY_ENTITY);
		EntryGrid grid = this.getView().getControl(KEY_ENTRY_ENTITY);
		int[] selRows = grid.getSelectRows();
		// A negative current index or an empty selection both count as "nothing selected" and show
		// the tip.
		if (rowCount == 0 || rowIndex < 0 || selRows == null || selRows.length < 1) {
			this.getView().showTipNotification(ResManager.loadKDString("请选择一条记录", "SignSchemeListPlugin_2", BOS_DESIGNER_PLUGIN, new Object[0]));
			return null;
		}
		long fid = (Long) this.getModel().getValue(Key_FID, rowIndex);
		List<SignScheme> allSchemes = getSchemeCache();
		SignScheme myScheme = null;
		for (SignScheme scheme : allSchemes) {
			if (fid == scheme.getId()) {
				myScheme = scheme;
				break;
			}
		}
		return myScheme;
	}
	
	
	/**
	 * Collects up to ten distinct suggestions whose form name or number starts with the text,
	 * case-sensitively; the HashSet removes duplicates and does not keep the list order.
	 */
	private List<String> doSearchList(String searchText) {
		Set<String> searchList = new HashSet<String>();
		if (StringUtils.isBlank(searchText))
			return new ArrayList<String>();
			
		List<SignScheme> allSchemes = getSchemeCache();
		for (SignScheme scheme : allSchemes) {
			// The name is tried first, so a scheme adds at most one entry; e.g. text "sal" with
			// name "sales order" and number "sal_01" adds only "sales order".
			if (StringUtils.isNotBlank(scheme.getFormName()) && scheme.getFormName().indexOf(searchText) == 0) {
				searchList.add(scheme.getFormName());
			} else if (StringUtils.isNotBlank(scheme.getFormNumber()) && scheme.getFormNumber().indexOf(searchText) == 0) {
				searchList.add(scheme.getFormNumber());
			}
			// The cap is checked after each scheme, so the result never holds more than ten
			// strings.
			if (searchList.size() >= 10) {
				break;
			}
		}
		return new ArrayList<String>(searchList);
	}
	
	private void doSearchByBill(String searchText) {
		List<SignScheme> allSchemes = getSchemeCache();
		List<SignScheme> mySchemes = new ArrayList<>();
		if (StringUtils.isBlank(searchText)) {
			mySchemes.addAll(allSchemes);
		} else {
			for (SignScheme scheme : allSchemes) {
				// Unlike suggestions, this is a case-sensitive substring match on either name or
				// number; e.g. "order" matches name "sales order" even though it is not a prefix.
				if ((StringUtils.isNotBlank(scheme.getFormName()) && scheme.getFormName().indexOf(searchText) >= 0)
						|| (StringUtils.isNotBlank(scheme.getFormNumber()) && scheme.getFormNumber().indexOf(searchText) >= 0)) {
					mySchemes.add(scheme);
				}
			}
		}

		refreshEntryGrid(mySchemes);
	}

	/**
	 * Filters by business app: a blank id or the root id "0" shows everything; otherwise the
	 * cached tree decides which bizAppIds count.
	 */
	private void doSearchByNodeId(List<SignScheme> allSchemes, String nodedId) {
		List<SignScheme> mySchemes = new ArrayList<>();
		if (StringUtils.isBlank(nodedId)) {
			mySchemes.addAll(allSchemes);
		} else {
			String rootNodeJson = getPageCache().get(CACHE_ID_TREE_NODES);
			BizAppTreeBuilder bizAppTreeBuilder = SerializationUtils.fromJsonString(rootNodeJson, BizAppTreeBuilder.class);
			TreeNode rootNode = bizAppTreeBuilder.getRootNode();
			// The root id is the "0" forced in buildTreeNodes.
			if (!rootNode.getId().equals(nodedId)) {	
				TreeNode cloudNode = null;
				// Only direct children of the root are checked; a match is treated as a cloud
				// node.
				for (TreeNode node : rootNode.getChildren()) {
					if (node.getId().equals(nodedId)) {
						cloudNode = node;
						break;
					}
				}
				Set<String> bizAppIds = new HashSet<>();
				// A cloud node covers itself, each child app and each child's extension app ids;
				// e.g. cloud C with apps A1, A2 where A1 extends to E1 gives {C, A1, E1, A2 plus
				// A2's extensions}.
				if (cloudNode != null) { // 云节点
					bizAppIds.add(nodedId);
					if (cloudNode.getChildren() != null) {
						for (TreeNode bizAppNode : cloudNode.getChildren()) {
							bizAppIds.add(bizAppNode.getId());
							bizAppIds.addAll((Collection<String>) bizAppTreeBuilder.getAppExtIds().get(bizAppNode.getId()));
						}
					}
				} else {
					// Any other node is taken as a single app plus its extension ids.
					bizAppIds.add(nodedId);
					bizAppIds.addAll((Collection<String>) bizAppTreeBuilder.getAppExtIds().get(nodedId));
				}

				for (SignScheme scheme : allSchemes) {
					// Matches against the bizAppId stored with each scheme, which afterShowNewForm
					// takes from the current tree node.
					if (bizAppIds.contains(scheme.getBizAppId())) {
						mySchemes.add(scheme);
					}
				}
			} else {
				mySchemes.addAll(allSchemes);
			}
		}
		refreshEntryGrid(mySchemes);
	}

	/**
	 * Rebuilds the grid: clears all rows, creates exactly one row per scheme in one batch, fills
	 * each with renderRow in list order, then pushes the view.
	 */
	private void refreshEntryGrid(List<SignScheme> schemes) {
		this.getModel().deleteEntryData("entryentity");
		// With an empty list the grid is only cleared, and updateView still sends the empty grid.
		if (schemes.size() > 0) {
			getModel().beginInit();
			getModel().batchCreateNewEntryRow("entryentity", schemes.size());
			for (int index = 0; index < schemes.size(); index++) {
				SignScheme scheme = schemes.get(index);
				renderRow(scheme, index);
			}
			getModel().endInit();
		}
		this.getView().updateView("entryentity");
	}

	/**
	 * Turns the editor's return map into a saved SignScheme and mirrors it in the cache and grid;
	 * actionId decides whether the current row is replaced or a new row is appended.
	 */
	private void afterShowNewForm(ClosedCallBackEvent closedCallBackEvent,String actionId){
		Map<String, Object> params = ( Map<String, Object>)closedCallBackEvent.getReturnData();
		// A null return map means the editor closed without data, so nothing is saved.
		if(params==null){
			return;
		}

		DynamicObject formObject = (DynamicObject) params.get(ParamKey_FormObject);
		if(StringUtils.isBlank(formObject)){
			this.getView().showTipNotification(ResManager.loadKDString("请选择业务对象", "SignSchemeListPlugin_3", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}
		String formNumber = formObject.getString("number");
        String formName = formObject.getLocaleString("name").toString();
        // A missing fid becomes 0, which later makes save insert a new record instead of updating.
        long fid = params.get("fid") == null?0:Long.parseLong(params.get("fid").toString());
		DynamicObject orgObject = (DynamicObject) params.get(Key_ORG);
		// The org is stored as the master id of the returned org object, or 0 when none is given.
		long org = orgObject == null?0:orgObject.getLong("masterid");
		
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> signs = (List<Map<String, Object>>) params.get("value");
		String bizAppId = getPageCache().get(CACHE_ID_CURR_NODE);
		boolean isEnableSignOrg = params.get(PARAM_KEY_IS_ENABLE_SIGN_ORG) != null && (Boolean) params.get(PARAM_KEY_IS_ENABLE_SIGN_ORG);
		// Without a cached tree node the app id becomes a single space rather than null.
		bizAppId=bizAppId==null?" ":bizAppId;
		String signField = "";
		String signOperate = "";
		String verifyOperate = "";
		String signFieldDesc = "";
		String signOperateDesc = "";
		String verifyOperateDesc = "";
		// Only the first sign map is used; without signs all six sign strings stay empty.
		if(signs!=null && signs.size() > 0){
			Map<String, Object> sign = signs.get(0);
			List<Map<String, Object>> fields = (List<Map<String, Object>>)sign.get("Signfield");
			signField = SerializationUtils.toJsonString(fields);
			// signFieldDesc is the comma-joined "Id" of each field map, built by getListString.
			signFieldDesc = getListString(fields);
			
			signOperate = (String)sign.get("Signoperate");
			// The descriptions turn operation keys into localised names for this form via
			// getOperationsString.
			signOperateDesc = getOperationsString(signOperate,formNumber);
			
			verifyOperate = (String)sign.get("Verifyoperate");
			verifyOperateDesc = getOperationsString(verifyOperate,formNumber);
		}
		
		List<SignScheme> allSchemes = getSchemeCache();
		SignScheme scheme = new SignScheme(formNumber, formName,org,  signField, signOperate, verifyOperate);
		if (fid != 0) {
			scheme.setId(fid);
		}
		scheme.setBizAppId(bizAppId);
		scheme.setSignFieldDesc(signFieldDesc);
		scheme.setSignOperateDesc(signOperateDesc);
		scheme.setVerifyOperateDesc(verifyOperateDesc);
		// The form's own app id is looked up from metadata by the form number, separate from the
		// tree-node bizAppId.
		String formId = MetadataDao.getIdByNumber(formNumber, kd.bos.metadata.dao.MetaCategory.Entity);
		String formAppId=MetadataDao.getAppIdByFormId(formId);
		scheme.setFormBizAppId(formAppId);
		
		// save returns false only when an update target is missing or an insert returns no result;
		// the cache and grid are left unchanged then.
		if (!save(scheme)) {
			this.getView().showTipNotification(ResManager.loadKDString("保存的记录不存在，保存失败。", "SignSchemeListPlugin_9", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		// The sign table and bill parameter are written only after a successful save.
		createSignTable(formNumber);
		updateBillParam(formNumber, isEnableSignOrg);

		if (actionId.equalsIgnoreCase(KEY_MODIFY)) {
			// The old cached entry is found again through the current selection, and the new
			// object is appended at the end of the list while the grid row is rewritten in place.
			allSchemes.remove(getSelectScheme());
			int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
			allSchemes.add(scheme);
			putSchemeCache(allSchemes);
			renderRow(scheme, rowIndex);
			this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SignSchemeListPlugin_6", BOS_DESIGNER_PLUGIN, new Object[0]));
			return;
		}

		allSchemes.add(scheme);
		putSchemeCache(allSchemes);
		// In add mode a row is appended, and its index is the last one, row count minus one.
		this.getModel().createNewEntryRow("entryentity");
		int rowIndex = this.getModel().getEntryRowCount("entryentity") - 1;
		renderRow(scheme, rowIndex);
		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "SignSchemeListPlugin_6", BOS_DESIGNER_PLUGIN, new Object[0]));
	}

	/**
	 * Writes every display field of a scheme into one grid row; the same org value goes into both
	 * the orgid and FOrgID fields.
	 */
	private void renderRow(SignScheme scheme, int rowIndex) {
		this.getModel().setValue(Key_FormNumber, scheme.getFormNumber(), rowIndex);
		this.getModel().setValue(KEY_FORM_NAME, scheme.getFormName(), rowIndex);
		this.getModel().setValue(Key_SignField, scheme.getSignField(), rowIndex);
		this.getModel().setValue(Key_SignOperate, scheme.getSignOperate(), rowIndex);
		this.getModel().setValue(Key_VerifyOperate, scheme.getVerifyOperate(), rowIndex);
		this.getModel().setValue(Key_SignFieldDesc, scheme.getSignFieldDesc(), rowIndex);
		this.getModel().setValue(Key_SignOperateDesc, scheme.getSignOperateDesc(), rowIndex);
		this.getModel().setValue(Key_VerifyOperateDesc, scheme.getVerifyOperateDesc(), rowIndex);

		this.getModel().setValue(Key_FID, scheme.getId(), rowIndex);
		this.getModel().setValue(Key_ORGID, scheme.getOrg(), rowIndex);
		this.getModel().setValue(Key_ORG, scheme.getOrg(), rowIndex);
	}

	/**
	 * Reports a duplicate when another cached scheme has the same form number, compared
	 * case-insensitively, and the same org; in modify mode the row with the edited fid is skipped
	 * so a scheme never collides with itself.
	 */
	private boolean existScheme(List<SignScheme> allSchemes, String formNumber, long org, long fid, String actionId) {
		for (SignScheme scheme : allSchemes) {
			if (StringUtils.equalsIgnoreCase(scheme.getFormNumber(), formNumber) && scheme.getOrg() == org) {

				// E.g. editing fid 7 for number "ab_bill" and org 1: a cached (7, "AB_BILL", 1) is
				// skipped, but (8, "ab_bill", 1) returns true.
				if ("modify".equals(actionId)) {
					if (fid == scheme.getId()) {
						// 修改时，只要不是修改原数据，就证明存在重复
						continue;
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Database check by form number only, ignoring org: true when any stored id differs from fid;
	 * e.g. stored ids {5, 9} with fid 5 count one other id and return true, while fid 0 returns
	 * true for any stored row.
	 */
	protected static boolean existScheme(String formNumber,final long fid){
        String sql = "select FID, FFORMNUMBER, FOrgID, FSIGNFIELD, FSIGNOPERATE, FVERIFYOPERATE,FBIZAPPID from T_BD_SIGNSCHEME where FFORMNUMBER = ?";
    	SqlParameter[] sqlParams = new SqlParameter[1];
        // The form number is bound as a parameter, not concatenated into the SQL.
        sqlParams[0] = new SqlParameter("FFORMNUMBER", Types.VARCHAR, formNumber);
        Set<Long> ids = DB.query(DBRoute.basedata, sql, sqlParams, new ResultSetHandler<Set<Long>>() {
            @Override
            public Set<Long> handle(ResultSet rs) throws SQLException {
                Set<Long> ids = new HashSet<>(16);
                while (rs.next()) {
                    ids.add(rs.getLong(1));
                }
                return ids;
            }
        });

        int count = (int) ids.stream().filter(id -> id != fid).count();
        return count > 0;
    }
	
	private TreeNode buildTreeNodes(){
		BizAppTreeBuilder bizAppTreeBuilder=new BizAppTreeBuilder();
		// Builds the runtime variant of the business-app tree.
		bizAppTreeBuilder.setRuntime(true);
		TreeNode root=bizAppTreeBuilder.buildTree();
		
		// doSearchByNodeId compares against this fixed root id "0".
		root.setId("0");
		root.setText(ResManager.loadKDString("业务云", "SignSchemeListPlugin_5", BOS_DESIGNER_PLUGIN, new Object[0]));
		root.setParentid("");
		root.setIsOpened(true);	
		// The whole builder is serialized, not only the root, so getAppExtIds is available when
		// filtering later.
		String json =SerializationUtils.toJsonString(bizAppTreeBuilder);
		getPageCache().put(CACHE_ID_TREE_NODES, json);
		return root;
		
	}
	
	/**
	 * Keeps the page-cache JSON and the instance field pointing at the same content; the field
	 * lets later calls on this instance skip JSON parsing.
	 */
	private void putSchemeCache(List<SignScheme> schemes){
		String schemesJsonString = SerializationUtils.toJsonString(schemes);
		getPageCache().put(CACHE_ID_SIGN_SCHEME, schemesJsonString);
		_allScheme = schemes;
	}
	
	private List<SignScheme> getSchemeCache(){
		// The instance field wins; the page cache is parsed only when the field is still null.
		if(_allScheme != null){
			return _allScheme;
		}
		
		String schemesJsonString = getPageCache().get(CACHE_ID_SIGN_SCHEME);
		// A blank or missing cache entry becomes an empty list, so callers can iterate without a
		// null check.
		if(StringUtils.isBlank(schemesJsonString)){
			_allScheme = new ArrayList<>();
		}else {
			_allScheme = (List<SignScheme>)SerializationUtils.fromJsonStringToList(schemesJsonString, SignScheme.class);
		}
		return _allScheme; 
	}

	/**
	 * Joins each field map's "Id" value with commas and no trailing comma; e.g. [{Id:a},{Id:b}]
	 * gives "a,b", and null input gives "".
	 */
	public String getListString(List<Map<String, Object>> fields) {
		if (fields == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Map<String, Object> field : fields) {
			builder.append(field.get("Id"));
			i++;
			if (i < fields.size()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
    
    /**
     * Splits a comma-separated key list and rejoins it; with a form number each key becomes its
     * localised operation name, without one the keys stay as they are.
     */
    private String getOperationsString(String operationStr,String formNumber){
		if (StringUtils.isBlank(operationStr)) {
			return "";
		}
		
		boolean showName = false;
		List<Map<String, Object>> ops = null;
		if(!StringUtils.isBlank(formNumber)){
			showName = true;
			// The form's operation list is loaded once per call and searched for every key.
			ops = EntityMetadataCache.getDataEntityOperate(formNumber);
		}
		
		StringBuilder builder = new StringBuilder();
		int i = 0;
		// E.g. "submit,audit" with a form number yields the two names joined as "name1,name2".
		String[] operations = operationStr.split(",");
		for (String name : operations) {
			if(showName){
				name = getOpName(name,ops);
			}
			builder.append(name);
			i++;
			if (i < operations.length) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
    
    /**
     * Joins the "OpCode" of each operation map with commas; null input gives "", and toString
     * requires every map to carry an OpCode.
     */
    private String getOperationsOpCodeString(List<Map<String, Object>> operations){
		if(operations == null){
			return "";
		}
		StringBuilder builder = new StringBuilder();
		int i = 0;
		for (Map<String, Object> operation : operations) {
			String opCode = operation.get("OpCode").toString();
			builder.append(opCode);
			i++;
			if (i < operations.size()) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
  
  
  /**
   * Finds the op whose "key" equals opKey and takes its "name" entry for the current language;
   * when there is no match or the name is blank, it returns opKey and logs the lookup.
   */
  private String getOpName(String opKey , List<Map<String, Object>> ops){
		String opName = "";
		for (Map<String, Object> op : ops) {
			if(StringUtils.equals(opKey, String.valueOf(op.get("key")))){
				// The name is a map keyed by language code, read with Lang.get().toString().
				opName = op.get("name") == null?"":(String) ((Map<String,Object>) op.get("name")).get(Lang.get().toString());
				break;
			}
		}
		if(StringUtils.isBlank(opName)){
			opName = opKey;
			log.info("SignScehme获取操作名称失败，opKey:"+opKey+" ops:"+SerializationUtils.toJsonString(ops));
			
		}
		return opName;
	}
	
  /**
   * Returns the form's metadata name, or "" when the number is blank, unknown, or the name is
   * null.
   */
  private String getFormName(String formNumber){
		if (StringUtils.isBlank(formNumber)) {
			return "";
		}
		String formId = MetadataDao.getIdByNumber(formNumber, kd.bos.metadata.dao.MetaCategory.Entity);
		if (StringUtils.isBlank(formId)) {
			return "";
		}
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formId, kd.bos.metadata.dao.MetaCategory.Entity);
		return entityMetadata.getName() == null?"":entityMetadata.getName().toString();
	}
    
	/**
	 * Reads every stored scheme; each row also triggers metadata lookups for the form name and
	 * both operation descriptions.
	 */
	private List<SignScheme> loadAllScheme(){
		String sql = "select FID, FFORMNUMBER, FOrgID, FSIGNFIELD, FSIGNOPERATE, FVERIFYOPERATE,FBIZAPPID from T_BD_SIGNSCHEME";
        List<SignScheme> allScheme = DB.query(DBRoute.basedata, sql, new ResultSetHandler<List<SignScheme>>() {
            @Override
            public List<SignScheme> handle(ResultSet rs) throws SQLException {
                List<SignScheme> allScheme = new ArrayList<>(10);
                while (rs.next()) {
                	SignScheme scheme = new SignScheme();
                	// The column order of the select list fixes these indexes: 1 id, 2 number, 3
                	// org, 4 sign field, 5 sign op, 6 verify op, 7 biz app.
                	long id = rs.getLong(1);
                	scheme.setId(id);
                	scheme.setFormNumber(rs.getString(2));
					scheme.setOrg(rs.getLong(3));
                	scheme.setSignField(rs.getString(4));
                	scheme.setSignOperate(rs.getString(5));
                	scheme.setVerifyOperate(rs.getString(6));
                	scheme.setBizAppId(rs.getString(7));
                	scheme.setFormName(getFormName(scheme.getFormNumber()));
                	scheme.setSignOperateDesc(getOperationsString(scheme.getSignOperate(),scheme.getFormNumber()));
                	scheme.setVerifyOperateDesc(getOperationsString(scheme.getVerifyOperate(),scheme.getFormNumber()));
                	allScheme.add(scheme);
                }
                return allScheme;
            }
        });

        return allScheme;
	}

	/**
	 * Updates when the scheme has a positive id, otherwise inserts; it returns false when the
	 * record to update is gone or the insert yields no result.
	 */
	private boolean save(SignScheme scheme) {
		IDataEntityType signSchemeType = OrmUtils.getDataEntityType(SignScheme.class);
		Object[] result = null;
		MainEntityType type = EntityMetadataCache.getDataEntityType(SCHEME_ENTITY);
		DataEntityCacheManager cacheManager=new DataEntityCacheManager(type);
		if (scheme.getId() > 0L) {
			// The stored record is loaded first, so only the properties set in setDynamicObject
			// change.
			DynamicObject[] objs = BusinessDataServiceHelper.load(new Object[] { scheme.getId() }, type);
			if (objs == null || objs.length == 0) {
				return false;
			}

			DynamicObject obj = objs[0];
			obj = setDynamicObject(obj, scheme);
			BusinessDataWriter.update(type, new Object[] { obj });
			// removeByDt is called on the type's cache manager after every write, update or
			// insert.
			cacheManager.removeByDt();
			return true;
		} else {
			// New records go through the ORM save of the SignScheme object itself.
			result = SaveServiceHelper.save(signSchemeType, new Object[] { scheme });
			cacheManager.removeByDt();
			if (result != null && result.length > 0) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Copies the persisted properties from the scheme onto the loaded entity; a null bizAppId is
	 * stored as an empty string, and a null scheme leaves the object unchanged.
	 */
	private DynamicObject setDynamicObject(DynamicObject obj, SignScheme scheme) {
		if (scheme == null) {
			return obj;
		}
		obj.set(Key_FormNumber, scheme.getFormNumber());
		obj.set("org_id", scheme.getOrg());
		obj.set(Key_SignField, scheme.getSignField());
		obj.set(Key_SignOperate, scheme.getSignOperate());
		obj.set(Key_VerifyOperate, scheme.getVerifyOperate());
		obj.set("bizappid", scheme.getBizAppId()==null?"":scheme.getBizAppId());
		
		return obj;
	}
	
	private void delete(String schemeId) {
		DynamicObjectType type = EntityMetadataCache.getDataEntityType(SCHEME_ENTITY);
		// The id is passed as a string, as produced in doDelete.
		DeleteServiceHelper.delete(type, new Object[]{schemeId});
		DataEntityCacheManager cacheManager=new DataEntityCacheManager(type);
		cacheManager.removeByDt();
	}
	
	/**
	 * Ensures each bill entity of the form has its "_SN" sign table with the needed columns; all
	 * DDL is gathered first and then run one statement at a time on the form's database route.
	 */
	private void createSignTable(String number) {
		List<SqlObject> sqlList = new ArrayList<>();
		String formId = MetadataDao.getIdByNumber(number, kd.bos.metadata.dao.MetaCategory.Entity);
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readMeta(formId, kd.bos.metadata.dao.MetaCategory.Entity);
		String dbRoueKey = entityMetadata.getDBRouteKey();
		List<Entity<?, ?>> entityList = entityMetadata.getEntitys();
		for (Entity<?, ?> entity : entityList) {
			// Only BillEntity entries get a sign table; other entities of the form are skipped.
			if (entity instanceof BillEntity) {
					genAlertSignTableSQL(entityMetadata, entity, sqlList);
			}
		}
		
		if(sqlList!=null && sqlList.size()>0){
			for (SqlObject list : sqlList) {
				DBRoute dbRoute = new DBRoute(dbRoueKey);
				DB.execute(dbRoute, list.getSql(), list.getParams());
			}
		}
	}
	
	/**
	 * Appends DDL to sqlList: a CREATE plus column ALTERs when the "_SN" table is absent, or only
	 * the ALTERs for missing columns when it exists; entities without a table name add nothing.
	 */
	private void genAlertSignTableSQL(EntityMetadata entityMetadata, Entity<?, ?> entity,List<SqlObject> sqlList) {
		StringBuilder sb = new StringBuilder();
		String sql = "";
		String pkFieldName = null;
		String pkFieldType = null;
		if(StringUtils.isEmpty(entity.getTableName())){
			return;
		}

		// The key column is taken from the first BillEntity in the metadata, whichever entity is
		// being processed.
		for (Entity<?, ?> billEntity : entityMetadata.getEntitys()) {
			if (billEntity instanceof BillEntity) {
				pkFieldName = ((BillEntity) billEntity).getPkFieldName();
				// The bill's key type picks the SQL type that getPkFieldType maps to a column type:
				// pkType 0 gives NVARCHAR(18), any other value gives BIGINT.
				pkFieldType = getPkFieldType(((BillEntity) billEntity).getPkType() == 0 ? Types.NVARCHAR : Types.BIGINT);
				break;
			}
		}
		
		// E.g. table "T_AB_BILL" gives "T_AB_BILL_SN".
		String signTableName = entity.getTableName() + "_SN";
		DbMetadataTable tableSchema = AlterTableUtil.getTableSchema(entityMetadata.getDBRouteKey(), signTableName);
		if (null == tableSchema) {
			
			sb.append(String.format("CREATE TABLE %s (", signTableName));
			sb.append(pkFieldName).append(" ").append(pkFieldType).append(" NOT NULL,");
			sb.append("CONSTRAINT ");
			
			// The constraint name drops the first two characters of the table name; e.g.
			// "T_AB_BILL_SN" gives "pk_AB_BILL_SN", so with key FID of type BIGINT the statement
			// reads "CREATE TABLE T_AB_BILL_SN (FID BIGINT NOT NULL,CONSTRAINT pk_AB_BILL_SN
			// PRIMARY KEY(FID));".
			String pkName = "pk_" + (signTableName.length() > 2 ? signTableName.substring(2) : signTableName);
			sb.append(pkName);
			sb.append(String.format(" PRIMARY KEY(%s));", pkFieldName));
			sql = sb.toString();
			sqlList.add(new SqlObject(sql,new SqlParameter[] {}));

			// The other columns are added by separate ALTER statements after the create.
			sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;",signTableName,FCLEAR_TEXT);
			sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			
			sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;",signTableName,FSIGN_TEXT);
			sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			
			sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;",signTableName,FUSER_ID);
			sqlList.add(new SqlObject(sql,new SqlParameter[] {}));

			sql = String.format("ALTER TABLE %s ADD %s bigint NOT NULL;",signTableName,Key_ORG);
			sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
	
		} else {
			// Each column is checked on its own, so an existing table only gains the columns it
			// lacks.
			if (!existsFieldInTableSchema(tableSchema, pkFieldName)) {
				sql = String.format("ALTER TABLE %s ADD %s " + pkFieldType + " NOT NULL;", signTableName , pkFieldName);
				sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			}
			
			if (!existsFieldInTableSchema(tableSchema, FCLEAR_TEXT)) {
				sql = String.format("ALTER TABLE %s ADD %s NCLOB NOT NULL;",signTableName,FCLEAR_TEXT);
				sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			}
			
			if (!existsFieldInTableSchema(tableSchema, FSIGN_TEXT)) {
				sql = String.format("ALTER TABLE %s ADD %s varchar(500) NOT NULL;",signTableName,FSIGN_TEXT);
				sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			}
			
			if (!existsFieldInTableSchema(tableSchema, FUSER_ID)) {
				sql = String.format("ALTER TABLE %s ADD %s varchar(20) NOT NULL;",signTableName,FUSER_ID);
				sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			}
			
			if (!existsFieldInTableSchema(tableSchema, Key_ORG)) {
				sql = String.format("ALTER TABLE %s ADD %s bigint NOT NULL;",signTableName,Key_ORG);
				sqlList.add(new SqlObject(sql,new SqlParameter[] {}));
			}
		}
	}

	/**
	 * Looks up a column by name in the table's column map with TryGetValue; false for a null
	 * schema or an empty name.
	 */
	private static boolean existsFieldInTableSchema(DbMetadataTable tableSchema, String fieldName) {
		boolean exists = false;
		if (tableSchema != null && !StringUtils.isEmpty(fieldName)) {
			DbMetadataColumn value = null;
			exists = tableSchema.getColumns().TryGetValue(fieldName, new RefObject<DbMetadataColumn>(value));
		}
		return exists;
	}
	
	/**
	 * Keys are SQL type codes: NVARCHAR, BIGINT, INTEGER, VARCHAR. Any other code gives NVARCHAR
	 * without a length.
	 */
	private String getPkFieldType(int pkInt) {
		String pkFieldType = null;
		switch (pkInt) {
		case Types.NVARCHAR: {
			pkFieldType = "NVARCHAR(18)";
			break;
		}
		case Types.BIGINT: {
			pkFieldType = "BIGINT";
			break;
		}
		case Types.INTEGER: {
			pkFieldType = "INTEGER";
			break;
		}
		case Types.VARCHAR: {
			pkFieldType = "VARCHAR(18)";
			break;
		}
		default: {
			pkFieldType = "NVARCHAR";
			break;
		}
		}
		return pkFieldType;
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent arg0) {
		// The hyperlink opens the editor for the current row, like a double click.
		doModify();
	}

	/**
	 * Saves a one-key bill parameter map holding the org-sign switch for the form.
	 */
	private static void updateBillParam(String formNumber, boolean isEnableSignOrg) {
		//update BillParam
		Map<String, Object> param = new HashMap<>();
		param.put(PARAM_KEY_IS_ENABLE_SIGN_ORG, isEnableSignOrg);
		ParameterWriter.saveBillParameter(formNumber, param);
	}

	private static boolean isEnableSignOrg(String formNumber) {
		BillParam billParam = ParameterHelper.getBillParam(formNumber);
		// False when the bill parameter or its overall part is missing.
		return billParam != null && billParam.getOverallParam() != null && billParam.getOverallParam().isEnableSignOrg();
	}
}
