package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.serialization.DcBinder;
import kd.bos.dataentity.serialization.DcxmlSerializer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.metadata.AbstractMetadata;

/**
 * Reads design metadata from the design tables (T_META_FORMDESIGN, T_META_ENTITYDESIGN and their
 * app-group copies), and answers lookups of ids and numbers there.
 */
public class MetadataReader extends AbstractMetadataReader {

	private static final String FORM_TABLE = "T_META_FORMDESIGN";
	private static final String ENTITY_TABLE = "T_META_ENTITYDESIGN";

	private String lang;

	private DcxmlSerializer serializer;

	public MetadataReader() {
		this(false);
	}

	/**
	 * @param fillExtends true to merge every extension of the metadata, as for running it
	 */
	public MetadataReader(boolean fillExtends) {
		setFillExtends(fillExtends);
	}

	/**
	 * @param lang the language the metadata is read for
	 */
	public MetadataReader(boolean fillExtends, String lang) {
		this(fillExtends);
		this.lang = lang;
	}

	public String getLang() {
		return lang;
	}

	/**
	 * The serializer of the reader, as the base reader makes it, but for the keys of the roots: in the text read first,
	 * onto no other, the root element of the metadata (its first item: the main entity, the form's root control) and
	 * that of a metadata it holds (a bill's list) take their id as key where the text holds none, as the seed rows hold
	 * none. A key made up on every read would not be the one a child's difference was saved with, and the child's root
	 * would be read as a second root after its parent's.
	 */
	@Override
	public DcxmlSerializer getDcxmlSerializer(DcBinder pbinder) {
		if (serializer == null) {
			serializer = new DcxmlSerializer(pbinder == null ? getBinder() : pbinder) {
				@Override
				public Object deserializeFromMap(Object map, Object baseEntity) {
					if (baseEntity == null) {
						keyRoot(map);
					}
					return super.deserializeFromMap(map, baseEntity);
				}
			};
			serializer.setColloctionIgnorePKValue(isColloctionIgnorePKValue());
		}
		return serializer;
	}

	@SuppressWarnings("unchecked")
	private static void keyRoot(Object metadata) {
		Object items = metadata instanceof Map ? ((Map<String, Object>) metadata).get("Items") : null;
		if (items instanceof List && !((List<?>) items).isEmpty() && ((List<?>) items).get(0) instanceof Map) {
			Map<String, Object> root = (Map<String, Object>) ((List<?>) items).get(0);
			root.putIfAbsent("PkId", root.get("Id"));
			root.values().forEach(MetadataReader::keyRoot);
		}
	}

	/**
	 * Reads the metadata as designed, with the extensions a designer sees.
	 */
	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType) {
		return readMeta(id, designerMetaType, false);
	}

	/**
	 * Reads the metadata; runtime merges all its extensions.
	 */
	public AbstractMetadata readMeta(String id, IDataEntityType designerMetaType, boolean runtime) {
		return readMeta(id, designerMetaType, runtime, false);
	}

	/**
	 * The id of the form or entity with this number; a metadata of its own comes before an extension
	 * of the same number. Null when there is none.
	 */
	public String loadIdByNumber(String number, MetaCategory category) {
		String table = category == MetaCategory.Entity ? ENTITY_TABLE : FORM_TABLE;
		String sql = "select FID from " + getGrayTableName(table) + " where FNUMBER = ? order by FTYPE";
		return queryString(sql, number);
	}

	/**
	 * Whether a form with this number exists.
	 */
	public boolean checkNumber(String number) {
		String sql = "select FID from " + getGrayTableName(FORM_TABLE) + " where FNUMBER = ?";
		return queryString(sql, number) != null;
	}

	/**
	 * Whether a form other than id has this number.
	 */
	public boolean checkNumber(String number, String id) {
		String sql = "select FID from " + getGrayTableName(FORM_TABLE) + " where FNUMBER = ? and FID <> ?";
		return queryString(sql, number, id) != null;
	}

	/**
	 * Whether a form has this name in some language.
	 */
	public boolean checkName(String name) {
		String sql = "select FID from " + getGrayTableName(FORM_TABLE + "_L") + " where FNAME = ?";
		return queryString(sql, name) != null;
	}

	public String getMasterId(String id) {
		return queryString("select FMASTERID from " + getGrayTableName(FORM_TABLE) + " where FID = ?", id);
	}

	public String getNumberById(String id) {
		return queryString("select FNUMBER from " + getGrayTableName(FORM_TABLE) + " where FID = ?", id);
	}

	public String getEntityNumberById(String id) {
		return queryString("select FNUMBER from " + getGrayTableName(ENTITY_TABLE) + " where FID = ?", id);
	}

	/**
	 * The forms of the apps whose numbers are given, comma separated: id, number, model type, entity
	 * id and app number of each, in number order.
	 */
	public List<Map<String, Object>> doReadCheckFormInfoList(String appNumbers) {
		List<Object> params = new ArrayList<>();
		StringBuilder marks = new StringBuilder();
		for (String number : appNumbers.split(",")) {
			if (StringUtils.isNotBlank(number)) {
				marks.append(marks.length() == 0 ? "?" : ",?");
				params.add(number.trim());
			}
		}
		List<Map<String, Object>> infos = new ArrayList<>();
		if (params.isEmpty()) {
			return infos;
		}
		String sql = "select a.FID, a.FNUMBER, a.FMODELTYPE, a.FENTITYID, b.FNUMBER FAPPNUMBER from "
				+ getGrayTableName(FORM_TABLE) + " a inner join T_META_BIZAPP b on a.FBIZAPPID = b.FID where b.FNUMBER in ("
				+ marks + ") order by a.FNUMBER";
		return DB.query(DBRoute.meta, sql, params.toArray(), rs -> {
			while (rs.next()) {
				Map<String, Object> info = new HashMap<>(8);
				info.put("id", rs.getString("FID"));
				info.put("number", rs.getString("FNUMBER"));
				info.put("modelType", rs.getString("FMODELTYPE"));
				info.put("entityId", rs.getString("FENTITYID"));
				info.put("appNumber", rs.getString("FAPPNUMBER"));
				infos.add(info);
			}
			return infos;
		});
	}

	private static String queryString(String sql, Object... params) {
		return DB.query(DBRoute.meta, sql, params, rs -> rs.next() ? rs.getString(1) : null);
	}
}
