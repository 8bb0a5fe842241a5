package kd.bos.form.control;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.junit.Test;

import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.plugin.AbstractFormPlugin;

/** A search box of a page: what is typed reaches the page's plug-in, and its suggestions reach the box. */
public class SearchTest {

	public static class Finder extends AbstractFormPlugin implements SearchEnterListener {
		@Override
		public void registerListener(EventObject e) {
			((Search) getView().getControl("searchap")).addEnterListener(this);
		}

		@Override
		public void search(SearchEnterEvent evt) {
			getView().showMessage("found " + evt.getText());
		}

		@Override
		public List<String> getSearchList(SearchEnterEvent evt) {
			return Arrays.asList(evt.getText() + "-1", evt.getText() + "-2");
		}
	}

	@Test
	public void theTypedTextReachesThePlugInAndItsSuggestionsTheBox() {
		FormFixture.form("sr_form", new String[0], () -> new Control[] { FormFixture.keyed(new Search(), "searchap") },
				Finder.class.getName());
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("sr_form");
		IFormView view = FormFixture.show(parameter);

		String actions = FormFixture.invoke(view, "searchap", "search", Collections.singletonList("ab"));
		assertTrue(actions, actions.contains("found ab"));
		actions = FormFixture.invoke(view, "searchap", "getSearchResultList", "ab");
		assertTrue(actions, actions.contains("setAutoCompleteItems") && actions.contains("ab-2"));
	}
}
