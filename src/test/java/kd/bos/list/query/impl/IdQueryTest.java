package kd.bos.list.query.impl;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.IQuery;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.list.query.PageRowCacheUtils;
import kd.bos.list.query.QueryFactory;

public class IdQueryTest {

	@After
	public void leaveAccount() {
		RequestContext.set(null);
	}

	@Test
	public void aPageOfTheOrderedRowsComesWithTheCountOfAll() {
		RequestContext.getOrCreate().setAccountId("acct1");
		RequestContext.get().setUserId("1");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_iq_bill (fid BIGINT, fbillno VARCHAR(50))");
		DB.execute(DBRoute.basedata, "INSERT INTO t_iq_bill VALUES (1, 'B3'), (2, 'B1'), (3, 'B2')");
		MainEntityType type = new MainEntityType("iq_bill");
		type.setAlias("t_iq_bill");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("billno", String.class, null, false).setAlias("fbillno");

		IQuery query = QueryFactory.createQuery();
		DynamicObjectCollection page = query.getData(builder(type, 0));
		assertEquals(2, page.size());
		assertEquals("B1", page.get(0).getString("billno"));
		assertEquals("B2", page.get(1).getString("billno"));
		assertEquals(3, query.getQueryResult().getDataCount());

		DynamicObjectCollection last = QueryFactory.createQuery().getData(builder(type, 2));
		assertEquals(1, last.size());
		assertEquals("B3", last.get(0).getString("billno"));
	}

	@Test
	public void theListsCachedRowsAreReadBackForItsPage() throws InterruptedException {
		RequestContext.getOrCreate().setAccountId("acct2");
		RequestContext.get().setUserId("1");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_iq_cbill (fid BIGINT, fbillno VARCHAR(50))");
		DB.execute(DBRoute.basedata, "INSERT INTO t_iq_cbill VALUES (1, 'B3'), (2, 'B1'), (3, 'B2')");
		MainEntityType type = new MainEntityType("iq_cbill");
		type.setAlias("t_iq_cbill");
		type.registerProperty("id", Long.class, 0L, true).setAlias("fid");
		type.registerProperty("billno", String.class, null, false).setAlias("fbillno");
		PageRowCacheUtils.setPageId("iq_page");
		PageRowCacheUtils.setControlKey("billlistap");
		try {
			QueryFactory.createQuery().getData(builder(type, 0));
		} finally {
			PageRowCacheUtils.clearPageId();
			PageRowCacheUtils.setControlKey(null);
		}

		// the rows beyond the first page are cached in the background
		QueryResult cached = null;
		for (int i = 0; i < 500 && cached == null; i++) {
			Thread.sleep(10);
			cached = PageRowCacheUtils.getCachedQueryResult("iq_page", "billlistap");
		}
		assertEquals(3, cached.getDataCount());
		DynamicObjectCollection pks = PageRowCacheUtils.getAllCachedPkList("iq_page", "billlistap", type);
		assertEquals(Arrays.asList(2L, 3L, 1L), pks.stream().map(pk -> pk.getLong("id")).collect(Collectors.toList()));
	}

	private static QueryBuilder builder(MainEntityType type, int start) {
		QueryBuilder qb = new QueryBuilder();
		qb.setEntityName(type.getName());
		qb.setEntityType(type);
		qb.setReturnEntityType(type);
		qb.setSelectFields("id,billno");
		qb.setPkFields(Collections.singletonList(new ListField("id")));
		qb.setOrderBys("billno");
		qb.setStart(start);
		qb.setLimit(2);
		qb.setMaxReturnData(100);
		return qb;
	}
}
