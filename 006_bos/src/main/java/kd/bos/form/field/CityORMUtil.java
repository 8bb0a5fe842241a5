/*
 * Reads administrative divisions and countries through the ORM and turns them into nested lists
 * and maps for a city picker. requestCityList and loadCityGroups take the same path: they query
 * enabled city rows and split them by country while resolving each city's province name
 * (getProvinceAndCity). They then build a country id-to-name map (getCountryMap), and
 * buildCityGroupData groups the cities under initial letters and sorts them according to the
 * request language. The group, search and info lookups all reuse loadCityGroups with country
 * 1000001 as the current one, so each call queries the database again. Apart from the static
 * pinyin output format, nothing is kept between calls.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CityORMUtil{

    private static final Log logger = LogFactory.getLog(CityORMUtil.class);

    /**
     * Used as the filter value for both the iscity and enable flags of a division row.
     */
    private static final String YES = "1";
    private static final String ENTITY_BD_ADMINDIVISION = "bd_admindivision";
    private static final String ENTITY_BD_COUNTRY = "bd_country";
    /**
     * The columns every full city query reads; buildCityGroupData relies on simplespell,
     * fullspell, number and country being present.
     */
    private static final String SELECT_FILED_ADMINDIVISION = "id,name,country,simplespell,fullspell,number,longnumber";
    private static final String ORDER_ASC_FILED = "id asc";
    private static final String ID_NAME = "id,name";
    
    /**
     * The country id treated as the default one: its cities get no country name, its hot cities
     * are marked, and loadCityGroups always uses it as the current country.
     */
    private static final String NUMBER_1000001 = "1000001";
    private static final String COUNTRY = "country";
    private static final String NUMBER = "number";
    private static final String IS_CITY = "iscity";

    /**
     * Reads every country in ascending id order, with no filter, as maps of id (a Long parsed from
     * the row's id text) and name (its string form).
     */
    public static List <Map<String,Object>> getAllCountrys(){
        ORM orm = ORM.create();
        List<DynamicObject> dynamicObjects = orm.query(ENTITY_BD_COUNTRY, ID_NAME, null, ORDER_ASC_FILED);
        List<Map<String,Object>> countrys =new ArrayList<Map<String,Object>>();
        for(DynamicObject dynamicObject:dynamicObjects){
            Map<String,Object> map =new HashMap<String,Object>();
            map.put("id",Long.parseLong(dynamicObject.get("id").toString()));
            map.put("name",dynamicObject.get("name").toString());
            countrys.add(map);
        }
        return countrys;
    }

    /**
     * Same as getAllCountrys but limited by the given filters; a null array is passed straight to
     * the ORM query.
     */
    public static List<Map<String,Object>> getCountrys(QFilter[] filters) {
        ORM orm = ORM.create();
        List<DynamicObject> dynamicObjects = orm.query(ENTITY_BD_COUNTRY, ID_NAME, filters, ORDER_ASC_FILED);
        List<Map<String,Object>> countrys =new ArrayList<>();
        for(DynamicObject dynamicObject:dynamicObjects){
            Map<String,Object> map =new HashMap<>();
            map.put("id",Long.parseLong(dynamicObject.get("id").toString()));
            map.put("name",dynamicObject.get("name").toString());
            countrys.add(map);
        }
        return countrys;
    }

    /**
     * Returns the raw rows with only id, number, name and simplespell, ordered by id, for callers
     * that build their own structure.
     */
    public static DynamicObjectCollection  getCityLists(QFilter[] filters) {

        ORM orm = ORM.create();
        return orm.query(ENTITY_BD_ADMINDIVISION, "id,number,name,simplespell", filters, ORDER_ASC_FILED);
    }

    /**
     * Writes the city's country name into result[3] and its province name into result[4], so the
     * caller's array must hold at least five slots; both become "" when the city id is not found.
     */
    public static  void setCountryAndProvince(Object cityID,Object[] result){
        ORM orm = ORM.create();
        QFilter filter = new QFilter("id", "=", cityID);
        DynamicObject cityObj = orm.queryOne(ENTITY_BD_ADMINDIVISION, SELECT_FILED_ADMINDIVISION, filter.toArray());
        if(cityObj==null){
            result[3] = "";
            result[4] = "";
            return;
        }
        //设置国家名称
        if(!NUMBER_1000001.equals(cityObj.getString(COUNTRY))){
            // Only countries other than 1000001 get a name here; a missing country row also gives
            // "".
            QFilter countryFilter = new QFilter("id", "=", cityObj.get(COUNTRY));
            DynamicObject countryObj = orm.queryOne(ENTITY_BD_COUNTRY, "id, name", countryFilter.toArray());
            result[3] = countryObj==null?"":countryObj.getString("name");
        }else{
            result[3] = "";
        }
        
        //设置省份名称
        String longNumber = cityObj.getString("longnumber");
        // The province number is the part of longnumber before the first "!", or else before the
        // first "."; a longnumber with neither leaves it null and the province empty.
        String provinceNumber = null;
        if (longNumber.contains("!")){
            provinceNumber = StringUtils.substringBefore(longNumber,"!");
        }else if (longNumber.contains(".")){
            provinceNumber = StringUtils.substringBefore(longNumber,".");
        }
        if(StringUtils.isEmpty(provinceNumber)){
            result[4] = "";
            return;
        }
        
        // The province is looked up by number, e.g. longnumber "21!2101" gives number "21".
        QFilter provinceFilter = new QFilter("number", "=", provinceNumber);
        DynamicObject provinceObj = orm.queryOne(ENTITY_BD_ADMINDIVISION, SELECT_FILED_ADMINDIVISION, provinceFilter.toArray());
        String cityName = cityObj.getString("name");
        // A province whose name equals the city's own name is left blank, so that city shows no
        // province.
        if(null != provinceObj && !cityName.equals(provinceObj.getString("name"))){
            result[4] = provinceObj.getString("name");
        }else{
            result[4] = "";
        }
    }

    /**
     * Builds the picker data for the given current country: "curr" holds its letter groups ("cl")
     * and hot cities ("hc"), and "intn" holds the other countries ("il") plus their letter groups,
     * with an empty hot list.
     */
    public static Map<String,Object> requestCityList(Long countryId) {

        //获取所有启用的城市
        ORM orm = ORM.create();
        QFilter filter = new QFilter(IS_CITY, "=", YES);
        QFilter enableFilter = new QFilter("enable", "=", YES);
        DynamicObjectCollection dynamicObjects = orm.query(ENTITY_BD_ADMINDIVISION, SELECT_FILED_ADMINDIVISION, new QFilter[]{filter, enableFilter}, ORDER_ASC_FILED);
        // An empty immutable map is returned when no enabled city exists, and callers test isEmpty
        // before writing into the result.
        if(dynamicObjects.size()==0) return Collections.emptyMap();

        List<DynamicObject> currCityObjects = new ArrayList <>(); //当前国家城市list
        List<Map<String,Object>> dCityArysCurHc = new ArrayList<>();// 热门城市
        List<DynamicObject> insCityObjects = new ArrayList <>(); //其他国家城市list

        //省份和城市映射，城市编码 - 省份名称
        Map<String, String> provinceNumberMap = getProvinceAndCity(countryId, dynamicObjects, currCityObjects, insCityObjects);

        //国家id - 国家名称map，并收集其他国家列表
        List <Map<String,Object>> otherCountryList = new ArrayList <>();
        // otherCountryList is filled as a side effect with every country except countryId, each
        // with its id as a string.
        Map<Long,Object> allCountryMap = getCountryMap(countryId, otherCountryList);

        //1.构建当前国家城市数据
        List<Map<String,Object>> dataArysCur = buildCityGroupData(currCityObjects, allCountryMap, provinceNumberMap, true , dCityArysCurHc);
        Map<String,Object> mapCurCl = new HashMap<>();
        mapCurCl.put("cl",dataArysCur);
        mapCurCl.put("hc",dCityArysCurHc);

        //2.构建其他国家的城市数据
        List<Map<String,Object>> dataArysInsGroup = buildCityGroupData(insCityObjects, allCountryMap, provinceNumberMap, false , null);
        Map<String,Object> mapInsCurr = new HashMap<>();
        mapInsCurr.put("cl",dataArysInsGroup);
        mapInsCurr.put("hc",Collections.emptyList());

        Map<String,Object> mapIns = new HashMap<>();
        mapIns.put("il", otherCountryList);
        mapIns.put("curr", mapInsCurr);

        Map <String,Object> result = new HashMap <String,Object>();
        result.put("curr", mapCurCl);
        result.put("intn",mapIns);

        return  result;
    }

    /**
     * The city list of requestCityList(Long); the international version also carries the hot
     * cities of the current country (when it is the default one) and of the other countries.
     */
    public static Map<String,Object> requestCityList(long countryId, boolean intnVer) {
        // The isEmpty check matters because the empty map from requestCityList is immutable, and
        // the puts below would throw on it.
        Map<String,Object> result = requestCityList(countryId);
        if (intnVer && !result.isEmpty()) {
            // The hot list built during grouping is replaced by a fresh query of the fixed id
            // list, but only when the current country is 1000001.
            if (NUMBER_1000001.equals(String.valueOf(countryId))) {
                ((Map<String,Object>) result.get("curr")).put("hc", buildNativeHotCities());
            }
            Map<String,Object> intn = (Map<String,Object>) result.get("intn");
            ((Map<String,Object>) intn.get("curr")).put("hc", buildInsHotCities(countryId));
        }
        return result;
    }

    /**
     * The enabled cities of the default country (type 0) or of the other countries (any other
     * type), grouped by first letter, for the letters in groupStr only, e.g. "ABC".
     */
    public static Map<String, List<Map<String, Object>>> getCityGroupList(Integer type, String groupStr) {
        // Each group key is matched against groupStr by substring, so "ABC" selects groups A, B
        // and C; a null groupStr gives an empty map.
        Map<String, List<Map<String, Object>>> result = new HashMap<>();
        for (Map<String, Object> group : loadCityGroups(type == null || type == 0)) {
            String gr = (String) group.get("gr");
            if (groupStr != null && groupStr.contains(gr)) {
                result.put(gr, (List<Map<String, Object>>) group.get("clg"));
            }
        }
        return result;
    }

    /**
     * The enabled cities of the default country (type 0) or of the other countries whose name or
     * spelling contains the keyword, ignoring case.
     */
    public static List<Map<String, Object>> getCitySearchList(Integer type, String keyword) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A null keyword becomes "", and since every string contains "", that returns every city
        // with a non-null name or spelling.
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        for (Map<String, Object> group : loadCityGroups(type == null || type == 0)) {
            for (Map<String, Object> city : (List<Map<String, Object>>) group.get("clg")) {
                // Name, short spelling and full spelling are tried in turn, and the break adds a
                // city at most once even if several fields match.
                for (String field : new String[] { "name", "jp", "qp" }) {
                    Object text = city.get(field);
                    if (text != null && text.toString().toLowerCase().contains(key)) {
                        result.add(city);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The details of the given cities of the default country ("domestic") and of the other
     * countries ("foreign"), in the order of the ids; unknown ids are left out.
     */
    public static Map<String, Object> getCityInfo(List<Long> domesticIds, List<Long> foreignIds) {
        // Each side calls loadCityGroups separately, so one call runs the full set of city and
        // country queries twice.
        Map<String, Object> result = new HashMap<>();
        result.put("domestic", pickCities(loadCityGroups(true), domesticIds));
        result.put("foreign", pickCities(loadCityGroups(false), foreignIds));
        return result;
    }

    /**
     * Indexes every city of the groups by its id string, then walks ids in order; an id that
     * appears twice yields the city twice, and ids with no city are skipped.
     */
    private static List<Map<String, Object>> pickCities(List<Map<String, Object>> groups, List<Long> ids) {
        Map<String, Map<String, Object>> byId = new HashMap<>();
        for (Map<String, Object> group : groups) {
            for (Map<String, Object> city : (List<Map<String, Object>>) group.get("clg")) {
                byId.put((String) city.get("id"), city);
            }
        }
        List<Map<String, Object>> cities = new ArrayList<>();
        for (Long id : ids) {
            Map<String, Object> city = byId.get(String.valueOf(id));
            if (city != null) {
                cities.add(city);
            }
        }
        return cities;
    }

    private static List<Map<String, Object>> loadCityGroups(boolean domestic) {
        ORM orm = ORM.create();
        QFilter filter = new QFilter(IS_CITY, "=", YES);
        QFilter enableFilter = new QFilter("enable", "=", YES);
        DynamicObjectCollection dynamicObjects = orm.query(ENTITY_BD_ADMINDIVISION, SELECT_FILED_ADMINDIVISION, new QFilter[]{filter, enableFilter}, ORDER_ASC_FILED);
        // The current country is fixed here, so "domestic" always means cities whose country is
        // 1000001.
        Long countryId = Long.valueOf(NUMBER_1000001);
        List<DynamicObject> currCityObjects = new ArrayList<>();
        List<DynamicObject> insCityObjects = new ArrayList<>();
        Map<String, String> provinceNumberMap = getProvinceAndCity(countryId, dynamicObjects, currCityObjects, insCityObjects);
        // The other-country list is discarded, because only the name map is needed for the city
        // details.
        Map<Long,Object> allCountryMap = getCountryMap(countryId, new ArrayList<>());
        // No hot list is passed, so the grouped data is the same whether or not a city is on the
        // hot id list.
        return buildCityGroupData(domestic ? currCityObjects : insCityObjects, allCountryMap, provinceNumberMap, domestic, null);
    }

    // 获取城市编码与省份名称的映射
    private static Map<String, String> getProvinceAndCity(Long countryId, DynamicObjectCollection dynamicObjects,
                                                      List <DynamicObject> currCityObjects, List <DynamicObject> insCityObjects ){

        // Maps city number to province number first, and to province name after the batch lookup
        // below.
        Map <String,String> provinceCityMap = new HashMap <String,String>();
        for(DynamicObject object: dynamicObjects){
            //当前国家和其他国家城市DynamicObject的对象的分类。
            Long country = object.getLong(COUNTRY);
            // Every row goes into exactly one of the two lists, whether or not it has a
            // longnumber.
            if(countryId.equals(country)){
                currCityObjects.add(object);
            }else{
                insCityObjects.add(object);
            }
            //查出省份编码
            String number=object.getString(NUMBER);
            String longNumber = object.getString("longnumber");
            // Rows with a blank longnumber stay in the country lists but get no province entry.
            if (StringUtils.isBlank(longNumber)){
                continue;
            }
            String provinceNumber="";
            if (longNumber.contains("!")){
               provinceNumber = StringUtils.substringBefore(longNumber,"!");
            }else if (longNumber.contains(".")){
               provinceNumber = StringUtils.substringBefore(longNumber,".");
            }
            if (StringUtils.isNotEmpty(provinceNumber)){
                // A row whose number equals its own prefix (a province itself) gets no entry, e.g.
                // number "21" with longnumber "21!x".
                if (!number.equals(provinceNumber)) {
                    provinceCityMap.put(number,provinceNumber);
                }
            }
        }

        // All province numbers are fetched in one query instead of one query per city.
        QFilter filter = new QFilter(NUMBER, "in", provinceCityMap.values());
        ORM orm = ORM.create();
        DynamicObjectCollection provinces = orm.query(ENTITY_BD_ADMINDIVISION, "id,number,name", filter.toArray());

        Map <String,String> map = new HashMap <String,String>();
        for (DynamicObject province : provinces) {
            String number = province.getString(NUMBER);
            String name = province.getString("name");
            map.put(number,name);
        }
        for (Map.Entry <String,String > entry : provinceCityMap.entrySet()) {
            String provinceNumber = entry.getValue();
            // Values are overwritten in place with the province name; a number with no matching
            // province row becomes null, which buildCityGroupData turns into "".
            entry.setValue(map.get(provinceNumber));
        }
        return provinceCityMap;
    }

    // 获取所有国家的map，并收集其他国家列表
    private static Map<Long,Object> getCountryMap(Long countryId, List <Map<String, Object>> otherCountryList) {
        ORM orm = ORM.create();
        List<DynamicObject> dynamicObjects = orm.query(ENTITY_BD_COUNTRY, ID_NAME, null, ORDER_ASC_FILED);
        Map<Long,Object> result=new HashMap<Long,Object>();
        for(DynamicObject dynamicObject:dynamicObjects){
            Long id=Long.parseLong(dynamicObject.get("id").toString());
            String name = dynamicObject.get("name").toString();
            result.put(id, name);
            // The current country stays in the name map but is left out of the list of other
            // countries.
            if(!id.equals(countryId)){
                Map<String,Object> map =new HashMap<String,Object>();
                map.put("id", String.valueOf(id));
                map.put("name", name);
                otherCountryList.add(map);
            }
        }

        return result;
    }

    //构建城市数据
    private static List<Map<String,Object>> buildCityGroupData(List <DynamicObject> dynamicObjects, Map<Long,Object> allCountryMap,
                                                               Map <String,String> provinceNumberMap, Boolean isCurrentCountry,List<Map<String, Object>> hotCities){
        //当前国家热门城市id
        List<Long> hotcities = Arrays.asList(124L, 2676L, 383L, 407L, 2818L, 2216L, 2933L, 3534L);

        //不显示省份的城市id
        List<Long> noProvinceCityIds=Arrays.asList(124L, 2676L, 142L, 3135L);

        //定义城市分组的列表 cData 格式：[{"gr":"C","clg":[%s]},]
        List<Map<String,Object>> cityGroups = new ArrayList<>(10);

        //城市分组缓冲区，key为分组字母
        Map<String,List<Map<String,Object>>> map = new HashMap<>();
        
        //组装城市对象
        for(DynamicObject dynamicObject : dynamicObjects){
            // Whitespace is removed first, so a spelling made only of spaces counts as blank and
            // the city is left out of every group.
            String simpleSpell= StringUtils.deleteWhitespace(dynamicObject.getString("simplespell"));
            if(StringUtils.isBlank(simpleSpell)) continue;
            //城市大写字母
            String group = getGroupStr(simpleSpell,dynamicObject.getString("name"));
            // A null group means no first letter could be derived from the name, and such a city
            // is dropped.
            if( group == null){continue;}
            //根据大写分组
            List<Map<String,Object>> cities = map.get(group);
            if(CollectionUtils.isEmpty(cities)){
                cities = new ArrayList<>();
                map.put(group,cities);
            }
            Map<String,Object> cityDetail = new HashMap<>();
            String cityId = dynamicObject.getString("id");
            cityDetail.put("id", cityId);
            cityDetail.put("name", dynamicObject.getString("name"));
            cityDetail.put("jp", simpleSpell);
            cityDetail.put("qp", dynamicObject.getString("fullspell"));
            
            //获取省份名称
            String number = dynamicObject.getString(NUMBER);
            // A missing or null province name is stored as "" so every city map carries a string
            // value.
            String province = provinceNumberMap.get(number)==null ? "" : provinceNumberMap.get(number) ;
            if(noProvinceCityIds.contains(Long.valueOf(cityId))){province = "";}
            cityDetail.put("province", province);
            
            String countryId = dynamicObject.getString("country");
            cityDetail.put("ilid", countryId);
            //当前国家且国家为1000001时，国家名称为空
            if(isCurrentCountry && NUMBER_1000001.equals(countryId)){
                cityDetail.put("countryName", "");
            }else{
                // For other countries, or another current country, the name comes from the country
                // map and is null if the country id is unknown.
                cityDetail.put("countryName", allCountryMap.get(dynamicObject.getLong("country")));
            }
            
            //如果是本国内城市，判断是否是热门城市
            Boolean needSetHotCity = isCurrentCountry && null!=hotCities && (NUMBER_1000001.equals(countryId)) && hotcities.contains(Long.valueOf(cityId));
            // The same detail map goes into both the hot list and the letter group, so a change to
            // one shows in the other.
            if(needSetHotCity) hotCities.add(cityDetail);

            //数据缓冲
            cities.add(cityDetail);
        }

        //遍历缓冲组装格式，映射到返回list结构
        List<String> groups = new ArrayList<>(map.keySet());
        // Group keys sort in plain string order, so a digit group such as "1" comes before "A".
        Collections.sort(groups, (String::compareTo));///按ABCDEF...Z
        for (String group : groups) {
            List<Map<String,Object>> cities = map.get(group);
            
            //分组名称，例：A,B,C
            Map<String,Object> cityGroupMap = new HashMap<>();
            cityGroupMap.put("gr",group);

            
            // For Chinese languages cities sort by the pinyin of their names, which is recomputed
            // on every comparison; for other languages they sort by the names' own string order.
            if(RequestContext.get().getLang().equals(Lang.zh_CN) || RequestContext.get().getLang().equals(Lang.zh_TW)){
                Collections.sort(cities, (city1, city2) -> {
                    String name1 = (String) city1.get("name");
                    String name2 = (String) city2.get("name");
                    name1 = getPinYinStr(name1);
                    name2 = getPinYinStr(name2);
                    return name1.compareTo(name2);
                });
            }
            else{
                Collections.sort(cities, (city1, city2) -> {
                    String name1 = (String) city1.get("name");
                    String name2 = (String) city2.get("name");
                    return name1.compareTo(name2);
                });
            }

            cityGroupMap.put("clg",cities);
            cityGroups.add(cityGroupMap);    //格式例：[{"gr":"C","clg":["城市1","城市2"]},]
        }

        return  cityGroups;
    }


    /**
     * Builds a comparable key by replacing each Han character with its first pinyin reading
     * (lowercase, no tone, ü written as v); for a character with several readings only the first
     * is used, so sort order follows that reading.
     */
    private static String getPinYinStr(String str) {
        if (str == null || "".equals(str))
        return "";
        StringBuilder sb = new StringBuilder();
        char[] arr = str.toCharArray();
        for (char c : arr) {
            try {
                String[] temp = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
                // toHanyuPinyinStringArray may return null for non-Han chars, and then the char
                // is kept as it is.
                if (temp != null && temp.length > 0) {
                    sb.append(temp[0]);
                } else {
                    sb.append(c);
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                logger.error("Catch BadHanyuPinyinOutputFormatCombination:",badHanyuPinyinOutputFormatCombination);
                sb.append(c);
            }
        }
        return sb.toString();
    }

    //获取CityName的大写字母   格式"大连市-->D"
    private static String getGroupStr(String simpleSpell, String name) {
        // For en_US, zh_CN and zh_TW the group comes from the name; for other languages it is the
        // first letter of the short spelling, which is non-blank because blank spellings were
        // skipped before this call.
        Lang  lang =  RequestContext.get().getLang();
        if(lang.equals(Lang.en_US) || lang.equals(Lang.zh_CN) || lang.equals(Lang.zh_TW)){
            return getFirstAlphaFormStr(name);
        }else{
            return Character.toString(simpleSpell.charAt(0)).toUpperCase();
        }
    }

    /**
     * 获取首字母
     */
    private static String getFirstAlphaFormStr(String str) {
        // ASCII letters give their uppercase form, Han characters give the uppercase initial of
        // their first pinyin reading, and any other first character (such as a digit) is used as
        // it is.
        if (str != null && str.toCharArray().length > 0) {
            char firstChar = str.toCharArray()[0];

            if (isAlpha(firstChar)) {
                return Character.toString(firstChar).toUpperCase();
            } else if (isHan(firstChar)) {
                HanyuPinyinOutputFormat pinyinFormat = new HanyuPinyinOutputFormat();
                pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
                pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
                pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

                try {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(firstChar, pinyinFormat);
                    // If pinyin4j returns null or an empty array, the resulting exception is
                    // caught and null is returned, so the city is skipped.
                    return temp[0].toUpperCase().substring(0, 1);
                } catch (Exception exception) {
                    return null;
                }
            } else {
                return String.valueOf(firstChar);
            }
        } else {
            return null;
        }
    }

    /**
     * 是否为汉字
     */
    private static boolean isHan(char c) {
        // Only the range U+4E00 to U+9FA5 counts as Han here; characters outside it fall through
        // to the branch that uses the character unchanged.
        if (  (c >= 0x4e00)&&(c <= 0x9fa5) ) {
            return true;
        }
        return false;
    }

    /**
     * 是否为是英文字母
     */
    private static boolean isAlpha(char c) {
        // Only ASCII letters count, so accented Latin letters are grouped under themselves.
        return ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
    }

    // 组装本国热门城市
    private static List <Map<String, Object>> buildNativeHotCities() {
        // Fetches the fixed hot ids without the enable or iscity filters, so a disabled city on
        // the list still shows; entries carry only id and name.
        List<Map<String, Object>> dCityArysCurHc = new ArrayList<>();
        Long[] ids = {124L ,2676L , 383L , 407L , 2818L , 2216L , 2933L , 3534L};

        QFilter filter = new QFilter("id", "in", Arrays.asList(ids));
        ORM orm = ORM.create();
        DynamicObjectCollection hotCities = orm.query(ENTITY_BD_ADMINDIVISION, SELECT_FILED_ADMINDIVISION, filter.toArray());
        for(DynamicObject city:hotCities){
            Map<String,Object> mapCurHc=new HashMap<>();
            mapCurHc.put("id", city.getString("id"));
            mapCurHc.put("name", city.getString("name"));
            dCityArysCurHc.add(mapCurHc);
        }
        return dCityArysCurHc;
    }

    // 组装其他国家热门城市
    private static List <Map<String, Object>> buildInsHotCities(Long countryId) {
        // Limits the rows to cities outside the current country.
        QFilter filterIn = new QFilter(COUNTRY, "<>", countryId);
        filterIn.and(IS_CITY, "=", YES);
        QFilter filterInHc = new QFilter(COUNTRY, "<>", countryId);
        filterInHc.and(filterIn);

        List<Long> inSpecial = new ArrayList();
        inSpecial.add(3958L);
        inSpecial.add(3975L);
        inSpecial.add(3633L);
        inSpecial.add(3783L);
        inSpecial.add(3980L);
        inSpecial.add(4310L);
        inSpecial.add(4150L);

        //限定特殊城市id
        filterIn.and("id", "in", inSpecial);
        filterInHc.and(IS_CITY, "=", YES);

        ORM orm = ORM.create();
        DynamicObjectCollection dyInsHc = orm.query(ENTITY_BD_ADMINDIVISION, "id,name,country,simplespell", filterInHc.toArray(), ORDER_ASC_FILED);

        List<Map<String,Object>> dCityArysInsHc = new ArrayList<>();

        for(DynamicObject dyIn : dyInsHc){
            Map<String,Object> mapInsHc = new HashMap<>();
            mapInsHc.put("id", dyIn.get("id").toString());
            // The name is read as a locale string and resolved to the current language, unlike the
            // other builders, which use getString.
            mapInsHc.put("name", ((ILocaleString)dyIn.get("name")).getLocaleValue());
            mapInsHc.put("ilid", dyIn.get("country").toString());
            dCityArysInsHc.add(mapInsHc);
        }

        return dCityArysInsHc;
    }

    /**
     * One output format is shared by every getPinYinStr call and set once in the static block
     * below; getFirstAlphaFormStr builds its own with the same settings.
     */
    private static HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
    static {
        defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }
    
}
