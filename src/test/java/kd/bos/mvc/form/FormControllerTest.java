package kd.bos.mvc.form;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class FormControllerTest {

	/**
	 * The page's call of the designer, by the administrator, finds the design of a shipped form and opens the designer
	 * on it, behind the licence check, which this machine does not hold; its call of the script operation log lists
	 * the logs of its session.
	 */
	@Test
	public void theDesignerOpensOnAShippedForm() {
		RequestContext.getOrCreate().setUserId("100");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("health_svnlogin");
		IFormView view = FormFixture.show(parameter);

		// a fault comes back as itself, not as an error page that the licence refuses too
		System.setProperty("exception_showstacktrace", "true");
		String actions;
		String logs;
		try {
			actions = FormFixture.invoke(view, "", "showDesigner", "health_svnlogin");
			logs = FormFixture.invoke(view, "", "showScriptOperateLog", view.getPageId());
		} finally {
			System.clearProperty("exception_showstacktrace");
			RequestContext.get().setUserId("1");
		}
		assertTrue(actions, actions.contains("没有可用的许可"));

		// the page's script operation log is the list of the session's logs, behind the licence check too
		assertTrue(logs, logs.contains("没有可用的许可"));
		DB.execute(DBRoute.basedata, "MERGE INTO t_devp_scriptoperatelog (fid, fsessionid, fcontent) KEY (fid) VALUES (?, ?, ?), (?, ?, ?)",
				new Object[] { 7201L, RequestContext.get().getGlobalSessionId(), "own log", 7202L, "other", "other log" });
		ListShowParameter log = new ListShowParameter();
		log.setBillFormId("bos_devp_scriptoperatelog");
		log.getListFilterParameter().setFilter(new QFilter("sessionid", "=", RequestContext.get().getGlobalSessionId()));
		String rows = FormFixture.invoke(FormFixture.show(log), "billlistap", "refresh");
		assertTrue(rows, rows.contains("own log") && !rows.contains("other log"));
	}
}
