/*
 * Changes RAD parameters on a BTS by running one scenario per unit over a configuration
 * connection. execute reads the mode flags and the address list from the parameter map.
 * runWithResult then opens a connection if none is given, and sendChangeRequests starts each
 * scenario in turn. The listener records each unit's outcome in the shared RADParamResults and
 * wakes the waiting thread through the answered flag, so currentAddress and answered must be set
 * before each scenario starts. parseMode and parseAddresses must run before sending, since they
 * fill mode and addressParams.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.coreasset.scenario.ScenarioRunner2;
import com.nokia.em.bts.coreasset.scenario.techlogfiles.ScenarioListener;
import com.nokia.em.poseidon.util.ParameterMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ChangeRADParamsSingle extends ToolBase {

	private static final String emptyString = "";
	private static final Long zeroLong = 0L;

	private static final String separatorA;
	private static final String separatorB;
	private static final String separatorC;
	private static final String separatorD;

	// 1 means a single unit is handled without a RAD list
	private int mode;
	/**
	 * Keyed by the last field of each address token; each inner map takes the first field to the
	 * middle field, or to 0 when the token has two fields. It is rebuilt on each parseAddresses
	 * call.
	 */
	private Map<String, Map<Long, Long>> addressParams;
	
	String currentAddress;
	// whether the scenario of the current unit has answered
	boolean answered;

	private static final String[] texts;

	static {
		// each literal is XORed with a rolling five-character key
		String[] literals = { "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[literals.length];
		for (int position = 0; position < literals.length; position++) {
			char[] arr = literals[position].toCharArray();
			int last = 0, n = arr.length;
			while (last < n) {
				arr[last] ^= (last % 5) == 0 ? 0x2D :
						     (last % 5) == 1 ? 0x2A :
						     (last % 5) == 2 ? 0x3F :
						     (last % 5) == 3 ? 0x61 : 0x1B;
				last++;
			}
			decoded[position] = new String(arr).intern();
		}
		// The first four decoded entries become the separators and the remaining sixteen fill
		// texts, so the literal list must keep twenty entries in this order.
		separatorB = decoded[0];
		separatorD = decoded[1];
		separatorA = decoded[2];
		separatorC = decoded[3];
		texts = new String[16];
		System.arraycopy(decoded, 4, texts, 0, texts.length);
	}

	@Override
	public OperationResult execute(ConfigSource common, RequestParams params,
			ParameterMap data) {
		readParameters(data);
		RADParamResults result = new RADParamResults();
		
		
		parseMode(data, result);
		if (result.getErrorCode() != 0)
			return result;
		parseAddresses(data.getValue(texts[14]), result);
		if (result.getErrorCode() != 0)
			return result;
		
		// Outside single mode at least one unit is needed; an empty list stops with error code 3
		// before any connection is made.
		if (! isSingleMode())
		{
			if (addressParams.size() == 0)
			{
				AppLog.error(texts[15]);
				result.setErrorCode(3);
				return result;
			}
		}

		return runWithResult(common, params, data, result);
	}
	
	protected OperationResult runWithResult(ConfigSource common, RequestParams params, ParameterMap data,
			OperationResult result) {

		// A connection created here is marked as owned, so releaseConnection can tell it from one
		// passed in by the caller; the finally block releases it even if sending throws.
		boolean ownConnection = false;
		if (common == null) {
			common = createConfigSource(params.getHost(), params
					.getUsername(), params.getPassword(), getConnectionParameters(data));
			ownConnection = true;
		}

		if (common.isConnected()) {
			try {
				sendChangeRequests(common, params, data, result);
			} finally {
				releaseConnection(common, ownConnection);
			}
			return result;
		}
		reportConnectionFailure(result, common);
		return result;
	}
	
	protected OperationResult sendChangeRequests(ConfigSource source,
			RequestParams params, ParameterMap data, OperationResult operationResult) {
		final RADParamResults result = (RADParamResults) operationResult;
		
		BtsConfiguration configuration = source.getConfiguration();
		if (configuration == null) {
			configuration = loadConfiguration(source);
		}
		result.setConfigurationInfo(describeConfiguration(configuration));
		result.setConnectionInfo(source.getConnectionInfo());
		
		final String address = params.getHost();
		
		ScenarioListener scenarioListener = new ScenarioListener() {

			public void onEvent(int event) {

				// Event 36 is the only success. Event 68 gives error code 8 and is also the event
				// used when a wait times out, while 86, 28 and any other event give 65.
				switch (event) {
				case 36:
					AppLog.debug(getCurrentAddress() + messages[2] + address);
					result.addUnitResult(currentAddress, true);
					break;
				case 86:
					AppLog.error(getCurrentAddress() + messages[0] + address);
					result.addUnitResult(currentAddress, false);
					result.setErrorCode(65);
					break;
				case 68:
					AppLog.error(getCurrentAddress() + messages[3] + address);
					result.addUnitResult(currentAddress, false);
					result.setErrorCode(8);
					break;
				case 28:
					AppLog.error(getCurrentAddress() + messages[4] + address);
					result.addUnitResult(currentAddress, false);
					result.setErrorCode(65);
					break;
				default:
					AppLog.error(getCurrentAddress() + messages[1] + address);
					result.addUnitResult(currentAddress, false);
					result.setErrorCode(65);
					break;
				}
				// Locks the listener itself, the same monitor sendChangeRequests waits on. Because
				// wait releases that monitor, this block can run, and notify wakes the sender
				// early instead of letting it wait out the timeout.
				synchronized (this) {
					answered = true;
					notify();
				}
			}

			private final String[] messages;
			
			{
				// each literal is XORed with a rolling five-character key
				String[] literals = { "", "", "", "", "" };
				String[] decoded = new String[literals.length];
				for (int position = 0; position < literals.length; position++) {
					char[] arr = literals[position].toCharArray();
					int last = 0, n = arr.length;
					while (last < n) {
						arr[last] ^= (last % 5) == 0 ? 0x5D :
								     (last % 5) == 1 ? 0x06 :
								     (last % 5) == 2 ? 0x1E :
								     (last % 5) == 3 ? 0x35 : 0x7D;
						last++;
					}
					decoded[position] = new String(arr).intern();
				}
				messages = decoded;
			}
			
			
		};
		
		// Only single mode with no address list runs one scenario without unit parameters; single
		// mode with addresses falls through to the per-unit loop below.
		if (isSingleMode() && addressParams.size() == 0)
		{
			currentAddress = texts[13];
			synchronized(scenarioListener)
			{
				answered = false;
				Scenario scenario = new ScenarioRunner2(source.getConnection()).createScenario(scenarioListener,emptyString);
				scenario.start();
				try {
					scenarioListener.wait(timeout);
				} catch (InterruptedException e) {
					// stop waiting for the scenario
				}
				// no answer in time: stop the scenario, so that a late answer is not taken for another unit's
				if (!answered) {
					scenario.abort();
					scenarioListener.onEvent(68);
				}
				return result;
			}
		}
		
		// Units run one after another: each scenario must answer or time out before the next one
		// starts.
		for (Iterator<String> units = addressParams.keySet().iterator(); units.hasNext();)
		{
			currentAddress = units.next();
			synchronized(scenarioListener)
			{
				// Reset while holding the lock and before start, so an answer from the new
				// scenario cannot set the flag before the sender is waiting and so be missed.
				answered = false;
				Scenario scenario = new ScenarioRunner2(source.getConnection()).createScenario(scenarioListener, currentAddress, mode, addressParams.get(currentAddress));
				scenario.start();
				
				try {
					scenarioListener.wait(timeout);
				} catch (InterruptedException e) {
					// continue loop and process next RAD
				}
				if (!answered) {
					scenario.abort();
					scenarioListener.onEvent(68);
				}
			}
		}
		return result;
	}
	
	final String getCurrentAddress()
	{
		if(isSingleMode())
			return texts[0];
		// Outside single mode the label is a fixed prefix followed by the unit key, used at the
		// start of the listener's log lines.
		return new StringBuilder(texts[1]).append(currentAddress).toString();
	}
	
	private boolean isSingleMode()
	{
		return mode == 1;
	}
	
	private void parseMode(ParameterMap data, OperationResult result) {
		Map<String, Integer> modes = new HashMap<String, Integer>();
		if (data.hasParameter(texts[7]))
			modes.put(texts[10], 1);
		if (data.hasParameter(texts[12]))
			modes.put(texts[9], 3);
		if (data.hasParameter(texts[11]))
			modes.put(texts[8], 4);
		
		// No flag gives mode 2, and exactly one flag gives its value, 1, 3 or 4. Two or more flags
		// log an error, set code 64 and leave mode unchanged. For example, only the flag named by
		// texts[12] gives mode 3.
		if (modes.size() == 0)
			mode = 2;
		else if (modes.size() == 1)
			mode = modes.values().iterator().next();
		else
		{
			AppLog.error(texts[6]);
			result.setErrorCode(64);
		}
	}
	
	private void parseAddresses(String addresses, OperationResult result) {
		addressParams = new HashMap<String, Map<Long,Long>>();
		if (addresses == null)
			return;
		
		StringTokenizer tokens = new StringTokenizer(addresses, emptyString);
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			String[] arr = token.split(emptyString);
			// Each token splits into two or three fields. Fields A, B, C give addressParams[C][A]
			// = B, and fields A, C give addressParams[C][A] = 0. For example, fields 5, 7, R add R
			// -> {5 -> 7}. A bad number or another field count sets code 64, but parsing goes on
			// with the next token.
			if (arr.length == 2)
			{
				try
				{
					addEntry(Long.valueOf(arr[0]), zeroLong, arr[1]);
				}
				catch (NumberFormatException e)
				{
					AppLog.error(texts[5]);
					result.setErrorCode(64);
				}
			}
			else if (arr.length == 3)
			{
				try
				{
					addEntry(Long.valueOf(arr[0]), Long.valueOf(arr[1]), arr[2]);
				}
				catch (NumberFormatException e)
				{
					AppLog.error(texts[4]);
					result.setErrorCode(64);
				}
			}
			else
			{
				AppLog.error(texts[3]);
				result.setErrorCode(64);
			}
		}
	}

	/**
	 * Creates the inner map on first use of a key; a repeated first field under the same key
	 * replaces the earlier value.
	 */
	private void addEntry(Long llr, Long radAddress, String rad)
	{
		Map<Long, Long> units = addressParams.get(rad);
		if (units == null)
		{
			units = new HashMap<Long, Long>();
			addressParams.put(rad, units);
		}
		units.put(llr, radAddress);
	}
	
	@Override
	protected String getToolName() {
		return texts[2];
	}	
}
