package com.nokia.em.bts.coreasset.application.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows of a text table and prints them with TextFormat.table;
 * with a header the first row is the header.
 */
public class TextTable
{
    private final boolean withHeader;
    private final List<String[]> rows = new ArrayList<String[]>();

    public TextTable(boolean withHeader)
    {
        this.withHeader = withHeader;
    }

    public void addRow(String... cells)
    {
        rows.add(cells);
    }

    @Override
    public String toString()
    {
        // At least one row must have been added; the first row is always passed as the header
        // argument and is left out of the body only with a header.
        List<String[]> body = withHeader ? rows.subList(1, rows.size()) : rows;
        return TextFormat.table(body.toArray(new String[0][]), rows.get(0), withHeader);
    }
}
