// Stand-in for the outside scenario library: the 802.1X parameter scenario.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamListener;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamMap;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamName;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wire: "8021x" {parameters: {name: value}}; event "loaded" {parameters} with the values before
 * the change; then a response (0 = set, content the parameters now in force as JSON; else refused).
 */
class Param8021XScenario extends Scenario {

    private final ParamListener listener;
    private final ParamMap parameters;

    Param8021XScenario(BtsConnection connection, ParamListener listener, ParamMap parameters) {
        super(connection);
        this.listener = listener;
        this.parameters = parameters;
    }

    @Override
    protected boolean request() {
        JSONObject values = new JSONObject();
        if (parameters != null) {
            for (Map.Entry<ParamName, String> entry : parameters.getParameters().entrySet()) {
                // the client status is read-only: it is never sent
                if (entry.getKey() != ParamName.PORT_NETWORK_ACCESS_SECURITY_CLIENT_STATUS) {
                    values.put(entry.getKey().getNodeName(), entry.getValue());
                }
            }
        }
        send("8021x", new JSONObject().put("parameters", values));
        return true;
    }

    @Override
    protected void follow() {
        boolean loaded = false;
        while (true) {
            JSONObject answer = next();
            if (isStopped()) {
                return;
            }
            if (answer == null) {
                if (!loaded) {
                    listener.onConfigurationFailed(NO_ANSWER);
                }
                listener.onScenarioError(NO_ANSWER);
                return;
            }
            if (isEvent(answer, "loaded")) {
                loaded = true;
                listener.onConfigurationLoaded(toParamMap(answer.optJSONObject("parameters")));
                continue;
            }
            int code = resultCode(answer);
            if (code == 0) {
                listener.onScenarioResult(toParamMap(new JSONObject(answer.optString("content", "{}"))));
                return;
            }
            if (!loaded) {
                listener.onConfigurationFailed(code);
            }
            listener.onScenarioError(code);
            return;
        }
    }

    /** Builds the parameters as an XML node, one child element per parameter, and reads it as a ParamMap. */
    private static ParamMap toParamMap(JSONObject values) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("parameters");
            document.appendChild(root);
            if (values != null) {
                for (String name : values.keySet()) {
                    Element child = document.createElement(name);
                    child.setTextContent(values.get(name).toString());
                    root.appendChild(child);
                }
            }
            return new ParamMap(root);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
