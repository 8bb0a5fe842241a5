package kd.bos.form.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.FeatureOption;
import kd.bos.entity.EntryType;
import kd.bos.entity.IEntityMetaDataProvider;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormOperateTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormMetadataProvide;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.EntryGrid;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.operation.EntryOpParameter;
import kd.bos.metadata.entity.operation.Operation;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;

/**
 * The entry operations of a form's toolbar, run as the page runs them: by key, through the form's
 * operation metadata and FormOperateTypes, on the rows selected in the entry grid.
 */
public class EntryOperationTest {

	private static final String FORM = "eo_form";

	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
		RequestContext.get().setAccountId("acct");
		RequestContext.get().setGlobalSessionId("eo");
		MainEntityType type = new MainEntityType(FORM);
		LongProp id = new LongProp();
		id.setName("id");
		id.setPrimaryKey(true);
		type.registerSimpleProperty(id);
		EntryType entry = new EntryType();
		entry.setName("entryentity");
		LongProp entryId = new LongProp();
		entryId.setName("id");
		entryId.setPrimaryKey(true);
		entry.registerSimpleProperty(entryId);
		IntegerProp seq = new IntegerProp();
		seq.setName("seq");
		entry.registerSimpleProperty(seq);
		TextProp name = new TextProp();
		name.setName("name");
		name.setFeatures(FeatureOption.Copyable.getValue());
		entry.registerSimpleProperty(name);
		type.registerCollectionProperty(new EntryProp("entryentity", entry));
		PermissionControlType noRights = new PermissionControlType();
		noRights.setControlFunction(false);
		EntityMetadataCache.setProvider((IEntityMetaDataProvider) Proxy.newProxyInstance(
				IEntityMetaDataProvider.class.getClassLoader(), new Class<?>[] { IEntityMetaDataProvider.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataEntityType":
						return FORM.equals(args[0]) ? type : null;
					case "getPermissionControlType":
						return noRights;
					case "getRuntimeMetadataVersion":
						return "1";
					default:
						return null;
					}
				}));
		FormConfig config = new FormConfig();
		config.setEntityTypeId(FORM);
		// the form as designed: an entry operation names its entry by the entry's id
		EntityMetadata design = new EntityMetadata();
		MainEntity mainEntity = new MainEntity();
		mainEntity.setId("root");
		mainEntity.setKey(FORM);
		EntryEntity entryEntity = new EntryEntity();
		entryEntity.setId("e1");
		entryEntity.setKey("entryentity");
		entryEntity.setParentId("root");
		design.getItems().add(mainEntity);
		design.getItems().add(entryEntity);
		design.createIndex();
		FormMetadataCache.setFormMetadataProvide((IFormMetadataProvide) Proxy.newProxyInstance(
				IFormMetadataProvide.class.getClassLoader(), new Class<?>[] { IFormMetadataProvide.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "getFormConfig":
						return config;
					case "getRootControl":
						FormRoot root = new FormRoot();
						EntryGrid grid = new EntryGrid();
						grid.setKey("entryentity");
						grid.setEntryKey("entryentity");
						root.getItems().add(grid);
						return root;
					case "getFormOperation":
						Operation op = new Operation();
						op.setKey((String) args[1]);
						op.setName(new LocaleString((String) args[1]));
						op.setOperationType((String) args[1]);
						EntryOpParameter parameter = new EntryOpParameter();
						parameter.setEntryId("e1");
						op.setParameter(parameter);
						return FormOperateTypes.createFormOperate(op.createEntityOperate(design));
					default:
						return null;
					}
				}));
	}

	@AfterClass
	public static void tearDown() {
		EntityMetadataCache.setProvider(null);
		FormMetadataCache.setFormMetadataProvide(null);
		SessionManager.reset();
	}

	private static IFormView openForm() {
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId(FORM);
		parameter.setFormConfig(FormMetadataCache.getFormConfig(FORM));
		IFormView view = parameter.createView();
		view.addService(IPageCache.class, new PageCache(parameter.getPageId()));
		view.initialize(parameter);
		view.getModel().createNewData();
		return view;
	}

	private static String names(IDataModel model) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < model.getEntryRowCount("entryentity"); i++) {
			Object name = model.getValue("name", i);
			names.append(name == null || name.toString().isEmpty() ? "-" : name);
		}
		return names.toString();
	}

	@Test
	public void entryOperationsWorkOnTheSelectedRows() {
		IFormView view = openForm();
		IDataModel model = view.getModel();
		EntryGrid grid = view.getControl("entryentity");
		for (String name : new String[] { "a", "b", "c" }) {
			assertTrue(view.invokeOperation("newentry").isSuccess());
			model.setValue("name", name, model.getEntryRowCount("entryentity") - 1);
		}
		assertEquals("abc", names(model));

		grid.selectRows(new int[] { 2 }, 2);
		view.invokeOperation("insertentry");
		assertEquals("ab-c", names(model));

		grid.selectRows(new int[] { 0 }, 0);
		view.invokeOperation("moveentrydown");
		assertEquals("ba-c", names(model));
		// the selection follows the moved row
		view.invokeOperation("moveentryup");
		assertEquals("ab-c", names(model));

		grid.selectRows(new int[] { 1, 3 }, 1);
		view.invokeOperation("copyentryrow");
		assertEquals("ab-cbc", names(model));

		grid.selectRows(new int[] { 2, 0 }, 2);
		view.invokeOperation("deleteentry");
		assertEquals("bcbc", names(model));
		// with no row selected nothing is deleted
		grid.selectRows(new int[0], -1);
		assertFalse(view.invokeOperation("deleteentry").isSuccess());
		assertEquals("bcbc", names(model));

		view.invokeOperation("close");
		assertTrue(view.getActionResult().toString().contains("closeWindow"));
	}
}
