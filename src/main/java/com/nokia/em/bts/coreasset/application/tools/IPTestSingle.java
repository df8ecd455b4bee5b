/*
 * Runs one IP-layer test against a BTS and turns the reply into a FeedbackResult. execute checks
 * the ping-count and target arguments, connects on its own if no ConfigSource is given, and builds
 * a RAML request through createTestRequest. It sends that request on a new scenario and waits up
 * to timeout for the reply. The private helpers isStatusBlank, isDetailBlank and extractDetail
 * read fields from the normalized reply text to pick the message and error code. Log texts,
 * messages and RAML names come from the keys table, which the static initializer fills once
 * through decode.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.util.RequestParams;
import com.nokia.em.bts.coreasset.application.util.ConfigSource;
import com.nokia.em.bts.coreasset.application.util.AppLog;
import com.nokia.em.bts.coreasset.application.util.MessageUtil;
import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.ScenarioRequest;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ScenarioResponse;
import com.nokia.em.bts.rp.master.message.ErrorResponse;
import com.nokia.em.bts.rp.master.tool.ToolText;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.Attribute;
import com.nokia.em.poseidon.util.ParameterMap;

import java.util.Map;

/**
 * Executes IP layer test
 */
public class IPTestSingle  extends ToolBase{


	@Override
	public OperationResult execute(ConfigSource btsNode, RequestParams params, ParameterMap args) {

		// Verify request
		readParameters(args);

		String user = params.getUsername();
		String password = params.getPassword();
		// The connection options are only used if a separate connection has to be created further
		// down.
		Map<String, String> options = getConnectionParameters(args);


        // Set default result
        FeedbackResult result = new FeedbackResult(targetName);


        // Verify additional arguments
        String pings = args.getValue(keys[15]); //Pings number
        try {
        	if(pings == null) {
        		pings = "";
        	} else {
            	// The parsed value is thrown away; the call only proves the text is an integer, so
            	// "5" passes while "abc" throws and lands in the catch, and a missing argument
            	// skips the check entirely.
            	Integer.valueOf(pings);
        	}
        } catch (Exception e) {
            AppLog.error(keys[19]);
            result.setSuccess(false);
            result.setMessage(keys[24]);
            // Code 3 marks every argument error, whether from a bad ping count or a missing
            // target.
            result.setErrorCode(3);
            return result;
        }


    	// allow may stay null, in which case createTestRequest leaves out that child node.
    	String allow = args.getValue(keys[22]); //Allow to send SPs
    	String target = args.getValue(keys[14]); //Target IP
        if ( target == null) {
            AppLog.error(keys[16]);
            result.setSuccess(false);
            result.setMessage(keys[12]);
            result.setErrorCode(3);
            return result;
        }

    	
        // Initialize connection to BTS Manager
    	boolean separateConnection = false; 

        // A node created here is flagged as separate so the finally block can tell
        // releaseConnection that this method owns the connection.
        if (btsNode == null) {
        	btsNode = createConfigSource(targetName, user, password, options);
        	separateConnection = true;
        }


        // Execute business logic
        if (btsNode.isConnected()) {
            try {
                BtsConnection conn = btsNode.getConnection();                           // Connection to BTS Manager
                BtsConfiguration config = btsNode.getConfiguration();
                // A connected node may have no configuration yet, so it is loaded before
                // describeConfiguration uses it.
                if (config == null) {
                	config = loadConfiguration(btsNode);
                }
            
                // Set Object ID to result
                result.setConfigurationInfo(describeConfiguration(config));
            
                AppLog.debug(keys[18] + targetName);
                // The same scenario id tags the outgoing request and selects the matching reply in
                // receiveFromBTS.
                int sId = conn.createScenario();
                RamlNode request = createTestRequest(btsNode, allow, target, pings);
                // Null means createTestRequest caught and already logged an exception, so only
                // code 70 is set here and no message.
                if (request == null) {
                    // the configuration does not give what the request needs
                    result.setSuccess(false);
                    result.setErrorCode(70);
                    return result;
                }
                conn.sendToBTS( new ScenarioRequest(sId, MessageUtil.serialize(request, keys[20])));

                // The chain below handles the reply in this order: ScenarioResponse,
                // ErrorResponse, null, then any other BtsMessage type.
                BtsMessage msg = conn.receiveFromBTS( sId, timeout );

        		if (msg instanceof ScenarioResponse) {

                    ScenarioResponse response = (ScenarioResponse)msg;

                    // Document the status of the operation
                    if (isStatusBlank( response )) {
        				// Success requires both checks to pass. A passing status with a failing
        				// detail gives code 90, while a failing status gives code 89 with the
        				// reply's own detail text as the message.
        				if (isDetailBlank( response ) ) {
                            AppLog.debug(keys[26] + targetName);
                            result.setMessage(keys[27]);
                        }
                        else {
                        	AppLog.error(keys[10] + targetName);
                            result.setSuccess(false);
                            result.setMessage(keys[9]);
                            result.setErrorCode(90);
                        }
                    }
                    else {
                    	AppLog.error(keys[25] + targetName);
                        result.setSuccess(false);
                        result.setMessage(extractDetail( response ));
                        result.setErrorCode(89);
                    }
                } else if(msg instanceof ErrorResponse) {
                	AppLog.error(keys[21] + targetName);
                	result.setSuccess(false);
                	result.setMessage(keys[23]);
                	result.setErrorCode(8);
                } else if ((msg == null) ) {
                	AppLog.error(keys[13] + targetName);
                    result.setSuccess(false);
                    result.setMessage(keys[11]);
                    result.setErrorCode(89);
                } else {
                	AppLog.error(keys[17] + targetName);
                    result.setSuccess(false);
                    result.setMessage(keys[8]);
                    result.setErrorCode(89);
                }

                // Returning inside try still runs finally, so a separately created connection is
                // released on each path once connected, exceptions included.
                return result;
            } finally {
                releaseConnection(btsNode, separateConnection);
            }
        }

        // Reached only when the node is not connected, a path that the finally above does not
        // cover.
        reportConnectionFailure(result, btsNode);

        return result;
    }

	/**
	 * Finds keys[2] after index 0 and takes a slice whose start depends on keys[1] and whose end
	 * depends on keys[0]. For example, a match at 10 with lengths 4 and 7 gives characters 14 to
	 * 17. A match at index 0 counts as not found, and slice bounds outside the text throw.
	 */
	private boolean isStatusBlank(ScenarioResponse response) {

	String s = ToolText.normalize(response.getContent());

	int pos = s.indexOf( keys[2]);
	
    if (pos > 0) {
      String code = s.substring(pos + keys[1].length(), pos + keys[0].length() + 1);

      return code.equalsIgnoreCase("");
    }
    return false;
  }


	/**
	 * Uses the same slicing as isStatusBlank, with keys[6] as the search text and the bounds taken
	 * from keys[7] and keys[5].
	 */
	private boolean isDetailBlank(ScenarioResponse response) {

	String s = ToolText.normalize(response.getContent());

	int pos = s.indexOf(keys[6]);
	
    if (pos > 0) {
      String code = s.substring(pos + keys[7].length(), pos + keys[5].length() + 1);

      return code.equalsIgnoreCase("");
    }
    return false;
  }


	/**
	 * Skips keys[3].length() characters past keys[4] and cuts the remainder at the index bail
	 * found by the second search. If keys[4] does not appear after index 0, an empty string is
	 * returned.
	 */
	private String extractDetail(ScenarioResponse response) {

		String s = ToolText.normalize(response.getContent());

		int pos = s.indexOf(keys[4]);
	    
	    if (pos > 0) {

	      String detail = s.substring(pos + keys[3].length());

	      int bail = detail.indexOf("");

	      String answer = detail.substring(0, bail);
	      return answer;
	    }
	    return "";
	}


	/**
	 * An empty attribute map on the parameter key selects the first root form, identified through
	 * getDistName(). Otherwise the second form is used, identified by the keys[34] attribute. Both
	 * forms then get a shared attribute and children for allow (only if given), target and pings,
	 * the last prefixed by keys[38]. Any exception becomes null.
	 */
	private RamlNode createTestRequest (ConfigSource specificNode, String allow, String target, String pings) {

		RamlNode root = null;
		try {
			if(specificNode.getParameterKey().getAttributes().size() == 0) {
				root = new RamlNode(keys[28], keys[31], keys[37], null);
				root.setIdentifier( specificNode.getParameterKey().getDistName().replace("" , ""));
			} else {
				root = new RamlNode(keys[36], keys[33], keys[41], null);
				root.setAttribute(keys[30], keys[39]);
				root.setIdentifier( specificNode.getParameterKey().getAttributes().get(keys[34]));
			}

			root.setAttribute(keys[42], keys[40]);
			if(allow != null) {
				root.addChild(new Attribute(keys[32], allow));
			}

			root.addChild(new Attribute(keys[29], target));
			root.addChild(new Attribute(keys[35], keys[38] + pings));
		} 
		catch(Exception e) {
			AppLog.error(String.valueOf(e.getMessage()), e);
			root  = null;
		}
		return root;
    }


	/**
	 * The tool name is the last entry in the table.
	 */
	@Override
	protected String getToolName() {
		return keys[43];
	}
	

	/*
	 * String class data
	 */
	private static final String FIRST_INLINED_TEXT;
	private static final String SECOND_INLINED_TEXT;
	private static final String THIRD_INLINED_TEXT;
	private static final String FOURTH_INLINED_TEXT;
	private static final String FIFTH_INLINED_TEXT;
	private static final String SIXTH_INLINED_TEXT;
	/**
	 * Every keys[n] reference depends on this positional order, so entries cannot be reordered or
	 * removed without updating all uses.
	 */
	private  static final String[] keys;

	static {
		// Decode the obfuscated string table
		THIRD_INLINED_TEXT = decode("");
		FIRST_INLINED_TEXT = decode("");
		SIXTH_INLINED_TEXT = decode("");
		SECOND_INLINED_TEXT = decode("");
		FOURTH_INLINED_TEXT = decode("");
		FIFTH_INLINED_TEXT = decode("");

		// There are 44 entries to match dstring, since the loop reads encoded[idx] for each of its
		// 44 slots.
		final String[] encoded = {
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", ""
		};
		final String[] dstring = new String[44];
		for (int idx = 0; idx < dstring.length; idx++) {
			dstring[idx] = decode(encoded[idx]);
		}

		keys = dstring;
	} // String class data end

	/**
	 * XORs each char with a key that cycles through 75, 61, 63, 22 and 36 by position mod 5; a
	 * char 97 at index 5 uses 75 and becomes 42. Applying decode twice returns the input, and
	 * interning makes equal results share one instance.
	 */
	private static String decode(String chunk) {
		final char[] cs = chunk.toCharArray();
		for (int idx = 0; idx < cs.length; idx++) {
			int key;
			switch (idx % 5) {
				case 0: key = 75; break;
				case 1: key = 61; break;
				case 2: key = 63; break;
				case 3: key = 22; break;
				default: key = 36;
			}
			cs[idx] = (char) (cs[idx] ^ key);
		}
		return new String(cs).intern();
	}
} //class end
