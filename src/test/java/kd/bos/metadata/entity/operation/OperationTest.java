package kd.bos.metadata.entity.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.businessfield.BillStatusField;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** A bill's operations run with the parameters their design sets. */
public class OperationTest {

	@Test
	public void auditWritesTheStatusItsParameterNames() {
		RequestContext.getOrCreate().setUserId("1");
		AbstractMetadata[] bill = MetadataDaoTest.bill("kdtest_opaudit", "fbillno");
		EntityMetadata entity = (EntityMetadata) bill[1];
		BillEntity root = (BillEntity) entity.getItems().get(0);
		BillStatusField status = new BillStatusField();
		status.setId("kdtest_opaudit_st");
		status.setKey("billstatus");
		status.setParentId(root.getId());
		status.setFieldName("fbillstatus");
		entity.getItems().add(status);
		root.setBillNo("kdtest_opaudit_t0");
		root.setBillStatus(status.getId());
		Operation audit = new Operation();
		audit.setId("kdtest_opaudit_op");
		audit.setKey("audit");
		audit.setName(new LocaleString("audit"));
		audit.setOperationType("audit");
		AuditParameter parameter = new AuditParameter();
		parameter.setStatusFieldId(status.getId());
		parameter.setValue("C");
		audit.setParameter(parameter);
		root.getOperations().add(audit);
		new MetadataWriter("BillFormModel").save(bill);
		MetadataDao.rebuildRuntimeMetaById("kdtest_opaudit");
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("kdtest_opaudit"));
		obj.set("kdtest_opaudit_text0", "OA-1");
		obj.set("billstatus", "A");
		SaveServiceHelper.save(new DynamicObject[] { obj });
		Object id = obj.getPkValue();

		OperationResult result = OperationServiceHelper.executeOperate("audit", "kdtest_opaudit", new Object[] { id },
				OperateOption.create());

		assertTrue(String.valueOf(result.getAllErrorOrValidateInfo()), result.isSuccess());
		assertEquals("C", DB.query(DBRoute.meta, "select fbillstatus from tk_kdtest_opaudit where fid = ?",
				new Object[] { id }, rs -> rs.next() ? rs.getString(1) : null));
	}
}
