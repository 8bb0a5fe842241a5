/*
 * Checks that nodes made in a workflow process draw numbers from one counter kept by that process,
 * and that each node's id is the process id, an underscore and the node number. A process made
 * without an id takes the first number itself, while one made with an id leaves the counter at its
 * start. Sequence flows added to a node become its incomings, keyed by flow id. A second test
 * checks that the process's JSON has no "count" in it and that a user task reads back through
 * Jackson.
 */
package kd.bos.workflow.engine.dynprocess.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;

public class WFProcessTest {

	/**
	 * Sets only the id and source, which is all the incomings map needs, since it is keyed by id.
	 */
	private static WFSequenceFlow flow(String id, String sourceRef) {
		WFSequenceFlow flow = new WFSequenceFlow();
		flow.setId(id);
		flow.setSourceRef(sourceRef);
		return flow;
	}

	@Test
	public void buildsNumberedGraphWithIncomingFlows() {
		WFProcess process = new WFProcess();
		// The unnamed process took number 1, so the task, gateway and joint task below get 2, 3
		// and 4.
		assertTrue(process.getId().matches("wfprocess\\d+1"));
		WFUserTask task = new WFUserTask(process);
		WFGateway gateway = new WFGateway(process);
		WFJointAuditTask joint = new WFJointAuditTask(process);
		assertEquals("UserTask2", task.getNumber());
		assertEquals(process.getId() + "_UserTask2", task.getId());
		assertEquals("InclusiveGateway3", gateway.getNumber());
		assertEquals(process.getId() + "_YunzhijiaTask4", joint.getId());
		assertEquals("UserTask", task.getType());
		assertEquals("InclusiveGateway", gateway.getType());
		assertEquals("YunzhijiaTask", joint.getType());
		joint.setType("ChatTask");
		assertEquals("ChatTask", joint.getType());

		WFSequenceFlow fromTask = flow("flow1", task.getId());
		gateway.addSequenceFlow(fromTask);
		gateway.addSequenceFlow(flow("flow2", joint.getId()));
		// The two flows have distinct ids, so both are kept.
		assertEquals(2, gateway.getIncomings().size());
		assertSame(fromTask, gateway.getIncomings().get("flow1"));

		// a process made with a given id has not used its counter yet
		assertEquals("p1_UserTask1", new WFUserTask(new WFProcess("p1")).getId());
	}

	@Test
	public void jsonKeepsCounterAndReadsTaskBack() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		WFProcess process = new WFProcess("p1");
		String json = mapper.writeValueAsString(process);
		assertFalse(json.contains("count"));
		// Numbering still starts at 1 here, because a process made with an id uses no number
		// itself.
		WFUserTask task = new WFUserTask(process);
		assertEquals("UserTask1", task.getNumber());

		WFDecisionOption option = new WFDecisionOption();
		option.setName(new LocaleString("zh_CN", "同意"));
		option.setAuditType(WFDecisionOption.AUDIT_TYPE_APPROVE);
		task.getDecisionOptions().add(option);
		WFUserTask read = mapper.readValue(mapper.writeValueAsString(task), WFUserTask.class);
		assertEquals("p1_UserTask1", read.getId());
		assertEquals("UserTask", read.getType());
		assertEquals("同意", read.getDecisionOptions().get(0).getName().getItem("zh_CN"));
		assertEquals("approve", read.getDecisionOptions().get(0).getAuditType());
	}
}
