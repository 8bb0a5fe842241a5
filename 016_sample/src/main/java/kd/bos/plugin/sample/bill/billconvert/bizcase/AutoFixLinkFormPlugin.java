/*
 * Bill form plugin that, after the base handling, reacts only to the btnfixlink item. It calls
 * AutoFixLinkSample.fixRowLink with the current entity name, the entryentity key, the keys of the
 * fields recording source bill type, number, entry and row sequence, and the bill's primary key.
 */
package kd.bos.plugin.sample.bill.billconvert.bizcase;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.events.ItemClickEvent;

/**
 * 点击修复按钮时，根据目标单分录上的源单字段修复与源单行的关联关系
 */
public class AutoFixLinkFormPlugin extends AbstractBillPlugIn {

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if(StringUtils.equals(evt.getItemKey(), "btnfixlink")) {
            
            // 调用断链修复
            AutoFixLinkSample fixLink = new AutoFixLinkSample();
            fixLink.fixRowLink(getView().getModel().getDataEntityType().getName(), "entryentity", "srcbilltype", "srcbillno", "srcentrykey", "srcrowseq", getModel().getDataEntity().getPkValue());
        }
        
    }

}
