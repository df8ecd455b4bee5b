/*
 * Rewrites a node so that it holds only how it differs from a template node. It keeps template
 * attributes and items that differ or are new, blanks node-only attributes in strict mode, and
 * turns non-empty node-only items into empty placeholders of the same kind. reconcile is the entry
 * point: applyChanges gathers items through collectNewItems and createMissingCopies, gathers
 * attributes through collectRemovals, and then replaces the node's content with those lists.
 * copyMissingLinks is run on the same pair beforehand and pushes preserved fields from the node
 * into the template. The shared TreeMerger.counter, read on entry to most methods, steers loops
 * and branches throughout.
 */
package com.nokia.em.bts.coreasset.application.raml.frameworks;

import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.poseidon.frameworks.raml.ArrayNode;
import com.nokia.em.poseidon.frameworks.raml.Attribute;
import com.nokia.em.poseidon.frameworks.raml.Node2;
import com.nokia.em.poseidon.frameworks.raml.ObjectNode;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.metadata.FieldMetadata;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.ParameterValue;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.RelativeRange;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.ValueUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class NodeReconciler {
    /**
     * When true, collectRemovals also blanks and keeps node attributes the template lacks; the
     * no-argument constructor leaves it on.
     */
    private boolean strictMode = true;
    private final Logger log = Logger.getLogger( NodeReconciler.class );
    /**
     * Filled once by the static initializer below; indexes 0 and 1 are the statuses set by
     * reconcile, and 2 to 5 are debug prefixes used by copyMissingLinks.
     */
    private static final String[] encodedStrings;

    public NodeReconciler() {
    }

    /**
     * TreeMerger passes its own strictLinks flag here.
     */
    public NodeReconciler( boolean enableStrict ) {
        strictMode = enableStrict;
    }

    /**
     * A null template means the node has no counterpart, so it gets the first status and loses all
     * items and attributes. Otherwise applyChanges decides: with differences the second status is
     * set, and with a zero counter updateNode is called only in the no-difference branch.
     */
    public void reconcile( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        if ( template == null ) {
            node.setStatus( encodedStrings[0] );
            node.clearItems();
            node.clearAttributes();
        }
        if ( template != null || counterValue != 0 ) {
            if ( applyChanges( node, template ) ) {
                node.setStatus( encodedStrings[1] );
                if ( counterValue != 0 )
                    node.getModel().updateNode( node );
            } else
                node.getModel().updateNode( node );
        }
        // TreeMerger.counter moves to one past the value read on entry, but only while
        // ToolBase.counter is non-zero.
        if ( ToolBase.counter != 0 )
            TreeMerger.counter = counterValue + 1;
    }

    /**
     * For each preserved field of the template, the node's value is copied into the template. If
     * the node or its field is absent, the template field is dropped unless it is marked required,
     * in which case it stays untouched. A null template makes this a no-op.
     */
    public void copyMissingLinks( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        if ( template == null )
            return;

        // a non-zero counter makes the first element be taken without a hasNext() check
        boolean skipCheck = counterValue != 0;
        for ( Iterator<Attribute> i = template.getAttributes().iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            FieldMetadata c = i.next().getMetadata();
            if ( c != null && c.isPreserved() ) {
                if ( node == null || node.getAttribute( c.getName() ) == null ) {
                    if ( c.isRequired() )
                        continue;
                    // The node cannot supply this preserved, optional field, so the template stops
                    // carrying it.
                    template.removeAttribute( c.getName() );
                    log.debug( new StringBuilder( encodedStrings[5] ).append( c.getName() ).toString() );
                    if ( counterValue == 0 )
                        continue;
                }
                // Reached when the node has the field, whose attribute is then added to the
                // template under the same name.
                template.addAttribute( node.getAttribute( c.getName() ) );
                log.debug( new StringBuilder( encodedStrings[4] ).append( c.getName() ).toString() );
            }
        }

        skipCheck = counterValue != 0;
        for ( Iterator<Node2<?>> i = template.getItems().iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            FieldMetadata c = i.next().getMetadata();
            if ( c != null && c.isPreserved() ) {
                if ( node == null || node.getItem( c.getName() ) == null ) {
                    if ( c.isRequired() )
                        continue;
                    template.removeItem( c.getName() );
                    log.debug( new StringBuilder( encodedStrings[3] ).append( c.getName() ).toString() );
                    if ( counterValue == 0 )
                        continue;
                }

                // The item is removed by name before the node's item is added, so the template
                // ends up with the node's version of the preserved item.
                template.removeItem( c.getName() );
                template.addItem( node.getItem( c.getName() ) );
                log.debug( new StringBuilder( encodedStrings[2] ).append( c.getName() ).toString() );
            }
        }
    }

    /**
     * Swaps the node's items for collectNewItems' result and its attributes for collectRemovals'
     * result, so anything that already matched the template is dropped from the node. Returns true
     * when either list has entries, so one changed attribute alone is enough.
     */
    private boolean applyChanges( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        List<Node2<?>> changes = collectNewItems( node, template );
        node.clearItems();
        boolean skipCheck = counterValue != 0;
        for ( Iterator<Node2<?>> i = changes.iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            node.addItem( i.next() );
        }
        // Runs after the items were swapped, but it reads only attributes, which are still the
        // node's originals here.
        List<Attribute> removals = collectRemovals( node, template );
        node.clearAttributes();
        skipCheck = counterValue != 0;
        for ( Iterator<Attribute> i = removals.iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            node.addAttribute( i.next() );
        }
        return !changes.isEmpty() || !removals.isEmpty();
    }

    /**
     * Collects template attributes that are missing from the node or unequal to the node's
     * attribute, then, in strict mode, node attributes the template lacks.
     */
    private List<Attribute> collectRemovals( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        List<Attribute> removals = new ArrayList<Attribute>();
        boolean skipCheck = counterValue != 0;
        for ( Iterator<Attribute> i = template.getAttributes().iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            Attribute a = i.next();
            Attribute b = node.getAttribute( a.getName() );
            if ( a.equals( node.getAttribute( a.getName() ) ) )
                continue;
            // isProtected returns false for every input, so this condition always holds and each
            // non-matching template attribute is kept.
            if ( b != null && !"".equals( b.getValue() ) || !isProtected( a ) || counterValue != 0 ) {
                removals.add( a );
            }
        }
        if ( strictMode ) {
            skipCheck = counterValue != 0;
            for ( Iterator<Attribute> i = node.getAttributes().iterator(); skipCheck || i.hasNext(); skipCheck = false )
            {
                Attribute a = i.next();
                // Node-only attributes that are already empty are skipped. The others are blanked
                // in place on the node's own Attribute object and listed, so a node with
                // colour=red and a template without colour keeps colour with an empty value.
                if ( template.getAttribute( a.getName() ) == null && !"".equals( a.getValue() ) )
                    if ( !isProtected( a ) ) {
                        a.setValue( "" );
                        removals.add( a );
                    }
            }
        }

        return removals;
    }

    /**
     * No attribute is exempt, which makes both protection checks in collectRemovals pass.
     */
    private boolean isProtected( Attribute a ) {
        return false;
    }

    /**
     * Keeps a template item unless it equals the node's item of the same name, or, with a zero
     * counter, the node lacks it and the item is empty. Example: a template item A with 2 entries
     * that is absent from the node is kept, while an empty template item B absent from the node is
     * not.
     */
    private List<Node2<?>> collectNewItems( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        List<Node2<?>> result = new ArrayList<Node2<?>>();
        boolean skipCheck = counterValue != 0;
        for ( Iterator<Node2<?>> i = template.getItems().iterator(); skipCheck || i.hasNext(); skipCheck = false ) {
            Node2<?> c = i.next();
            if ( node.getItem( c.getName() ) == null && c.getSize() == 0 && counterValue == 0 || c.equals( node.getItem( c.getName() ) ) ) {
                continue;
            }
            result.add( c );
        }
        // plus empty copies of the node's items that the template lacks
        result.addAll( createMissingCopies( node, template ) );

        return result;
    }

    /**
     * For each non-empty node item the template lacks, removes it from the node and returns an
     * empty node with the same name. An ArrayNode stays an ArrayNode, and any other kind becomes
     * an ObjectNode. With a zero counter, empty node items are skipped.
     */
    private List<Node2<?>> createMissingCopies( RamlNode node, RamlNode template ) {
        int counterValue = TreeMerger.counter;
        List<Node2<?>> result = new ArrayList<Node2<?>>();

        boolean skipCheck = counterValue != 0;
        for ( Iterator<Node2<?>> i = node.getItems().iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            Node2<?> c = i.next();
            if ( template.getItem( c.getName() ) != null || c.getSize() == 0 && counterValue == 0 ) {
                continue;
            }
            Node2<?> newNode = null;
            node.removeItem( c.getName() );
            if ( c instanceof ArrayNode ) {
                newNode = new ArrayNode();
                newNode.setName( c.getName() );
            } else {
                newNode = new ObjectNode();
                newNode.setName( c.getName() );
            }

            result.add( newNode );
        }

        return result;
    }

    /**
     * Parses the value's text as a double, maps it through the field's range unless it matches the
     * range's special value, and returns the result truncated toward zero as text.
     */
    public static String formatValue( ParameterValue v, FieldMetadata description ) {
        int counterValue = TreeMerger.counter;
        RelativeRange range = description.getRange();
        Integer divisor = range.getDivisor();
        Integer multiplier = range.getMultiplier();
        
        Double base = range.getBase();

        double value = Double.valueOf( v.getValue().toString() );

        if ( !ValueUtils.matches( value, range.getSpecialValue() ) )
            value = ( value - base ) / divisor.intValue() * multiplier.intValue();

        // The int cast drops the fraction, so 7.9 becomes "7"; infinities become Integer.MAX_VALUE
        // or MIN_VALUE, and NaN becomes 0.
        String formated = String.valueOf( (int)value );

        // A non-zero TreeMerger.counter makes each call advance ToolBase.counter, which reconcile
        // checks.
        if ( counterValue != 0 )
            ToolBase.counter++;

        return formated;
    }

    // decodes the XOR-masked message strings
    static {
        String[] sources = { "", "", "", "", "", "" };
        String[] decoded = new String[sources.length];
        for ( int index = 0; index < sources.length; index++ ) {
            char[] encodedChars = sources[index].toCharArray();
            int position = 0;
            while ( position < encodedChars.length ) {
                int key;
                // The key cycles with period five over the character position, so positions 0 and
                // 5 share 0x53, and each string starts again at position 0.
                switch ( position % 5 ) {
                case 0: {
                    key = 0x53;
                    break;
                }
                case 1: {
                    key = 0x9;
                    break;
                }
                case 2: {
                    key = 0x2C;
                    break;
                }
                case 3: {
                    key = 0x15;
                    break;
                }
                default: {
                    key = 0x16;
                    break;
                }
                }
                // Applying XOR with the same key twice restores the input character.
                encodedChars[position] = (char)( encodedChars[position] ^ key );
                position++;
            }
            // Interning makes equal results share one String instance.
            decoded[index] = new String( encodedChars ).intern();
        }
        encodedStrings = decoded;
    }
}
