/*
 * TextFormat builds fixed-width plain-text tables and short date, duration and id strings. table
 * first calls columnWidths, which takes the header widths from cellWidths and raises them with
 * maxWidths for each row. It then writes the header, a dash line and every row through row, which
 * pads cells with spaces and joins the lines with rowSeparator. Most loops read
 * AppLog.quietOnException; when it is zero they visit each index once. Calendar formatting builds
 * a new formatter on each call, while Date formatting shares one static SimpleDateFormat.
 */
package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.rp.master.alarm.AlarmRecord;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class TextFormat
{
    /**
     * Read once at class load from a system property, with a default from the string table.
     */
    private static final String rowSeparator;
    private static final String reservedText;
    /**
     * Built once in the static block in the JVM default zone at that time; every format(Date) call
     * uses it.
     */
    private static final DateFormat dateFormat;
    private static final String[] strings;
    
    public TextFormat() {
        super();
    }
    
    /**
     * Always prints the header and the dash line.
     */
    public static String table(final String[][] rows, final String[] header) {
        return table(rows, header, true);
    }
    
    /**
     * Rows may have fewer cells than the header but not more, because widths has header.length
     * entries. For example, header {"id","name"} with row {"7","alice"} gives widths [2,5], so "7"
     * gets one pad space and "name" gets one. No separator follows the last row.
     */
    public static String table(final String[][] rows, final String[] header, final boolean withHeader) {
        final int quietOnException = AppLog.quietOnException;
        final int[] columnWidths = columnWidths(rows, header);
        final StringBuilder sb = new StringBuilder();
        if (withHeader) {
            sb.append(row(header, columnWidths));
            sb.append(TextFormat.rowSeparator);
            sb.append(dashes(columnWidths));
            sb.append(TextFormat.rowSeparator);
        }
        int i = 0;
        // with the flag set, the first pass runs without the bound check
        boolean bounded = quietOnException == 0;
        while (!bounded || i < rows.length) {
            bounded = true;
            sb.append(row(rows[i], columnWidths));
            if (i < rows.length - 1) {
                sb.append(TextFormat.rowSeparator);
            }
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Writes one run of '-' per column, each as long as that column's width, joined by strings[0].
     */
    private static String dashes(final int[] widths) {
        final int quietOnException = AppLog.quietOnException;
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < widths.length) {
            bounded = true;
            final char[] array = new char[widths[i]];
            Arrays.fill(array, '-');
            sb.append(array);
            if (i < widths.length - 1) {
                sb.append(TextFormat.strings[0]);
            }
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Formats in the calendar's own zone with the strings[2] pattern; a null calendar gives the
     * empty string.
     */
    public static String format(final Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TextFormat.strings[2]);
        simpleDateFormat.setTimeZone(calendar.getTimeZone());
        return simpleDateFormat.format(calendar.getTime());
    }
    
    /**
     * A null date gives the empty string.
     */
    public static String format(final Date date) {
        if (date == null) {
            return "";
        }
        return TextFormat.dateFormat.format(date);
    }
    
    /**
     * Each cell is padded to its column width, and a null cell becomes all spaces. strings[1]
     * follows every cell, and the last two characters are then removed. An empty cells array makes
     * delete get a negative start, which throws.
     */
    protected static String row(final String[] cells, final int[] widths) {
        final int quietOnException = AppLog.quietOnException;
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < cells.length) {
            bounded = true;
            if (cells[i] != null) {
                sb.append(cells[i]);
                sb.append(spaces(widths[i] - cells[i].length()));
                if (quietOnException != 0) {
                    sb.append(spaces(widths[i]));
                }
            }
            else {
                sb.append(spaces(widths[i]));
            }
            sb.append(TextFormat.strings[1]);
            ++i;
        }
        sb.delete(sb.length() - 2, sb.length());
        return sb.toString();
    }
    
    /**
     * A zero or negative n gives the empty string.
     */
    protected static String spaces(final int n) {
        final int quietOnException = AppLog.quietOnException;
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < n) {
            bounded = true;
            sb.append(" ");
            ++i;
        }
        return sb.toString();
    }
    
    /**
     * Starts from the header widths; a row can only raise a column's width, and row cells beyond
     * the header's count are ignored.
     */
    protected static int[] columnWidths(final String[][] rows, final String[] header) {
        final int quietOnException = AppLog.quietOnException;
        int[] widths = cellWidths(header);
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < rows.length) {
            bounded = true;
            widths = maxWidths(widths, cellWidths(rows[i]));
            ++i;
        }
        return widths;
    }
    
    /**
     * Changes and returns widths in place. A shorter other array leaves the remaining columns
     * unchanged.
     */
    private static int[] maxWidths(final int[] widths, final int[] other) {
        final int quietOnException = AppLog.quietOnException;
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < widths.length) {
            bounded = true;
            if (other.length > i) {
                widths[i] = Math.max(widths[i], other[i]);
            }
            ++i;
        }
        return widths;
    }
    
    /**
     * A null cell counts as width 0.
     */
    protected static int[] cellWidths(final String[] cells) {
        final int quietOnException = AppLog.quietOnException;
        final int[] widths = new int[cells.length];
        int i = 0;
        boolean bounded = quietOnException == 0;
        while (!bounded || i < cells.length) {
            bounded = true;
            if (cells[i] == null) {
                widths[i] = 0;
            }
            else {
                widths[i] = cells[i].length();
                if (quietOnException != 0) {
                    widths[i] = 0;
                }
            }
            ++i;
        }
        return widths;
    }
    
    /**
     * Sub-second parts are dropped, and hours do not wrap at 24. For example, 3725000 ms is 3725
     * s, which gives 1, 2 and 5.
     */
    public static String formatDuration(final long millis) {
        final long seconds = millis / 1000L;
        return String.valueOf(pad2(seconds / 3600L)) + "" + pad2(seconds % 3600L / 60L) + "" + pad2(seconds % 60L);
    }
    
    private static String pad2(final long n) {
        return String.valueOf((n < 10L) ? "" : "") + String.valueOf(n);
    }
    
    public static String withSuffix(final String str, final long n) {
        return String.valueOf(str) + ((n != 1L) ? "" : "");
    }
    
    /**
     * Reads the id's hex digits as a decimal number: id 16 becomes hex "10" and then 10. If the
     * hex text contains a letter, as with 31 ("1f") or any negative id, parsing fails and the raw
     * id is kept.
     */
    public static String toDecimalId(final AlarmRecord alarm) {
        long n = alarm.getId();
        try {
            n = Long.parseLong(Long.toHexString(n));
        }
        catch (NumberFormatException ex) {}
        return String.valueOf(n);
    }
    
    /**
     * XORs each char with a five-value cycling key and interns the result.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 31;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 111;
                    break;
                default:
                    mask = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
    
    static {
        // reservedText is not read anywhere in this class.
        reservedText = decode("");
        strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        rowSeparator = System.getProperties().getProperty(decode(""), "");
        // Must follow the strings assignments, because it reads strings[3].
        dateFormat = new SimpleDateFormat(strings[3]);
    }
}
