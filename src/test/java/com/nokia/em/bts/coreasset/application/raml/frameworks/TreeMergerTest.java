/*
 * Tests TreeMerger.merge on two small trees built by node, in which every node starts with tilt
 * and maxTilt values. With one version on both sides, the left tree keeps only what the right
 * changes: equal attributes are removed, changed ones take the right value, and nodes found only
 * on the right join the left model. With two versions, all attributes are cleared, the left root
 * takes the right version, and the right nodes are appended to the left model.
 */
package com.nokia.em.bts.coreasset.application.raml.frameworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.Arrays;

import org.junit.Test;

/** The merge leaves in the left tree what the right one changes. */
public class TreeMergerTest
{
    private static RamlNode node(String distName, String version, RamlNode parent, String tilt)
    {
        // The class name is derived from the distName: the regex drops everything up to the last
        // '/' and everything from the first '-' onward, so "S-1/A-1" gives "A" and "S-1" gives
        // "S".
        RamlNode node = new RamlNode(distName, distName.replaceAll(".*/|-.*", ""), version, parent);
        node.setAttribute("tilt", tilt);
        node.setAttribute("maxTilt", "10");
        return node;
    }

    @Test
    public void mergeOfOneVersion()
    {
        RamlNode left = node("S-1", "R1", null, "0");
        RamlNode leftUnit = node("S-1/A-1", "R1", left, "2");
        RamlNode right = node("S-1", "R1", null, "0");
        node("S-1/A-1", "R1", right, "5");
        RamlNode added = node("S-1/A-2", "R1", right, "1");

        // merge returns the left root, and the left tree itself is changed.
        assertEquals(left, TreeMerger.getInstance().merge(left, right));
        assertTrue(left.getAttributes().isEmpty());
        // The unit's tilt changes from 2 to 5 on the right, so the right value is kept; maxTilt is
        // 10 on both sides and is dropped.
        assertEquals("5", leftUnit.getAttribute("tilt").getValue());
        assertNull(leftUnit.getAttribute("maxTilt"));
        // A-2 exists only on the right and is added to the left model after the left unit.
        assertEquals(Arrays.asList(left, leftUnit, added), left.getModel().getNodes());
    }

    @Test
    public void mergeOfTwoVersions()
    {
        RamlNode left = node("S-1", "R1", null, "0");
        RamlNode leftUnit = node("S-1/A-1", "R1", left, "2");
        RamlNode right = node("S-1", "R2", null, "0");
        RamlNode rightUnit = node("S-1/A-1", "R2", right, "2");

        TreeMerger.getInstance().merge(left, right);
        assertTrue(left.getAttributes().isEmpty() && leftUnit.getAttributes().isEmpty());
        assertEquals("R2", left.getVersion());
        // In the two-version case the right unit and root follow the left nodes in the model, unit
        // first.
        assertEquals(Arrays.asList(left, leftUnit, rightUnit, right), left.getModel().getNodes());
    }
}
