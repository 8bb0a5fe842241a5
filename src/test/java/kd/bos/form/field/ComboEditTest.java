package kd.bos.form.field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.form.IFormView;

public class ComboEditTest {

	private static <T extends ComboEdit> T withItems(T edit) {
		edit.setView((IFormView) Proxy.newProxyInstance(ComboEditTest.class.getClassLoader(),
				new Class<?>[] { IFormView.class }, (p, m, a) -> null));
		edit.setComboItems(Arrays.asList(new ComboItem("A", "a"), new ComboItem("B", "b")));
		return edit;
	}

	@Test
	public void onlyValuesOfTheItemsArePosted() {
		ComboEdit edit = withItems(new ComboEdit());

		assertTrue(edit.postDataCheck("a"));
		assertTrue(edit.postDataCheck(""));
		assertFalse(edit.postDataCheck("x"));
		assertTrue(edit.postErrorMessage.contains("x"));
	}

	@Test
	public void aMultiValueIsRefusedWhenOneOfItsItemsIsUnknown() {
		MulComboEdit edit = withItems(new MulComboEdit());

		assertTrue(edit.postDataCheck(",a,b,"));
		assertFalse(edit.postDataCheck(",a,x,"));
	}
}
