// Stand-in for the outside scenario library: the SFP data monitoring scenario.
package com.nokia.em.bts.coreasset.scenario;

import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataEvent;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Wire: "sfp" {}; event "started"; events "data" {xml} until "sfp-stop" {} is sent; then event
 * "complete" {report: name of the report file}. A response with a non-zero status is a refusal.
 */
class SfpMonitoringScenario extends Scenario {

    private final ScenarioRunner2 runner;
    private final SfpDataMonitoringListener listener;
    private boolean requested;
    private boolean stopSent;

    SfpMonitoringScenario(BtsConnection connection, ScenarioRunner2 runner, SfpDataMonitoringListener listener) {
        super(connection);
        this.runner = runner;
        this.listener = listener;
    }

    /** Asks the base station to end monitoring; it then completes with its report file. */
    @Override
    public void suspend() {
        sendStop();
    }

    /** Ends monitoring without waiting for its completion. */
    @Override
    public void abort() {
        super.abort();
        sendStop();
    }

    private synchronized void sendStop() {
        if (!stopSent) {
            stopSent = true;
            if (requested) {
                send("sfp-stop", new JSONObject());
            }
        }
    }

    @Override
    protected synchronized boolean request() {
        send("sfp", new JSONObject());
        requested = true;
        if (stopSent) {
            send("sfp-stop", new JSONObject());
        }
        return true;
    }

    @Override
    protected void follow() {
        boolean started = false;
        while (true) {
            JSONObject answer = next();
            if (isStopped()) {
                return;
            }
            if (answer == null) {
                fail(started, NO_ANSWER);
                return;
            }
            if (isEvent(answer, "started")) {
                started = true;
                listener.onStart();
            } else if (isEvent(answer, "data")) {
                listener.onDataReceived(new SfpDataEvent(dataNode(answer.optString("xml"))));
            } else if (isEvent(answer, "complete")) {
                runner.setReportFile(answer.optString("report", null));
                listener.onComplete();
                return;
            } else {
                fail(started, resultCode(answer));
                return;
            }
        }
    }

    private void fail(boolean started, int code) {
        if (started) {
            listener.onError(code);
        } else {
            listener.onFailure(code);
        }
    }

    /** An element whose text content is the data document as sent. */
    private static Element dataNode(String xml) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element node = document.createElement("sfpData");
            node.setTextContent(xml);
            document.appendChild(node);
            return node;
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }
}
