/*
 * Keeps the rule editor's working state in the page cache as strings: the whole conversion-rule
 * tree as JSON under one key, plus the source bill tree node, the function types XML and the
 * default rule id. Each rule operation loads the whole tree from the cache, changes it in memory
 * and writes the whole tree back. Nodes returned to callers are therefore detached copies, and
 * later edits to them are not saved unless putRootRuleNode runs again. New and edited rules are
 * flagged with newed or changed. Deleted rules are only flagged and stay in the tree. Source and
 * target bill numbers come from the form's custom parameters, not from the cache.
 */
package kd.bos.designer.botp;

import java.text.MessageFormat;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.plugin.args.LoadFuncTypesEventArgs;
import kd.bos.entity.botp.runtime.ConvertFuncLoader;
import kd.bos.entity.function.FunctionTypes;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.isv.ISVService;
import kd.bos.metadata.botp.ConvertRuleMetadata;

class RuleCacheHelper {

    private static final String BOS_DESIGNER_PLUGIN = "bos-designer-plugin";
    private static final String CACHEKEY_RULES = "Rules";// 当前所有编辑中的单据转换规则
    private static final String CACHEKEY_SOURCE_BILL_TREENODE = "SourceBillTreeNode";
    private static final String CACHEKEY_DEFRULEID = "defRuleId";



    /**
     * Replaces the whole cached tree; it must run before any other rule operation, because
     * getRootRuleNode throws when the entry is missing.
     */
    public static void putRootRuleNode(AbstractFormPlugin plugin, RuleTreeNode rootNode) {
        String json = SerializationUtils.toJsonString(rootNode);
        plugin.getPageCache().put(CACHEKEY_RULES, json);
    }

    public static RuleTreeNode getRootRuleNode(AbstractFormPlugin plugin) {
        String json = plugin.getPageCache().get(CACHEKEY_RULES);
        if (StringUtils.isBlank(json)) {
            throw new KDBizException(ResManager.loadKDString("从缓存中读取转换规则树失败！", "ConvertRuleEdit_51", BOS_DESIGNER_PLUGIN, new Object[0]));
        }
        return SerializationUtils.fromJsonString(json, RuleTreeNode.class);
    }

    public static ConvertRuleMetadata getRule(AbstractFormPlugin plugin, String ruleId) {
        RuleTreeNode rootNode = getRootRuleNode(plugin);
        return getRule(rootNode, ruleId);
    }

    /**
     * A blank id yields null, which is how a top-level rule gets no parent metadata. An id that is
     * not in the tree throws rather than returning null.
     */
    private static ConvertRuleMetadata getRule(RuleTreeNode rootNode, String ruleId) {
        if (StringUtils.isBlank(ruleId)) {
            return null;
        }
        RuleTreeNode currRuleNode = rootNode.searchRule(ruleId);
        if (currRuleNode == null) {
            String errMessage = MessageFormat.format(ResManager.loadKDString("从缓存中读取转换规则[{0}]失败！", "ConvertRuleEdit_52", BOS_DESIGNER_PLUGIN, new Object[0]), ruleId);
            throw new KDBizException(errMessage);
        } else {
            // The node is turned back into metadata with the root passed in, so that lookups
            // during deserialization run against the same in-memory tree.
            return currRuleNode.deserialize(rootNode);
        }
    }

    /**
     * Stamps the current ISV on the metadata, builds a node from it and the parent rule's
     * metadata, flags it as new, hangs it under its parent or at top level, and saves the tree.
     */
    public static RuleTreeNode addRule(AbstractFormPlugin plugin, ConvertRuleMetadata ruleMetadata) {
        String currentIsv = ISVService.getISVInfo().getId();
        ruleMetadata.setIsv(currentIsv);

        RuleTreeNode rootNode = getRootRuleNode(plugin);
        // With a parent id that is not in the tree, getRule throws here, before the later null
        // check on the parent node is reached.
        ConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
        RuleTreeNode ruleNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
        ruleNode.setNewed(true);// 新增

        if (StringUtils.isBlank(ruleMetadata.getParentId())) {
            // 创建顶层规则
            rootNode.getChildren().put(ruleNode.getId(), ruleNode);
        } else {
            // 创建非顶层规则，查找父级规则节点并添加到父级
            RuleTreeNode parentNode = rootNode.searchRule(ruleNode.getParentId());
            if (parentNode == null) {
                throw new KDBizException(ResManager.loadKDString("把规则添加到规则树上时，没有搜索到父级规则，添加失败！", "ConvertRuleEdit_53", BOS_DESIGNER_PLUGIN, new Object[0]));
            }
            parentNode.getChildren().put(ruleNode.getId(), ruleNode);
        }
        putRootRuleNode(plugin, rootNode);

        return ruleNode;
    }

    /**
     * Only the node's design JSON is replaced, so its children and its new or deleted flags stay
     * as they were; the changed flag is set for saving.
     */
    public static void modifyRule(AbstractFormPlugin plugin, ConvertRuleMetadata ruleMetadata) {
        RuleTreeNode rootNode = getRootRuleNode(plugin);
        RuleTreeNode ruleNode = rootNode.searchRule(ruleMetadata.getId());
        if (ruleNode == null) {
            throw new KDBizException(ResManager.loadKDString("在规则树上没有找到当前修改的规则，更新规则失败！", "ConvertRuleEdit_54", BOS_DESIGNER_PLUGIN, new Object[0]));
        }

        // 重新构建规则的json字符串
        String currentIsv = ISVService.getISVInfo().getId();
        ConvertRuleMetadata parentRuleMeta = getRule(rootNode, ruleMetadata.getParentId());
        RuleTreeNode newNode = RuleTreeNode.buildRuleNode(parentRuleMeta, ruleMetadata, currentIsv);
        ruleNode.setDesignJson(newNode.getDesignJson());
        ruleNode.setChanged(true);

        // 保存
        putRootRuleNode(plugin, rootNode);
    }

    /**
     * An unknown id returns null without writing the cache. Otherwise the rule and every
     * descendant are flagged as deleted, and the rule to focus next is returned.
     */
    public static RuleTreeNode deleteRule(AbstractFormPlugin plugin, String ruleId) {
        RuleTreeNode rootNode = getRootRuleNode(plugin);
        RuleTreeNode currNode = rootNode.searchRule(ruleId);
        if (currNode == null) {
            return null;
        }
        currNode.setDeleted(true);// 标记删除
        List<RuleTreeNode> allChildren = currNode.mergeAllChildren();
        for (RuleTreeNode node : allChildren) {
            node.setDeleted(true);// 标记删除
        }
        putRootRuleNode(plugin, rootNode);

        // 返回下一个焦点规则
        RuleTreeNode parentNode = rootNode.searchRule(currNode.getParentId());
        if (parentNode == null) {
            // 没有父级规则，说明是删除首规则
            for (RuleTreeNode node : rootNode.getChildren().values()) {
                if (!node.isDeleted()) {
                    return node;
                }
            }
            return null;// 规则树被删了
        } else {
            return parentNode;
        }
    }

    public static String getSourceEntityNumber(IFormView view) {
        return (String) view.getFormShowParameter().getCustomParam("SourceBill");
    }

    public static String getTargetEntityNumber(IFormView view) {
        return (String) view.getFormShowParameter().getCustomParam("TargetBill");
    }

    public static String getSourceBillTreeNode(AbstractFormPlugin plugin) {
        return plugin.getPageCache().get(CACHEKEY_SOURCE_BILL_TREENODE);
    }

    /**
     * Returns the serialized JSON as well, so callers can reuse it without reading the cache
     * again.
     */
    public static String putSourceBillTreeNode(AbstractFormPlugin plugin, TreeNode billTreeNode) {
        String json = SerializationUtils.toJsonString(billTreeNode);
        plugin.getPageCache().put(CACHEKEY_SOURCE_BILL_TREENODE, json);
        return  json;
    }

    /**
     * Builds the function list once per page and caches it as XML under functiontypes. It merges
     * the common functions with the business cloud functions, then lets rule-set plugins adjust
     * them through the load event.
     */
    public static String getFuncsXML(AbstractFormPlugin plugin){
        String funcsXML = plugin.getPageCache().get("functiontypes");
        if (StringUtils.isBlank(funcsXML)) {
            FunctionTypes functionTypes = FunctionTypes.getCommonFuncs();
            FunctionTypes cloudFunc = ConvertFuncLoader.loadBizCloudFuncTypes();
            functionTypes.getFunctionGroups().addAll(cloudFunc.getFunctionGroups());
            functionTypes.getFunctionTypes().addAll(cloudFunc.getFunctionTypes());
            LoadFuncTypesEventArgs args = new LoadFuncTypesEventArgs(functionTypes);
            ((ConvertRuleEdit)plugin).getRuleSetPlugInProxy().fireLoadFuncTypes(args);
            // Serializes the list held by the event args, so that a list replaced by an event
            // handler is the one cached.
            funcsXML = FunctionTypes.serializeToXML(args.getFuncTypes());
            plugin.getPageCache().put("functiontypes", funcsXML);
        }
        return funcsXML;
    }

    public static String getDefRuleId(AbstractFormPlugin plugin) {
        return plugin.getPageCache().get(CACHEKEY_DEFRULEID);
    }

    public static void putDefRuleId(AbstractFormPlugin plugin, String defRuleId){
        plugin.getPageCache().put(CACHEKEY_DEFRULEID, defRuleId);
    }

}
