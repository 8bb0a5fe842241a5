package kd.bos.servicehelper.basedata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class WorkCalendarTest {

	private static OrgParam org(long id, long parentId) {
		OrgParam param = new OrgParam();
		param.setId(id);
		param.setNumber("org" + id);
		param.setParentId(parentId);
		param.setViewNumber("01");
		return param;
	}

	@Test
	public void anOrgWithoutACalendarUsesItsParentsDays() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		ViewSchemaParam view = new ViewSchemaParam();
		view.setNumber("01");
		OrgUnitServiceHelper.saveOrgViewSchema(view);
		OrgUnitServiceHelper.add(Arrays.asList(org(9201, 0), org(9202, 9201)));
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDAR (FID, FNUMBER, FORGID, FCREATEORGID) VALUES (?, ?, ?, ?)",
				new Object[] { 9210L, "cal", 9201L, 9201L });
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDARENTRY (FENTRYID, FID, FSEQ, FWORKDATE, FDATETYPE) VALUES"
				+ " (9211, 9210, 1, DATE '2024-05-01', '4'), (9212, 9210, 2, DATE '2024-05-06', '1')");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		assertTrue(BaseDataServiceHelper.isRestDay(9201L, format.parse("2024-05-01 10:30")));
		assertFalse(BaseDataServiceHelper.isWorkDay(9201L, format.parse("2024-05-01 10:30")));
		assertTrue(BaseDataServiceHelper.isWorkDay(9202L, format.parse("2024-05-06 08:00")));
		assertFalse(BaseDataServiceHelper.isWorkDay(9202L, format.parse("2024-05-07 08:00")));
	}
}
