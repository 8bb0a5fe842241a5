package kd.bos.list.query.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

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
