/*
 * Holds the conversion plugins of a rule and validates them. check opens one child check point
 * labelled for conversion plugins, and each plugin adds its own messages under it in list order.
 */
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

/**
 * 描述: 插件设置
 *
 **/
@KSObject
public class PlugInPolicy {
    /**
     * Starts as an empty list, so check then adds nothing; setPlugins stores the given list
     * reference as is.
     */
    private List<CRPlugin> plugins=new ArrayList<CRPlugin>();
    @CollectionPropertyAttribute(collectionItemPropertyType = CRPlugin.class)
    @KSMethod
    public  List<CRPlugin> getPlugins()
    {return  plugins;}
    public void setPlugins(List<CRPlugin> plugins)
    {
        this.plugins=plugins;
    }
    public void check(MainEntityType srcMainType, MainEntityType tgtMainType, ConvertRuleElement rule, CheckPoint parentPoint, CheckResult checkResult)
    {
        // The check point is created even when the list is empty.
        CheckPoint checkPoint=new CheckPoint(parentPoint, ResManager.loadKDString("转换插件", "PlugInPolicy_0", "bos-entity-core"));
        for(CRPlugin crPlugin:plugins)
        {
            crPlugin.check(checkPoint, checkResult);
        }
    }
}
