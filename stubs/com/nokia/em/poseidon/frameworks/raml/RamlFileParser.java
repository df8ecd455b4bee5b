// Stand-in for the outside RAML library: reads and writes RAML XML files (<raml><cmData><managedObject>).
package com.nokia.em.poseidon.frameworks.raml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads a RAML file: one {@link RamlElement} per {@code <cmData>}. A {@code <list>} of
 * {@code <item>}s becomes an {@link ObjectNode}, a {@code <list>} of {@code <p>} values an
 * {@link ArrayNode}; an empty list is read as an {@link ObjectNode}.
 */
public class RamlFileParser {
    private final List<RamlElement> elements = new ArrayList<>();

    /** @throws IOException when the file cannot be read or is no RAML document */
    public RamlFileParser(File file) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            document = factory.newDocumentBuilder().parse(file);
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
        Element root = document.getDocumentElement();
        if (!"raml".equals(root.getTagName())) {
            throw new IOException("not a RAML document: " + file);
        }
        Map<String, String> data = readAttributes(root);
        for (Element cmData : childElements(root, "cmData")) {
            RamlElement element = new RamlElement();
            element.addData(data);
            readAttributes(cmData).forEach(element::setProperty);
            for (Element managedObject : childElements(cmData, "managedObject")) {
                element.addNode(readNode(managedObject));
            }
            elements.add(element);
        }
    }

    /** The {@code <cmData>} models of the file, in order. */
    public List<RamlElement> getElements() {
        return new ArrayList<>(elements);
    }

    /** Writes the model as a RAML file (UTF-8). */
    public static void write(RamlElement element, File file) throws IOException {
        Files.write(file.toPath(), element.toXml().getBytes(StandardCharsets.UTF_8));
    }

    private static RamlNode readNode(Element managedObject) {
        RamlNode node = new RamlNode(managedObject.getAttribute("distName"),
                managedObject.getAttribute("class"), managedObject.getAttribute("version"), null);
        node.setId(managedObject.getAttribute("id"));
        if (managedObject.hasAttribute("operation")) {
            node.setStatus(managedObject.getAttribute("operation"));
        }
        for (Element child : childElements(managedObject, null)) {
            if ("p".equals(child.getTagName())) {
                node.addAttribute(new Attribute(child.getAttribute("name"), child.getTextContent()));
            } else if ("list".equals(child.getTagName())) {
                node.addItem(readList(child));
            }
        }
        return node;
    }

    private static Node2<?> readList(Element list) {
        List<Element> values = childElements(list, "p");
        if (!values.isEmpty()) {
            ArrayNode array = new ArrayNode();
            array.setName(list.getAttribute("name"));
            for (Element value : values) {
                array.addItem(new Attribute(value.hasAttribute("name") ? value.getAttribute("name") : null,
                        value.getTextContent()));
            }
            return array;
        }
        ObjectNode objects = new ObjectNode();
        objects.setName(list.getAttribute("name"));
        for (Element itemElement : childElements(list, "item")) {
            ObjectItem item = new ObjectItem();
            for (Element p : childElements(itemElement, "p")) {
                item.addAttribute(new Attribute(p.getAttribute("name"), p.getTextContent()));
            }
            objects.addItem(item);
        }
        return objects;
    }

    /** The child elements of that tag name, or all child elements when the name is null. */
    private static List<Element> childElements(Element parent, String tagName) {
        List<Element> children = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (tagName == null || tagName.equals(((Element) child).getTagName()))) {
                children.add((Element) child);
            }
        }
        return children;
    }

    private static Map<String, String> readAttributes(Element element) {
        Map<String, String> attributes = new LinkedHashMap<>();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++) {
            attributes.put(map.item(i).getNodeName(), map.item(i).getNodeValue());
        }
        return attributes;
    }

    /** Text for XML content and attribute values; null gives "". */
    static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
