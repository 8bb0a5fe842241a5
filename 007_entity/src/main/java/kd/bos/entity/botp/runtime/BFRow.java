/*
 * Pairs a source row id with a target row id to describe one link between rows. Equality compares
 * both ids, and a null id on both sides counts as equal.
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class BFRow implements Serializable {

	private static final long serialVersionUID = 6613773944060454485L;
	
	private BFRowId sid;
    private BFRowId id;

    /**
     * 源单主键
     *
     * @return
     */
    @KSMethod
    public BFRowId getSId() {
        return sid;
    }

    public void setSId(BFRowId sid) {
        this.sid = sid;
    }

    /**
     * 目标单主键
     *
     * @return
     */
    @KSMethod
    public BFRowId getId() {
        return id;
    }

    public void setId(BFRowId id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        int hashcode = 1;
        hashcode = 31 * (null == getSId() ? 1 : getSId().hashCode());
        hashcode = 31 * (null == getId() ? 1 : getId().hashCode());
        return hashcode;
    }

    @Override
    public boolean equals(Object obj) {
        // Any object that is not a BFRow, null included, is unequal.
        if (!(obj instanceof BFRow)) {
            return false;
        }
        BFRow other = (BFRow) obj;
        return this.idEquals(this.getSId(), other.getSId()) && this.idEquals(this.getId(), other.getId());
    }

    /**
     * Null-safe comparison: two nulls match, one null does not, and otherwise BFRowId.equals
     * decides, which looks only at table and entry ids.
     */
    private boolean idEquals(BFRowId id1, BFRowId id2) {
        if (null == id1 && null == id2) {
            return true;
        } else if (null == id1 || null == id2) {
            return false;
        } else {
            return id1.equals(id2);
        }
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        // Shows only table and entry ids; for example, source table 10 entry 20 and target table
        // 30 entry 40 print as "10,20 -> 30,40", and a missing side prints "null".
        sBuilder.append((null == this.getSId()) ? "null" : String.format("%s,%s", this.getSId().getTableId(), this.getSId().getEntryId()));
        sBuilder.append(" -> ");
        sBuilder.append((null == this.getId()) ? "null" : String.format("%s,%s", this.getId().getTableId(), this.getId().getEntryId()));
        return sBuilder.toString();
    }
}
