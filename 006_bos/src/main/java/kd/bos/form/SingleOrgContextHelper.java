/*
 * Hides or removes organization-valued fields from forms, reports, lists, filter lists, card views
 * and system parameter pages, but only when isSingleOrgManageMode reports single-org mode (license
 * mode type 1, or the public parameter orgmanagemode equal to 1). Each public entry point checks
 * the mode first and then hands off to a private do... method, which walks a control tree, a
 * column list or a client metadata map. isControlField classifies controls and properties, and
 * isFieldNeedHide / isNeedHideOrg classify entity properties. A field counts as org-valued if it
 * is an org property or a basedata reference to ORG_ENTITY_NUMBER; org properties whose org func
 * equals ORG_FUNC_ADMIN are exempt. Candidate controls must be collected into a key map before
 * classification, because a BasedataPropEdit is resolved by looking up its referenced control in
 * that map. The class keeps no mutable state, only constants.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.BasedataPropEdit;
import kd.bos.form.field.ItemClassEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.license.api.ILicenseService;
import kd.bos.list.ListCardView;
import kd.bos.list.ListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.param.ParameterReader;
import kd.bos.service.ServiceFactory;

/**
 * 单组织条件处理工具类
 */
public class SingleOrgContextHelper {

    private static final Log logger = LogFactory.getLog(SingleOrgContextHelper.class);

    /**
     * Base entity id compared against basedata and multi-basedata references; a field pointing at
     * this entity is treated as org-valued even when it is not an OrgProp.
     */
    private static final String ORG_ENTITY_NUMBER = "bos_org";

    /**
     * Key, inside the "metas" map of a form config, of the list of per-control override maps that
     * setCtrlInvisible appends to.
     */
    private static final String ITEM = "items";

    /**
     * Org func value that exempts an org field from hiding; comparisons use equals, so a blank or
     * null org func never matches and such fields are hidden.
     */
    private static final String ORG_FUNC_ADMIN = "01";

    /**
     * 创建界面单组织上下文
     *
     * @param params 表单展示参数对象
     * @param config 用户配置
     */
    @Deprecated
    public static void createFormSingleOrgContext(FormShowParameter params,
                                                  Map<String, Object> config) {
        // The mode is checked before any metadata is read, so in multi-org mode the config map is
        // left untouched.
        if (isSingleOrgManageMode()) {
            doCreateFormSingleOrgContext(params, config);
        }
    }

    /**
     * Steps run in a fixed order: collect candidate controls, classify them, write entry-level
     * results under "soch", then append per-control hide entries to metas/items.
     */
    private static void doCreateFormSingleOrgContext(FormShowParameter params, Map<String, Object> config) {

        Map<String, Control> mapFields = new HashMap<>();
        List<Control> lstEntrys = new ArrayList<>();
        // Fills mapFields with edit controls and EntryGrids keyed by control key, and fills
        // lstEntrys with the EntryGrid containers whose children are checked later.
        getSingleOrgFieldControlsFromFormRoot(params, mapFields, lstEntrys);

        List<Control> lstValidOrgs = new ArrayList<>();//最终要隐藏的字段
        // mapFields must already be complete here, since classifying a BasedataPropEdit looks up
        // its referenced field by key in the same map.
        addOrgEditAndBasedataProEditToValidOrgs(mapFields, lstValidOrgs);

        addSochToConfig(config, mapFields, lstEntrys);

        // Creates the "metas" map and its items list when absent, so config is changed even when
        // nothing ends up hidden.
        List<Map<String, Object>> configItems = getConfigItemsFromConfig(config);//获取configItems

        setCtrlInvisible(lstValidOrgs, configItems);
    }

    /**
     * Each hidden control becomes a fresh map of its key under "id" and 0 under "vi", appended to
     * the list; existing entries with the same id are not merged.
     */
    private static void setCtrlInvisible(List<Control> lstValidOrgs, List<Map<String, Object>> configItems) {
        //最后处理lstValidOrgs到 configItems
        for (Control org : lstValidOrgs) {
            Map<String, Object> mapCtrl = new HashMap<>(16);
            mapCtrl.put("id", org.getKey());
            mapCtrl.put("vi", 0);
            configItems.add(mapCtrl);
        }
    }

    private static void addOrgEditAndBasedataProEditToValidOrgs(Map<String, Control> mapFields,
                                                                List<Control> lstValidOrgs) {
        // mapFields is a HashMap, so the order of the appended items follows hash order rather
        // than form layout.
        for (Map.Entry<String, Control> field : mapFields.entrySet()) {
            Control value = field.getValue();
            if (isControlField(value, mapFields)) {
                lstValidOrgs.add(value);
            }
        }
    }

    private static void addSochToConfig(Map<String, Object> config, Map<String, Control> mapFields,
                                        List<Control> lstEntrys) {
        // Passing null lets getValidEntryMap create the map; "soch" is written only when at least
        // one entry has a matching field, so an existing value is never replaced by an empty map.
        Map<String, List<String>> mapEntry = getValidEntryMap(mapFields, lstEntrys, null);
        if (mapEntry.size() > 0) {
            config.put("soch", mapEntry);
        }
    }

    private static void getSingleOrgFieldControlsFromFormRoot(FormShowParameter params, Map<String, Control> mapFields,
                                                              List<Control> lstEntrys) {
        // 获取formroot控件
        FormRoot root = FormMetadataCache.getRootControl(params.getFormId());
        // Only the root's direct items are passed in; the recursive collector descends into nested
        // containers.
        List<Control> rootItems = root.getItems();
        for (Control item : rootItems) {
            getSingleOrgFieldControls(item, mapFields, lstEntrys);
        }
    }

    private static List<Map<String, Object>> getConfigItemsFromConfig(Map<String, Object> config) {
        //获取metas
        Map<String, Object> metas = (Map<String, Object>) config.get("metas");
        if (metas == null) {
            metas = new HashMap<>(16);
            config.put("metas", metas);
        }
        //获取configItems
        List<Map<String, Object>> configItems = (List<Map<String, Object>>) metas.get(ITEM);
        if (configItems == null) {
            configItems = new ArrayList<>(10);
            metas.put(ITEM, configItems);
        }
        return configItems;
    }

    /**
     * 创建报表单组织上下文
     *
     * @param columns 报表字段对象列表
     */
    public static void createReportSingleOrgContext(List<AbstractReportColumn> columns) {
        if (isSingleOrgManageMode()) {
            doCreateReportSingleOrgContext(columns);
        }
    }

    /**
     * Walks the column tree in place; a null child list at any depth simply ends that branch.
     */
    private static void doCreateReportSingleOrgContext(List<AbstractReportColumn> columns) {
        if (columns == null) {
            return;
        }
        for (AbstractReportColumn column : columns) {
            if (column instanceof ReportColumn) {
                // Only columns flagged as referring to an org are considered; all other columns
                // keep their hide state.
                boolean isOrg = ((ReportColumn) column).isRefOrg();
                if (isOrg) {
                    // 组织职能为01的组织字段不隐藏
                    String xzzn = ((ReportColumn) column).getOrgFuncs();
                    // The exemption needs the whole org funcs string to equal ORG_FUNC_ADMIN; a
                    // string holding other content as well fails equals, and the column is hidden.
                    if (StringUtils.isNotBlank(xzzn) && xzzn.equals(ORG_FUNC_ADMIN)) {
                        continue;
                    }
                    ((ReportColumn) column).setHide(true);
                }
            } else if (column instanceof ReportColumnGroup) {
                List<AbstractReportColumn> children = ((ReportColumnGroup) column).getChildren();
                // Column groups can nest, so the method recurses into each group's children.
                doCreateReportSingleOrgContext(children);
            }
        }
    }

    /**
     * 创建列表单组织上下文
     *
     * @param item   列表字段对象
     * @param column 列属性
     */
    public static void createListSingleOrgContext(Control item, Map<String, Object> column) {
        if (isSingleOrgManageMode()) {
            doCreateListSingleOrgContext(item, column);
        }
    }

    private static void doCreateListSingleOrgContext(Control item, Map<String, Object> column) {
        if (column == null) {
            return;
        }
        // Only ListColumn items carry a source field property; any other control type leaves the
        // column map unchanged.
        if (item instanceof ListColumn) {
            // 通过字段属性获取是否是组织或者关联组织的字段
            Object srcProp = ((ListColumn) item).getSrcFieldProp();
            // A null map is enough here, because srcProp is an entity property and is handled by
            // the property branches, not the BasedataPropEdit branch that needs the map.
            if (isControlField(srcProp, null)) {
                column.put("vi", 0);
            }
        }
    }

    /**
     * Accepts either an entity property or an edit control and returns true when the field should
     * be hidden; the first matching instanceof branch decides. ItemClassProp and ItemClassEdit are
     * excluded from the basedata branches. A plain BasedataProp pointing at ORG_ENTITY_NUMBER is
     * hidden with no org func exemption, unlike OrgProp and MulBasedataProp.
     */
    private static boolean isControlField(Object orgOrBase, Map<String, Control> mapFields) {
        boolean ret = false;
        String xzzn = "";
        if (orgOrBase instanceof OrgProp) {
            ret = true;
            xzzn = ((OrgProp) orgOrBase).getOrgFunc();
            if (StringUtils.isNotBlank(xzzn) && xzzn.equals(ORG_FUNC_ADMIN)) {
                ret = false;
            }
        } else if (orgOrBase instanceof BasedataProp && !(orgOrBase instanceof ItemClassProp)) {
            String refEntity = ((BasedataProp) orgOrBase).getBaseEntityId();
            if (ORG_ENTITY_NUMBER.equals(refEntity)) {
                ret = true;
            }
        } else if (orgOrBase instanceof MulBasedataProp) {
            String refEntity = ((MulBasedataProp) orgOrBase).getBaseEntityId();
            if (ORG_ENTITY_NUMBER.equals(refEntity)) {
                ret = true;
                xzzn = ((MulBasedataProp) orgOrBase).getOrgFunc();
                if (StringUtils.isNotBlank(xzzn) && xzzn.equals(ORG_FUNC_ADMIN)) {
                    ret = false;
                }
            }
        } else if (orgOrBase instanceof OrgEdit) {
            ret = true;
            // An OrgEdit is judged by the org func of its bound property, with the same
            // ORG_FUNC_ADMIN exemption as an OrgProp.
            xzzn = ((OrgProp) ((OrgEdit) orgOrBase).getProperty()).getOrgFunc();
            if (StringUtils.isNotBlank(xzzn) && xzzn.equals(ORG_FUNC_ADMIN)) {
                ret = false;
            }
        } else if (orgOrBase instanceof BasedataPropEdit) {
            // A BasedataPropEdit shows a property of another basedata field; ref is that field's
            // control key, so with a null mapFields, or a key not in the map, the result stays
            // false.
            Object ref = ((BasedataPropEdit) orgOrBase).getRefBasedataProp();
            if (mapFields != null && StringUtils.isNotBlank(ref)) {
                Control refCtrl = mapFields.get(ref);
                // When the referenced field is an org edit, the display field is hidden exactly
                // when the org field itself would be.
                if (refCtrl instanceof OrgEdit && isControlField(refCtrl, null)) {
                    ret = true;
                } else if (refCtrl instanceof BasedataEdit) {
                    String refDisplayName = ((BasedataPropEdit) orgOrBase).getRefDisplayProp();
                    if (StringUtils.isNotBlank(refDisplayName)) {
                        // The display property is a dotted path and only its first segment is
                        // used: for "org.name", property "org" is looked up on the referenced
                        // control's base entity type, and the result follows that property's
                        // classification.
                        String[] dps = refDisplayName.split("\\.");
                        String baseEntityNumber =
                                ((BasedataProp) ((BasedataEdit) refCtrl).getProperty()).getBaseEntityId();
                        if (StringUtils.isNotBlank(baseEntityNumber)) {
                            // Entity metadata is looked up on every call, once for each such
                            // control.
                            MainEntityType tp = EntityMetadataCache.getDataEntityType(baseEntityNumber);
                            Object prop = tp.getProperty(dps[0]);
                            ret = isControlField(prop, null);
                        }
                    }
                }
            }
        } else if (orgOrBase instanceof BasedataEdit && !(orgOrBase instanceof ItemClassEdit)) {
            // A plain basedata edit is classified through its bound property by a recursive call
            // without the field map.
            Object prop = ((BasedataEdit) orgOrBase).getProperty();
            ret = isControlField(prop, null);
        }
        return ret;
    }

    /**
     * 创建报表查询条件单组织上下文
     *
     * @param fields 报表字段列表
     * @param view   报表视图
     */
    public static void createReportSearchConditionSingleOrgContext(List<String> fields, IFormView view) {
        if (isSingleOrgManageMode()) {
            doCreateReportSearchConditionSingleOrgContext(fields, view);
        }
    }

    /**
     * Builds a field map from the view's control tree so BasedataPropEdit references can be
     * resolved, then removes from the caller's list every key whose control should be hidden; keys
     * with no control on the view are kept.
     */
    private static void doCreateReportSearchConditionSingleOrgContext(List<String> fields, IFormView view) {
        // 存放所有的字段控件
        Map<String, Control> mapFields = new HashMap<>();
        // 存放所有的分录字段控件
        Map<String, List<Control>> mapCardEntryFields = new HashMap<>();
        // 存放所有的分录控件
        Map<String, CardEntry> cardEntrys = new HashMap<>();
        // 所有基础资料和组织控件
        List<Control> ctls = new ArrayList<>();
        // 获取视图的根控件
        FormRoot root = (FormRoot) view.getRootControl();
        List<Control> lstItems = root.getItems();
        for (Control item : lstItems) {
            createOrgAndBasedataPropControl(item, ctls, mapFields, cardEntrys, mapCardEntryFields);
        }
        Iterator<String> it = fields.iterator();

        while (it.hasNext()) {
            String key = it.next();
            Object fd = view.getControl(key);
            if (fd != null && isControlField(fd, mapFields)) {
                // Removing through the iterator lets the caller's list shrink during the walk
                // without ConcurrentModificationException; the list must therefore be mutable.
                it.remove();
            }
        }
    }

    /**
     * 创建过滤单组织上下文
     *
     * @param fieldMap 字段信息Map
     * @param mainType 实体主要类型
     */
    public static void createFilterGridSingleOrgContext(Map<String, List<Map<String, Object>>> fieldMap,
                                                        MainEntityType mainType) {
        if (isSingleOrgManageMode()) {
            doCreateFilterGridSingleOrgContext(fieldMap, mainType);
        }
    }

    private static void doCreateFilterGridSingleOrgContext(Map<String, List<Map<String, Object>>> fieldMap,
                                                           MainEntityType mainType) {
        // Only the "filterColumns" list is processed, and matching entries are removed from it in
        // place.
        List<Map<String, Object>> lstField = fieldMap.get("filterColumns");
        hideFilterSearchOrgByName(lstField, mainType);
    }

    /**
     * 创建列表过滤单组织上下文
     *
     * @param clientMeta 用户元信息
     * @param mainType   实体主要类型
     */
    @Deprecated
    public static void createListFilterSingleOrgContext(Map<String, Object> clientMeta, MainEntityType mainType) {
        if (isSingleOrgManageMode()) {
            doCreateListFilterSingleOrgContext(clientMeta, mainType);
        }
    }

    private static void doCreateListFilterSingleOrgContext(Map<String, Object> clientMeta,
                                                           MainEntityType mainType) {
        // Three filter lists are processed: "fast" and "common" at the top level of the client
        // metadata, and "conditions" inside its "scheme" map.
        hideFilterSearchOrgByName(clientMeta, mainType, "fast");
        hideFilterSearchOrgByName(clientMeta, mainType, "common");
        Map<String, Object> mapScheme = (Map<String, Object>) clientMeta.get("scheme");
        hideFilterSearchOrgByName(mapScheme, mainType, "conditions");
    }

    private static void hideFilterSearchOrgByName(Map<String, Object> clientMeta,
                                                  MainEntityType mainType, String name) {
        // A missing key, a value that is not a List, or a null main type all leave the metadata
        // unchanged.
        Object nameObj = clientMeta.get(name);
        if (mainType == null) {
            return;
        }

        if (!(nameObj instanceof List)) {
            return;
        }

        List<Map<String, Object>> lstName = (List<Map<String, Object>>) nameObj;

        hideFilterSearchOrgByName(lstName, mainType);
    }

    /**
     * Each entry names its field under "fieldName"; FilterField.create resolves it against the
     * main entity type, and the entry is dropped when isNeedHideOrg flags its source property or
     * either reference property.
     */
    private static void hideFilterSearchOrgByName(List<Map<String, Object>> lstName,
                                                  MainEntityType mainType) {
        String srLstName = lstName.toString();
        Iterator<Map<String, Object>> it = lstName.iterator();
        while (it.hasNext()) {
            Map<String, Object> mapName = it.next();
            String type = (String) mapName.get("type");
            String entryEntity = (String) mapName.get("entryEntity");
            String fieldName = (String) mapName.get("fieldName");
            FilterField filterField = null;
            if (filterField == null) {
                filterField = FilterField.create(mainType, fieldName);
            }
            if (filterField != null) {
                if (isNeedHideOrg(filterField)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 创建卡片单组织上下文
     *
     * @param lstcardview   卡片视图对象
     * @param cardviewItems 卡片视图项列表
     */
    public static void createCardSingleOrgContext(ListCardView lstcardview, List<Map<String, Object>> cardviewItems) {
        // A null item list returns before the mode check, so the license service is not called.
        if (cardviewItems == null) {
            return;
        }
        if (isSingleOrgManageMode()) {
            doCreateCardSingleOrgContext(lstcardview, cardviewItems);
        }
    }

    private static void doCreateCardSingleOrgContext(ListCardView lstcardview, List<Map<String, Object>> cardviewItems) {
        // For each card view item, the card fields are first indexed by id, taking top-level
        // "cardfield" entries plus "cardfield" children of a "cardflexpanel" one level down;
        // deeper nesting and other types are not indexed.
        for (Map<String, Object> cardviewItem : cardviewItems) {
            Map<String, Map<String, Object>> mapItems = new HashMap<>();
            List<Map<String, Object>> lstHeader = (List<Map<String, Object>>) cardviewItem.get("items");
            for (Map<String, Object> mapItem : lstHeader) {
                String type = (String) mapItem.get("type");
                if (type.equals("cardfield")) {
                    mapItems.put((String) mapItem.get("id"), mapItem);
                } else if (type.equals("cardflexpanel")) {
                    List<Map<String, Object>> lstItems = (List<Map<String, Object>>) mapItem.get("items");
                    for (Map<String, Object> item : lstItems) {
                        String itemtype = (String) item.get("type");
                        if (itemtype.equals("cardfield")) {
                            mapItems.put((String) item.get("id"), item);
                        }
                    }
                }
            }
            List<Control> lstValidOrgs = new ArrayList<>();
            // The card view's control tree is collected again for every card view item; the result
            // holds only ListColumns whose source property is an OrgProp.
            List<Control> lstItems = lstcardview.getItems();
            for (Control item : lstItems) {
                getSingleOrgFieldControls(item, lstValidOrgs);
            }

            // 从上面获取所有的单组织字段
            // 然后从mapItems中筛选出来隐藏
            for (Control ctl : lstValidOrgs) {
                // The cast holds because the list-based collector adds only ListColumn instances;
                // the second check applies the ORG_FUNC_ADMIN exemption that the collector does
                // not.
                Object srcProp = ((ListColumn) ctl).getSrcFieldProp();
                if (isControlField(srcProp, null)) {
                    Map<String, Object> item = mapItems.get(((ListColumn) ctl).getKey());
                    if (item != null) {
                        // Setting "vi" to 0 changes the caller's card metadata in place; hidden
                        // columns with no card field of the same id are skipped.
                        item.put("vi", 0);
                    }
                }
            }
        }
    }

    /**
     * 创建单独组织上下文
     *
     * @param view 表单视图
     */
    public static void createFormSingleOrgContext(IFormView view) {
        if (isSingleOrgManageMode()) {
            doCreateFormSingleOrgContext(view);
        }
    }

    /**
     * 判断是否是单组织管理模式
     *
     * @return 单组织管理模式
     */
    public static boolean isSingleOrgManageMode() {
        // 许可模式为1时直接视为单组织
        ILicenseService service = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        if (1 == service.getModeType()) {
            return true;
        }
        // 否则按公共参数中的组织管理模式判断
        return 1 == getOrgmanageMode();
    }

    /**
     * 创建系统参数单组织上下文
     *
     * @param view    表单视图
     * @param visible 是否可见
     */
    public static void createSystemParamSingleOrgContext(IFormView view, boolean visible) {
        if (isSingleOrgManageMode()) {
            doCreateSystemParamSingleOrgContext(view, visible);
        }
    }

    /**
     * Always hides "orgfield", "viewtype" and "groupcontrol", while "headpanel" follows the
     * visible argument.
     */
    private static void doCreateSystemParamSingleOrgContext(IFormView view, boolean visible) {
        view.setVisible(false, "orgfield");
        view.setVisible(false, "viewtype");
        view.setVisible(false, "groupcontrol");
        view.setVisible(visible, "headpanel");
    }

    /**
     * Card entries are collected apart from ordinary fields: their fields go to mapCardEntryFields
     * and not to mapFields, so a BasedataPropEdit can only resolve references to fields outside
     * card entries. Ordinary fields are hidden through the view, and card entry fields through
     * their card entry.
     */
    private static void doCreateFormSingleOrgContext(IFormView view) {
        // 存放所有的字段控件
        Map<String, Control> mapFields = new HashMap<>();
        // 存放所有的分录字段控件
        Map<String, List<Control>> mapCardEntryFields = new HashMap<>();
        // 存放所有的分录控件
        Map<String, CardEntry> cardEntrys = new HashMap<>();
        // 所有基础资料和组织控件
        List<Control> ctls = new ArrayList<>();
        // 获取视图的根控件
        FormRoot root = (FormRoot) view.getRootControl();
        List<Control> lstItems = root.getItems();
        for (Control item : lstItems) {
            createOrgAndBasedataPropControl(item, ctls, mapFields, cardEntrys, mapCardEntryFields);
        }
        for (Control ctl : ctls) {
            if (isControlField(ctl, mapFields)) {
                view.setVisible(false, ctl.getKey());
            }
        }
        if (mapCardEntryFields.size() > 0) {
            for (Map.Entry<String, List<Control>> mapcardentry : mapCardEntryFields.entrySet()) {
                List<Control> items = mapcardentry.getValue();
                // Every key in mapCardEntryFields was added together with the same key in
                // cardEntrys, so the lookup finds its card entry.
                CardEntry cn = cardEntrys.get(mapcardentry.getKey());
                for (Control item : items) {
                    if (isControlField(item, mapFields)) {
                        cn.setChildVisible(false, -1, item.getKey());
                    }
                }
            }
        }
    }

    /**
     * Flattens a card view's control tree: containers are descended and leaves are passed to the
     * list collector, so nested panels at any depth are covered.
     */
    private static void getSingleOrgFieldControls(Control parent, List<Control> lst) {
        if (parent instanceof Container) {
            List<Control> lstCtls = ((Container) parent).getItems();
            for (Control ctl : lstCtls) {
                if (ctl instanceof Container) {
                    getSingleOrgFieldControls(ctl, lst);
                }
                else {
                    addOrgAndBasedataProp(lst, ctl);
                }
            }
        }
        else {
            addOrgAndBasedataProp(lst, parent);
        }
    }

    /**
     * Narrower than isControlField: only list columns whose source is an OrgProp are collected,
     * and the org func exemption is applied later by the caller.
     */
    private static void addOrgAndBasedataProp(List<Control> lst, Control ctl) {
        if (ctl instanceof ListColumn) {
            Object ref = ((ListColumn) ctl).getSrcFieldProp();
            if (ref instanceof OrgProp) {
                lst.add(ctl);
            }
        }
    }

    /**
     * An EntryGrid is recorded in lstEntry before its children are walked; leaves go into the key
     * map, where a later control with the same key replaces an earlier one.
     */
    private static void getSingleOrgFieldControls(Control parent, Map<String, Control> lstField,
                                                  List<Control> lstEntry) {
        if (parent instanceof EntryGrid) {
            lstEntry.add(parent);
        }
        if (parent instanceof Container) {
            List<Control> lstCtls = ((Container) parent).getItems();
            for (Control ctl : lstCtls) {
                if (ctl instanceof Container) {
                    getSingleOrgFieldControls(ctl, lstField, lstEntry);
                }
                else {
                    addOrgAndBasedataProp(lstField, ctl);
                }
            }
        }
        else {
            addOrgAndBasedataProp(lstField, parent);
        }
    }

    /**
     * Control types that can hold an org-valued field: org edits, basedata property edits, and
     * basedata edits other than item class edits.
     */
    private static boolean isControlType(Control ctl) {
        return ctl instanceof OrgEdit ||
                ctl instanceof BasedataPropEdit || (ctl instanceof BasedataEdit && !(ctl instanceof ItemClassEdit));
    }

    private static void addOrgAndBasedataProp(Map<String, Control> lst, Control ctl) {
        // EntryGrid leaves are stored in the map as well, so they can be found by key, although
        // isControlField never classifies them as hidden.
        if (isControlType(ctl) || ctl instanceof EntryGrid) {
            lst.put(ctl.getKey(), ctl);
        }
    }

    /**
     * The same map is threaded through the recursion, and matching fields are recorded under the
     * key of their nearest container: an entry "e1" holding panel "p1" with org field "f" yields
     * {"p1": ["f"]}, not an entry under "e1".
     */
    private static Map<String, List<String>> getValidEntryMap(Map<String, Control> mapFields, List<Control> lstEntrys,
                                                              Map<String, List<String>> mapEntry) {
        if (mapEntry == null) {
            mapEntry = new HashMap<>();
        }
        for (Control entry : lstEntrys) {
            if (entry instanceof Container) {
                List<Control> lstCtls = ((Container) entry).getItems();
                for (Control ctl : lstCtls) {
                    if (isControlField(ctl, mapFields)) {
                        // computeIfAbsent adds a key only when a field matches, so an empty result
                        // means no entry has anything to hide.
                        List<String> lstMapCtls = mapEntry.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
                        lstMapCtls.add(ctl.getKey());
                    }
                    else if (ctl instanceof Container) {
                        mapEntry = getValidEntryMap(mapFields, Collections.singletonList(ctl), mapEntry);
                    }
                }
            }
        }
        return mapEntry;
    }

    private static void createOrgAndBasedataPropControl(Control parent, List<Control> ctls,
                                                        Map<String, Control> mapFields, Map<String, CardEntry> cardEntrys,
                                                        Map<String, List<Control>> mapCardEntryFields) {
        // A card entry is checked before the generic container case, so its fields never reach
        // ctls or mapFields and are kept per card entry key instead.
        if (parent instanceof CardEntry) {
            cardEntrys.put(parent.getKey(), (CardEntry) parent);
            List<Control> fields = createCardEntryControl(parent);
            mapCardEntryFields.put(parent.getKey(), fields);
        }
        else if (parent instanceof Container) {
            List<Control> lstCtls = ((Container) parent).getItems();
            for (Control ctl : lstCtls) {
                if (ctl instanceof Container) {
                    createOrgAndBasedataPropControl(ctl, ctls, mapFields, cardEntrys, mapCardEntryFields);
                }
                else {
                    if (isControlType(ctl)) {
                        ctls.add(ctl);
                        mapFields.put(ctl.getKey(), ctl);
                    }
                }
            }
        }
        else {
            if (isControlType(parent)) {
                ctls.add(parent);
                mapFields.put(parent.getKey(), parent);
            }
        }

    }

    private static List<Control> createCardEntryControl(Control cardentry) {
        List<Control> fields = new ArrayList<>();
        // Collects every qualifying descendant of the card entry, however deeply nested in
        // containers.
        recursionGetFields(cardentry, fields);
        return fields;
    }

    private static void recursionGetFields(Control parent, List<Control> ctls) {
        if (parent instanceof Container) {
            List<Control> lstCtls = ((Container) parent).getItems();
            for (Control ctl : lstCtls) {
                if (ctl instanceof Container) {
                    recursionGetFields(ctl, ctls);
                }
                else {
                    if (isControlType(ctl)) {
                        ctls.add(ctl);
                    }
                }
            }
        }
        else {
            if (isControlType(parent)) {
                ctls.add(parent);
            }
        }
    }

    /**
     * 获得组织管理模式值，未配置时为2
     *
     * @return 组织管理模式值
     */
    public static int getOrgmanageMode() {
        // A missing parameter map or a blank value gives the default 2; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        Map<String, Object> paramMap = ParameterReader.loadPublicParameterFromCache();
        if (paramMap == null) {
            return 2;
        }
        Object mode = paramMap.get("orgmanagemode");
        return StringUtils.isBlank(mode) ? 2 : Integer.parseInt(mode.toString());
    }

    /**
     * 是否需要隐藏组织字段
     *
     * @param filterField 过滤字段
     * @return 是否需要隐藏
     */
    public static boolean isNeedHideOrg(FilterField filterField) {
        // True when any of the source property or the two reference properties would be hidden;
        // null properties are skipped. The mode is checked here and again inside each
        // isFieldNeedHide call.
        if (!isSingleOrgManageMode()) {
            return false;
        }
        boolean bRet = false;
        IDataEntityProperty srcProp = filterField.getSrcFieldProp();
        IDataEntityProperty refProp1 = filterField.getRefProp1();
        IDataEntityProperty refProp2 = filterField.getRefProp2();

        if ((srcProp != null && isFieldNeedHide(srcProp)) ||
                (refProp1 != null && isFieldNeedHide(refProp1)) ||
                (refProp2 != null && isFieldNeedHide(refProp2))) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * 是否需要隐藏字段
     *
     * @param prop 字段属性
     * @return 是否需要隐藏
     */
    public static boolean isFieldNeedHide(IDataEntityProperty prop) {
        if (!isSingleOrgManageMode()) {
            return false;
        }
        // The three checks are independent ifs: any of them can set the result to true and none
        // resets it. A null or non-admin org func on an OrgProp or a multi-basedata org reference
        // counts as needing hiding, because ORG_FUNC_ADMIN.equals(null) is false.
        boolean ret = false;
        //如果组织不是管理组织，就应该隐藏
        if (prop instanceof OrgProp) {
            if (!ORG_FUNC_ADMIN.equals(((OrgProp) prop).getOrgFunc())) {
                ret = true;
            }
        }
        //如果是基础资料，但不是ItemClassProp，且实体编码为bos_org,则需要默认隐藏
        if (!(prop instanceof OrgProp) && prop instanceof BasedataProp) {
            if (!(prop instanceof ItemClassProp)
                    && ORG_ENTITY_NUMBER.equals(((BasedataProp) prop).getBaseEntityId())) {
                ret = true;
            }
        }
        //如果是多选基础资料，且实体编码为bos_org，且不是管理组织
        if (prop instanceof MulBasedataProp) {
            if (ORG_ENTITY_NUMBER.equals(((MulBasedataProp) prop).getBaseEntityId())) {
                if (!ORG_FUNC_ADMIN.equals(((MulBasedataProp) prop).getOrgFunc())) {
                    ret = true;
                }
            }
        }
        return ret;
    }
}
