// Stand-in for the platform's PrintService: the registry of cloud print clients (their printers, settings and job queue), kept in memory; no template renderer: a PDF or workbook lists each bill's fields.
package kd.bos.print;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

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

	/** A PDF of the jobs' bills, a page each listing its fields, kept as a temporary file; its address. */
	public String createPdfUrl(List<PrintJob> jobs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		try {
			PdfWriter.getInstance(document, out);
			document.open();
			for (PrintJob job : jobs) {
				document.newPage();
				for (Map.Entry<String, Object> field : fields(job).entrySet()) {
					document.add(new Paragraph(field.getKey() + ": " + field.getValue()));
				}
			}
		} catch (DocumentException e) {
			throw new IllegalStateException(e);
		}
		document.close();
		return save(jobs, ".pdf", out);
	}

	/** A workbook of the jobs' bills, a sheet each listing its fields, kept as a temporary file; its address. */
	public String createXlsUrl(List<PrintJob> jobs, Map<String, Object> para) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (Workbook workbook = new XSSFWorkbook()) {
			for (PrintJob job : jobs) {
				Sheet sheet = workbook.createSheet();
				for (Map.Entry<String, Object> field : fields(job).entrySet()) {
					Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
					row.createCell(0).setCellValue(field.getKey());
					row.createCell(1).setCellValue(String.valueOf(field.getValue()));
				}
			}
			workbook.write(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return save(jobs, ".xlsx", out);
	}

	/** The bill's header fields by name, a referenced row by its id; none for a job without a bill. */
	private static Map<String, Object> fields(PrintJob job) {
		Map<String, Object> fields = new LinkedHashMap<>();
		if (job.getBillId() == null) {
			return fields;
		}
		DynamicObject bill = BusinessDataServiceHelper.loadSingle(job.getBillId(), job.getFormId());
		for (IDataEntityProperty prop : bill.getDataEntityType().getProperties()) {
			if (!(prop instanceof ICollectionProperty)) {
				Object value = bill.get(prop);
				fields.put(prop.getName(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
			}
		}
		return fields;
	}

	private static String save(List<PrintJob> jobs, String suffix, ByteArrayOutputStream out) {
		return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(jobs.get(0).getFormId() + suffix,
				new ByteArrayInputStream(out.toByteArray()), 1800);
	}
}
