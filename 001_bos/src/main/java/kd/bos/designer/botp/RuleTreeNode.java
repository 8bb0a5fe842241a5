/*
 * Builds an in-memory tree of conversion rules for the designer and converts it both to UI tree
 * nodes and back to rule metadata. BuildRuleTree turns each ConvertRuleMetadata into a node that
 * stores a JSON design snapshot, made from the rule's differences against its parent rule, plus
 * plain-map copies of its multilingual values. It then links the nodes by parentId under a
 * synthetic root with id "0". buildTreeNodes and buildTreeNode produce the TreeNode objects shown
 * in the control. deserialize reverses a snapshot, rebuilding the parent rule first through
 * searchRule on the root, because the stored XML holds only differences.
 */
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.ILocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.isv.ISVService;
import kd.bos.metadata.botp.ConvertRuleMetadata;
import kd.bos.metadata.botp.ConvertRuleTemplate;
import kd.bos.metadata.botp.DesignConvertRuleMeta;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.lang.LangWriter;

/**
 * 树形控件的子项
 */
class RuleTreeNode {

    /**
     * Resource project name passed to ResManager for every localized label in this class.
     */
    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";

    /**
     * 节点编码
     */
    private String id;

    /**
     * 节点名称
     */
    private String name;

    /**
     * 父节点编码
     */
    private String parentId;

    /**
     * 研发类型
     */
    private String devType;

    /**
     * 规则的Json数据
     */
    private String designJson;

    /**
     * Copied from the rule element in buildRuleNode and written back over the deserialized rule in
     * deserialize, so the node's value wins over whatever the JSON snapshot carried.
     */
    private boolean defRule;

    /**
     * 是否启用
     */
    private boolean enabled;

    /**
     * 是否能修改
     */
    private boolean canModify;

    /**
     * 是否是新增
     */
    private boolean newed;

    /**
     * 是否修改过了
     */
    private boolean changed;

    /**
     * 是否被删除
     */
    private boolean deleted;

    /**
     * 多语数据
     */
    private List<Map<String, Map<String, Object>>> localeItems = new ArrayList<>();

    /**
     * 支持的多语种
     */
    private Set<String> localeIds = new HashSet<>();

    /**
     * 子节点
     */
    private Map<String, RuleTreeNode> children;

    @Deprecated
    public RuleTreeNode() {

    }

    /**
     * The children map starts empty and newed, changed and deleted start false; enabled, defRule
     * and canModify stay false until buildRuleNode sets them.
     */
    public RuleTreeNode(String id, String name, String parentId, String devType, String designJson) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.devType = devType;
        this.designJson = designJson;
        this.newed = false;
        this.changed = false;
        this.deleted = false;
        this.children = new HashMap<>();
    }

    public List<Map<String, Map<String, Object>>> getLocaleItems() {
        return localeItems;
    }

    public void setLocaleItems(List<Map<String, Map<String, Object>>> localeItems) {
        this.localeItems = localeItems;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getDesignJson() {
        return designJson;
    }

    public void setDesignJson(String xml) {
        this.designJson = xml;
    }

    public Map<String, RuleTreeNode> getChildren() {
        return this.children;
    }

    public boolean isDefRule() {
        return this.defRule;
    }

    public void setDefRule(boolean defRule) {
        this.defRule = defRule;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Set<String> getLocaleIds() {
        return this.localeIds;
    }

    public void setLocaleIds(Set<String> localeIds) {
        this.localeIds = localeIds;
    }

    public boolean isCanModify() {
        return this.canModify;
    }

    public void setCanModify(boolean canModify) {
        this.canModify = canModify;
    }

    public boolean isNewed() {
        return this.newed;
    }

    public void setNewed(boolean newed) {
        this.newed = newed;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return this.deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * 创建规则树
     *
     * @param ruleMetadatas 规则列表
     * @return 规则树
     */
    public static RuleTreeNode BuildRuleTree(List<ConvertRuleMetadata> ruleMetadatas) {
        // Root has id "0", an empty parentId and devType "0", so its label falls into the
        // "original" branch of buildTreeNodeName; it is not put in the nodes map.
        RuleTreeNode rootNode = new RuleTreeNode("0",
            ResManager.loadKDString("全部规则", "ConvertRuleEdit_48", BOS_DESIGNER_PLUGIN), "", "0", "");

        String currentIsv = ISVService.getISVInfo().getId();
        // First pass indexes every rule by id so a parent can be found whatever its position in
        // the list; with duplicate ids the later rule wins.
        Map<String, ConvertRuleMetadata> ruleMap = new HashMap<>(16);

        for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            ruleMap.put(ruleMetadata.getId(), ruleMetadata);
        }
        Map<String, RuleTreeNode> nodes = new HashMap<>(16);
        // Second pass builds each node against its parent's metadata, which is null when parentId
        // is blank or names no rule in the list, so the diff is taken against no parent.
        for (ConvertRuleMetadata ruleMetadata : ruleMetadatas) {
            ConvertRuleMetadata parentRuleMeta = null;
            if (StringUtils.isNotBlank(ruleMetadata.getParentId())) {
                parentRuleMeta = ruleMap.get(ruleMetadata.getParentId());
            }
            RuleTreeNode node = buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
            nodes.put(ruleMetadata.getId(), node);
        }
        // Third pass links nodes: blank parentId goes under the root, otherwise under the matching
        // node; a node whose parent id names no rule in the list is attached nowhere and does not
        // appear in the tree.
        for (RuleTreeNode node : nodes.values()) {
            if (StringUtils.isBlank(node.getParentId())) {
                rootNode.children.put(node.getId(), node);
            }
            else {
                RuleTreeNode parentNode = nodes.get(node.getParentId());
                if (parentNode != null) {
                    parentNode.getChildren().put(node.getId(), node);
                }
            }
        }
        return rootNode;
    }

    public static RuleTreeNode buildRuleNode(ConvertRuleMetadata parentRuleMeta, ConvertRuleMetadata ruleMetadata, String currentIsv) {
        //找到差异点，生成dataxml
        ConvertRuleTemplate template = new ConvertRuleTemplate();
        // When the current ISV equals this fixed id, a rule with a blank ISV is stamped with it
        // before the diff; this changes the passed metadata and later makes canModify true for
        // that rule.
        boolean isKingdee = StringUtils.equals(currentIsv, "kingdee");
        if (isKingdee && StringUtils.isBlank(ruleMetadata.getIsv())) {
            ruleMetadata.setIsv(currentIsv);
        }
        String xml = template.buildDiffXml(ruleMetadata, parentRuleMeta, false);
        DesignConvertRuleMeta designMeta = (DesignConvertRuleMeta) ruleMetadata.convertToDesignMeta(xml);
        //把该对象变成json格式
        String designJson = SerializationUtils.toJsonString(designMeta);

        RuleTreeNode node = new RuleTreeNode(ruleMetadata.getId(),
            ruleMetadata.getName().toString(), ruleMetadata.getParentId(), ruleMetadata.getDevType(), designJson);

        node.setDefRule(ruleMetadata.getRuleElement().isDefRule());
        node.setEnabled(ruleMetadata.getRuleElement().isEnabled());

        List<Map<String, ILocaleValue<?>>> localeItems = ruleMetadata.getLocaleItems();

        //找出所有支持的语种
        Set<String> localeIds = new HashSet<>(10);
        //把多语值转成普通Map保存
        List<Map<String, Map<String, Object>>> list = new ArrayList<>(10);
        // Each ILocaleValue is read as a map keyed by locale id: its keys are gathered into
        // localeIds across all items, and the same object is stored cast to a plain map.
        for (Map<String, ILocaleValue<?>> localeMap : localeItems) {
            Map<String, Map<String, Object>> itemValues = new HashMap<>(16);
            for (Map.Entry<String, ILocaleValue<?>> entry : localeMap.entrySet()) {
                localeIds.addAll(entry.getValue().keySet());
                Map<String, Object> map = (Map) entry.getValue();
                itemValues.put(entry.getKey(), map);
            }
            list.add(itemValues);
        }
        node.setLocaleItems(list);
        node.setLocaleIds(localeIds);

        // Only rules whose ISV equals the current ISV are marked modifiable.
        node.setCanModify(StringUtils.equals(ruleMetadata.getIsv(), currentIsv));
        return node;
    }

    /**
     * 创建TreeNode
     *
     * @return TreeNodes
     */
    public TreeNode buildTreeNodes() {
        // Recursive: each child subtree is converted and attached, every node starts expanded, and
        // child order follows the HashMap's iteration order.
        TreeNode currNode = new TreeNode();
        currNode.setId(this.id);
        currNode.setText(buildTreeNodeName());
        currNode.setIsOpened(true);
        currNode.setChildren(new ArrayList<>());

        for (RuleTreeNode child : children.values()) {
            TreeNode childNode = child.buildTreeNodes();
            currNode.addChild(childNode);
        }

        return currNode;
    }

    /**
     * 创建TreeNode
     *
     * @return TreeNode
     */
    public TreeNode buildTreeNode() {
        // Builds one node without children but with its parent id set, for adding a single node to
        // an existing tree.
        TreeNode currNode = new TreeNode();
        currNode.setId(this.id);
        currNode.setText(buildTreeNodeName());
        currNode.setParentid(this.getParentId());
        currNode.setChildren(new ArrayList<>());
        currNode.setIsOpened(true);

        return currNode;
    }

    /**
     * 将json数据，转成规则元数据对象
     *
     * @return 规则元数据
     */
    public ConvertRuleMetadata deserialize(RuleTreeNode rootNode) {
        // Blank JSON yields null; the synthetic root has empty designJson, so a rule whose parent
        // is the root gets no parent metadata.
        if (StringUtils.isBlank(this.designJson)) {
            return null;
        }
        DesignConvertRuleMeta designMeta = SerializationUtils
            .fromJsonString(this.designJson, DesignConvertRuleMeta.class);
        String xml = designMeta.getDataXml();
        ConvertRuleMetadata parentRuleMeta = null;
        // The parent is rebuilt first because the XML only holds differences; for a chain C→B→A,
        // deserializing C deserializes B, which deserializes A (blank parent), then B is built on
        // A and C on B, each lookup starting from the root.
        if (StringUtils.isNotBlank(this.getParentId())) {
            RuleTreeNode parentRuleNode = rootNode.searchRule(this.getParentId());
            if (parentRuleNode != null) {
                parentRuleMeta = parentRuleNode.deserialize(rootNode);
            }
        }
        ConvertRuleTemplate template = new ConvertRuleTemplate();
        ConvertRuleMetadata ruleMetadata = template.getMetadata(xml, parentRuleMeta);

        String modelType = ruleMetadata.getModelType();
        MetadataSerializer serializer = new MetadataSerializer(modelType);
        String curLocaleId = RequestContext.get().getLang().name();

        List<Map<String, Map<String, Object>>> localeItems = this.localeItems;
        Set<String> localIds = this.localeIds;

        LangWriter writer = new LangWriter(serializer.getBinder(), ruleMetadata, localeItems);
        // Removes null and the current language from this node's own localeIds set in place, so
        // the writer gets only the other languages; for example {A, B, null} with current language
        // A gives [B].
        localIds.remove(null); //过滤null
        localIds.remove(curLocaleId);
        writer.setLoaceValue(new ArrayList<>(localIds)); //把多语所有ID塞进去，写入多语

        ruleMetadata.convertFromDesignMeta(designMeta);

        //覆盖defRule
        ruleMetadata.getRuleElement().setDefRule(this.defRule);
        return ruleMetadata;
    }

    /**
     * Depth-first pre-order flattening that excludes this node: each child is followed by all its
     * descendants.
     */
    public List<RuleTreeNode> mergeAllChildren() {
        List<RuleTreeNode> allList = new ArrayList<>();
        for (RuleTreeNode rule : this.children.values()) {
            allList.add(rule);
            allList.addAll(rule.mergeAllChildren());
        }
        return allList;
    }

    /**
     * 根据规则ID，找到规则
     *
     * @param ruleId 规则ID
     * @return 树型控件里的一项
     */
    public RuleTreeNode searchRule(String ruleId) {
        // This node is checked first, then the flattened descendant list in pre-order; the first
        // match is returned, or null when none matches.
        if (this.id.equalsIgnoreCase(ruleId)) {
            return this;
        }
        List<RuleTreeNode> allChildren = mergeAllChildren();
        for (RuleTreeNode rule : allChildren) {
            if (rule.getId().equals(ruleId)) {
                return rule;
            }
        }
        return null;
    }

    /**
     * 根据停启用、研发类型，生成TreeNode的名称
     *
     * @return 节点名称
     */
    private String buildTreeNodeName() {

        // The label reads name(dev,status); for example a rule named R1 with devType "1" that is
        // enabled gives R1(继承,已启用), and any devType other than "1" or "2" is shown as 原始.
        String status = "";
        if (this.isEnabled()) {
            status = ResManager.loadKDString("已启用", "ConvertRuleEdit_49", BOS_DESIGNER_PLUGIN);
        }
        else {
            status = ResManager.loadKDString("已停用", "ConvertRuleEdit_50", BOS_DESIGNER_PLUGIN);
        }

        String dev = "";
        if (StringUtils.equals(getDevType(), "2")) {
            dev = ResManager.loadKDString("扩展", "ConvertRuleEdit_55", BOS_DESIGNER_PLUGIN);
        }
        else if (StringUtils.equals(getDevType(), "1")) {
            dev = ResManager.loadKDString("继承", "ConvertRuleEdit_56", BOS_DESIGNER_PLUGIN);
        }
        else {
            dev = ResManager.loadKDString("原始", "ConvertRuleEdit_57", BOS_DESIGNER_PLUGIN);
        }

        return String.format("%s(%s,%s)", getName(), dev, status);
    }
}
