// Stand-in for the platform's PreInsDataScriptWriter: writes preinstalled data into its tables. The data is XML:
// <preinsdata><table name="T_X" route="sys"><row><FID>1</FID><FNAME>a</FNAME></row></table></preinsdata>;
// a row replaces the row with the same value of its first column.
package kd.bos.sqlscript;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PreInsDataScriptWriter {

	public void insertPreInsData(String content) throws JAXBException {
		insertPreInsData(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
	}

	public void insertPreInsData(InputStream content) throws JAXBException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(content).getDocumentElement();
		} catch (Exception e) {
			throw new JAXBException("The preinstalled data cannot be read: " + e.getMessage(), e);
		}
		NodeList tables = root.getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			Element table = (Element) tables.item(i);
			String route = table.getAttribute("route");
			DBRoute dbRoute = route.isEmpty() ? DBRoute.basedata : DBRoute.of(route);
			NodeList rows = table.getElementsByTagName("row");
			for (int j = 0; j < rows.getLength(); j++) {
				writeRow(dbRoute, table.getAttribute("name"), (Element) rows.item(j));
			}
		}
	}

	private static void writeRow(DBRoute route, String table, Element row) {
		List<String> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (Node node = row.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				columns.add(node.getNodeName());
				values.add(node.getTextContent());
			}
		}
		if (columns.isEmpty()) {
			return;
		}
		DB.execute(route, "DELETE FROM " + table + " WHERE " + columns.get(0) + " = ?", new Object[] { values.get(0) });
		StringBuilder marks = new StringBuilder();
		for (int k = 0; k < columns.size(); k++) {
			marks.append(k == 0 ? "?" : ", ?");
		}
		DB.execute(route, "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")",
				values.toArray());
	}
}
