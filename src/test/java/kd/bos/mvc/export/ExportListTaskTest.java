package kd.bos.mvc.export;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.data.ExportLogHelper;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IPageCache;
import kd.bos.form.container.FormRoot;
import kd.bos.list.BillList;
import kd.bos.list.ListColumn;
import kd.bos.list.ListGridView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.QingView;
import kd.bos.mservice.query.QueryServiceImpl;
import kd.bos.mvc.SessionManager;
import kd.bos.schedule.api.TaskInfo;

/**
 * The export progress page dispatches the list export by its task class name: the task puts the
 * list's columns and rows under an export id, where the download (QueryService) reads them.
 */
public class ExportListTaskTest {

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		BillEntityType bill = new BillEntityType("elt_bill");
		bill.setAlias("t_elt_bill");
		bill.setAppId("eltapp");
		bill.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		TextProp billno = new TextProp();
		billno.setName("billno");
		billno.setAlias("fbillno");
		bill.registerSimpleProperty(billno);
		EntityTypeFixture.register(bill);
		MainEntityType log = new MainEntityType(ExportLogHelper.ENTITYNAME);
		log.setAlias("t_elt_exportlog");
		log.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		for (String prop : new String[] { "billno", "bizobject", "billstatus", "exportstatus", "creator", "expttype",
				"downloadurl", "logs" }) {
			log.registerProperty(prop, String.class, null, false).setAlias("f" + prop);
		}
		log.registerProperty("total", Integer.class, 0, false).setAlias("ftotal");
		log.registerProperty("createtime", Date.class, null, false).setAlias("fcreatetime");
		log.registerProperty("finishtime", Date.class, null, false).setAlias("ffinishtime");
		EntityTypeFixture.register(log);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_elt_exportlog (fid BIGINT, fbillno VARCHAR, fbizobject VARCHAR,"
				+ " fbillstatus VARCHAR, fexportstatus VARCHAR, fcreator VARCHAR, fexpttype VARCHAR, fdownloadurl VARCHAR,"
				+ " flogs VARCHAR, ftotal INT, fcreatetime TIMESTAMP, ffinishtime TIMESTAMP)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_elt_bill (fid BIGINT PRIMARY KEY, fbillno VARCHAR)");
		DB.execute(DBRoute.basedata, "MERGE INTO t_elt_bill KEY (fid) VALUES (1, 'B-001'), (2, 'B-002')");
		FormConfig config = new FormConfig();
		config.setEntityTypeId("elt_bill");
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getListFormConfig":
						return null;
					case "getListToolBar":
					case "getListMeta":
						return new HashMap<>();
					case "getListQingView":
						QingView qingView = new QingView();
						qingView.setEntityId("elt_bill");
						qingView.getItems().add(column("billno", "Bill number"));
						return qingView;
					case "getRootControl":
						FormRoot root = new FormRoot();
						root.getItems().add(list());
						return root;
					default:
						try {
							return method.invoke(real, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				}));
	}

	/** The list of the bills, with its column of bill numbers. */
	public static BillList list() {
		BillList list = new BillList();
		list.setKey("billlistap");
		ListGridView grid = new ListGridView();
		grid.setKey("gridview");
		grid.getItems().add(column("billno", "Bill number"));
		list.getItems().add(grid);
		return list;
	}

	private static ListColumn column(String key, String caption) {
		ListColumn column = new ListColumn();
		column.setKey(key);
		column.setListFieldKey(key);
		column.setCaption(new LocaleString(caption));
		return column;
	}

	@AfterClass
	public static void tearDown() {
		FormMetadataCache.setFormMetadataProvide(null);
	}

	/** Opens the list of the bills (elt_bill) as a page of the current session; its page id. */
	public static String openList() {
		ListShowParameter parameter = new ListShowParameter();
		parameter.setBillFormId("elt_bill");
		parameter.createClientConfig(new HashMap<>());
		IPageCache pageCache = SessionManager.getCurrent().getPageCache(parameter.getPageId());
		pageCache.put(FormShowParameter.class.getSimpleName(), parameter.toString());
		pageCache.saveChanges();
		return parameter.getPageId();
	}

	/** Runs the export of the open list as its progress page dispatches it; the task once ended. */
	public static TaskInfo exportList(String pageId) throws InterruptedException {
		return ReportExportDataTaskTest.export("kd.bos.mvc.export.ExportListTask", pageId, "elt_bill");
	}

	@Test
	public void theListExportHandsTheListsColumnsAndRowsToTheDownload() throws InterruptedException {
		TaskInfo task = exportList(openList());

		assertEquals(TaskInfo.STATUS_COMPLETED, task.getStatus());
		JSONObject data = JSON.parseObject(task.getData());
		assertEquals(2, data.getIntValue("total"));
		String url = data.getString("downloadurl");
		String exportId = url.replaceAll(".*exportid=([0-9a-f]+).*", "$1");
		JSONObject export = JSON.parseObject(new QueryServiceImpl().getExportDataByList(exportId, "elt_bill", true, 0, 10));
		assertEquals("Bill number", export.getJSONArray("ListFieldCaptions").getJSONObject(0).getString("value"));
		assertEquals("[[\"B-001\"],[\"B-002\"]]", export.getJSONArray("Data").toJSONString());
	}
}
