package kd.bos.metadata.flex;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.FlexEntityType;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetadataDaoTest;
import kd.bos.metadata.dao.MetadataWriter;
import kd.bos.metadata.entity.BaseEntity;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;

public class RuntimeFlexMetaTest {

	/** The entity layer asks this part, by class name, for the runtime type of a flex field. */
	@Test
	public void aFlexFieldsTypeHoldsTheAskedDimensions() {
		RequestContext.getOrCreate().setUserId("1");
		// the base data form of the flex data table
		AbstractMetadata[] form = MetadataDaoTest.bill("kdtest_flexform", "f000001");
		EntityMetadata entity = (EntityMetadata) form[1];
		BaseEntity root = new BaseEntity();
		root.setId("kdtest_flexform_root");
		root.setKey("kdtest_flexform");
		root.setName(new LocaleString("kdtest_flexform"));
		root.setTableName("t_kdtest_flexdata");
		entity.getItems().set(0, root);
		entity.setModelType("BaseFormModel");
		((FormMetadata) form[0]).setModelType("BaseFormModel");
		new MetadataWriter("BaseFormModel").save(form);
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BAS_FLEX (FID INT PRIMARY KEY, FNUMBER VARCHAR,"
				+ " FFORMNUMBER VARCHAR, FFLEXDATATABLE VARCHAR, FBASEDATASERVICE VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BAS_FLEX_L (FPKID VARCHAR, FID INT, FLOCALEID VARCHAR, FNAME VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BAS_FLEX_PROPERTY (FENTRYID BIGINT PRIMARY KEY, FID BIGINT,"
				+ " FFLEXFIELD VARCHAR, FNUMBER VARCHAR, FGLNAME VARCHAR, FVALUETYPE VARCHAR, FVALUESOURCE VARCHAR,"
				+ " FASSISTANTTYPE VARCHAR, FDATATYPE VARCHAR, FDATAMAXLEN INT, FPRECISION INT, FSCALE INT, FMIN DECIMAL,"
				+ " FMAX DECIMAL, FDISPLAYSTYLE INT, FINDEX INT, FORGFUNC BIGINT, FSTATUS VARCHAR, FENABLE VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS T_BAS_FLEX_PROPERTY_L (FPKID VARCHAR, FENTRYID BIGINT,"
				+ " FLOCALEID VARCHAR, FNAME VARCHAR)");
		DB.execute(DBRoute.basedata, "CREATE TABLE IF NOT EXISTS t_ORG_BizList (FID BIGINT, FNUMBER VARCHAR, FIsBaseType CHAR(1))");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_FLEX VALUES (7001, 'kdtest_flex', 'kdtest_flexform', 't_kdtest_flexdata', '')");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_FLEX_PROPERTY (FENTRYID, FID, FFLEXFIELD, FNUMBER, FVALUETYPE, FDATATYPE,"
				+ " FDATAMAXLEN, FINDEX, FORGFUNC, FSTATUS, FENABLE) VALUES (1234567890123, 7001, 'f000001', 'color', '3', '1', 50, 1, 0, 'C', '1')");
		DB.execute(DBRoute.basedata, "INSERT INTO T_BAS_FLEX_PROPERTY_L VALUES ('kdtest_fl1', 1234567890123, 'zh_CN', 'color')");

		FlexEntityType type = FlexEntityMetaUtils.getBasedataPropFlexEntityType("kdtest_bill", "flexfield", 7001,
				Collections.singletonList(1234567890123L));

		assertEquals("kdtest_flexform__flexfield", type.getName());
		assertEquals("t_kdtest_flexdata", type.getAlias());
		assertEquals(1, type.getFlexProperties().size());
		assertEquals("f000001", type.getFlexProperties().get(0).getFlexField());
	}
}
