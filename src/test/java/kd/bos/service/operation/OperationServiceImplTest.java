/*
 * Runs save and delete operations through OperationServiceHelper and checks both the operation
 * result and the database rows left afterwards. The helpers build demo_bill1 objects in memory,
 * save them in one call, and probe rows with a one-parameter query on the basedata route. The
 * tests share one database, so each uses its own bill numbers and ids to keep its rows apart.
 */
package kd.bos.service.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Operations of the shipped bills and base data run through the operation service, with the validators their
 * operation metadata names.
 */
public class OperationServiceImplTest {

	/**
	 * Runs once before any test; the operations read the current user from the request context, so
	 * it must be set first.
	 */
	@BeforeClass
	public static void setUp() {
		RequestContext.getOrCreate().setUserId("1");
	}

	/**
	 * Builds an unsaved bill in memory; nothing reaches the database until it is passed to save.
	 */
	private static DynamicObject newBill(String billno, int amount) {
		DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType("demo_bill1"));
		obj.set("billno", billno);
		obj.set("amount", new BigDecimal(amount));
		return obj;
	}

	/**
	 * Saves every given bill in one operation call, so a single result lists the bills that passed
	 * together with the messages for those that failed.
	 */
	private static OperationResult save(DynamicObject... bills) {
		return OperationServiceHelper.executeOperate("save", "demo_bill1", bills, OperateOption.create());
	}

	/**
	 * Only whether a first row exists decides the answer, so the select list is irrelevant; the id
	 * is the single bound parameter.
	 */
	private static boolean exists(String sql, Object id) {
		return DB.query(DBRoute.basedata, sql, new Object[] { id }, rs -> rs.next());
	}

	/** The sample source bill's save writes the bills its validators pass and reports the others. */
	@Test
	public void saveWritesTheBillsItsValidatorsPassAndReportsTheOthers() {
		// Three bills: OS-1 is valid, OS-2 has a negative amount and the third has a number in the
		// wrong form, so two of the three must be rejected.
		OperationResult result = save(newBill("OS-1", 5), newBill("OS-2", -1), newBill("bad number", 1));

		// The result reports failure as soon as any bill fails, even though OS-1 was written.
		assertFalse(result.isSuccess());
		assertEquals(1, result.getSuccessPkIds().size());
		assertTrue(exists("SELECT 1 FROM t_demo_bill1 WHERE fbillno = ?", "OS-1"));
		assertFalse(exists("SELECT 1 FROM t_demo_bill1 WHERE fbillno = ?", "OS-2"));
		// All messages are joined with '|' so that a failing assertion prints every one of them.
		StringBuilder messages = new StringBuilder();
		result.getAllErrorOrValidateInfo().forEach(info -> messages.append(info.getMessage()).append('|'));
		assertEquals(messages.toString(), 2, result.getAllErrorOrValidateInfo().size());
		assertTrue(messages.toString(), messages.indexOf("金额不能小于0") >= 0 && messages.indexOf("如D-1") >= 0);
	}

	/** A bill deleted by someone else since it was loaded is not saved again. */
	@Test
	public void aBillDeletedMeanwhileIsNotSavedAgain() {
		DynamicObject obj = newBill("OS-6", 6);
		// The first save writes the row; its primary key is taken from the result's list of saved
		// keys.
		Object id = save(obj).getSuccessPkIds().get(0);
		// Removes the row directly in the database, bypassing the operation service, as another
		// user's delete would.
		DB.execute(DBRoute.basedata, "DELETE FROM t_demo_bill1 WHERE fid = ?", new Object[] { id });

		// The same object is saved again; the operation must notice that its row no longer exists.
		OperationResult again = save(obj);

		assertFalse(again.isSuccess());
		assertTrue(again.getAllErrorOrValidateInfo().get(0).getMessage().contains("数据已不存在"));
		// The failed save must not have re-inserted the row either.
		assertFalse(exists("SELECT 1 FROM t_demo_bill1 WHERE fid = ?", id));
	}

	/** A layout scheme still assigned is kept; the others are deleted. */
	@Test
	public void deleteKeepsTheBaseDataThatOtherDataRefersTo() {
		// Two layout schemes, 71 and 72; only 71 gets an assignment row that refers to it.
		DB.execute(DBRoute.basedata, "INSERT INTO t_cts_layoutscheme (fid, fnumber) VALUES (?, ?), (?, ?)",
				new Object[] { 71, "OS-71", 72, "OS-72" });
		DB.execute(DBRoute.basedata, "INSERT INTO t_cts_layoutschemeassign (fid, flayoutschemeid) VALUES (?, ?)", new Object[] { 73, 71 });

		// Both keys are passed as longs in one delete call, so one result covers the kept scheme
		// and the deleted one.
		OperationResult result = OperationServiceHelper.executeOperate("delete", "bos_newpageconfig", new Object[] { 71L, 72L },
				OperateOption.create());

		// Only 72 is deleted; 71 comes back as a validation message naming the data that refers to
		// it.
		assertEquals(Collections.singletonList(72L), result.getSuccessPkIds());
		String message = result.getAllErrorOrValidateInfo().get(0).getMessage();
		assertTrue(message, message.contains("界面方案分配"));
		assertTrue(exists("SELECT 1 FROM t_cts_layoutscheme WHERE fid = ?", 71));
	}
}
