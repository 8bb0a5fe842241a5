package kd.bos.designer.productmodel;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.productmodel.model.AppBlackListInfo;
import kd.bos.designer.productmodel.model.FieldBlackListInfo;
import kd.bos.designer.productmodel.model.FunctionBlackListInfo;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeFixture;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Search;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.TreeView;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.form.CloseCallBackWraper;
import kd.bos.mvc.form.IFormController;

/**
 * The product-model blacklist screens opened as the form service opens them, each with the fields
 * and controls its plug-in names.
 */
public class BlackListPluginsTest {

	private static BasedataEntityType app;
	private static BasedataEntityType form;

	@BeforeClass
	public static void setUp() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_pm_bizapp (fid VARCHAR PRIMARY KEY, fnumber VARCHAR,"
				+ " fname VARCHAR, fbizcloud VARCHAR, fdescription VARCHAR, fsequence VARCHAR, fimage VARCHAR, fmasterid VARCHAR,"
				+ " ftype VARCHAR, fparentid VARCHAR, finheritpath VARCHAR, fdeploystatus VARCHAR, fvisible VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_pm_bizapp (fid, fnumber, fname, fbizcloud) KEY (fid) VALUES"
				+ " ('PMA1', 'pma1', 'App One', 'PMC1'), ('PMA2', 'pma2', 'App Two', 'PMC1'), ('PMA3', 'pma3', 'App Three', 'PMC2')");
		app = baseType("bos_devportal_bizapp", "t_pm_bizapp", "number", "name", "bizcloud", "description", "sequence",
				"image", "masterid", "type", "parentid", "inheritpath", "deploystatus", "visible");
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_pm_form (fid VARCHAR PRIMARY KEY, fnumber VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_pm_form KEY (fid) VALUES ('pmf1', 'pmf1'), ('pmf2', 'pmf2')");
		form = baseType("pm_form", "t_pm_form", "number");
		DB.execute(DBRoute.meta, "MERGE INTO T_META_BIZAPP (FID, FNUMBER, FMODELTYPE, FDATA) KEY (FID) VALUES ('PMA1', 'pma1',"
				+ " 'AppModel', '<AppMetadata><Id>PMA1</Id><Number>pma1</Number><ModelType>AppModel</ModelType>"
				+ "<Name><zh_CN>App One</zh_CN></Name><AppMenus>"
				+ "<AppMenuElement><Id>M1</Id><Number>m1</Number><Name><zh_CN>Menu 1</zh_CN></Name><Seq>1</Seq><FormNumber>pmf1</FormNumber></AppMenuElement>"
				+ "<AppMenuElement><Id>M2</Id><Number>m2</Number><Name><zh_CN>Menu 2</zh_CN></Name><Seq>2</Seq><FormNumber>pmf2</FormNumber></AppMenuElement>"
				+ "</AppMenus></AppMetadata>')");
	}

	@Before
	public void enter() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setGlobalSessionId("pm");
		ListOperationTest.returned.clear();
	}

	public static BasedataEntityType baseType(String number, String table, String... fields) {
		BasedataEntityType type = new BasedataEntityType(number);
		type.setAlias(table);
		type.setDBRouteKey(DBRoute.meta.getRouteKey());
		type.registerProperty("id", String.class, null, true).setAlias("fid");
		for (String field : fields) {
			type.registerProperty(field, String.class, null, false).setAlias("f" + field);
		}
		type.setNumberProperty("number");
		EntityTypeFixture.register(type);
		return type;
	}

	private static BasedataProp ref(String name, BasedataEntityType type) {
		BasedataProp prop = new BasedataProp();
		prop.setName(name);
		prop.setBaseEntityId(type.getName());
		prop.setComplexType(type);
		return prop;
	}

	/** An entry "entryentity" whose fields are text, but for the given references. */
	public static EntryType entry(String[] fields, BasedataProp... refs) {
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		entry.registerProperty("pkid", Long.class, 0L, true);
		entry.registerProperty("seq", Integer.class, 0, false);
		for (String field : fields) {
			FieldProp prop = new FieldProp();
			prop.setName(field);
			entry.registerSimpleProperty(prop);
		}
		for (BasedataProp ref : refs) {
			entry.registerComplexProperty(ref);
		}
		return entry;
	}

	public static EntryGrid grid() {
		EntryGrid grid = FormFixture.keyed(new EntryGrid(), "entryentity");
		grid.setEntryKey("entryentity");
		return grid;
	}

	/**
	 * Serves the form with its entity, controls and plug-in (if any), then opens it from a page, whose
	 * receiver hears its return.
	 */
	public static IFormView open(MainEntityType type, Supplier<Control[]> controls, Class<?> plugin,
			Map<String, Object> params) {
		FormFixture.form("pm_page", new String[0], () -> new Control[0]);
		FormFixture.form(type.getName(), new String[0], controls,
				plugin == null ? new String[0] : new String[] { plugin.getName() });
		type.registerProperty("id", Long.class, 0L, true);
		EntityTypeFixture.register(type);
		FormShowParameter page = new FormShowParameter();
		page.setFormId("pm_page");
		IFormView opener = ListOperationTest.open(page);
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(type.getName());
		parameter.setParentPageId(opener.getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "pm"));
		parameter.getCustomParams().putAll(params);
		IFormView view = FormFixture.show(parameter);
		view.getService(IFormController.class).registerListener();
		return view;
	}

	public static Map<String, Object> params(Object... pairs) {
		Map<String, Object> params = new java.util.HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			params.put((String) pairs[i], pairs[i + 1]);
		}
		return params;
	}

	@Test
	public void theAppEditDialogReturnsTheChosenApp() {
		MainEntityType type = new MainEntityType("pm_appedit");
		type.registerComplexProperty(ref("appid", app));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new Button(), "btnok") }, AppBlackListEditPlugin.class,
				params("appid", "PMA2"));

		((Button) view.getControl("btnok")).click();

		assertEquals("{appname=App Two, appid=PMA2}", String.valueOf(ListOperationTest.returned.get(1)));
	}

	@Test
	public void theMenuPickerReturnsTheChosenMenusOfTheApp() {
		MainEntityType type = new MainEntityType("pm_funcselect");
		type.registerCollectionProperty(new EntryProp("entryentity",
				entry(new String[] { "appname", "menuid", "menuname", "menunumber", "formname" }, ref("appid", app),
						ref("formid", form))));
		String chosen = SerializationUtils.toJsonString(Arrays.asList(
				new FunctionBlackListInfo("PMA1", "App One", "M2", "Menu 2", "m2", "pmf2", "", "pmf2")));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new Button(), "btnok"), grid() },
				FunctionSelectPlugin.class, params("appid", "PMA1", "value", chosen));
		assertEquals(2, view.getModel().getEntryRowCount("entryentity"));

		((Button) view.getControl("btnok")).click();

		@SuppressWarnings("unchecked")
		String menus = (String) ((Map<String, Object>) ListOperationTest.returned.get(1)).get("Menues");
		FunctionBlackListInfo menu = (FunctionBlackListInfo) SerializationUtils
				.fromJsonStringToList(menus, FunctionBlackListInfo.class).get(0);
		assertEquals("PMA1 M2 Menu 2 pmf2", menu.getAppId() + " " + menu.getMenuId() + " " + menu.getMenuName() + " "
				+ menu.getFormNumber());
	}

	private static MainEntityType appListType(String formId) {
		MainEntityType type = new MainEntityType(formId);
		type.registerCollectionProperty(new EntryProp("entryentity", entry(new String[] { "appid", "appname", "appnum",
				"functions", "functionsinner", "forms", "disable", "id" }, ref("app", app))));
		return type;
	}

	private static Control[] appListControls() {
		return new Control[] { FormFixture.keyed(new Search(), "searchblacklist"), grid() };
	}

	@Test
	public void theAppListShowsTheAppsOfTheCloudAndSavesADisabledOne() {
		AppBlackListInfo.checkCreateTable();
		IFormView view = open(appListType("pm_applist"), BlackListPluginsTest::appListControls, AppBlackListPlugin.class,
				params("productmodel", "1", "cloudid", "PMC1"));
		IDataModel model = view.getModel();
		assertEquals(2, model.getEntryRowCount("entryentity"));

		((Search) view.getControl("searchblacklist")).search(Arrays.asList("Two"));
		assertEquals(1, model.getEntryRowCount("entryentity"));
		assertEquals("PMA2", model.getValue("appid", 0));

		((EntryGrid) view.getControl("entryentity")).selectRows(0);
		model.setValue("disable", true, 0);

		assertEquals("PMA2", DB.query(DBRoute.meta, "SELECT FAPPID FROM T_BAS_AppBlackList WHERE FMODELTYPE = '1' AND FDISABLE = '1'",
				rs -> rs.next() ? rs.getString(1) : null));
	}

	@Test
	public void theMenuListKeepsTheMenusReturnedByItsEditDialog() {
		MainEntityType type = new MainEntityType("pm_funclist");
		type.registerCollectionProperty(new EntryProp("entryentity", entry(new String[] { "appid", "appname", "menuid",
				"menuname", "menunumber", "formid", "formname", "formnumber" }, ref("app", app))));
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new Search(), "searchblacklist"), grid() },
				FunctionBlackListPlugin.class, params());
		IFormController controller = view.getService(IFormController.class);
		for (String menu : new String[] { "M1", "M2" }) {
			controller.formClosedCallBack(new CloseCallBackWraper("child", new CloseCallBack(
					FunctionBlackListPlugin.class.getName(), "new"), params("appid", "PMA1", "menuid", menu, "menuname",
							"Menu " + menu), false));
		}
		IDataModel model = view.getModel();
		assertEquals(2, model.getEntryRowCount("entryentity"));
		assertEquals("App One", ((DynamicObject) model.getValue("app", 1)).getString("name"));

		((Search) view.getControl("searchblacklist")).search(Arrays.asList("M2"));
		assertEquals(1, model.getEntryRowCount("entryentity"));
		((EntryGrid) view.getControl("entryentity")).selectRows(0);
		controller.formClosedCallBack(new CloseCallBackWraper("child", new CloseCallBack(
				FunctionBlackListPlugin.class.getName(), "modify"), params("appid", "PMA1", "menuid", "M3", "menuname",
						"Menu M3"), false));
		((Search) view.getControl("searchblacklist")).search(Arrays.asList(""));
		assertEquals("M1 M3", model.getValue("menuid", 0) + " " + model.getValue("menuid", 1));
	}

	@Test
	public void theListFieldPickerReturnsTheCheckedColumnsOfTheFormsList() {
		IFormMetadataProvide real = FormMetadataCache.getFormMetadataProvide();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> "getListMeta".equals(method.getName()) && "bos_user".equals(args[0])
						? params("BillList", "{\"EntityId\":\"bos_user\",\"_Type_\":\"BillList\",\"Items\":[{\"_Type_\":"
								+ "\"ListGridView\",\"Items\":[{\"ListFieldKey\":\"number\",\"Caption\":{\"zh_CN\":\"编码\"}},"
								+ "{\"ListFieldKey\":\"name\",\"Caption\":{\"zh_CN\":\"名称\"}}]}]}")
						: method.invoke(real, args)));
		MainEntityType type = new MainEntityType("pm_listfield");
		EntryType fields = entry(new String[] { "fkey", "fname", "fparentid" });
		fields.setName("fields");
		type.registerCollectionProperty(new EntryProp("fields", fields));
		String chosen = SerializationUtils.toJsonString(Arrays.asList(new FieldBlackListInfo("name", "name", "名称", "")));
		try {
			IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new TreeView(), "FieldTree"),
					FormFixture.keyed(new Button(), "btnok") }, ListFieldSelectPlugin.class,
					params("formNumber", "bos_user", "value", chosen));
			assertEquals("ListGridView.name", view.getModel().getValue("fparentid", 0));
			// the client checks one more node, then tells of it with all it shows checked
			TreeView tree = view.getControl("FieldTree");
			tree.getTreeState().check(Arrays.asList(params("id", "name", "parentid", "ListGridView", "text", "名称"),
					params("id", "number", "parentid", "ListGridView", "text", "编码")));
			tree.treeNodeCheck("ListGridView", "number", true);
			assertEquals("number", view.getModel().getValue("fkey", 1));

			((Button) view.getControl("btnok")).click();
		} finally {
			FormMetadataCache.setFormMetadataProvide(real);
		}
		@SuppressWarnings("unchecked")
		List<FieldBlackListInfo> picked = (List<FieldBlackListInfo>) ((Map<String, Object>) ListOperationTest.returned
				.get(1)).get("Fields");
		assertEquals("bos_user", picked.get(0).getFormId());
		assertEquals(2, picked.size());
	}

	@Test
	public void theSettingsTreeShowsTheAppsOfAClickedCloudAndSavesThem() {
		DB.execute(DBRoute.meta, "CREATE TABLE IF NOT EXISTS t_pm_bizcloud (fid VARCHAR PRIMARY KEY, fsequence INT,"
				+ " fnumber VARCHAR, fname VARCHAR, fimage VARCHAR, fbackimage VARCHAR)");
		DB.execute(DBRoute.meta, "MERGE INTO t_pm_bizcloud (fid, fsequence, fnumber, fname) KEY (fid) VALUES"
				+ " ('PMC1', 1, 'pmc1', 'Cloud One')");
		baseType("bos_devportal_bizcloud", "t_pm_bizcloud", "sequence", "number", "name", "image", "backimage");
		MainEntityType appList = appListType("bos_app_black_list");
		appList.registerProperty("id", Long.class, 0L, true);
		FormFixture.form(appList.getName(), new String[0], BlackListPluginsTest::appListControls,
				AppBlackListPlugin.class.getName());
		EntityTypeFixture.register(appList);
		FormFixture.form("bos_cloud_black_list", new String[0], () -> new Control[0]);
		MainEntityType type = new MainEntityType("pm_settings");
		FieldProp productModel = new FieldProp();
		productModel.setName("productmodel");
		type.registerSimpleProperty(productModel);
		IFormView view = open(type, () -> new Control[] { FormFixture.keyed(new TreeView(), "treeviewap"),
				FormFixture.keyed(new Toolbar(), "tbar_main") }, BlackListTreeEditPlugin.class, params());
		view.getModel().setValue("productmodel", "3");

		((TreeView) view.getControl("treeviewap")).treeNodeClick("0", "PMC1");
		// the licence stand-in refuses the panel's form: it is opened here as a licensed client opens it
		FormShowParameter panel = new FormShowParameter();
		panel.setFormId("bos_app_black_list");
		panel.setPageId(view.getPageCache().get("TabProductModelSettings_PageId"));
		panel.setParentPageId(view.getPageId());
		panel.getCustomParams().putAll(params("productmodel", "3", "cloudid", "PMC1"));
		IFormView apps = FormFixture.show(panel);
		assertEquals(2, apps.getModel().getEntryRowCount("entryentity"));
		apps.getModel().setValue("disable", true, 0);
		((Toolbar) view.getControl("tbar_main")).itemClick(params("itemKey", "btnsave"));

		assertEquals("PMA1 1 PMA2 0 ", DB.query(DBRoute.meta, "SELECT FAPPID, FDISABLE FROM T_BAS_AppBlackList"
				+ " WHERE FMODELTYPE = '3' ORDER BY FAPPID", rs -> {
					StringBuilder rows = new StringBuilder();
					while (rs.next()) {
						rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ');
					}
					return rows.toString();
				}));
	}
}
