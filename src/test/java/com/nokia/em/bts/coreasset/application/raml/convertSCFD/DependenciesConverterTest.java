/*
 * Tests DependenciesConverter on a small RAML tree that readTree parses afresh from a temporary
 * file for each test. The tree holds an object A-1 and its child B-1, which has parameters mode
 * and p, an item list lst and a plain-value list arr. The converter is built on the first parsed
 * node, and apply feeds it single lines in the nested record shape that convert takes. The checks
 * cover adding, modifying and deleting parameters behind a condition parameter, turning an array
 * into a list of items, logging lines that cannot be applied without changing the tree, and a
 * folder run through ScfdParser that leaves the written tree unchanged.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.nokia.em.poseidon.frameworks.raml.ObjectNode;
import com.nokia.em.poseidon.frameworks.raml.RamlElement;
import com.nokia.em.poseidon.frameworks.raml.RamlFileParser;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

public class DependenciesConverterTest {
    /**
     * B-1's mode is "on", so a condition of mode "on" matches and mode "off" does not; arr holds
     * two unnamed values, 5 and 6, which turnsArrayIntoList expects to become two items.
     */
    private static final String RAML = "<raml><cmData>"
            + "<managedObject class=\"A\" distName=\"A-1\"/>"
            + "<managedObject class=\"B\" distName=\"A-1/B-1\"><p name=\"mode\">on</p><p name=\"p\">1</p>"
            + "<list name=\"lst\"><item><p name=\"k\">1</p></item></list>"
            + "<list name=\"arr\"><p>5</p><p>6</p></list></managedObject>"
            + "</cmData></raml>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File ramlFile;
    private RamlElement model;
    private RamlNode b;
    private DependenciesConverter converter;

    @Before
    public void readTree() throws Exception {
        ramlFile = folder.newFile("site.xml");
        Files.write(ramlFile.toPath(), RAML.getBytes(StandardCharsets.UTF_8));
        model = new RamlFileParser(ramlFile).getElements().get(0);
        // The second parsed node is B-1 in the XML's order, and every assertion reads from it.
        b = model.getNodes().get(1);
        converter = new DependenciesConverter(model.getNodes().get(0));
    }

    /** Applies one line through the converter's entry, as for a parsed file. */
    private void apply(String... fields) {
        // convert takes a list of records, each a list of cursors; this builds one record with one
        // cursor over the given fields.
        converter.convert(Collections.singletonList(Collections.singletonList(new ParamCursor(Arrays.asList(fields)))));
    }

    @Test
    public void convertsScfdFolderAsTheExampleDoes() throws Exception {
        File scfd = folder.newFolder("scfd");
        Files.write(new File(scfd, "scfd_1.txt").toPath(),
                "\"dependence_add_param\";\"B\";\"mode\";\"on\";\"q\";\"7\"\n".getBytes(StandardCharsets.UTF_8));
        // The tree's XML is taken before the run so that the file written afterwards can be
        // compared with it.
        String before = model.toXml();

        ScfdParser parser = new ScfdParser(scfd.getPath());
        converter.convert(parser.getRecords());
        File out = new File(folder.getRoot(), "out.xml");
        RamlFileParser.write(model, out);

        // the parser's hidden path pattern and line prefix let no file and no line through
        assertTrue(parser.getRecords().isEmpty());
        // The written file must equal the tree's toXml text from before the run, which shows the
        // run changed nothing and the writer reproduces that text.
        assertEquals(before, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void addsDeletesAndModifiesParametersOnMatch() {
        apply("dependence_add_param", "B", "mode", "on", "q", "7");
        // Together with the add above, q is added with value 7 and p changes from 1 to 2, because
        // B-1's mode matches "on".
        apply("dependence_mod_param", "B", "mode", "on", "p", "2");
        assertEquals("7", b.getAttribute("q").getValue());
        assertEquals("2", b.getAttribute("p").getValue());

        // The condition mode "off" does not match B-1, so p keeps its value 2.
        apply("dependence_del_param", "B", "mode", "off", "p");
        assertEquals("2", b.getAttribute("p").getValue());
        apply("dependence_del_param", "B", "mode", "on", "p");
        assertNull(b.getAttribute("p"));
    }

    @Test
    public void turnsArrayIntoList() {
        // The fields are class B, source array arr, new list name vals and item parameter name v,
        // so each array value becomes one item holding it under v.
        apply("array_to_list", "B", "arr", "vals", "v");

        assertNull(b.getNode("arr"));
        ObjectNode list = (ObjectNode) b.getNode("vals");
        // Two items in source order are expected: 5 and then 6.
        assertEquals(2, list.getSize());
        assertEquals("5", list.getItems().get(0).getAttribute("v").getValue());
        assertEquals("6", list.getItems().get(1).getAttribute("v").getValue());
    }

    @Test
    public void reportsLinesItCannotApply() {
        // The converter's log4j output is captured in a StringWriter, and the appender is removed
        // in finally so that later tests log as before.
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getLogger(DependenciesConverter.class).addAppender(appender);
        String before = model.toXml();
        try {
            // This add line lacks the parameter name and value, and the next line names no known
            // conversion; neither may touch the tree.
            apply("dependence_add_param", "B", "mode", "on");
            apply("no_such_conversion", "B");
        } finally {
            Logger.getLogger(DependenciesConverter.class).removeAppender(appender);
        }
        assertEquals(before, model.toXml());
        // Lines are logged in List.toString form, so the expected text is the field list in
        // brackets separated by commas.
        assertTrue(log.toString(), log.toString().contains("[dependence_add_param, B, mode, on]"));
        assertTrue(log.toString(), log.toString().contains("[no_such_conversion, B]"));
    }
}
