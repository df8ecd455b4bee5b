// Stand-in for the base station: applies a delta site configuration to the site configuration it holds.
package com.nokia.em.bts.standin;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * "delta-scf" {content}: a RAML document whose managed objects say what changes. An object with
 * operation "delete" is removed; one the site configuration lacks is added; in the others each
 * parameter given is set (an empty one removed) and each list given takes the place of the list
 * of its name (an empty one removed). The response counts the objects changed.
 */
final class DeltaScfHandler {

    private DeltaScfHandler() {
    }

    static void apply(StandInSession session, int scenario, JSONObject request) throws Exception {
        StationState state = session.state();
        synchronized (state) {
            String name = state.site().optString("siteConfiguration", null);
            String current = name == null ? null : state.readFile(name);
            if (current == null) {
                session.response(scenario, ScenarioHandlers.UNKNOWN_TARGET, "no site configuration");
                return;
            }
            Element delta;
            try {
                delta = CoreHandlers.parseXml(request.optString("content"));
            } catch (Exception e) {
                session.response(scenario, ScenarioHandlers.BAD_CONTENT, "delta is not XML: " + e.getMessage());
                return;
            }
            NodeList objects = delta.getElementsByTagName("managedObject");
            if (!"raml".equals(delta.getTagName()) || objects.getLength() == 0) {
                session.response(scenario, ScenarioHandlers.BAD_CONTENT, "delta has no managedObject");
                return;
            }
            Element site = CoreHandlers.parseXml(current);
            Node cmData = site.getElementsByTagName("cmData").item(0);
            int changed = 0;
            for (int i = 0; i < objects.getLength(); i++) {
                if (apply(site, cmData == null ? site : cmData, (Element) objects.item(i))) {
                    changed++;
                }
            }
            state.writeFile(name, toText(site.getOwnerDocument()));
            session.response(scenario, ScenarioHandlers.DONE, changed + " managed objects changed");
        }
    }

    private static boolean apply(Element site, Node parent, Element object) {
        Document document = site.getOwnerDocument();
        Element target = null;
        NodeList known = site.getElementsByTagName("managedObject");
        for (int i = 0; i < known.getLength() && target == null; i++) {
            if (((Element) known.item(i)).getAttribute("distName").equals(object.getAttribute("distName"))) {
                target = (Element) known.item(i);
            }
        }
        if ("delete".equals(object.getAttribute("operation"))) {
            if (target != null) {
                target.getParentNode().removeChild(target);
            }
            return target != null;
        }
        if (target == null) {
            Element added = (Element) document.importNode(object, true);
            added.removeAttribute("operation");
            parent.appendChild(added);
            return true;
        }
        boolean changed = false;
        for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                changed |= replace(target, (Element) child);
            }
        }
        return changed;
    }

    /** Sets the parameter or list in the object; false when it is already so. */
    private static boolean replace(Element target, Element given) {
        boolean parameter = "p".equals(given.getTagName());
        Element old = null;
        for (Node child = target.getFirstChild(); child != null && old == null; child = child.getNextSibling()) {
            if (child instanceof Element && ((Element) child).getTagName().equals(given.getTagName())
                    && ((Element) child).getAttribute("name").equals(given.getAttribute("name"))) {
                old = (Element) child;
            }
        }
        boolean empty = parameter ? given.getTextContent().isEmpty()
                : given.getElementsByTagName("*").getLength() == 0;
        if (old == null && empty || parameter && old != null && old.getTextContent().equals(given.getTextContent())) {
            return false;
        }
        Node replacement = empty ? null : target.getOwnerDocument().importNode(given, true);
        if (old == null) {
            target.appendChild(replacement);
        } else if (replacement == null) {
            target.removeChild(old);
        } else {
            target.replaceChild(replacement, old);
        }
        return true;
    }

    private static String toText(Document document) throws TransformerException {
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
        return out.toString();
    }
}
