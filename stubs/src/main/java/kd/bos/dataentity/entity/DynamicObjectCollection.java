// Stand-in for the platform's DynamicObjectCollection: the rows of an entry, of one item type, owned by a parent row.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;

	private DynamicObjectType dt;
	private transient Object parent;
	/** The entry index of the first row held, for an entry read a page at a time. */
	private int startRowIndex;
	/** Rows taken out since the collection was read, so a save can delete them. */
	private List<DynamicObject> deleteRows = new ArrayList<>();

	public DynamicObjectCollection() {
	}

	public DynamicObjectCollection(DynamicObjectType dt, Object parent) {
		this.dt = dt;
		this.parent = parent;
	}

	/** A collection over rows that another collection holds: the rows keep their own parent. */
	public DynamicObjectCollection(DynamicObjectType dt, Object parent, Collection<? extends DynamicObject> rows) {
		this(dt, parent);
		super.addAll(rows);
	}

	public DynamicObjectType getDynamicObjectType() {
		return dt;
	}

	public void setDynamicObjectType(DynamicObjectType dt) {
		this.dt = dt;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return dt;
	}

	public int getStartRowIndex() {
		return startRowIndex;
	}

	public void setStartRowIndex(int startRowIndex) {
		this.startRowIndex = startRowIndex;
	}

	/**
	 * Brings the page of rows from startIndex into the collection. Rows are read whole here (no
	 * entry is paged: the owner's state holds no paging info), so every row is already held and
	 * the collection stays as it is.
	 */
	public void fetchEntryRows(int startIndex, int pageSize) {
		Object owner = parent;
		if (owner instanceof DynamicObject && ((DynamicObject) owner).getDataEntityState().getEntryInfos() != null) {
			throw new UnsupportedOperationException("Paged entry rows can not be read again here");
		}
	}

	public Object getParent() {
		return parent;
	}

	/** Makes parent the owner of the collection and of its rows. */
	public void setParent(Object parent) {
		this.parent = parent;
		for (DynamicObject row : this) {
			row.setParent(parent);
		}
	}

	/** Adds a new, empty row of the item type and returns it. */
	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(dt);
		add(row);
		return row;
	}

	public List<DynamicObject> getDeleteRows() {
		return deleteRows;
	}

	public void clearDeleteRows() {
		deleteRows.clear();
	}

	@Override
	public boolean add(DynamicObject row) {
		adopt(row);
		return super.add(row);
	}

	@Override
	public void add(int index, DynamicObject row) {
		adopt(row);
		super.add(index, row);
	}

	@Override
	public boolean addAll(Collection<? extends DynamicObject> rows) {
		for (DynamicObject row : rows) {
			adopt(row);
		}
		return super.addAll(rows);
	}

	@Override
	public DynamicObject set(int index, DynamicObject row) {
		adopt(row);
		return super.set(index, row);
	}

	@Override
	public DynamicObject remove(int index) {
		DynamicObject row = super.remove(index);
		deleted(row);
		return row;
	}

	@Override
	public boolean remove(Object row) {
		boolean removed = super.remove(row);
		if (removed) {
			deleted((DynamicObject) row);
		}
		return removed;
	}

	@Override
	public void clear() {
		for (DynamicObject row : this) {
			deleted(row);
		}
		super.clear();
	}

	private void adopt(DynamicObject row) {
		if (row != null && parent != null) {
			row.setParent(parent);
		}
	}

	private void deleted(DynamicObject row) {
		if (row != null && row.getDataEntityState().getFromDatabase()) {
			deleteRows.add(row);
		}
	}

	/** A shallow copy: a new list of the same rows, of the same type and parent. */
	@Override
	public Object clone() {
		DynamicObjectCollection copy = (DynamicObjectCollection) super.clone();
		copy.deleteRows = new ArrayList<>(deleteRows);
		return copy;
	}
}
