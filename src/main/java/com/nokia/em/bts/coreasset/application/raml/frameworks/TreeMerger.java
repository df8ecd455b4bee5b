/*
 * Merges a right node tree into a left one in place and returns the left root. The roots are
 * compared, and their children are paired by id only when the roots' versions are equal. Each pair
 * goes through NodeReconciler.copyMissingLinks and then reconcile, unpaired left children are
 * reconciled against null, and unpaired right children are added to the left model. The public
 * static counter is shared with NodeReconciler and ToolBase and steers loops and branches in both
 * classes.
 */
package com.nokia.em.bts.coreasset.application.raml.frameworks;

import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public final class TreeMerger {
    /**
     * Written by NodeReconciler.reconcile when ToolBase.counter is non-zero, and read on entry by
     * most methods of both classes.
     */
    public static int counter;
    private static final String[] encodedStrings;

    private static final TreeMerger INSTANCE;
    /**
     * Handed to each NodeReconciler this class creates; nothing here changes it from true.
     */
    private boolean strictLinks = true;

    private TreeMerger() {
    }

    public static TreeMerger getInstance() { return INSTANCE; }

    /**
     * A null left logs an error and returns right as is. Otherwise the right model's data is added
     * to the left model before any comparison.
     */
    public RamlNode merge( RamlNode left, RamlNode right ) {
        int counterValue = counter;
        if ( left == null ) {
            Logger.getLogger( TreeMerger.class ).error( encodedStrings[6] );
            return right;
        }

        left.getModel().addData( right.getModel().getData() );

        boolean sameVersion = left.getVersion().equals( right.getVersion() );
        boolean sameId = left.getId().equals( right.getId() );

        // Roots count as the same node only with equal version and id; otherwise the left root is
        // reconciled against null, which clears its items and attributes.
        boolean sameNode = sameVersion && sameId;
        NodeReconciler reconciler = new NodeReconciler( strictLinks );
        reconciler.reconcile( left, sameNode ? right : null );

        // Snapshot of the left children taken before the child loop, and reused below to find
        // which right children already have a left partner.
        List<RamlNode> leftNodes = new ArrayList<RamlNode>( left.getChildren() );
        Iterator<RamlNode> leftIterator = leftNodes.iterator();
        // a non-zero counter makes the first element be taken without a hasNext() check
        boolean skipCheck = counterValue != 0;
        while( skipCheck || leftIterator.hasNext() ) {
            skipCheck = false;
            RamlNode leftChild = leftIterator.next();
            // With differing versions no child is paired, so each left child is cleared by
            // reconcile and every right child is attached below.
            RamlNode rightChild = sameVersion ? findMatch( right.getChildren(), leftChild ) : null;
            // Preserved fields from the left child must already be in the right child before
            // reconcile computes the difference.
            reconciler.copyMissingLinks( leftChild, rightChild );
            reconciler.reconcile( leftChild, rightChild );
        }

        Iterator<RamlNode> rightIterator = right.getChildren().iterator();
        skipCheck = counterValue != 0;
        while( skipCheck || rightIterator.hasNext() ) {
            skipCheck = false;
            RamlNode rightChild = rightIterator.next();

            RamlNode leftChild = sameVersion ? findMatch( leftNodes, rightChild ) : null;
            // The right child goes into the left model, not into left's children list.
            if ( leftChild == null )
                attach( left, rightChild );
        }

        // When the roots differ, the right root is added to the left model as well, and the left
        // root takes its version.
        if ( !sameNode ) {
            left.getModel().addNode( right );
            left.setVersion( right.getVersion() );
        }

        // Three fixed properties are set on the left model after each merge that has a left root;
        // the second holds the decimal text of a long constant.
        left.getModel().setProperty( encodedStrings[2], encodedStrings[4] );
        left.getModel().setProperty( encodedStrings[1], String.valueOf( 0xC0000000L ) );
        left.getModel().setProperty( encodedStrings[5], encodedStrings[7] );

        logTree( left, encodedStrings[3] );

        return left;
    }

    /**
     * Builds one debug line from the message, the root's name and the names of all nodes in its
     * model, run together without separators. A null tree gets a fixed suffix instead.
     */
    private void logTree( RamlNode tree, String message ) {
        int counterValue = counter;
        StringBuilder builder = new StringBuilder();
        builder.append( message );
        if ( tree != null ) {
            builder.append( tree.getName() );
            if ( tree.getModel() != null ) {
                boolean skipCheck = counterValue != 0;
                for ( Iterator<RamlNode> i = tree.getModel().getNodes().iterator(); skipCheck || i.hasNext(); skipCheck = false )
                    builder.append( i.next().getName() );
                if ( counterValue != 0 )
                    builder.append( encodedStrings[0] );
            }
        }
        else
            builder.append( encodedStrings[0] );
        Logger.getLogger( TreeMerger.class ).debug( builder.toString() );
    }

    private static void attach( RamlNode p, RamlNode node ) {
        p.getModel().addNode( node );
    }

    /**
     * Linear search for the first node whose id equals the given node's id, returning null when
     * none does. merge calls it once per child, so the cost grows with the product of both child
     * counts.
     */
    private static RamlNode findMatch( List<RamlNode> nodes, RamlNode node ) {
        int counterValue = counter;
        boolean skipCheck = counterValue != 0;
        for ( Iterator<RamlNode> i = nodes.iterator(); skipCheck || i.hasNext(); skipCheck = false )
        {
            RamlNode item = i.next();
            if ( item.getId().equals( node.getId() ) )
                return item;
        }
        return null;
    }

    // decodes the XOR-masked message strings
    static {
        String[] sources = { "", "", "", "", "", "", "", "" };
        String[] decoded = new String[sources.length];
        for ( int index = 0; index < sources.length; index++ ) {
            char[] encodedChars = sources[index].toCharArray();
            int position = 0;
            while ( position < encodedChars.length ) {
                int key;
                // The same five-position key cycle as in NodeReconciler, with different key
                // values.
                switch ( position % 5 ) {
                case 0: {
                    key = 0x77;
                    break;
                }
                case 1: {
                    key = 0x38;
                    break;
                }
                case 2: {
                    key = 0x51;
                    break;
                }
                case 3: {
                    key = 0x49;
                    break;
                }
                default: {
                    key = 0x2C;
                    break;
                }
                }
                encodedChars[position] = (char)( encodedChars[position] ^ key );
                position++;
            }
            decoded[index] = new String( encodedChars ).intern();
        }
        encodedStrings = decoded;
        // Created after the strings are filled, so getInstance returns this one instance once
        // class initialization has finished.
        INSTANCE = new TreeMerger();
    }
}
