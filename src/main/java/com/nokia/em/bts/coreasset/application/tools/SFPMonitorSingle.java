/*
 * Runs an SFP data monitoring scenario against one BTS and turns the data it sends back into
 * either a formatted report or a raw XML file. execute opens or reuses a session, loads the
 * configuration, starts the scenario with this object as its listener, then polls once a second on
 * volatile flags that the listener callbacks and abort set. Each data event keeps the latest node
 * in monitorNode and replaces the sfpsByKey map with a merge of that node and the entries already
 * held. After waiting and suspending, auto-refresh requests write the latest node as XML; other
 * requests combine the merged entries with a report file fetched from the BTS. Failures found here
 * are recorded on the shared OperationResult.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.sfp.parser.FieldName;
import com.nokia.em.bts.coreasset.application.sfp.parser.EntryPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpNodeParser;
import com.nokia.em.bts.coreasset.application.sfp.parser.NodeParser;
import com.nokia.em.bts.coreasset.application.sfp.parser.Category;
import com.nokia.em.bts.coreasset.application.sfp.parser.Property;
import com.nokia.em.bts.coreasset.application.sfp.TableFormatter;
import com.nokia.em.bts.coreasset.application.sfp.ReportFormatterFactory;
import com.nokia.em.bts.coreasset.application.sfp.model.ReportSelection;
import com.nokia.em.bts.coreasset.application.sfp.report.ReportFormatter;
import com.nokia.em.bts.coreasset.application.sfp.ReportTextFormatter;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.ValueValidator;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataEvent;
import com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring.SfpDataMonitoringListener;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.frameworks.raml.RamlElement;
import com.nokia.em.poseidon.frameworks.raml.RamlFileParser;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Monitors SFP data of a single BTS:
 * a. Starts the SFP data monitoring scenario
 * b. Waits for BTS data
 * c. Generates report or writes the received XML
 */
public class SFPMonitorSingle extends ToolBase implements SfpDataMonitoringListener {

    /**
     * Set in execute before the configuration null check, from the configuration or from a fixed
     * table entry when none is loaded; used as the report header.
     */
    protected String moduleName;
    /**
     * Taken from the session, or loaded when the session has none; a null value ends execute with
     * a failure, so writeReport can rely on it.
     */
    protected BtsConfiguration configuration;

    /**
     * Both the default and the lower bound of the monitoring duration: execute raises any smaller
     * requested value to this one.
     */
    private static final int defaultDurationSeconds = 120;
    /** monitoring duration in seconds */
    private int durationSeconds = defaultDurationSeconds;
    /** indicates scenario finished */
    protected volatile boolean finished = false;
    /** indicates scenario failure */
    protected volatile boolean cancelled = false;
    /** indicates if data was received from BTS */
    protected volatile boolean dataReceived = false;
    /** Automatic refresh specified */
    protected boolean autoRefresh = false;

    /**
     * Assigned once in the static initializer through decode, like the other constants below.
     */
    protected static final String logPrefix;
    protected static final String reportSuffix;

    /**
     * Created anew by each execute call; the listener callbacks, abort and the write methods all
     * record failures in it.
     */
    protected OperationResult result = null;
    protected Node monitorNode;
    /**
     * Swapped as a whole on each data event, so a reader sees either the old or the new merged
     * map, never one being filled.
     */
    protected AtomicReference<Map<String,EntryPair>> sfpsByKey;
    protected ConfigSource session;
    protected ScenarioRunner scenario;
    protected NodeParser sfpParser = null;

    /**
     * Text constants looked up by index throughout the class; they are built once when the class
     * loads.
     */
    private static final String[] strings;

    static {
        // Each entry is passed through decode, so the literals here are not the text that is used
        // at run time.
        reportSuffix = decode("");
        logPrefix = decode("");
        strings = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode(""),
                decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    /** Decodes an encoded string constant by XOR-ing each character with a rotating key. */
    private static String decode(String encoded) {
        // Works on a copy of the characters, so the argument string itself is left unchanged.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with a period of five positions: for example, the character at index
            // 7 uses 7 % 5 = 2, so it is XOR-ed with 122, and index 10 starts the cycle again with
            // 6.
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded constants share one instance.
        return new String(chars).intern();
    }

    /**
     * Runs the SFP data monitoring scenario to collect SFP data
     * @param bts (optionally), if not-null, specifies BTS session to use
     * @param connectionParams connection parameters
     * @param params parameters
     */
    @Override
    public OperationResult execute(ConfigSource bts, RequestParams connectionParams, ParameterMap params) {
        // A duration from an earlier call is not reset, so a request without a duration parameter
        // keeps the value left by the previous run on this instance.
        readParameters(params);
        // if duration given - read it from request
        if (params.hasParameter(strings[19])) {
            try {
                durationSeconds = Integer.parseInt(params.getParameter(strings[24]));
                // For example, a requested 60 is raised to 120, while 300 is kept as given.
                if (durationSeconds < defaultDurationSeconds) {
                    AppLog.warn(strings[18]);
                    durationSeconds = defaultDurationSeconds;
                }
            } catch (NumberFormatException x) {
                // An unparsable value falls back to the default instead of failing the operation.
                AppLog.error(strings[22]);
                durationSeconds = defaultDurationSeconds;
            }
        }
        // check if auto-refresh is desired
        autoRefresh = params.hasParameter(strings[17]);
        // create operation result instance
        result = new OperationResult();
        // Starts each run with an empty map so entries from an earlier run are not merged into
        // this one.
        sfpsByKey = new AtomicReference<>(new HashMap<>());

        // Only a session created here is closed on release; a session passed in by the caller
        // stays open for its owner.
        boolean closeSession = false;
        // get session with the BTS
        session = bts != null ? bts : createConfigSource(targetName, connectionParams.getUsername(),
                connectionParams.getPassword(), getConnectionParameters(params));
        if (bts == null) {
            closeSession = true;
        }
        if (session.isConnected()) {
            validateBts(session);
            // have BTS session - continue
            BtsConnection connection = session.getConnection();
            // get BTS configuration
            configuration = session.getConfiguration();
            if (configuration == null) {
                configuration = loadConfiguration(session);
            }
            // Evaluated before the null check so that the fallback name is available even on the
            // failure path.
            moduleName = configuration == null ? strings[23] : configuration.getModuleName();
            result.setConfigurationInfo(describeConfiguration(configuration));
            result.setConnectionInfo(session.getConnectionInfo());
            if (configuration == null) {
                AppLog.error(strings[21] + targetName);
                result.setSuccess(false);
                result.setErrorCode(70);
                releaseConnection(session, closeSession);
                return result;
            }
            // have configuration - proceed
            // start scenario
            scenario = new ScenarioRunner2(connection);
            // This instance is the listener, so the scenario reports back through onStart,
            // onDataReceived, onComplete, onError and onFailure.
            Scenario operation = scenario.createOperation(this);
            operation.start();
            // scenario started, wait for completion, but no longer than allowed time
            for (int waitCnt = 0; waitCnt <= durationSeconds && !cancelled && !finished; waitCnt++) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException x) {
                    // keep waiting
                }
            }
            // scenario failed
            if (cancelled) {
                // onFailure has already marked the result as failed, so it is returned as is.
                releaseConnection(session, closeSession);
                return result;
            }
            // suspend scenario
            operation.suspend();
            // After suspending, this loop has no time limit and waits until onComplete, onError,
            // onFailure or abort sets one of the flags.
            while (!finished && !cancelled) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException x) {
                    // nothing to do
                }
            }
            // analyze results
            if (!result.isSuccessful()) {
                releaseConnection(session, closeSession);
                return result;
            }
            // Output is written only if at least one data event arrived during the run.
            if (dataReceived) {
                // if auto-refresh mode
                if (autoRefresh) {
                    writeMonitorXml();
                } else {
                    // generate and write report
                    writeReport();
                }
            } else {
                AppLog.error(strings[20]);
                result.setSuccess(false);
                result.setErrorCode(140);
            }
            closeScenario();
        } else {
            // report connection error
            reportConnectionFailure(result, session);
        }
        return result;
    }

    @Override
    protected void abort() {
        // Setting finished releases both waiting loops in execute, and the failure code then makes
        // execute return before any output is written.
        finished = true;
        result.setSuccess(false);
        result.setErrorCode(150);
    }

    /**
     * Reads reformed XML from file
     * @return report nodes, or an empty list if no data could be read
     */
    protected List<RamlNode> readReportNodes() {
        // receive sfp-reported XML
        File xmlFile = receiveReportFile(session, scenario);
        // A missing file is not an error for the caller: the report is still built, just without
        // these nodes.
        if (xmlFile == null) {
            AppLog.error(strings[10] + targetName);
            return Collections.emptyList();
        }
        if (debugEnabled) {
            AppLog.debug(strings[12] + targetName);
        }

        RamlFileParser nodeparser;
        try {
            nodeparser = new RamlFileParser(xmlFile);
        } catch (Exception x) {
            AppLog.error(strings[13] + targetName, x);
            return Collections.emptyList();
        } finally {
            // The temporary file is removed right after the parser is constructed, whether or not
            // construction succeeded; if it cannot be deleted now it is scheduled for deletion
            // when the JVM exits.
            if (!keepTemporaryFiles) {
                if (!xmlFile.delete()) {
                    xmlFile.deleteOnExit();
                }
            }
        }
        if (nodeparser.getElements().isEmpty()) {
            AppLog.error(strings[11] + targetName);
            return Collections.emptyList();
        }
        // Only the first top-level element is used; its children with the tag name from the table
        // become the report nodes.
        RamlElement config = nodeparser.getElements().get(0);
        return config.getChildren(strings[9]);
    }

    /**
     * Writes the received {@link #monitorNode} to an XML file
     */
    protected void writeMonitorXml() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            Document outputDoc = builder.newDocument();
            // The node is deep-copied into a new document because a DOM node cannot be appended to
            // a document other than its owner.
            outputDoc.appendChild(outputDoc.importNode(monitorNode, true));

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(strings[6], strings[4]);
            transformer.setOutputProperty(strings[8], "");
            transformer.transform(new DOMSource(outputDoc), new StreamResult(createOutputFile(strings[5])));
        } catch (Exception ex) {
            AppLog.error(strings[7] + targetName);
            result.setSuccess(false);
            result.setErrorCode(140);
        }
    }

    /**
     * Writes report into a file in the output directory
     */
    protected void writeReport() {
        TableFormatter tableFormatter = new TableFormatter();

        // Seventeen fields are added although the initial capacity is 18; the list grows as needed
        // either way.
        List<FieldName> combinedFields = new ArrayList<>(18);
        combinedFields.add(FieldName.VENDOR);
        combinedFields.add(FieldName.SERIAL_NUMBER);
        combinedFields.add(FieldName.CONNECTOR_TYPE);
        combinedFields.add(FieldName.SFP_WAVELENGTH);
        combinedFields.add(FieldName.SFP_TRANSMISSION_MODE);
        combinedFields.add(FieldName.SFP_TRANSMISSION_RATE);
        combinedFields.add(FieldName.TRANSMISSION_DISTANCE);
        combinedFields.add(FieldName.TX_POWER_HIGH_ALARM_THRESHOLD);
        combinedFields.add(FieldName.TX_POWER_LOW_ALARM_THRESHOLD);
        combinedFields.add(FieldName.TX_POWER_HIGH_WARNING_THRESHOLD);
        combinedFields.add(FieldName.TX_POWER_LOW_WARNING_THRESHOLD);
        combinedFields.add(FieldName.RX_POWER_HIGH_ALARM_THRESHOLD);
        combinedFields.add(FieldName.RX_POWER_LOW_ALARM_THRESHOLD);
        combinedFields.add(FieldName.RX_POWER_HIGH_WARNING_THRESHOLD);
        combinedFields.add(FieldName.RX_POWER_LOW_WARNING_THRESHOLD);
        combinedFields.add(FieldName.TEMPERATURE_HIGH_ALARM_THRESHOLD);
        combinedFields.add(FieldName.TEMPERATURE_LOW_ALARM_THRESHOLD);

        List<Category> diagnosticsCategories = new ArrayList<>(7);
        diagnosticsCategories.add(Category.MODULE_TEMPERATURE);
        diagnosticsCategories.add(Category.TRANSCEIVER_TX_SUPPLY_VOLTAGE);
        diagnosticsCategories.add(Category.TRANSCEIVER_TX_BIAS_CURRENT);
        diagnosticsCategories.add(Category.TRANSCEIVER_TX_POWER);
        diagnosticsCategories.add(Category.TRANSCEIVER_RX_OPTICAL_POWER);

        List<Property> linkProperties = new ArrayList<>(4);
        linkProperties.add(Property.LINK_TYPE);
        linkProperties.add(Property.LINK_SPEED);
        linkProperties.add(Property.BIT_ERROR_RATE);
        linkProperties.add(Property.LINE_CODE_VIOLATIONS);

        ReportSelection selection = new ReportSelection();
        selection.setFields(combinedFields);
        selection.setDiagnosticsCategories(diagnosticsCategories);
        selection.setLinkProperties(linkProperties);

        ReportFormatter formatter = new ReportFormatter(tableFormatter, selection, configuration, false);
        // Read before formatting so the monitored section can combine the merged SFP entries with
        // the nodes from the BTS report file.
        List<RamlNode> btsListNodes = readReportNodes();
        String header = formatter.formatHeader(moduleName);
        String monitored = formatter.formatMonitoredData(sfpsByKey.get(), btsListNodes);
        String appendix = formatter.formatAppendix();
        ReportTextFormatter textFormatter = ReportFormatterFactory.create();
        try {
            File report = createOutputFile(strings[1]);
            textFormatter.write(new FileOutputStream(report), header, appendix, monitored);
            AppLog.info(strings[2] + report.getName() + strings[3] + targetName);
        } catch (FileNotFoundException x) {
            AppLog.error(strings[0] + targetName);
            result.setSuccess(false);
            result.setErrorCode(140);
        }
    }

    private File createOutputFile(String suffix) {
        // The path is built from the output directory, the sanitized target name and a timestamp,
        // so runs against different targets or at different times get distinct names.
        String outputFilePath = getOutputDirectory() + strings[14] + ValueValidator.sanitize(targetName) + "" +
                formatTimestamp(Calendar.getInstance());

        int index = 0;
        File f = new File(outputFilePath + suffix);
        // append a running index until the file name is not taken
        while (f.exists()) {
            f = new File(outputFilePath + "" + ++index + "" + suffix);
        }
        return f;
    }

    /** Formats given calendar */
    public String formatTimestamp(Calendar c) {
        SimpleDateFormat formatter = new SimpleDateFormat(strings[25]);
        // Uses the calendar's own time zone so the text matches the calendar rather than the JVM
        // default zone.
        formatter.setTimeZone(c.getTimeZone());
        return formatter.format(c.getTime());
    }

    @Override
    protected String getToolName() {
        return strings[16];
    }

    public void onStart() {
        AppLog.info(strings[28] + targetName);
    }

    /**
     * Setting cancelled makes execute leave its first wait loop and return the failed result
     * without writing output.
     */
    public void onFailure(int code) {
        AppLog.error(strings[15] + targetName);
        result.setErrorCode(140);
        result.setSuccess(false);
        cancelled = true;
    }

    public void onComplete() {
        AppLog.info(strings[27] + targetName);
        // Ends both wait loops in execute; the result keeps whatever success state it already has.
        finished = true;
    }

    public void onError(int code) {
        AppLog.error(strings[26] + targetName);
        // Only ends the waiting without marking the result as failed, so output is still written
        // if data arrived.
        finished = true;
    }

    public void onDataReceived(SfpDataEvent event) {
        AppLog.info(strings[29] + targetName);
        // Kept for writeMonitorXml, which always writes the node from the most recent event.
        monitorNode = event.getNode();
        // The update function builds a new map instead of changing the current one, so the atomic
        // swap replaces the whole map.
        sfpsByKey.getAndUpdate(map -> mergeNode(map, monitorNode));
        dataReceived = true;
    }

    /** Parses the node together with the already known entries and indexes the result by key */
    private Map<String, EntryPair> mergeNode(Map<String, EntryPair> map, Node node) {
        initParser();
        // The current values are copied into a new list, so the parser never works on the live
        // map; the map argument itself is not read.
        return indexByKey(sfpParser.parse(node, new ArrayList<>(sfpsByKey.get().values())));
    }

    protected void initParser() {
        // Created lazily on the first data event and then reused for later events on this
        // instance.
        if (sfpParser == null) {
            sfpParser = new SfpNodeParser();
        }
    }

    private Map<String, EntryPair> indexByKey(List<EntryPair> values) {
        Map<String, EntryPair> map = new HashMap<>();
        for(EntryPair entry : values) {
            // Entries with the same key overwrite each other, so the last entry in the parsed list
            // wins.
            map.put(entry.getKey(), entry);
        }
        return map;
    }

    @Override
    protected void reset() {
        // Clears the run-state flags so the instance can run again; autoRefresh is not cleared
        // here because execute sets it on every call.
        super.reset();
        finished = false;
        cancelled = false;
        dataReceived = false;
    }

}
