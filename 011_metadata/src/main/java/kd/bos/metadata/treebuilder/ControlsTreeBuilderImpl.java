/*
 * Builds a two-level selection tree of a form's controls: a root node for the form, one group node
 * per control category, and a node for each control beneath its group. build walks
 * formMetadata.getItems(), filters each control through canAdd, picks its category with
 * getControlGroup, and collects the nodes in a map keyed by group id. Groups are then attached in
 * the fixed order of ControlAps_Types, and groups with no controls are skipped. Tab pages and
 * toolbar items are excluded at top level and appear instead as children of their tab or toolbar
 * node.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryAp;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryFlexPanelAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.cardentry.CardEntryViewAp;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.BarItemAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.form.control.ToolbarAp;

/**
 * 控件树构造器
 *
 */
class ControlsTreeBuilderImpl implements IFormTreeBuilder{
	private FormMetadata formMetadata;
	private FormAp formAp;
	private ControlsTreeBuildOption option;
	/**
	 * Control classes never listed at top level. Tab pages and bar items still appear under their
	 * TabAp or ToolbarAp through addTabPageNodes and addBarItemNodes.
	 */
	private static Set<Class<?>> ControlAps_invalid;
	/**
	 * Card-entry control classes keyed by simple name. Only the values are read, and they form the
	 * single card group in initControlTypes.
	 */
	private static Map<String,Class<?>> ControlAps_CardEntry = new HashMap<String,Class<?>>();
	
	static {
		ControlAps_CardEntry.put("CardEntryAp", CardEntryAp.class);
		ControlAps_CardEntry.put("CardEntryFieldAp", CardEntryFieldAp.class);
		ControlAps_CardEntry.put("CardEntryFlexPanelAp", CardEntryFlexPanelAp.class);
		ControlAps_CardEntry.put("CardEntryRowAp", CardEntryRowAp.class);
		ControlAps_CardEntry.put("CardEntryViewAp", CardEntryViewAp.class);
		
		ControlAps_invalid = new HashSet<Class<?>>();
		ControlAps_invalid.add(FormAp.class);
		ControlAps_invalid.add(FieldAp.class);
		ControlAps_invalid.add(TabPageAp.class);
		ControlAps_invalid.add(BarItemAp.class);
		
		// Must run after ControlAps_CardEntry is filled, because the card group reads its values.
		// ControlAps_Types and ControlType_Other are declared below without initializers; giving
		// them one would reset what this call assigns.
		initControlTypes();
	}
	/**
	 * Order matters: getControlGroup returns the first group whose classes match, and build
	 * attaches group nodes in this same order. The ControlAp catch-all group therefore stays last.
	 */
	private static List<ControlGroup> ControlAps_Types;
	private static ControlGroup ControlType_Other ;
	
	private static void initControlTypes(){
		ControlAps_Types = new ArrayList<ControlGroup>();
		ControlAps_Types.add( new ControlGroup("button_001",ResManager.loadKDString("按钮类","ControlsTreeBuilderImpl_0","bos-metadata"),ButtonAp.class));
		ControlAps_Types.add( new ControlGroup("toolbar_001",ResManager.loadKDString("工具栏类","ControlsTreeBuilderImpl_1","bos-metadata"),ToolbarAp.class));
		ControlAps_Types.add( new ControlGroup("ta_b_001",ResManager.loadKDString("页签类","ControlsTreeBuilderImpl_2","bos-metadata"),TabAp.class));
		ControlAps_Types.add( new ControlGroup("fl_ex_001",ResManager.loadKDString("面板类","ControlsTreeBuilderImpl_3","bos-metadata"),FlexPanelAp.class));
		ControlAps_Types.add( new ControlGroup("ent_ry_001",ResManager.loadKDString("单据体类","ControlsTreeBuilderImpl_4","bos-metadata"),EntryAp.class));
		ControlAps_Types.add( new ControlGroup("ca_rd_001",ResManager.loadKDString("卡片类","ControlsTreeBuilderImpl_5","bos-metadata"),ControlAps_CardEntry.values()));
		ControlAps_Types.add( new ControlGroup("oth_er_001",ResManager.loadKDString("其他类","ControlsTreeBuilderImpl_6","bos-metadata"),ControlAp.class));
		
		// Fallback returned by getControlGroup when no listed group matches. It shares its id with
		// the last listed group, so its controls end up under that group's node.
		ControlType_Other= new ControlGroup("oth_er_001",ResManager.loadKDString("其他类","ControlsTreeBuilderImpl_6","bos-metadata"),ControlAp.class);
	}
	
	public ControlsTreeBuilderImpl(FormMetadata formMetadata,ControlsTreeBuildOption option){
		this.formMetadata = formMetadata;
		this.formMetadata.createIndex();
		this.formAp = this.formMetadata.getRootAp();
		this.option = option;
		// A null option is replaced with defaults, so later code reads option without null checks.
		if(this.option == null){
			this.option = new ControlsTreeBuildOption();
		}
	}
	
	@Override
	public TreeNode build(){
		TreeNode root = buildRootNode();
		Map< String,List<TreeNode>> groupNodes = new HashMap <String,List<TreeNode>>();
 		TreeNode node = null;
		for(ControlAp<?> controlAp : formMetadata.getItems()){
			if(!canAdd(controlAp)){continue;}
			ControlGroup controlGroup = this.getControlGroup(controlAp);
			node = new TreeNode();
			// Control nodes point to their group id whatever isOutKey says; only tab page and bar
			// item children switch their parent id by isOutKey.
			node.setParentid(controlGroup.getId());
			node.setId(option.isOutKey() ? controlAp.getKey() :controlAp.getId());
			// A control without a name shows its bare key; otherwise name and key are shown, e.g.
			// name "Save" with key "btnsave" gives "Save(btnsave)".
			node.setText(controlAp.getName()==null?controlAp.getKey():controlAp.getName().toString()+"("+controlAp.getKey()+")");
			if(!groupNodes.containsKey(controlGroup.getId())){
				List<TreeNode> nodes = new ArrayList<TreeNode> ();
				groupNodes.put(controlGroup.getId(), nodes);
			}
			groupNodes.get(controlGroup.getId()).add(node);
			
			if(controlAp instanceof TabAp){
				addTabPageNodes(node,(TabAp)controlAp);
			}else if(controlAp instanceof ToolbarAp) {
				addBarItemNodes(node,(ToolbarAp)controlAp);
			}
		}
		// Group nodes hang directly under the root, whose id is the form key.
		for(ControlGroup group : ControlAps_Types){
			if(groupNodes.containsKey(group.getId())){
				TreeNode groupNode = new TreeNode();
				groupNode.setParentid(formAp.getKey());
				groupNode.setId(group.getId());
				groupNode.setText(group.getText());
				List<TreeNode> listNode = groupNodes.get(group.getId());
				for(TreeNode treeNode : listNode){
					groupNode.addChild(treeNode);
				}
				root.addChild(groupNode);
			}
			
		}
		return root;
	}
	/**
	 * 判断是否能被添加到树
	 * @param controlAp
	 */
	private boolean canAdd(ControlAp<?> controlAp){
		// Three filters apply in order: the built-in exclusions, the option's excluded classes,
		// and, when the option lists any matched classes, membership in them. An empty matched
		// list admits every class.
		if(BuildHelper.isAssignableFrom(ControlAps_invalid,controlAp.getClass())){return false;}
		if(BuildHelper.isAssignableFrom(option.getInvalidClassTypes(),controlAp.getClass())){return false;}
		if(!option.getMatchedClassTypes().isEmpty()){ //设置了匹配的类
			if(!BuildHelper.isAssignableFrom(option.getMatchedClassTypes(),controlAp.getClass())){
				return false;
			}
		}
		return true;
	}
	private TreeNode buildRootNode(){
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId(formAp.getKey());
		root.setText(formAp.getName()==null?formAp.getKey():formAp.getName().toString());
		root.setIsOpened(true);
		return root;
	}
	
	private void addTabPageNodes(TreeNode tabNode,TabAp tabAp){
		TreeNode tabPageNode = null;
		for(ControlAp<?> control : tabAp.getItems()){
			tabPageNode = new TreeNode();
			tabPageNode.setParentid(option.isOutKey()? tabAp.getKey() : tabAp.getId());
			tabPageNode.setId(option.isOutKey()? control.getKey() : control.getId());
			tabPageNode.setText(control.getName()==null?control.getKey():control.getName()+"("+control.getKey()+")");
			tabNode.addChild(tabPageNode);
		}
	}
	
	private void addBarItemNodes(TreeNode toolBarNode,ToolbarAp toolbarAp){
		TreeNode barItemNode = null;
		for(ControlAp<?> control : toolbarAp.getItems()){
			// Only BarItemAp entries become children; other toolbar items are dropped.
			if(!(control instanceof BarItemAp)){continue;}
			barItemNode = new TreeNode();
			barItemNode.setParentid(option.isOutKey()? toolbarAp.getKey() : toolbarAp.getId());
			barItemNode.setId(option.isOutKey()? control.getKey() : control.getId());
			barItemNode.setText(control.getName()==null?control.getKey():control.getName()+"("+control.getKey()+")");
			toolBarNode.addChild(barItemNode);
		}	
	}
	private ControlGroup getControlGroup(ControlAp<?> controlAp){
		for(ControlGroup type : ControlAps_Types){
			if(BuildHelper.isAssignableFrom(type.getControls(),controlAp.getClass())){
				return type;
			}
		}
		return ControlType_Other;
	}
}
