/*
 * Reads reference data for address and phone pickers through the ORM and direct SQL, and reshapes
 * it into plain maps and lists for form controls. Country lists, administrative levels and
 * divisions each come from one filtered query and are turned into id/name maps. Province lists can
 * also be bucketed by the first letter of their short spelling. getCountryAndAreaCode loads
 * enabled countries through load, fetches phone rules for all their ids in one SQL call, and
 * groups the results by the pinyin initial of the country name. load is a two-step read: it
 * collects the matching ids first, then loads only the requested properties for those ids.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ORMUtil {
	
	/**
	 * Field list shared by the id/name queries, which are sorted by id ascending through ID_ASC.
	 */
	private static final String ID_NAME = "id,name";
	private static final String ID_ASC = "id asc";
	private static final String COUNTRY = "country";
	private static final String GROUP_TITLE = "groupTitle";
	private static final String ITEMS = "items";
	private static final String BD_ADMINDIVISION = "bd_admindivision";

	private static Log logger = LogFactory.getLog(ORMUtil.class);

	/**
	 * 获取国家列表
	 * 
	 * @return
	 */
	public static List<Map<String, String>> getCountrys() {
		ORM orm = ORM.create();
		// No filter is passed, so every country row is returned, whatever its enable state.
		List<DynamicObject> dynamicObjects = orm.query("bd_country", ID_NAME, null, ID_ASC);
		List<Map<String, String>> countrys = new ArrayList<Map<String, String>>();
		
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			countrys.add(map);
		}
		
		return countrys;

	}
	
	/**
	 * 通过国家id集合获取手机号码验证规则
	 * 
	 * @param countryIds
	 * @return
	 */
	private static Map<String, Map<String, Object>> getTelephoneFormatByCountryId(Set<Long> countryIds) {
        // Joins the ids into a list such as "86,1," and then cuts the trailing comma. Callers must
        // pass a non-empty set, because an empty builder makes the substring end index -1 and
        // throws.
        StringBuilder countryId = new StringBuilder();
        for (Long id : countryIds) {
            countryId.append(id).append(',');
        }
        String substring = countryId.substring(0, countryId.length() - 1);
        // Only rules whose fischeck is not '0' are read.
        String sql = "select fcountryid, fdigit, fsegment, fischeck from t_cts_telephoneformat "
                + "where fcountryid in (" + substring + ") and fischeck != '0'";
        // Holds one rule map per country, keyed by the country id as a string. If several rows
        // share a country, the last row read wins.
        Map<String, Map<String, Object>> rules = new HashMap<String, Map<String,Object>>(16);
        return DB.query(DBRoute.base, sql, null, rs -> {
            while (rs.next()) {
                Map<String, Object> map = new HashMap<String, Object>(64);
                map.put("digit", rs.getString(2));
                // The segment column is expanded into a set of single prefixes before it is
                // stored.
                map.put("segment", splitSegment(rs.getString(3)));
                map.put("isCheck", rs.getString(4));
                rules.put(rs.getString(1), map);
            }
            return rules;
        });
    }

    /**
     * Splits a comma list of prefixes and expands each "low-high" range inclusively, so
     * "130-132,150" yields {"130","131","132","150"}. Range bounds are parsed as int, so expanded
     * values lose leading zeros, and a non-numeric bound throws NumberFormatException.
     */
    private static Set<String> splitSegment(String segment) {
        Set<String> set = new HashSet<String>(16);
        String[] split = segment.split(",");
        for (String s : split) {
            // 如果包含区间则展开为每个号段
            if(s.contains("-")){
                String[] strings = s.split("-");
                String s1 = strings[0];
                String s2 = strings[1];
                for (int i = Integer.parseInt(s1); i <= Integer.parseInt(s2); i++) {
                    set.add(Integer.toString(i));
                }
            } else {
                set.add(s);
            }
        }
        return set;
    }
	
	/**
	 * 获取国家及对应的区号
	 * 
	 * @return
	 */
	public static Map<String, List<Map<String, Object>>> getCountryAndAreaCode() {

        // Uses natural string order, so the letter keys come out sorted from A to Z.
        Map<String, List<Map<String, Object>>> countryAreaCode = new TreeMap<String, List<Map<String, Object>>>(
            new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareTo(o2);
                }
            });

        // Only enabled countries are loaded. The property list contains spaces, which
        // getSubEntityType trims.
        DynamicObject[] countries = ORMUtil.load("bd_country",
            "id, name, areacode, simplespell, description, twocountrycode", new QFilter[] {
            		new QFilter("enable", "=", '1')});

        // With no countries the empty map is returned and the phone-rule query never runs, which
        // keeps its non-empty precondition.
        if (countries != null && countries.length != 0) {

            Set<Long> longs = Arrays.stream(countries).map(country -> country.getLong("id")).collect(Collectors.toSet());
            Map<String, Map<String, Object>> rules = getTelephoneFormatByCountryId(longs);
            Map<String, Object> countryMap = null;

            for (DynamicObject country : countries) {
                String id = country.getString("id");
                String name = country.getString("name");
                String areaCode = country.getString("areacode");
                String simpleSpell = country.getString("simplespell");
                String fullSpell = country.getString("description");
                String twoCountryCode = country.getString("twocountrycode");

                // Countries with a blank area code are skipped. In each map the "id" entry holds
                // the area code, not the country id, and "jp" and "qp" carry the simple and full
                // spellings.
                if (null != areaCode && !"".equals(areaCode.trim())) {
                    countryMap = new HashMap<String, Object>();
                    countryMap.put("name", name);
                    countryMap.put("id", areaCode);
                    countryMap.put("jp", simpleSpell);
                    countryMap.put("qp", fullSpell);
                    countryMap.put("code2", twoCountryCode);
                    
                    // Phone rules are matched on the country's id string, the same key
                    // getTelephoneFormatByCountryId builds from fcountryid.
                    Map<String, Object> map = rules.get(id);
                    if (map != null && map.size() > 0) {
                        countryMap.put("digit", map.get("digit"));
                        countryMap.put("segment", map.get("segment"));
                        countryMap.put("isCheck", map.get("isCheck"));
                    }
                    
                    // A country with an empty name gets a map built, but the map is never added to
                    // any group.
                    if (!StringUtils.isEmpty(name)) {
                        try {
                            // Groups by the uppercased first letter of the name's pinyin initials.
                            // If conversion fails, the error is logged and that country is left
                            // out.
                            String firstSpell = PinYinBaseUtil.converterToFirstSpell(name);
                            char firstLetter = firstSpell.toUpperCase().charAt(0);
                            List<Map<String, Object>> list = countryAreaCode.computeIfAbsent(String.valueOf(firstLetter),
                                k -> new ArrayList<>());
                            list.add(countryMap);
                        } catch (BadHanyuPinyinOutputFormatCombination e) {
                            logger.error(name + "转换拼音首字母异常", e);
                        }
                    }
                }
            }
            
            
        }
        return countryAreaCode;
    }
	
	/**
	 * Reads the ids that match the filters, then passes the de-duplicated ids, in first-seen
	 * order, to BusinessDataReader. The type passed along is cut down to selectProperties, so only
	 * those fields are filled. The data set is closed in the finally block even when iteration
	 * throws.
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		DynamicObjectType type = getSubEntityType(entityName, selectProperties);
		DataSet ds = null;
		IDSet idSet = new IDSet();
		try {
			ds = ORM.create().queryDataSet("BusinessDataServiceHelper.load", entityName, "id", filters);
			ds.forEach(row -> idSet.add(row.get(0)));
		} finally {
			if (ds != null) {
				ds.close();
			}
		}
		return BusinessDataReader.load(idSet.toArray(), type, true);
	}

	private static DynamicObjectType getSubEntityType(String entityName, String selectProperties) {
		// Splits on commas and trims each name, so "id, name" and "id,name" give the same property
		// set.
		String[] properties = selectProperties.split(",");
		Set<String> select = new HashSet<>(properties.length);
		for (String prop : properties) {
			select.add(prop.trim());
		}

		return EntityMetadataCache.getSubDataEntityType(entityName, select);
	}

	/**
	 * Keeps ids in first-seen order and drops repeats. The set reports whether an id is new, and
	 * only then is the id appended to the list.
	 */
	private static class IDSet {
		private final Set<Object> sameSet;
		private final List<Object> idList;

		IDSet() {
			this.sameSet = (Set) new HashSet();
			this.idList = new ArrayList();
		}

		void add(Object obj) {
			if (this.sameSet.add(obj)) {
				this.idList.add(obj);
			}
		}

		Object[] toArray() {
			return this.idList.toArray();
		}
	}

	
	/**
	 * 通过国家id获取行政层级列表
	 * 
	 * @param countryId
	 * @return
	 */
	public static List<Map<String, String>> getAdmindivisionLevelsByCountryId(String countryId) {
		ORM orm = ORM.create();
		// countryId must be a decimal long string; null or non-numeric input makes Long.parseLong
		// throw NumberFormatException.
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter[] filters = { filter };
		List<DynamicObject> dynamicObjects = orm.query("bd_admindivisionlevel", ID_NAME, filters, ID_ASC);
		List<Map<String, String>> admindivisionLevels = new ArrayList<Map<String, String>>();
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			admindivisionLevels.add(map);
		}
		return admindivisionLevels;
	}

	/**
	 * 通过国家id获取一级行政区域(PC)
	 * 
	 * @param countryId
	 * @return
	 */
	public static List<Map<String, Object>> getProvincesByCountryId(String countryId) {
		ORM orm = ORM.create();
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter filter1 = new QFilter("level", "=", 1);
		QFilter[] filters = { filter, filter1 };
		// Reads only the level-1 divisions of the country, together with their short spelling for
		// grouping.
		DynamicObjectCollection dynamicObjects = orm.query(BD_ADMINDIVISION, "id,name,simplespell", filters, ID_ASC);
		// No rows gives an empty list. Otherwise all four groups are returned, including empty
		// ones.
		if (dynamicObjects.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		List<Map<String, String>> provinces1 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> provinces2 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> provinces3 = new ArrayList<Map<String, String>>();
		List<Map<String, String>> provinces4 = new ArrayList<Map<String, String>>();
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			String simplespell = dynamicObject.get("simplespell").toString();
			if (simplespell != null && !simplespell.isEmpty()) {
				// Buckets by the character code of the uppercased first letter: 65-71 is A-G,
				// 72-75 is H-K, 76-83 is L-S and 84-90 is T-Z. For example, a spelling starting
				// with "h" gives 72 and goes to H-K. A first character outside A-Z, such as a
				// digit, matches no group and is dropped.
				int i = (int) simplespell.toUpperCase().charAt(0);
				// a-g
				if (i >= 65 && i <= 71) {
					provinces1.add(map);
				}
				// h-k
				if (i >= 72 && i <= 75) {
					provinces2.add(map);
				}
				// l-s
				if (i >= 76 && i <= 83) {
					provinces3.add(map);
				}
				// t-z
				if (i >= 84 && i <= 90) {
					provinces4.add(map);
				}
			}
		}
		List<Map<String, Object>> provinces = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(GROUP_TITLE, "A-G");
		map1.put(ITEMS, provinces1);
		provinces.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(GROUP_TITLE, "H-K");
		map2.put(ITEMS, provinces2);
		provinces.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(GROUP_TITLE, "L-S");
		map3.put(ITEMS, provinces3);
		provinces.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put(GROUP_TITLE, "T-Z");
		map4.put(ITEMS, provinces4);
		provinces.add(map4);
		return provinces;
	}
	
	/**
	 * 通过国家id获取一级行政区域(Mobile)
	 * 
	 * @param countryId
	 * @return
	 */
	public static List<Map<String, String>> getProvincesByCountryIdForMobile(String countryId) {
		List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
		ORM orm = ORM.create();
		QFilter filter = new QFilter(COUNTRY, "=", Long.parseLong(countryId));
		QFilter filter1 = new QFilter("level", "=", 1);
		QFilter[] filters = { filter, filter1 };
		// Runs the same query as the PC version, without the spelling column, and returns one flat
		// list in id order.
		DynamicObjectCollection dynamicObjects = orm.query(BD_ADMINDIVISION, ID_NAME, filters, ID_ASC);
		if (dynamicObjects.size() == 0) {
			return Collections.EMPTY_LIST;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			provinces.add(map);
		}
		return provinces;
	}

	/**
	 * 获取行政区域下的子行政区域
	 * 
	 * @param parentId
	 * @return
	 */
	public static List<Map<String, String>> getAdminDivisionsByParentId(String parentId) {
		ORM orm = ORM.create();
		// Only the direct children of parentId are read, ordered by id.
		QFilter filter = new QFilter("parent", "=", Long.parseLong(parentId));
		QFilter[] filters = { filter };
		List<DynamicObject> dynamicObjects = orm.query(BD_ADMINDIVISION, ID_NAME, filters, ID_ASC);
		List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
		for (DynamicObject dynamicObject : dynamicObjects) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", dynamicObject.get("id").toString());
			map.put("name", dynamicObject.get("name").toString());
			provinces.add(map);
		}
		return provinces;
	}
	
	/**
	 * 获取行政区域一些属性值
	 * 
	 * @param adminId
	 * @return
	 */
	public static Map<String, Object> getAdminDivisionInfo(String adminId) {
		Map<String, Object> adminDivisionInfo = new HashMap<String, Object>();
		ORM orm = ORM.create();
		QFilter filter = new QFilter("id", "=", Long.parseLong(adminId));
		QFilter[] filters = { filter };
		// The country id and name are read through the country reference in the same query.
		List<DynamicObject> dynamicObjects = orm.query(BD_ADMINDIVISION, "id,name,fullname,country.id,country.name", filters, ID_ASC);
		// An unknown id leaves the map empty. Otherwise "adminvisionAry" holds fullname split on
		// underscores, so "X_Y" gives ["X","Y"]; an empty fullname gives an empty array.
		if (dynamicObjects.size() > 0) {
			adminDivisionInfo.put("countryId", dynamicObjects.get(0).getLong("country.id"));
			adminDivisionInfo.put("countryName", dynamicObjects.get(0).getString("country.name"));
			String fullname = dynamicObjects.get(0).getString("fullname");
			String[] fullNameArr = new String[0];
			if (!StringUtils.isEmpty(fullname)) {
				fullNameArr = fullname.split("_");
			}
			adminDivisionInfo.put("adminvisionAry", fullNameArr);
		}
		return adminDivisionInfo;
	}
	
	/**
	 * The full name of an administrative division ("A_B_C"), or null when there is none.
	 */
	public static String getAdminDivisionFullName(String adminId) {
		QFilter[] filters = { new QFilter("id", "=", Long.parseLong(adminId)) };
		List<DynamicObject> dynamicObjects = ORM.create().query(BD_ADMINDIVISION, "id,fullname", filters, ID_ASC);
		return dynamicObjects.isEmpty() ? null : dynamicObjects.get(0).getString("fullname");
	}

	/**
	 * 根据单据类型获取表单ID
	 * @param billTypeId
	 * @return
	 */
	public static String getFormIdByBillTypeId(long billTypeId) {
		ORM orm = ORM.create();
		QFilter[] filter = new QFilter[1];
		filter[0] = new QFilter("id","=",billTypeId);
		DynamicObject queryData= orm.queryOne("bos_billtype", "id, number, billformid, layoutsolution", filter);
		// A layout solution id takes priority, and the literal string "null" counts as absent, in
		// which case the bill form number is used instead. Either way the single filter slot is
		// overwritten, and the number of the matching bos_formmeta row is returned.
		String layoutId = queryData.getString("layoutsolution");
		if(!StringUtils.isBlank(layoutId) && !"null".equals(layoutId)){
			filter[0] = new QFilter("id","=",layoutId);
		}else{
			String billFormId = queryData.getString("billformid");
			filter[0] = new QFilter("number","=",billFormId);
		}
		queryData= orm.queryOne("bos_formmeta", "id, number", filter);
		return queryData.getString("number");
	}	
}
