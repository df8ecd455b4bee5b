package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.message.ScenarioResponse;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

/**
 * Builds the XML request messages sent to a base station and reads its
 * replies.
 */
public final class MessageUtil
{
    private MessageUtil()
    {
    }

    /**
     * Wraps a managed object as a request message of the given type.
     */
    public static String serialize(RamlNode node, String type)
    {
        StringBuilder sb = new StringBuilder("<message type=\"").append(escape(type)).append("\">");
        if (node != null)
            sb.append(node.toXml());
        return sb.append("</message>").toString();
    }

    /**
     * Tells whether the base station accepted a request.
     */
    public static boolean isSuccess(ScenarioResponse response)
    {
        return response.getStatus() == 0;
    }

    private static String escape(String text)
    {
        // Ampersand goes first so the entities added after it are not escaped twice; for example
        // a"b becomes a&quot;b.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
