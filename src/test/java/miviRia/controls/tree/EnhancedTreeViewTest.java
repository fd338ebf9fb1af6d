/*
 * Checks the tree version of the same tracking through a PreviewTreeView that holds an
 * EnhancedTreeView. It checks that scrolling moves the top, bottom and fully visible items and the
 * cell found for each tree item. It also checks that the default cells are tracked and come back
 * when a custom cell factory is cleared. The tree items are built before any control holds them.
 * After that, control work runs inside onFx, with waitFor between steps so layout can finish.
 */
package miviRia.controls.tree;

import static miviRia.FxToolkit.onFx;
import static miviRia.FxToolkit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Scene;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class EnhancedTreeViewTest {

	@Test
	void aPreviewTreeShowsItsTreeAndTheVisibleItemsFollowScrolling() throws Exception {
		TreeItem<String> root = new TreeItem<>("root");
		root.setExpanded(true);
		for (int i = 0; i < 60; i++) {
			root.getChildren().add(new TreeItem<>("node " + i));
		}
		PreviewTreeView<String> preview = onFx(() -> {
			PreviewTreeView<String> p = new PreviewTreeView<>(root);
			p.setCellFactory(view -> new TreeCell<>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : item);
				}
			});
			Stage stage = new Stage();
			stage.setScene(new Scene(p, 300, 240));
			stage.show();
			return p;
		});
		// The inner tree is read straight from the preview's field, and its scene-graph parent
		// must be the preview itself.
		EnhancedTreeView<String> tree = preview.internalTreeView;
		assertSame(preview, tree.getParent());
		// Before any scrolling, the expanded root is row 0 and so is the top item.
		waitFor(() -> root == preview.getTopVisibleItemProperty().get());
		onFx(() -> {
			preview.scrollTo(30);
			return null;
		});
		TreeItem<String> node29 = root.getChildren().get(29);
		// Rows count the root as row 0, so scrolling to row 30 brings the child at index 29 to the
		// top.
		waitFor(() -> node29 == preview.getTopVisibleItemProperty().get());
		onFx(() -> {
			assertEquals(node29, tree.getTopFullyVisibleItemProperty().get());
			int bottom = preview.getRow(preview.getBottomVisibleItemProperty().get());
			int bottomFull = preview.getRow(tree.getBottomFullyVisibleItemProperty().get());
			// The last fully visible row is either the bottom row or the one above it, because the
			// bottom row may be cut off by the viewport.
			assertTrue(bottomFull <= bottom && bottomFull >= bottom - 1 && bottom > 35, "bottom " + bottom);
			assertTrue(preview.getVisibleItemsProperty().containsKey(node29));
			// The root has scrolled out of view, so it must no longer be among the visible items.
			assertFalse(preview.getVisibleItemsProperty().containsKey(root));
			assertEquals(node29, preview.getCell(node29).getTreeItem());
			return null;
		});
	}

	@Test
	void theDefaultCellsAreFollowedAndComeBackWhenTheFactoryIsCleared() throws Exception {
		TreeItem<String> root = new TreeItem<>("root");
		root.setExpanded(true);
		root.getChildren().add(new TreeItem<>("leaf"));
		EnhancedTreeView<String> tree = onFx(() -> {
			EnhancedTreeView<String> t = new EnhancedTreeView<>(root);
			Stage stage = new Stage();
			stage.setScene(new Scene(t, 200, 100));
			stage.show();
			return t;
		});
		waitFor(() -> root == tree.getTopVisibleItemProperty().get());
		onFx(() -> {
			// With no factory set, the default cell shows the item's value as its text.
			assertEquals("leaf", tree.getCell(root.getChildren().get(0)).getText());
			tree.setCellFactory(view -> new TreeCell<>());
			// A custom factory is set and then cleared, so the next call must again give a cell
			// that shows the value.
			tree.setCellFactory(null);
			TreeCell<String> plain = tree.getCellFactory().call(tree);
			plain.updateTreeView(tree);
			// Index 1 is the leaf, the first row below the root.
			plain.updateIndex(1);
			assertEquals("leaf", plain.getText());
			return null;
		});
	}
}
