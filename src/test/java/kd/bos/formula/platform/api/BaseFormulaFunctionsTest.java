/*
 * Tests the built-in formula function set directly, through evalFunction and its lookup methods,
 * and also through the formula engine and a bill whose date field takes its minimum from a
 * formula. Argument errors go through one helper, which expects a KScriptException caused by
 * InvokeFunctionException and carrying a given message text. The date test then drives the date
 * picker dialog: an empty pick, a date one day below the limit, today, and a cancel. It ends by
 * giving the field an unknown function.
 */
package kd.bos.formula.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.formula.platform.engine.FormulaEngine;
import kd.bos.kscript.KScriptException;

public class BaseFormulaFunctionsTest {

	/**
	 * One instance is shared by the direct tests and the error helper.
	 */
	private final IFormulaFunctions functions = new BaseFormulaFunctions();

	@Test
	public void evaluatesRegisteredFunctions() throws KScriptException {
		assertEquals(new BigDecimal("3.14"), functions.evalFunction("round", Arrays.asList(3.1415, 2)));
		// The double 2.345 is held just below 2.345, so expecting 2.35 means rounding works half
		// up on the decimal value, not on the binary one.
		assertEquals(new BigDecimal("2.35"), functions.evalFunction("round", Arrays.asList(2.345, 2)));
		assertEquals("ab", functions.evalFunction("left", Arrays.asList("abc", 2)));
		// rept repeats the text the given number of times: ab twice gives abab.
		assertEquals("abab", functions.evalFunction("rept", Arrays.asList("ab", 2)));
		// dates as a date field holds them, and a datevalue beyond the int range
		assertEquals(-1, functions.evalFunction("dateDiff",
				Arrays.asList(java.sql.Date.valueOf("2018-08-08"), java.sql.Date.valueOf("2018-08-09"))));
		assertEquals(1533722888000L, functions.evalFunction("milliseconds", Collections.singletonList(1533722888000L)));
		assertEquals("MATH", functions.getFuncCategory("round"));
		assertEquals("bos_formulaplatlog", functions.getParaFormId("log"));
		// The test depends on round coming first in the array of all function names.
		assertEquals("round", functions.getAllFuncNames()[0]);
		// a date function reads the text of now() in the Chinese locale's date-time format
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
				String.valueOf(FormulaEngine.runFormula("year(now())", Collections.emptyMap())));
	}

	@Test
	public void argumentErrorsBecomeScriptErrors() {
		// round takes exactly two arguments: three give the too-many message, one gives the
		// missing-argument message, and text where a number belongs gives the wrong-type message.
		assertArgumentError("round", Arrays.asList(1, 2, 3), "参数过多");
		assertArgumentError("round", Collections.singletonList(1), "缺少参数");
		assertArgumentError("round", Arrays.asList("x", 2), "参数类型不正确");
		// A negative length for left fails with a message asking for a value greater than 0.
		assertArgumentError("left", Arrays.asList("abc", -1), "greater than 0");
	}

	@Test
	public void nullArgumentsAndUnknownNamesGiveNull() throws KScriptException {
		// A null argument makes round return null instead of failing.
		assertNull(functions.evalFunction("round", Arrays.asList(null, 2)));
		// Registered for the designer but evaluated by the script engine itself.
		assertTrue(functions.existFunction("sum"));
		assertNull(functions.evalFunction("sum", Arrays.asList(1, 2)));
		// Asking for the description of an unregistered name gives null rather than an exception.
		assertNull(functions.getFuncDesc("nosuchfunction"));
	}

	private void assertArgumentError(String name, java.util.List<?> args, String message) {
		try {
			functions.evalFunction(name, args);
			// fail throws AssertionError, which the catch below does not take, so a call that
			// returns normally reaches JUnit as a failure.
			fail(name + args + " must fail");
		} catch (KScriptException e) {
			// The KScriptException must wrap an InvokeFunctionException, and its own message must
			// carry the expected text.
			assertTrue(e.getCause() instanceof InvokeFunctionException);
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/**
	 * The sample bill's date may not be earlier than dateAdd(now(), -30), which the page computes when it shows, and
	 * to which its date picker keeps.
	 */
	@Test
	public void aDateLimitOfAFormulaIsComputedByTheLibrary() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill1");
		parameter.setStatus(OperationStatus.ADDNEW);
		IFormView bill = FormFixture.show(parameter);
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.DAY_OF_YEAR, -30);
		String actions = SerializationUtils.toJsonString(bill.getActionResult());
		// The page sends the limit as a min of the day 30 days back at midnight, so the formula's
		// date reaches the client without its time of day.
		assertTrue(actions, actions.contains("{\"min\":\"" + new SimpleDateFormat("yyyy-MM-dd").format(monthAgo.getTime()) + " 00:00:00\"}"));
		// the field's date picker (bos_dateselect, behind the licence check) keeps to the limit
		assertTrue(FormFixture.invoke(bill, "date", "focus").contains("许可"));
		Map<String, Object> params = new HashMap<>();
		params.put("value", "");
		params.put("dateType", "datetime");
		params.put("minDate", new SimpleDateFormat("yyyy-MM-dd").format(monthAgo.getTime()) + " 00:00:00");
		// The callback's control key ties the picker's result to the date field, which is how the
		// chosen date reaches the bill at the checks below.
		CloseCallBack callBack = new CloseCallBack();
		callBack.setControlKey("date");
		IFormView picker = FormFixture.dialog(bill, "bos_dateselect", callBack, params);
		// OK with no date chosen answers with the please-select-a-date message.
		assertTrue(FormFixture.invoke(picker, "btnok", "click").contains("请选择日期"));
		// One more day back puts the date one day below the limit, which OK rejects as out of
		// range.
		monthAgo.add(Calendar.DAY_OF_YEAR, -1);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		assertTrue(FormFixture.enter(picker, "btnok", "click", "startdate", format.format(monthAgo.getTime())).contains("日期不在可选的范围内"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Today at midnight lies within the range, so after OK the bill's date field holds today.
		FormFixture.enter(picker, "btnok", "click", "startdate", today + " 00:00:00");
		assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(FormFixture.current(bill).getModel().getValue("date")));
		// the picker closed without a date keeps the field's date
		FormFixture.invoke(FormFixture.dialog(bill, "bos_dateselect", callBack, params), "btncancel", "click");
		assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(FormFixture.current(bill).getModel().getValue("date")));


		DateTimeEdit date = bill.getControl("date");
		// An unknown function name is not rejected when it is set; the error comes when the range
		// metadata is rebuilt, as a KDBizException with the formula-error message.
		date.setMinDate("nosuch(1)");
		try {
			date.updateDateTimeRangeMeta();
			fail("an unknown function must fail");
		} catch (KDBizException e) {
			assertEquals("公式执行出错", e.getMessage());
		}
	}
}
