/*
 * Command-line client that sends one request line over TCP and logs the reply lines. Main parses
 * arguments, adds a NullAppender to the log4j root, and registers an AbortLogSink so later AppLog
 * calls reach it. It then connects to a fixed default host on port 13092 unless the port option is
 * given. It reads lines until the stream ends or a prefixed response ends the loop, and closes the
 * socket in a finally block.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.poseidon.PoseidonRuntime;
import com.nokia.em.poseidon.util.ParameterMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.apache.log4j.Logger;
import org.apache.log4j.varia.NullAppender;

public class SwAbortClient
{
    private static final String RESPONSE_PREFIX = decode("");
    
    private static final String RESPONSE_PREFIX_PATTERN = decode("");
    
    private static final String INVALID_PORT_MESSAGE = decode("");
    
    private static final String CONNECT_FAILED_MESSAGE = decode("");
    
    private static final String PORT_VALUE_KEY = decode("");
    
    private static final String REQUEST_LINE = decode("");
    
    private static final String DEFAULT_HOST = decode("");

	private static final String PORT_OPTION = decode("");
	
	private static final String CONNECTED_MESSAGE = decode("");
    
    public static void main(final String[] args)
    {
        // Copied once here, so a later change to AppLog.quietOnException does not alter when the
        // loop below exits.
        final int quietOnException = AppLog.quietOnException;
        final ParameterMap params = new ParameterMap(args);
        
        Logger.getRootLogger().addAppender(new NullAppender());

        PoseidonRuntime.getInstance().register( new AbortLogSink( null, false ) );
        
        String host = SwAbortClient.DEFAULT_HOST;
        int port = 13092;
        
        // Presence is tested with PORT_OPTION but the value is read with PORT_VALUE_KEY. Any parse
        // failure, including a missing value, only warns and keeps 13092.
        if (params.hasOption(SwAbortClient.PORT_OPTION)) {
            try {
                port = Integer.parseInt(params.getOption(SwAbortClient.PORT_VALUE_KEY));
            }
            catch (Exception e) {
                AppLog.warn(SwAbortClient.INVALID_PORT_MESSAGE);
            }
        }
        
        Socket socket = null;
        
        try {
            // The constructor connects at once; an unknown host or refused connection is an
            // IOException, so the port is logged as an error and main returns with nothing to
            // close.
            socket = new Socket(host, port);
        }
        catch (IOException e2) {
            AppLog.error(SwAbortClient.CONNECT_FAILED_MESSAGE + port);
            return;
        }
        
        try {
            if (socket.isConnected()) {
                
                AppLog.debug(SwAbortClient.CONNECTED_MESSAGE);
                
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()) );

                out.println(SwAbortClient.REQUEST_LINE);
                // PrintWriter here has no auto-flush, so without this flush the request could sit
                // in the buffer while readLine blocks.
                out.flush();

                String str = null;
                
                while ((str = in.readLine()) != null) {
                    
                    if (str.startsWith(SwAbortClient.RESPONSE_PREFIX)) {
                        
                        final String msg = str.replaceFirst(SwAbortClient.RESPONSE_PREFIX_PATTERN, "").trim();
                        
                        // With quietOnException 0, a prefixed line is logged once (as error if it
                        // carries ERROR_PREFIX, otherwise as debug) and the loop ends. With any
                        // other value, an error line is logged as error, then as debug, then the
                        // raw line as debug, and reading continues.
                        if (msg.startsWith(SwAbortClient.ERROR_PREFIX)) {
                            AppLog.error(msg);
                            if(quietOnException==0){
                            	break;
                            }
                        }
                        AppLog.debug(msg);
                        if(quietOnException==0){
                        	break;
                        }
                        
                    }
                    AppLog.debug(str);
                }
                
            }
        }
        catch (IOException e) {
            // Only the fixed message is logged, not the exception, so no stack trace appears.
            AppLog.error(SwAbortClient.IO_ERROR_MESSAGE);
        } finally {
        	if (socket != null) {
        		try {
        			// A failing close is ignored so main still returns normally.
        			socket.close();
        		} catch (IOException ignore) {
        			;
        		}
        	}
        }
    }
    
    // Reverses the XOR masking applied to the string constants of this class.
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    /**
     * Static initialisers run in textual order when the class loads, so these constants are set
     * before main reads them even though they are declared after it.
     */
    private static final String ERROR_PREFIX = decode("");
    
    private static final String IO_ERROR_MESSAGE = decode("");
}
