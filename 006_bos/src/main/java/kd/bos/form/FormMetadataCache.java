/*
 * Static facade for form metadata. Most lookups forward to one shared IFormMetadataProvide, which
 * is created lazily as a FormMetadataProvide unless another one has been installed through
 * setFormMetadataProvide. Some methods lower-case form, entity or operation ids before forwarding,
 * and others pass them unchanged. Beyond forwarding, it resolves a form's app id with a fallback
 * to gray-release metadata, builds a TreeNode tree from an entity type's properties by recursion,
 * and evicts entries from FormMetadataLocalCache.
 */
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.gray.MetaGrayInfo;
import kd.bos.entity.operate.IOperate;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.list.QingView;
import kd.bos.metagray.MetaGrayService;

public class FormMetadataCache {

    /**
     * The shared provider; it stays null until it is first requested or set.
     */
    private static IFormMetadataProvide provide = null;

    public static IFormMetadataProvide getFormMetadataProvide() {
        if (provide == null) {
            provide = new FormMetadataProvide();
        }
        return provide;
    }

    /**
     * Every later static call uses this provider. Passing null makes the next lookup create a
     * default FormMetadataProvide again.
     */
    public static void setFormMetadataProvide(IFormMetadataProvide pro) {
        provide = pro;
    }

    /**
     * The app id is taken from the form config first. Only if that lookup throws a KDException
     * does the gray-release metadata for the same formId get consulted.
     */
    public static String getFormAppId(String formId) {
        try {
            FormConfig formConfig = getFormConfig(formId);
            return formConfig.getAppId();
        } catch (KDException e) {
            String appId = "";
            // Only the metadata-not-found code gets the fallback. Any other code leaves appId
            // blank, so the original exception is rethrown below, as it is when no gray info or no
            // gray app id exists.
            if (e.getErrorCode().getCode().equals(BosErrorCode.metaNotFound.getCode())) {
                MetaGrayService mgs = new MetaGrayService();
                MetaGrayInfo mgi = mgs.getMetaGrayInfo(formId);
                if (mgi != null) {
                    appId = mgi.getAppId();
                }
            }
            if (StringUtils.isBlank(appId)) {
                throw e;
            } else {
                return appId;
            }
        }
    }

    /**
     * The explicit null check gives a clear message, whereas the other lower-casing methods would
     * fail inside toLowerCase. Lower-casing means "Bill_A" and "bill_a" reach the provider as the
     * same key.
     */
    public static FormConfig getFormConfig(String formId) {
        if (formId == null)
            throw new IllegalArgumentException(" getFormConfig(String formId), formId==null");
        return getFormMetadataProvide().getFormConfig(formId.toLowerCase());
    }

    public static FormRoot getRootControl(String formId) {
        return getFormMetadataProvide().getRootControl(formId.toLowerCase());
    }

    public static List<String> getHeadDecimalFields(String formId) {
        return getFormMetadataProvide().getHeadDecimalFields(formId.toLowerCase());
    }

    public static List<String> getHeadDateTimeFields(String formId) {
        return getFormMetadataProvide().getHeadDateTimeFields(formId.toLowerCase());
    }

    /**
     * Unlike getFormConfig, formId and key are passed to the provider without lower-casing.
     */
    public static <T extends Control> T getControl(String formId, String key) {
        return getFormMetadataProvide().getControl(formId, key);
    }

    public static Map<String, List<AbstractRule>> getAllEntityRules(String formId) {
        return getFormMetadataProvide().getAllEntityRules(formId);
    }

    /**
     * Both the entity id and the operation key are lower-cased.
     */
    public static IOperate getFormOperation(String entityId, String operationKey) {
        return getFormMetadataProvide().getFormOperation(entityId.toLowerCase(), operationKey.toLowerCase());
    }

    public static AbstractOperateWebApi getFormOperationApi(String entityId, String opNumber) {
        return getFormMetadataProvide().getFormOperationApi(entityId.toLowerCase(), opNumber.toLowerCase());
    }

    public static String getFormPluginScripts(String formId, String key) {
        return getFormMetadataProvide().getFormPluginScripts(formId, key);
    }

    public static Map<String, Object> getMobFilterMeta(String formId) {
        return getFormMetadataProvide().getMobFilterMeta(formId);
    }

    public static Map<String, Object> getMobListMeta(String formId) {
        return getFormMetadataProvide().getMobListMeta(formId);
    }

    public static Map<String, Object> getListMeta(String formId) {
        return getFormMetadataProvide().getListMeta(formId);
    }

    public static Map<String, Object> getFilterMeta(String formId) {
        return getFormMetadataProvide().getFilterMeta(formId);
    }

    public static Map<String, Object> getListToolBar(String formId) {
        return getFormMetadataProvide().getListToolBar(formId);
    }

    public static QingView getListQingView(String billFormId) {
        return getFormMetadataProvide().getListQingView(billFormId);
    }

    public static FormConfig getListFormConfig(String formId) {
        return getFormMetadataProvide().getListFormConfig(formId);
    }

    public static FormConfig getMobListFormConfig(String formId) {
        return getFormMetadataProvide().getMobListFormConfig(formId);
    }

    /**
     * The root node takes the entity name as its id. Its text is the default display name, or the
     * name when there is no display name. Child nodes start with no parent key.
     */
    public static TreeNode getEntityTypeTree(EntityType dt) {
        TreeNode root = new TreeNode();
        root.setId(dt.getName());
        if (dt.getDisplayName() != null) {
            root.setText(dt.getDisplayName().getDefaultItem());
        } else {
            root.setText(dt.getName());
        }
        addNodes(dt, root, null);
        return root;
    }

    /**
     * Each property adds one child node to root. Basedata properties recurse with their own id as
     * the prefix, so field "name" under basedata "customer" gets id "customer.name", and deeper
     * basedata extends the chain, as in "customer.group.number". Properties of any other kind
     * still add a node, but with no id or text.
     */
    private static TreeNode addNodes(IDataEntityType dt, TreeNode root, String parentKey) {
        String id = null;
        for (IDataEntityProperty prop : dt.getProperties()) {
            TreeNode node = new TreeNode();
            if (StringUtils.isBlank(parentKey)) {
                id = prop.getName();
            } else {
                id = parentKey + "." + prop.getName();
            }
            if (prop instanceof BasedataProp) {
                node.setId(id);
                node.setText(((BasedataProp) prop).getDisplayName().getDefaultItem());
                addNodes(((BasedataProp) prop).getComplexType(), node, id);
            } else if (prop instanceof FieldProp) {
                // Plain fields use the computed id, dotted under a basedata parent, like the
                // basedata node itself.
                node.setId(id);
                node.setText(((FieldProp) prop).getDisplayName().getDefaultItem());
            } else if (prop instanceof EntryProp) {
                // Entry nodes use only their own name and restart the recursion with a null
                // prefix, so fields inside an entry get undotted ids even when the entry sits
                // under a basedata prefix.
                node.setId(prop.getName());
                node.setText(((EntryProp) prop).getDisplayName().getDefaultItem());
                addNodes(((EntryProp) prop).getItemType(), node, null);
            }
            root.addChild(node);
        }
        return root;
    }

    /**
     * Only FormMetadataLocalCache is touched here; the provider is left as it is.
     */
    public static void removeLocalCache(String number) {
        FormMetadataLocalCache.remove(number);
    }
}
