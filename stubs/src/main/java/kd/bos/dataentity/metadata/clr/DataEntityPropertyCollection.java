// Stand-in for the platform's DataEntityPropertyCollection: the ordered properties of a type, found by name regardless of case.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	private static final long serialVersionUID = 1L;

	private final transient IDataEntityType owner;
	private transient Map<String, IDataEntityProperty> index;

	public DataEntityPropertyCollection() {
		this(null);
	}

	public DataEntityPropertyCollection(IDataEntityType owner) {
		this.owner = owner;
	}

	public DataEntityPropertyCollection(Collection<? extends IDataEntityProperty> props, IDataEntityType owner) {
		this.owner = owner;
		super.addAll(props);
		changed();
	}

	public IDataEntityType getOwner() {
		return owner;
	}

	/** The property of that name, whatever its case; null when there is none. */
	public IDataEntityProperty get(String name) {
		if (name == null) {
			return null;
		}
		Map<String, IDataEntityProperty> map = index;
		if (map == null) {
			map = new HashMap<>(size() * 2);
			for (IDataEntityProperty p : this) {
				if (p.getName() != null) {
					map.putIfAbsent(p.getName().toLowerCase(Locale.ENGLISH), p);
				}
			}
			index = map;
		}
		return map.get(name.toLowerCase(Locale.ENGLISH));
	}

	/** The simple properties, only those stored in the database when onlyDbProperty is set. */
	public List<ISimpleProperty> getSimpleProperties(boolean onlyDbProperty) {
		return select(ISimpleProperty.class, onlyDbProperty);
	}

	public List<IComplexProperty> getComplexProperties(boolean onlyDbProperty) {
		return select(IComplexProperty.class, onlyDbProperty);
	}

	public List<ICollectionProperty> getCollectionProperties(boolean onlyDbProperty) {
		return select(ICollectionProperty.class, onlyDbProperty);
	}

	private <T> List<T> select(Class<T> kind, boolean onlyDbProperty) {
		List<T> list = new ArrayList<>();
		for (IDataEntityProperty p : this) {
			if (kind.isInstance(p) && (!onlyDbProperty || !p.isDbIgnore())) {
				list.add(kind.cast(p));
			}
		}
		return list;
	}

	public boolean containsKey(String name) {
		return get(name) != null;
	}

	/** Drops the name index, and has the owning type renumber its properties. */
	protected void changed() {
		index = null;
		if (owner instanceof DynamicObjectType) {
			((DynamicObjectType) owner).propertiesChanged();
		}
	}

	@Override
	public boolean add(IDataEntityProperty e) {
		super.add(e);
		changed();
		return true;
	}

	@Override
	public void add(int i, IDataEntityProperty e) {
		super.add(i, e);
		changed();
	}

	@Override
	public boolean addAll(Collection<? extends IDataEntityProperty> c) {
		boolean r = super.addAll(c);
		changed();
		return r;
	}

	@Override
	public IDataEntityProperty set(int i, IDataEntityProperty e) {
		IDataEntityProperty old = super.set(i, e);
		changed();
		return old;
	}

	@Override
	public IDataEntityProperty remove(int i) {
		IDataEntityProperty old = super.remove(i);
		changed();
		return old;
	}

	@Override
	public boolean remove(Object o) {
		boolean r = super.remove(o);
		changed();
		return r;
	}

	@Override
	public void clear() {
		super.clear();
		changed();
	}
}
