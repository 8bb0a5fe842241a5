// Stand-in for the platform's DcxmlSerializer: writes entities as XML (only what differs from a base) and reads XML back onto a base.
package kd.bos.dataentity.serialization;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import kd.bos.dataentity.exception.OrmException;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * An entity is an element named by its type; each written property is a child element named by
 * the property, holding text, one element per language (locale values), the nested entity's
 * element, or one element per collection item (a list that a simple property holds: its JSON text). A null is an
 * empty element with null="true".
 * A simple property may also be given as an attribute of the entity's element.
 * <p>
 * Templates: addTemplate reads an XML file whose root holds template elements, each with an
 * "id" attribute. An element with style="x" is read as if the template elements of id x (in the
 * order they were added, of any language added) came first: their properties are read, then the
 * element's own, which win; their collection items come before the element's own.
 */
public class DcxmlSerializer extends DcSerializer {
	private static final String NULL_ATTR = "null";

	private static final String STYLE_ATTR = "style";
	private static final String ID_ATTR = "id";

	private boolean indent = true;
	/** Whether the text is written as an XML file, its declaration first and its elements on their own lines. */
	private boolean newlines;
	private final Map<String, List<Element>> templates = new HashMap<>();

	public DcxmlSerializer(DcBinder binder) {
		super(binder);
	}

	public DcxmlSerializer(Iterable<? extends IDataEntityType> dts) {
		super(dts);
	}

	public void setIndent(boolean indent) {
		this.indent = indent;
	}

	public void setNewlines(boolean newlines) {
		this.indent = newlines;
		this.newlines = newlines;
	}

	public String serializeToString(Object entity, Object baseEntity) {
		try {
			Document doc = newBuilder().newDocument();
			doc.appendChild(toElement(doc, serializeToMap(entity, baseEntity)));
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			StringWriter out = new StringWriter();
			if (newlines) {
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}
			t.transform(new DOMSource(doc), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new OrmException("Serialize.DocumentException", e.getMessage(), e);
		}
	}

	/** Adds the template elements of the file (see the class comment); locale names their language. */
	public void addTemplate(String locale, URL url) {
		Element root;
		try (InputStream in = url.openStream()) {
			root = newBuilder().parse(new InputSource(in)).getDocumentElement();
		} catch (Exception e) {
			throw new OrmException("Deserialize.DocumentException", url + ": " + e.getMessage(), e);
		}
		List<Element> items = root.hasAttribute(ID_ATTR) ? java.util.Collections.singletonList(root) : children(root);
		for (Element item : items) {
			String id = item.getAttribute(ID_ATTR);
			if (!id.isEmpty()) {
				templates.computeIfAbsent(id, k -> new ArrayList<>()).add(item);
			}
		}
	}

	public Object deserializeFromString(String xml, Object baseEntity) {
		return deserialize(new InputSource(new StringReader(xml)), baseEntity);
	}

	public Object deserialize(URL url, Object baseEntity) {
		try (InputStream in = url.openStream()) {
			return deserialize(new InputSource(in), baseEntity);
		} catch (java.io.IOException e) {
			throw new OrmException("Deserialize.DocumentException", e.getMessage(), e);
		}
	}

	private Object deserialize(InputSource source, Object baseEntity) {
		Element root;
		try {
			root = newBuilder().parse(source).getDocumentElement();
		} catch (Exception e) {
			throw new OrmException("Deserialize.DocumentException", e.getMessage(), e);
		}
		IDataEntityType baseType = baseEntity == null ? null : getBinder().getDataEntityType(baseEntity);
		return deserializeFromMap(toMap(root, baseEntity, baseType, false), baseEntity);
	}

	private static DocumentBuilder newBuilder() throws javax.xml.parsers.ParserConfigurationException {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder();
	}

	// ---- tree -> XML

	@SuppressWarnings("unchecked")
	private Element toElement(Document doc, Map<String, Object> map) {
		Element e = doc.createElement(String.valueOf(map.get(TYPE)));
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			if (TYPE.equals(entry.getKey())) {
				continue;
			}
			Element p = doc.createElement(entry.getKey());
			Object v = entry.getValue();
			if (v == null) {
				p.setAttribute(NULL_ATTR, "true");
			} else if (v instanceof Map && ((Map<?, ?>) v).containsKey(TYPE)) {
				p.appendChild(toElement(doc, (Map<String, Object>) v));
			} else if (v instanceof Map) {
				for (Map.Entry<?, ?> item : ((Map<?, ?>) v).entrySet()) {
					Element c = doc.createElement(String.valueOf(item.getKey()));
					if (item.getValue() == null) {
						c.setAttribute(NULL_ATTR, "true");
					} else {
						c.setTextContent(item.getValue().toString());
					}
					p.appendChild(c);
				}
			} else if (v instanceof Collection && !((Collection<?>) v).stream().allMatch(item -> item instanceof Map && ((Map<?, ?>) item).containsKey(TYPE))) {
				// a list that a simple property holds stands as its JSON text
				p.setTextContent(SerializationUtils.toJsonString(v));
			} else if (v instanceof Collection) {
				for (Object item : (Collection<?>) v) {
					if (item instanceof Map && ((Map<?, ?>) item).containsKey(TYPE)) {
						p.appendChild(toElement(doc, (Map<String, Object>) item));
					}
				}
			} else {
				p.setTextContent(v.toString());
			}
			e.appendChild(p);
		}
		return e;
	}

	// ---- XML -> tree, reading the property kinds from the element's type

	private Map<String, Object> toMap(Element e, Object base, IDataEntityType declared, boolean template) {
		Map<String, String> attributes = new HashMap<>();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			attributes.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		IDataEntityType dt = resolveType(e.getTagName(), attributes, base, declared);
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(TYPE, e.getTagName());
		String style = e.getAttribute(STYLE_ATTR);
		if (!style.isEmpty()) {
			for (Element t : templates.getOrDefault(style, new ArrayList<>())) {
				if (t != e && t.getTagName().equals(e.getTagName())) {
					merge(map, toMap(t, base, dt, true));
				}
			}
		}
		Map<String, Object> own = new LinkedHashMap<>();
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			if (STYLE_ATTR.equals(a.getKey()) || (template && ID_ATTR.equals(a.getKey()))) {
				continue;
			}
			IDataEntityProperty p = dt.getProperties().get(a.getKey());
			if (p != null && !(p instanceof ICollectionProperty) && !(p instanceof IComplexProperty)) {
				own.put(p.getName(), a.getValue());
			}
		}
		for (Element child : children(e)) {
			String key = child.getTagName();
			IDataEntityProperty p = dt.getProperties().get(key);
			if ("true".equals(child.getAttribute(NULL_ATTR))) {
				own.put(p == null ? key : p.getName(), null);
			} else if (p instanceof ICollectionProperty) {
				List<Object> items = new ArrayList<>();
				for (Element item : children(child)) {
					if (CLEAR.equals(item.getTagName())) {
						Map<String, Object> clear = new LinkedHashMap<>();
						clear.put(TYPE, CLEAR);
						items.add(clear);
					} else {
						items.add(toMap(item, null, ((ICollectionProperty) p).getItemType(), false));
					}
				}
				own.put(p.getName(), items);
			} else if (p instanceof IComplexProperty) {
				List<Element> nested = children(child);
				Object current = base == null ? null : p.getValue(base);
				own.put(p.getName(), nested.isEmpty() ? null
						: toMap(nested.get(0), current, ((IComplexProperty) p).getComplexType(), false));
			} else if (!children(child).isEmpty()) {
				Map<String, Object> values = new LinkedHashMap<>();
				for (Element item : children(child)) {
					values.put(item.getTagName(), "true".equals(item.getAttribute(NULL_ATTR)) ? null : item.getTextContent());
				}
				own.put(p == null ? key : p.getName(), values);
			} else {
				own.put(p == null ? key : p.getName(), child.getTextContent());
			}
		}
		merge(map, own);
		return map;
	}

	/** Puts the entries of from into to: lists are joined, nested entities merged, other values replaced. */
	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> to, Map<String, Object> from) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object old = to.get(entry.getKey());
			Object value = entry.getValue();
			if (old instanceof List && value instanceof List) {
				List<Object> joined = new ArrayList<>((List<Object>) old);
				joined.addAll((List<Object>) value);
				to.put(entry.getKey(), joined);
			} else if (old instanceof Map && value instanceof Map && ((Map<?, ?>) value).containsKey(TYPE)) {
				Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) old);
				merge(merged, (Map<String, Object>) value);
				to.put(entry.getKey(), merged);
			} else {
				to.put(entry.getKey(), value);
			}
		}
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}
