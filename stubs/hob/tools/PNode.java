// Stand-in for HOB's hob.tools.PNode (HOB library, not available): a node of the
// startup settings tree with named children and a list of entries (name -> value).
package hob.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PNode {

	final Map<String, PNode> ds_children = new HashMap<>();
	final List<Map<String, String>> ds_entries = new ArrayList<>();

	/** returns the child node strp_name, or null if there is none */
	public PNode getNode(String strp_name) {
		return ds_children.get(strp_name);
	}
}
