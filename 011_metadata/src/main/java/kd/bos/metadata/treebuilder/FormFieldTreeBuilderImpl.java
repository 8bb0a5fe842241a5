/*
 * Builds a TreeNode tree of a form's fields. The root is named after the form and holds a header
 * node with the plain field controls, followed by one node per entry or list container that
 * carries that container's fields, with nested containers flattened into it. The constructor
 * indexes both metadata objects, supplies a default option and then derives matchedEntitys and
 * includeHead from the current entity id. Those two values decide which entries receive fields and
 * whether header fields are collected. Each field control is filtered by the option's invalid and
 * matched class types. Entry nodes are tagged "1" or "2" so that main entries sort before
 * sub-entries, the tag is cleared when the node is attached, and header or entry nodes left empty
 * are not added.
 */
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.SubEntryEntity;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.cardentry.CardEntryFieldAp;
import kd.bos.metadata.form.cardentry.CardEntryRowAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.metadata.list.BillListAp;
import kd.bos.metadata.list.CardRowPanelAp;
import kd.bos.metadata.list.ListColumnAp;
import kd.bos.metadata.list.ListGridViewAp;

/**
 * <p>
 * 表单上字段树模型辅助类
 * </p>
 */
class FormFieldTreeBuilderImpl implements IFormTreeBuilder {

	private FormMetadata formMetadata;
	private FormAp formAp;
	/**
	 * Entity metadata is optional. When it is null, includeHead stays true and every entry is
	 * tagged as a main entry.
	 */
	private EntityMetadata entityMetadata;
	private FormFieldTreeBuildOption option;
	
	/** 加入单据头节点 */
	private boolean includeHead = true;
	/** 允许添加的实体 */
	private Set<String> matchedEntitys = new HashSet<>();

	/**
	 * 初始化参数
	 */
	private void initParameter(){
		// Without a current entity id, matchedEntitys stays empty, so canAddEntry accepts every
		// entry and the header is kept.
		if(StringUtils.isNotBlank(option.getCurrentEntityId())){
			matchedEntitys.add(option.getCurrentEntityId());
			if(entityMetadata != null){
				EntityItem<?> currItem = entityMetadata.getItemById(option.getCurrentEntityId());
				// includeHead changes only when entity metadata is present. Example: the current
				// entity is an entry and includeParentEntity is false, so no header fields are
				// collected and only that entry (plus its direct children if the option asks) gets
				// fields.
				this.includeHead = option.isIncludeParentEntity();
				if(currItem != null){
					if(option.isIncludeParentEntity() && (currItem instanceof SubEntryEntity)){
						// Only a sub-entry pulls in its parent entry.
						matchedEntitys.add(currItem.getParentId());
					}
					if(option.isIncludeChildEntity()){
						for(EntityItem<?> item : entityMetadata.getEntitys()){
							// Only direct children are matched; grandchildren of the current
							// entity are not added.
							if(StringUtils.equals(currItem.getId(),item.getParentId())){
								matchedEntitys.add(item.getId());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 构造
	 * @param formMetadata
	 * @param entityMetadata
	 * @param option
	 */
	public FormFieldTreeBuilderImpl(FormMetadata formMetadata, EntityMetadata entityMetadata, FormFieldTreeBuildOption option) {
		this.formMetadata = formMetadata;
		this.formMetadata.createIndex();
		this.formAp = this.formMetadata.getRootAp();
		this.entityMetadata = entityMetadata;
		// Indexed only when present, because getItemById is called on it here and in
		// buildEntryNode.
		if(this.entityMetadata != null){
			this.entityMetadata.createIndex();
		}
		this.option = option;
		if(this.option == null){
			this.option = new FormFieldTreeBuildOption();
		}
		// Runs after the default option is set, since it reads the option unconditionally.
		initParameter();
	}
	
	/**
	 * 生成表单上字段树
	 * @return 字段树
	 */
	@Override
	public TreeNode build(){
		TreeNode root = buildRootNode();
		TreeNode headNode = buildHeadNode();
		List<TreeNode> entryNodes = new ArrayList<TreeNode>();
		for(ControlAp<?> controlAp : formMetadata.getItems()) {
			// Header fields are FieldAp controls other than entry or card-entry fields. Container
			// controls are handled only when the option is not restricted to the bill head.
			if(includeHead && controlAp instanceof FieldAp && (!(controlAp instanceof EntryFieldAp)) && (!(controlAp instanceof CardEntryFieldAp))){
				//添加单据头字段
				addItemNode(headNode, controlAp);
			}else if(!option.isOnlyBillHead() && (controlAp instanceof EntryAp || controlAp instanceof BillListAp
					|| controlAp instanceof ListGridViewAp || controlAp instanceof CardEntryRowAp
					|| controlAp instanceof CardRowPanelAp)){
				//添加单据体及其字段
				TreeNode entryNode = buildEntryNode((ContainerAp<?>)controlAp);
				entryNodes.add(entryNode);
			}
		}
		//单据头不为空时添加单据头节点
		if(!(headNode.getChildren() == null || headNode.getChildren().isEmpty())){
			// The header is attached before any entry node, so it is always the root's first
			// child.
			root.addChild(headNode);
		}
		
		//对分录节点进行排序，单据体排在子单据体之前
		entryNodes.sort(new Comparator<TreeNode>(){
			@Override
			public int compare(TreeNode o1, TreeNode o2) {
				if(StringUtils.isBlank(o1.getData())){
					return -1;
				}
				if(StringUtils.isBlank(o2.getData())){
					return 1;
				}
				if(StringUtils.equals(o1.getData().toString(), o2.getData().toString())){
					return 0;
				}
				if(StringUtils.equals("1", o1.getData().toString())){
					return -1;
				}
				return 1;
			}
			
		});
		
		for(TreeNode entryNode : entryNodes){
			if(!(entryNode.getChildren() == null || entryNode.getChildren().isEmpty())){
				// Entry nodes get their parent id only here, and the sort tag is cleared so it is
				// not carried into the returned tree.
				entryNode.setParentid(root.getId());
				entryNode.setData(null);
				//添加单据体节点
				root.addChild(entryNode);
			}
		}
		
		return root;
	}
	
	/**
	 * 构建root节点
	 * @return
	 */
	private TreeNode buildRootNode(){
		TreeNode root = new TreeNode();
		root.setParentid("");
		root.setId(formAp.getKey());
		// A form without a name falls back to its key for the root text.
		root.setText(formAp.getName()== null ? formAp.getKey() : formAp.getName().toString());
		root.setIsOpened(true);
		return root;
	}
	
	/**
	 * 构建单据头
	 * @return 单据头节点
	 */
	private TreeNode buildHeadNode(){
		TreeNode headNode = new TreeNode();
		headNode.setParentid(formAp.getKey());
		// Fixed id, which header field nodes receive as their parent id in addItemNode.
		headNode.setId("_headNode_");
		headNode.setText(ResManager.loadKDString("单据头", "FormFieldTreeBuilderImpl_0", "bos-metadata"));
		return headNode;
	}
	
	/**
	 * 生成单据体树节点
	 * @param entryAp
	 */
	private TreeNode buildEntryNode(ContainerAp<?> entryAp){
		TreeNode entryNode = new TreeNode();
		// The entity item is looked up by the control's id; when there is no match, or no entity
		// metadata, the node is treated as a main entry.
		EntityItem<?> entityItem = entityMetadata == null ? null : entityMetadata
				.getItemById(entryAp.getId());
		entryNode.setId(entryAp.getKey());
		if (entityItem instanceof SubEntryEntity) {
			// 修改树节点名称，区分单据体和子单据体
			entryNode.setText(entryAp.getName() == null ? entryAp.getKey()+ResManager.loadKDString("(子单据体)", "FormFieldTreeBuilderImpl_1", "bos-metadata") :
					entryAp.getName().toString()+ResManager.loadKDString("(子单据体)", "FormFieldTreeBuilderImpl_1", "bos-metadata"));
			//标记为子单据体，用于排序
			entryNode.setData("2");
		}else{
			// 修改树节点名称，区分单据体和子单据体
			entryNode.setText(entryAp.getName() == null ? entryAp.getKey()+ResManager.loadKDString("(单据体)", "FormFieldTreeBuilderImpl_2", "bos-metadata") :
					entryAp.getName().toString()+ResManager.loadKDString("(单据体)", "FormFieldTreeBuilderImpl_2", "bos-metadata"));
			//标记为单据体，用于排序
			entryNode.setData("1");
		}
		
		// 如果单据体设置不可添加则直接返回
		if (!canAddEntry(entryAp)) {
			// A rejected entry still gets a named, tagged node, but it has no children, so build
			// leaves it out.
			return entryNode;
		}
		
		// A card entry row gets its fields only when it is the current entity, matched by id or by
		// key. Containers that are neither EntryAp nor such a card row get no children.
		boolean isCardRule = option.getCurrentEntityId() != null &&
		(option.getCurrentEntityId().equals(entryAp.getId()) || option.getCurrentEntityId().equals(entryAp.getKey())) &&
				(entryAp instanceof CardEntryRowAp);
		
		if(entryAp instanceof EntryAp || isCardRule){
			for (ControlAp<?> item : entryAp.getItems()) {
				if((item instanceof FieldAp) || (item instanceof ListColumnAp)){
					// 生成单据体字段树节点
					addItemNode(entryNode, item);
				} else if (item instanceof ContainerAp) {
					addContainer(entryNode, (ContainerAp<?>) item);
				}
			}
		}
		return entryNode;
	}
	
	/**
	 * 递归添加容器中的字段
	 * @param parentNode
	 * @param containerAp
	 */
	private void addContainer(TreeNode parentNode, ContainerAp<?> containerAp){
		// Nested containers are flattened: their fields become direct children of the entry node
		// at any depth.
		for (ControlAp<?> item : containerAp.getItems()) {
			if((item instanceof ListColumnAp) || (item instanceof FieldAp)){
				addItemNode(parentNode, item);
			} else if (item instanceof ContainerAp) {
				addContainer(parentNode, (ContainerAp<?>) item);
			}
		}
	}
	
	/**
	 * 添加节点
	 * @param parentNode 父节点
	 * @param item 字段
	 */
	private void addItemNode(TreeNode parentNode, ControlAp<?> item) {
		// 添加过滤判断
		if (!canAddField(item)) {
			return;
		}
		TreeNode fieldNode = new TreeNode();
		fieldNode.setParentid(parentNode.getId());
		String key = "";
		// A list column with a list field id uses that id instead of the control key as the node
		// id.
		if (item instanceof ListColumnAp
				&& StringUtils.isNotBlank(((ListColumnAp) item)
						.getListFieldId())) {
			key = ((ListColumnAp) item).getListFieldId();
		} else {
			key = item.getKey();
		}
		fieldNode.setId(key);

		// Text is "name(key)", e.g. name Amount and key amount give "Amount(amount)". With no
		// name, it is just the key.
		fieldNode.setText(item.getName() == null ? key : item.getName()
				.toString() + "(" + key + ")");

		parentNode.addChild(fieldNode);
	}

	/**
	 * 判断是否可以添加单据头或者单据体字段
	 * 
	 * @param item
	 *            控件
	 * @return true，需要生成; false 过滤掉，不需要生成
	 */
	private boolean canAddField(ControlAp<?> item) {
		// 无效类型的控件过滤掉
		if (BuildHelper.isAssignableFrom(option.getInvalidClassTypes(), item.getClass())) {
			return false;
		}
		// An empty matched list allows every control type.
		if(!option.getMatchedClassTypes().isEmpty() 
				&& !BuildHelper.isAssignableFrom(option.getMatchedClassTypes(), item.getClass())){
			return false;
		}
		return true;
	}

	/**
	 * 判断是否可以添加单据体
	 * @param entryAp 表单单据体
	 * @return true，需要生成; false 过滤掉，不需要生成
	 */
	private boolean canAddEntry(ContainerAp<?> entryAp){
		// 设置了允许的实体时，只添加匹配的单据体
		if (!matchedEntitys.isEmpty()) {
			// An entry passes when either its id or its key is among the matched entities.
			return matchedEntitys.contains(entryAp.getId()) || matchedEntitys.contains(entryAp.getKey());
		}
		return true;
	}
}
