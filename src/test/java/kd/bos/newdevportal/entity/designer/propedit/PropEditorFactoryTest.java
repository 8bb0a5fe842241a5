/*
 * Reads the metadata of health_svnlogin and serializes its username item and the whole entity with
 * a zh_CN serializer. It then opens the property editor with both, under a live designer page. The
 * test checks that the editor binds the key and builds a text editor for name and an integer
 * editor for maxlength. It then sends a close with posted values through the form service and
 * checks the field map the receiver gets back.
 */
package kd.bos.newdevportal.entity.designer.propedit;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.field.IntegerEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.listop.ListOperationTest;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataSerializer;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.mservice.form.FormServiceImpl;

/**
 * The property editor of an entity's field shows an editor for each property of the field's element
 * and, when it closes, gives the designer the field with the values edited.
 */
public class PropEditorFactoryTest {

	@SuppressWarnings("unchecked")
	@Test
	public void theFieldIsEditedInTheEditorsOfItsElementsProperties() {
		EntityMetadata meta = (EntityMetadata) MetadataDao.readMeta("health_svnlogin", MetaCategory.Entity);
		MetadataSerializer ser = new MetadataSerializer(meta.getModelType());
		((DomainModelBinder) ser.getBinder()).setLCId("zh_CN");
		FormShowParameter designer = new FormShowParameter();
		designer.setFormId("bos_devp_entitydesign");
		designer.setCustomParam("entityId", "health_svnlogin");
		FormShowParameter parameter = new FormShowParameter();
		parameter.setFormId("bos_devp_entitypropedit");
		parameter.setParentPageId(FormFixture.show(designer).getPageId());
		parameter.setCloseCallBack(new CloseCallBack(ListOperationTest.Receiver.class.getName(), "propedit"));
		parameter.setCustomParam("data", SerializationUtils.toJsonString(ser.serializeToMap(meta.getItemById("username"))));
		parameter.setCustomParam("elementId", "TextField");
		parameter.setCustomParam("modelType", meta.getModelType());
		parameter.setCustomParam("entityMetadata", SerializationUtils.toJsonString(ser.serializeToMap(meta)));
		IFormView view = FormFixture.show(parameter);
		assertEquals("username", view.getModel().getValue("key"));
		assertEquals(TextEdit.class, view.getControl("name").getClass());
		assertEquals(IntegerEdit.class, view.getControl("maxlength").getClass());

		Map<String, Object> close = new HashMap<>();
		close.put("key", "");
		close.put("methodName", "close");
		close.put("args", Collections.emptyList());
		// The second entry of postData is a list of field states, each a k/v map built by
		// fieldState. Here name becomes 账号 and maxlength becomes 20, and the field that comes back
		// must carry exactly these values with its key still username.
		close.put("postData", Arrays.asList(new HashMap<>(), Arrays.asList(fieldState("name", "账号"), fieldState("maxlength", 20))));
		ListOperationTest.returned.clear();
		new FormServiceImpl().batchInvokeAction(view.getPageId(), SerializationUtils.toJsonString(Collections.singletonList(close)));

		Map<String, Object> field = (Map<String, Object>) ListOperationTest.returned.get(1);
		assertEquals("username 账号 20", field.get("Key") + " " + field.get("Name") + " " + field.get("MaxLength"));
	}

	/**
	 * Builds one posted field state in the k/v shape that batchInvokeAction reads from postData.
	 */
	private static Map<String, Object> fieldState(String key, Object value) {
		Map<String, Object> state = new HashMap<>();
		state.put("k", key);
		state.put("v", value);
		return state;
	}
}
