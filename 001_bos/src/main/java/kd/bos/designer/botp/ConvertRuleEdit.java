/*
 * Drives the designer form that edits conversion rules between one source bill and one target
 * bill. On new data it loads the pair's stored rules, builds a RuleTreeNode tree kept through
 * RuleCacheHelper, mirrors it in the tv_rules tree control and binds one rule to the form. Before
 * switching, copying, inheriting, extending, showing XML or saving, doModify writes the form's
 * values back into the cached tree node. doSaveAll then sorts the tree into add, modify and delete
 * lists, checks and persists them, and rebuilds the tree from storage. Field-level events go to
 * FieldEventHandler, while GetRuleHelper, SetRuleHelper and LockRuleHelper move data between the
 * form and the rule and lock read-only rules.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRPlugin;
import kd.bos.entity.botp.CheckPoint;
import kd.bos.entity.botp.CheckResult;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.LinkRecordType;
import kd.bos.entity.botp.plugin.ConvertRuleSetPlugInProxy;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

/**
 * Form plugin that also receives rule-tree node clicks and hyperlink clicks. The rule tree is
 * stored and read through RuleCacheHelper; rootRuleNode, currRuleNode and ruleMetadata only
 * memoize parts of it inside this instance, and the do* handlers reassign them whenever the shown
 * rule changes.
 */
public class ConvertRuleEdit extends AbstractFormPlugin implements TreeNodeClickListener, HyperLinkClickListener {
	
	private static Log log = LogFactory.getLog(ConvertRuleEdit.class);
	private static final String DESCRIPTION = "没有操作权限!";
	/**
	 * Memoized root of the rule tree, filled from RuleCacheHelper on first use.
	 */
	private RuleTreeNode rootRuleNode;
	/**
	 * Node of the rule shown on the form, resolved from the fid field when still null.
	 */
	private RuleTreeNode currRuleNode;
	/**
	 * Rule shown on the form; setRule and setFocusRule read it through getCacheRuleMetadata, so
	 * handlers assign it before calling them.
	 */
	private ConvertRuleMetadata ruleMetadata;
	private GetRuleHelper getRuleHelper;
	private SetRuleHelper setRuleHelper;
	private LockRuleHelper lockRuleHelper;
	private FieldEventHandler eventHandler;
	/**
	 * Built once by getRuleSetPlugInProxy from both bills' link-set plugins and reused afterwards.
	 */
	private ConvertRuleSetPlugInProxy ruleSetPlugInProxy;
	private final static String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
	private final static String CONVERT_RULE_EDIT_58 = "ConvertRuleEdit_58";
	private static final String BOTP_WRITEBACKRULE = "botp_writebackrule";
	private static final String TARGETENTIRYNUMBER_ID = "targetentitynumber.id";
	private static final String SOURCEENTIRYNUMBER_ID = "sourceentitynumber.id";

	private RuleTreeNode getRootRuleNode()
	{
		if(rootRuleNode == null)
		{
			rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		}
		return rootRuleNode;
	}
	
	/**
	 * Searches the tree for the id held in fid. It stays null when fid is blank or the id is not
	 * in the tree, and because null is not cached, a later call searches again. Callers such as
	 * setFocusRule handle the null case.
	 */
	private RuleTreeNode getCurrRuleNode()
	{
		if(currRuleNode == null)
		{
			String ruleId = (String) getModel().getValue("fid");
			if(StringUtils.isNotBlank(ruleId))
			{
				RuleTreeNode rootRuleNode = getRootRuleNode();
				currRuleNode = rootRuleNode.searchRule(ruleId);
			}
		}
		return currRuleNode;
	}
	
	/**
	 * Returns the shown rule, deserialized from the current node against the root. When no current
	 * node can be found it falls back to an empty ConvertRuleMetadata instead of null, so setRule
	 * and setFocusRule can always read a rule element from it.
	 */
	private ConvertRuleMetadata getCacheRuleMetadata()
	{
		if(ruleMetadata == null)
		{
			RuleTreeNode currRuleNode = getCurrRuleNode();
			if(currRuleNode == null)
			{
				ruleMetadata = new ConvertRuleMetadata();
			}
			else
			{
				ruleMetadata = currRuleNode.deserialize(getRootRuleNode());
			}
		}
		return ruleMetadata;
	}
	
	/**
	 * This helper and the ones below are created on first use and then reused; each is bound to
	 * this view and this plugin.
	 */
	private GetRuleHelper getGetRuleHelper()
	{
		if(getRuleHelper == null)
		{
			getRuleHelper = new GetRuleHelper(getView(),this);
		}
		return getRuleHelper;
	}
	
	private SetRuleHelper getSetRuleHelper()
	{
		if(setRuleHelper == null)
		{
			setRuleHelper = new SetRuleHelper(getView(),this);
		}
		return setRuleHelper;
	}
	
	private LockRuleHelper getLockRuleHelper()
	{
		if(lockRuleHelper == null)
		{
			lockRuleHelper = new LockRuleHelper(getView(),this);
		}
		return lockRuleHelper;
	}
	
	private FieldEventHandler getEventHandler()
	{
		if(eventHandler == null)
		{
			eventHandler = new FieldEventHandler(getView(),this);
		}
		return eventHandler;
	}
	
	/**
	 * Builds the proxy once and caches it. Conversion-rule plugins from the source bill's link set
	 * are added first, then those from the target bill's, and the proxy's context receives both
	 * bill entity types. A blank bill number leaves that side's type null and adds no plugins for
	 * it, so with both numbers blank the proxy gets an empty plugin list and a null context.
	 */
	public ConvertRuleSetPlugInProxy getRuleSetPlugInProxy() {
		if(this.ruleSetPlugInProxy!=null)
			return this.ruleSetPlugInProxy;
		//1.取得上下文MainType
		BillEntityType srcMainType = null;
		BillEntityType tgtMainType = null;
		List<CRPlugin> plugins = new ArrayList<CRPlugin>();
		String srcEntityNumber = RuleCacheHelper.getSourceEntityNumber(getView());
		if(StringUtils.isNotBlank(srcEntityNumber)){
			// The cast requires the source entity to be a bill type; any other entity type throws
			// ClassCastException here.
			srcMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(srcEntityNumber);
			LinkSetElement srcLinkSet = ConvertMetaServiceHelper
					.loadLinkSet(srcEntityNumber);
			// A missing link set or a null plugin list simply adds nothing for this side.
			if(srcLinkSet!=null && srcLinkSet.getConvRulePlugIns()!=null)
				plugins.addAll(srcLinkSet.getConvRulePlugIns());
		}
		String tgtEntityNumber = RuleCacheHelper.getTargetEntityNumber(getView());
		if(StringUtils.isNotBlank(tgtEntityNumber)){
			tgtMainType = (BillEntityType) EntityMetadataCache.getDataEntityType(tgtEntityNumber);
			LinkSetElement tgtLinkSet=ConvertMetaServiceHelper
					.loadLinkSet(tgtEntityNumber);
			if(tgtLinkSet!=null && tgtLinkSet.getConvRulePlugIns()!=null)
				plugins.addAll(tgtLinkSet.getConvRulePlugIns());
		}
		this.ruleSetPlugInProxy = new ConvertRuleSetPlugInProxy(plugins);
		this.ruleSetPlugInProxy.setContext(srcMainType,tgtMainType);
		return this.ruleSetPlugInProxy;
	}
	
	/**
	 * Routes toolbar item clicks, field control clicks and hyperlinks (through FieldEventHandler)
	 * and rule-tree node clicks to this plugin, so itemClick, click, hyperLinkClick and
	 * treeNodeClick receive them.
	 */
	@Override
	public void initialize() {
		super.initialize();
		
		// 为基础面板添加事件
		this.addItemClickListeners(new String[] { "tbar_main", "tbar_treeview","tbar_billtypemap","tbar_fieldmap","tbar_bizrule","tbar_plugin"});
		FieldEventHandler fieldEventHandler = getEventHandler();
		fieldEventHandler.addClickListeners();
		fieldEventHandler.addHyperLinkClickListener();
		
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		tView.addTreeNodeClickListener(this);
	}
	
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		
		// Help text is set before any rule is bound.
		SetRuleHelper.setHelpText(this.getView());
		
		String sourceBill = RuleCacheHelper.getSourceEntityNumber(getView());
		String targetBill = RuleCacheHelper.getTargetEntityNumber(getView());
		
		// 初始化单据类型下拉框
		this.getModel().setValue("fsourcebill", sourceBill);
		this.getModel().setValue("ftargetbill", targetBill);
		
		// 根据单据和目标单据查出转换规则列表
		List<ConvertRuleMetadata> ruleMetadatas = loadMetas(sourceBill, targetBill, true);
		
		// 取默认规则（扩展规则除外）
		for(ConvertRuleMetadata ruleMetadata:ruleMetadatas)
		{
			// Only the first stored default rule whose devType is not "2" becomes the cached
			// default id; "2" is the devType doExt gives extension rules, so an extension is never
			// taken as the default here.
			if(ruleMetadata.getRuleElement().isDefRule() &&
			   !ruleMetadata.getDevType().equals("2")
			  )
			{
				RuleCacheHelper.putDefRuleId(this,ruleMetadata.getRuleElement().getId());
				break;
			}
		}

		// 建立规则树
		RuleTreeNode rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetadatas);
		// The tree is stored before controls are built, because later getters and handlers read
		// the root back through RuleCacheHelper.
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		TreeNode rootNode = rootRuleNode.buildTreeNodes();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		// Only the root's children are added to the control; the root itself never appears as a
		// node.
		for(TreeNode childNode:rootNode.getChildren())
		{
			tView.addNode(childNode);
		}
		
		setCtrlPropsValue();
		
		// 取当前规则，默认第一个规则
		RuleTreeNode firstRuleNode = null;
		// A ruleId custom parameter chooses the starting rule. If it is blank, or names a rule
		// that is not in the tree, the first child in the root's iteration order is used instead.
		Object ruleId = getView().getFormShowParameter().getCustomParam("ruleId");
		if(ruleId!=null && StringUtils.isNotBlank(ruleId.toString())) {
			firstRuleNode = rootRuleNode.searchRule(ruleId.toString());
			if(firstRuleNode==null){
				// loadMetas was called with autoCreateNew set to true, so the loaded list is never
				// empty and the root has a first child to fall back on.
				firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
			}
		}
		else{
			firstRuleNode = rootRuleNode.getChildren().entrySet().iterator().next().getValue();
		}
		
		// 把规则节点设置到界面
		ConvertRuleMetadata ruleMetadata = firstRuleNode.deserialize(rootRuleNode);
		// Fields are assigned directly so that setRule, which reads through getCacheRuleMetadata,
		// binds this rule and not a lazily resolved one.
		currRuleNode = firstRuleNode;
		this.ruleMetadata = ruleMetadata;
		this.setRule();
	}
	
	/**
	 * Focus, filter condition and locking are applied after the bind, once the form holds the rule
	 * set up in afterCreateNewData.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		this.setFocusRule();
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		FieldEventHandler fieldEventHandler = this.getEventHandler();
		// Dispatches purely by the clicked control's key.
		fieldEventHandler.Click(source.getKey());
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		// 取按钮标识
		String barItemKey = evt.getItemKey(); 
		
		// Most actions first run doModify to flush the form into the cached tree. Copy, extend,
		// inherit and XML continue only when it returns a rule, meaning fid is set and found in
		// the tree. Save and new run whether or not it does. Delete skips doModify and works from
		// the tree as last flushed.
		if(barItemKey.equalsIgnoreCase("btnsave")) 
		{
			// 保存规则
			this.doModify();
			this.doSaveAll();
		} 
		else if(barItemKey.equalsIgnoreCase("btnwriteback")) 
		{
			// 回写单据类型列表
			this.openWriteBackList();
		} 
		else if(barItemKey.equalsIgnoreCase("btnnewrule")) 
		{
			this.doModify();
			this.doNew();
		}
		else if(barItemKey.equalsIgnoreCase("tbncopy"))
		{
			// doCopy, doExt and doInherit each mutate the returned metadata object into the new
			// rule before adding it to the tree.
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if(currRuleMeta!=null)
			{
				this.doCopy(currRuleMeta);
			}
		}
		else if(barItemKey.equalsIgnoreCase("btnext"))
		{
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if(currRuleMeta!=null)
			{
				this.doExt(currRuleMeta);
			}
		} 
		else if(barItemKey.equalsIgnoreCase("btninherit"))
		{
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if(currRuleMeta!=null)
			{
				this.doInherit(currRuleMeta);
			}
		}
		else if(barItemKey.equalsIgnoreCase("btndelete"))
		{
			this.doDelete();
		}
		else if(barItemKey.equalsIgnoreCase("btnxml"))
		{
			ConvertRuleMetadata currRuleMeta = this.doModify();
			if(currRuleMeta!=null)
			{
				this.doShowXML();
			}
		} 
		// 自动匹配转换字段
		else if(barItemKey.equalsIgnoreCase("btnautomatchfield"))
		{
			SetRuleHelper setRuleHelper = this.getSetRuleHelper();
			setRuleHelper.autoMatchFields();
		} 
		else 
		{
			// 其他按钮
			FieldEventHandler eventHandler = this.getEventHandler();
			eventHandler.itemClick(evt);
		}
		
	}
	
	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		String currRuleId = (String) this.getModel().getValue("fid");
		String nextRuleId = (String)e.getNodeId();
		// A blank node id is treated as "0", and "0" is ignored, as is a click on the rule already
		// shown.
		if(StringUtils.isBlank(nextRuleId)) nextRuleId = "0";
		if(nextRuleId.equals("0")) return;
		if(nextRuleId.equals(currRuleId)) return;
		// 先检查并移出当前节点
		ConvertRuleMetadata currRuleMeta = this.doModify();
		if(currRuleMeta!=null)
		{
			ConvertRuleMetadata nextRuleMeta = RuleCacheHelper.getRule(this, nextRuleId);
			// Replacing ruleMetadata is what makes setRule and setFocusRule show the clicked rule.
			ruleMetadata = nextRuleMeta;
			this.setRule();
			this.setFocusRule();
		}
	}
	
	/**
	 * Double clicks on rule nodes have no effect.
	 */
	public void treeNodeDoubleClick(TreeNodeEvent e)
	{
		
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent e) {
		FieldEventHandler eventHandler = this.getEventHandler();
		eventHandler.hyperLinkClick(e);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent)
	{
		super.closedCallBack(closedCallBackEvent);
		// Only the XML editor's close callback is handled here; every other action id, together
		// with its return data, goes to FieldEventHandler.
		if(closedCallBackEvent.getActionId().equalsIgnoreCase("botp_convertrulexml"))
		{
			this.doReceiveXML(closedCallBackEvent);
		}
		else
		{
			FieldEventHandler clickHandler = this.getEventHandler();
			clickHandler.closedCallBack(closedCallBackEvent.getActionId(), closedCallBackEvent.getReturnData());
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e)
	{
		FieldEventHandler fieldEventHandler = getEventHandler();
		fieldEventHandler.propertyChanged(e);
	}

	/**
	 * After the permission check it creates a blank rule for the current bill pair and adds it to
	 * the cached tree. It binds the rule between beginInit and endInit, so the bulk field writes
	 * count as initialization, then refreshes the view, adds the tree node and focuses it.
	 */
	private void doNew() {
		// 权限验证
		if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "47156aff000000ac")){
			this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
			return;
		}
		String sourceBill = RuleCacheHelper.getSourceEntityNumber(getView());
		String targetBill = RuleCacheHelper.getTargetEntityNumber(getView());
		
		ConvertRuleMetadata newRuleMeta = createBlankRule(sourceBill,targetBill);
		ruleMetadata = newRuleMeta;
		
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, newRuleMeta);
		currRuleNode = ruleTreeNode;
		this.getModel().beginInit();
		this.setRule();
		this.getModel().endInit();
		this.getView().updateView();
		
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		
		this.setFocusRule();
	}
	
	/**
	 * Turns the flushed current rule into a standalone rule. It gets a new global id, the
	 * localized copy suffix on its zh_CN name only, cleared master, parent and inherit path,
	 * devType "0", disabled state and a new create date. Only fid, fname and fenabled are
	 * rewritten on the form; the other fields already hold the source rule's values, which now
	 * belong to the copy.
	 */
	private void doCopy(ConvertRuleMetadata currRuleMeta)
	{
		if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "4730fc9f000020ae")){
			this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
			return;
		}
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(currRuleMeta.getName().getLocaleValue_zh_CN()+
				ResManager.loadKDString("_复制","ConvertRuleEdit_0",BOS_DESIGNER_PLUGIN));
		currRuleMeta.setMasterId("");
		currRuleMeta.setParentId("");
		currRuleMeta.setInheritPath("");
		currRuleMeta.setDevType("0");
		currRuleMeta.getRuleElement().setEnabled(false);
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		currRuleNode = ruleTreeNode;
		ruleMetadata = currRuleMeta;
		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fname", currRuleMeta.getName().toString());
		this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}

	private void doInherit(ConvertRuleMetadata currRuleMeta)
	{
		if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "47156aff000000ac")){
			this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
			return;
		}
		// 查出原生父节点
		// 如果当前节点是表单生成的规则，则父节点变父节点，否则变master节点
		// 更新原生节点数据
		String parentId = currRuleMeta.getId();
		ConvertRuleMetadata parentRuleMeta = currRuleMeta;
		if(StringUtils.isNotBlank(currRuleMeta.getMasterId()))
		{
			parentId = currRuleMeta.getMasterId();
			parentRuleMeta = RuleCacheHelper.getRule(this, parentId);
		}
		// The parent can only be null here when a master id was given and not found in the cache.
		if(parentRuleMeta==null)
		{
			this.getView().showTipNotification(ResManager.loadKDString("没有找到原生规则!","ConvertRuleEdit_59",BOS_DESIGNER_PLUGIN));
			return;
		}
		currRuleMeta.setParentId(parentId);
		currRuleMeta.setMasterId("");
		// The inherit path is the parent's path followed by the parent id, comma separated. For
		// example, parent "A" with a blank path gives "A", and parent "B" with path "A" gives
		// "A,B".
		String inheritPath = parentRuleMeta.getInheritPath();
		if(StringUtils.isBlank(inheritPath))
		{
			inheritPath = parentId;
		}
		else
		{
			inheritPath = inheritPath+","+parentId;
		}
		currRuleMeta.setInheritPath(inheritPath);
		currRuleMeta.setDevType("1");
		// An inherited rule gets devType "1" and starts out disabled, not default, with a new
		// global id.
		currRuleMeta.getRuleElement().setDefRule(false);
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(currRuleMeta.getName().getLocaleValue_zh_CN()+
				ResManager.loadKDString("_继承","ConvertRuleEdit_61",BOS_DESIGNER_PLUGIN));
		currRuleMeta.getRuleElement().setEnabled(false);
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		currRuleNode = ruleTreeNode;
		ruleMetadata = currRuleMeta;
		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fname", currRuleMeta.getName().toString());
		this.getModel().setValue("fenabled", currRuleMeta.getRuleElement().isEnabled());
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}
	
	/**
	 * Creates a devType "2" extension of the current rule. Only one live extension per rule is
	 * allowed: children of the current node that are not marked deleted are counted, and any count
	 * above zero aborts with a tip.
	 */
	private void doExt(ConvertRuleMetadata currRuleMeta)
	{

		if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac")){
			this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
			return;
		}
		RuleTreeNode currRuleNode = getCurrRuleNode();
		int extCount = 0;
		for(RuleTreeNode childNode:currRuleNode.getChildren().values())
		{
			if(!childNode.isDeleted())
			{
				extCount++;
			}
		}
		if(extCount>0)
		{
			this.getView().showTipNotification(ResManager.loadKDString("您所选的规则，已经存在了扩展，不允许扩展多次！","ConvertRuleEdit_1",BOS_DESIGNER_PLUGIN));
			return;
		}
		
		// 查出原生父节点
		// 如果当前节点是表单生成的规则，则父节点变父节点，否则变master节点
		// 更新原生节点数据
		currRuleMeta.setParentId(currRuleMeta.getId());
		if(StringUtils.isBlank(currRuleMeta.getMasterId()))
		{
			currRuleMeta.setMasterId(currRuleMeta.getId());
		}
		String inheritPath = currRuleMeta.getInheritPath();
		if(StringUtils.isBlank(inheritPath))
		{
			inheritPath = currRuleMeta.getId();
		}
		else
		{
			inheritPath = inheritPath+","+currRuleMeta.getId();
		}
		currRuleMeta.setInheritPath(inheritPath);
		// Unlike copy and inherit, the enabled flag is left as it was, and the form clears
		// fdefault rather than rewriting fenabled.
		currRuleMeta.setDevType("2");
		currRuleMeta.getRuleElement().setDefRule(false);
		currRuleMeta.setId(String.valueOf(DBServiceHelper.genGlobalLongId()));
		currRuleMeta.getName().setLocaleValue_zh_CN(currRuleMeta.getName().getLocaleValue_zh_CN()+
				ResManager.loadKDString("_扩展","ConvertRuleEdit_2",BOS_DESIGNER_PLUGIN));
		currRuleMeta.setCreateDate(TimeServiceHelper.now());
		RuleTreeNode ruleTreeNode = RuleCacheHelper.addRule(this, currRuleMeta);
		this.currRuleNode = ruleTreeNode;
		this.ruleMetadata = currRuleMeta;
		this.getModel().setValue("fid", currRuleMeta.getId());
		this.getModel().setValue("fname", currRuleMeta.getName().toString());
		this.getModel().setValue("fdefault", false);
		TreeNode treeNode = ruleTreeNode.buildTreeNode();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		tView.addNode(treeNode);
		this.setFocusRule();
	}
	
	/**
	 * Flushes the form into the cached tree for the rule in fid and returns its metadata, or null
	 * when fid is blank or the id is not in the tree. For read-only nodes the returned metadata is
	 * the stored one, without the form's values.
	 */
	private ConvertRuleMetadata doModify() {
		String currRuleId = (String) this.getModel().getValue("fid");
		if(StringUtils.isBlank(currRuleId)) return null;
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if(currRuleNode==null) return null;
		
		ConvertRuleMetadata ruleMetadata = currRuleNode.deserialize(rootRuleNode);
		
		// 区分新默认和老默认的关系
		boolean newDefFlag = (boolean) this.getModel().getValue("fdefault");
		// Ticking fdefault makes this rule's id, or its master id when it has one, the cached
		// default. Unticking it on the rule that was the default clears the cached id. In every
		// other case the cached id is left unchanged.
		boolean oldDefFlag = false;
		oldDefFlag = this.isDefRule(ruleMetadata);
		if(newDefFlag)
		{
			// 设置新默认规则ID
			String defRuleId = ruleMetadata.getId();
			if(StringUtils.isNotBlank(ruleMetadata.getMasterId()))
			{
				defRuleId = ruleMetadata.getMasterId();
			}
			RuleCacheHelper.putDefRuleId(this,defRuleId);
		}
		else if(oldDefFlag)
		{
			// 清除默认规则ID
			RuleCacheHelper.putDefRuleId(this,"");
		}
		
		// 设置启用禁用状态
		currRuleNode.setEnabled((boolean) this.getModel().getValue("fenabled"));
		
		// The enabled state and changed flag are recorded even for rules that cannot be modified,
		// so saving still persists an enable or disable toggle on them.
		currRuleNode.setChanged(true);
		// Read-only nodes keep their stored design data. Modifiable ones take the form values and
		// the new name, and get design JSON rebuilt against the parent rule and the current ISV
		// id.
		if(!currRuleNode.isCanModify())
		{
			RuleCacheHelper.putRootRuleNode(this,rootRuleNode);
		}
		else
		{
			// 取界面上的值
			ruleMetadata = getRule(ruleMetadata);
			// 设置当前名称
			currRuleNode.setName(ruleMetadata.getName().toString());
			// 重新构建设计数据
			String currentIsv = ISVService.getISVInfo().getId();
			ConvertRuleMetadata parentRuleMeta = RuleCacheHelper.getRule(this, ruleMetadata.getParentId());
			RuleTreeNode newNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata,currentIsv);
			currRuleNode.setDesignJson(newNode.getDesignJson());
			// 保存当前节点到RuleTreeNode
			RuleCacheHelper.putRootRuleNode(this,rootRuleNode);
		}
		return ruleMetadata;
	}
	
	private void doDelete() {
		String currRuleId = (String) this.getModel().getValue("fid");
		if(StringUtils.isBlank(currRuleId)) return;
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currRuleNode = rootRuleNode.searchRule(currRuleId);
		if(currRuleNode==null) return;

		// Rules already in storage need the delete permission and must be disabled on the form;
		// rules created in this session skip both checks. Preset rules that cannot be modified are
		// always refused.
		if(!currRuleNode.isNewed())
		{
			// 权限验证
			if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "4715e1f1000000ac")){
				this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
				return;
			}
			// 启用的规则，不可以被删除
			boolean isEnable = (boolean) this.getModel().getValue("fenabled");
			if(isEnable)
			{
				this.getView().showTipNotification(ResManager.loadKDString("已启用的规则，不允许删除！","ConvertRuleEdit_60",BOS_DESIGNER_PLUGIN));
				return;
			}
		}

		// 预置规则，不可以删除
		if(!currRuleNode.isCanModify())
		{
			this.getView().showTipNotification(ResManager.loadKDString("您所选的是预置规则，不允许被删除！","ConvertRuleEdit_3",BOS_DESIGNER_PLUGIN));
			return;
		}
		
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		// The control node is removed first. RuleCacheHelper.deleteRule then returns the node to
		// show next, or null when none is left, in which case an empty rule is bound and
		// setFocusRule locks the form.
		tView.deleteNode(currRuleId);
		RuleTreeNode nextRuleNode = RuleCacheHelper.deleteRule(this, currRuleId);
		this.currRuleNode = nextRuleNode;
		this.getModel().beginInit();
		
		ConvertRuleMetadata nextRuleMeta = null;
		if(nextRuleNode==null)
		{
			nextRuleMeta = new ConvertRuleMetadata();
		}
		else
		{
			nextRuleMeta = nextRuleNode.deserialize(rootRuleNode);
		}
		ruleMetadata = nextRuleMeta;
		this.setRule();
		this.getModel().endInit();
		this.getView().updateView();
		this.setFocusRule();
	}
	
	/**
	 * Opens the modal XML editor for the current rule.
	 */
	private void doShowXML() {
		String currRuleId = (String) this.getModel().getValue("fid");
		if(StringUtils.isBlank(currRuleId)) 
		{
			this.getView().showMessage(ResManager.loadKDString("请选择需要查看XML的转换规则！","ConvertRuleEdit_4",BOS_DESIGNER_PLUGIN));
			return;
		}
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		if(currNode==null)
		{
			this.getView().showMessage(ResManager.loadKDString("在规则树上，没有找到当前规则！","ConvertRuleEdit_5",BOS_DESIGNER_PLUGIN));
			return;
		}
		
		// 查找父规则
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		String xml = "";
		
		// With no parent in the tree the whole rule is shown; otherwise only its difference from
		// the parent rule is shown.
		if(parentNode==null)
		{
			// 显示完整的XML
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			xml = template.buildDiffXml(currRule,null,false);
		}
		else
		{
			// 显示父和子的比对结果，可编辑
			ConvertRuleMetadata currRule = currNode.deserialize(rootRuleNode);
			ConvertRuleMetadata parentRule = parentNode.deserialize(rootRuleNode);
			ConvertRuleTemplate template = new ConvertRuleTemplate();
			xml = template.buildDiffXml(currRule,parentRule,false);
		}
		
		// 显示XML编辑框
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_convertrulexml");
		showParameter.setCustomParam("xml", xml);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// Read-only rules open with the lock parameter and no close callback, so nothing comes
		// back from them. Editable ones register the callback that closedCallBack routes to
		// doReceiveXML.
		if(!currNode.isCanModify())
		{
			showParameter.setCustomParam("lock", "true");
		}
		else
		{
			CloseCallBack callBack = new CloseCallBack(this, "botp_convertrulexml");
			showParameter.setCloseCallBack(callBack);
		}
		this.getView().showForm(showParameter);
	}
	
	/**
	 * Applies XML returned by the editor; a blank return leaves the rule untouched. The XML is
	 * parsed against the parent rule when there is one, which matches the diff format produced by
	 * doShowXML. It is merged into the node's design data, diffed against the parent again, and
	 * stored back as the node's design JSON, which is marked changed.
	 */
	private void doReceiveXML(ClosedCallBackEvent closedCallBackEvent) {
		String xml = (String)closedCallBackEvent.getReturnData();
		// 如果XML为空，不做修改
		if(StringUtils.isBlank(xml)) return;
		
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		String currRuleId = (String) this.getModel().getValue("fid");
		RuleTreeNode currNode = rootRuleNode.searchRule(currRuleId);
		
		// The stored design metadata is merged into the parsed rule by convertFromDesignMeta;
		// afterwards only its data XML is replaced.
		String designJson = currNode.getDesignJson();
		DesignConvertRuleMeta designMeta = SerializationUtils.fromJsonString(designJson, DesignConvertRuleMeta.class);

		// 与父节点比对查证
		RuleTreeNode parentNode = rootRuleNode.searchRule(currNode.getParentId());
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		
		ConvertRuleMetadata xmlRule = null;
		ConvertRuleMetadata parentRule = null;
		
		if(parentNode==null)
		{
			xmlRule = template.getMetadata(xml,null);
		}
		else
		{
			parentRule = parentNode.deserialize(rootRuleNode);
			xmlRule = template.getMetadata(xml,parentRule);
			parentRule = parentNode.deserialize(rootRuleNode);
		}

		xmlRule.convertFromDesignMeta(designMeta);
		String diffXml = template.buildDiffXml(xmlRule, parentRule,false);
		designMeta.setDataXml(diffXml);
		designJson = SerializationUtils.toJsonString(designMeta);
		currNode.setDesignJson(designJson);
		currNode.setChanged(true);
		// 先设置到规则树中，后面再设置到界面
		RuleCacheHelper.putRootRuleNode(this,rootRuleNode);
		// 重新把规则树在更新到界面
		this.getModel().beginInit();
		// A new SetRuleHelper refreshes the form controls from the parsed rule element while the
		// model is in init mode.
		SetRuleHelper helper = new SetRuleHelper(this.getView(),this);
		helper.setRule(xmlRule.getRuleElement());
		this.getModel().endInit();
		this.getView().updateView();
	}
	
	/**
	 * Opens the write-back rule list in a new main tab, filtered by the current source and target
	 * bills; both must be present or an error is shown.
	 */
	private void openWriteBackList() {
		// 获取界面相关参数
		String sourceBill = RuleCacheHelper.getSourceEntityNumber(getView());
		String targetBill = RuleCacheHelper.getTargetEntityNumber(getView());
		// 校验
		if (StringUtils.isBlank(sourceBill)) {
			getView().showErrorNotification(
					ResManager.loadKDString("当前规则没有确定源单，不能调用反写列表！", "ConvertRuleEdit_6", BOS_DESIGNER_PLUGIN));
			return;
		}
		if (StringUtils.isBlank(targetBill)) {
			getView().showErrorNotification(
					ResManager.loadKDString("当前规则没有确定目标单，不能调用反写列表！", "ConvertRuleEdit_7", BOS_DESIGNER_PLUGIN));
			return;
		}
		// 获取当前界面中的源单和目标单
		ListShowParameter parameter = new ListShowParameter();
		parameter.setCustomParam(TARGETENTIRYNUMBER_ID, targetBill);
		parameter.setCustomParam(SOURCEENTIRYNUMBER_ID, sourceBill);
		parameter.setBillFormId(BOTP_WRITEBACKRULE);
		parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(parameter);
	}
	
	/**
	 * After the permission check, bill numbers come from the SourceBill and TargetBill custom
	 * parameters rather than from RuleCacheHelper, and both are required.
	 */
	private void doSaveAll() {
		
		//验证权限
		if(!ConvertRuleRightChecker.hasRight(this.getView().getFormShowParameter().getCheckRightAppId(), "4715a0df000000ac")){
			this.getView().showTipNotification(ResManager.loadKDString("没有操作权限!",CONVERT_RULE_EDIT_58,BOS_DESIGNER_PLUGIN));
			return;
		}
		
		String sourceBill = (String) this.getView().getFormShowParameter().getCustomParam("SourceBill");
		String targetBill = (String) this.getView().getFormShowParameter().getCustomParam("TargetBill");
		if(StringUtils.isBlank(sourceBill))
		{
			this.getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定源单，不允许保存！","ConvertRuleEdit_8",BOS_DESIGNER_PLUGIN));
			return;
		}
		if(StringUtils.isBlank(targetBill))
		{
			this.getView().showErrorNotification(ResManager.loadKDString("当前规则没有确定目标单，不允许保存！","ConvertRuleEdit_9",BOS_DESIGNER_PLUGIN));
			return;
		}
		
		RuleTreeNode rootRuleNode = RuleCacheHelper.getRootRuleNode(this);
		// The flattened nodes are sorted one by one. Deleted nodes that exist in storage go to the
		// delete lists, while deleted new ones are dropped. New nodes are added, and changed nodes
		// are modified, with modifier and date stamped only when the rule is modifiable. Unchanged
		// nodes still take part in the default handling below.
		List<RuleTreeNode> ruleNodes = rootRuleNode.mergeAllChildren();
		List<ConvertRuleMetadata> addList = new ArrayList<ConvertRuleMetadata>();
		List<ConvertRuleMetadata> modifyList = new ArrayList<ConvertRuleMetadata>();
		List<ConvertRuleMetadata> delList = new ArrayList<ConvertRuleMetadata>();
		List<String> delRuleIds = new ArrayList<String>();
		List<ConvertRuleMetadata> oriRuleList = new ArrayList<ConvertRuleMetadata>();
		ConvertRuleMetadata defRuleNode = null;
		String defRuleId = RuleCacheHelper.getDefRuleId(this);
		
		for(RuleTreeNode ruleNode:ruleNodes)
		{
			ConvertRuleMetadata ruleMetadata = ruleNode.deserialize(rootRuleNode);
			// The node's enabled flag, set by doModify, overrides the one stored in the rule data.
			ruleMetadata.getRuleElement().setEnabled(ruleNode.isEnabled());
			if(ruleNode.isDeleted())
			{
				if(!ruleNode.isNewed())
				{
					delRuleIds.add(ruleNode.getId());
					delList.add(ruleMetadata);
				}
				continue;
			}
			else if(ruleNode.isNewed())
			{
				addList.add(ruleMetadata);
			}
			else if(ruleNode.isChanged())
			{
				modifyList.add(ruleMetadata);
				if(ruleNode.isCanModify())
				{
					ruleMetadata.setModifierId(RequestContext.get().getUserId());
					ruleMetadata.setModifyDate(TimeServiceHelper.now());
				}
			}
			// 扩展规则不参与默认规则的设置
			if(!StringUtils.equals(ruleNode.getDevType(), "2"))
			{
				// Among non-extension rules, only the one whose id equals the cached default id is
				// flagged default and all others are cleared. Example: cached id "B" with rules
				// "A", "B" and extension "E" flags "B", clears "A" and leaves "E" untouched.
				oriRuleList.add(ruleMetadata);
				if(StringUtils.equals(defRuleId,ruleMetadata.getId()))
				{
					ruleMetadata.getRuleElement().setDefRule(true);
					defRuleNode = ruleMetadata;
				}
				else
				{
					ruleMetadata.getRuleElement().setDefRule(false);
				}
			}
		}
		
		// 校验
		List<ConvertRuleMetadata> allSaveList = new ArrayList<ConvertRuleMetadata>();
		allSaveList.addAll(modifyList);
		allSaveList.addAll(addList);
		CheckResult checkResult = new CheckResult();
		// Only enabled rules being added or modified are checked. Any failure shows the report and
		// aborts before anything is written.
		if(!doCheck(allSaveList,checkResult))
		{
			// 显示校验结果
			doShowCheckResult(checkResult);
			return;
		}
		
		// 保存功能
		for(ConvertRuleMetadata ruleMetadata:modifyList)
		{
			// Writes go in this order: modifications, additions, deletions, then default flags.
			// Each non-empty batch gets application log entries.
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		if(!modifyList.isEmpty())
		{
			writeSaveLog(modifyList);
		}
		for(ConvertRuleMetadata ruleMetadata:addList)
		{
			ConvertMetaServiceHelper.save(ruleMetadata);
		}
		if(!addList.isEmpty())
		{
			writeSaveLog(addList);
		}
		if(delRuleIds.size()>0)
		{
			ConvertMetaServiceHelper.delete(delRuleIds.toArray(new String[delRuleIds.size()]));
			writeDeleteLog(delList);
		}
		// 保存默认规则状态
		if(defRuleNode!=null)
		{
			// When a default rule exists only its status is written. When there is none, for
			// example after fdefault was unticked, every non-extension rule's cleared flag is
			// written.
			ConvertMetaServiceHelper.saveDefaultStatus(defRuleNode);
		}
		else
		{
			for(ConvertRuleMetadata ruleMetadata:oriRuleList)
			{
				ConvertMetaServiceHelper.saveDefaultStatus(ruleMetadata);
			}
		}
		
		// 重新加载数据
		List<ConvertRuleMetadata> ruleMetas = loadMetas(sourceBill, targetBill,false);
		// 重新建立规则树
		rootRuleNode = RuleTreeNode.BuildRuleTree(ruleMetas);
		// Reloading without auto-create and rebuilding the tree brings the new, changed and
		// deleted flags back in line with storage. Control nodes are updated from the rebuilt
		// tree, and the rule in fid is focused again.
		RuleCacheHelper.putRootRuleNode(this, rootRuleNode);
		// 重新在树控件上建立节点
		TreeNode rootTreeNode = rootRuleNode.buildTreeNodes();
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		for(TreeNode childTreeNode:rootTreeNode.getChildren())
		{
			tView.updateNode(childTreeNode);
		}
		String ruleId = (String) this.getModel().getValue("fid");
		if(StringUtils.isNotBlank(ruleId))
		{
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}
		this.getView().showSuccessNotification(ResManager.loadKDString("保存成功！","ConvertRuleEdit_10",BOS_DESIGNER_PLUGIN));
	}
	
	/**
	 * Runs each enabled rule element's own check into the shared CheckResult, using a check point
	 * with a null object and an empty key; disabled rules are skipped.
	 */
	private boolean doCheck(List<ConvertRuleMetadata> ruleMetadatas,CheckResult checkResult)
	{
		CheckPoint checkPoint = new CheckPoint(null,"");
		for(ConvertRuleMetadata ruleMetadata:ruleMetadatas)
		{
			if(ruleMetadata.getRuleElement().isEnabled())
			{
				ruleMetadata.getRuleElement().check(checkPoint,checkResult);
			}
		}
		return checkResult.isPass();
	}
	
	private void doShowCheckResult(CheckResult checkResult)
	{
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_rulecheckreport");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setCaption(ResManager.loadKDString("规则启用检查失败，不允许保存！",
				"ConvertRuleEdit_11",BOS_DESIGNER_PLUGIN));
		// The report form receives the check result serialized as JSON in the checkresult
		// parameter.
		String json = SerializationUtils.toJsonString(checkResult);
		showParameter.setCustomParam("checkresult", json);
		this.getView().showForm(showParameter);
	}
	
	private List<ConvertRuleMetadata> loadMetas(String sourceBill,String targetBill,boolean autoCreateNew)
	{
		List<ConvertRuleMetadata> ruleMetas = ConvertMetaServiceHelper.loadMetas(sourceBill,targetBill);
		// If nothing is stored and autoCreateNew is set, a blank rule flagged default and tagged
		// with the current ISV is appended. It is saved at once only when both bill numbers are
		// non-blank; otherwise it exists only in memory.
		if(ruleMetas.isEmpty() && autoCreateNew)
		{
			ConvertRuleMetadata newRuleMeta = createBlankRule(sourceBill,targetBill);
			// 设置默认状态
			newRuleMeta.getRuleElement().setDefRule(true);
			// 设置ISV
			String currentIsv = ISVService.getISVInfo().getId();
			newRuleMeta.setIsv(currentIsv);
			// 如果源单和目标单都存在
			if(StringUtils.isNotBlank(sourceBill) && StringUtils.isNotBlank(targetBill))
			{
				// 立即保存
				ConvertMetaServiceHelper.save(newRuleMeta);
			}
			ruleMetas.add(newRuleMeta);
		}
		return ruleMetas;
	}
	
	/**
	 * Builds a visible blank rule for the pair. Each side's entry key comes from the parent entity
	 * key of the first item in that bill's link set. A target entry also sets the link record type
	 * to Link, and bills without a link set or items leave those keys unset.
	 */
	private ConvertRuleMetadata createBlankRule(String sourceBill,String targetBill) {
		ConvertRuleTemplate template = new ConvertRuleTemplate();
		ConvertRuleMetadata newRuleMeta = template.CreateBlankRule();
		newRuleMeta.getRuleElement().setSourceEntityNumber(sourceBill);
		newRuleMeta.getRuleElement().setTargetEntityNumber(targetBill);
		newRuleMeta.getRuleElement().setVisibled(true);
		//按照选择，取单据体字段
		if(StringUtils.isNotBlank(targetBill))
		{
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(targetBill);
			if(linkSet!=null && linkSet.getItems().size()>0)
			{
				newRuleMeta.getRuleElement().getLinkEntityPolicy().setTargetEntryKey(linkSet.getItems().get(0).getParentEntityKey());
				newRuleMeta.getRuleElement().getLinkEntityPolicy().setLinkRecordType(LinkRecordType.Link);
			}
		}
		if(StringUtils.isNotBlank(sourceBill))
		{
			LinkSetElement linkSet = ConvertMetaServiceHelper.loadLinkSet(sourceBill);
			if(linkSet!=null && linkSet.getItems().size()>0)
			{
				newRuleMeta.getRuleElement().getLinkEntityPolicy().setSourceEntryKey(linkSet.getItems().get(0).getParentEntityKey());
			}
		}
		return newRuleMeta;
	}
	
	/**
	 * Form values are written into the rule element through GetRuleHelper, and the same metadata
	 * object that was passed in is returned.
	 */
	private ConvertRuleMetadata getRule(ConvertRuleMetadata ruleMetadata)
	{
		// 取界面上的值，更新到下层对象上
		ConvertRuleElement rule = ruleMetadata.getRuleElement();
		GetRuleHelper helper = this.getGetRuleHelper();
		rule = helper.getRule(rule);
		return ruleMetadata;
	}
	
	/**
	 * Binds the cached rule to the form: fdefault from isDefRule, all rule fields through
	 * SetRuleHelper, then the filter grid's field list. Focus and locking are left to
	 * setFocusRule.
	 */
	private void setRule() {
		ConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		
		// 显示是否默认规则
		boolean isDefault = this.isDefRule(ruleMetadata);
		this.getModel().setValue("fdefault", isDefault);
		
		SetRuleHelper setRuleHelper = this.getSetRuleHelper();
		setRuleHelper.setRule(ruleElement);
		// 填充过滤字段控件
		setRuleHelper.fillFilterGridFields();
	}
	
	/**
	 * Applies the filter condition and default flag, then focuses the tree node for fid.
	 */
	private void setFocusRule() {
		RuleTreeNode currRuleNode = getCurrRuleNode();
		ConvertRuleMetadata ruleMetadata = getCacheRuleMetadata();
		ConvertRuleElement ruleElement = ruleMetadata.getRuleElement();
		
		// 把当前条件，赋值到过滤控件上
		SetRuleHelper setRuleHelper = this.getSetRuleHelper();
		setRuleHelper.setFilterCondition(ruleElement);
		
		// 显示是否默认规则
		boolean isDefault = this.isDefRule(ruleMetadata);
		this.getModel().setValue("fdefault", isDefault);
		
		TreeView tView = (TreeView)this.getView().getControl("tv_rules");
		String ruleId = (String) this.getModel().getValue("fid");
		if(StringUtils.isNotBlank(ruleId))
		{
			TreeNode currNode = new TreeNode();
			currNode.setId(ruleId);
			tView.focusNode(currNode);
		}
		
		// 不可修改的规则，锁定
		LockRuleHelper lockRuleHelper = this.getLockRuleHelper();
		// With no current node the form is locked and the ISV label hidden. Otherwise both follow
		// the rule being read-only, so the label appears only on locked rules.
		if(currRuleNode==null)
		{
			lockRuleHelper.lockRule(true);
			lockRuleHelper.setLabelIsvVisiable(false);
		}
		else
		{
			lockRuleHelper.lockRule(!currRuleNode.isCanModify());
			lockRuleHelper.setLabelIsvVisiable(!currRuleNode.isCanModify());
		}
	}
	
	/**
	 * Fills the link entity combo only when both bill numbers are known.
	 */
	private void setCtrlPropsValue(){
		if( StringUtils.isBlank(RuleCacheHelper.getSourceEntityNumber(getView())) ||
			StringUtils.isBlank(RuleCacheHelper.getTargetEntityNumber(getView())) ){
			return;
		}
		
		SetRuleHelper helper = this.getSetRuleHelper();
		helper.fillLinkEntityCombo();
	}
	
	/**
	 * True when the rule's id, or its non-blank master id, equals the cached default id. Example:
	 * default id "A" makes both rule "A" and an extension whose master is "A" show as default.
	 */
	private boolean isDefRule(ConvertRuleMetadata ruleMetadata)
	{
		String defRuleId = RuleCacheHelper.getDefRuleId(this);
		if( StringUtils.equals(ruleMetadata.getId(), defRuleId)) 
		{
			return true;
		}
		if(
				StringUtils.isNotBlank(ruleMetadata.getMasterId()) &&
				StringUtils.equals(ruleMetadata.getMasterId(), defRuleId)
		)	
		{
			return true;
		}
		return false;
	}
	
	private void writeSaveLog(List<ConvertRuleMetadata> rules)
	{
		String opName = ResManager.loadKDString("保存","ConvertRuleEdit_64",BOS_DESIGNER_PLUGIN);
		writeLog(rules,opName);
	}
	
	
	private void writeDeleteLog(List<ConvertRuleMetadata> rules)
	{
		String opName = ResManager.loadKDString("删除","ConvertRuleEdit_62",BOS_DESIGNER_PLUGIN);
		writeLog(rules,opName);
	}
	
	/**
	 * Writes one application log entry per rule in a single batch. Entity types are read from the
	 * first rule only, since callers pass rules from one bill pair and never an empty list. A
	 * failure to read them is logged and leaves the names and the app blank.
	 */
	private void writeLog(List<ConvertRuleMetadata> rules,String opName)
	{
		ILogService logService = ServiceFactory.getService(ILogService.class);
		List<AppLogInfo> appLogInfoList = new ArrayList<AppLogInfo>(10);
		MainEntityType srcMainType = null;
		MainEntityType targetMainType = null;
		try {
			// 单据显示名称
			srcMainType = EntityMetadataCache.getDataEntityType(rules.get(0).getRuleElement().getSourceEntityNumber());
			targetMainType = EntityMetadataCache.getDataEntityType(rules.get(0).getRuleElement().getTargetEntityNumber());
		} catch (Throwable exp) {
			log.error("读取元数据失败", exp);
		}
		
		for(ConvertRuleMetadata ruleMetadata:rules)
		{
			AppLogInfo logInfo = new AppLogInfo();
			logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
			// The business app id is looked up only for a source app other than "bos" that exists
			// in the app cache; in every other case it stays a single space.
			String appNumber = srcMainType == null ? "" : srcMainType.getAppId();
			String appId = " ";
			if (StringUtils.isNotEmpty(appNumber) && !StringUtils.equalsIgnoreCase("bos", appNumber)) {
				AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
				if (null != appInfo) {
					appId = appInfo.getId();
				}

			}
			logInfo.setBizAppID(appId);
			logInfo.setBizObjID("botp_crlist");
			logInfo.setOrgID(0L);
			logInfo.setOpTime(TimeServiceHelper.now());
			logInfo.setClientType(RequestContext.get().getClient());
			logInfo.setClientIP(RequestContext.get().getLoginIP());
			logInfo.setOpName(opName);
			// The message fills, in order, the source and target display names, the rule name, the
			// rule id and the operation name into the localized template.
			String msg = String.format(
					ResManager.loadKDString("%s -> %s：%s(%s)，%s成功",
					"ConvertRuleEdit_65",BOS_DESIGNER_PLUGIN),
					srcMainType == null ? "" : srcMainType.getDisplayName().toString(),
					targetMainType == null ? "" : targetMainType.getDisplayName().toString(),
					ruleMetadata.getRuleElement().getName().toString(),
					ruleMetadata.getId(),
					opName);
			logInfo.setOpDescription(msg);
			appLogInfoList.add(logInfo);
		}
		
		logService.addBatchLog(appLogInfoList);
	}
}
