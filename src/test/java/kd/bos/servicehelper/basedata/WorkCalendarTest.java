/*
 * Builds org trees in view "01", attaches work calendars, and asks BaseDataServiceHelper whether
 * given dates are work or rest days. The first test shows that an org without a calendar answers
 * from its parent's calendar; the second chains personalised calendars under a non-personalised
 * one. The assertions treat entry type "1" as a work day and "4" as a rest day.
 */
package kd.bos.servicehelper.basedata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.org.model.OrgParam;
import kd.bos.org.model.ViewSchemaParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class WorkCalendarTest {

	/**
	 * Every org is put in view "01"; a parent id of 0 makes it a root.
	 */
	private static OrgParam org(long id, long parentId) {
		OrgParam param = new OrgParam();
		param.setId(id);
		param.setNumber("org" + id);
		param.setParentId(parentId);
		param.setViewNumber("01");
		return param;
	}

	/** The orgs in the view "01", each under its parent. */
	private static void orgs(OrgParam... orgs) {
		// The view schema is saved before the orgs, which name it by number.
		RequestContext.getOrCreate().setUserId("1");
		ViewSchemaParam view = new ViewSchemaParam();
		view.setNumber("01");
		OrgUnitServiceHelper.saveOrgViewSchema(view);
		OrgUnitServiceHelper.add(Arrays.asList(orgs));
	}

	@Test
	public void anOrgWithoutACalendarUsesItsParentsDays() throws Exception {
		// 9202 sits under 9201; only 9201 gets a calendar.
		orgs(org(9201, 0), org(9202, 9201));
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDAR (FID, FNUMBER, FORGID, FCREATEORGID) VALUES (?, ?, ?, ?)",
				new Object[] { 9210L, "cal", 9201L, 9201L });
		// Calendar 9210 has two entries: one day of type "4" and another of type "1".
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDARENTRY (FENTRYID, FID, FSEQ, FWORKDATE, FDATETYPE) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				new Object[] { 9211, 9210, 1, LocalDate.parse("2024-05-01"), "4", 9212, 9210, 2, LocalDate.parse("2024-05-06"), "1" });
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// The time of day is ignored: 10:30 still matches the entry for that date.
		assertTrue(BaseDataServiceHelper.isRestDay(9201L, format.parse("2024-05-01 10:30")));
		assertFalse(BaseDataServiceHelper.isWorkDay(9201L, format.parse("2024-05-01 10:30")));
		// 9202 has no calendar of its own, so the answer comes from 9201's.
		assertTrue(BaseDataServiceHelper.isWorkDay(9202L, format.parse("2024-05-06 08:00")));
		// A date with no entry is not a work day.
		assertFalse(BaseDataServiceHelper.isWorkDay(9202L, format.parse("2024-05-07 08:00")));
	}

	/** Personalised calendars two levels deep take their days from the first calendar above them that is not personalised. */
	@Test
	public void personalisedCalendarsTwoLevelsDownAnswerFromTheTopOne() throws Exception {
		// Chain 9221, 9222 under it, then 9223 under that.
		orgs(org(9221, 0), org(9222, 9221), org(9223, 9222));
		// FISINDIVIDUATION is "0" for the top calendar and "1" for the middle and lower ones.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDAR (FID, FNUMBER, FORGID, FCREATEORGID, FISINDIVIDUATION) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				new Object[] { 9230, "top", 9221, 9221, "0", 9231, "mid", 9222, 9222, "1", 9232, "low", 9223, 9223, "1" });
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_WORKCALENDARENTRY (FENTRYID, FID, FSEQ, FWORKDATE, FDATETYPE) VALUES"
				+ " (?, ?, ?, ?, ?), (?, ?, ?, ?, ?), (?, ?, ?, ?, ?)",
				new Object[] { 9233, 9230, 1, LocalDate.parse("2024-06-03"), "1", 9234, 9231, 1, LocalDate.parse("2024-06-04"), "4", 9235, 9232,
				1, LocalDate.parse("2024-06-05"), "4" });
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		// Only the top calendar has a work entry for this day, yet the lowest org answers true, so
		// it reads the top calendar.
		assertTrue(BaseDataServiceHelper.isWorkDay(9223L, format.parse("2024-06-03")));
		// Expected to be a rest day; 9223's own calendar is the only one with an entry for that
		// day.
		assertTrue(BaseDataServiceHelper.isRestDay(9223L, format.parse("2024-06-05")));
	}
}
