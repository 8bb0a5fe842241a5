package kd.bos.mservice.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormFixture;
import kd.bos.form.IFormView;
import kd.bos.schedule.api.RouteMode;
import kd.bos.schedule.api.ShardingTask;
import kd.bos.schedule.api.StopTask;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.api.TaskType;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.service.ServiceFactory;

/**
 * Registers a task with a click class on a shown demo_bill1 page through TaskClientProxy, then
 * uses SchTaskFormService to click it and to clear it. A second test asks the service for the task
 * type of classes by name.
 */
public class SchTaskFormServiceImplTest {

	/**
	 * Implements both ShardingTask and StopTask with no members, so its task type is expected to
	 * list the random and sharding route modes and to allow stopping.
	 */
	public static class Sharded implements ShardingTask, StopTask {
	}

	/**
	 * Shows a message naming the clicked item, which the test then finds in the service's answer.
	 */
	public static class Click extends AbstractTaskClick {
		@Override
		public void click(ClickEventArgs e) {
			getMainView().showMessage("clicked " + e.getItemKey());
		}
	}

	@Test
	public void aClickOnATaskRunsItsClickClassOnThePage() {
		BillShowParameter parameter = new BillShowParameter();
		parameter.setFormId("demo_bill1");
		IFormView view = FormFixture.show(parameter);
		JobFormInfo jobForm = new JobFormInfo();
		jobForm.setClickClassName(Click.class.getName());
		TaskInfo task = new TaskInfo();
		task.setId("stf_task");
		TaskClientProxy.addTask(view, jobForm, task);

		SchTaskFormService service = ServiceFactory.getService(SchTaskFormService.class);
		String result = service.taskClick(view.getPageId(), "stf_task", "open", null);
		assertTrue(result, result.contains("clicked open"));
		service.clearTasks(view.getPageId(), Collections.singletonList("stf_task"));
		// Clearing by task id removes the task from the proxy's registry.
		assertFalse(TaskClientProxy.isExistTask("stf_task"));
	}

	@Test
	public void taskTypeTellsTheRouteModesOfATaskClass() {
		SchTaskFormService service = ServiceFactory.getService(SchTaskFormService.class);
		TaskType type = service.getTaskType(Sharded.class.getName());
		assertEquals(Arrays.asList(RouteMode.RAMDOM, RouteMode.SHARDINGTASK), type.getRouteModes());
		assertTrue(type.isCanStop());
		// A class that is not a task gives NOTASK, and a name that loads no class gives
		// CLASSNOTFOUND.
		assertEquals("NOTASK", service.getTaskType(Click.class.getName()).getErrorMsg());
		assertEquals("CLASSNOTFOUND", service.getTaskType("stf.Missing").getErrorMsg());
	}
}
