package kd.bos.form;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.utils.OrmUtils;

/**
 * Writes the runtime metadata of forms (form config, controls, show parameters) as JSON and reads
 * it back as objects of the same classes. Each object is written with its class under "_Type_"
 * (by simple name when it is in one of the packages of the form controls, else in full) and the values
 * of its annotated properties, in full languages.
 */
public class ControlTypes {

	private static final String[] PACKAGES = { "kd.bos.form", "kd.bos.form.control", "kd.bos.form.field",
			"kd.bos.form.container", "kd.bos.form.cardentry", "kd.bos.list", "kd.bos.filter", "kd.bos.filter.mcontrol",
			"kd.bos.form.mcontrol", "kd.bos.form.mcontrol.mobtable", "kd.bos.bill", "kd.bos.base", "kd.bos.report" };

	private static final Map<String, IDataEntityType> TYPES = new ConcurrentHashMap<>();

	private static final DcBinder BINDER = new DcBinder() {

		@Override
		public IDataEntityType tryBindToType(String elementName, Map<String, String> attributes) {
			return getType(elementName);
		}

		@Override
		public String bindToName(IDataEntityType dt) {
			if (!(dt instanceof DataEntityType)) {
				return dt.getName();
			}
			// a control is written by its simple name, as its readers compare it, where that name reads back to it
			Class<?> type = ((DataEntityType) dt).getClrType();
			IDataEntityType simple = Arrays.asList(PACKAGES).contains(type.getPackage().getName())
					? getType(type.getSimpleName()) : null;
			return simple instanceof DataEntityType && ((DataEntityType) simple).getClrType() == type ? type.getSimpleName()
					: type.getName();
		}
	};

	private ControlTypes() {
	}

	public static String toJsonString(Object obj) {
		return createSerializer().serializeToString(obj, null);
	}

	@SuppressWarnings("unchecked")
	public static <T> T fromJsonString(String str) {
		return (T) createSerializer().deserializeFromString(str, null);
	}

	public static <T> T fromJsonStringToObj(String str) {
		return fromJsonString(str);
	}

	private static DcJsonSerializer createSerializer() {
		DcJsonSerializer serializer = new DcJsonSerializer(BINDER);
		serializer.setIsLocaleValueFull(true);
		return serializer;
	}

	/**
	 * The type of the class of that name (full, or simple in one of the control packages); null when
	 * there is none.
	 */
	private static IDataEntityType getType(String name) {
		IDataEntityType dt = TYPES.get(name);
		if (dt != null) {
			return dt;
		}
		Class<?> type = name.indexOf('.') >= 0 ? load(name) : null;
		for (int i = 0; type == null && i < PACKAGES.length; i++) {
			type = load(PACKAGES[i] + "." + name);
		}
		if (type == null) {
			return null;
		}
		dt = OrmUtils.getDataEntityType(type);
		TYPES.put(name, dt);
		return dt;
	}

	private static Class<?> load(String className) {
		try {
			return Class.forName(className, true, ControlTypes.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
