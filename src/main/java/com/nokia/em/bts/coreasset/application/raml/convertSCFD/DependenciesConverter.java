/*
 * Applies rule-driven edits to the RAML tree held in the inherited root. Each public method calls
 * cursor.skip(), reads its arguments with cursor.next(), and hands the rule to reportInvalid if a
 * required argument is null. It then finds nodes by id or path and adds, removes, changes, moves
 * or converts attributes, list items and objects. The unique-value rule first gathers integers
 * already used in the scopes it names into one set, then takes new values from a numeric range
 * through RamlNameUtil.allocateIndex. Scope words are matched against entries of lookupTable,
 * which the static initializer fills when the class loads.
 */
package com.nokia.em.bts.coreasset.application.raml.convertSCFD;

import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.poseidon.frameworks.raml.Node2;
import com.nokia.em.poseidon.frameworks.raml.ObjectNode;
import com.nokia.em.poseidon.frameworks.raml.ArrayNode;
import com.nokia.em.poseidon.frameworks.raml.ObjectItem;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.Attribute;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Every rule method works in place on the inherited root and returns nothing, so a rule's effect
 * shows only in the tree afterwards.
 */
public class DependenciesConverter extends Converter {
    /**
     * Eighteen strings built by the static initializer; the unique-value rule picks branches by
     * comparing its scope arguments with fixed slots here, so reordering the table changes which
     * branch a scope selects.
     */
    private static final String[] lookupTable;
    /**
     * Set from the first value the static initializer produces, before any table slot is filled.
     */
    public static final String LOOKUP_KEY_ONE;
    /**
     * Set from the third value the static initializer produces.
     */
    public static final String LOOKUP_KEY_TWO;
    /**
     * Set from the second value the static initializer produces.
     */
    public static final String LOOKUP_KEY_THREE;
    
    public DependenciesConverter(RamlNode node) {
        super(node);
    }
    
    /**
     * Adds targetParamName with targetParamValue, through RamlNameUtil.addValueIfAbsent, to each
     * node found for id whose searchParamName equals searchParamValue. For example, with arguments
     * cell, mode, on, power, 10, each cell node with mode=on is passed on with power and 10.
     */
    public void dependence_add_param(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetParamName = cursor.next();
        String targetParamValue = cursor.next();
        // All five arguments are required; if any is missing the rule is reported and the tree
        // stays untouched.
        if (id == null || searchParamName == null || searchParamValue == null || targetParamName == null || targetParamValue == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            Attribute attribute = node.getAttribute(searchParamName);
            // The match is exact and case-sensitive through String.equals, and nodes without the
            // search attribute are skipped.
            if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                RamlNameUtil.addValueIfAbsent(node, targetParamName, targetParamValue);
            }
        }
    }
    
    /**
     * Removes targetParamName from each node found for id whose searchParamName equals
     * searchParamValue; unlike the add rule it takes no value, so it reads only four arguments.
     */
    public void dependence_del_param(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetParamName = cursor.next();
        if (id == null || searchParamName == null || searchParamValue == null || targetParamName == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            Attribute attribute = node.getAttribute(searchParamName);
            if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                node.removeAttribute(targetParamName);
            }
        }
    }
    
    /**
     * Overwrites the value of targetParamName on each matching node, but only where that attribute
     * already exists; this rule never creates it.
     */
    public void dependence_mod_param(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetParamName = cursor.next();
        String targetParamValue = cursor.next();
        if (id == null || searchParamName == null || searchParamValue == null || targetParamName == null || targetParamValue == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            Attribute attribute = node.getAttribute(searchParamName);
            if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                Attribute targetAttribute = node.getAttribute(targetParamName);
                // A matching node lacking the target attribute is left as it is.
                if (targetAttribute != null) {
                    targetAttribute.setValue(targetParamValue);
                }
            }
        }
    }
    
    /**
     * Looks for the first node found for id whose listParamName child holds
     * searchParamName=searchParamValue. On that hit it creates an empty ObjectNode named
     * newListName under every node returned for the targetListName path, then stops.
     */
    public void dependence_add_param_add_list(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String listParamName = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetListName = cursor.next();
        String newListName = cursor.next();
        if (id == null || listParamName == null || searchParamName == null || searchParamValue == null || targetListName == null || newListName == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            if (RamlNameUtil.hasAttributeValue(node.getNode(listParamName), searchParamName, searchParamValue)) {
                // Targets come from root by path, not from the matched node, so where the new
                // lists go does not depend on which node matched.
                Iterator targets = RamlNameUtil.getChildren(root, targetListName).iterator();
                while (targets.hasNext()) {
                    RamlNode target = (RamlNode) targets.next();
                    ObjectNode objectNode = new ObjectNode();
                    objectNode.setName(newListName);
                    // The child is added to the target and its parent link is then set to point
                    // back, so both directions are set here.
                    target.addChild(objectNode);
                    objectNode.setParent(target);
                }
                // only the first matching node triggers the list creation
                return;
            }
        }
    }
    
    /**
     * For every node under path id that has an ObjectNode named listParamName, each item whose
     * searchParamName equals searchParamValue gives up its targetParamName attribute. That
     * attribute is renamed to newTargetName and added to every node under targetPath.
     */
    public void dependence_list_move_param(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String listParamName = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetParamName = cursor.next();
        String targetPath = cursor.next();
        String newTargetName = cursor.next();
        if (id == null || listParamName == null || searchParamName == null || searchParamValue == null || targetParamName == null
                || targetPath == null || newTargetName == null) {
            reportInvalid(cursor);
            return;
        }
        Iterator nodes = RamlNameUtil.getChildren(root, id).iterator();
        while (nodes.hasNext()) {
            RamlNode context = (RamlNode) nodes.next();
            // Nodes whose listParamName child is missing or is not an ObjectNode are passed over.
            if (context.getNode(listParamName) instanceof ObjectNode) {
                Iterator items = ((ObjectNode) context.getNode(listParamName)).getObjectItems().iterator();
                while (items.hasNext()) {
                    ObjectItem objectItem = (ObjectItem) items.next();
                    Attribute attribute = objectItem.getAttribute(searchParamName);
                    if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                        Attribute movedAttribute = objectItem.getAttribute(targetParamName);
                        // Items that match the search but lack the attribute to move are skipped.
                        if (movedAttribute == null) {
                            continue;
                        }
                        objectItem.removeAttribute(targetParamName);
                        movedAttribute.setName(newTargetName);
                        // Targets are looked up again for each moved attribute; if targetPath
                        // yields no nodes, the attribute is removed from the item and added
                        // nowhere.
                        Iterator targets = RamlNameUtil.getChildren(root, targetPath).iterator();
                        while (targets.hasNext()) {
                            RamlNode ramlNode = (RamlNode) targets.next();
                            ramlNode.addAttribute(movedAttribute);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Moves each item of the listParamName list under the id nodes whose searchParamName equals
     * searchParamValue. The item goes into the ObjectNode named targetNodeName under each node of
     * the targetListName path.
     */
    public void dependence_move_list_item(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String listParamName = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetListName = cursor.next();
        String targetNodeName = cursor.next();
        if (id == null || listParamName == null || searchParamName == null || searchParamValue == null
                || targetListName == null || targetNodeName == null) {
            reportInvalid(cursor);
            return;
        }
        // Both node lists are fetched once before any item moves, so nodes changed during the loop
        // do not change which nodes are visited.
        List<RamlNode> targetNodes = RamlNameUtil.getChildren(root, id);
        List<RamlNode> targetListNodes = RamlNameUtil.getChildren(root, targetListName);
        for (RamlNode node : targetNodes) {
            Node2 rootNode = node.getNode(listParamName);
            if (rootNode instanceof ObjectNode) {
                ObjectNode targetRootNode = (ObjectNode) rootNode;
                for (ObjectItem objectItem : targetRootNode.getItems()) {
                    Attribute attribute = objectItem.getAttribute(searchParamName);
                    if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                        for (RamlNode listNode : targetListNodes) {
                            Node2 targetListNode = listNode.getNode(targetNodeName);
                            // Only ObjectNode targets take the item; a missing or non-object
                            // target leaves the item in its source list.
                            if (targetListNode != null && targetListNode instanceof ObjectNode) {
                                // With several qualifying target nodes, the removal is repeated
                                // and the item is added to each of them in turn.
                                targetRootNode.removeItem(objectItem);
                                ((ObjectNode) targetListNode).addItem(objectItem);
                            }
                        }
                    }
                }
            }
        }
    }

    
    /**
     * On the first node found for id whose searchParamName equals searchParamValue, creates a
     * RamlNode for each name that RamlNameUtil.listCandidateNames yields for targetObjectName.
     * Each node is placed under the base path from getBaseName, and the rule then stops.
     */
    public void dependence_add_obj(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String searchParamName = cursor.next();
        String searchParamValue = cursor.next();
        String targetObjectName = cursor.next();
        if (id == null || searchParamName == null || searchParamValue == null || targetObjectName == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            Attribute attribute = node.getAttribute(searchParamName);
            if (attribute != null && attribute.getValue().equals(searchParamValue)) {
                String targetPath = RamlNameUtil.getBaseName(targetObjectName);
                for (String name : RamlNameUtil.listCandidateNames(root, targetObjectName)) {
                    // A candidate that fails isValidIdentifier is replaced by the name makeName
                    // builds for the target path.
                    if (!RamlNameUtil.isValidIdentifier(name)) {
                        name = RamlNameUtil.makeName(root, targetPath, name);
                    }
                    // A name that findChildNamed already resolves under targetPath is not created
                    // again, so repeating the rule adds no node when the lookup succeeds.
                    if (RamlNameUtil.findChildNamed(root, name, targetPath) == null) {
                        RamlNode newNode = new RamlNode(name, targetPath, null);
                        // New nodes are appended to root's child list, not under the node that
                        // matched.
                        root.getChildList().addNode(newNode);
                    }
                }
                // only the first matching node triggers the object creation
                return;
            }
        }
    }
    
    /**
     * Adds newParamName=newParamValue to each item of the listName ObjectNode under nodes found
     * for id, where both search attributes of the item hold their given values.
     */
    public void dependence_mod_list_param(ParamCursor cursor) {
        cursor.skip();
        String id = cursor.next();
        String listName = cursor.next();
        String searchParamName0 = cursor.next();
        String searchParamValue0 = cursor.next();
        String searchParamName1 = cursor.next();
        String searchParamValue1 = cursor.next();
        String newParamName = cursor.next();
        String newParamValue = cursor.next();
        if (id == null || listName == null || searchParamName0 == null || searchParamValue0 == null || searchParamName1 == null ||
                searchParamValue1 == null || newParamName == null || newParamValue == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            if (node.getNode(listName) instanceof ObjectNode) {
                for (ObjectItem objectItem : ((ObjectNode) node.getNode(listName)).getItems()) {
                    Attribute objectItemAttr0 = objectItem.getAttribute(searchParamName0);
                    Attribute objectItemAttr1 = objectItem.getAttribute(searchParamName1);
                    // The given values sit on the left of equals, so an attribute whose value is
                    // null simply fails the match.
                    if (objectItemAttr0 != null && objectItemAttr1 != null && searchParamValue0.equals(objectItemAttr0.getValue()) &&
                            searchParamValue1.equals(objectItemAttr1.getValue())) {
                        // A new Attribute is added whether or not the item already has one named
                        // newParamName.
                        objectItem.addAttribute(new Attribute(newParamName, newParamValue));
                    }
                }
            }
        }
    }
    
    /**
     * For each node found for id whose arrayName child is an ArrayNode, wraps every array element
     * in its own ObjectItem, renames it to targetName and gathers the items in an ObjectNode named
     * listName. For example, an array with elements a and b and targetName port becomes a list of
     * two items, each holding one port attribute.
     */
    public void array_to_list(ParamCursor cursor){
        cursor.skip();
        String id = cursor.next();
        String arrayName = cursor.next();
        String listName = cursor.next();
        String targetName = cursor.next();
        if (id == null || arrayName == null || listName == null || targetName == null) {
            reportInvalid(cursor);
            return;
        }
        for (RamlNode node : root.findNodes(id)) {
            Node2 nodeArray = node.getNode(arrayName);
            Node2 nodeList = node.getNode(listName);

            if (nodeArray != null && nodeArray instanceof ArrayNode) {
                // A new list is built when none exists, or when listName resolves to the array
                // itself, so the items are never put back into the array being replaced.
                if (nodeList == null || nodeArray == nodeList) {
                    nodeList = new ObjectNode();
                    nodeList.setName(listName);
                }
                // An existing listName child that is not an ObjectNode stops the conversion and
                // leaves the array in place.
                if (nodeList instanceof ObjectNode) {
                    ObjectNode nodeObj = (ObjectNode) nodeList;

                    Iterator attributes = ((ArrayNode)nodeArray).getItems().iterator();
                    while(attributes.hasNext()) {
                        Attribute attribute = (Attribute)attributes.next();
                        // Each element is renamed in place before it is wrapped, so the moved
                        // Attribute carries targetName.
                        attribute.setName(targetName);
                        ObjectItem item = new ObjectItem();
                        item.addAttribute(attribute);
                        nodeObj.addItem(item);
                    }
                    // The array is removed by name before the list is added, so a newly built list
                    // takes its place in the node.
                    node.removeNode(arrayName);
                    node.addChild(nodeList);
                }
            }
        }
    }
    
    /**
     * How the arguments are laid out depends on scope. Zero, one or three parameter names follow
     * the id, then come the range bounds, the extra scope, the extra list name, and up to three
     * extra names chosen by the extra scope.
     */
    public void dependence_add_param_with_unique_value(ParamCursor cursor) {
        cursor.skip();
        String scope = cursor.next();
        String id = cursor.next();
        String searchParamName0 = null;
        String searchParamName1 = null;
        String searchParamName2 = null;
        // Which lookupTable slot equals scope decides how many names are read; if scope matches
        // none of the three, no names are read and the next argument becomes rangeFrom.
        if (lookupTable[3].equals(scope)){
            searchParamName0 = cursor.next();
        } else if (lookupTable[11].equals(scope)) {
            searchParamName1 = cursor.next();
        } else if (lookupTable[1].equals(scope)) {
            // In the three-name layout the two list-path names come first and the attribute name
            // last; collectValues and addUniqueValues later use the same roles.
            searchParamName1 = cursor.next();
            searchParamName2 = cursor.next();
            searchParamName0 = cursor.next();
        }
        String rangeFrom = cursor.next();
        String rangeTo = cursor.next();
        String extraScope = cursor.next();

        String extraListName = cursor.next();
        String extraParamName0 = null;
        String extraParamName1 = null;
        String extraParamName2 = null;
        if (lookupTable[8].equals(extraScope)) {
            extraParamName0 = cursor.next();
        } else if (lookupTable[2].equals(extraScope)) {
            extraParamName1 = cursor.next();
            extraParamName2 = cursor.next();
        } else if (lookupTable[5].equals(extraScope)) {
            extraParamName1 = cursor.next();
            extraParamName2 = cursor.next();
            extraParamName0 = cursor.next();
        }

        // Checks run only after every read, so the cursor has taken all arguments of the rule
        // before reportInvalid sees it.
        if (scope == null || id == null || rangeFrom == null
                || rangeTo == null) {
            reportInvalid(cursor);
            return;
        }
        // Each scope, matched against another slot of lookupTable, must have the names its layout
        // needs.
        if (lookupTable[10].equals(scope) && searchParamName0 == null) {
            reportInvalid(cursor);
            return;
        }
        if (lookupTable[4].equals(scope) && searchParamName1 == null) {
            reportInvalid(cursor);
            return;
        }
        if (lookupTable[9].equals(scope) && (searchParamName1 == null || searchParamName2 == null || searchParamName0 == null)) {
            reportInvalid(cursor);
            return;
        }

        // The extra scope is checked the same way; extraListName is never required, and when it is
        // null collectValues searches an empty list and adds nothing.
        if (lookupTable[6].equals(extraScope) && extraParamName0 == null) {
            reportInvalid(cursor);
            return;
        }
        if (lookupTable[0].equals(extraScope) && (extraParamName1 == null || extraParamName2 == null)) {
            reportInvalid(cursor);
            return;
        }
        if (lookupTable[7].equals(extraScope) && (extraParamName1 == null || extraParamName2 == null || extraParamName0 == null)) {
            reportInvalid(cursor);
            return;
        }

        // One set is shared: values found in the extra scope and in the target scope both count as
        // taken, so allocation has to keep clear of both.
        Set<Integer> usedValues = new HashSet<>();
        collectValues(extraScope, extraListName, extraParamName0, extraParamName1, extraParamName2, usedValues);
        collectValues(scope, id, searchParamName0, searchParamName1, searchParamName2, usedValues);
        // Targets are the children of the id path, which is the same path used to collect the
        // scope's own values.
        List<RamlNode> targetNodes = RamlNameUtil.getChildren(root, id);
        addUniqueValues(scope, searchParamName0, searchParamName1, searchParamName2, rangeFrom, rangeTo, usedValues, targetNodes);

        // When the shared Converter.flag is set, each run that passes validation increments the
        // global ToolBase.counter; rejected rules return earlier and are not counted.
        if (Converter.flag) {
            ToolBase.counter++;
        }
    }

    /**
     * Adds to usedValues the integers found under the nodes of searchListName. The scope picks one
     * of three shapes: a plain attribute on each node, values reached through two names, or an
     * attribute inside items of a nested list. A scope matching none of them adds nothing.
     */
    private void collectValues(String scope, String searchListName, String searchParamName0, String searchParamName1, String searchParamName2, Set<Integer> usedValues) {
        List<RamlNode> searchPathNodes = new ArrayList<>();
        // A null list name keeps the search list empty, so nothing is collected for that scope.
        if (searchListName != null) {
            searchPathNodes = RamlNameUtil.getChildren(root, searchListName);
        }
        if (lookupTable[14].equals(scope)) {
            usedValues.addAll(collectAttributeIds(searchPathNodes, searchParamName0));
            return;
        }
        if (lookupTable[13].equals(scope)) {
            usedValues.addAll(collectItemIds(searchPathNodes, searchParamName1, searchParamName2));
            return;
        }
        if (lookupTable[12].equals(scope)) {
            usedValues.addAll(collectNestedIds(searchPathNodes, searchParamName1, searchParamName2, searchParamName0));
        }
    }

    /**
     * Gives allocated values to targetNodes in one of three shapes picked by scope, each drawing
     * from the same usedValues set and range.
     */
    private void addUniqueValues(String scope, String paramName0, String paramName1, String paramName2, String rangeFrom, String rangeTo, Set<Integer> usedValues, List<RamlNode> targetNodes) {
        if (lookupTable[17].equals(scope)) {
            // Only nodes lacking paramName0 get a value, so existing values stay and a rerun adds
            // nothing to nodes already filled.
            targetNodes.stream()
                    .filter(node -> node.getAttribute(paramName0) == null)
                    .forEach(node -> node
                            .addAttribute(createUniqueAttribute(paramName0, rangeFrom, rangeTo, usedValues)));
            return;
        }
        if (lookupTable[15].equals(scope)) {

            // Each node with a paramName1 child gets one more allocated attribute on its composite
            // node every time the rule runs, because no existing value is checked in this branch.
            targetNodes.stream()
                    .filter(node -> node.getNode(paramName1) != null)
                    .forEach(node -> {
                        RamlNameUtil.ensureListNode(paramName1, node);
                        RamlNameUtil.getCompositeNode(node, paramName1)
                                    .addAttribute(createUniqueAttribute("", rangeFrom, rangeTo, usedValues));

                    });
            return;
        }
        if (lookupTable[16].equals(scope)) {
            // Only nodes with a paramName1 list are visited, and inside them only items under
            // paramName2 that lack paramName0 get a value.
            targetNodes.stream()
                    .filter(node -> RamlNameUtil.getListNode(node, paramName1) != null)
                    .forEach(node -> RamlNameUtil.getItems(node, paramName1, paramName2).stream()
                            .filter(item -> item.getAttribute(paramName0) == null)
                            .forEach(item -> item
                                    .addAttribute(createUniqueAttribute(paramName0, rangeFrom, rangeTo, usedValues))));
        }
    }

    /**
     * Reads one attribute per node; nodes without it add nothing.
     */
    private Set<Integer> collectAttributeIds(List<RamlNode> nodes, String searchParamName) {
        return toIdSet(nodes.stream().map(node -> node.getAttribute(searchParamName)));
    }

    /**
     * Flattens the attributes that RamlNameUtil.getValues returns for each node under the two
     * names into one stream.
     */
    private Set<Integer> collectItemIds(List<RamlNode> nodes, String searchParamName0, String searchParamName1) {
        return toIdSet(nodes.stream()
                            .flatMap(node -> RamlNameUtil.getValues(node, searchParamName0, searchParamName1).stream()));
    }

    /**
     * Reaches items through the two list names and reads searchAttributeName from each item.
     */
    private Set<Integer> collectNestedIds(List<RamlNode> nodes, String searchParamName0, String searchParamName1, String searchAttributeName) {
        return toIdSet(nodes.stream()
                            .flatMap(node -> RamlNameUtil.getItems(node, searchParamName0, searchParamName1).stream())
                            .map(item -> item.getAttribute(searchAttributeName)));
    }

    /**
     * Drops null attributes, converts the rest with getIntValue and collects them into a Set, so
     * duplicates collapse; for example 3, 3, 7 and one null yield {3, 7}.
     */
    private Set<Integer> toIdSet(Stream<Attribute> attributes) {
        return attributes
                .filter(attribute -> attribute != null)
                .mapToInt(Attribute::getIntValue)
                .boxed()
                .collect(Collectors.toSet());
    }

    /**
     * The bounds are parsed on every call, so a non-numeric bound throws NumberFormatException at
     * the first node needing a value, after nothing or only earlier nodes have been changed in
     * that branch.
     */
    private Attribute createUniqueAttribute(String targetParamName, String rangeFrom,
                                         String rangeTo, Set<Integer> usedValues) {
        int from = Integer.parseInt(rangeFrom);
        int to = Integer.parseInt(rangeTo);
        // The same usedValues instance passes to allocateIndex for every node of one rule run.
        int value = RamlNameUtil.allocateIndex(usedValues, from, to);
        return new Attribute(targetParamName, value);
    }

    // decodes the string table and the public keys
    static {
        // Eighteen slots, matching the highest index, 17, that the unique-value methods read.
        String[] table = new String[18];
        String[] target = table;
        int index = 0;
        String str = "";
        // Starting in state 17 makes the three key values come out before any table slot.
        int state = 17;
        String keyOne = null;
        String keyTwo = null;
        String keyThree = null;
        // Each pass of the outer loop turns str into one value and then, by state, stores it and
        // chooses the next state.
        decode:
        while (true) {
            // The state is copied before the inner loops so the store step uses the state this
            // value was begun with.
            int current = state;
            char[] chars = str.toCharArray();
            int charsLen = chars.length;
            int j = 0;
            int remaining = charsLen;
            char[] buffer = chars;
            int ready;
            // A one-character input starts with the transform step; any other length starts with
            // the completeness check.
            if (charsLen == 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            // The inner loop alternates between transforming one character and checking whether
            // every character is done.
            while (true) {
                if (ready == 0) {
                    char[] work = buffer;
                    int at = j;
                    while (true) {
                        char c = work[at];
                        int c0;
                        // Each character is combined by XOR with one of five fixed values picked
                        // by the position counter modulo 5, so the pattern repeats every five
                        // characters.
                        switch (j % 5) {
                            case 0:
                                c0 = 43;
                                break;
                            case 1:
                                c0 = 107;
                                break;
                            case 2:
                                c0 = 83;
                                break;
                            case 3:
                                c0 = 78;
                                break;
                            default:
                                c0 = 43;
                                break;
                        }
                        work[at] = (char) (c ^ c0);
                        j++;
                        // After one character the loop is left whenever remaining is nonzero,
                        // going back to the completeness check.
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        at = remaining;
                    }
                    ready = 1;
                    continue;
                }
                // Once j reaches the length, the buffer becomes an interned String and the state
                // saved in current decides where it goes.
                if (remaining <= j) {
                    String value = new String(buffer).intern();
                    // States 17, 18 and 19 fill keyOne, keyThree and keyTwo in that order. State
                    // 19 moves to -1, whose default branch stores slot 0. States 0 to 15 each
                    // store the slot set one step earlier and move the index up by one.
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            str = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = table;
                            index = 3;
                            str = "";
                            state = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = table;
                            index = 4;
                            str = "";
                            state = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = table;
                            index = 5;
                            str = "";
                            state = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = table;
                            index = 6;
                            str = "";
                            state = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = table;
                            index = 7;
                            str = "";
                            state = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = table;
                            index = 8;
                            str = "";
                            state = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            target = table;
                            index = 9;
                            str = "";
                            state = 8;
                            continue decode;
                        case 8:
                            target[index] = value;
                            target = table;
                            index = 10;
                            str = "";
                            state = 9;
                            continue decode;
                        case 9:
                            target[index] = value;
                            target = table;
                            index = 11;
                            str = "";
                            state = 10;
                            continue decode;
                        case 10:
                            target[index] = value;
                            target = table;
                            index = 12;
                            str = "";
                            state = 11;
                            continue decode;
                        case 11:
                            target[index] = value;
                            target = table;
                            index = 13;
                            str = "";
                            state = 12;
                            continue decode;
                        case 12:
                            target[index] = value;
                            target = table;
                            index = 14;
                            str = "";
                            state = 13;
                            continue decode;
                        case 13:
                            target[index] = value;
                            target = table;
                            index = 15;
                            str = "";
                            state = 14;
                            continue decode;
                        case 14:
                            target[index] = value;
                            target = table;
                            index = 16;
                            str = "";
                            state = 15;
                            continue decode;
                        case 15:
                            target[index] = value;
                            target = table;
                            index = 17;
                            str = "";
                            state = 16;
                            continue decode;
                        // State 16 stores slot 17, the last one, and leaves the outer loop.
                        case 16:
                            target[index] = value;
                            break decode;
                        case 17:
                            keyOne = value;
                            str = "";
                            state = 18;
                            continue decode;
                        case 18:
                            keyThree = value;
                            str = "";
                            state = 19;
                            continue decode;
                        case 19:
                            keyTwo = value;
                            str = "";
                            state = -1;
                            continue decode;
                        // Reached only through state -1, this stores slot 0 and starts the run
                        // that fills slots 1 to 17.
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            str = "";
                            state = 0;
                            continue decode;
                    }
                }
                // Schedules the transform of the next character before the next check.
                ready = 0;
            }
        }
        // The static finals are assigned only after the loop, once all twenty-one values exist.
        lookupTable = table;
        LOOKUP_KEY_ONE = keyOne;
        LOOKUP_KEY_TWO = keyTwo;
        LOOKUP_KEY_THREE = keyThree;
    }
}
