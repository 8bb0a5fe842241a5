/*
 * DesignerFormUtils converts between the designer's alias text (Chinese keywords and variable
 * aliases) and script text in both directions, using the variables in a TableModelVar.
 */
package kd.bos.formula.platform.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import kd.bos.kscript.ParserException;

public class DesignerFormUtilsTest {

	@Test
	public void aliasTextAndScriptConvertBothWays() throws ParserException {
		FormulaDesignerParameter parameter = new FormulaDesignerParameter();
		TableModelVar vars = new TableModelVar();
		// One global variable, price, whose alias is 单价.
		vars.addVar(new TableVarInfo("price", "单价", "", "", "global", "", 3));
		// Names assigned in the formula, total and flag, are added as rows after price; the "a =
		// b" inside quotes adds none.
		vars.dealVarDefs("total = price * 2; if (total == 0) { flag = \"a = b\" }", parameter);

		String alias = "如果(单价 > 1 且 total 不等于 0) { x = \"如果\" } 否则如果(单价是2) { }";
		String script = DesignerFormUtils.transform(alias, parameter, vars, null);
		assertEquals("if(price > 1 && total != 0) { x = \"如果\" } else if(price==2) { }", script);
		// The reverse keeps != and == as operators, so 不等于 and 是 do not come back; text inside
		// quotes stays as written in both directions.
		assertEquals("如果(单价 > 1 且 total != 0) { x = \"如果\" } 否则如果(单价==2) { }",
				DesignerFormUtils.reverseTransform(script, parameter, vars, null));

		// Names the formula assigns become local variables, which alone may be removed.
		assertEquals(3, vars.getRowCount());
		assertEquals("flag", vars.getRow(2).getVarName());
		// Row 0 is global and stays, row 1 is local and goes, and an index past the rows is
		// refused.
		assertFalse(vars.removeVar(0));
		assertTrue(vars.removeVar(1));
		assertFalse(vars.removeVar(5));
	}

	@Test
	public void unbalancedTextDoesNotParse() {
		// An unclosed parenthesis, a stray closing one and an unterminated string each raise
		// ParserException.
		for (String alias : new String[] { "如果(a > 1 { }", "a)", "x = \"abc" }) {
			try {
				DesignerFormUtils.transform(alias, new FormulaDesignerParameter(), new TableModelVar(), null);
				fail(alias);
			} catch (ParserException expected) {
				// expected
			}
		}
	}
}
