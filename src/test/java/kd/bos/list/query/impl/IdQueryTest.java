/*
 * Merges three bill rows into t_demo_bill1 before each test, keyed by fid so that reruns overwrite
 * them instead of adding copies. It then runs the list query over them in pages of two, ordered by
 * bill number. The first test checks each page's rows and the total count. The second test ties
 * one query to a page id and control key of the page row cache and polls until the cache holds the
 * result in the background. Each test sets its own account id, and the whole context is dropped
 * afterwards.
 */
package kd.bos.list.query.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;
import kd.bos.orm.query.QFilter;

/** The list query of the sample bill's list pages, on the test's rows of the bill. */
public class IdQueryTest {

	@Before
	public void rows() {
		// The bill numbers do not follow fid order (5141 is IQ-3), so the results show the billno
		// ordering and not the order in which rows were stored.
		DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill1 (fid, fbillno) KEY (fid) VALUES (?, ?), (?, ?), (?, ?)",
				new Object[] { 5141, "IQ-3", 5142, "IQ-1", 5143, "IQ-2" });
	}

	@After
	public void leaveAccount() {
		RequestContext.set(null);
	}

	@Test
	public void aPageOfTheOrderedRowsComesWithTheCountOfAll() {
		RequestContext.getOrCreate().setAccountId("acct1");
		RequestContext.get().setUserId("1");

		IQuery query = QueryFactory.createQuery();
		DynamicObjectCollection page = query.getData(builder(0));
		// With start 0 and limit 2 the page holds IQ-1 and IQ-2, while the count still covers all
		// three rows that match the filter.
		assertEquals(2, page.size());
		assertEquals("IQ-1", page.get(0).getString("billno"));
		assertEquals("IQ-2", page.get(1).getString("billno"));
		assertEquals(3, query.getQueryResult().getDataCount());

		// A new query starting at 2 leaves only the third row, IQ-3 (fid 5141).
		DynamicObjectCollection last = QueryFactory.createQuery().getData(builder(2));
		assertEquals(1, last.size());
		assertEquals("IQ-3", last.get(0).getString("billno"));
	}

	@Test
	public void theListsCachedRowsAreReadBackForItsPage() throws InterruptedException {
		RequestContext.getOrCreate().setAccountId("acct2");
		RequestContext.get().setUserId("1");
		PageRowCacheUtils.setPageId("iq_page");
		PageRowCacheUtils.setControlKey("billlistap");
		// The page id and control key are cleared in finally, so later queries on this thread are
		// not tied to iq_page even if getData throws.
		try {
			QueryFactory.createQuery().getData(builder(0));
		} finally {
			PageRowCacheUtils.clearPageId();
			PageRowCacheUtils.setControlKey(null);
		}

		// the rows beyond the first page are cached in the background
		QueryResult cached = null;
		// Polls up to 500 times, 10 ms apart, which is about five seconds; if nothing is cached by
		// then, cached stays null and the next line fails the test.
		for (int i = 0; i < 500 && cached == null; i++) {
			Thread.sleep(10);
			cached = PageRowCacheUtils.getCachedQueryResult("iq_page", "billlistap");
		}
		assertEquals(3, cached.getDataCount());
		DynamicObjectCollection pks = PageRowCacheUtils.getAllCachedPkList("iq_page", "billlistap",
				EntityMetadataCache.getDataEntityType("demo_bill1"));
		// The cached keys follow billno order: IQ-1 is 5142, IQ-2 is 5143 and IQ-3 is 5141.
		assertEquals(Arrays.asList(5142L, 5143L, 5141L), pks.stream().map(pk -> pk.getLong("id")).collect(Collectors.toList()));
	}

	/**
	 * Queries demo_bill1 for id and billno, keeps only bill numbers that start with IQ- so other
	 * rows in the table are ignored, sorts by billno, and returns two rows from the given start,
	 * with id as the primary key field.
	 */
	private static QueryBuilder builder(int start) {
		MainEntityType type = EntityMetadataCache.getDataEntityType("demo_bill1");
		QueryBuilder qb = new QueryBuilder();
		qb.setEntityName(type.getName());
		qb.setEntityType(type);
		qb.setReturnEntityType(type);
		qb.setSelectFields("id,billno");
		qb.setFilters(new QFilter[] { new QFilter("billno", "like", "IQ-%") });
		qb.setPkFields(Collections.singletonList(new ListField("id")));
		qb.setOrderBys("billno");
		qb.setStart(start);
		qb.setLimit(2);
		qb.setMaxReturnData(100);
		return qb;
	}
}
