/*
 * Registers a fixed set of formula functions, each with a category and localized help text, in an
 * insertion-ordered map, answers metadata queries from that map, and evaluates a subset of them by
 * name. evalFunction matches the name with a chain of string comparisons and hands the raw
 * argument list to a private helper grouped by arity and argument type. Most helpers first check
 * the argument count, return null for a null argument, check the types and then compute. Bad input
 * is signalled with InvokeFunctionException, which evalFunction rewraps as KScriptException. The
 * map is filled only in the constructor and read afterwards, and every date formatter is created
 * per call rather than shared.
 */
package kd.bos.formula.platform.api;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.kscript.KScriptException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 基础函数类
 */
public class BaseFormulaFunctions implements IFormulaFunctions
{
	// 基本数字（round）
	private final static String ROUND = "round";
	// 基本数字（log10）
	private final static String LOG10 = "log10";
	// 基本数字（power）
	private final static String POWER = "power";
	// 基本数字（degrees）
	private final static String DEGREES = "degrees";
	// 基本数字（radians）
	private final static String RADIANS = "radians";
	// 类型转换（BigDecmial）
	private final static String CONVERTBIGDECIMAL = "convertBigDecimal";

	// 文本处理（right）
	private final static String RIGHT = "right";

	// 日期时间（javaDate）
	private final static String CONVERTJAVADATE = "convertJavaDate";
	// 日期时间（month）
	private final static String MONTH = "month";
	// 日期时间（minute）
	private final static String MINUTE = "minute";
	// 日期时间（second）
	private final static String SECOND = "second";

	// 日期时间（yearday）
	private final static String YEARDAY = "yearday";

	// 日期时间（monthday）
	private final static String MONTHDAY = "monthday";
	// 日期时间（weekday）
	private final static String WEEKDAY = "weekday";
	// 日期时间（datevalue）
	private final static String DATEVALUE = "datevalue";
	// 日期时间（hours）
	private final static String HOURS = "hours";
	// 日期时间（milliseconds）
	private final static String MILLISECONDS = "milliseconds";
	// 日期时间（minutes）
	private final static String MINUTES = "minutes";
	// 日期时间（seconds）
	private final static String SECONDS = "seconds";
	// 日期时间（ticks）
	private final static String TICKS = "ticks";
	// 日期时间（totaldays）
	private final static String TOTALDAYS = "totaldays";
	// 日期时间（totalhours）
	private final static String TOTALHOURS = "totalhours";
	// 日期时间（totalmilliseconds）
	private final static String TOTALMILLLISECONDS = "totalmilliseconds";
	// 日期时间（totalminutes）
	private final static String TOTALMINUTES = "totalminutes";
	// 日期时间（totalseconds）
	private final static String TOTALSECONDS = "totalseconds";


	// 日期时间（dateDiff）
	private final static String DATEDIFF = "dateDiff";
	// 日期时间（dateAdd）
	private final static String DATEADD = "dateAdd";

	// 空值判断（ignoreNullString）
	private final static String IGNORENULLSTRING = "ignoreNullString";
	// 空值判断（ignoreNullNumber）
	private final static String IGNORENULLNUMBER = "ignoreNullNumber";

	/**
	 * Pattern for every date-time string this class produces (now and dateAdd) and one of the
	 * candidates dateAdd tries when parsing, e.g. 2018-08-08 18:08:08.
	 */
	private final static String DATEFM = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Project name passed with each resource key to ResManager.loadKDString when the constructor
	 * loads the help texts.
	 */
	public static final String BOS_FORMULA_PLATFORM = "bos-formula-platform";

	/**
	 * Registry keyed by function name; LinkedHashMap keeps registration order, so getAllFuncNames
	 * lists functions in the order the constructor adds them. A later put with an existing name
	 * would replace the earlier entry rather than add a second one.
	 */
	private Map<String, FuncInfo> funcInfos = new LinkedHashMap<>(128);

	/**
	 * Used only by dateAdd, to log each date pattern that fails to parse its input.
	 */
	private static Log logger = LogFactory.getLog(BaseFormulaFunctions.class);

	/**
	 * Fills the registry with one FuncInfo per function, under the category strings MATH, STRING,
	 * TIME, SET, IO, OTHER and NULLJUDGE. Each help text has four parts (what it does, parameters,
	 * format, example) and is loaded through ResManager under a key BaseFormulaFunctions_N; the
	 * keys are not in registration order, since monthday uses _68. Registering a name here makes
	 * existFunction and the metadata getters answer for it, but evaluation also needs a matching
	 * branch in evalFunction.
	 */
	public BaseFormulaFunctions()
	{

		// The two empty strings before the category are the same for every entry in this
		// constructor; entries differ only in name, category, help text and, for log, an extra
		// trailing argument.
		funcInfos.put(ROUND, new FuncInfo(ROUND, "", "", "MATH",
				ResManager.loadKDString(
						"1、函数描述：返回按指定位数进行四舍五入的数值；" + "\n" + "2、参数描述：round(a,b),参数a为小数，参数b为精度 \n" + "3、函数格式：round(a，b)；" + "\n"
								+ "4、举例：round(3.1415, 2)，返回3.14",
						"BaseFormulaFunctions_0", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("sqrt", new FuncInfo("sqrt", "", "", "MATH",
				ResManager.loadKDString(
						"1、函数描述：返回平方根；" + "\n" + "2、参数描述：sqrt(double a),参数a为double型,必须为正数；" + "\n" + "3、函数格式：sqrt(a)" + "\n"
								+ "4、举例：sqrt(4)，返回2",
						"BaseFormulaFunctions_1", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("int",
				new FuncInfo("int", "", "", "MATH",
						ResManager
								.loadKDString(
										"1、函数描述：将一个要取整的实数（可以为数学表达式）向下取整为最接近的整数；" + "\n"
												+ "2、参数描述：int(a),参数a为实数；" + "\n" + "3、函数格式：int(a)"
												+ "\n" + "4、举例：int(12.5)返回12，int(-12.5)返回-13",
										"BaseFormulaFunctions_2", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("ln", new FuncInfo("ln", "", "", "MATH", ResManager
				.loadKDString(
						"1、函数描述：返回以e为底的对数；" + "\n" + "2、参数描述：ln(a),参数a为实数；" + "\n" + "3、函数格式：ln(a)"
								+ "\n" + "4、举例：ln(9)，返回值若为x，则e的x次方等于9.",
						"BaseFormulaFunctions_3", BOS_FORMULA_PLATFORM, new Object[0])));
		// The only registration that passes a sixth argument, the string bos_formulaplatlog, after
		// the help text.
		funcInfos.put("log", new FuncInfo("log", "", "", "MATH",
				ResManager.loadKDString(
						"1、函数描述：返回指定底数的对数；" + "\n" + "2、参数描述：log(a,b),参数a、b都为实数；" + "\n" + "3、函数格式：log(a,b)"
								+ "\n" + "4、举例：log(2，9)，返回以2为底9的对数。",
						"BaseFormulaFunctions_4", BOS_FORMULA_PLATFORM, new Object[0]),
				"bos_formulaplatlog"));
		funcInfos.put(LOG10,
				new FuncInfo(LOG10, "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回以10为底的对数；" + "\n" + "2、参数描述：log10(a),参数a为实数；" + "\n"
										+ "3、函数格式：log10(a)" + "\n" + "4、举例：log10(2)，返回以10为底2的对数。",
								"BaseFormulaFunctions_5", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("exp", new FuncInfo("exp", "", "", "MATH", ResManager
				.loadKDString(
						"1、函数描述：返回e的多少次方，与ln是反函数，e为自然律，其值为2.71828；" + "\n" + "2、参数描述：exp(a),参数a为实数；" + "\n"
								+ "3、函数格式：exp(a)" + "\n" + "4、举例：exp(2)，返回以e的2次方。",
						"BaseFormulaFunctions_6", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(POWER,
				new FuncInfo(POWER, "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回给定数字的乘幂；" + "\n" + "2、参数描述：power(a,b),参数a为底数，b为指数；" + "\n"
										+ "3、函数格式：power(a,b)" + "\n" + "4、举例：power(2,3)，返回8,即2的3次方。",
								"BaseFormulaFunctions_7", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("mod", new FuncInfo("mod", "", "", "MATH", ResManager
				.loadKDString(
						"1、函数描述：返回余数；" + "\n" + "2、参数描述：mod(a,b),参数a为被除数，b为除数；" + "\n" + "3、函数格式：mod(a,b)" + "\n"
								+ "4、举例：mod(10,3)，返回1,即10除以3余1。",
						"BaseFormulaFunctions_8", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("pi", new FuncInfo("pi", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回圆周率。\n2、参数描述：pi(),没有参数；\n3、函数格式：pi()\n4、举例：pi(),返回3.141592653589793",
				"BaseFormulaFunctions_9", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("rand",
				new FuncInfo("rand", "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回小于1的随机数。\n2、参数描述：rand()，无参数；\n3、函数格式：rand()"
										+ "\n4、举例：rand(), 第一次返回0.3293811381017604，再次运算返回0.8115396743825447",
								"BaseFormulaFunctions_10", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(DEGREES,
				new FuncInfo(DEGREES, "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回角度值，radians的反函数。" + "\n" + "2、参数描述：degrees(a)，参数a为弧度值" + "\n"
										+ "3、函数格式：degrees(a)" + "\n"
										+ "4、举例：degrees(0.5235987755982988)，返回29.999999999999996",
								"BaseFormulaFunctions_11", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(RADIANS,
				new FuncInfo(RADIANS, "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回弧度值。Degrees的反函数。" + "\n" + "2、参数描述：radians(a)，参数a为角度值" + "\n"
										+ "3、函数格式：radians(a)" + "\n"
										+ "4、举例：radians(30)，返回0.5235987755982988；degrees(0.5235987755982988)，返回29.999999999999996",
								"BaseFormulaFunctions_12", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("sin", new FuncInfo("sin", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回角度的正弦值。\n2、参数描述：sin(a)，参数a，角度值\n3、函数格式：sin(a)\n4、举例：sin(pi()/6)，返回0.5",
				"BaseFormulaFunctions_13", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("asin", new FuncInfo("asin", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回参数的反正弦值。\n2、参数描述：asin(a)，参数a，数值\n3、函数格式：asin(a)\n4、举例：asin(0.5)，返回pi()/6，约0.5235987755982989",
				"BaseFormulaFunctions_14", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("cos", new FuncInfo("cos", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回角度的余弦值。\n2、参数描述：cos(a)，参数a，角度值\n3、函数格式：cos(a)\n4、举例：cos(pi() / 3)，返回0.5000000000000001",
				"BaseFormulaFunctions_15", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("acos", new FuncInfo("acos", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回参数的反余弦值。\n2、参数描述：acos(a)，参数a数值\n3、函数格式：acos(a)\n4、举例：acos(0.5)，返回pi()/3，约1.0471975511965979",
				"BaseFormulaFunctions_16", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("tan", new FuncInfo("tan", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回角度的正切值。\n2、参数描述：tan(a)，参数a角度值\n3、函数格式：tan(a)\n4、举例：tan(pi()/4)，返回0.9999999999999999",
				"BaseFormulaFunctions_17", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("atan", new FuncInfo("atan", "", "", "MATH", ResManager.loadKDString(
				"1、函数描述：返回参数的反正切值。\n2、参数描述：atan(a)，参数a数值\n3、函数格式：atan(a)\n4、举例：atan(1),返回pi()/4，约0.7853981633974483",
				"BaseFormulaFunctions_18", BOS_FORMULA_PLATFORM, new Object[0])));
		// The help example expects convertBigDecimal(3.14) to fail, which matches the
		// BigDecimal-only type check in convertBigDecimal.
		funcInfos.put(CONVERTBIGDECIMAL,
				new FuncInfo(CONVERTBIGDECIMAL, "", "", "MATH", ResManager.loadKDString(
						"1、函数描述：转化BigDecmial为整型数。\n2、参数描述：convertBigDecimal(a)，参数a：java.math.BigDecimal\n3、函数格式：convertBigDecimal(a)\n4、举例：convertBigDecimal(3.14)，执行失败，3.14不是BigDecimal类型数值",
						"BaseFormulaFunctions_19", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("trim", new FuncInfo("trim", "", "", "STRING",
				ResManager.loadKDString(
						"1、函数描述：返回去除两边空白字符后的字符串。\n2、参数描述：trim(a)，参数a，字符串\n3、函数格式：trim(a)\n4、举例：trim(\"   abc   \")，返回\"abc\"",
						"BaseFormulaFunctions_20", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("left",
				new FuncInfo("left", "", "", "STRING",
						ResManager.loadKDString(
								"1、函数描述：返回从左开始指定长度的字符串。\n2、参数描述：left(str, l)，参数str，字符串；参数l，从左开始的长度\n3、函数格式：left(str, l)\n4、举例：left(\"abc\", 2)，返回\"ab\"",
								"BaseFormulaFunctions_21", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(RIGHT,
				new FuncInfo(RIGHT, "", "", "STRING",
						ResManager.loadKDString(
								"1、函数描述：返回从右开始指定长度的字符串。\n2、参数描述：right(str, l)，参数str,字符串；参数l，从右开始的长度\n3、函数格式：right(str, l)\n4、举例：right(\"abc\", 2)，返回\"bc\"",
								"BaseFormulaFunctions_22", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("rept",
				new FuncInfo("rept", "", "", "STRING",
						ResManager.loadKDString(
								"1、函数描述：返回重复字符串。\n2、参数描述：rept(str, t)，参数str，要重复的字符串，参数t重复次数\n3、函数格式：rept(str, t)\n4、举例：rept(\"abc\", 2)，返回\"abcabc\"",
								"BaseFormulaFunctions_23", BOS_FORMULA_PLATFORM, new Object[0])));
		// The layout quoted in this help text is DATEFM, which now and dateAdd apply to their
		// output.
		funcInfos.put("now", new FuncInfo("now", "", "", "TIME", ResManager.loadKDString(
				"1、函数描述：返回当前日期时间字符串，格式：2018-08-08 18:08:08；\n2、参数描述：now()，无参数\n3、函数格式：now()\n4、举例：now()，返回当前日期时间字符串",
				"BaseFormulaFunctions_24", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("convertJavaDate", new FuncInfo("convertJavaDate", "", "", "TIME",
				ResManager.loadKDString(
						"1、函数描述：将java.util.Date转化为日期时间字符串，格式：2018-08-08 18:08:08" + "\n"
								+ "2、参数描述：convertJavaDate(d)，参数d：java.util.Date对象" + "\n"
								+ "3、函数格式：convertJavaDate(d)" + "\n"
								+ "4、举例：convertJavaDate(bd_material.createtime), 返回\"2019-9-11 16:23:50\"",
						"BaseFormulaFunctions_25", BOS_FORMULA_PLATFORM, new Object[0])));
		// The TIME entries from year through datevalue are all evaluated by timeFuncSetString,
		// which parses its string with a zh_CN locale date format rather than with DATEFM.
		funcInfos.put("year",
				new FuncInfo("year", "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回参数日期的年份部分。\n2、参数描述：year(s)，参数s，时间日期字符串，格式：2018-8-8 18:08:08\n3、函数格式：year(s)\n4、举例：year(\"2018-8-8 18:08:08\")，返回2018",
								"BaseFormulaFunctions_26", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(MONTH,
				new FuncInfo(MONTH, "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回参数日期的月份部分。\n2、参数描述：month(s)，参数s，时间日期字符串，格式：2018-8-8 18:08:08"
										+ "\n3、函数格式：month(s)" + "\n4、举例：month(\"2018-09-08 18:08:08\"), 返回9",
								"BaseFormulaFunctions_27", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("date", new FuncInfo("date", "", "", "TIME", ResManager.loadKDString(
				"1、函数描述：返回参数日期的日部分。\n2、参数描述：date(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08\n3、函数格式：date(s)\n4、举例：date(\"2018-08-09 18:08:08\")，返回9",
				"BaseFormulaFunctions_28", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("hour", new FuncInfo("hour", "", "", "TIME", ResManager.loadKDString(
				"1、函数描述：返回参数时间的小时部分。\n2、参数描述：hour(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08\n3、函数格式：hour(s)\n4、举例：hour(\"2018-08-08 18:08:08\")，返回18",
				"BaseFormulaFunctions_29", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(MINUTE, new FuncInfo(MINUTE, "", "", "TIME", ResManager
				.loadKDString(
						"1、函数描述：返回参数时间的分钟部分。\n2、参数描述：minute(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08"
								+ "\n3、函数格式：minute(s)" + "\n4、举例：minute(\"2018-08-08 18:09:08\")，返回9",
						"BaseFormulaFunctions_30", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(SECOND, new FuncInfo(SECOND, "", "", "TIME", ResManager
				.loadKDString("1、函数描述：返回参数时间的秒部分。\n2、参数描述：second(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08"
						+ "\n3、函数格式：second(s)" + "\n4、举例：second(\"2018-08-08 18:08:09\")，返回9",
						"BaseFormulaFunctions_31", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(YEARDAY,
				new FuncInfo(YEARDAY, "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回当前日期是一年的第几天" + "\n"
										+ "2、参数描述：yearday(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08" + "\n"
										+ "3、函数格式：yearday(s)" + "\n"
										+ "4、举例：yearday(\"2018-08-08 18:08:09\")，返回220；yearday(\"2018-02-01 18:08:09\")，返回32",
								"BaseFormulaFunctions_32", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(MONTHDAY,
				new FuncInfo(MONTHDAY, "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回当前日期是当月的第几天。" + "\n"
										+ "2、参数描述：monthday(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08" + "\n"
										+ "3、函数格式：monthday(s)" + "\n"
										+ "4、举例：monthday(\"2018-08-08 18:08:09\")，返回3",
								"BaseFormulaFunctions_68", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(WEEKDAY,
				new FuncInfo(WEEKDAY, "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回当前日期是一周的第几天。" + "\n"
										+ "2、参数描述：weekday(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08" + "\n"
										+ "3、函数格式：weekday(s)" + "\n"
										+ "4、举例：weekday(\"2018-08-08 18:08:09\")，返回3",
								"BaseFormulaFunctions_33", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(DATEVALUE,
				new FuncInfo(DATEVALUE, "", "", "TIME",
						ResManager.loadKDString(
								"1、函数描述：返回当前日期的LONG值表示。" + "\n"
										+ "2、参数描述：datevalue(s)，参数s：时间日期字符串，格式：2018-8-8 18:08:08" + "\n"
										+ "3、函数格式：datevalue(s)" + "\n"
										+ "4、举例：datevalue(\"2018-08-08 18:08:08\")，返回1533722888000；datevalue(\"1970-01-01 08:00:00\")，返回0；即以\"格林威治天文时间 1970-01-01 00:00:00\"为基准0，到指定时间所经过的毫秒数",
								"BaseFormulaFunctions_34", BOS_FORMULA_PLATFORM, new Object[0])));

		// days through totalseconds are evaluated by timeFuncSetInt; the plain names truncate with
		// integer division while the total-prefixed ones return doubles.
		funcInfos.put("days",
				new FuncInfo("days", "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价天数（取整），天数=参数值/(24*60*60*1000)"
										+ "\n" + "2、参数描述：days(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：days(i)" + "\n"
										+ "4、举例：使用常量days(86400000)，返回1；days(datevalue(\"2018-08-08 18:08:08\"))，返回17751；",
								"BaseFormulaFunctions_35", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(HOURS,
				new FuncInfo(HOURS, "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价小时数（取整），小时数=参数值/(60*60*1000)"
										+ "\n" + "2、参数描述：hours(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：hours(i)" + "\n" + "4、举例：hours(86400000)，返回24",
								"BaseFormulaFunctions_36", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(MILLISECONDS,
				new FuncInfo(MILLISECONDS, "", "", "TIME", ResManager
						.loadKDString("1、函数描述：将LONG值（毫秒数）转为等价毫秒数（取整）" + "\n"
								+ "2、参数描述：milliseconds(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
								+ "3、函数格式：milliseconds(i)" + "\n" + "4、举例：milliseconds(86400000)，返回86400000",
								"BaseFormulaFunctions_37", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(MINUTES,
				new FuncInfo(MINUTES, "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价分钟数（取整），参数值/(60*1000)"
										+ "\n" + "2、参数描述：minutes(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：minutes(i)" + "\n" + "4、举例：minutes(86400000)，返回1440",
								"BaseFormulaFunctions_38", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(SECONDS,
				new FuncInfo(SECONDS, "", "", "TIME", ResManager.loadKDString(
						"1、函数描述：将LONG值（毫秒数）转为等价秒数（取整），参数值/1000"
								+ "\n" + "2、参数描述：seconds(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
								+ "3、函数格式：seconds(i)" + "\n" + "4、举例：seconds(86400000)，返回86400",
						"BaseFormulaFunctions_39", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TICKS,
				new FuncInfo(TICKS, "", "", "TIME", ResManager
						.loadKDString("1、函数描述：将LONG值（毫秒数）转为等价时钟数（取整），同hours函数。参数值/(60*60*1000)"
								+ "\n" + "2、参数描述：ticks(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
								+ "3、函数格式：ticks(i)" + "\n" + "4、举例：ticks(86400000)，返回24",
								"BaseFormulaFunctions_40", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TOTALDAYS,
				new FuncInfo(TOTALDAYS, "", "", "TIME", ResManager
						.loadKDString("1、函数描述：将LONG值（毫秒数）转为等价天数，参数值/(24*60*60*1000)。"
								+ "\n" + "2、参数描述：totaldays(i)，数值类型，整数值或长整数类型变量" + "\n"
								+ "3、函数格式：totaldays(i)" + "\n" + "4、举例：totaldays(87400000)，返回1.0115740740740742",
								"BaseFormulaFunctions_41", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TOTALHOURS,
				new FuncInfo(TOTALHOURS, "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价小时数（浮点），参数值/(60*60*1000)"
										+ "\n" + "2、参数描述：totalhours(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：totalhours(i)" + "\n"
										+ "4、举例：totalhours(87400000)，返回24.27777777777778",
								"BaseFormulaFunctions_42", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TOTALMILLLISECONDS,
				new FuncInfo(TOTALMILLLISECONDS, "", "", "TIME", ResManager
						.loadKDString("1、函数描述：将LONG值（毫秒数）转为等价毫秒数" + "\n"
								+ "2、参数描述：totalmilliseconds(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
								+ "3、函数格式：totalmilliseconds(i)" + "\n" + "4、举例：totalmilliseconds(87400000)，返回874000000",
								"BaseFormulaFunctions_43", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TOTALMINUTES,
				new FuncInfo(TOTALMINUTES, "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价分钟数（浮点值），参数值/(60*1000)"
										+ "\n" + "2、参数描述：totalminutes(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：totalminutes(i)" + "\n"
										+ "4、举例：totalminutes(87400000)，返回1456.6666666666667",
								"BaseFormulaFunctions_44", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(TOTALSECONDS,
				new FuncInfo(TOTALSECONDS, "", "", "TIME", ResManager
						.loadKDString(
								"1、函数描述：将LONG值（毫秒数）转为等价秒数（浮点值），参数值/1000"
										+ "\n" + "2、参数描述：totalseconds(i)，参数i：数值类型，整数值或长整数类型变量" + "\n"
										+ "3、函数格式：totalseconds(i)" + "\n"
										+ "4、举例：totalseconds(87400000)，返回87400.0",
								"BaseFormulaFunctions_45", BOS_FORMULA_PLATFORM, new Object[0])));
		// dateDiff counts calendar days only; timeFuncDateDiff ignores the hours, so the help
		// example yields -1 although the gap is 26 hours.
		funcInfos.put(DATEDIFF, new FuncInfo(DATEDIFF, "", "", "TIME", ResManager
				.loadKDString(
						"1、函数描述：返回日期1和日期2间相差多少天（取整）。天数=(日期1-日期2)" + "\n"
								+ "2、参数描述：dateDiff(d1, d2)，参数d1, d2：时间日期字符串" + "\n" + "3、函数格式：dateDiff(d1, d2)"
								+ "\n" + "4、举例：dateDiff(\"2018-08-08 18:08:08\", \"2018-08-09 20:08:08\")，返回-1",
						"BaseFormulaFunctions_46", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(DATEADD, new FuncInfo(DATEADD, "", "", "TIME", ResManager
				.loadKDString(
						"1、函数描述：返回日期1加上参数2的日期字符串，不带时间" + "\n"
								+ "2、参数描述：dateAdd(d1, i)，参数d1：时间日期字符串；参数i: 数值类型" + "\n"
								+ "3、函数格式：dateAdd(d1, i)" + "\n"
								+ "4、举例：dateAdd(\"2018-08-08 18:08:08\", 1)，返回\"2018-08-09 00:00:00\"",
						"BaseFormulaFunctions_47", BOS_FORMULA_PLATFORM, new Object[0])));
		// evalFunction has no branch for abs, parseInt, parseFloat, len or the SET, IO and OTHER
		// entries that follow, so for these names it returns null; they are still listed and
		// described by the metadata getters.
		funcInfos.put("abs",
				new FuncInfo("abs", "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：返回表达式的绝对值；" + "\n" + "2、参数描述：abs(a)，a 为 Number类型的变量或返回值为number类型的表达式；" + "\n"
										+ "3、函数格式：abs(a)" + "\n" + "4、举例：abs(-5)，返回5",
								"BaseFormulaFunctions_48", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("parseInt",
				new FuncInfo("parseInt", "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：将字符串转化为int类型；" + "\n" + "2、参数描述：parseInt(a)，a为整数内容字符串；" + "\n"
										+ "3、函数格式：parseInt(a)" + "\n"
										+ "4、举例：parseInt(\"6\")，返回整数6；parseInt(\"1.6\")，执行失败报错",
								"BaseFormulaFunctions_49", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("parseFloat",
				new FuncInfo("parseFloat", "", "", "MATH",
						ResManager.loadKDString(
								"1、函数描述：将字符串转化为float类型；" + "\n" + "2、参数描述：parseFloat(a)，a为数值内容字符串；" + "\n"
										+ "3、函数格式：parseFloat(a)" + "\n"
										+ "4、举例：parseFloat(\"0.5\")，返回0.5；parseFloat(\"a\")执行失败报错",
								"BaseFormulaFunctions_50", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("len",
				new FuncInfo("len", "", "", "STRING",
						ResManager.loadKDString(
								"1、函数描述：返回字符串的长度；" + "\n" + "2、参数描述：len(str),参数str为字符串" + "\n"
										+ "3、函数格式：len(str)" + "\n" + "4、举例：len(\"abc\")，返回3",
								"BaseFormulaFunctions_51", BOS_FORMULA_PLATFORM, new Object[0])));

		funcInfos.put("avg", new FuncInfo("avg", "", "", "SET", ResManager.loadKDString(
				"1、函数描述：求列表或数组中所有值的平均值" + "\n" + "2、参数描述：avg(a)，参数a为列表或数组" + "\n" + "3、函数格式：avg(a)" + "\n"
						+ "4、举例：avg(10, 20, 30)，返回20",
				"BaseFormulaFunctions_52", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("count", new FuncInfo("count", "", "", "SET", ResManager.loadKDString(
				"1、函数描述：返回值为列表或数组元素的个数" + "\n" + "2、参数描述：count(a)，参数a为列表或数组" + "\n"
						+ "3、函数格式：count(a)" + "\n" + "4、举例：count(10, 20, 30)，返回3",
				"BaseFormulaFunctions_53", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("max", new FuncInfo("max", "", "", "SET", ResManager.loadKDString(
				"1、函数描述：返回值为列表或数组的最大值" + "\n" + "2、参数描述：max(a)，参数a为列表或数组" + "\n" + "3、函数格式：max(a)" + "\n"
						+ "4、举例：max(10, 20, 30)，返回30",
				"BaseFormulaFunctions_54", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("min", new FuncInfo("min", "", "", "SET", ResManager.loadKDString(
				"1、函数描述：返回值为列表或数组的最小值" + "\n" + "2、参数描述：min(a)，参数a为列表或数组" + "\n" + "3、函数格式：min(a)" + "\n"
						+ "4、举例：min(10, 20, 30)，返回10",
				"BaseFormulaFunctions_55", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("sum", new FuncInfo("sum", "", "", "SET", ResManager.loadKDString(
				"1、函数描述：返回值为列表或数组的合计值" + "\n" + "2、参数描述：sum(a)，参数a为列表或数组" + "\n" + "3、函数格式：sum(a)" + "\n"
						+ "4、举例：sum(10, 20, 30)，返回60",
				"BaseFormulaFunctions_56", BOS_FORMULA_PLATFORM, new Object[0])));

		funcInfos.put("print", new FuncInfo("print", "", "", "IO", ResManager.loadKDString(
				"1、函数描述：在控制台中打印内容，不带换行，与java的一致" + "\n" + "2、参数描述：print(s)，参数s为打印的内容" + "\n"
						+ "3、函数格式：print(s)" + "\n" + "4、举例：print(\"公式平台打印的文本\");，在控制台打印出\"公式平台打印的文本\";",
				"BaseFormulaFunctions_57", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("println", new FuncInfo("println", "", "", "IO", ResManager.loadKDString(
				"1、函数描述：在控制台中打印内容，不带换行，与java的一致" + "\n" + "2、参数描述：println(s)，参数s为打印的内容" + "\n"
						+ "3、函数格式：println(s)" + "\n" + "4、举例：println(\"公式平台打印的文本\");，在控制台打印出\"公式平台打印的文本\"，并换行",
				"BaseFormulaFunctions_58", BOS_FORMULA_PLATFORM, new Object[0])));

		funcInfos.put("eval",
				new FuncInfo("eval", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：执行表达式，返回表达式的值" + "\n" + "2、参数说明：eval(s)，参数s为表达式字符串" + "\n"
										+ "3、函数格式：eval(s)" + "\n" + "4、举例：eval(\"1 + 2\")，返回3",
								"BaseFormulaFunctions_59", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("newid", new FuncInfo("newid", "", "", "OTHER", ResManager.loadKDString(
				"1、函数描述：返回随机产生的一个uuid值" + "\n" + "2、参数说明：newid()，无参数" + "\n" + "3、函数格式：newid()"
						+ "\n" + "4、举例：newid，随机返回\"048c09cd-43c6-4648-a2d1-b618bd81feb2\"",
				"BaseFormulaFunctions_60", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("conditional_sum",
				new FuncInfo("conditional_sum", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：返回满足条件的值的和" + "\n" + "2、参数说明：conditional_sum(a,s)，参数a：列表或集合；参数s：字符串，条件表达式" + "\n"
										+ "3、函数格式：conditional_sum(a,s)"
										+ "\n4、举例：conditional_sum(ut_formulaplat_hdd.entryentity.subentryentity.subentry_int , \"_KS_VALUE > 10\")，取子单据体上大于10的整数字段值进行合计。变量_KS_VALUE是集合中的当前元素",
								"BaseFormulaFunctions_61", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("conditional_avg",
				new FuncInfo("conditional_avg", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：返回满足条件的值的平均值" + "\n" + "2、参数说明：conditional_avg(a,s)，参数a：列表或集合；参数s：字符串，条件表达式" + "\n"
										+ "3、函数格式：conditional_avg(a,s)"
										+ "\n4、举例：conditional_avg(ut_formulaplat_hdd.entryentity.subentryentity.subentry_int , \"_KS_VALUE > 10\")，取子单据体上大于10的整数字段值，求其平均",
								"BaseFormulaFunctions_62", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("conditional_max",
				new FuncInfo("conditional_max", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：返回满足条件的值的最大值" + "\n" + "2、参数说明：conditional_max(a,s)，参数a：列表或集合；参数s：字符串，条件表达式" + "\n"
										+ "3、函数格式：conditional_max(a,s)"
										+ "\n4、举例：conditional_max(ut_formulaplat_hdd.entryentity.subentryentity.subentry_int , \"_KS_VALUE > 10\")，取子单据体上大于10的整数字段值，求其最大",
								"BaseFormulaFunctions_63", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("conditional_min",
				new FuncInfo("conditional_min", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：返回满足条件的值的最小值" + "\n" + "2、参数说明：conditional_min(a,s)，参数a：列表或集合；参数s：字符串，条件表达式" + "\n"
										+ "3、函数格式：conditional_min(a,s)"
										+ "\n4、举例：conditional_min(ut_formulaplat_hdd.entryentity.subentryentity.subentry_int , \"_KS_VALUE > 10\")，取子单据体上大于10的整数字段值，求其最小",
								"BaseFormulaFunctions_64", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put("conditional_count",
				new FuncInfo("conditional_count", "", "", "OTHER",
						ResManager.loadKDString(
								"1、函数描述：返回满足条件的值的个数" + "\n" + "2、参数说明：conditional_count(a,s)，参数a：列表或集合；参数s：字符串，条件表达式" + "\n"
										+ "3、函数格式：conditional_count(a,s)"
										+ "\n4、举例：conditional_count(ut_formulaplat_hdd.entryentity.subentryentity.subentry_int , \"_KS_VALUE > 10\")，取子单据体上大于10的整数字段值，求其个数",
								"BaseFormulaFunctions_65", BOS_FORMULA_PLATFORM, new Object[0])));

		// The NULLJUDGE pair is evaluated by ignoreNull, which substitutes a default only when the
		// argument is null.
		funcInfos.put(IGNORENULLSTRING,
				new FuncInfo(IGNORENULLSTRING, "", "", "NULLJUDGE",
						ResManager.loadKDString(
								"1、函数描述：如果字符串的值为null，将以空字符串取代它" + "\n" + "2、参数说明：ignoreNullString(s)，参数s：字符串" + "\n"
										+ "3、函数格式：ignoreNullString(s)"
										+ "\n4、举例：ignoreNullString(null)，返回\"\"； ignoreNullString(\"abc\")，返回\"abc\"",
								"BaseFormulaFunctions_66", BOS_FORMULA_PLATFORM, new Object[0])));
		funcInfos.put(IGNORENULLNUMBER,
				new FuncInfo(IGNORENULLNUMBER, "", "", "NULLJUDGE",
						ResManager.loadKDString(
								"1、函数描述：如果数值的值为null，将以0取代它。" + "\n" + "2、参数说明：ignoreNullNumber(d)，参数d：数值" + "\n"
										+ "3、函数格式：ignoreNullNumber(d)"
										+ "\n4、举例：ignoreNullNumber(null)，返回0；ignoreNullNumber(123)，返回123",
								"BaseFormulaFunctions_67", BOS_FORMULA_PLATFORM, new Object[0])));
	}

	// ------------------------------------------------------------------------

	// 校验
	@Override
	public boolean existFunction(String funcName)
	{
		// A null name is answered false up front; the registry holds no null key, since every
		// constructor key is a non-null literal or constant.
		if (funcName == null)
		{
			return false;
		}

		return funcInfos.containsKey(funcName);
	}

	// 列表
	@Override
	public String[] getAllFuncNames()
	{
		// Copies the keys into a new array in registration order; changing the array does not
		// affect the registry.
		return funcInfos.keySet().toArray(new String[0]);
	}

	// 类别
	@Override
	public String getFuncCategory(String funcName)
	{
		if (funcName == null)
		{
			return null;
		}

		// containsKey is checked before get, so an unknown name yields null instead of a
		// NullPointerException on the getter call.
		if (funcInfos.containsKey(funcName) == false)
		{
			return null;
		}

		return funcInfos.get(funcName).getFuncCatetory();
	}

	// 描述
	@Override
	public String getFuncDesc(String funcName)
	{
		// Same null and unknown-name guards as getFuncCategory; the text returned was loaded
		// through ResManager once, when this instance was constructed.
		if (funcName == null)
		{
			return null;
		}

		if (funcInfos.containsKey(funcName) == false)
		{
			return null;
		}

		return funcInfos.get(funcName).getFuncDesc();
	}

	// 标题
	@Override
	public String getFuncCaption(String funcName)
	{
		// Same guards as the other metadata getters; every entry was built with an empty string in
		// the caption and formula argument positions of the constructor calls.
		if (funcName == null)
		{
			return null;
		}

		if (funcInfos.containsKey(funcName) == false)
		{
			return null;
		}

		return funcInfos.get(funcName).getFuncCaption();
	}

	// 公式
	@Override
	public String getFuncFormula(String funcName)
	{
		if (funcName == null)
		{
			return null;
		}

		if (funcInfos.containsKey(funcName) == false)
		{
			return null;
		}

		return funcInfos.get(funcName).getFuncFormula();
	}

	// 参数表单
	@Override
	public String getParaFormId(String funcName)
	{
		// Same guards as the other metadata getters; log is the only entry built with the extra
		// sixth constructor argument.
		if (funcName == null)
		{
			return null;
		}

		if (funcInfos.containsKey(funcName) == false)
		{
			return null;
		}

		return funcInfos.get(funcName).getParaFormId();
	}

	// 执行
	@Override
	public Object evalFunction(String funcName, List paramList) throws KScriptException
	{
		// A null name returns null without looking at the arguments. Otherwise the name is matched
		// against the branches below in order by exact, case-sensitive equals, so Round or ROUND
		// matches nothing.
		if (funcName == null)
		{
			return null;
		}

		try
		{
			// Each branch hands the raw argument list to a helper; the helpers, not this method,
			// check the argument count and types.
			if (ROUND.equals(funcName) == true)
			{
				return round(funcName, paramList);
			}
			else if ("now".equals(funcName) == true)
			{
				return now(paramList);
			}
			else if (CONVERTJAVADATE.equals(funcName) == true)
			{
				return convertJavaDate(paramList);
			}
			else if ("year".equals(funcName) || MONTH.equals(funcName) || "date".equals(funcName)
					|| "hour".equals(funcName) || MINUTE.equals(funcName) || SECOND.equals(funcName)
					|| YEARDAY.equals(funcName) || WEEKDAY.equals(funcName) || MONTHDAY.equals(funcName)
					|| DATEVALUE.equals(funcName))
			{
				// Ten date-part names share one helper, which checks funcName again to pick the
				// field it returns.
				return timeFuncSetString(paramList, funcName);
			}
			else if (DATEDIFF.equals(funcName) == true)
			{
				return timeFuncDateDiff(paramList);
			}
			else if (DATEADD.equals(funcName) == true)
			{
				return timeFuncDateAdd(paramList);
			}
			else if ("days".equals(funcName) || HOURS.equals(funcName) || MILLISECONDS.equals(funcName)
					|| MINUTES.equals(funcName) || SECONDS.equals(funcName) || TICKS.equals(funcName)
					|| TOTALDAYS.equals(funcName) || TOTALHOURS.equals(funcName)
					|| TOTALMILLLISECONDS.equals(funcName) || TOTALMINUTES.equals(funcName)
					|| TOTALSECONDS.equals(funcName))
			{
				// Eleven duration names share timeFuncSetInt, which likewise branches on funcName.
				return timeFuncSetInt(paramList, funcName);
			}
			else if ("trim".equals(funcName) == true)
			{
				return trim(paramList);
			}
			else if ("left".equals(funcName) || RIGHT.equals(funcName) || "rept".equals(funcName))
			{
				return stringFuncSet(paramList, funcName);
			}
			else if ("pi".equals(funcName) || "rand".equals(funcName))
			{
				return mathFuncSet0(paramList, funcName);
			}
			else if ("sqrt".equals(funcName) || "int".equals(funcName) || "ln".equals(funcName)
					|| LOG10.equals(funcName) || "exp".equals(funcName) || DEGREES.equals(funcName)
					|| RADIANS.equals(funcName) || "sin".equals(funcName) || "asin".equals(funcName)
					|| "cos".equals(funcName) || "acos".equals(funcName) || "tan".equals(funcName)
					|| "atan".equals(funcName))
			{
				return mathFuncSet1(paramList, funcName);
			}
			else if (CONVERTBIGDECIMAL.equals(funcName) == true)
			{
				return convertBigDecimal(paramList);
			}
			else if ("log".equals(funcName) || POWER.equals(funcName) || "mod".equals(funcName))
			{
				return mathFuncSet2(paramList, funcName);
			}
			else if (IGNORENULLSTRING.equals(funcName) || IGNORENULLNUMBER.equals(funcName))
			{
				return ignoreNull(funcName, paramList);
			}

			// Any name without a branch falls through to null rather than throwing, whether or not
			// the constructor registered it.
			return null;
		}
		catch (InvokeFunctionException e)
		{
			// Only InvokeFunctionException is translated here; runtime exceptions from the
			// helpers, such as NumberFormatException from Integer.parseInt in dateAdd and round,
			// propagate unchanged.
			throw new KScriptException(e.toString(), e);
		}
	}

	// ----- 基本数据函数

	// 当前日期时间字符串
	private Object now(List paramList) throws InvokeFunctionException
	{
		// A null list and an empty list are both accepted; any argument at all is rejected with
		// code 1.
		if (paramList != null && paramList.size() > 0)
		{
			throw new InvokeFunctionException("now", 1);
		}

		String pattern = DATEFM;

		// The cast relies on getDateTimeInstance returning a SimpleDateFormat; applyPattern then
		// replaces the locale's pattern with DATEFM, so only the formatter's symbols and time zone
		// still come from the defaults.
		SimpleDateFormat nowDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
		nowDateFormat.applyPattern(pattern);

		// Formats the current instant in the JVM default time zone, e.g. 2018-08-08 18:08:08.
		return nowDateFormat.format(new Date());
	}

	// ----- 类型转换函数

	// javaDate转化为字符串
	private Object convertJavaDate(List paramList) throws InvokeFunctionException
	{
		// Argument checks run in a fixed order shared by most helpers: a missing list or no
		// argument throws code 2, more than one argument throws code 1, a null argument returns
		// null, and a wrong type throws code 3.
		if (paramList == null)
		{
			throw new InvokeFunctionException("convertJavaDate", 2);
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException("convertJavaDate", 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException("convertJavaDate", 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		if (!(paramList.get(0) instanceof Date))
		{
			throw new InvokeFunctionException("convertJavaDate", 3);
		}

		// 日期时间格式转换
		Locale locale = null;
		DateFormat dateFormat = null;

		// The locale combines the language of SIMPLIFIED_CHINESE with the country of CHINA, i.e.
		// zh_CN; its MEDIUM date and time style sets the output layout, so the result depends on
		// the JDK's locale data rather than on DATEFM.
		locale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.CHINA.getCountry());
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);

		return dateFormat.format((Date) paramList.get(0));
	}

	// ----- TIME 类型函数, 参数为String

	// 年
	// 月
	// 日
	// 时
	// 分
	// 秒
	// 一年中的第几天
	// 一个月中的第几天
	// 一周中的第几天
	// 距1970年1月1号的时间差
	private Object timeFuncSetString(List paramList, String funcName) throws InvokeFunctionException
	{
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		// Only String arguments are parsed here; a Date is rejected with code 3, whereas dateDiff
		// and dateAdd accept a Date directly.
		if (!(paramList.get(0) instanceof String))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 日期时间格式转换
		Locale locale = null;
		DateFormat dateFormat = null;

		locale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.CHINA.getCountry());
		// Input must fit the zh_CN MEDIUM date-time pattern; DateFormat.parse reads from the start
		// of the text and can ignore trailing characters, but text that does not fit raises
		// ParseException, which the catch below reports.
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);

		try
		{
			if ("year".equals(funcName) == true)
			{
				// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1
				// adjustments: for 2018-8-8 18:08:08, year gives 118 + 1900 = 2018 and month gives
				// 7 + 1 = 8.
				return dateFormat.parse((String) paramList.get(0)).getYear() + 1900;
			}
			else if (MONTH.equals(funcName) == true)
			{
				return dateFormat.parse((String) paramList.get(0)).getMonth() + 1;
			}
			else if ("date".equals(funcName) == true)
			{
				// getDate is already the 1-based day of the month, so it needs no adjustment.
				return dateFormat.parse((String) paramList.get(0)).getDate();
			}
			else if ("hour".equals(funcName) == true)
			{
				return dateFormat.parse((String) paramList.get(0)).getHours();
			}
			else if (MINUTE.equals(funcName) == true)
			{
				return dateFormat.parse((String) paramList.get(0)).getMinutes();
			}
			else if (SECOND.equals(funcName) == true)
			{
				return dateFormat.parse((String) paramList.get(0)).getSeconds();
			}
			else if (YEARDAY.equals(funcName) == true)
			{
				// Passes the raw getYear, getMonth and getDate values to Calendar.set and reads
				// the day-of-year field back; the time of day the Calendar keeps from getInstance
				// does not affect that field.
				Date date = dateFormat.parse((String) paramList.get(0));

				Calendar calendar = Calendar.getInstance();
				calendar.set(date.getYear(), date.getMonth(), date.getDate());

				return calendar.get(Calendar.DAY_OF_YEAR);
			}
			else if (MONTHDAY.equals(funcName) == true)
			{
				Date date = dateFormat.parse((String) paramList.get(0));

				Calendar calendar = Calendar.getInstance();
				calendar.set(date.getYear(), date.getMonth(), date.getDate());

				return calendar.get(Calendar.DAY_OF_MONTH);
			}
			else if (WEEKDAY.equals(funcName) == true)
			{
				// Date.getDay counts Sunday as 0 through Saturday as 6, so Wednesday 2018-08-08
				// gives 3.
				return dateFormat.parse((String) paramList.get(0)).getDay();
			}
			else if (DATEVALUE.equals(funcName) == true)
			{
				// getTime is milliseconds since 1970-01-01 00:00:00 UTC, and the string is read in
				// the JVM default time zone; that is why 1970-01-01 08:00:00 maps to 0 in a UTC+8
				// zone.
				return dateFormat.parse((String) paramList.get(0)).getTime();
			}

			return null;
		}
		catch (ParseException e)
		{
			// The ParseException is wrapped with the function name, and evalFunction later rewraps
			// it as KScriptException.
			throw new InvokeFunctionException(funcName, e);
		}
	}

	// 计算两个日期相隔多少天
	private Object timeFuncDateDiff(List paramList) throws InvokeFunctionException
	{
		// Returns the signed count of calendar days from the second date to the first, ignoring
		// time of day; the result is positive when the first date is later. Each argument may be a
		// String, parsed in the zh_CN MEDIUM style, or a Date used as is, and a null in either
		// position gives null.
		String funcName = DATEDIFF;

		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 2)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 2)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null || paramList.get(1) == null)
		{
			return null;
		}

		if ((!(paramList.get(0) instanceof String) && !(paramList.get(0) instanceof Date))
				|| (!(paramList.get(1) instanceof String) && !(paramList.get(1) instanceof Date)))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 日期时间格式转换
		Locale locale = null;
		DateFormat dateFormat = null;

		locale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.CHINA.getCountry());
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);

		// 用于判断闰年
		GregorianCalendar leapYearCalendar = null;
		// isLeapYear answers for whatever year is passed in, independent of the date this calendar
		// instance holds.
		leapYearCalendar = new GregorianCalendar();

		try
		{
			// Strings and Dates can be mixed; for a Date argument, the year, month and day getters
			// below read it in the default time zone.
			Date date1 = (paramList.get(0) instanceof Date) ? (Date) paramList.get(0)
					: dateFormat.parse((String) paramList.get(0));
			Date date2 = (paramList.get(1) instanceof Date) ? (Date) paramList.get(1)
					: dateFormat.parse((String) paramList.get(1));

			// After the swap below date1 is never earlier than date2, so every partial count is
			// non-negative, and the sign is restored from isMinus at the end. Equal dates are not
			// swapped and give 0.
			boolean isMinus = false;

			// 确保date1始终为后一时间
			if (date2.after(date1) == true)
			{
				Date tmpDate = date1;
				date1 = date2;
				date2 = tmpDate;

				isMinus = true;
			}

			// Only year, month and day are compared, so 23:59 on one day and 00:01 on the next
			// differ by one day.
			int year1 = date1.getYear() + 1900;
			int year2 = date2.getYear() + 1900;

			int month1 = date1.getMonth() + 1;
			int month2 = date2.getMonth() + 1;

			int d1 = date1.getDate();
			int d2 = date2.getDate();

			// 处理在两个同年同月的日期
			if (year1 == year2 && month1 == month2)
			{
				// Same month: plain day subtraction. With the help example, 2018-08-08 against
				// 2018-08-09, the dates were swapped, so d1 = 9, d2 = 8 and the result is 8 - 9 =
				// -1.
				return (isMinus == false) ? (d1 - d2) : (d2 - d1);
			}

			// 第1步：计算年整天数
			int yearDates = 0;

			// 第1.1步 两个年度间的天数未去掉尾尺相加
			if (year1 - year2 >= 2)
			{
				// Adds the whole years strictly between the two years: 2016 to 2019 adds 2017 and
				// 2018 at 365 days each, while adjacent years skip the loop.
				for (int currYear = year2 + 1; currYear < year1; currYear++)
				{
					if (leapYearCalendar.isLeapYear(currYear) == true)
					{
						yearDates += 366;
					}
					else
					{
						yearDates += 365;
					}
				}
			}

			// 第1.2步 加上年尾月份天数相加
			int year2dates = 0;

			// 第1.3步 加上年头月份天数相加
			int year1dates = 0;

			// 第1.4步
			if (year1 == year2)
			{
				// Same year: adds the whole months strictly between month2 and month1, so January
				// to March adds February only.
				for (int currMonth = month2 + 1; currMonth <= month1 - 1; currMonth++)
				{
					year1dates += monthDates(year1, currMonth);
				}
			}
			else
			{
				// 加上尾月份天数
				for (int currMonth = month2 + 1; currMonth <= 12; currMonth++)
				{
					// Different years: first the rest of year2 after month2, then the months of
					// year1 before month1; when month2 is December the first loop adds nothing.
					year2dates += monthDates(year2, currMonth);
				}

				// 加上头月份天数
				for (int currMonth = 1; currMonth <= month1 - 1; currMonth++)
				{
					year1dates += monthDates(year1, currMonth);
				}
			}

			// 第2步 加上月天数尾相加(要确保为月末)
			int month2dates = monthDates(year2, month2) - d2;

			// 第3步 加上月天数头相加
			int month1dates = d1;

			// month2dates is the days left in month2 after d2, and month1dates the days of month1
			// up to d1. Example: date1 2019-03-02 and date2 2018-12-30 give yearDates 0,
			// year2dates 0, year1dates 31 + 28 = 59, month2dates 31 - 30 = 1 and month1dates 2, a
			// total of 62. In the same year, 2018-03-01 against 2018-01-31 gives 28 + 0 + 1 = 29.
			int totalDates = yearDates + year2dates + year1dates + month2dates + month1dates;

			if (isMinus == true)
			{
				totalDates = -totalDates;
			}

			return totalDates;
		}
		catch (ParseException e)
		{
			throw new InvokeFunctionException(funcName, e);
		}
	}

	/**
	 * Patterns dateAdd tries in this order. SimpleDateFormat.parse(String) needs only a matching
	 * prefix, so yyyy-MM-dd already accepts 2018-08-08 18:08:08 and drops the time, which is why
	 * dateAdd returns midnight for string input.
	 */
	private final String[] formats = new String[] { "yyyy-MM-dd", DATEFM, "yyyy-MM-dd HH:mm" };


	// 计算日期1加上参数2的日期，不带时间
	private Object timeFuncDateAdd(List paramList) throws InvokeFunctionException
	{
		// Adds a whole number of days to a date and formats the result with DATEFM. The first
		// argument may be a String or a Date, and the second an Integer or a numeric String; a
		// null in either position returns null.
		String funcName = DATEADD;

		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 2)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 2)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null || paramList.get(1) == null)
		{
			return null;
		}

		if ((!(paramList.get(0) instanceof String) && !(paramList.get(0) instanceof Date))
				|| (!(paramList.get(1) instanceof String) && !(paramList.get(1) instanceof Integer)))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 日期时间格式转换
		Locale locale = null;
		DateFormat dateFormat = null;

		locale = new Locale(Locale.SIMPLIFIED_CHINESE.getLanguage(), Locale.CHINA.getCountry());
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);

		Date date1 = null;

		if (paramList.get(0) instanceof String)
		{
			// 依次尝试各格式，直到解析成功
			for (String s : formats)
			{
				// Each pattern gets a fresh SimpleDateFormat with the default locale and time
				// zone; a failure is logged and the next pattern is tried, and the loop stops at
				// the first success.
				try
				{
					SimpleDateFormat format = new SimpleDateFormat(s);
					date1 = format.parse(paramList.get(0).toString());
					break;
				}
				catch (Exception e)
				{
					logger.error(e.getMessage());
				}
			}
		}
		else if (paramList.get(0) instanceof Date)
		{
			date1 = (Date) paramList.get(0);
		}

		// Reached when no pattern parsed the string, and the result is then null rather than an
		// exception.
		if (date1 == null)
		{
			return null;
		}

		// 偏移天数
		int offset = 0;

		if (paramList.get(1) instanceof String)
		{
			// A String offset must be a plain integer; Integer.parseInt throws
			// NumberFormatException on text such as 1.5, and evalFunction does not convert that
			// exception.
			offset =  Integer.parseInt((String) paramList.get(1));
		}
		else
		{
			// An Integer offset is unboxed directly, since every other type was rejected by the
			// check above.
			offset = (Integer) paramList.get(1);
		}

		// 增加时间
		Calendar calendar = Calendar.getInstance();
		// A Date argument keeps its time of day, while a parsed string starts at midnight.
		calendar.setTime(date1);
		// Setting DAY_OF_YEAR beyond the year's range relies on the lenient default Calendar to
		// roll over: 2018-12-31 is day 365, and 365 + 1 = 366 normalizes to 2019-01-01. Negative
		// offsets roll back the same way.
		calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + offset);

		String pattern = DATEFM;

		SimpleDateFormat nowDateFormat = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
		nowDateFormat.applyPattern(pattern);

		// For example, dateAdd("2018-08-08 18:08:08", 1) parses to 2018-08-08 00:00:00 and returns
		// 2018-08-09 00:00:00.
		return nowDateFormat.format(calendar.getTime());
	}

	/**
	 * Gives the number of days in a 1-based month of the given year; any month outside 1..12
	 * yields 0 instead of failing.
	 */
	private int monthDates(int year, int month)
	{
		// 用于判断闰年
		GregorianCalendar leapYearCalendar = null;
		leapYearCalendar = new GregorianCalendar();

		if (month < 1 || month > 12)
		{
			return 0;
		}

		if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
		{
			return 31;
		}

		if (month == 2)
		{
			// February has 29 days in a Gregorian leap year such as 2016 or 2000 and 28 otherwise,
			// as in 2018 or 1900.
			if (leapYearCalendar.isLeapYear(year) == true)
			{
				return 29;
			}

			return 28;
		}

		return 30;
	}

	/**
	 * Converts a millisecond count given as Long or Integer into another unit. Count and null
	 * checks match the other one-argument helpers, and any other Number type, Double included, is
	 * rejected with code 3.
	 */
	private Object timeFuncSetInt(List paramList, String funcName) throws InvokeFunctionException
	{
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		if (!(paramList.get(0) instanceof Long) && !(paramList.get(0) instanceof Integer))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 转换时间值
		long time = 0;

		if (paramList.get(0) instanceof Long)
		{
			time = (Long) paramList.get(0);
		}
		else if (paramList.get(0) instanceof Integer)
		{
			time = (Integer) paramList.get(0);
		}

		if ("days".equals(funcName) == true)
		{
			// The divisor 1000 * 60 * 60 * 24 = 86400000 fits in an int, and time is a long, so
			// the division is done in long arithmetic and truncates toward zero: days(86400000) =
			// 1 and days(-1) = 0. The (int) cast then narrows the quotient.
			return (int) (time / (1000 * 60 * 60 * 24));
		}
		else if (HOURS.equals(funcName) == true)
		{
			return (int) (time / (1000 * 60 * 60));
		}
		else if (MILLISECONDS.equals(funcName) == true)
		{
			// milliseconds returns the long unchanged, so its result is a Long, while days, hours,
			// minutes, seconds and ticks return Integer.
			return time;
		}
		else if (MINUTES.equals(funcName) == true)
		{
			return (int) (time / (1000 * 60));
		}
		else if (SECONDS.equals(funcName) == true)
		{
			return (int) (time / (1000));
		}
		else if (TICKS.equals(funcName) == true)
		{
			// ticks uses the same divisor as hours, so ticks(86400000) = 24.
			return (int) (time / (1000 * 60 * 60));
		}
		else if (TOTALDAYS.equals(funcName) == true)
		{
			// The total-prefixed forms cast to double before dividing and so keep the fraction:
			// totaldays(87400000) = 87400000 / 86400000 ≈ 1.0116.
			return (double) time / (1000 * 60 * 60 * 24);
		}
		else if (TOTALHOURS.equals(funcName) == true)
		{
			return (double) time / (1000 * 60 * 60);
		}
		else if (TOTALMILLLISECONDS.equals(funcName) == true)
		{
			// totalmilliseconds returns the same count as milliseconds, only widened to a double.
			return (double) time;
		}
		else if (TOTALMINUTES.equals(funcName) == true)
		{
			return (double) time / (1000 * 60);
		}
		else if (TOTALSECONDS.equals(funcName) == true)
		{
			return (double) time / (1000);
		}

		return null;
	}

	// ----- String类型函数

	// 去除两边空白字符
	private Object trim(List paramList) throws InvokeFunctionException
	{
		// Rejects anything but one String argument, then applies String.trim, which strips leading
		// and trailing characters up to U+0020, tabs and newlines included, but not other Unicode
		// spaces.
		String funcName = "trim";

		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		if (!(paramList.get(0) instanceof String))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		return ((String) paramList.get(0)).trim();
	}

	/**
	 * 取前N个字符、取后N个字符、重复N次
	 * 
	 * @param paramList
	 * @param funcName
	 * @return
	 * @throws InvokeFunctionException
	 */
	private Object stringFuncSet(List paramList, String funcName) throws InvokeFunctionException
	{
		// Takes two arguments, a String and a non-negative Integer. Only a null first argument
		// returns null; a null count fails the Integer check and is rejected with code 3.
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 2)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 2)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		if ((paramList.get(0) instanceof String) == false || (paramList.get(1) instanceof Integer) == false)
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 转换值
		String inputStr = (String) paramList.get(0);
		int cnt = (Integer) paramList.get(1);

		// A zero count is allowed: left and right then return an empty string, and so does rept.
		if (cnt < 0)
		{
			throw new InvokeFunctionException(funcName, "parameter 2 must be greater than 0!");
		}

		if ("left".equals(funcName) == true)
		{
			// A count larger than the string returns the whole string instead of failing; an equal
			// count takes substring(0, length), which is also the whole string.
			if (inputStr.length() < cnt)
			{
				return inputStr;
			}

			return inputStr.substring(0, cnt);
		}
		else if (RIGHT.equals(funcName) == true)
		{
			if (inputStr.length() < cnt)
			{
				return inputStr;
			}

			// right("abc", 2) takes substring(3 - 2, 3), which is "bc".
			return inputStr.substring(inputStr.length() - cnt, inputStr.length());
		}
		else if ("rept".equals(funcName) == true)
		{
			StringBuilder retStr = new StringBuilder();

			// Appends the input cnt times, so the result length is cnt times the input length:
			// rept("abc", 2) gives "abcabc".
			for (int i = 0; i < cnt; i++)
			{
				retStr.append(inputStr);
			}

			return retStr.toString();
		}

		return null;
	}

	// ----- 数字类型函数

	// 0元组数字函数
	private Object mathFuncSet0(List paramList, String funcName) throws InvokeFunctionException
	{
		// Zero-argument functions accept a null or empty list, and any argument is rejected with
		// code 1.
		if (paramList != null && paramList.size() > 0)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if ("pi".equals(funcName) == true)
		{
			return new Double(Math.PI);
		}
		else if ("rand".equals(funcName) == true)
		{
			// Creates a new SecureRandom per call; nextDouble returns a value in [0, 1), so 1
			// itself is never produced.
			return new Double(new SecureRandom().nextDouble());
		}

		return null;
	}

	// 一元组数字函数
	private Object mathFuncSet1(List paramList, String funcName) throws InvokeFunctionException
	{
		// Count, null and type checks come first, in the same order as the other one-argument
		// helpers, before any computation.
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		// Any Number subclass is accepted and then converted through its toString text, so
		// BigDecimal, Integer, Long and Double all become a double; a BigDecimal printed in
		// exponent form, such as 1E+3, still parses.
		if ((paramList.get(0) instanceof Number) == false)
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 转换值
		double number = Double.parseDouble(paramList.get(0).toString());

		if ("sqrt".equals(funcName) == true)
		{
			return Math.sqrt(number);
		}
		else if ("int".equals(funcName) == true)
		{
			// Flooring before the cast rounds toward negative infinity: int(12.5) = 12 and
			// int(-12.5) = -13. The narrowing cast clamps values outside the int range to
			// Integer.MIN_VALUE or MAX_VALUE.
			return (int) Math.floor(number);
		}
		else if ("ln".equals(funcName) == true)
		{
			return Math.log(number);
		}
		else if (LOG10.equals(funcName) == true)
		{
			// The base-10 logarithm is computed as ln(x) / ln(10), so the result carries the
			// rounding of both logarithms.
			return Math.log(number) / Math.log(10);
		}
		else if ("exp".equals(funcName) == true)
		{
			return Math.exp(number);
		}
		else if (DEGREES.equals(funcName) == true)
		{
			return Math.toDegrees(number);
		}
		else if (RADIANS.equals(funcName) == true)
		{
			return Math.toRadians(number);
		}
		else if ("sin".equals(funcName) == true)
		{
			// Math.sin, cos and tan read their argument as radians: sin(pi()/6) ≈ 0.5, while
			// sin(30) does not give 0.5.
			return Math.sin(number);
		}
		else if ("asin".equals(funcName) == true)
		{
			return Math.asin(number);
		}
		else if ("cos".equals(funcName) == true)
		{
			return Math.cos(number);
		}
		else if ("acos".equals(funcName) == true)
		{
			return Math.acos(number);
		}
		else if ("tan".equals(funcName) == true)
		{
			return Math.tan(number);
		}
		else if ("atan".equals(funcName) == true)
		{
			return Math.atan(number);
		}

		return null;
	}

	// 二元组数学函数
	private Object mathFuncSet2(List paramList, String funcName) throws InvokeFunctionException
	{
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 2)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 2)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		// Only a null first argument returns null; a null second argument fails the Number check
		// and is rejected with code 3.
		if (paramList.get(0) == null)
		{
			return null;
		}

		if ((paramList.get(0) instanceof Number) == false || (paramList.get(1) instanceof Number) == false)
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// 转换值
		double first = Double.parseDouble(paramList.get(0).toString());
		// Both values go through toString and parseDouble as in mathFuncSet1, so the results below
		// are doubles even for integer input.
		double second = Double.parseDouble(paramList.get(1).toString());

		if ("log".equals(funcName) == true)
		{
			// The first argument is the base: log(2, 8) = ln 8 / ln 2 = 3.
			return Math.log(second) / Math.log(first);
		}
		else if (POWER.equals(funcName) == true)
		{
			return Math.pow(first, second);
		}
		else if ("mod".equals(funcName) == true)
		{
			// The % operator on doubles keeps the sign of the dividend and returns a double:
			// mod(10, 3) = 1.0 and mod(-10, 3) = -1.0. A zero divisor gives NaN rather than an
			// exception.
			return (first % second);
		}

		return null;
	}

	/**
	 * BigDmecial转化为整型
	 * 
	 * @param paramList
	 * @return
	 * @throws InvokeFunctionException
	 */
	private Object convertBigDecimal(List paramList) throws InvokeFunctionException
	{
		String funcName = CONVERTBIGDECIMAL;

		// Unlike the other helpers, a null list returns 0 instead of throwing; an empty list still
		// throws code 2, and a null element returns null.
		if (paramList == null)
		{
			return 0; // null转化为java类型为0
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null)
		{
			return null;
		}

		if (!(paramList.get(0) instanceof BigDecimal))
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		BigDecimal biDecimal = ((BigDecimal) paramList.get(0));

		// intValue drops the fraction and keeps only the low 32 bits of the integer part: 3.99
		// gives 3 and -3.99 gives -3.
		return biDecimal.intValue();
	}

	// ----- 非空判定函数

	/**
	 * 处理字符串或数值为null
	 * 
	 * @param paramList
	 * @return
	 * @throws InvokeFunctionException
	 */
	private Object ignoreNull(String funcName, List paramList) throws InvokeFunctionException
	{
		// A null list returns null rather than throwing.
		if (paramList == null)
		{
			return null;
		}

		if (paramList.size() < 1)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 1)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		// Only a null argument is replaced, by "" for ignoreNullString and by Integer 0 for
		// ignoreNullNumber.
		if (paramList.get(0) == null)
		{
			if (IGNORENULLSTRING.equals(funcName) == true)
			{
				return "";
			}
			else if (IGNORENULLNUMBER.equals(funcName) == true)
			{
				return 0;
			}
		}

		// A non-null argument is returned as is, with no type check, so ignoreNullNumber("abc")
		// returns "abc".
		return paramList.get(0);
	}

	// ----- 私有方法

	/**
	 * 处理四舍五入
	 * 
	 * @param funcName
	 * @param paramList
	 * @return
	 * @throws InvokeFunctionException
	 */
	private BigDecimal round(String funcName, List paramList) throws InvokeFunctionException
	{
		// Rounds the first number half up to at most the requested number of decimal places and
		// returns a BigDecimal. Both arguments must be non-null Numbers.
		if (paramList == null)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() < 2)
		{
			throw new InvokeFunctionException(funcName, 2);
		}

		if (paramList.size() > 2)
		{
			throw new InvokeFunctionException(funcName, 1);
		}

		if (paramList.get(0) == null || paramList.get(1) == null)
		{
			return null;
		}

		if ((paramList.get(0) instanceof Number) == false || (paramList.get(1) instanceof Number) == false)
		{
			throw new InvokeFunctionException(funcName, 3);
		}

		// Building the BigDecimal from toString keeps the decimal digits as printed: a Double
		// 3.1415 becomes 3.1415 with scale 4, not the binary expansion that new BigDecimal(double)
		// would give.
		BigDecimal dSource = new BigDecimal(paramList.get(0).toString());

		int oldScale = dSource.scale(); // 得到源数字的精度,即小数位数
		// The scale is parsed from toString, so an Integer 2 works, but a Double 2.0 prints as 2.0
		// and Integer.parseInt throws NumberFormatException.
		int scale = Integer.parseInt(paramList.get(1).toString());

		if (scale < 0)
		{
			// Negative scales are refused, so rounding to tens or hundreds is not possible through
			// this function.
			throw new InvokeFunctionException(funcName, "The scale must be a positive integer or zero");
		}

		/* 需要处理的精度如果比原数字精度还大，则精度取原数字精度 */
		if (scale > oldScale)
		{
			// The requested scale never adds digits: round(2.5, 3) keeps scale 1 and returns 2.5,
			// not 2.500.
			scale = oldScale;
		}

		BigDecimal one = new BigDecimal("1");

		// Dividing by one at the target scale with ROUND_HALF_UP does the rounding, with ties
		// going away from zero: round(3.1415, 2) = 3.14, round(3.145, 2) = 3.15 and round(-2.5, 0)
		// = -3.
		return dSource.divide(one, scale, BigDecimal.ROUND_HALF_UP);
	}
}
