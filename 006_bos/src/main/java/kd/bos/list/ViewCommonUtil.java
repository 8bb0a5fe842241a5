/*
 * Works out which entry entities a list view must load, builds and orders its columns, and
 * supports natural-language search. The entry lookups take the field keys from filter or list
 * columns, match them to the entity's entries, and then add each entry's ancestors through
 * getFullEntryEntityDtos. getEntityFields walks the columns: complex ones go through
 * addComplexListColumn, which recurses into merge columns, and simple ones through
 * initSimpleListColumns and combineUserConfig, which set seq and user settings. Other helpers
 * gather columns and groups from container trees, build combo and number editor maps, decode
 * visibility bits, and build and post a request to an NLP service.
 */
package kd.bos.list;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ais.mservice.AisEntityService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.filter.CompareType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.SchemeFilterView;
import kd.bos.filter.model.NlpAnalysisEsModel;
import kd.bos.filter.model.NlpAnalysisHttpRequest;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.util.HttpClientUtils;

/**
 * Stateless helper: besides the logger and one key constant it keeps no fields, and every method
 * reads or changes only what it is passed.
 */
public class ViewCommonUtil {

    private static final Log log = LogFactory.getLog(ViewCommonUtil.class);

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ViewCommonUtil() {
    }

    /**
     * Map key that holds the field key inside each user-config column map; setListColumn and
     * isListColumnExist read it, and addComplexListColumn uses the same literal.
     */
    private static final String LIST_FIELD_KEY = "listFieldKey";

    /**
     * Adds at most one entry: the first dto whose key equals the name of the field property's
     * parent, and only if it is not already collected. A field name the entity cannot resolve adds
     * nothing.
     */
    private static void addValidEntryEntityDtos(EntityType entityType, String fieldName, List<EntryEntityDto> entryEntityDtos, List<EntryEntityDto> validEntryEntityDtos) {
        IDataEntityProperty fieldProp = entityType.findProperty(fieldName);
        if (fieldProp != null) {
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                // The break stops after the first match, so a single call never adds more than one
                // dto.
                if (!validEntryEntityDtos.contains(entryEntityDto) && fieldProp.getParent().getName().equals(entryEntityDto.getKey())) {
                    validEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
    }

    /**
     * 根据过滤字段获取，有效的分录标识
     *
     * @param entityType
     * @param filterColumns
     * @return
     */
    public static List<EntryEntityDto> getValidEntryListByFilterColumn(EntityType entityType, List<FilterColumn> filterColumns) {
        // Each filter column adds the first entry whose key equals that column's entry-entity key,
        // in filter-column order and without duplicates. Every filter column must return a
        // non-null entry key.
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
        List<EntryEntityDto> validEntryEntityDtos = new ArrayList<>();
        for (FilterColumn filterColumn : filterColumns) {
            for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                if (!validEntryEntityDtos.contains(entryEntityDto) && filterColumn.getEntryEntity().equals(entryEntityDto.getKey())) {
                    validEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
        // The cast means entityType must be a MainEntityType. getFullEntryEntityDtos then adds the
        // parent entries of each collected entry.
        return getFullEntryEntityDtos(validEntryEntityDtos, (MainEntityType) entityType);
    }

    /**
     * 获取用于 先过滤（过滤器），再分页（静态列表）的字段
     *
     * @param controlItems
     * @param newControlItems
     */
    public static void expandListColumns(List<IListColumn> controlItems, List<IListColumn> newControlItems) {
        // Flattens columns into newControlItems, which is appended to and not cleared. Only one
        // level is flattened: a merge column's children are added as they are, so a merge nested
        // in a merge is not expanded further.
        for (IListColumn listColumn : controlItems) {
            // 操作列和模板文本列不参与展开
            if (listColumn instanceof ListOperationColumn || listColumn instanceof TemplateTextListColumn) {
                // Operation and template-text columns are dropped from the result.
                continue;
            } else if (listColumn instanceof MergeListColumn) {
                MergeListColumn mergeListColumn = (MergeListColumn) listColumn;
                for (Control iListColumn : mergeListColumn.getItems()) {
                    // Each child is cast to IListColumn, so every merge child must implement it or
                    // a ClassCastException follows.
                    newControlItems.add((IListColumn) iListColumn);
                }
            } else if (listColumn instanceof DynamicTextListColumn) {
                DynamicTextListColumn dynamicTextListColumn = (DynamicTextListColumn) listColumn;
                for (ListFieldMeta listFieldMeta : dynamicTextListColumn.getListFieldMetas()) {
                    IListColumn dynamicListColumn = new ListColumn();
                    dynamicListColumn.setListFieldKey(listFieldMeta.getKey());
                    newControlItems.add(dynamicListColumn);
                }
            } else {
                newControlItems.add(listColumn);
            }
        }
    }

    /**
     * 根据listFields的动态列表字段，获取有效的分录标识
     *
     * @param entityType
     * @param controlItems
     * @return
     */
    public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType, List<IListColumn> controlItems) {
        // Returns the entries that the list's columns draw on, in the entity's own entry order,
        // with their ancestors added.
        List<EntryEntityDto> entryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
        List<EntryEntityDto> validEntryEntityDtos = new ArrayList<>();
        List<IListColumn> newControlItems = new ArrayList<>();
        expandListColumns(controlItems, newControlItems);

        for (IListColumn listColumn : newControlItems) {
            //非表头和分录字段，跳过
            if (listColumn.getSeqColType() == SeqColumnType.EntitySeq || listColumn instanceof VoucherNoListColumn) {
                continue;
            }
            String listFieldKey;
            // 分录序列号列直接使用完整的字段标识
            if (listColumn.getSeqColType() == SeqColumnType.EntryEntitySeq) {
                listFieldKey = listColumn.getListFieldKey();
            } else {
                // Only the segment before the first dot is looked up. For example,
                // "materialid.number" is resolved as property "materialid", and "billno" stays
                // "billno".
                listFieldKey = listColumn.getListFieldKey().split("\\.")[0];
            }
            addValidEntryEntityDtos(entityType, listFieldKey, entryEntityDtos, validEntryEntityDtos);
        }

        // Rebuilds the list in the order of entryEntityDtos, so column order does not matter. If
        // the columns reach entry B before entry A and the entity lists A then B, the result is A,
        // B.
        List<EntryEntityDto> orderValidEntryEntityDtos = new ArrayList<>();
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            for (EntryEntityDto validEntryEntityDto : validEntryEntityDtos) {
                if (validEntryEntityDto.equals(entryEntityDto)) {
                    orderValidEntryEntityDtos.add(entryEntityDto);
                    break;
                }
            }
        }
        return getFullEntryEntityDtos(orderValidEntryEntityDtos, (MainEntityType) entityType);
    }

    /**
     * 获取第一个分录标识,如果有的话，否则返回表头标识
     * 第一个分录标识，层级最少的一个分录
     *
     * @param entityType
     * @param entryEntityDtos
     * @return
     */
    public static String getFirstEntryEntity(EntityType entityType, List<EntryEntityDto> entryEntityDtos) {
        // Delegates with the entity's name, which is returned when no entry hangs directly under
        // the header.
        return getFirstEntryEntity(entityType.getName(), entryEntityDtos);
    }

    /**
     * 获取第一个分录标识,如果有的话，否则返回表头标识
     * 第一个分录标识，层级最少的一个分录
     *
     * @param entityTypeName
     * @param entryEntityDtos
     * @return
     */
    public static String getFirstEntryEntity(String entityTypeName, List<EntryEntityDto> entryEntityDtos) {
        // Picks the first dto, in list order, whose parent key equals the entity name, that is,
        // the first direct child of the header. With [sub(parent entry1), entry1(parent bill)] and
        // name "bill", the result is "entry1".
        String firstEntryEnity = null;
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (entityTypeName.equals(entryEntityDto.getParentKey())) {
                firstEntryEnity = entryEntityDto.getKey();
                break;
            }
        }

        // With no direct child found, the header name itself is returned, so the result is null
        // only if entityTypeName is null.
        if (firstEntryEnity == null) {
            return entityTypeName;
        } else {
            return firstEntryEnity;
        }
    }

    /**
     * Resolves the entries a list should show. With a named entry and no parents, the result is
     * that entry alone (matched case-insensitively) or an empty list. With parents, the result is
     * that entry's parent chain taken from all of the entity's entries, ignoring entryEntityDtos.
     * With no entry named, the first direct child of the header and its parents are taken from
     * entryEntityDtos.
     */
    static List<EntryEntityDto> getEntityEntryList(EntityType entityType, String entryEntity, List<EntryEntityDto> entryEntityDtos, boolean isIncludeParent) {
        List<EntryEntityDto> entryList = new ArrayList<>();
        if (StringUtils.isNotEmpty(entryEntity)) {
            if (!isIncludeParent) {
                for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                    if (entryEntity.equalsIgnoreCase(entryEntityDto.getKey())) {
                        entryList.add(entryEntityDto);
                        break;
                    }
                }
            } else {
                // 获取基础展示的分录标识（包括此分录标识的父分录）
                List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(entityType);
                // This branch reads the full entry list of entityType, not the passed-in
                // entryEntityDtos.
                entryList = EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos, entryEntity);
            }
        } else {
            // 如果entryEntity为null还是动态的父分录，(就是含有的动态字段的父分录标识,没有的话就是第一个分录标识)
            String firstEntryEnity = getFirstEntryEntity(entityType, entryEntityDtos);
            //获取当前插件中列表字段包含的所有父分录标识（在返回结果中设置排好序）
            if (!StringUtils.isEmpty(firstEntryEnity)) {
                List<EntryEntityDto> parentEntryEntityDtos = EntityTypeUtil.getParentEntryEntities(entryEntityDtos, firstEntryEnity);
                entryList = parentEntryEntityDtos;
            } else {
                for (EntryEntityDto entryEntityDto : entryEntityDtos) {
                    entryList.add(entryEntityDto);
                }
            }
        }
        return entryList;
    }

    /**
     * 设置列表字段的额外属性值(用户配置属性等)
     *
     * @param metaListColumn
     * @param listFieldKey
     * @param userConfigListColumns
     */
    private static void setListColumn(IListColumn metaListColumn, String listFieldKey, List<Map<String, Object>> userConfigListColumns, int amendIndex) {
        // Stops at the first config map whose key matches. A match on listFieldKey sets seq to the
        // configured seq plus amendIndex and attaches the whole map as user settings. A match on
        // the column's own key sets only seq. For example, a configured seq of "3" with amendIndex
        // 1 gives 4.
        for (Map<String, Object> listColumn : userConfigListColumns) {
            boolean isFound = false;
            // Every config map must hold non-null LIST_FIELD_KEY and "seq" values, and seq must
            // parse as an int, or this throws.
            if (listFieldKey.equalsIgnoreCase(listColumn.get(LIST_FIELD_KEY).toString())) {
                metaListColumn.setSeq(Integer.parseInt(listColumn.get("seq").toString()) + amendIndex);
                metaListColumn.setUserConfigColumnSettings(listColumn);

                isFound = true;
            } else if (metaListColumn.getListFieldKey().equalsIgnoreCase(listColumn.get(LIST_FIELD_KEY).toString())) {
                metaListColumn.setSeq(Integer.parseInt(listColumn.get("seq").toString()) + amendIndex);
                isFound = true;
            }

            if (isFound) {
                break;
            }
        }
    }

    /**
     * 获得实体类型的字段集合
     *
     * @param entityType
     * @param controlItems
     * @param entryEntityDtos
     * @return
     */
    public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems, List<EntryEntityDto> entryEntityDtos) {

        // Convenience form: no user configuration, complex columns included, no black fields, and
        // the given entries used as they are.
        return getEntityFields(entityType, controlItems, new ArrayList<>(), entryEntityDtos, true, new ArrayList<>());
    }

    /**
     * 添加MergeListColumn/DynamicTextListColumn/ListOperationColumn, 此类列为复杂列，其下可能包含简单列，如果包含则需要获取子项
     *
     * @param entityType
     * @param i
     * @param amendIndex
     * @param entryEntityDtos
     * @param userConfigListColumns
     * @return
     */
    private static List<IListColumn> addComplexListColumn(EntityType entityType, IListColumn listColumn,
                                                          int i, int amendIndex,
                                                          List<EntryEntityDto> entryEntityDtos,
                                                          List<Map<String, Object>> userConfigListColumns, List<String> blackFields) {
        // Applies black fields and user seq to a complex column and returns it in a one-element
        // list. It is only called for the four complex types, so the list is never empty.
        List<IListColumn> newListColumns = new ArrayList<>();
        listColumn.setBlackFields(blackFields);
        combineUserConfig(listColumn, userConfigListColumns, i, amendIndex);

        // 复杂列再按控件标识匹配一次用户配置
        for (Map<String, Object> uMap : userConfigListColumns) {
            // This second match uses the control key, since complex columns may have no field key
            // of their own. Its settings replace any set by combineUserConfig.
            if (uMap.get("listFieldKey").toString().equalsIgnoreCase(((Control) listColumn).getKey())) {
                listColumn.setUserConfigColumnSettings(uMap);
                break;
            }
        }

        if (listColumn instanceof MergeListColumn) {
            MergeListColumn mergeListColumn = (MergeListColumn) listColumn;
            List<IListColumn> mergeNewControlItems = new ArrayList<>();
            for (Control iListColumn : mergeListColumn.getItems()) {
                if (iListColumn instanceof IListColumn) {
                    mergeNewControlItems.add((IListColumn) iListColumn);
                }
            }
            // The recursion restarts the position counter at 0, so child seq values are relative
            // to the merge column. Children whose field is not on an included entry are dropped
            // here.
            List<IListColumn> newMergeControlItems = getEntityFields(entityType, mergeNewControlItems, userConfigListColumns, entryEntityDtos, true, blackFields);
            // The merge column's own item list is cleared and refilled, so the caller's column is
            // changed in place. Children that are not IListColumn are lost.
            mergeListColumn.getItems().clear();
            for (IListColumn iListColumn : newMergeControlItems) {
                mergeListColumn.getItems().add((Control) iListColumn);
            }
            newListColumns.add(mergeListColumn);
        } else if (listColumn instanceof DynamicTextListColumn) {
            DynamicTextListColumn dynamicTextListColumn = (DynamicTextListColumn) listColumn;
            newListColumns.add(dynamicTextListColumn);
        } else if (listColumn instanceof ListOperationColumn) {
            ListOperationColumn listOperationColumn = (ListOperationColumn) listColumn;
            newListColumns.add(listOperationColumn);
        } else if (listColumn instanceof TemplateTextListColumn) {
            TemplateTextListColumn templateTextListColumn = (TemplateTextListColumn) listColumn;
            newListColumns.add(templateTextListColumn);
        }

        return newListColumns;
    }

    /**
     * Lists the column types that getEntityFields hands to addComplexListColumn instead of
     * resolving a field.
     */
    private static boolean isComplexListColumn(IListColumn listColumn) {
        return listColumn instanceof MergeListColumn || listColumn instanceof DynamicTextListColumn
                || listColumn instanceof ListOperationColumn || listColumn instanceof TemplateTextListColumn
                ;
    }

    /**
     * 根据seq排序
     *
     * @param newListColumns
     * @return
     */
    public static List<IListColumn> orderBySeq(List<IListColumn> newListColumns) {
        // Sorts the caller's list in place by ascending seq, then returns a copy. The sort is
        // stable, so seqs 2, 0, 2 become 0, 2, 2 with the two 2s in their earlier order. An empty
        // input gives a new empty list.
        List<IListColumn> newControlItems;
        newControlItems = new ArrayList<>();
        if (!newListColumns.isEmpty()) {
            // seq排序操作
            Collections.sort(newListColumns, (o1, o2) -> Integer.compare(o1.getSeq(), o2.getSeq()));

            for (IListColumn listColumn : newListColumns) {
                newControlItems.add(listColumn);
            }
        }
        return newControlItems;
    }

    /**
     * Compares after turning dots into underscores on the config side, case-insensitively. Column
     * key "materialid_number" matches config "materialid.number". A blank column key never
     * matches.
     */
    private static boolean isListColumnExist(String columnKey, List<Map<String, Object>> userConfigListColumns) {
        for (Map<String, Object> listFieldsControlColumn : userConfigListColumns) {
            if (StringUtils.isNotBlank(columnKey) && columnKey.equalsIgnoreCase(listFieldsControlColumn.get(LIST_FIELD_KEY).toString().replace('.', '_'))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configured columns take their seq from the user config (plus amendIndex). Others, including
     * those with no field key, take their position i.
     */
    private static void combineUserConfig(IListColumn listColumn, List<Map<String, Object>> userConfigListColumns, int i, int amendIndex) {
        // The field key is normalised the same way as the config keys in isListColumnExist.
        if (listColumn.getListFieldKey() != null && isListColumnExist(listColumn.getListFieldKey().replace('.', '_'), userConfigListColumns)) {
            //设置列的设计属性，如：seq & 用户配置属性等
            setListColumn(listColumn, listColumn.getListFieldKey(), userConfigListColumns, amendIndex);
        } else {
            listColumn.setSeq(i);
        }
    }

    /**
     * Does nothing when the field could not be resolved, so such columns keep their existing seq
     * and settings.
     */
    private static void initSimpleListColumns(EntityType entityType, IListColumn listColumn, List<Map<String, Object>> userConfigListColumns, int i, int amendIndex, IDataEntityProperty fieldProp, List<String> blackFields) {
        if (fieldProp != null) {
            // On a query entity every column counts as a header field of the query itself.
            // Otherwise a field is a header field unless its parent is an EntryType, and the
            // entity name is that parent's name.
            if (entityType instanceof QueryEntityType) {
                listColumn.setHeaderField(true);
                listColumn.setEntityName(entityType.getName());
            } else {
                listColumn.setHeaderField(!(fieldProp.getParent() instanceof EntryType));
                listColumn.setEntityName(fieldProp.getParent().getName());
            }
            listColumn.setBlackFields(blackFields);
            combineUserConfig(listColumn, userConfigListColumns, i, amendIndex);
        }
    }

    /**
     * 获得实体类型的字段集合
     *
     * @param entityType
     * @param controlItems
     * @param entryEntity
     * @param entryEntityDtos
     * @return
     */
    public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems, String entryEntity, List<EntryEntityDto> entryEntityDtos) {
        // Widens the entry list to include parent entries before filtering columns, so fields on
        // ancestor entries are kept.
        List<EntryEntityDto> entryList = getEntityEntryList(entityType, entryEntity, entryEntityDtos, true);
        return getEntityFields(entityType, controlItems, new ArrayList<>(), entryList, true, new ArrayList<>());
    }

    /**
     * 获得实体类型的字段集合
     *
     * @param entityType
     * @param controlItems
     * @param userConfigListColumns
     * @param entryEntityDtos
     * @param isIncludeComplexListColumn
     * @return
     */
    protected static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> controlItems,
                                                       List<Map<String, Object>> userConfigListColumns,
                                                       List<EntryEntityDto> entryEntityDtos,
                                                       boolean isIncludeComplexListColumn,
                                                       List<String> blackFields) {
        // i is the position among the columns processed so far; it is not advanced for complex
        // columns skipped by the flag. amendIndex counts the sequence and voucher columns met so
        // far. It is added to configured seqs so they sort after those columns.
        int i = 0;
        List<IListColumn> newListColumns = new ArrayList<>();
        int amendIndex = 0;
        for (IListColumn listColumn : controlItems) {

            boolean isComplexListColumnResult = isComplexListColumn(listColumn);
            // continue skips i++, so skipped complex columns take no position.
            if (!isIncludeComplexListColumn && isComplexListColumnResult) {
                continue;
            } else if (isComplexListColumnResult) {
                newListColumns.addAll(addComplexListColumn(entityType, listColumn, i, amendIndex, entryEntityDtos, userConfigListColumns, blackFields));

            } else {
                //非表头和分录字段，添加即可，如：按序号列表/凭证号列
                if (listColumn.getSeqColType() == SeqColumnType.EntitySeq || listColumn instanceof VoucherNoListColumn) {
                    // With [seqCol, a (configured seq 0), b (unconfigured)], seqCol gets seq 0 and
                    // amendIndex becomes 1, a gets 0+1=1, and b gets its position 2.
                    listColumn.setSeq(i);
                    amendIndex++;
                    newListColumns.add(listColumn);
                } else {
                    IDataEntityProperty fieldProp;
                    // 分录序列号列直接使用完整的字段标识
                    if (listColumn.getSeqColType() == SeqColumnType.EntryEntitySeq) {
                        fieldProp = entityType.findProperty(listColumn.getListFieldKey());
                    } else {
                        // The first dotted segment is resolved, as in
                        // getValidEntryListByListColumn.
                        fieldProp = entityType.findProperty(listColumn.getListFieldKey().split("\\.")[0]);
                    }

                    initSimpleListColumns(entityType, listColumn, userConfigListColumns, i, amendIndex, fieldProp, blackFields);
                    // 如果分录字段的父分录在当前分录以下/或者属于表头列表字段 或者分录字段是动态字段
                    if (fieldProp != null && (EntityTypeUtil.isContainKey(entryEntityDtos, fieldProp.getParent().getName()) || listColumn.getListFieldKey().startsWith(fieldProp.getParent().getName() + "__"))) {
                        newListColumns.add(listColumn);
                    }
                }
            }

            i++;
        }
        return newListColumns;
    }

    /**
     * Depth-first walk. Each IListColumn found is collected and not descended into, so a merge
     * column's children are not listed separately. Each column is linked to its immediate
     * container and given its own ListColumnContext, with empty black fields and false when
     * context is null.
     */
    private static void getListColumn(Container parentControl, List<IListColumn> listColumns, ControlContext context) {
        for (Control control : parentControl.getItems()) {
            if (control instanceof IListColumn) {
                IListColumn listColumn = (IListColumn) control;
                listColumns.add(listColumn);
                listColumn.setParentViewKey(parentControl.getKey());
                listColumn.setParent(parentControl);
                if (context == null) {
                    listColumn.setContext(new ListColumnContext(new ArrayList<>(), false));
                } else {
                    listColumn.setContext(new ListColumnContext(context.getBlackFields(), context.isSingleOrgMode()));
                }

            } else if (control instanceof Container) {
                getListColumn((Container) control, listColumns, context);
            }
        }
    }

    /**
     * Groups are both collected and descended, so nested groups appear after their enclosing group
     * in the result.
     */
    private static void getListColumnGroup(Container parentControl, List<ListColumnGroup> listColumnGroups) {
        for (Control control : parentControl.getItems()) {
            if (control instanceof ListColumnGroup) {
                ListColumnGroup listColumnGroup = (ListColumnGroup) control;
                listColumnGroups.add(listColumnGroup);
                listColumnGroup.setParentViewKey(parentControl.getKey());
                getListColumnGroup(listColumnGroup, listColumnGroups);
            } else if (control instanceof Container) {
                getListColumnGroup((Container) control, listColumnGroups);
            }
        }
    }

    /**
     * @param container 容器
     * @deprecated
     */
    @Deprecated
    public static BeforeCreateListColumnsArgs createContainerListColumns(final Container container) {
        // Same as the two-argument form with no context, so columns get empty black fields and
        // false for single-org mode.
        return createContainerListColumns(container, null);
    }

    /**
     * Columns and groups are gathered in two separate walks of the same tree, then wrapped with
     * the container as the event source.
     */
    public static BeforeCreateListColumnsArgs createContainerListColumns(final Container container, final ControlContext context) {
        List<IListColumn> listColumns = new ArrayList<>();
        List<ListColumnGroup> listColumnGroups = new ArrayList<>();

        List<IListColumn> thisListColumns = new ArrayList<>();
        List<ListColumnGroup> thisListColumnGroups = new ArrayList<>();
        //取列
        getListColumn(container, thisListColumns, context);

        //取组
        getListColumnGroup(container, thisListColumnGroups);

        listColumns.addAll(thisListColumns);
        listColumnGroups.addAll(thisListColumnGroups);

        return new BeforeCreateListColumnsArgs(container, listColumns, listColumnGroups);
    }

    /**
     * Only direct Container children of the bill list are scanned; other items are ignored. The
     * bill list's context is passed to every column, and the combined result is wrapped with the
     * bill list as source.
     */
    public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList billList) {
        List<IListColumn> listColumns = new ArrayList<>();
        List<ListColumnGroup> listColumnGroups = new ArrayList<>();
        ControlContext context = billList.getContext();
        for (Control item : billList.getItems()) {
            if (item instanceof Container) {
                BeforeCreateListColumnsArgs beforeCreateListColumnsArgs = createContainerListColumns((Container) item, context);
                listColumns.addAll(beforeCreateListColumnsArgs.getListColumns());
                listColumnGroups.addAll(beforeCreateListColumnsArgs.getListGroupColumns());
            }
        }
        return new BeforeCreateListColumnsArgs(billList, listColumns, listColumnGroups);
    }

    /**
     * 获取完整的分录标识：分录标识包括其父分录的标识，必须按层结构的顺序
     *
     * @param entryEntityDtos
     * @param mainEntityType
     * @return
     */
    public static List<EntryEntityDto> getFullEntryEntityDtos(List<EntryEntityDto> entryEntityDtos, MainEntityType mainEntityType) {
        // Keeps the input order and adds each entry once. When an entry's parent is in neither the
        // input nor the output, the parent chain from getParentEntryEntities over all entries is
        // appended right after that entry. Entries with a blank parent key add no ancestors.
        List<EntryEntityDto> newEntryEntityDtos = new ArrayList<>();
        List<EntryEntityDto> allEntryEntityDtos = EntityTypeUtil.getEntryEntities(mainEntityType);
        for (EntryEntityDto entryEntityDto : entryEntityDtos) {
            if (!newEntryEntityDtos.contains(entryEntityDto)) {
                newEntryEntityDtos.add(entryEntityDto);
            }

            if (StringUtils.isBlank(entryEntityDto.getParentKey())) {
                continue;
            }
            // A dto built from only the parent key serves as the probe for the contains checks on
            // both lists.
            EntryEntityDto pEntityDto = new EntryEntityDto(entryEntityDto.getParentKey());
            if (!entryEntityDtos.contains(pEntityDto) && !newEntryEntityDtos.contains(pEntityDto)) {
                List<EntryEntityDto> pEntityDtos = EntityTypeUtil.getParentEntryEntities(allEntryEntityDtos, entryEntityDto.getParentKey());
                for (EntryEntityDto entryEntityDto2 : pEntityDtos) {
                    if (!newEntryEntityDtos.contains(entryEntityDto2)) {
                        newEntryEntityDtos.add(entryEntityDto2);
                    }
                }
            }
        }
        return newEntryEntityDtos;
    }

    /**
     * Builds a three-element item [value, display, image]. Styles 1 and 2 keep the image key; any
     * other style stores null in its place.
     */
    private static List<Object> createEnumItem(Object value, LocaleString displayValue, String imageKey, int showStyle) {
        List<Object> item = new ArrayList<>();
        item.add(value);
        switch (showStyle) {
            case 1:
            case 2:
                item.add(displayValue);// 枚举名称
                item.add(imageKey);// 图标
                break;
            default:
                item.add(displayValue);
                item.add(null);
                break;
        }
        return item;
    }

    /**
     * 返回某个枚举字段的store
     *
     * @param showStyle
     * @param items
     * @return
     */
    public static List<Object> getStore(int showStyle, List<ValueMapItem> items) {
        // One item per ValueMapItem in order, then one fixed "******" item with an empty image key
        // is appended. The capacity of 10 is only an initial size.
        List<Object> myItems = new ArrayList<>(10);
        for (ValueMapItem item : items) {
            myItems.add(createEnumItem(item.getValue(), item.getName(), item.getImageKey(), showStyle));
        }
        myItems.add(createEnumItem("******", new LocaleString("******"), "", showStyle));
        return myItems;
    }

    public static void setComboListColumnEditor(IListColumn col, ComboProp comboProp, Map<String, Object> editor) {
        // Non-combo columns resolve to style 2, so their store keeps image keys.
        int showStyle = getShowStyle(col);
        setComboListColumnEditor(showStyle, comboProp, editor);
    }

    public static void setComboListColumnEditor(int showStyle, ComboProp comboProp, Map<String, Object> editor) {
        // 支持多选
        if (comboProp instanceof MulComboProp) {
            // MulComboProp gets the multi-select editor type; any other ComboProp gets the
            // single-select type.
            editor.put("type", "mulcombo");
        } else {
            editor.put("type", "combo");
        }
        editor.put("st", getStore(showStyle, comboProp.getComboItems()));
    }

    public static int getShowStyle(IListColumn col) {
        // Default used for any column that is not a ComboListColumn.
        int showStyle = 2;
        if (col instanceof ComboListColumn) {
            ComboListColumn comboListColumn = (ComboListColumn) col;
            showStyle = comboListColumn.getShowStyle();
        }
        return showStyle;
    }

    protected static void setDecimalColumnEditor(IListColumn col, IDataEntityProperty fieldProp,
                                                 Map<String, Object> column) {
        // The column must already hold an "editor" map, or the put below throws.
        Map<String, Object> editor = (Map<String, Object>) column.get("editor");
        editor.put("type", "number");
        if (column.get("sz") != null) {
            // Each of sz, zs, mask and df is moved, not copied: removed from the column and put on
            // the editor, and only when non-null.
            editor.put("sz", column.remove("sz"));
        }
        if (column.get("zs") != null) {
            editor.put("zs", column.remove("zs"));
        }
        if (column.get("mask") != null) {
            editor.put("mask", column.remove("mask"));
        }
        if (column.get("df") != null) {
            editor.put("df", column.remove("df"));
        }
    }

    /**
     * 创建或设置editor中的数字类型属性
     *
     * @param column
     * @param editor
     * @param decimalFieldMap
     */
    protected static void createDecimalEditor(Map<String, Object> column,
                                              Map<String, Object> editor, Map<String, Map<String, Object>> decimalFieldMap) {
        // Looks up number settings by the column's dataIndex. Type "D" copies pc and sc; any other
        // type copies sf and sets fieldstyle to 1. The editor is stored on the column even when no
        // settings are found.
        String key = (String) column.get("dataIndex");
        Map<String, Object> colType = decimalFieldMap.get(key);
        if (colType != null) {
            String numType = (String) colType.get("nt");// 数字类型
            editor.put("nt", numType);
            if ("D".equals(numType)) {// 小数
                editor.put("pc", colType.get("pc"));// 精度
                editor.put("sc", colType.get("sc"));// 小数位数
            } else {
                editor.put("sf", colType.get("sf"));// 数值转换规则
                editor.put("fieldstyle", 1);
            }
        }
        column.put("editor", editor);
    }

    /**
     * 反查是否一个字段在排除指定的控制字段后,是否可见
     *
     * @param isList       是否是列表/单据体
     * @param isLookUp     是否是F7反查单，此参数在isList为true时才生效
     * @param visibleValue 此字段的control类型
     * @return
     */
    public static boolean getListColumnVisible(boolean isList, boolean isLookUp, int visibleValue) {
        // Reads one bit of visibleValue: bit 3 (8) for a form, bit 0 (1) for a list, bit 1 (2) for
        // a lookup list. A set bit is shifted down to 1. Example with 10 (binary 1010): form gives
        // 8>>3=1, true; list gives 0, false; lookup gives 2>>1=1, true.
        int mask = 0;
        int shift = 0;

        if (!isList) {// 表单
            mask = 8;
            shift = 3;
        } else {// 单据体
            mask = isLookUp ? 2 : 1;
            shift = 1;
        }
        int ret = visibleValue & mask;
        // For the list bit, ret is 0 or 1 and never above shift 1, so it is used unshifted.
        int bitVisibile = ret > shift ? ret >> shift : ret;
        return bitVisibile == 1;
    }

    /**
     * 判断模糊搜索是否解析成功
     *
     * @param fastFilterList
     * @return
     */
    public static boolean checkCompare(List<Map<String, List<Object>>> fastFilterList) {

        // True only when the first map holds a non-empty "Compare" list. A null or empty list, or
        // a null first map, gives false.
        boolean isCompare = false;
        //判断模糊搜索是否解析成功
        if (fastFilterList != null
                && fastFilterList.size() > 0
                && fastFilterList.get(0) != null) {
            List<Object> compare = fastFilterList.get(0).get("Compare");
            if (compare != null && compare.size() > 0) {
                isCompare = true;
            }
        }

        return isCompare;
    }

    /**
     * 获取自然语言搜索解析所需字段信息
     *
     * @param billFormId
     * @return
     */
    public static List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> getCompareOpByNo(String billFormId) {
        // Returns an empty list when the form has no filter metadata or no FilterContainer entry.
        Map<String, Object> meta = FormMetadataCache.getFilterMeta(billFormId);
        List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeanList = new ArrayList<>(40);
        if (meta != null && meta.containsKey(FilterContainer.class.getSimpleName())) {
            String strFilterContainer = (String) meta.get(FilterContainer.class.getSimpleName());
            FilterContainer filterContainer = (FilterContainer) ControlTypes.fromJsonString(strFilterContainer);
            List<Control> items = filterContainer.getItems();
            Map<String, LocaleString> nameMap = new LinkedHashMap<>();
            for (Control item : items) {
                // 首行搜索条件配置
                if (item instanceof SchemeFilterView) {
                    for (Control childitem : ((SchemeFilterView) item).getItems()) {
                        FilterColumn filterColumn = (FilterColumn) childitem;
                        nameMap.put(filterColumn.getFieldName(), filterColumn.getCaption());
                    }
                }
            }

            FormConfig formConfig = FormMetadataCache.getFormConfig(billFormId);
            String entityNumber = formConfig.getEntityTypeId();

            // 从缓存获取MainEntityType
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            // Builds one bean per collected field, with its compare types, control type and combo
            // items taken from a FilterField resolved against the form's entity.
            for (Map.Entry<String, LocaleString> name : nameMap.entrySet()) {
                FilterField filterField = FilterField.create(dataEntityType, name.getKey());
                List<CompareType> customCompareTypes = filterField.getAllCompareTypes();
                String filterControlType = filterField.getFilterControlType();
                // 文本框有参字段的情况
                if ("text".equals(filterControlType) && StringUtils.isNotBlank(filterField.getRefEntityId())) {
                    filterControlType = filterField.getRefEntityId();
                } else if (StringUtils.isEmpty(filterControlType)) {
                    filterControlType = "text";
                }
                NlpAnalysisHttpRequest.EntityMeta.FieldBean fieldBean = new NlpAnalysisHttpRequest.EntityMeta.FieldBean(
                        filterField.getFieldName(), name.getValue(), filterControlType, filterField.getComboItems(),
                        customCompareTypes);
                fieldBeanList.add(fieldBean);
            }

        }
        return fieldBeanList;
    }

    /**
     * 判断自然查询开关
     *
     * @return
     */
    public static String checkOpenNlp(String entityNumber) {
        // Any failure in the service lookup or call is logged and null is returned, so callers
        // must handle null.
        String openResult = null;
        try {
            AisEntityService aisEntityService = (AisEntityService) ServiceFactory.getService("AisEntityService");
            openResult = aisEntityService.getNLPSearchGuide(entityNumber);
        } catch (Exception e) {
            log.error("appid: bos", e);
        }
        return openResult;
    }

    /**
     * 调用nlp后台服务，进行自然语言搜索解析
     *
     * @return
     * @throws IOException
     */
    public static String analysisSearch2Sql(String billFormId, String searchContent) throws IOException {

        String result = null;

        // A null form id returns null without any request.
        if (billFormId == null) {
            return result;
        }
        NlpAnalysisHttpRequest.EntityMeta entityMeta = new NlpAnalysisHttpRequest.EntityMeta();
        List<NlpAnalysisHttpRequest.EntityMeta.FieldBean> fieldBeans = getCompareOpByNo(billFormId);
        // 从缓存获取Form
        String name = FormMetadataCache.getFormConfig(billFormId).getCaption().getLocaleValue();
        entityMeta.setName(name);
        entityMeta.setField(fieldBeans);
        // The field caption is set to the form id itself, while the name is the form caption in
        // the current locale.
        entityMeta.setFieldCaption(billFormId);

        Map<String, Object> params = new HashMap<>();
        params.put("text", searchContent);
        // The entity meta and a default NlpAnalysisEsModel are sent as JSON strings inside
        // form-encoded parameters, along with trace, tenant, account and user values from the
        // request context.
        params.put("entityMeta", SerializationUtils.toJsonString(entityMeta));
        params.put("es", SerializationUtils.toJsonString(new NlpAnalysisEsModel()));
        params.put("traceId", RequestContext.get().getTraceId());
        params.put("tenantId", RequestContext.get().getTenantId());
        params.put("accountId", RequestContext.get().getAccountId());
        params.put("userName", RequestContext.get().getUserName());

        // The service host comes from the nlpserver system property and is joined with the fixed
        // path.
        String host = System.getProperty("nlpserver");
        String url = String.format("%s/nlpservice/nl2sql", host);

        Map<String, String> header = new HashMap<>();
        header.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // The body is posted form-encoded in UTF-8 and the raw response string is returned;
        // IOException from the post propagates to the caller.
        result = HttpClientUtils.post(url, header, params, 2000, 2000);

        return result;
    }

}
