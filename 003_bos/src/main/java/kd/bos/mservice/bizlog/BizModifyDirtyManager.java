/*
 * Builds a change log for each record in a batch of saved, created or deleted business objects,
 * limited to the fields that enabled rules mark as monitored for that entity. init clears all
 * state, parses the rules into _monitorFields and, when any exist, walks each record. For each
 * record it loads the stored copy from cache, compares the main fields, then recurses into entry
 * collections, matching rows by primary key. Each result is an EntityModifyInfo keyed by the
 * record's primary key string, stored with its text form, JSON form and +/- flag. The getters only
 * read those maps, so init must run first.
 */
package kd.bos.mservice.bizlog;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.exception.ORMArgInvalidException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IEntryType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.log.api.EntityModifyInfo;
import kd.bos.log.api.FieldModifyInfo;
import kd.bos.log.api.IBizModifyDirtyManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.inte.InteServiceHelper;

public class BizModifyDirtyManager implements IBizModifyDirtyManager {

    private static Log log = LogFactory.getLog(BizModifyDirtyManager.class);

    private MainEntityType _mainEntityType;
    /**
     * Batch handed to init; build walks it, and getMonitorRule reads the entity name from its
     * first element.
     */
    private DynamicObject _successObjs[];

    protected Map<String, String[]> _modifyFields = new HashMap<>();
    /**
     * Monitored field keys parsed from the rules: either a plain main-entity key or an
     * entry-prefixed key such as entry.field. getMonitorFields fills it, and
     * parseDirtyPropByMonitor and isEntryInMonitor read it, so it must be set before build runs.
     */
    protected String[] _monitorFields = null;

    //存放修改内容的map
    private Map<String, Tuple<String, String>> _modifyContent = new HashMap<>();

    //监控实体信息Map<主键ID，修改信息>
    private Map<String, EntityModifyInfo> _modifyInfos = new HashMap<>();
    //存放修改类型
    private Map<String, String> _modifyFlag = new HashMap<>();
    //操作
    private String _operate;
    /**
     * 日期格式化处理-附带处理数据中心格式化
     */
    private FormatObject _format;

    /**
     * Entry point. It records the batch and the operation, rebuilds every result map, and computes
     * all change logs at once. The getters below only return what this call stored.
     */
    public void init(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType dynamicObjectType, DynamicObject[] successObjs,
                     String operate) {

        this._mainEntityType = (MainEntityType)dynamicObjectType;
        this._successObjs = successObjs;
        this._operate = operate;
        //首先初始化，在业务类型中请空（随着主实体类名变化）
        this._modifyFields = new HashMap<>();
        this._monitorFields = null;
        this._modifyContent = new HashMap<>();
        this._modifyInfos = new HashMap<>();
        this._modifyFlag = new HashMap<>();
        try{

            String[] monitorFields = this.getMonitorFields();
            //如果根据实体id编码获取到的将要监控的字段为空，则不做任何处理
            if(monitorFields.length>0){
                // The user's format is needed only for formatting values, so it is loaded only
                // when some field is monitored. The request's user id must parse as a long; if it
                // does not, the exception is caught below.
                _format = InteServiceHelper.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));
                //构建日志
                this.build();
            }
        }catch (Exception e){
            // Any failure here, whether loading rules, the format or building, is logged at info
            // and swallowed. The maps then keep whatever was stored before the failure, and
            // lookups for other keys return empty or null.
            log.info(e.getMessage(), e);
        }

    }

    /**
     * Looks up the change info stored for this primary key string and returns its modified-field
     * list as an array. An unknown key, a null list or an empty list all give an empty array,
     * never null.
     */
    public String[] getModifyFieldsFullNameInMonitor(String pkValue) {
        EntityModifyInfo info = _modifyInfos.get(pkValue);
        if(info == null) {
            return new String[0];
        }
        List<String> modifyFields = info.getModifyFields();
        if(modifyFields == null || modifyFields.size() == 0) {
            return new String[0];
        }
        return modifyFields.toArray(new String[0]);
    }


    /**
     * Each rule string is split on commas, and element 0 is skipped. From each later element it
     * keeps the text after the last "(" and before the final character. For example
     * "x,Label(fieldA),Qty(entry.qty)" yields fieldA and entry.qty. The set removes duplicates
     * across rules.
     */
    private String[] getMonitorFields(){
        List<String> ruleFields = this.getMonitorRule();
        Set<String> set = new HashSet<>(16);
        for (String ruleField : ruleFields) {
            String[] oldArr = ruleField.split(",");
            for (int i = 1; i < oldArr.length; i++) {
                set.add(oldArr[i].substring(oldArr[i].lastIndexOf("(") + 1, oldArr[i].length() - 1));
            }
        }
        // The array's order follows the HashSet and is not fixed. Callers that need field order
        // get it from the ordinal sort in parseDirtyProp.
        String[] array = new String[set.size()];
        set.toArray(array);
        this._monitorFields = array;
        return _monitorFields;
    }
    public Tuple<String,String> getModifyContent(String pkValue){
        return _modifyContent.get(pkValue);
    }
    public EntityModifyInfo getEntityModifyInfo(String pkValue){
        return _modifyInfos.get(pkValue);
    }

    @Override
    public String getModifyFlag(String pkValue) {
        // A missing key, or a null flag stored by buildContent, comes back as an empty string.
        String r = _modifyFlag.get(pkValue);
        if (r == null){
            r = "";
        }
        return r;
    }

    /**
     * Processes each record with a non-null primary key. A record's mode follows the operation
     * name and its database state: delete when the operation is "delete", new when it was not
     * loaded from the database, and update otherwise.
     */
    private void build() {
        if(this._successObjs == null || this._successObjs.length == 0) {
            return;
        }
        for(DynamicObject mainObj : this._successObjs) {
            Object pkValObj = mainObj.getPkValue();
            if(pkValObj == null) {
                continue;
            }
            String pkValStr = pkValObj.toString();

            //本次保存主对象
            boolean isDelete_MainObj = this.isDeleteOperate();
            boolean isNew_MainObj = !mainObj.getDataEntityState().getFromDatabase() && !isDelete_MainObj;

            // New records have no stored copy, so oldMainObj stays null for them. Delete loads the
            // cached copy by entity name, while update loads it by the record's own type, and that
            // copy is the baseline for old values.
            DynamicObject cacheObj = null;
            if(isDelete_MainObj) {
                cacheObj = BusinessDataServiceHelper.loadSingleFromCache(pkValObj, this._mainEntityType.getName());
            } else if(!isNew_MainObj) {
                cacheObj = BusinessDataServiceHelper.loadSingleFromCache(pkValObj, mainObj.getDynamicObjectType());
            }

            EntityModifyInfo info = buildMainEntry(mainObj, cacheObj, isDelete_MainObj, isNew_MainObj);
            this.buildContent(pkValStr, info);
        }
    }

    /**
     * Stores one record's result under its primary key string. A null info is ignored, so nothing
     * is stored for that key.
     */
    public void buildContent(String pkValStr, EntityModifyInfo info){
        if(info!= null) {
            // Jackson serializes the whole info tree. If that fails, only a debug message is
            // logged and the JSON half of the tuple stays null, while the text form and the info
            // are still stored.
            ObjectMapper mapper = new ObjectMapper();
            String modifyContentStr=null ;
            try {
                modifyContentStr = mapper.writeValueAsString(info);
            } catch (IOException e) {
                //could not serializable
                log.debug(e.getMessage());
            }
            // For updates buildMainEntry sets no flag on the main info, so this may store null,
            // which getModifyFlag turns into an empty string.
            this._modifyFlag.put(pkValStr, info.getFlag());
            this._modifyContent.put(pkValStr, new Tuple<String, String>(info.toString(), modifyContentStr));
            this._modifyInfos.put(pkValStr, info);
        }
    }


    /**
     * 比较主实体的变更内容
     * @param mainObj
     * @param oldMainObj
     * @param isDelete_MainObj
     * @param isNew_MainObj
     * @return
     */
    private EntityModifyInfo buildMainEntry(DynamicObject mainObj, DynamicObject oldMainObj,
                                     boolean isDelete_MainObj, boolean isNew_MainObj) {
        // Compares one main record with its stored copy. It first adds the monitored main fields,
        // then multi-select base data collections, then entry rows through buildSubEntry. The
        // result is never null, even when nothing changed.
        IDataEntityType mainEntityType = mainObj.getDataEntityType();
        String pkValueStr = mainObj.getPkValue().toString();

        List<IDataEntityProperty> maimDirtyProps = new ArrayList<>();
        // Exactly one of delete, new and update holds, and update is the only mode that looks for
        // entry rows removed from the stored copy.
        boolean isUpdate_MainObj = !isDelete_MainObj && !isNew_MainObj;
        EntityModifyInfo mainModifyInfo = new EntityModifyInfo();
        mainModifyInfo.setKeyID(pkValueStr);
        String billNo = this.getBillNo(mainObj);
        if (!StringUtils.isBlank(billNo)){
            mainModifyInfo.setCaption(billNo);
        }

        if(isDelete_MainObj) {
            // For a delete, every monitored field is read from the stored copy. Because isDelete
            // is true, buildFieldModifyInfo leaves each new value null, so the log shows old
            // values only.
            parseDirtyProp(oldMainObj, maimDirtyProps, null, false);
            for(IDataEntityProperty maimDirtyProp : maimDirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(mainObj, oldMainObj, maimDirtyProp, isDelete_MainObj);
                mainModifyInfo.addField(maimDirtyProp.getName(), fieldModifyInfo);
            }
            //更新状态
            mainModifyInfo.setFlag("-");
        } else if(isNew_MainObj){
            // For a new record, every monitored field is listed with its current value. oldMainObj
            // is null here, so old values are null.
            parseDirtyProp(mainObj, maimDirtyProps, null, false);
            for(IDataEntityProperty maimDirtyProp : maimDirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(mainObj, oldMainObj, maimDirtyProp, isDelete_MainObj);
                mainModifyInfo.addField(maimDirtyProp.getName(), fieldModifyInfo);
            }
            mainModifyInfo.setFlag("+");
        } else {
            // For an update, only monitored fields that the entity state reports as
            // business-changed are listed. Old values come from the cached copy, and no flag is
            // set.
            parseDirtyProp(mainObj, maimDirtyProps, null, true);
            for(IDataEntityProperty maimDirtyProp : maimDirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(mainObj, oldMainObj, maimDirtyProp, isDelete_MainObj);
                mainModifyInfo.addField(maimDirtyProp.getName(), fieldModifyInfo);
            }
        }

        // In delete mode the collections are read from the stored copy, so the type must match
        // that copy rather than the record passed in.
        if(isDelete_MainObj) {
            mainEntityType = oldMainObj.getDataEntityType();
        }
        for (ICollectionProperty subEntryProperty : mainEntityType.getProperties().getCollectionProperties(false)) {
            String subEntryName = subEntryProperty.getName().toLowerCase();

            //F7多选基础资料字段，集合,当父对象为删除状态，需要获取子对象的标识/名称组成逗号分隔符显示
            if (subEntryProperty instanceof DynamicLocaleProperty) {
                continue;
            } else if (subEntryProperty instanceof MulBasedataProp) {
                MulBasedataProp mulbdProp = (MulBasedataProp) subEntryProperty;

                if (isDelete_MainObj){
                    DynamicObjectCollection mulSelObjs = (DynamicObjectCollection) subEntryProperty.getValueFast(oldMainObj);
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    if (!StringUtils.isBlank(mulBasedataPropValue)) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(null,
                                mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        mainModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                } else if( isNew_MainObj){
                    DynamicObjectCollection mulSelObjs = (DynamicObjectCollection) subEntryProperty.getValueFast(mainObj);
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    if (!StringUtils.isBlank(mulBasedataPropValue)) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(null,
                                mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        mainModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                } else {
                    DynamicObjectCollection mulSelObjs = (DynamicObjectCollection) subEntryProperty.getValueFast(mainObj);
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    DynamicObjectCollection mulSelObjs_Old = (DynamicObjectCollection) subEntryProperty.getValueFast(oldMainObj);
                    String mulBasedataPropValue_Old = this.getMulBasedataPropValue(mulSelObjs_Old, mulbdProp);
                    // A change is recorded when either side is non-blank and the two joined
                    // strings differ. For example, old "A,B" and new "A" is logged, while "" on
                    // both sides is not. The comparison is of text, so a different order of the
                    // same items also counts as a change.
                    if ((!StringUtils.isBlank(mulBasedataPropValue) && !mulBasedataPropValue.equals(mulBasedataPropValue_Old))|| (!StringUtils.isBlank(mulBasedataPropValue_Old) && !mulBasedataPropValue_Old.equals(mulBasedataPropValue))) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(mulBasedataPropValue_Old, mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        mainModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                }

                //主实体为删除状态
            } else if(isDelete_MainObj) {

                // For a deleted record, every row of every entry collection is processed as a
                // deleted row, with no isEntryInMonitor check at this level. Which fields appear
                // is still limited by parseDirtyProp.
                DynamicObjectCollection oldSubObjs = oldMainObj != null ? (DynamicObjectCollection)subEntryProperty.getValueFast(oldMainObj) : null;
                if(oldSubObjs != null) {
                    for(int index = 0; index < oldSubObjs.size(); index++) {

                        int i = index;
                        DynamicObject oldSubObj = oldSubObjs.get(index);
                        EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, false, true, subEntryProperty, index, null, oldSubObj, subEntryProperty.getName());

                        if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                            mainModifyInfo.addChild(subEntryName, subModifyInfo);
                        }
                    }
                }
                //子实体不在监控内容中：则不处理
            } else if(!isEntryInMonitor(subEntryName)) {
                continue;

            } else {

                // For new and updated records, only entry collections named by a monitored key
                // reach this point. Each current row is compared with the stored row that has the
                // same primary key, and rows without a primary key are skipped.
                DynamicObjectCollection subObjs = (DynamicObjectCollection)subEntryProperty.getValueFast(mainObj);
                DynamicObjectCollection oldSubObjs = oldMainObj != null ? (DynamicObjectCollection)subEntryProperty.getValueFast(oldMainObj) : null;

                if (subObjs != null) {

                    for(int index = 0; index < subObjs.size(); index++) {
                        int i = index;

                        DynamicObject subObj = subObjs.get(index);
                        Object subObjPkValue = subObj.getPkValue();
                        if(subObjPkValue == null) {
                            continue;
                        }

                        //若主单对象状态=修改状态，且包含分录主键，说明是改行；若不包含则说明为新增行，所以此处新增pk值判断
                        DynamicObject oldSubObj = null;
                        // A row counts as new when there is no stored collection or no stored row
                        // shares its primary key. Otherwise the matching stored row becomes its
                        // baseline.
                        boolean isNewRow = (oldSubObjs == null || !oldSubObjs.stream().anyMatch(y ->y.getPkValue().equals(subObjPkValue)));
                        if(!isNewRow) {
                            oldSubObj = oldSubObjs.stream().filter(o->o.getPkValue().equals(subObjPkValue)).findFirst().get();
                        }

                        EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, isNewRow, false, subEntryProperty, index, subObj, oldSubObj, subEntryProperty.getName());

                        if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                            mainModifyInfo.addChild(subEntryName, subModifyInfo);
                        }
                    }
                }


                //存在被删除的行
                if (!isUpdate_MainObj || oldSubObjs == null || _monitorFields == null) {
                        continue;
                }

                // Stored rows whose primary key no longer appears among the current rows are
                // logged as deleted. Their position in the stored collection is passed so that the
                // caption can fall back to it.
                List<DynamicObject> deletedSubObjs = oldSubObjs.stream().filter(s -> !subObjs.stream().anyMatch(y ->y.getPkValue().equals(s.getPkValue()))).collect(Collectors.toList());
                if(deletedSubObjs != null) {
                    for(DynamicObject deletedSubObj : deletedSubObjs) {
                        EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, false, true, subEntryProperty,oldSubObjs.indexOf(deletedSubObj), null, deletedSubObj, subEntryProperty.getName());
                        if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                            mainModifyInfo.addChild(subEntryName, subModifyInfo);
                        }
                    }
                }
            }
        }

        return mainModifyInfo;
    }

    /**
     * Builds the change info for one entry row and recurses into that row's own collections.
     * Callers always pass at least one of obj (the current row) and oldObj (the stored row). The
     * path argument grows as parent.child on each recursion.
     */
    private EntityModifyInfo buildSubEntry(boolean isDelete_MainObj, boolean isNew_MainObj, boolean isNewRow,
                                         boolean isDeleteRow, ICollectionProperty collectionProperty,
                                         int indexOfEntry, DynamicObject obj, DynamicObject oldObj, String parentPropertyPath) {
        Object newRowPkValue = obj != null ? obj.getPkValue() : null;
        Object oldRowPkValue = oldObj != null ? oldObj.getPkValue() : null;
        // The current row's key is preferred, and deleted rows fall back to the stored row's key.
        // A blank key returns null, and callers drop null results.
        String pkValueStr = newRowPkValue != null ? newRowPkValue.toString() : oldRowPkValue.toString();
        if(StringUtils.isBlank(pkValueStr)) {
            return null;
        }

        String entryDisplayName = collectionProperty.getDisplayName().getLocaleValue();
        DynamicObjectType subObjectType = obj != null ? obj.getDynamicObjectType() : oldObj.getDynamicObjectType();

        // The caption defaults to the 1-based position, so index 2 gives "3". If the row type has
        // a sequence property with a non-null value, that value replaces it. The caption is then
        // the entry's display name, a dot and this number.
        String seqStr = "" +  (indexOfEntry + 1);
        if(subObjectType instanceof IEntryType) {
            IDataEntityProperty entrySeq = ((IEntryType)subObjectType).getSeqProperty();
            if(entrySeq != null) {
                try {
                    // The sequence is read from the current row when present, otherwise from the
                    // stored row. An ORMArgInvalidException is logged at debug, and the
                    // position-based number is kept.
                    Object seqVal = entrySeq.getValue(obj != null ? obj : oldObj);
                    if(seqVal != null) {
                        seqStr = seqVal.toString();
                    }
                } catch (ORMArgInvalidException e) {
                    log.debug(e.getMessage());
                }
            }
        }

        //分录名称.序号
        String caption = entryDisplayName + "." +seqStr;

        EntityModifyInfo entityModifyInfo = new EntityModifyInfo(pkValueStr,caption);
        List<IDataEntityProperty> dirtyProps = new ArrayList<>();


        //删除单据
        if (isDelete_MainObj) {
            //获取需要监控的字段
            this.parseDirtyProp(oldObj, dirtyProps,collectionProperty.getName(), false);
            //获取真正需要比较的字段值列表
            for(IDataEntityProperty dirtyProp : dirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(obj, oldObj, dirtyProp, isDelete_MainObj);
                entityModifyInfo.addField(dirtyProp.getName(), fieldModifyInfo);
            }
            //更新状态
            entityModifyInfo.setFlag("-");
        } else if(isNew_MainObj) {
            //新增单据的分录
            this.parseDirtyProp(obj, dirtyProps, collectionProperty.getName(), false);
            //获取新增行 的值列表
            for(IDataEntityProperty dirtyProp : dirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(obj, oldObj, dirtyProp, isDeleteRow);
                entityModifyInfo.addField(dirtyProp.getName(), fieldModifyInfo);
            }
            //新建状态
            entityModifyInfo.setFlag("+");
        } else  {
            // Within an update, a deleted row lists all monitored fields from the stored row. A
            // kept or new row lists only the monitored fields whose state shows a change.
            if(isDeleteRow) {
                this.parseDirtyProp(oldObj, dirtyProps, collectionProperty.getName(), false);
            } else {
                this.parseDirtyProp(obj, dirtyProps, collectionProperty.getName(), true);
            }
            //获取行变更 的字段值列表
            for(IDataEntityProperty dirtyProp : dirtyProps) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(obj, oldObj, dirtyProp, isDeleteRow);
                entityModifyInfo.addField(dirtyProp.getName(), fieldModifyInfo);
            }
        }

        // This sets the final flag whatever the branches above set: "-" wins for deleted rows or
        // records, then "+" for new rows or records. Rows changed in place keep no flag.
        if(isDeleteRow || isDelete_MainObj) {
            entityModifyInfo.setFlag("-");
        } else if(isNew_MainObj || isNewRow) {
            entityModifyInfo.setFlag("+");
        }

        //子实体
        if(isDelete_MainObj) {
            subObjectType = oldObj.getDynamicObjectType();
        }
        // Nested collections are handled like those on the main record, except that in delete mode
        // the isEntryInMonitor check applies here as well.
        for (ICollectionProperty subEntryProperty : subObjectType.getProperties().getCollectionProperties(false)) {
            String subEntryName = subEntryProperty.getName().toLowerCase();
            //F7多选基础资料字段
            if (subEntryProperty instanceof DynamicLocaleProperty) {
                continue;
            } else if (subEntryProperty instanceof MulBasedataProp) {
                MulBasedataProp mulbdProp = (MulBasedataProp) subEntryProperty;
                if (isDelete_MainObj){
                    DynamicObjectCollection mulSelObjs = (DynamicObjectCollection) subEntryProperty.getValueFast(oldObj);
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    if (!StringUtils.isBlank(mulBasedataPropValue)) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(null,
                                mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        entityModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                } else if( isNew_MainObj){
                    DynamicObjectCollection mulSelObjs = (DynamicObjectCollection) subEntryProperty.getValueFast(obj);
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    if (!StringUtils.isBlank(mulBasedataPropValue)) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(null,
                                mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        entityModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                } else {
                    DynamicObjectCollection mulSelObjs = obj != null ? (DynamicObjectCollection) subEntryProperty.getValueFast(obj) : null;
                    String mulBasedataPropValue = this.getMulBasedataPropValue(mulSelObjs, mulbdProp);
                    DynamicObjectCollection mulSelObjs_Old = oldObj != null ? (DynamicObjectCollection) subEntryProperty.getValueFast(oldObj) : null;
                    String mulBasedataPropValue_Old = this.getMulBasedataPropValue(mulSelObjs_Old, mulbdProp);
                    if ((!StringUtils.isBlank(mulBasedataPropValue) && !mulBasedataPropValue.equals(mulBasedataPropValue_Old))|| (!StringUtils.isBlank(mulBasedataPropValue_Old) && !mulBasedataPropValue_Old.equals(mulBasedataPropValue))) {
                        FieldModifyInfo fieldModifyInfo = new FieldModifyInfo(mulBasedataPropValue_Old, mulBasedataPropValue,subEntryProperty.getDisplayName().toString());
                        entityModifyInfo.addField(subEntryProperty.getName(), fieldModifyInfo);
                    }
                }

                //主实体为删除状态
            } else if(isDelete_MainObj) {
                if(!isEntryInMonitor(subEntryName)) {
                    continue;
                }
                DynamicObjectCollection oldSubObjs = oldObj != null ? (DynamicObjectCollection)subEntryProperty.getValueFast(oldObj) : null;
                if(oldSubObjs != null) {
                    for(int index = 0; index < oldSubObjs.size(); index++) {

                        int i = index;
                        DynamicObject oldSubObj = oldSubObjs.get(index);
                        // Nested rows of a deleted record are passed with isDeleteRow false. They
                        // still end up flagged "-" because isDelete_MainObj is true.
                        EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, false, false, subEntryProperty, index, null, oldSubObj, parentPropertyPath+"."+subEntryProperty.getName());

                        if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                            entityModifyInfo.addChild(subEntryName, subModifyInfo);
                        }
                    }
                }
            } else {
                if(!isEntryInMonitor(subEntryName)) {
                    continue;
                }
                DynamicObjectCollection subObjs = obj != null ? (DynamicObjectCollection)subEntryProperty.getValueFast(obj) : null;
                DynamicObjectCollection oldSubObjs = oldObj != null ? (DynamicObjectCollection)subEntryProperty.getValueFast(oldObj) : null;

                for(int index = 0; subObjs != null && index < subObjs.size(); index++) {
                    int i = index;

                    DynamicObject subObj = subObjs.get(index);
                    Object subObjPkValue = subObj.getPkValue();
                    if(subObjPkValue == null) {
                        continue;
                    }

                    DynamicObject oldSubObj = null;
                    // Rows are matched by primary key just as at the top level. When the parent
                    // row is new, oldObj is null, so every nested row counts as new.
                    boolean isSubObjNewRow = (oldSubObjs == null || !oldSubObjs.stream().anyMatch(y ->y.getPkValue().equals(subObjPkValue)));
                    if(!isSubObjNewRow) {
                        oldSubObj = oldSubObjs.stream().filter(o->o.getPkValue().equals(subObjPkValue)).findFirst().get();
                    }

                    EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, isSubObjNewRow, false, subEntryProperty, index, subObj, oldSubObj, parentPropertyPath+"."+subEntryProperty.getName());

                    if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                        entityModifyInfo.addChild(subEntryName, subModifyInfo);
                    }
                }

                //修改状态，处理子实体内被删除的分录行
                if(isNew_MainObj || oldSubObjs == null) {
                    continue;
                }
                // If the current row has no collection at all, every stored nested row is treated
                // as deleted.
                List<DynamicObject> deletedSubObjs = oldSubObjs.stream().filter(s -> subObjs == null || !subObjs.stream().anyMatch(y ->y.getPkValue().equals(s.getPkValue()))).collect(Collectors.toList());
                if(deletedSubObjs != null) {
                    for(DynamicObject deletedSubObj : deletedSubObjs) {
                        EntityModifyInfo subModifyInfo = this.buildSubEntry(isDelete_MainObj, isNew_MainObj, false, true, subEntryProperty, oldSubObjs.indexOf(deletedSubObj), null, deletedSubObj, parentPropertyPath+"."+subEntryProperty.getName());
                        if(subModifyInfo != null && !subModifyInfo.isEmpty()) {
                            entityModifyInfo.addChild(subEntryName, subModifyInfo);
                        }
                    }
                }
            }
        }

        return entityModifyInfo;
    }


    /**
     * Builds one field's entry with its display name, falling back to the property key when the
     * name is null. The new value is taken only when obj exists and isDelete is false, and the old
     * value only when oldObj exists.
     */
    private FieldModifyInfo buildFieldModifyInfo(DynamicObject obj, DynamicObject oldObj, IDataEntityProperty property, boolean isDelete) {
        LocaleString name = property.getDisplayName();
        String displayName = null;
        if (name != null){
            displayName = name.toString();
        }else {
            displayName = property.getName();
        }
        String newValue = null;
        if(obj != null && !isDelete) {
            newValue = getPropertyValue(obj, property);
        }

        String oldValue = null;
        if(oldObj != null) {
            oldValue = getPropertyValue(oldObj, property);
        }


        return new FieldModifyInfo(oldValue, newValue,displayName);
    }

    /**
     * 获取变更的需要监控的字段集合
     * entityPropName 分录的属性名，为空则是主实体
     */
    private void parseDirtyProp(DynamicObject obj, List<IDataEntityProperty> dirtyProps, String entityPropName, boolean isUpdate) {

        // Fills dirtyProps with the properties to log for one object. When isUpdate is false that
        // means every monitored property; when it is true, only those that are both monitored and
        // business-changed. Either way the list ends sorted by ordinal.
        List<IDataEntityProperty> monitorProps = new ArrayList<>();
        parseDirtyPropByMonitor(obj, monitorProps , entityPropName);
        if(monitorProps.size() == 0) {
            return;
        }

        if(isUpdate) {
            List<IDataEntityProperty> dirtyStateProps = new ArrayList<>();
            parseDirtyPropByState(obj, dirtyStateProps, entityPropName);
            if(dirtyStateProps.size() == 0) {
                return;
            }

            for(IDataEntityProperty dirtyStateProp : dirtyStateProps) {
                if(!monitorProps.contains(dirtyStateProp)) {
                    continue;
                }

                dirtyProps.add(dirtyStateProp);
            }
        } else {
            dirtyProps.addAll(monitorProps);
        }

        // The ordinal sort lets the log follow the entity's own field order instead of the
        // unordered monitor array.
        dirtyProps.sort((m1, m2) -> {
            return Integer.compare(m1.getOrdinal(), m2.getOrdinal());
        });
    }


    private void parseDirtyPropByMonitor(DynamicObject obj, List<IDataEntityProperty> dirtyProps, String entityPropName ) {
        if (_monitorFields == null || _monitorFields.length == 0) {
            return;
        }

        DataEntityPropertyCollection properties = obj.getDataEntityType().getProperties();
        for(String monitorField : _monitorFields) {

            //主实体时跳过带分录前缀的字段；分录时去掉分录前缀
            String theField = monitorField;
            // On the main record, keys with a dot after the first character belong to entries and
            // are skipped. For example "entry.qty" is skipped, while "billno" is looked up.
            if(entityPropName == null && monitorField.indexOf('.') > 0) {
                continue;
            } else if(entityPropName != null) {
                // For an entry, its prefix is removed, so with entityPropName "entry" the key
                // "entry.qty" becomes "qty". Keys with another prefix stay unchanged and are added
                // only if the type's property collection returns a match for them.
                theField = theField.replace(entityPropName + ".", "");
            }

            IDataEntityProperty prop = properties.get(theField);
            if(prop != null) {
                dirtyProps.add(prop);
            }
        }
    }


    /**
     * Collects the properties that the object's state reports as business-changed. An id column is
     * mapped back to the base data field it belongs to, so that it can match the monitored field.
     */
    private void parseDirtyPropByState(DynamicObject obj, List<IDataEntityProperty> dirtyProps, String entityPropName ) {
        for(IDataEntityProperty property : obj.getDataEntityState().getBizChangedProperties()) {
            IDataEntityProperty realProperty = property;
            // A primary key column named like "customer_id" is replaced with the sibling property
            // "customer" when one exists, and otherwise kept as it is.
            if(property instanceof PKFieldProp && property.getName().endsWith("_id")) {
                String bdPropName = property.getName().substring(0, property.getName().length() - 3);
                realProperty = property.getParent().getProperties().get(bdPropName);
                if(realProperty == null) {
                    realProperty = property;
                }
            }

            dirtyProps.add(realProperty);
        }
    }


    /**
     * 获取需要监控的的配置
     * @return
     */
    private List<String> getMonitorRule(){

        // The business object name is taken from the first record, so the whole batch is assumed
        // to share one entity type.
        Object pkValue = _successObjs[0].getDataEntityType().getName();
        // Only rules whose bizobj equals that name and whose enable flag equals '1' are loaded.
        // Each rule contributes its raw modifyfields text, which getMonitorFields parses.
        Map<Object, DynamicObject> rulesMap = BusinessDataServiceHelper.loadFromCache("al_rule_setting", "modifyfields",
                new QFilter[] { new QFilter("bizobj", "=", pkValue), new QFilter("enable", "=", '1') });

        if(rulesMap.size() == 0) {
            return new ArrayList<String>();
        }
        return  rulesMap.values().stream().map(v -> {
            return v.get("modifyfields").toString();
        }).collect(Collectors.toList());
    }


    /**
     * Returns true when any monitored key starts with the collection name, ignoring case. For
     * example "entry" matches "entry.qty", and it also matches any other key that merely begins
     * with those letters.
     */
    private boolean isEntryInMonitor(String entryPropertyName) {
        if ( _monitorFields == null || _monitorFields.length == 0 || entryPropertyName == null) {
            return false;
        }

        for(String monitorField : _monitorFields) {
            if(monitorField.toLowerCase().startsWith(entryPropertyName.toLowerCase())) {
                return true;
            }
        }

        return false;
    }


    /**
     * 获取不同类型属性的显示值
     *
     * @param dynamicObject
     * @param dynamicProperty
     * @return
     */
    private String getPropertyValue(DynamicObject dynamicObject, IDataEntityProperty dynamicProperty) {
        // Turns a property's value into display text. Simple field types go through list column
        // formatting with the user's format. Base data fields show the referenced object's name,
        // and flex fields join their aliases. Any other property type gives null.
        if (dynamicProperty instanceof DynamicSimpleProperty) {// 简单属性

            if(dynamicProperty instanceof IFieldHandle) {
                try {

                    // A time field uses its base display value directly and skips the column
                    // formatter.
                    if(dynamicProperty instanceof TimeProp) {
                        TimeProp timeProp = (TimeProp)dynamicProperty;
                        Object timePropObj = timeProp.getBasePropDisplayValue(dynamicObject);
                        return timePropObj != null ? timePropObj.toString() : null;
                    } else {
                        //日期格式化处理-数据中心格式化设置
                        try{
                            IFieldHandle fldHandle = (IFieldHandle)dynamicProperty;
                            // A list column is built for this property so that its value is
                            // formatted with the user format held in _format. Format type 2 is set
                            // on the column before reading.
                            ListField listField = new ListField(dynamicProperty.getName());
                            listField.setSrcFieldProp(dynamicProperty);
                            listField.setFieldProp(dynamicProperty);
                            AbstractColumnDesc listColumnDesc =fldHandle.getListColumnDesc(listField);
                            listColumnDesc.setUserFormat(this._format);
                            listColumnDesc.setFormaType(2);
                            Object valueObj = listColumnDesc.getValue(dynamicObject);
                            // When the column returns an array, only its first element is used. An
                            // empty array falls through, and its own toString is returned.
                            if(valueObj instanceof Object[]){
                                Object[] val = (Object[]) valueObj;
                                if(val != null && val.length > 0){
                                    Object o = val[0];
                                    return o != null ? o.toString() : null;
                                }
                            }
                            return valueObj != null ? valueObj.toString() : null;

                        } catch (Exception e1){
                            // If column formatting throws, the field's base display value is used
                            // instead. If that also throws, the outer catch returns the raw string
                            // value.
                            IFieldHandle fldHandle = (IFieldHandle)dynamicProperty;
                            Object dispValueObj = fldHandle.getBasePropDisplayValue(dynamicObject);
                            return dispValueObj != null ? dispValueObj.toString() : null;
                        }
                    }
                } catch(Exception e) {
                    return dynamicObject.getString(dynamicProperty.getName());

                }
            } else {
                return dynamicObject.getString(dynamicProperty.getName());
            }

        } else if (dynamicProperty instanceof DynamicComplexProperty) {// 基础资料属性
            DynamicObject obj = null;
            try {
                if (dynamicProperty instanceof FlexProp) {
                    // 辅助属性-下拉列表
                    List<Map<String, Object>> flexValues = (List) FlexValueFormatUtils.getListDisplayValue(dynamicObject, (FlexProp) dynamicProperty, ((FlexProp) dynamicProperty).getBasePropertyKey());
                    List<String> displayValues = new ArrayList<>();
                    for (Map<String, Object> item : flexValues) {
                        String alias = (String) item.get("alias");
                        if (StringUtils.isNotBlank(alias)) displayValues.add(alias);
                    }
                    return String.join("; ", displayValues);
                } else {
                    obj = dynamicObject.getDynamicObject(dynamicProperty);
                    // For other base data references, the referenced object's "name" is shown, and
                    // no reference gives null. Any exception in this branch also gives null.
                    return Optional.ofNullable(obj).map(s -> s.getString("name")).orElse(null);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * 获取MulBasedataProp类型属性值集合
     *
     * @param mulSelObjs
     * @param mulbdProp
     * @return
     */
    private String getMulBasedataPropValue(DynamicObjectCollection mulSelObjs, MulBasedataProp mulbdProp){
        // Joins the display property of each selected base data object with commas, skipping null
        // or blank values. For example, displays "A", "" and "C" give "A,C". A null or empty
        // collection, or a null property, gives "".
        if (mulSelObjs!=null && mulSelObjs.size()!=0 && mulbdProp != null){
            String mulBasedataPropValue = "";
            StringBuilder sb = new StringBuilder();
            for (final DynamicObject mulSelObj : mulSelObjs) {
                IComplexProperty refBaseProp = mulbdProp.getRefBaseProp();
                DynamicObject refBaseObj = (DynamicObject) refBaseProp.getValue(mulSelObj);
                Object displayPropObj = refBaseObj.get(mulbdProp.getDisplayProp());
                if (displayPropObj==null){
                    continue;
                }
                String value = displayPropObj.toString();
                if (!StringUtils.isBlank(value)){
                    if (sb.length() > 0){
                        sb.append(",");
                    }
                    sb.append(value);
                }
            }
            mulBasedataPropValue = sb.toString();
            return mulBasedataPropValue;
        }
        return "";
    }

    /**
     * 是否是删除操作
     * @return
     */
    private boolean isDeleteOperate() {
        // Delete mode depends only on this exact, case-sensitive operation name. Any other value
        // leads to new or update handling.
        return "delete".equals(this._operate);
    }

    /**
     *获取单据编码
     * @return
     * @param dynamicObject
     */
    private String getBillNo(DynamicObject dynamicObject) {

        // The caption comes from the number property for base data types, or from the bill number
        // property for bill types. Any other type, or no such property, gives "", so the caption
        // is left unset.
        IDataEntityProperty billNoProp = null;
        if (this._mainEntityType instanceof BasedataEntityType) {
            BasedataEntityType bdType = (BasedataEntityType)this._mainEntityType;
            if(StringUtils.isNotBlank(bdType.getNumberProperty())) {
                billNoProp = _mainEntityType.findProperty(bdType.getNumberProperty());
            }
            // 单据
        } else if (_mainEntityType instanceof BillEntityType) {
            billNoProp = _mainEntityType.findProperty(((BillEntityType)this._mainEntityType).getBillNo());
        }

        if(billNoProp != null) {
            return (String)billNoProp.getValue(dynamicObject);
        }
        return "";
    }


}
