/*
 * Carries one conversion rule's id, name and visibility, along with its bill-type settings: a
 * default bill type, an all-types flag, and lists of allowed and invalid bill-type ids. It is a
 * plain bean with no logic.
 */
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class ConvertOpRule {
    private String ruleId;
    private String ruleName;

    private boolean visibled;
    private Long defBillType;
    private boolean allBillType;
    /**
     * Both lists start empty and have no setters. Their getters return the live list, so callers
     * add ids through the getter.
     */
    private List<Long> billTypeIds = new ArrayList();
    private List<Long> invalidBillTypeIds = new ArrayList();

    public ConvertOpRule() {
    }

    public ConvertOpRule(String ruleId, String ruleName) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
    }

    public String getRuleId() {
        return this.ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getRuleName() {
        return this.ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public boolean isVisibled() {
        return this.visibled;
    }

    public void setVisibled(boolean visibled) {
        this.visibled = visibled;
    }

    public Long getDefBillType() {
        return this.defBillType;
    }

    public void setDefBillType(Long defBillType) {
        this.defBillType = defBillType;
    }

    public boolean isAllBillType() {
        return this.allBillType;
    }

    public void setAllBillType(boolean allBillType) {
        this.allBillType = allBillType;
    }

    public List<Long> getInvalidBillTypeIds() {
        return this.invalidBillTypeIds;
    }

    public List<Long> getBillTypeIds() {
        return this.billTypeIds;
    }
}
