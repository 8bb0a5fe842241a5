// Stand-in for the platform's PrintService: the registry of cloud print clients (their printers, settings and job queue), kept in memory; no renderer.
package kd.bos.print;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;

public class PrintServiceImpl {

	private static final String STATUS = "status";
	private static final String WAITING = "waiting";

	private final Map<String, Client> clients = new ConcurrentHashMap<>();
	private final Map<String, Map<String, Object>> jobs = new ConcurrentHashMap<>();

	private static class Client {
		String accountId;
		String name;
		Map<String, String> printers = new HashMap<>();
		Map<String, String> config = new HashMap<>();
	}

	/** Registers a print client of the account; its id, a new one when serviceId is blank. */
	public String registerService(String accountId, String serviceId, String serviceName) {
		String id = StringUtils.isBlank(serviceId) ? UUID.randomUUID().toString() : serviceId;
		Client client = clients.computeIfAbsent(id, k -> new Client());
		client.accountId = accountId;
		client.name = serviceName;
		return id;
	}

	public boolean syncPrinter(String serviceId, Map<String, String> printers) {
		Client client = serviceId == null ? null : clients.get(serviceId);
		if (client == null) {
			return false;
		}
		client.printers = printers == null ? new HashMap<>() : new HashMap<>(printers);
		return true;
	}

	public boolean syncConfig(String accountId, String serviceId, Map<String, String> config) {
		Client client = serviceId == null ? null : clients.get(serviceId);
		if (client == null || !StringUtils.equals(client.accountId, accountId)) {
			return false;
		}
		client.config = config == null ? new HashMap<>() : new HashMap<>(config);
		return true;
	}

	/** Queues each job for the client that has its printer; false when a printer belongs to no client. */
	public boolean createPrintJob(List<PrintJob> printJobs) {
		boolean queued = printJobs != null && !printJobs.isEmpty();
		for (PrintJob printJob : printJobs == null ? new ArrayList<PrintJob>() : printJobs) {
			String printerId = String.valueOf(printJob.getPrinterId());
			String serviceId = null;
			for (Map.Entry<String, Client> client : clients.entrySet()) {
				if (client.getValue().printers.containsKey(printerId)) {
					serviceId = client.getKey();
				}
			}
			if (serviceId == null) {
				queued = false;
				continue;
			}
			Map<String, Object> job = new HashMap<>();
			job.put("jobId", UUID.randomUUID().toString());
			job.put("serviceId", serviceId);
			job.put("printerId", printerId);
			job.put("formId", printJob.getFormId());
			job.put("billId", printJob.getBillId());
			job.put(STATUS, WAITING);
			jobs.put((String) job.get("jobId"), job);
		}
		return queued;
	}

	/** The jobs still waiting for the client of that account. */
	public List<Map<String, Object>> getPrintJobs(String accountId, String serviceId) {
		List<Map<String, Object>> waiting = new ArrayList<>();
		Client client = serviceId == null ? null : clients.get(serviceId);
		if (client == null || !StringUtils.equals(client.accountId, accountId)) {
			return waiting;
		}
		for (Map<String, Object> job : jobs.values()) {
			if (serviceId.equals(job.get("serviceId")) && WAITING.equals(job.get(STATUS))) {
				waiting.add(job);
			}
		}
		return waiting;
	}

	public boolean updateStatus(String jobId, String status) {
		Map<String, Object> job = jobId == null ? null : jobs.get(jobId);
		if (job == null) {
			return false;
		}
		job.put(STATUS, status);
		return true;
	}
}
