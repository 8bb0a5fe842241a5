/*
 * Tests SignService against the basedata tables. The licence code tests cover products before
 * version 4, form-specific codes from version 4, and a version that is not a number. The main test
 * creates a sign scheme through the scheme list's dialogs and saves two signatures for a bill. It
 * then signs the bill's own computed clear text with a freshly generated RSA key and then an EC
 * key, each linked to the user's certificate, and expects verification to pass until the bill
 * changes. The scheme is deleted through the list in a finally block.
 */
package kd.bos.ca;

import static java.util.Collections.singletonList;
import static kd.bos.designer.productmodel.BlackListPluginsTest.params;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.designer.ca.SignSchemeListPlugin;
import kd.bos.entity.ca.SignInfo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormFixture;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.ORM;

public class SignServiceTest {

	@Test
	public void productsBefore4UseTheDefaultLicenceCode() {
		// A null version and "3.9" both give the default code.
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", null));
		assertEquals("CP_IDA", SignService.getCaLicneseCode("sst_bill", "3.9"));
	}

	@Test
	public void fromProduct4AFormTakesItsEnabledLicenceCode() {
		RequestContext.getOrCreate().setUserId("7");
		// demo_bill1 has no licence row, so it keeps the default code even at 4.0.
		assertEquals("CP_IDA", SignService.getCaLicneseCode("demo_bill1", "4.0"));
		// Once a licence row exists for demo_bill2, that form's code is returned from version 4.1.
		DB.execute(DBRoute.basedata, "INSERT INTO T_BD_CACONFIG_LICENSE (FID, FNUMBER, FLICENSECODE) VALUES (?, ?, ?)",
				new Object[] { 7721L, "demo_bill2", "CP_DEMO" });
		assertEquals("CP_DEMO", SignService.getCaLicneseCode("demo_bill2", "4.1"));
	}

	private static int count(String sql, Object... params) {
		// Returns -1 when the query gives no row.
		return DB.query(DBRoute.basedata, sql, params, rs -> rs.next() ? rs.getInt(1) : -1);
	}

	/**
	 * A scheme of the target sample bill saved in the signature schemes' list makes the bill's sign table; the bill
	 * signed twice keeps its latest signature there, and a signature made with the key of the user's certificate is
	 * verified until the bill changes. The list deletes the scheme again, which would otherwise send
	 * the bill's submit through the licence refusal.
	 */
	@Test
	public void aBillSignedAgainKeepsOnlyItsLatestSignatureWhichIsVerifiedUntilTheBillChanges() throws Exception {
		// User 7 and org 100000 are later expected in the stored SignInfo.
		RequestContext.getOrCreate().setUserId("7");
		RequestContext.get().setOrgId(100000L);
		FormShowParameter list = new FormShowParameter();
		list.setFormId("bd_signscheme");
		IFormView listView = FormFixture.show(list);
		// the list's new scheme dialog, its fields picked
		IFormView dialog = FormFixture.dialog(listView, "bd_signfieldedit", new CloseCallBack(SignSchemeListPlugin.class.getName(), "new"),
				params("formNumber", "demo_bill2", "value", singletonList(params("Signfield", singletonList(params("Id", "billno",
						"ParentId", "billno")), "Signoperate", "submit", "Verifyoperate", "audit"))));
		((Button) dialog.getControl("btnok")).click();
		// the bill has no bill parameters: the user confirms saving anyway
		FormFixture.invoke(dialog, "", "afterConfirm", "continue_save", MessageBoxResult.Yes.getValue(), "");
		// The list view is fetched again after the dialog closes, so the finally block sees the
		// new scheme's row.
		listView = FormFixture.current(listView);
		// The scheme is deleted even when an assertion fails, so later tests are not affected by
		// it.
		try {
			// Exactly one scheme exists for demo_bill2's submit operation.
			assertEquals(1, count("SELECT count(*) FROM T_BD_SIGNSCHEME WHERE FFORMNUMBER = ? AND FSIGNOPERATE = ?", "demo_bill2", "submit"));
			DB.execute(DBRoute.basedata, "MERGE INTO t_demo_bill2 (fid, fbillno) KEY (fid) VALUES (?, ?)", new Object[] { 7701L, "SN-1" });

			// The bill is signed twice; only the second signature should be kept.
			SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, "sign1"), Collections.singletonMap(7701L, "text1"));
			SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, "sign2"), Collections.singletonMap(7701L, "text2"));

			SignInfo info = SignService.getSignText("demo_bill2", 7701L);
			// One string checks four fields: the latest signature and its text, the user from the
			// context and the org from the context.
			assertEquals("sign2 text2 7 100000", info.getSignText() + " " + info.getClearText() + " " + info.getUserId() + " " + info.getOrgId());
			// The bill's sign table holds a single row for the bill.
			assertEquals(1, count("SELECT count(*) FROM t_demo_bill2_SN WHERE fid = ?", 7701L));

			// signed with the key of the user's enabled certificate, the bill is verified until it is changed
			KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			// Stores the Base64 of the public key's standard encoding as an enabled certificate.
			DB.execute(DBRoute.basedata, "MERGE INTO T_BD_USERCREDENTIALS (FID, FPUBLICKEY, FENABLE) KEY (FID) VALUES (?, ?, ?)",
					new Object[] { 7702L, Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()), "1" });
			// Links user 7 to certificate 7702, so verification uses that certificate's key.
			DB.execute(DBRoute.basedata, "MERGE INTO T_BD_USERANDCERTRELATION (FID, FUSERID, FCERTID) KEY (FID) VALUES (?, ?, ?)",
					new Object[] { 7703L, 7L, 7702L });
			// The clear text is computed from the stored bill, so it matches what verification
			// computes again.
			String clearText = (String) KSign.calculateSignTexts(SignService.computeDigests("demo_bill2",
					ORM.create().getByIds("demo_bill2", singletonList((Object) 7701L)))).get(7701L);
			// Signs the UTF-8 bytes of the clear text with SHA256withRSA and saves the result
			// Base64-encoded.
			Signature signer = Signature.getInstance("SHA256withRSA");
			signer.initSign(keys.getPrivate());
			signer.update(clearText.getBytes(StandardCharsets.UTF_8));
			SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, Base64.getEncoder().encodeToString(signer.sign())),
					Collections.singletonMap(7701L, clearText));
			assertTrue(SignService.verifySignByIds("demo_bill2", singletonList((Object) 7701L)).get(7701L).isSuccess());
			// a certificate's key may be an EC key as well
			KeyPair ecKeys = KeyPairGenerator.getInstance("EC").generateKeyPair();
			// Replaces the key in the same certificate row, so the EC key is the one checked.
			DB.execute(DBRoute.basedata, "UPDATE T_BD_USERCREDENTIALS SET FPUBLICKEY = ? WHERE FID = ?",
					new Object[] { Base64.getEncoder().encodeToString(ecKeys.getPublic().getEncoded()), 7702L });
			Signature ecSigner = Signature.getInstance("SHA256withECDSA");
			ecSigner.initSign(ecKeys.getPrivate());
			ecSigner.update(clearText.getBytes(StandardCharsets.UTF_8));
			SignService.saveSignMessage("demo_bill2", Collections.singletonMap(7701L, Base64.getEncoder().encodeToString(ecSigner.sign())),
					Collections.singletonMap(7701L, clearText));
			assertTrue(SignService.verifySignByIds("demo_bill2", singletonList((Object) 7701L)).get(7701L).isSuccess());
			// billno is the scheme's signed field, so changing it changes the recomputed clear
			// text.
			DB.execute(DBRoute.basedata, "UPDATE t_demo_bill2 SET fbillno = ? WHERE fid = ?", new Object[] { "SN-2", 7701L });
			// The expected message says that signature verification failed and asks to check
			// whether the signature string was tampered with.
			assertEquals("验签不通过,请检查签名字符串是否被篡改。", SignService.verifySignByIds("demo_bill2", singletonList((Object) 7701L)).get(7701L).getMessage());
		} finally {
			// The new scheme is taken to be the list's last row.
			int row = listView.getModel().getEntryRowCount("entryentity") - 1;
			((EntryGrid) listView.getControl("entryentity")).selectRows(new int[] { row }, row);
			listView.invokeOperation("delete");
			// Confirms the delete dialog that the operation opens.
			FormFixture.invoke(listView, "", "afterConfirm", "delete", MessageBoxResult.Yes.getValue(), "");
		}
		// Checked after the finally block, so the scheme's removal is proven whenever the test
		// body passed.
		assertEquals(0, count("SELECT count(*) FROM T_BD_SIGNSCHEME WHERE FFORMNUMBER = ?", "demo_bill2"));
	}

	@Test(expected = NumberFormatException.class)
	public void aProductVersionThatIsNoNumberIsRefused() {
		// "V4" cannot be parsed as a number.
		SignService.getCaLicneseCode("sst_bill", "V4");
	}
}
