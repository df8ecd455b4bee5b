// Stand-in for the outside core-asset library: a status notification of an antenna unit, parsed from XML.
package com.nokia.em.bts.coreasset.message;

import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The content of a "notification" message. Its XML form is one element with an integer
 * attribute "type" (10 = tilt status) and one child element per value, the value as text:
 * <pre>
 * &lt;tiltStatus type="10"&gt;
 *   &lt;unitId&gt;1&lt;/unitId&gt;
 *   &lt;status&gt;done&lt;/status&gt;
 *   &lt;tilt&gt;4.5&lt;/tilt&gt;
 * &lt;/tiltStatus&gt;
 * </pre>
 * The names of the root and of the children are free; getNodes() gives the root's child nodes.
 */
public class TiltStatusMessage extends BtsMessage {

    private final Element root;

    /** Parses the XML; throws IllegalArgumentException when it is not well-formed. */
    public TiltStatusMessage(int scenarioId, String xml) {
        super(scenarioId);
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("notification is not XML: " + e.getMessage(), e);
        }
    }

    /** The root's "type" attribute, -1 when it is missing or not a number. */
    public int getType() {
        try {
            return Integer.parseInt(root.getAttribute("type").trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public NodeList getNodes() {
        return root.getChildNodes();
    }
}
