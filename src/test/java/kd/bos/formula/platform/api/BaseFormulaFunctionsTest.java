package kd.bos.formula.platform.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.kscript.KScriptException;

public class BaseFormulaFunctionsTest {

	private final IFormulaFunctions functions = new BaseFormulaFunctions();

	@Test
	public void evaluatesRegisteredFunctions() throws KScriptException {
		assertEquals(new BigDecimal("3.14"), functions.evalFunction("round", Arrays.asList(3.1415, 2)));
		assertEquals(new BigDecimal("2.35"), functions.evalFunction("round", Arrays.asList(2.345, 2)));
		assertEquals("ab", functions.evalFunction("left", Arrays.asList("abc", 2)));
		assertEquals("abab", functions.evalFunction("rept", Arrays.asList("ab", 2)));
		assertEquals("MATH", functions.getFuncCategory("round"));
		assertEquals("bos_formulaplatlog", functions.getParaFormId("log"));
		assertEquals("round", functions.getAllFuncNames()[0]);
	}

	@Test
	public void argumentErrorsBecomeScriptErrors() {
		assertArgumentError("round", Arrays.asList(1, 2, 3), "参数过多");
		assertArgumentError("round", Collections.singletonList(1), "缺少参数");
		assertArgumentError("round", Arrays.asList("x", 2), "参数类型不正确");
		assertArgumentError("left", Arrays.asList("abc", -1), "greater than 0");
	}

	@Test
	public void nullArgumentsAndUnknownNamesGiveNull() throws KScriptException {
		assertNull(functions.evalFunction("round", Arrays.asList(null, 2)));
		// Registered for the designer but evaluated by the script engine itself.
		assertTrue(functions.existFunction("sum"));
		assertNull(functions.evalFunction("sum", Arrays.asList(1, 2)));
		assertNull(functions.getFuncDesc("nosuchfunction"));
	}

	private void assertArgumentError(String name, java.util.List<?> args, String message) {
		try {
			functions.evalFunction(name, args);
			fail(name + args + " must fail");
		} catch (KScriptException e) {
			assertTrue(e.getCause() instanceof InvokeFunctionException);
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
