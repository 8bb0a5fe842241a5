/*
 * Builds, for one form, a JSON description of the sheet layout used by import templates and data
 * exports. The output has one ExportWriterFormat per main entity, with nested formats for entries
 * and a property map per column. build resolves the entity type from an optional import plugin or
 * from the metadata cache. It then reads an optional template's tree rows into a per-entity map of
 * selected fields and calls parse for each entity. parse walks the properties recursively, drops
 * those the current mode may not use, and fills the writer's fields, property maps and
 * multi-column layouts while counting columns. The prepare and set helpers supply the sub-columns
 * for basedata, item-class, large-text and multi-language fields.
 */
package kd.bos.service.metadata;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.plugin.IImportDataPlugin;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.IImportServicePlugin;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LinkEntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ExportWriterBuilder {
    /**
     * Resource project name passed to every ResManager lookup in this class.
     */
    private static final String BOS_MSERVICE_FORM = "bos-mservice-form";
    /**
     * KEY for Numbers
     */
    private static final String NUMBER = "number";
    private static Log log = LogFactory.getLog(ExportWriterBuilder.class);
    /**
     * Keys of the per-column property map that ends up in the JSON; the reader of that JSON
     * depends on these exact strings.
     */
    private static final String INPUT_TYPE_KEY = "InputType";
    private static final String INPUT_PROPKEY = "ImportProp";
    private static final String INPUT_PROPNAME = "ImportPropName";
    private static final String INPUT_DESC_KEY = "InputDesc";
    private static final String INPUT_DATA_KEY = "DataKey";
    private static final String INPUT_DECIMAL_FORMAT = "DecimalFormat";
    private static final String COLWIDTH_KEY = "ColWidth";
    private static final String ENTITY_TEMP_LATEDESCKEY = "EntityDescription";


    /**
     * Localized name and code captions, loaded once per builder; used for basedata and item-class
     * sub-column captions and by codeToName.
     */
    private String kdName = ResManager.loadKDString("名称", "MetadataServiceImpl_19", BOS_MSERVICE_FORM);
    private String kdCode = ResManager.loadKDString("编码", "MetadataServiceImpl_20", BOS_MSERVICE_FORM);

    /**
     * Returns a JSON array with one format per kept main entity. A templateId of 0 means import
     * mode with no template. A positive id loads the template, whose type then decides the mode. A
     * negative id gives export mode with no template, because only ids above 0 are loaded.
     */
    public String build(String formId, long templateId, String pluginClassName,String extenddata) {
        // Maps each entity number to an insertion-ordered map of field key to template row,
        // holding only rows flagged for import. It stays empty without a template, and parse reads
        // an empty group as "take every field".
        Map<String, Map<String, DynamicObject>> fieldSetMapping = new HashMap<>();

        // Starting mode only; it is replaced from the template's type once a template has been
        // loaded.
        boolean isForImport = templateId == 0;
        DynamicObject templateData = null;
        if (templateId > 0) {
            templateData = BusinessDataServiceHelper.loadSingle(templateId, "bos_importtemplate");
        }

        DynamicObjectType type = null;
        // The plugin is optional: a blank class name leaves type null, so the form's cached
        // metadata is used instead.
        if (StringUtils.isNotBlank(pluginClassName)) {
            try {
                IImportDataPlugin importPlugin = TypesContainer.createInstance(pluginClassName);
                // init must run before the entity type is requested, so the plugin already has the
                // ExtendData when it builds the type.
                if(importPlugin instanceof IImportPlugin){
                    Map<String,Object> params =new HashMap<String, Object>();
                    params.put("ExtendData",extenddata);
                    ((IImportPlugin)importPlugin).init(params);
                }
                // Every IImportServicePlugin is an IImportPlugin, so the cast holds.
                if(importPlugin instanceof IImportServicePlugin){
                    // Service plugins give their import type. Other plugins give an export type
                    // and receive the template row, which is null when no positive templateId was
                    // passed.
                    type=((IImportPlugin)importPlugin).getImportMainEntityType(formId);
                }
                else{
                    type = importPlugin.getExportMainEntityType(formId, templateData);
                }

            }
            catch (KDBizException e) {
                // Both handlers log and rethrow a KDBizException naming the plugin class. A
                // business exception keeps its own message, and any other exception gets a fixed
                // hint to check the log.
                log.error(e);
                throw new KDBizException(e,new ErrorCode("", String.format(ResManager.loadKDString("引入插件%s无法实例化：%s", "MetadataServiceImpl_5", BOS_MSERVICE_FORM), pluginClassName, e.getMessage())));
            } catch (Exception e) {
                log.error(e);
                throw new KDBizException(e,new ErrorCode("", String.format(ResManager.loadKDString("引入插件%s无法实例化：%s", "MetadataServiceImpl_5", BOS_MSERVICE_FORM), pluginClassName,"插件处理异常，请查日志分析")));
            }
        }

        if (templateData != null) {
            // Only a template type of EXPT, in any letter case, switches to export mode; any other
            // value, including null, keeps import mode.
            isForImport = !"EXPT".equalsIgnoreCase(templateData.getString("templatetype"));

            DynamicObjectCollection templateEntry = templateData.getDynamicObjectCollection("treeentryentity");
            Map<String, DynamicObject> fieldSet = null;
            // Rows are read in order, and rows with a blank entitynumber are ignored. A row with
            // pid null or 0 opens a new group for its entity, and later child rows flagged
            // isimport join the most recent group. Child rows seen before any root row are dropped
            // because fieldSet is still null. Example: rows [A root, f1 imported, f2 not imported,
            // B root, f3 imported] give {A:{f1}, B:{f3}}.
            for (DynamicObject row : templateEntry) {
                String entityNumber;
                if (StringUtils.isNotBlank(entityNumber = row.getString("entitynumber"))) {
                    if (row.get("pid") == null || row.getLong("pid") == 0) {
                        // A repeated root entity number replaces the earlier group, and its child
                        // rows go only into the new map.
                        fieldSetMapping.put(entityNumber, fieldSet = new LinkedHashMap<>());
                    } else if (fieldSet != null) {
                        if (Boolean.TRUE.compareTo(row.getBoolean("isimport")) == 0) {
                            fieldSet.put(entityNumber, row);
                        }
                    }
                }
            }
        }

        // With no plugin type, the form's cached metadata is the source.
        if(type==null)
            type= (BillEntityType) EntityMetadataCache.getDataEntityType(formId);
        List<MainEntityType> entityTypes = new ArrayList<>();
        // A query entity expands into its main entity plus all joined entities. With a template,
        // only those with at least one selected field survive; without one, all are kept.
        if (type instanceof QueryEntityType) {
            QueryEntityType queryType = (QueryEntityType) type;
            entityTypes.add(queryType.getMainEntityType());
            entityTypes.addAll(queryType.getAllJoinEntityType());
            entityTypes = entityTypes.stream().filter(e -> fieldSetMapping.isEmpty() || (fieldSetMapping.getOrDefault(e.getName(), new HashMap<>()).size() > 0)).collect(Collectors.toList());
        } else {
            entityTypes.add((MainEntityType) type);
        }

        IInteService service = ServiceFactory.getService(IInteService.class);
        // Enabled languages are fetched once and handed to every parse call, where they drive the
        // columns of multi-language text fields.
        List<EnabledLang> enableLangs = service.getMultiLangEnabledLang();
        List<ExportWriterFormat> formatlist = new ArrayList(10);
        for (MainEntityType mainEntityType : entityTypes) {
            // Each top-level writer starts at column 0; nested entry writers get their start
            // column from parse.
            ExportWriterFormat writer = new ExportWriterFormat(mainEntityType.getName(), mainEntityType.getDisplayName().toString(), 0);
            // An entity without a template group gets an empty map, so parse applies no field
            // filter to it.
            parse(mainEntityType, fieldSetMapping.getOrDefault(mainEntityType.getName(), new HashMap<>()), writer, enableLangs, isForImport);
            // Runs after parse because it also walks the nested entry writers that parse has just
            // attached.
            setImportTemplateProp(writer, templateData);
            // The writer's ready result is what gets collected. It receives the template's field
            // keys for this entity, an empty set when there is no group.
            formatlist.add(writer.ready(fieldSetMapping.getOrDefault(mainEntityType.getName(), new HashMap<>()).keySet()));
        }

        return JSON.toJSONString(formatlist);
    }

    /**
     * Copies the template-wide settings onto this writer and, recursively, onto every nested entry
     * writer in next. With no template it changes nothing.
     */
    private void setImportTemplateProp(ExportWriterFormat writerFormat, DynamicObject templateData) {
        if (templateData != null) {
            writerFormat.setDescription(templateData.getString("comment"));
            writerFormat.setEnableSetNull(templateData.getBoolean("enablesetnull"));
            writerFormat.setHideFieldRow(templateData.getBoolean("hidefieldrow"));
            writerFormat.setExchangeNameAndMark(templateData.getBoolean("exchangenameandmark"));

            for (ExportWriterFormat nextWriterFormat : writerFormat.next) {
                setImportTemplateProp(nextWriterFormat, templateData);
            }
        }
    }

    /**
     * Returns the next free column index after this entity and its nested entries, counting from
     * writer.col. A simple field takes one column, a multi-column field takes its item count, and
     * an entry takes whatever its recursive call uses. The same fieldSet is shared across all
     * levels, so entry fields are looked up by their own keys in the header's template group.
     */
    private int parse(DynamicObjectType entityType, Map<String, DynamicObject> fieldSet, ExportWriterFormat writer, List<EnabledLang> enableLangs, boolean isForImport) {

        int col = writer.col;
        final String ID = "id", PID = "pid";

        for (IDataEntityProperty prop : entityType.getProperties()) {
            boolean isID = ID.equalsIgnoreCase(prop.getName()), isPID = PID.equalsIgnoreCase(prop.getName());

            // With a template, id and pid skip every filter below so they can be matched
            // explicitly. Without a template they are filtered like any other property.
            if (!fieldSet.isEmpty() && (isID || isPID)) {
                //有描述模版时，内码和上级内码不做以下过滤
            } else if (((prop instanceof FieldProp) && ((FieldProp) prop).isSysField())
                    || (prop instanceof LongProp) || (prop instanceof AttachmentProp) || (prop instanceof DynamicLocaleProperty)) {
                //非前台显示的动态属性不处理
                continue;
            } else if ((prop instanceof IFieldHandle) && !isFieldExportable(prop, isForImport)) {
                //可以控制是否导出的属性
                continue;
            }else if((prop instanceof FlexProp) && !isControlFieldExportable(entityType,((FlexProp)prop).getBasePropertyKey(),isForImport)){
                //弹性域对应的控制字段不可见，则该弹性域不可导入
                continue;
            }else if((prop instanceof ItemClassProp) && !isControlFieldExportable(entityType,((ItemClassProp)prop).getTypePropName(),isForImport)){
                //固定多类别的类别字段不可见，则固定多类别不可导入
                continue;
            }


            // propName is the single key used for fieldSet lookups, writer.fields, properties and
            // the column maps.
            String propName = prop.getName();
            // Inside entry types, id and pid are prefixed with the owning type's name so they do
            // not collide with the header's id in the shared maps; an entry type named entryentity
            // yields entryentity.id.
            if ((isID || isPID) && !(entityType instanceof MainEntityType)) {
                propName = prop.getParent().getName() + "." + propName;
            }
            // Link entries never produce columns or nested writers.
            if (prop instanceof LinkEntryProp) {
                continue;
            }
            // An entry becomes a nested writer that starts one column after the current one, and
            // its caption is prefixed with an asterisk when the entry is mandatory.
            if (prop instanceof EntryProp) {
                //处理子分录
                ExportWriterFormat subWriter = new ExportWriterFormat(propName, (((EntryProp) prop).isEntryMustInput() ? "*" : "") + ((EntryProp) prop).getDisplayName().toString(), col + 1);
                int subCol = parse(((EntryProp) prop).getDynamicCollectionItemPropertyType(), fieldSet, subWriter, enableLangs, isForImport);
                // The nested writer is kept only if it moved the column and produced fields.
                // Otherwise it is dropped, but two columns are still consumed. Example: col 5 and
                // the child returns 8 with fields, so col becomes 8; if the child returns 6 with
                // no fields, col becomes 7.
                if (subCol - col >= 1 && subWriter.fields.size() > 0) {
                    writer.next.add(subWriter);
                    col = subCol;
                } else {
                    col += 2;
                }
                continue;
            }
            if (prop instanceof IFieldHandle) {
                // In import mode id and pid always qualify; any other field needs its import or
                // export flag.
                if (((isID || isPID) && isForImport) || (((IFieldHandle) prop).isImportable()) || (((IFieldHandle) prop).isExportable())) {
                    // An empty group means every field qualifies; otherwise only fields listed in
                    // the template are taken.
                    if (fieldSet.isEmpty() || fieldSet.containsKey(propName)) {
                        // The request language selects the multi-language data key and which
                        // language column comes first.
                        String currLang = RequestContext.getOrCreate().getLang().name();
                        DynamicObject templateRow = fieldSet.get(propName);

                        // Parallel lists of sub-property keys, the keys used to read data, and
                        // their captions. They are filled only for basedata with a template row,
                        // or for large text.
                        List<String> props = new ArrayList<>();
                        List<String> dataKeyProps = new ArrayList<>();
                        List<String> propDisplayNames = new ArrayList<>();
                        boolean isBasedata = prop instanceof IBasedataField;
                        boolean isMultiLang = (prop instanceof MuliLangTextProp);
                        boolean isLargeText = (prop instanceof LargeTextProp);
                        // Basedata with no template row leaves the lists empty, so default number
                        // and name columns are generated further down.
                        if (isBasedata && templateRow != null) {
                            //处理基础资料
                            prepareBasedataProps(props, dataKeyProps, propDisplayNames, templateRow, prop, currLang);
                        } else if (isLargeText) {
                            prepareLargeTextProps(props, propDisplayNames, prop, propName);
                        }

                        Map<String, Object> property = new HashMap<>(16);
                        property.put("propName", propName);

                        // Captions come from whichever of these types matches first; any other
                        // property gets an empty caption.
                        LocaleString displayName = null;
                        if (isID) {
                            displayName = new LocaleString(ResManager.loadKDString("内码", "MetadataServiceImpl_28", BOS_MSERVICE_FORM));
                        } else if (isPID) {
                            displayName = new LocaleString("上级内码");
                        } else if (prop instanceof FieldProp) {
                            displayName = ((FieldProp) prop).getDisplayName();
                        } else if (prop instanceof BasedataProp) {
                            displayName = ((BasedataProp) prop).getDisplayName();
                        } else if (prop instanceof MulBasedataProp) {
                            displayName = ((MulBasedataProp) prop).getDisplayName();
                        }
                        property.put("DisplayName", displayName == null ? "" : displayName.toString());

                        // The first matching branch sets the input type, so the order decides the
                        // type of a property that matches several checks. Unmatched types get no
                        // InputType at all.
                        if (isID) {
                            property.put(INPUT_TYPE_KEY, ID);
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("内码是匹配单据体或子单据体的唯一标识，用于确定数据的唯一性", "MetadataServiceImpl_29", BOS_MSERVICE_FORM));
                        } else if (isPID) {
                            property.put(INPUT_TYPE_KEY, PID);
                            property.put(INPUT_DESC_KEY, "上级内码是树形单据体上级行的唯一标识，用于确定数据的上下级关系");
                        } else if (isLargeText) {
                            property.put(INPUT_TYPE_KEY, "largetext");
                        } else if (isMultiLang) {
                            property.put(INPUT_TYPE_KEY, "multilang");
                        } else if (prop instanceof TextProp || prop instanceof VarcharProp) {
                            property.put(INPUT_TYPE_KEY, "varchar");
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("文本", "MetadataServiceImpl_6", BOS_MSERVICE_FORM));
                        } else if (prop instanceof AdminDivisionProp) {
                            property.put(INPUT_TYPE_KEY, "varchar");
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("文本，示例：中国/广东/深圳/南山/科技园", "MetadataServiceImpl_7", BOS_MSERVICE_FORM));
                        } else if (prop instanceof DecimalProp) {
                            property.put(INPUT_TYPE_KEY, "decimal");
                            Map<String, Object> decimalformat = new HashMap<>();
                            // The column precision comes from the decimal property's scale.
                            decimalformat.put("precision", ((DecimalProp) prop).getScale());
                            property.put(INPUT_DECIMAL_FORMAT, decimalformat);
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("数字", "MetadataServiceImpl_8", BOS_MSERVICE_FORM));
                        } else if (isBasedata) {
                            // A flex property reaching this branch is marked flex, and all other
                            // basedata is marked basedata; both carry the template-chosen
                            // sub-properties and captions.
                            property.put(INPUT_TYPE_KEY, (prop instanceof FlexProp) ? "flex" : "basedata");
                            property.put(INPUT_PROPKEY, props);
                            property.put(INPUT_PROPNAME, propDisplayNames);
                        } else if (prop instanceof TimeProp) {
                            property.put(INPUT_TYPE_KEY, "time");
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("时间，示例：12:00:00", "MetadataServiceImpl_30", BOS_MSERVICE_FORM));
                        } else if (prop instanceof DateProp) {
                            property.put(INPUT_TYPE_KEY, "date");
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("日期，示例：2018-05-01", "MetadataServiceImpl_9", BOS_MSERVICE_FORM));
                        } else if (prop instanceof DateTimeProp) {
                            property.put(INPUT_TYPE_KEY, "datetime");
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("日期时间，示例：2018-05-01 12:00:00", "MetadataServiceImpl_10", BOS_MSERVICE_FORM));
                        } else if (prop instanceof BooleanProp) {
                            // For booleans the input type is the pair of localized yes/no labels
                            // rather than a type name.
                            property.put(INPUT_TYPE_KEY, new String[]{ResManager.loadKDString("是", "MetadataServiceImpl_11", BOS_MSERVICE_FORM), ResManager.loadKDString("否", "MetadataServiceImpl_12", BOS_MSERVICE_FORM)});
                            property.put(INPUT_DESC_KEY, ResManager.loadKDString("选项，是/否", "MetadataServiceImpl_13", BOS_MSERVICE_FORM));
                        } else if (prop instanceof ComboProp) {
                            try {
                                // The items are copied so that removing hidden entries leaves the
                                // property's own list untouched.
                                List<ValueMapItem> itemList = new ArrayList<>(((ComboProp) prop).getComboItems());

                                //只获取可见项
                                for (int index = 0; index < itemList.size(); index++) {
                                    if (!itemList.get(index).isItemVisible()) {
                                        itemList.remove(index);
                                        index--;
                                    }
                                }
                                String[] items = new String[itemList.size()];
                                String[] itemDesc = new String[itemList.size()];
                                for (int index = 0; index < itemList.size(); index++) {
                                    // Each option is written as its name, " # ", then its stored
                                    // value.
                                    items[index] = itemList.get(index).getName() + " # " + itemList.get(index).getValue();
                                    itemDesc[index] = itemList.get(index).getName().toString();
                                }
                                property.put(INPUT_TYPE_KEY, items);
                                // Only multi-select combos get PropType and a description listing
                                // the visible options; single combos carry just the option array.
                                if (prop instanceof MulComboProp) {
                                    property.put("PropType", "MulComboProp");
                                    property.put(INPUT_DESC_KEY, ResManager.loadKDString("可选项：", "MetadataServiceImpl_14", BOS_MSERVICE_FORM) + String.join("、", itemDesc) + ResManager.loadKDString("，多个选项以‘,’分隔", "MetadataServiceImpl_15", BOS_MSERVICE_FORM));
                                }
                            } catch (Exception e) {
                                // Any failure while reading the options is rethrown with the
                                // field's caption and key.
                                throw new KDBizException("获取下拉列表" + prop.getDisplayName() + "的选项失败：key=" + prop.getName());
                            }
                        }


                        // The DataKey says how to read the value. Multi-language text uses the
                        // current language code, large text the fixed key largetext, and flex the
                        // key value. Other basedata uses the data keys, each prefixed with
                        // fbasedataid. for multi-select basedata. Example: props [number, name]
                        // give [fbasedataid.number, fbasedataid.name].
                        if (isMultiLang) {
                            property.put(INPUT_DATA_KEY, currLang);
                        } else if (isLargeText) {
                            property.put(INPUT_DATA_KEY, "largetext");
                        } else if (prop instanceof FlexProp) {
                            property.put(INPUT_DATA_KEY, "value");
                        }else if (prop instanceof IBasedataField) {
                            List<String> mulDataKey = null;
                            if (prop instanceof MulBasedataProp) {
                                mulDataKey = new ArrayList<>(props.size());
                                for (String p : props) {
                                    mulDataKey.add("fbasedataid." + p);
                                }
                            }
                            property.put(INPUT_DATA_KEY, mulDataKey == null ? dataKeyProps : mulDataKey);
                        }

                        // A template row overrides the mandatory flag and adds its description and
                        // column width; without one, the mandatory flag comes from the field
                        // metadata.
                        if (fieldSet.containsKey(propName)) {
                            DynamicObject tprop = fieldSet.get(propName);
                            property.put("MustInput", tprop.getBoolean("ismustinput"));
                            property.put(ENTITY_TEMP_LATEDESCKEY, tprop.getString("entitydescription"));
                            property.put(COLWIDTH_KEY, tprop.getInt("colwidth"));
                        } else if (prop instanceof FieldProp) {
                            property.put("MustInput", ((FieldProp) prop).isMustInput());
                        } else if (prop instanceof BasedataProp) {
                            property.put("MustInput", ((BasedataProp) prop).isMustInput());
                        } else if (prop instanceof MulBasedataProp) {
                            property.put("MustInput", ((MulBasedataProp) prop).isMustInput());
                        }

                        // Plain fields take one column. Basedata, multi-language and large text
                        // get a list of sub-columns stored under propName.
                        if (!isBasedata && !isMultiLang && !isLargeText) {
                            col += 1;
                        } else {
                            List<String> items = new ArrayList<>();
                            List<String> display = new ArrayList<>();
                            List<String> desc = new ArrayList<>();
                            if (prop instanceof FlexProp) {
                                // Flex fields reserve 16 groups of three columns (value, number,
                                // name) and repeat the same keys in every group, so col advances
                                // by 48.
                                for (int i = 0; i < 16; i++) {
                                    items.add(propName);
                                    display.add(prop.getDisplayName().getLocaleValue());
                                    desc.add("");
                                    items.add(propName + "." + NUMBER);
                                    display.add(codeToName(NUMBER));
                                    desc.add(ResManager.loadKDString("如果弹性域类型为文本或数值类型，不需要维护该列数据", "ExportWriterBuilder_0", BOS_MSERVICE_FORM));
                                    items.add(propName + ".name");
                                    display.add(codeToName("name"));
                                    desc.add("");
                                }
                            } else if ((prop instanceof BasedataProp) || (prop instanceof MulBasedataProp)) {
                                boolean isMulBasedata = (prop instanceof MulBasedataProp);
                                String basedataColumnKey = propName;
                                String basedataColumnName = prop.getDisplayName().getLocaleValue();
                                // With no template-chosen sub-properties, item-class fields get
                                // literal number and name columns, and other basedata gets the
                                // referenced type's own number and name properties.
                                if (props.isEmpty()) {
                                   if(prop instanceof ItemClassProp){
                                       setItemClassProps(propName,basedataColumnName,items,display,desc);
                                   }else {
                                       setDefaultBasedataProps(propName,prop,items,display,desc);
                                   }

                                } else {
                                    // Each chosen sub-property becomes the column key
                                    // propName.sub. Only one description is added, based on the
                                    // first sub-property, so desc can be shorter than items. It
                                    // mentions the name label only when that first key is name.
                                    for (String p : props) {
                                        items.add(basedataColumnKey + "." + p);
                                        if (desc.isEmpty()) {
                                            desc.add(String.format(ResManager.loadKDString("%s，支持录入%s", "MetadataServiceImpl_25", BOS_MSERVICE_FORM),
                                                    isMulBasedata ? ResManager.loadKDString("多个基础资料用逗号分隔", "MetadataServiceImpl_22", BOS_MSERVICE_FORM) :
                                                            ResManager.loadKDString("基础资料", "MetadataServiceImpl_23", BOS_MSERVICE_FORM)
                                                    , "name".equals(p) ? kdName : kdCode));
                                        }
                                    }
                                    for (int i = 0; i < propDisplayNames.size(); i++) {
                                        display.add(basedataColumnName + "." + propDisplayNames.get(i));
                                    }
                                }
                            } else if (isMultiLang) {
                                String comment = ResManager.loadKDString("文本", "MetadataServiceImpl_6", BOS_MSERVICE_FORM);
                                // The current language's column is inserted at the front and the
                                // others follow in enabled order. Example: enabled [en, zh] with
                                // current zh give [f.zh, f.en].
                                for (EnabledLang lang : enableLangs) {
                                    if (lang.number.equals(currLang)) {
                                        items.add(0, propName + "." + lang.number);
                                        display.add(0, getDisplayName(prop) + "." + lang.name);
                                        desc.add(0, comment);
                                    } else {
                                        items.add(propName + "." + lang.number);
                                        display.add(getDisplayName(prop) + "." + lang.name);
                                        desc.add(comment);
                                    }

                                }
                            } else if (isLargeText) {
                                // Large text yields two columns, the field itself and its _tag
                                // companion, both prepared earlier.
                                for (String p : props) {
                                    items.add(p);
                                }
                                for (int i=0;i<propDisplayNames.size();i++) {
                                    display.add( propDisplayNames.get(i));
                                }
                            }
                            // The three lists are stored under the same key, and col advances by
                            // the number of sub-columns, such as 2 for default basedata or 48 for
                            // flex.
                            writer.flexColumn.put(propName, items);
                            writer.flexColumnDisplay.put(propName, display);
                            writer.flexColumnDesc.put(propName, desc);
                            col += items.size();
                        }
                        // Only non-entry fields are recorded here; entries are reachable through
                        // next instead.
                        writer.fields.add(propName);
                        writer.properties.put(propName, property);
                    }
                }
            }
        }
        // The caller uses this index to place the next sibling property or entry.
        return col;
    }

    /**
     * 设置基础资料默认导出的导入属性
     */
    private void setDefaultBasedataProps(String propName, IDataEntityProperty prop,List<String> items ,List<String> display,List<String> desc){
        // Adds two columns, number then name. Their keys come from the referenced basedata type's
        // number and name properties, their captions come from appendName, and each gets a
        // description.
        boolean isMulBasedata = (prop instanceof MulBasedataProp);
        String basedataColumnKey = propName;
        String basedataColumnName = prop.getDisplayName().getLocaleValue();
        String bdNumProp = getBasedataNumberProp((IBasedataField) prop);
        String bdNameProp = getBasedataNameProp((IBasedataField) prop);
        String disPlayNumber = basedataColumnName + appendName((IBasedataField) prop, bdNumProp);
        String disPlayName = basedataColumnName + appendName((IBasedataField) prop, bdNameProp);

        items.add(basedataColumnKey + "." + bdNumProp);
        display.add(disPlayNumber);
        desc.add(String.format(ResManager.loadKDString("%s，支持录入编码", "MetadataServiceImpl_21", BOS_MSERVICE_FORM),
                isMulBasedata ? ResManager.loadKDString("多个基础资料用逗号分隔", "MetadataServiceImpl_22", BOS_MSERVICE_FORM) :
                        ResManager.loadKDString("基础资料", "MetadataServiceImpl_23", BOS_MSERVICE_FORM)
        ));
        items.add(basedataColumnKey + "." + bdNameProp);
        display.add(disPlayName);
        desc.add(String.format(ResManager.loadKDString("%s，支持录入名称", "MetadataServiceImpl_24", BOS_MSERVICE_FORM),
                isMulBasedata ? ResManager.loadKDString("多个基础资料用逗号分隔", "MetadataServiceImpl_22", BOS_MSERVICE_FORM) :
                        ResManager.loadKDString("基础资料", "MetadataServiceImpl_23", BOS_MSERVICE_FORM)
        ));
    }


    /**
     * 设置多类别基础资料默认导出的导入属性
     */
    private void setItemClassProps(String propName,String basedataColumnName,List<String> items ,List<String> display,List<String> desc){
        // Item-class fields have no single referenced type here, so the literal number and name
        // keys and the shared code/name captions are used.
        String bdNumProp = NUMBER;
        String bdNameProp = "name";
        String disPlayNumber = basedataColumnName + "."+ResManager.loadKDString("编码", "MetadataServiceImpl_20", BOS_MSERVICE_FORM);
        String disPlayName = basedataColumnName + "." + ResManager.loadKDString("名称", "MetadataServiceImpl_19", BOS_MSERVICE_FORM);

        items.add(propName + "." + bdNumProp);
        display.add(disPlayNumber);
        desc.add(ResManager.loadKDString("多类别基础资料，支持录入编码", "MetadataServiceImpl_31", BOS_MSERVICE_FORM));
        items.add(propName + "." + bdNameProp);
        display.add(disPlayName);
        desc.add(ResManager.loadKDString("多类别基础资料，支持录入名称", "MetadataServiceImpl_32", BOS_MSERVICE_FORM));

    }

    /**
     * 大字段列处理
     */
    private void prepareLargeTextProps(List<String> props, List<String> propDisplayNames, IDataEntityProperty prop, String propName) {
        // The companion column is the sibling property named propName plus _tag. If the parent has
        // no such property, getDisplayName yields an empty caption.
        props.add(propName);
        propDisplayNames.add(getDisplayName(prop));
        props.add(propName + "_tag");
        propDisplayNames.add(getDisplayName(prop.getParent().getProperties().get(propName + "_tag")));
    }


    /**
     * 根据配置解析基础资料的导出导入属性列
     */
    private void prepareBasedataProps(List<String> props, List<String> dataKeyProps, List<String> propDisplayNames, DynamicObject templateRow, IDataEntityProperty prop, String currLang) {

        // importprop holds one key and exportprop a comma-separated list; either may be null.
        String imptPropName = templateRow.getString("importprop");
        String exptProp = templateRow.getString("exportprop");
        //处理多类别基础资料
        if (prop instanceof ItemClassProp) {
            // Item-class fields take their own path and skip the referenced-type lookup below.
            prepareItemClassProps(props, dataKeyProps, propDisplayNames, imptPropName, exptProp, currLang);
            return;
        }

        BasedataEntityType refPropType = (BasedataEntityType) ((IBasedataField) prop).getComplexType();
        // The template keys number and name are swapped for the referenced type's real number or
        // name property; a row without importprop (export only) keeps it empty.
        switch (imptPropName == null ? "" : imptPropName) {
            case NUMBER:
                if (!imptPropName.equals(refPropType.getNumberProperty())) imptPropName = refPropType.getNumberProperty();
                break;
            case "name":
                if (!imptPropName.equals(refPropType.getNameProperty())) imptPropName = refPropType.getNameProperty();
                break;
        }

        DataEntityPropertyCollection properties = refPropType.getProperties();


        // The lookup happens before the blank check, and a blank import key adds no column. A key
        // missing from the type is still added, captioned with the key itself.
        IDataEntityProperty refprop = properties.get(imptPropName);
        if (StringUtils.isNotBlank(imptPropName)) {
            props.add(imptPropName);
            // Multi-language sub-properties read their data through the current language, giving
            // keys such as name followed by a dot and the language code.
            dataKeyProps.add(refprop instanceof MuliLangTextProp ? imptPropName + "." + currLang : imptPropName);
            propDisplayNames.add(refprop != null ? getDisplayName(refprop) : imptPropName);
        }
        // Each export key missing from the referenced type is mapped to the type's real name or
        // number property when it is name or number. Keys already present, including the import
        // key, are skipped. Example: importprop number and exportprop "number,name" give props
        // [number, name].
        for (String p : exptProp != null ? exptProp.split(",") : new String[0]) {
            if (StringUtils.isNotBlank(p)) {
                refprop = properties.get(p);
                if (refprop == null) {

                    if ("name".equals(p) && refPropType.getNameProperty() != null)
                        p = refPropType.getNameProperty();
                    else if (NUMBER.equals(p) && refPropType.getNumberProperty() != null)
                        p = refPropType.getNumberProperty();
                    refprop = properties.get(p);
                }
                if (!props.contains(p)) {
                    props.add(p);
                    dataKeyProps.add(refprop instanceof MuliLangTextProp ? p + "." + currLang : p);
                    propDisplayNames.add(refprop != null ? getDisplayName(refprop) : p);
                }
            }
        }

    }

    /**
     * 根据配置，获取多类别基础资料的导出导入字段
     */
    private void prepareItemClassProps(List<String> props, List<String> dataKeyProps, List<String> propDisplayNames,String imptPropName,String exptProp,String currLang){
        // The import key is always captioned with the code label, and only a key equal to name
        // gets the language suffix in its data key.
        if(StringUtils.isNotEmpty(imptPropName)){
            props.add(imptPropName);
            dataKeyProps.add("name".equals(imptPropName) ? imptPropName + "." + currLang : imptPropName);
            propDisplayNames.add(this.kdCode);
        }
        for (String p : exptProp != null ? exptProp.split(",") : new String[0]) {
            if (StringUtils.isNotBlank(p)) {

                // Duplicates, including the import key, are skipped. Export captions are the name
                // label for name and the code label for every other key.
                if (!props.contains(p)) {
                    props.add(p);
                    dataKeyProps.add("name".equals(p) ? p + "." + currLang : p);
                    propDisplayNames.add("name".equals(p) ? this.kdName:this.kdCode);
                }
            }
        }    }

    /**
     * 通过基础资料类型获取基础资料编码属性
     */
    private String getBasedataNumberProp(IBasedataField prop) {
        // Assumes the field's complex type is a basedata type; the property key it returns is used
        // both as a column key and for caption lookup.
        BasedataEntityType entityType = (BasedataEntityType) prop.getComplexType();
        return entityType.getNumberProperty();
    }

    /**
     * 通过基础资料类型获取基础资料名称属性
     */
    private String getBasedataNameProp(IBasedataField prop) {
        BasedataEntityType entityType = (BasedataEntityType) prop.getComplexType();
        return entityType.getNameProperty();
    }

    /**
     * 判断某个属性是否需要导出
     */
    private boolean isFieldExportable(IDataEntityProperty prop, boolean isForImport) {
        // The flag checked depends on the mode: importability when importing, exportability when
        // exporting.
        return isForImport ? ((IFieldHandle) prop).isImportable() : ((IFieldHandle) prop).isExportable();
    }

    /**
     * 判断某个属性是否可以获取对应的控制字段的可见性如果控制字段在单据上没有对应属性，则以见上级属性
     *  1.当entityType为父类型时，传的参数作为上级属性至上级上查询
     */
    private boolean isControlFieldExportable(IDataEntityType entityType,String propName, boolean isForImport) {
        //如果未传控制字段，则默认可以
        if(StringUtils.isNotBlank(propName)) {
            // Running out of parent types without finding the control field makes the dependent
            // field unusable.
            if (entityType == null) {
                return false;
            }
            IFieldHandle prop = (IFieldHandle) entityType.getProperties().get(propName);
            // A control field missing on this type is searched for on the parent types in turn.
            if (prop == null) {
                //没有在当前实体上找到对应控制字段，则向上获取
                return isControlFieldExportable(entityType.getParent(), propName, isForImport);
            }

            return isForImport ? prop.isImportable() : prop.isExportable();
        }else{
            // No control field configured means no restriction.
            return true;
        }
    }

    /**
     * Produces the caption suffix: a dot plus the sub-property's display name, or a dot plus the
     * raw key when the referenced type lacks that property.
     */
    private String appendName(IBasedataField prop, String propName) {
        BasedataEntityType entityType = (BasedataEntityType) prop.getComplexType();
        IDataEntityProperty bdProp = entityType.getProperty(propName);
        if(entityType.getProperty(propName)!=null)
            return "." + bdProp.getDisplayName();
        else
            return "." + propName;
    }


    /**
     * Maps number and name to the localized code and name captions; any other key is returned
     * unchanged.
     */
    private String codeToName(String code) {
        String columnName = code;
        if (NUMBER.equals(code)) {
            columnName = kdCode;
        } else if ("name".equals(code)) {
            columnName = kdName;
        }
        return columnName;
    }

    /**
     * Falls back to the property name when the caption is blank, and returns an empty string for a
     * null property.
     */
    private String getDisplayName(IDataEntityProperty prop) {
        if (prop == null) {
            return "";
        }
        LocaleString displayName = prop.getDisplayName();
        if (StringUtils.isBlank(displayName)) {
            return prop.getName();
        }
        return displayName.toString();
    }

}
