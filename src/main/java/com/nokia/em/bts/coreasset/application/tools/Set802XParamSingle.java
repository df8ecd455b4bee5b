/*
 * Takes a configuration file name from the tool parameters, parses that XML file into a ParamMap
 * and applies its values to the target. For the first supported BTS type, the map goes to a
 * ScenarioRunner2, and runScenario polls a volatile flag that the listener callbacks set. The
 * other three accepted types get a single request node built from the map, which is sent once and
 * answered by one response within the timeout. Failures are recorded on toolResult as
 * success=false plus an error code. runScenario reads the configurationFile that loadParameter
 * stored; if it is unset, parsing yields null and the run fails with code 3.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.ParameterKey;
import com.nokia.em.bts.coreasset.application.util.MessageUtil;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamName;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamMap;
import com.nokia.em.bts.coreasset.scenario.ac8021Xconfigurationparams.ParamListener;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.Attribute;
import com.nokia.em.poseidon.util.ParameterMap;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Set802XParamSingle extends SimpleToolBase implements ParamListener {

	/**
	 * Key looked up in the tool's ParameterMap; it is assigned once in the static initializer at
	 * the end of the class.
	 */
	private static String parameterName;
	private String configurationFile;
	private ParamMap configuration;
	/**
	 * Volatile so that a write from the listener callbacks is seen by the polling loop in
	 * runScenario even if they run on another thread.
	 */
	private volatile boolean finished;

	@Override
	protected void loadParameter(ParameterMap oParamMap) throws Exception {

		// A missing key is logged and a plain Exception is thrown, leaving configurationFile as it
		// was.
		if (!oParamMap.containsKey(parameterName)) {
			AppLog.error(TEXTS[17]);
			throw new Exception();
		}

		configurationFile = oParamMap.getValue(parameterName);
	}

	@Override
	protected void runScenario() {
		// Reset so that completion from an earlier run cannot end this run's polling loop at once.
		finished = false;
		ParameterKey oParameterKey = configSource.getParameterKey();

		// Only these four types get past this point; any other type fails with code 170 before the
		// file is read.
		if (oParameterKey.is(ParameterKey.FIRST_SUPPORTED_TYPE)
				|| oParameterKey.is(ParameterKey.SECOND_SUPPORTED_TYPE)
				|| oParameterKey.is(ParameterKey.THIRD_SUPPORTED_TYPE)
				|| oParameterKey.is(ParameterKey.FOURTH_SUPPORTED_TYPE)) {
			this.configuration = this.parseConfiguration(this.configurationFile);
		} else {
			AppLog.error(TEXTS[5]);
			this.toolResult.setErrorCode(170);
			this.toolResult.setSuccess(false);
			return;
		}
		// Null means the file name was null or empty, or parsing threw.
		if (this.configuration == null) {
			this.toolResult.setErrorCode(3);
			this.toolResult.setSuccess(false);
			return;
		}
		// The first supported type goes through the runner and callbacks; the other three fall
		// through to the direct request below.
		if (this.btsInfo.getBtsType() == ParameterKey.FIRST_SUPPORTED_TYPE) {
			ScenarioRunner oScenarioRunner = new ScenarioRunner2(this.btsConnection);
			oScenarioRunner.prepare(this, this.configuration).start();
			// the listener callbacks set the finished flag
			while (!this.finished) {
				try {
					Thread.sleep(3000L);
				} catch (InterruptedException e) {
					// cancelled: the outcome stays unknown
					Thread.currentThread().interrupt();
					this.toolResult.setSuccess(false);
					this.toolResult.setErrorCode(166);
					return;
				}
			}
			return;
		}
		// The scenario id ties the request to its reply in receiveFromBTS.
		int iScenarioId = this.btsConnection.createScenario();
		RamlNode oRequestNode = this.buildRequestMessage(this.configSource);
		// buildRequestMessage returns null when building the node threw.
		if (oRequestNode == null) {
			this.toolResult.setSuccess(false);
			this.toolResult.setErrorCode(166);
			return;
		}
		ScenarioRequest oScenarioRequest = new ScenarioRequest(iScenarioId,
				MessageUtil.serialize(oRequestNode,
						TEXTS[6]));
		this.btsConnection.sendToBTS(oScenarioRequest);
		BtsMessage oBtsResponse = this.btsConnection.receiveFromBTS(iScenarioId,
				this.timeout);

		// A null reply or any other message type falls into the else branch and records code 166.
		if (oBtsResponse instanceof ScenarioResponse) {
			ScenarioResponse oScenarioResponse = (ScenarioResponse) oBtsResponse;
			if (MessageUtil.isSuccess(oScenarioResponse)) {
				AppLog
						.debug(TEXTS[4]
								+ this.targetName);

			} else {
				AppLog.error(TEXTS[3]
						+ this.targetName);
				this.toolResult.setSuccess(false);
				this.toolResult.setErrorCode(166);
			}
		} else {
			AppLog.error(TEXTS[7]
					+ this.targetName);
			this.toolResult.setSuccess(false);
			this.toolResult.setErrorCode(166);
		}

	}

	@Override
	protected String getToolName() {
		return TEXTS[0];
	}

	protected ParamMap parseConfiguration(String fileName) {

		ParamMap oParamMap = null;
		// A null or empty name returns null without creating a parser.
		if (null == fileName || fileName.isEmpty()) {
			return oParamMap;
		}
		oParamMap = parseDocument(fileName, oParamMap);

		return oParamMap;
	}

	/**
	 * On any exception the map passed in is returned unchanged, which is null from
	 * parseConfiguration.
	 */
	private ParamMap parseDocument(String fileName, ParamMap oParamMap) {
		if (null != fileName) {
			try {
				DocumentBuilderFactory oDocumentBuilderFactory = DocumentBuilderFactory
						.newInstance();
				// external entities and DTDs are not resolved
				oDocumentBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
				oDocumentBuilderFactory.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);
				oDocumentBuilderFactory.setFeature(
						"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				DocumentBuilder oDocumentBuilder = oDocumentBuilderFactory
						.newDocumentBuilder();
				Document oDocument = oDocumentBuilder.parse(fileName);
				// The first child of the document node is used; a comment or processing
				// instruction before the root element would be taken instead.
				Node oNode = oDocument.getFirstChild();
				oParamMap = new ParamMap(oNode);
			} catch (Exception e) {
				AppLog.error(
						TEXTS[1], e);
			}
		}
		return oParamMap;
	}

	public void onConfigurationLoaded(ParamMap oConfiguration) {
	}

	public void onConfigurationFailed(int iErrCode) {
	}

	/**
	 * Does not change toolResult, so success stays as it was before the run.
	 */
	public void onScenarioResult(ParamMap oResult) {
		AppLog.debug(TEXTS[18]
				+ this.targetName);
		this.finished = true;

	}

	public void onScenarioError(int iErrCode) {
		AppLog.error(TEXTS[2]
				+ this.targetName);
		this.toolResult.setSuccess(false);
		this.toolResult.setErrorCode(166);
		// Set after the result fields, so the poller sees code 166 once it leaves the loop.
		this.finished = true;
	}

	private static final String[] TEXTS = {
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("") };

	/**
	 * If the parameter key has no attributes, the root node carries the distinguished name as its
	 * text; otherwise it uses an attribute value. Every configuration parameter except the client
	 * status then becomes an attribute. Any exception yields null.
	 */
	private RamlNode buildRequestMessage(ConfigSource config) {
		RamlNode oRootNode = null;
		try {
			if (config.getParameterKey().getAttributes().size() == 0) {
				oRootNode = new RamlNode(TEXTS[13], TEXTS[16], TEXTS[8], null);
				oRootNode.setText(config.getParameterKey().getDistName().replace("", ""));
			} else {
				oRootNode = new RamlNode(TEXTS[10], TEXTS[14], TEXTS[11], null);
				oRootNode.setAttribute(TEXTS[12], TEXTS[9]);
				oRootNode.setText(config
						.getParameterKey().getAttributes().get(TEXTS[15]));
			}
			Iterator<ParamName> iter = configuration.getParameters().keySet().iterator();
			while (iter.hasNext()) {
				ParamName oName = iter.next();
				// The client status value is left out of the request.
				if (oName != ParamName.PORT_NETWORK_ACCESS_SECURITY_CLIENT_STATUS) {
					oRootNode.addAttribute(new Attribute(oName.getNodeName().replaceAll(
							"", ""), configuration.getParameters().get(oName)));
				}
			}
			return oRootNode;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reverses the XOR obfuscation of the string constants.
	 */
	private static String decode(String encoded) {
		// Same scheme as in Set802XParamImpl: each character is XORed with a key chosen by index
		// modulo 5, here with a different set of keys.
		char[] ca = encoded.toCharArray();
		for (int i = 0; i < ca.length; i++) {
			int j;
			switch (i % 5) {
			case 0:
				j = 67;
				break;
			case 1:
				j = 95;
				break;
			case 2:
				j = 95;
				break;
			case 3:
				j = 61;
				break;
			default:
				j = 23;
				break;
			}
			ca[i] = (char) (ca[i] ^ j);
		}
		return new String(ca).intern();
	}

	static {
		// Runs after TEXTS, because static initializers run in textual order, so parameterName is
		// set before loadParameter can use it.
		parameterName = decode("");
	}
}
