/*
 * Identifies one row of a bill by four ids: the main table of the owning bill, the bill's primary
 * key, the table holding the row, and the row's primary key. The four-argument constructor rejects
 * a null table or entry id, but the no-argument constructor and the setters accept any value.
 * Equality and hashing use only the table id and the entry id, so two instances that name the same
 * row match even when their bill-level ids differ.
 */
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;

@KSObject
public class BFRowId implements Serializable {
	private static final long serialVersionUID = 6987089592568444247L;
	
	private Long mainTableId;
    private Long billId;
    private Long tableId;
    private Long entryId;

    public BFRowId()
    {

    }

    /**
     * Only tableId and entryId are checked here, so mainTableId and billId may be null.
     */
    public BFRowId(Long mainTableId, Long billId, Long tableId, Long entryId)
    {
        this.mainTableId = mainTableId;
        this.billId = billId;
        // A null table or entry id is refused with a NullPointerException.
        this.tableId = Objects.requireNonNull(tableId);
        this.entryId = Objects.requireNonNull(entryId);
    }

    /**
     * 所属单据
     *
     * @return
     */
    @KSMethod
    public Long getMainTableId() {
        return mainTableId;
    }

    public void setMainTableId(Long mainTableId)
    {
        this.mainTableId = mainTableId;
    }

    /**
     * 所属单据单据主键
     *
     * @return
     */
    @KSMethod
    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId)
    {
        this.billId = billId;
    }

    /**
     * 所在表
     *
     * @return
     */
    @KSMethod
    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId)
    {
        this.tableId = tableId;
    }

    /**
     * 所在行主键
     *
     * @return
     */
    @KSMethod
    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId)
    {
        this.entryId = entryId;
    }

    @Override
    public boolean equals(Object obj) {
        // Only tableId and entryId are compared. For example, rows (mainTableId 1, billId 10,
        // tableId 5, entryId 7) and (2, 20, 5, 7) are equal.
        if (!(obj instanceof BFRowId)) {
            return false;
        } else {
            BFRowId other = (BFRowId) obj;
            if (tableId.equals(other.getTableId()) && entryId.equals(other.getEntryId())) {
                return true;
            }
            else {
                return false;
            }

        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal rows land in the same hash
        // bucket.
        return Objects.hash(tableId, entryId);
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{");
        // A null id is written as nothing after the colon, so the key is followed directly by a
        // comma.
        sBuilder.append("\"mainTableId\":").append(mainTableId == null  ? "" : mainTableId.toString()).append(",");
        sBuilder.append("\"billId\":").append(billId == null  ? "" : billId.toString()).append(",");
        sBuilder.append("\"tableId\":").append(tableId == null  ? "" : tableId.toString()).append(",");
        sBuilder.append("\"entryId\":").append(entryId == null  ? "" : entryId.toString()).append(",");
        sBuilder.append("}");
        return sBuilder.toString();
    }
	
}
