package com.nokia.em.bts.coreasset.application.sfp.parser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Resolves the parsed SFPs and measurement links into the entries.
 */
public final class ParserHelper {

	/**
	 * Only static helpers; no instances.
	 */
	private ParserHelper() {
	}

	/**
	 * Puts the parsed SFPs at the ends of the entries that name them by id, keeping the measurements the ends
	 * had, and attaches each link to the SFPs its id names (the link id up to its suffix); attached links leave
	 * the list, the others wait there for their SFP. An entry whose two SFPs were both removed counts as removed.
	 * 
	 * @param parser
	 *            the parser, which knows the suffix of the link ids
	 * @param entries
	 *            the entries
	 * @param nodes
	 *            the parsed SFPs
	 * @param connections
	 *            the parsed links
	 */
	public static void resolve(NodeParser parser, List<EntryPair> entries, List<Identifiable> nodes,
			List<Connection> connections) {
		// Every parsed node must be an Endpoint, or the cast throws; a later node with the same id
		// replaces an earlier one.
		Map<String, Endpoint> nodesById = new HashMap<>();
		for (Identifiable node : nodes) {
			nodesById.put(node.getId(), (Endpoint) node);
		}
		for (EntryPair pair : entries) {
			// Every entry must be a ProductEntry, since its ends are replaced here.
			ProductEntry entry = (ProductEntry) pair;
			entry.setFirstNode(resolveNode(entry.getFirstNode(), nodesById));
			entry.setSecondNode(resolveNode(entry.getSecondNode(), nodesById));
			// Only sets the flag; an entry already marked removed stays removed.
			if (entry.getFirstNode().isDeleted() && entry.getSecondNode().isDeleted()) {
				entry.setDeleted(true);
			}
		}
		// The iterator lets attached links leave the caller's list while it is walked.
		Iterator<Connection> iterator = connections.iterator();
		while (iterator.hasNext()) {
			Connection connection = iterator.next();
			String nodeId = nodeId(parser, connection.getId());
			boolean attached = false;
			// No break: a link whose SFP is an end of several entries is attached to each of them.
			for (EntryPair entry : entries) {
				attached |= attach((Endpoint) entry.getFirstNode(), nodeId, connection);
				attached |= attach((Endpoint) entry.getSecondNode(), nodeId, connection);
			}
			if (attached) {
				iterator.remove();
			}
		}
	}

	private static Endpoint resolveNode(Endpoint end, Map<String, Endpoint> nodesById) {
		Endpoint parsed = nodesById.get(end.getId());
		// An end with no parsed SFP, or one that already is the parsed SFP, is kept as it is.
		if (parsed == null || parsed == end) {
			return end;
		}
		// Old measurements fill only the categories the new data left empty, so newer data always
		// wins.
		for (Connection connection : end.getConnections()) {
			if (parsed.getConnection(connection.getCategory()) == null) {
				parsed.setConnection(connection.getCategory(), connection);
			}
		}
		return parsed;
	}

	/** The SFP id of a link id; a link id without the suffix is the SFP id itself. */
	private static String nodeId(NodeParser parser, String linkId) {
		// A link id too short for the suffix makes trimSuffix throw; the whole id then counts as
		// the SFP id.
		try {
			return parser.trimSuffix(linkId);
		} catch (StringIndexOutOfBoundsException e) {
			return linkId;
		}
	}

	private static boolean attach(Endpoint end, String nodeId, Connection connection) {
		if (!end.getId().equals(nodeId)) {
			return false;
		}
		// Replaces any link of the same category the end already had.
		end.setConnection(connection.getCategory(), connection);
		return true;
	}
}
