package kd.bos.designer.botp;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

/**
 * Editing of an expression in a text field by buttons, tree nodes and functions: text goes in, and
 * is taken out, at the cursor, which is kept in the page cache and shown on the client.
 */
public class FormulaEditHelper {

	private static final String CURSOR = "_cursorindex";

	/**
	 * Inserts the text at the cursor and moves the cursor behind it; without a known cursor the text
	 * is added at the end.
	 */
	public static void insertExpression(IFormView view, String sourceKey, String textKey, String text) {
		String expression = getExpression(view, textKey);
		int index = getCursorIndex(view, textKey, expression);
		view.getModel().setValue(textKey, expression.substring(0, index) + text + expression.substring(index));
		setCursorIndex(view, textKey, index + text.length());
	}

	/**
	 * Removes the character before the cursor.
	 */
	public static void backSpaceExpression(IFormView view, String sourceKey, String textKey) {
		String expression = getExpression(view, textKey);
		int index = getCursorIndex(view, textKey, expression);
		if (index == 0) {
			return;
		}
		view.getModel().setValue(textKey, expression.substring(0, index - 1) + expression.substring(index));
		setCursorIndex(view, textKey, index - 1);
	}

	public static void setCursorIndex(IFormView view, String textKey, int index) {
		view.getService(IPageCache.class).put(textKey + CURSOR, String.valueOf(index));
		view.getService(IClientViewProxy.class).invokeControlMethod(textKey, "setCursorIndex", index);
	}

	private static String getExpression(IFormView view, String textKey) {
		Object value = view.getModel().getValue(textKey);
		return value == null ? "" : value.toString();
	}

	private static int getCursorIndex(IFormView view, String textKey, String expression) {
		String cached = view.getService(IPageCache.class).get(textKey + CURSOR);
		int index = cached == null ? expression.length() : Integer.parseInt(cached);
		return Math.max(0, Math.min(index, expression.length()));
	}
}
