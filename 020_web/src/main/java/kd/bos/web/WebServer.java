package kd.bos.web;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kd.bos.actiondispatcher.ActionDispatcher;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaRebuilder;
import kd.bos.mvc.MVCService;

/**
 * The program's start: the embedded database with its schema and seed rows, then a web server on 127.0.0.1 (port
 * from the setting server.port, 8080 by default) whose dispatcher sends each &lt;action&gt;/&lt;method&gt;.do to
 * the web actions.
 */
public class WebServer {

	private static final Log log = LogFactory.getLog(WebServer.class);

	private static boolean servicesStarted;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(System.getProperty("server.port", "8080"))).join();
	}

	/** Starts the services of the application once, as its lifecycle does. */
	private static synchronized void startServices() {
		if (!servicesStarted) {
			new MVCService().start();
			// the shipped designs come without their runtime metadata, which a miss builds for an entity alone: that of
			// the bills with a link set is built here, which conversions and trackers may read before the bill itself
			List<String> linked = DB.query(DBRoute.meta, "SELECT FNUMBER FROM T_META_ENTITYDESIGN WHERE FDATA LIKE ?",
					new Object[] { "%<LinkSet>%" }, rs -> {
						List<String> numbers = new ArrayList<>();
						while (rs.next()) {
							numbers.add(rs.getString(1));
						}
						return numbers;
					});
			RequestContext.getOrCreate();
			for (String number : linked) {
				new MetaRebuilder(AppGroupUtils.getCurrentAppGroup()).rebuildRuntimeMetaByNumber(number);
			}
			servicesStarted = true;
		}
	}

	/** Starts the server on the port (0: a free one) and returns it running. */
	public static Server start(int port) throws Exception {
		try (Connection con = DB.getConnection()) {
			log.info("database " + con.getMetaData().getURL() + " ready");
		}
		startServices();
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		// uploads (print template pictures, attachments) come as multipart requests, kept in the temporary folder
		context.addServlet(ActionDispatcher.class, "*.do").getRegistration()
				.setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		server.setHandler(context);
		server.start();
		// the links the program hands out (UrlService) name the port it runs on
		System.setProperty("server.port", String.valueOf(((ServerConnector) server.getConnectors()[0]).getLocalPort()));
		log.info("listening on http://127.0.0.1:" + System.getProperty("server.port") + "/");
		return server;
	}
}
