/*
 * Deploys a data-model package, built in a temporary directory, through
 * MQDeployServiceImpl.deployDM, then checks that its script runs once, that the deployed version
 * is recorded and that a lower version is refused. Other tests poll task status through
 * excuteStatus and DeployPackageMC, where 2 means still running and 1 done. Deploy results come
 * back as JSON and are read as maps whose "error" list is empty on success. Each deploy in a test
 * sees what the earlier ones recorded in the shared databases, so their order matters.
 */
package kd.bos.service.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.entity.DeployParam;

public class MQDeployServiceImplTest {

	/**
	 * Layout: datamodel/datamodel.xml names app demoapp, version 1.0, with one script on db key
	 * base; that script creates T_DEMO_DEPLOY and inserts 7.
	 */
	private static File packageDir() throws Exception {
		Path dir = Files.createTempDirectory("deploy-test");
		Path datamodel = Files.createDirectories(dir.resolve("datamodel"));
		Files.write(datamodel.resolve("datamodel.xml"), ("<datamodel name=\"demo\" fileName=\"demo.zip\">"
				+ "<app id=\"demoapp\" ver=\"1.0\"><script file=\"demoapp/dbschema/1.sql\" dbKey=\"base\"/></app>"
				+ "</datamodel>").getBytes(StandardCharsets.UTF_8));
		Path script = Files.createDirectories(datamodel.resolve("demoapp/dbschema")).resolve("1.sql");
		Files.write(script, ("create table T_DEMO_DEPLOY (FID bigint);\ninsert into T_DEMO_DEPLOY (FID) values (7);\n")
				.getBytes(StandardCharsets.UTF_8));
		return dir.toFile();
	}

	private static Map<?, ?> deploy(long taskId, String ver, File dir) {
		DeployParam param = new DeployParam(taskId, ver, dir.getPath(), "", " ", " ", " ", null, 0);
		param.setUnzip(true);
		// deployDM returns a JSON string; it is parsed into a plain Map.
		return SerializationUtils.fromJsonString(new MQDeployServiceImpl().deployDM(param), Map.class);
	}

	@Test
	public void packageScriptsRunOnceAndLowerVersionsAreRefused() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		File dir = packageDir();
		// Each deploy gets a fresh global id, so its task does not collide with an earlier one.
		Map<?, ?> result = deploy(DB.genGlobalLongId(), "1.0.1", dir);
		assertTrue(String.valueOf(result), ((java.util.List<?>) result.get("error")).isEmpty());
		// The script ran: the table exists and holds the value 7.
		assertEquals(Long.valueOf(7), DB.query(DBRoute.base, "select FID from T_DEMO_DEPLOY", rs -> rs.next() ? rs.getLong(1) : null));

		// Same version and same package a second time.
		result = deploy(DB.genGlobalLongId(), "1.0.1", dir);
		assertTrue("the script ran already, so it is skipped", ((java.util.List<?>) result.get("error")).isEmpty());
		// The count stays 1, so the script was not run again; a rerun would have inserted a second
		// row or failed on the existing table.
		assertEquals(Integer.valueOf(1), DB.query(DBRoute.base, "select count(*) from T_DEMO_DEPLOY", rs -> rs.next() ? rs.getInt(1) : null));

		// A version object built from an empty DeployParam reads the version just deployed.
		assertEquals("1.0.1", new StandardVersion(new DeployParam()).getVer());
		// the apps' versions: the package's, read back over the sample app's
		assertEquals("1.0.1 1", new MQDeployServiceImpl().getVer() + " " + new MQDeployServiceImpl().getAppIteration("demoapp"));

		// Deploying 1.0.0 after 1.0.1 yields exactly one error.
		result = deploy(DB.genGlobalLongId(), "1.0.0", dir);
		assertEquals(String.valueOf(result), 1, ((java.util.List<?>) result.get("error")).size());
	}

	/** A task runs until its deploy is recorded; a deploy with warnings counts as done, with its warning. */
	@Test
	public void aTaskRunsUntilItsDeployIsRecorded() {
		// Without a deploy-info row for task 9711, its status is 2 (running).
		assertEquals(Integer.valueOf(2), new MQDeployServiceImpl().excuteStatus(9711L).get("status"));
		// Recording result "5" for the task switches its status to 1 and sets the warn flag.
		DB.execute(DBRoute.meta, "INSERT INTO T_BAS_DEPLOYINFO (FID, FRESULT) VALUES (?, ?)", new Object[] { 9711, "5" });
		Map<String, Object> status = new MQDeployServiceImpl().excuteStatus(9711L);
		assertEquals(Integer.valueOf(1), status.get("status"));
		assertEquals(Boolean.TRUE, status.get("warn"));
	}

	/** The status of a package step's task, as the deploy tool polls it (2 while the step runs). */
	private static Object packageStatus(String taskId) {
		// Type "s" with action "before" only reports status; the task id goes inside the nested
		// params map.
		Map<String, Object> params = new HashMap<>();
		params.put("type", "s");
		params.put("action", "before");
		params.put("params", java.util.Collections.singletonMap("taskid", taskId));
		// The status sits under data.status in the returned map.
		return ((Map<?, ?>) new MQDeployServiceImpl().DeployPackageMC(params).get("data")).get("status");
	}

	/** A gray package's before step makes its group's tables; its task runs (2) until the step records its result. */
	@Test
	public void aPackagesBeforeStepMakesTheGrayTablesAndRunsUntilItIsRecorded() throws Exception {
		RequestContext.getOrCreate().setUserId("1");
		// A task with no recorded result, such as 9712, also reports 2.
		assertEquals(2, packageStatus("9712"));
		Map<String, Object> param = new HashMap<>();
		param.put("pkName", "demo");
		param.put("ver", "1.0.1");
		// "pkgray" names the gray group; the tables made for it carry that suffix, as the final
		// assertion expects.
		param.put("appGroup", "pkgray");
		Map<String, Object> params = new HashMap<>();
		params.put("type", "u");
		params.put("action", "before");
		params.put("params", param);
		// Type "u" starts the before step and returns its task id under data.taskid.
		String taskId = String.valueOf(((Map<?, ?>) new MQDeployServiceImpl().DeployPackageMC(params).get("data")).get("taskid"));
		Object status = packageStatus(taskId);
		// Polls while the status is 2, at most 200 times 50 ms, about 10 seconds, before the
		// assertion decides.
		for (int i = 0; i < 200 && Integer.valueOf(2).equals(status); i++) {
			Thread.sleep(50);
			status = packageStatus(taskId);
		}
		assertEquals(1, status);
		// The gray copy of the form-design table exists once the step has finished.
		assertTrue(DB.exitsTable(DBRoute.meta, "T_META_FORMDESIGN_pkgray"));
	}
}
