package kd.bos.metadata.botp;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * The table of one entity (the head or an entry) of a bill, as document conversion finds its rows:
 * under the bill number (id), the entity's id, key and table, and a number of the table (tableid)
 * that tracking rows refer to. A row of an entity no longer designed is kept, marked deleted.
 */
@DataEntityTypeAttribute(tableName = "T_META_ENTITYINFO", dbRouteKey = "sys.meta")
public class EntityTableInfo {

	private String entryid;
	private String id;
	private int seq;
	private String mainentityid;
	private String entityid;
	private String entitykey;
	private String tablename;
	private long tableid;
	private boolean deleted;
	private boolean insert;

	@SimplePropertyAttribute(name = "Entryid", alias = "FENTRYID", isPrimaryKey = true)
	public String getEntryid() {
		return entryid;
	}

	public void setEntryid(String entryid) {
		this.entryid = entryid;
	}

	@SimplePropertyAttribute(name = "Id", alias = "FID")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@SimplePropertyAttribute(name = "Seq", alias = "FSEQ")
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	@SimplePropertyAttribute(name = "Mainentityid", alias = "FMAINENTITYID")
	public String getMainentityid() {
		return mainentityid;
	}

	public void setMainentityid(String mainentityid) {
		this.mainentityid = mainentityid;
	}

	@SimplePropertyAttribute(name = "Entityid", alias = "FENTITYID")
	public String getEntityid() {
		return entityid;
	}

	public void setEntityid(String entityid) {
		this.entityid = entityid;
	}

	@SimplePropertyAttribute(name = "Entitykey", alias = "FENTITYKEY")
	public String getEntitykey() {
		return entitykey;
	}

	public void setEntitykey(String entitykey) {
		this.entitykey = entitykey;
	}

	@SimplePropertyAttribute(name = "Tablename", alias = "FTABLENAME")
	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

	@SimplePropertyAttribute(name = "Tableid", alias = "FTABLEID")
	public long getTableid() {
		return tableid;
	}

	public void setTableid(long tableid) {
		this.tableid = tableid;
	}

	@SimplePropertyAttribute(name = "Deleted", alias = "FISDELETED")
	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	/**
	 * Whether the row is new (its table gets a conversion table record when saved).
	 */
	public boolean isInsert() {
		return insert;
	}

	public void setInsert(boolean insert) {
		this.insert = insert;
	}
}
