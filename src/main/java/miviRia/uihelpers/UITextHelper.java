/*
 * Keeps TreeView items addressable by string id. A static map gives each TreeView its own
 * id-to-item map, and updates create, relabel, attach or detach items by id. Removing an id only
 * detaches its item, so the id stays listed by treeViewIDs and a later update reuses the same
 * item.
 */
package miviRia.uihelpers;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UITextHelper {
	private static final Logger log = LoggerFactory.getLogger(UITextHelper.class.getName());

	private static Map<TreeView<String>, Map<String, TreeItem<String>>> cachedTrees = new HashMap<>();

	public static TreeItem<String> updateTreeViewText(TreeView<String> tree, TreeItem<String> parent, String id, String newValue) {
		Map<String, TreeItem<String>> treeMap = cachedTrees.get(tree);
		if (treeMap == null)
			cachedTrees.put(tree, treeMap = new HashMap<>());
		return updateTreeViewText(treeMap, parent, id, newValue);
	}

	public static String[] treeViewIDs(TreeView<String> tree) {
		return cachedTrees.getOrDefault(tree, Map.of()).keySet().toArray(new String[0]);
	}
	

	public static void removeTreeViewText(TreeView<String> tree, String id) {
		// The first call has no parent and a null value, so it only looks the item up; the second
		// call detaches the item from its own parent. An unknown id gives null, and nothing
		// changes.
		TreeItem<String> item = updateTreeViewText(tree, null, id, null);
		if (item != null) {
			updateTreeViewText(tree, item.getParent(), id, null);
		}
	}

	private static boolean createOrUpdateTreeItem(Map<String, TreeItem<String>> cachedTreeItems,
			String key, String value) {
		TreeItem<String> leaf = null;
		if (!cachedTreeItems.containsKey(key)) {
			leaf = new TreeItem<String>(value);
			leaf.setExpanded(true);
			cachedTreeItems.put(key, leaf);
		}

		cachedTreeItems.get(key).setValue(value);
		// Returns true only when the key had no item yet; the value is set in both cases.
		return leaf != null;
	}

	private static TreeItem<String> updateTreeViewText(Map<String, TreeItem<String>> cachedTreeItems, TreeItem<String> parent, String key,
			String value) {
		if (value != null) {
			createOrUpdateTreeItem(cachedTreeItems, key, value);
		}
		
		TreeItem<String> item = cachedTreeItems.get(key);

		if (parent != null) {
			// An item that is its own parent would nest itself, so this is only logged and the
			// update still goes ahead.
			if (parent == item) {
				log.warn("Recursive visual tree item set. this is not allowed. if there's a stack overflow below this log message look here.");
			}
			// A null value means detach. A non-null value attaches the item only when it is
			// missing, so repeated updates with the same parent add no duplicates.
			if (value == null) {
				parent.getChildren().remove(item);
			} else if (!parent.getChildren().contains(item)) {
				parent.getChildren().add(item);
				item.setExpanded(true);
			}
		}

		return item;
	}
}
