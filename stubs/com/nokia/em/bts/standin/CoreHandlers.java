// Stand-in for the base station: the request kinds its core serves from its state.
package com.nokia.em.bts.standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/** configuration, file-read, message, raw and alarm. */
final class CoreHandlers {

    static final int ALARM_GROUP = 7;
    static final int ALARM_ON = 12;
    static final int ALARM_OFF = 13;
    static final int ALARM_DONE = 36;

    private CoreHandlers() {
    }

    static void registerAll(Map<String, ScenarioHandler> handlers) {
        handlers.put("configuration", CoreHandlers::configuration);
        handlers.put("file-read", CoreHandlers::fileRead);
        handlers.put("message", CoreHandlers::message);
        handlers.put("raw", CoreHandlers::raw);
        handlers.put("alarm", CoreHandlers::alarm);
    }

    static void configuration(StandInSession session, int scenario, JSONObject request) {
        session.response(scenario, 0, session.state().configuration().toString());
    }

    static void fileRead(StandInSession session, int scenario, JSONObject request) {
        String name = request.optString("name");
        String content = session.state().readFile(name);
        if (content == null) {
            session.response(scenario, 1, "no file " + name);
        } else {
            session.response(scenario, 0, content);
        }
    }

    /**
     * Applies a managed-object XML fragment: every leaf element is a parameter (named by its
     * "name" attribute, else by its tag), recorded in the state's "parameters" under the object's
     * name: the first "distName" attribute, else the text of the first element that holds both
     * text and elements, else the root's text.
     */
    static void message(StandInSession session, int scenario, JSONObject request) {
        Element root;
        try {
            root = parseXml(request.optString("content", null));
        } catch (Exception e) {
            session.error(scenario, "message content is not XML: " + e.getMessage());
            return;
        }
        String object = objectName(root);
        JSONObject applied = new JSONObject();
        collectLeaves(root, applied);
        if (applied.isEmpty()) {
            session.response(scenario, 1, result(1, "no parameters for " + object, object, 0));
            return;
        }
        StationState state = session.state();
        synchronized (state) {
            JSONObject parameters = state.site().optJSONObject("parameters");
            if (parameters == null) {
                parameters = new JSONObject();
                state.site().put("parameters", parameters);
            }
            JSONObject objectParameters = parameters.optJSONObject(object);
            if (objectParameters == null) {
                objectParameters = new JSONObject();
                parameters.put(object, objectParameters);
            }
            for (String key : applied.keySet()) {
                objectParameters.put(key, applied.get(key));
            }
        }
        session.response(scenario, 0, result(0, "", object, applied.length()));
    }

    /** Takes a scenario for the BTS or TRS link and keeps it as that link's last scenario. */
    static void raw(StandInSession session, int scenario, JSONObject request) {
        String content = request.optString("content");
        String link = request.optString("connection");
        if (content.isEmpty() || !("BTS".equals(link) || "TRS".equals(link))) {
            session.status(scenario, false);
            return;
        }
        StationState state = session.state();
        synchronized (state) {
            JSONObject raw = state.site().optJSONObject("raw");
            if (raw == null) {
                raw = new JSONObject();
                state.site().put("raw", raw);
            }
            raw.put(link, content);
        }
        session.status(scenario, true);
        session.response(scenario, 0, link + " scenario of " + content.length() + " characters taken");
    }

    /** Switches the alarm on (type 12) or off (type 13) for the station's own link, group 7. */
    static void alarm(StandInSession session, int scenario, JSONObject request) {
        int type = request.optInt("type", -1);
        int group = request.optInt("group", -1);
        int linkId = request.optInt("linkId", -1);
        StationState state = session.state();
        synchronized (state) {
            int ownLink = state.site().getJSONObject("configuration").optInt("linkId", -1);
            if ((type != ALARM_ON && type != ALARM_OFF) || group != ALARM_GROUP || linkId != ownLink) {
                session.status(scenario, false);
                return;
            }
            state.site().put("alarm", type == ALARM_ON);
        }
        session.status(scenario, true);
        session.response(scenario, ALARM_DONE, "alarm " + (type == ALARM_ON ? "on" : "off") + " on link " + linkId);
    }

    static Element parseXml(String text) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new InputSource(new StringReader(text))).getDocumentElement();
    }

    private static String objectName(Element root) {
        List<Element> elements = new ArrayList<Element>();
        elements.add(root);
        NodeList descendants = root.getElementsByTagName("*");
        for (int i = 0; i < descendants.getLength(); i++) {
            elements.add((Element) descendants.item(i));
        }
        for (Element element : elements) {
            if (element.hasAttribute("distName")) {
                return element.getAttribute("distName");
            }
        }
        for (Element element : elements) {
            if (element.getElementsByTagName("*").getLength() > 0 && !ownText(element).isEmpty()) {
                return ownText(element);
            }
        }
        return ownText(root);
    }

    /** Leaf elements below parent, except the object element itself (the one with a distName). */
    private static void collectLeaves(Element parent, JSONObject into) {
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (!(children.item(i) instanceof Element)) {
                continue;
            }
            Element element = (Element) children.item(i);
            if (element.getElementsByTagName("*").getLength() > 0) {
                collectLeaves(element, into);
            } else if (!element.hasAttribute("distName")) {
                String name = element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
                into.put(name, element.getTextContent().trim());
            }
        }
    }

    private static String ownText(Element element) {
        StringBuilder text = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.TEXT_NODE) {
                text.append(children.item(i).getNodeValue());
            }
        }
        return text.toString().trim();
    }

    private static String result(int status, String detail, String object, int applied) {
        return "<result><status>" + status + "</status><detail>" + escape(detail) + "</detail><object>"
                + escape(object) + "</object><applied>" + applied + "</applied></result>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
