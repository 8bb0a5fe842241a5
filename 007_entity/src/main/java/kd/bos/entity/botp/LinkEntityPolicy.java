/*
 * Holds how a conversion rule saves data when link recording is ticked: the source entity,
 * sub-entry and layout keys, the target entity and sub-entry keys, and whether links are recorded
 * or data is only copied. getSrcLinkEntitys turns the source entry key into the set of source
 * entity names involved, always starting from the main entity. check validates the keys against
 * the source and target metadata. It also requires the target's link set to hold an item for the
 * target key that names a table. The string property linkType is a second view of linkRecordType
 * through the enum constant's name.
 */
package kd.bos.entity.botp;

import java.util.HashSet;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkSetElement;
import kd.bos.entity.LinkSetItemElement;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 描述: 勾选了记录关系的数据，如何保存。
 *
 **/
@KSObject
public class LinkEntityPolicy {

    private final static String BOS_ENTITY_CORE = "bos-entity-core";

    private String sourceEntryKey;
    private String sourceSubEntryKey;
    private String sourceLayout;

    private String targetEntryKey;
    private String targetSubEntryKey;

    /**
     * Defaults to Link, so a policy whose type is never set is fully validated by check rather
     * than skipped.
     */
    private LinkRecordType linkRecordType = LinkRecordType.Link;

    /**
     *
     * 来源单单据体或者根元素
     * */
    @SimplePropertyAttribute
    @KSMethod
    public String getSourceEntryKey() {
        return sourceEntryKey;
    }

    public void setSourceEntryKey(String sourceEntryKey) {
        this.sourceEntryKey = sourceEntryKey;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getSourceSubEntryKey() {
        return sourceSubEntryKey;
    }

    public void setSourceSubEntryKey(String sourceSubEntryKey) {
        this.sourceSubEntryKey = sourceSubEntryKey;
    }

    /**
     * 来源单布局
     * */
    @SimplePropertyAttribute
    @KSMethod
    public String getSourceLayout() {
        return sourceLayout;
    }

    public void setSourceLayout(String sourceLayout) {
        this.sourceLayout = sourceLayout;
    }

    /**
     * 目标单根实体或者单据体
     * */
    @SimplePropertyAttribute(isPrimaryKey = true)
    @KSMethod
    public String getTargetEntryKey() {
        return targetEntryKey;
    }

    public void setTargetEntryKey(String targetEntryKey) {
        this.targetEntryKey = targetEntryKey;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getTargetSubEntryKey() {
        return targetSubEntryKey;
    }

    public void setTargetSubEntryKey(String targetSubEntryKey) {
        this.targetSubEntryKey = targetSubEntryKey;
    }

    @KSMethod
    public LinkRecordType getLinkRecordType() {
        return linkRecordType;
    }

    public void setLinkRecordType(LinkRecordType linkRecordType) {
        this.linkRecordType = linkRecordType;
    }

    @SimplePropertyAttribute
    public String getLinkType(){
        return this.linkRecordType.name();
    }
    /**
     * Enum valueOf is case-sensitive: only "Link" or "OnlyCopy" are accepted, and any other
     * string, including null, throws instead of keeping the old value.
     */
    public void setLinkType(String linkType){
        this.linkRecordType= LinkRecordType.valueOf(linkType);
    }



    /**
     * The result always contains the main entity name. The source entry key is then looked up
     * among all entities, and a lookup that finds neither a SubEntryType nor an EntryType adds
     * nothing more. For example, key "e1" naming an entry gives {main, "e1"}, while a sub-entry
     * "s1" under "e1" gives {main, "e1", "s1"}.
     */
    @KSMethod
    public HashSet<String> getSrcLinkEntitys(MainEntityType srcMainType)
    {
        HashSet<String> result=new HashSet<>();
        result.add(srcMainType.getName());

        String key=this.sourceEntryKey;
        EntityType entityType= srcMainType.getAllEntities().get(key);
        // The SubEntryType test comes first so that a sub-entry also pulls in its parent entry's
        // name.
        if(entityType instanceof SubEntryType)
        {
            result.add(entityType.getParent().getName());
            result.add(key);
        }
        else if(entityType instanceof  EntryType)
        {
            result.add(key);
        }

        return result;
    }

    public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult)
    {
        // OnlyCopy records no links, so none of the checks below apply.
        if(this.getLinkRecordType()==LinkRecordType.OnlyCopy)
            return;
        CheckPoint checkPoint=new CheckPoint(parentPoint,
            ResManager.loadKDString("关联实体", "LinkEntityPolicy_0", BOS_ENTITY_CORE));
        EntityType srcEntityType=null;
        // A key equal to the main entity name, ignoring case, means the bill header itself;
        // otherwise the key is looked up among all entities. A blank or unknown key leaves the
        // type null.
        if(StringUtils.equalsIgnoreCase(srcMainType.getName(), this.getSourceEntryKey()))
        {
            srcEntityType=srcMainType;
        }
        else if(StringUtils.isNotBlank(this.getSourceEntryKey()))
        {
            srcEntityType= srcMainType.getAllEntities().get(this.getSourceEntryKey());
        }
        if(srcEntityType==null)
        {
            // Checking continues after this error so that target problems are reported in the same
            // pass.
            checkResult.addErrorMessage(checkPoint, ResManager.loadKDString("勾选了记录关联关系，源单主实体不能为空", "LinkEntityPolicy_1", BOS_ENTITY_CORE));
        }
        EntityType tgtEntityType=null;
        if(StringUtils.equalsIgnoreCase(tgtMainType.getName(), this.getTargetEntryKey()))
        {
            tgtEntityType=tgtMainType;
        }
        else if(StringUtils.isNotBlank(this.getTargetEntryKey()))
        {
            tgtEntityType= tgtMainType.getAllEntities().get(this.getTargetEntryKey());
        }
        if(tgtEntityType==null)
        {
            checkResult.addErrorMessage(checkPoint, ResManager.loadKDString("勾选了记录关联关系，目标单主实体不能为空", "LinkEntityPolicy_2", BOS_ENTITY_CORE));
        }
        else
        {
            LinkSetItemElement linkItem=null;
            // The first link set item whose parent entity key matches the target key, ignoring
            // case, is used; a missing link set leaves linkItem null.
            LinkSetElement linkSet= EntityMetadataCache.getLinkSet(tgtMainType.getName());
            if(linkSet!=null)
            {
                for (LinkSetItemElement linkItemTemp:linkSet.getItems())
                {
                    if(StringUtils.equalsIgnoreCase(linkItemTemp.getParentEntityKey(), this.getTargetEntryKey()))
                    {
                        linkItem=linkItemTemp;
                        break;
                    }
                }
            }
            // This is an error when there is no link set, no matching item, or an item with a
            // blank table name. The message names the bill header label when the target is the
            // main entity, and otherwise the entity's display name.
            if(linkItem==null || StringUtils.isBlank(linkItem.getTableName()))
            {
                String msg= String.format(ResManager.loadKDString("目标单的%s，未配置关联子表，无法记录关联关系：请打开目标单设计器，设置关联配置", "LinkEntityPolicy_3", BOS_ENTITY_CORE),
                        (tgtEntityType instanceof MainEntityType)?ResManager.loadKDString("单据头", "LinkEntityPolicy_4",BOS_ENTITY_CORE):tgtEntityType.getDisplayName().toString());
                checkResult.addErrorMessage(checkPoint, msg);
            }
        }
    }


}
