/*
 * Execution options of a conversion rule, kept as the strings "true" or "false" and exposed under
 * the property names MergeIntoLinkRow and OnlyReadBillTable.
 */
package kd.bos.entity.botp;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.script.annotations.KSObject;

/**
 * 描述: 执行选项
 *
 **/
@KSObject
public class OptionPolicy {

    /**
     * The defaults turn merging on and leave only-read off. Both are strings, so callers compare
     * or parse the text rather than reading a boolean.
     */
    private String mergeIntoLinkRow="true";

    private String  onlyReadBillTable="false";



    @SimplePropertyAttribute(name="MergeIntoLinkRow")
    public String getMergeIntoLinkRow() {
        return mergeIntoLinkRow;
    }

    public void setMergeIntoLinkRow(String mergeIntoLinkRow) {
        this.mergeIntoLinkRow = mergeIntoLinkRow;
    }
    @SimplePropertyAttribute(name="OnlyReadBillTable")
    public String getOnlyReadBillTable() {
        return onlyReadBillTable;
    }
    public void setOnlyReadBillTable(String onlyReadBillTable) {
        this.onlyReadBillTable = onlyReadBillTable;
    }
}
