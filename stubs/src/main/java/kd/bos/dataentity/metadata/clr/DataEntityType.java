// Stand-in for the platform's clr DataEntityType: the type of a plain Java class, its properties read from annotated getters.
package kd.bos.dataentity.metadata.clr;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.DataEntityCacheType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityType implements IDataEntityType, Cloneable {
	private static final Map<Class<?>, DataEntityType> TYPES = new ConcurrentHashMap<>();

	private final Class<?> clrType;
	private String name;
	private String alias;
	private String dbRouteKey;
	private DataEntityPropertyCollection properties;
	private ISimpleProperty primaryKey;
	/** Snapshots of the keys the beans of this class held when read, by bean. */
	private final Map<Object, PkSnapshotSet> snapshots = Collections.synchronizedMap(new WeakHashMap<>());

	protected DataEntityType(Class<?> clrType) {
		this.clrType = clrType;
		DataEntityTypeAttribute attr = clrType.getAnnotation(DataEntityTypeAttribute.class);
		this.name = attr != null && !attr.name().isEmpty() ? attr.name() : clrType.getSimpleName();
		this.alias = attr == null ? null : attr.tableName();
		this.dbRouteKey = attr == null ? null : attr.dbRouteKey();
	}

	/** The type of the class, made once and kept. */
	public static DataEntityType getDataEntityType(Class<?> type) {
		DataEntityType dt = TYPES.get(type);
		if (dt == null) {
			dt = new DataEntityType(type);
			DataEntityType old = TYPES.putIfAbsent(type, dt);
			if (old != null) {
				return old;
			}
		}
		return dt;
	}

	public Class<?> getClrType() {
		return clrType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String getExtendName() {
		return name;
	}

	@Override
	public LocaleString getDisplayName() {
		return new LocaleString(name);
	}

	@Override
	public String getDBRouteKey() {
		return dbRouteKey;
	}

	@Override
	public DataEntityCacheType getCacheType() {
		return DataEntityCacheType.None;
	}

	@Override
	public IDataEntityType getParent() {
		return null;
	}

	@Override
	public List<ISimpleProperty> getSortProperties() {
		return Collections.emptyList();
	}

	@Override
	public boolean isDbIgnore() {
		return alias == null || alias.isEmpty();
	}

	@Override
	public ISimpleProperty getPrimaryKey() {
		getProperties();
		return primaryKey;
	}

	/** A new instance of the class; a HashMap or ArrayList for the Map and List interfaces. */
	@Override
	public Object createInstance() {
		if (clrType.isInterface() || Modifier.isAbstract(clrType.getModifiers())) {
			if (Map.class.isAssignableFrom(clrType)) {
				return new HashMap<>();
			} else if (Collection.class.isAssignableFrom(clrType)) {
				return new ArrayList<>();
			}
		}
		try {
			java.lang.reflect.Constructor<?> ctor = clrType.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Can not create an instance of " + clrType.getName(), e);
		}
	}

	/**
	 * The properties of the getters marked with SimplePropertyAttribute, ComplexPropertyAttribute
	 * or CollectionPropertyAttribute (on the getter or on the getter it overrides), named by the
	 * attribute or by the getter without get/is, in name order.
	 */
	@Override
	public DataEntityPropertyCollection getProperties() {
		if (properties == null) {
			synchronized (this) {
				if (properties == null) {
					properties = buildProperties();
				}
			}
		}
		return properties;
	}

	private DataEntityPropertyCollection buildProperties() {
		Map<String, IDataEntityProperty> props = new LinkedHashMap<>();
		List<Method> getters = new ArrayList<>();
		for (Method m : clrType.getMethods()) {
			if (m.getParameterCount() == 0 && !m.isBridge() && !Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class
					&& (m.getName().startsWith("get") || m.getName().startsWith("is"))) {
				getters.add(m);
			}
		}
		getters.sort(Comparator.comparing(Method::getName));
		for (Method getter : getters) {
			String suffix = getter.getName().substring(getter.getName().startsWith("is") ? 2 : 3);
			Method setter = findSetter(suffix, getter.getReturnType());
			SimplePropertyAttribute simple = findAnnotation(getter, SimplePropertyAttribute.class);
			ComplexPropertyAttribute complex = findAnnotation(getter, ComplexPropertyAttribute.class);
			CollectionPropertyAttribute collection = findAnnotation(getter, CollectionPropertyAttribute.class);
			ClrProperty prop;
			if (simple != null) {
				prop = new SimpleProperty(nameOf(simple.name(), suffix), getter, setter, simple);
			} else if (complex != null) {
				prop = new ComplexProperty(nameOf(complex.name(), suffix), getter, setter);
			} else if (collection != null) {
				prop = new CollectionProperty(nameOf(collection.name(), suffix), getter, setter,
						collection.collectionItemPropertyType());
			} else {
				continue;
			}
			prop.setParent(this);
			if (!props.containsKey(prop.getName())) {
				props.put(prop.getName(), prop);
			}
		}
		List<IDataEntityProperty> list = new ArrayList<>(props.values());
		list.sort(Comparator.comparing(IDataEntityProperty::getName));
		for (int i = 0; i < list.size(); i++) {
			((ClrProperty) list.get(i)).setOrdinal(i);
			if (primaryKey == null && list.get(i) instanceof ISimpleProperty && ((ISimpleProperty) list.get(i)).isPrimaryKey()) {
				primaryKey = (ISimpleProperty) list.get(i);
			}
		}
		return new DataEntityPropertyCollection(list, this);
	}

	private static String nameOf(String declared, String suffix) {
		return declared == null || declared.isEmpty() ? suffix : declared;
	}

	private Method findSetter(String suffix, Class<?> valueType) {
		Method any = null;
		for (Method m : clrType.getMethods()) {
			if (m.getParameterCount() == 1 && m.getName().equals("set" + suffix) && !Modifier.isStatic(m.getModifiers())) {
				if (m.getParameterTypes()[0].isAssignableFrom(valueType)) {
					return m;
				}
				any = m;
			}
		}
		return any;
	}

	/** The annotation on the method, or on the method it overrides in a parent class or interface. */
	static <A extends Annotation> A findAnnotation(Method method, Class<A> annotation) {
		A a = method.getAnnotation(annotation);
		if (a != null) {
			return a;
		}
		List<Class<?>> types = new ArrayList<>();
		Class<?> c = method.getDeclaringClass();
		while (c != null) {
			types.add(c);
			Collections.addAll(types, c.getInterfaces());
			c = c.getSuperclass();
		}
		for (Class<?> type : types) {
			try {
				a = type.getDeclaredMethod(method.getName(), method.getParameterTypes()).getAnnotation(annotation);
				if (a != null) {
					return a;
				}
			} catch (NoSuchMethodException e) {
				// not declared on this type
			}
		}
		return null;
	}

	@Override
	public PkSnapshotSet getPkSnapshot(Object dataEntity) {
		return snapshots.get(dataEntity);
	}

	@Override
	public void setPkSnapshot(Object dataEntity, PkSnapshotSet pkSnapshotSet) {
		if (pkSnapshotSet == null) {
			snapshots.remove(dataEntity);
		} else {
			snapshots.put(dataEntity, pkSnapshotSet);
		}
	}

	/** A copy of the type that can take another alias (table); it shares the properties. */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		return name;
	}
}
