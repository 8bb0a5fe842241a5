package kd.bos.newdevportal.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;

/**
 * A card of the portal's home opens an app's detail in the home's tab, the concerned card's "more" the list of apps and
 * the summary card an app's bills (the pages it opens, and the page card's entity detail, are shipped, each on an entity
 * of its own); the card of recent apps shows when each was changed.
 */
public class HomePluginTest {

	@Test
	public void anAppsCardOpensItsDetailFromTheHome() {
		// the home and its cards in one session
		RequestContext.set(null);
		FormShowParameter home = new FormShowParameter();
		home.setFormId("bos_devpn_home");
		IFormView homeView = FormFixture.show(home);
		// the card, as the home shows it in its panel, in a request of its own
		RequestContext.set(null);
		FormShowParameter card = new FormShowParameter();
		card.setFormId("bos_devpn_maintainapp");
		card.setParentPageId(homeView.getPageId());
		card.setRootPageId(home.getRootPageId());
		IFormView cardView = FormFixture.show(card);
		// the general ledger, the one shipped app of those the card lists
		assertEquals("gl", cardView.getModel().getValue("id", 0));

		String actions = FormFixture.invoke(cardView, "entryentity", "entryRowClick", 0);
		// the home shows the detail, behind the licence check, which the licence stand-in refuses
		assertTrue(actions, actions.contains("\"pageId\":\"" + homeView.getPageId() + "\"") && actions.contains("许可"));

		// the concerned card's "more" shows the list of apps in the home's tab, behind the licence check too
		RequestContext.set(null);
		FormShowParameter concernedCard = new FormShowParameter();
		concernedCard.setFormId("bos_devpn_concerned");
		concernedCard.setParentPageId(homeView.getPageId());
		concernedCard.setRootPageId(home.getRootPageId());
		IFormView concerned = FormFixture.show(concernedCard);
		FormFixture.invoke(concerned, "tabap", "selectTab", "tab_app");
		actions = FormFixture.invoke(concerned, "btnmore", "click");
		assertTrue(actions, actions.contains("\"pageId\":\"" + homeView.getPageId() + "\"") && actions.contains("许可"));
		ListShowParameter apps = new ListShowParameter();
		apps.setFormId("bos_treelist");
		apps.setBillFormId("bos_devp_bizapplist");
		actions = SerializationUtils.toJsonString(FormFixture.show(apps).getActionResult());
		assertTrue(actions, actions.contains("\"botp\",\"单据转换\"") && actions.contains("\"health\",\"健康检查\""));

		// the summary card's bills in the home's tab, behind the licence check too
		RequestContext.set(null);
		FormShowParameter summaryCard = new FormShowParameter();
		summaryCard.setFormId("bos_devpn_concernedsum");
		summaryCard.setParentPageId(homeView.getPageId());
		summaryCard.setRootPageId(home.getRootPageId());
		actions = FormFixture.invoke(FormFixture.show(summaryCard), "flex_bill", "click");
		assertTrue(actions, actions.contains("\"pageId\":\"" + homeView.getPageId() + "\"") && actions.contains("许可"));
		for (String formId : new String[] { "bos_devpn_entityform", "bos_devpn_reportform", "bos_devp_cardlist", "bos_devpn_entitydetail" }) {
			FormShowParameter page = new FormShowParameter();
			page.setFormId(formId);
			// each on an entity of its own number, which the licence check looks up for a form opened as a form
			assertEquals(formId, FormFixture.show(page).getModel().getDataEntityType().getName());
		}
	}

	@Test
	public void theRecentAppsCardShowsWhenEachAppWasChanged() {
		DB.execute(DBRoute.meta, "UPDATE t_meta_bizapp SET fmodifydate = ? WHERE fnumber = ?", new Object[] { new Date(), "gl" });
		FormShowParameter card = new FormShowParameter();
		card.setFormId("bos_devpn_concerned");
		IFormView cardView = FormFixture.show(card);

		assertEquals("gl", cardView.getModel().getValue("number_app", 0));
		String rows = FormFixture.invoke(cardView, "", "loadData");
		assertTrue(rows, rows.contains("\"总账\",\"gl\""));
	}
}
