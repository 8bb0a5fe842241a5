package kd.bos.metadata.billlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.LayoutControlInfo;

public class BillLayoutReaderTest {

	/**
	 * The layout rules read every shipped bill and base data form: each field control with its name (an entry's
	 * under the entry's name) and what the entity says of its field, must-input and type.
	 */
	@Test
	public void theLayoutRulesReadEveryShippedBillAndBaseForm() {
		RequestContext.getOrCreate().setUserId("1");
		List<String[]> forms = DB.query(DBRoute.meta, "SELECT f.FNUMBER, e.FNUMBER FROM T_META_FORMDESIGN f"
				+ " INNER JOIN T_META_ENTITYDESIGN e ON e.FID = f.FENTITYID WHERE f.FMODELTYPE IN (?, ?)",
				new Object[] { "BillFormModel", "BaseFormModel" }, rs -> {
					List<String[]> numbers = new ArrayList<>();
					while (rs.next()) {
						numbers.add(new String[] { rs.getString(1), rs.getString(2) });
					}
					return numbers;
				});
		assertTrue(String.valueOf(forms.size()), forms.size() > 40);
		for (String[] form : forms) {
			BillLayoutReader.getFullControlInfos(form[0], form[1]);
		}

		Map<String, LayoutControlInfo> infos = BillLayoutReader.getFullControlInfos("demo_bill1");
		assertEquals("单据编号", infos.get("billno").getFieldName());
		assertTrue(infos.get("billno").isMustInput());
		assertFalse(infos.get("amount").isMustInput());
		assertEquals("DecimalField", infos.get("amount").getFieldType());
		assertEquals("分录.数量", infos.get("qty").getFieldName());
	}
}
