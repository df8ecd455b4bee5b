/*
 * Wraps a BtsConfiguration and reads its distinguished name, attributes and type on each call, so
 * the key follows later changes to that object. The method is compares the stored type with a
 * constant such as FIRST_SUPPORTED_TYPE.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.BtsConfiguration;

import java.util.Map;

/**
 * Identifies a base station for request messages: its distinguished name,
 * its attributes and its base-station type.
 */
public class ParameterKey
{
    public static final int FIRST_SUPPORTED_TYPE = 37;
    public static final int SECOND_SUPPORTED_TYPE = 38;
    public static final int THIRD_SUPPORTED_TYPE = 39;
    public static final int FOURTH_SUPPORTED_TYPE = 40;

    private final BtsConfiguration configuration;

    public ParameterKey(BtsConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public boolean is(int type)
    {
        // Throws NullPointerException when built with null; ConfigSource.getParameterKey returns
        // null in that case instead of building a key.
        return configuration.getBtsType() == type;
    }

    public String getDistName()
    {
        return configuration.getDistName();
    }

    public Map<String, String> getAttributes()
    {
        return configuration.getAttributes();
    }
}
