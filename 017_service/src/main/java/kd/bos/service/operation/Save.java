/*
 * Extends the status conversion for saving. initialize picks the Draft tracker for operation type
 * "draft" and the Save tracker otherwise, and it registers a master-id plug-in for base data.
 * Before the transaction, new bills get primary keys from a sequence on the entity's database
 * route. When the entity has long number, level and full name fields, those fields are derived
 * from each parent reference. Attachments are persisted before the base transaction, the modifier
 * is updated along with the system fields, and the tracker runs after each base hook.
 */
package kd.bos.service.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DBRoute;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.orm.sequence.SequenceReader;
import kd.bos.service.botp.track.BFTrackerEngine;
import kd.bos.service.botp.track.BFTrackerOpType;
import kd.bos.service.operation.plugin.MasterIdSetValuePlugin;

/**
 * Save (and draft, operation type "draft"): gives new bills their primary keys, writes them, and records their
 * business-flow links with the Save (or Draft) tracker. Base data also gets its master id, and a node of tree base data
 * its long number, level and full name from its parent.
 */
public class Save extends StatusConvertOperateService {

	private BFTrackerEngine trankerEngine;

	@Override
	public void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntites) {
		super.initialize(entityType, operationKey, dataEntites);
		// The save and saveandnew types both get the Save tracker, since only "draft" is matched,
		// ignoring case.
		BFTrackerOpType opType = "draft".equalsIgnoreCase((String) this.operateMetaMap.get("type"))
				? BFTrackerOpType.Draft
				: BFTrackerOpType.Save;
		this.trankerEngine = new BFTrackerEngine(this.billEntityType, opType, this.operateMetaMap,
				this.getOperationContext(), this.getOption());
		if (entityType instanceof BasedataEntityType) {
			MasterIdSetValuePlugin plugin = new MasterIdSetValuePlugin();
			plugin.setContext(entityType, this.operateMetaMap, this.getOption());
			this.getPlugInProxy().registerPlugIn(plugin);
		}
	}

	@Override
	protected void preparePropertys(Object[] ids, List<String> fieldKeys) {
		super.preparePropertys(ids, fieldKeys);
		this.trankerEngine.preparePropertys(ids, fieldKeys);
	}

	@Override
	protected void beforeCallOperationTransaction(DynamicObject[] objs) {
		// new bills get their primary keys before the business logic sees them
		SequenceReader seqReader = new SequenceReader(new DBRoute(this.getBillEntityType().getDBRouteKey()));
		seqReader.autoSetPrimaryKey(objs, this.subEntityType);
		DataEntityPropertyCollection props = this.getBillEntityType().getProperties();
		// All three fields must exist; otherwise the loop below skips every property and only the
		// primary keys are set.
		boolean tree = props.containsKey("longnumber") && props.containsKey("level") && props.containsKey("fullname");
		for (IDataEntityProperty prop : props) {
			if (!tree || !(prop instanceof ParentBasedataProp)) {
				continue;
			}
			String dlm = ((ParentBasedataProp) prop).getLongNumberDLM();
			for (DynamicObject obj : objs) {
				DynamicObject parent = obj.getDynamicObject(prop.getName());
				// Example: the delimiter is ".", the parent's long number is "01" and its full
				// name is "Assets", and the node's number is "02" and its name is "Cash". The node
				// then gets "01.02", "Assets.Cash" and the parent's level plus one. With no parent
				// it gets "02", "Cash" and level 1. These fields are set before the base step
				// runs. If an entity has more than one parent property, the last one processed
				// decides the values.
				obj.set("longnumber", (parent == null ? "" : parent.getString("longnumber") + dlm) + obj.getString("number"));
				obj.set("level", parent == null ? 1 : parent.getInt("level") + 1);
				obj.set("fullname", (parent == null ? "" : parent.getString("fullname") + dlm) + obj.getString("name"));
			}
		}
		super.beforeCallOperationTransaction(objs);
	}

	@Override
	protected void afterUpdateBillStatus(DynamicObject[] objs) {
		super.afterUpdateBillStatus(objs);
		this.trankerEngine.execute(objs);
		this.trankerEngine.saveBeforeTrans();
	}

	@Override
	protected void executeOperate(DynamicObject[] objs) {
		super.executeOperate(objs);
		this.trankerEngine.saveTrans();
	}

	@Override
	protected DynamicObject[] callOperation(DynamicObject[] objs) {
		DynamicObject[] objects = super.callOperation(objs);
		this.trankerEngine.saveAfterTrans();
		return objects;
	}

	@Override
	protected void callOperationTransaction(DynamicObject[] objs) throws Exception {
		this.persistAttachments(objs);
		super.callOperationTransaction(objs);
		this.trankerEngine.saveFinally();
	}

	@Override
	protected void release() {
		super.release();
		this.trankerEngine.release();
	}

	@Override
	protected void rollback(DynamicObject[] objs, Exception ex) {
		super.rollback(objs, ex);
		this.trankerEngine.rollbackSave();
	}

	@Override
	protected void updateBillSysField(DynamicObject[] objs) {
		super.updateBillSysField(objs);
		this.updateModifier(objs);
	}
}
