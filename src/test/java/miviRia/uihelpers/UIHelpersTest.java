/*
 * Checks several small JavaFX helpers. UITextHelper keeps tree items keyed by an id under a chosen
 * parent. FXHelper sets min, pref and max sizes, and takes invisible regions out of their pane and
 * later puts them back. ResizableCanvas follows its parent's size. The toolkit is started once
 * before all tests; only the canvas test also runs its work on the FX thread through onFx.
 */
package miviRia.uihelpers;

import static miviRia.FxToolkit.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import miviRia.FxToolkit;
import miviRia.controls.canvas.ResizableCanvas;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UIHelpersTest {

	@BeforeAll
	static void toolkit() {
		FxToolkit.start();
	}

	@Test
	void treeTextIsCreatedUpdatedAndTakenFromItsParent() {
		TreeView<String> tree = new TreeView<>(new TreeItem<>("root"));
		TreeItem<String> a = UITextHelper.updateTreeViewText(tree, tree.getRoot(), "a", "first");
		// A second call with the same key updates the existing item's value instead of adding
		// another child.
		assertSame(a, UITextHelper.updateTreeViewText(tree, tree.getRoot(), "a", "second"));
		assertEquals("second", a.getValue());
		assertEquals(List.of(a), tree.getRoot().getChildren());
		// Given a as the parent, the item for key b is placed under a rather than under the root.
		TreeItem<String> b = UITextHelper.updateTreeViewText(tree, a, "b", "under a");
		assertSame(a, b.getParent());

		// Removal goes by key alone and takes b out of its parent, while a stays under the root.
		UITextHelper.removeTreeViewText(tree, "b");
		assertNull(b.getParent());
		assertEquals(0, a.getChildren().size());
		assertEquals(List.of(a), tree.getRoot().getChildren());
	}

	@Test
	void sizeHelpersSetMinPrefAndMax() {
		Region r = new Region();
		FXHelper.exactWidth(r, 40);
		// exactWidth pins min and max to the preferred width, so the region can be neither shrunk
		// nor stretched.
		assertEquals(List.of(Region.USE_PREF_SIZE, 40d, Region.USE_PREF_SIZE), List.of(r.getMinWidth(), r.getPrefWidth(), r.getMaxWidth()));
		FXHelper.fillParentHeight(r, 10);
		// fillParentHeight sets the given minimum, leaves pref computed and lets max grow without
		// bound, so a parent can stretch the region.
		assertEquals(List.of(10d, Region.USE_COMPUTED_SIZE, Double.MAX_VALUE), List.of(r.getMinHeight(), r.getPrefHeight(), r.getMaxHeight()));
		// All three widths go back to computed.
		FXHelper.fillParentRequestedWidth(r);
		assertEquals(List.of(Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE), List.of(r.getMinWidth(), r.getPrefWidth(), r.getMaxWidth()));
	}

	@Test
	void anInvisibleRegionLeavesItsPaneAndComesBackAtItsPlace() {
		Region a = new Region(), b = new Region(), c = new Region();
		HBox box = new HBox(a, b, c);
		FXHelper.removeWhileInvisible(b);
		FXHelper.removeWhileInvisible(c);
		b.setVisible(false);
		assertEquals(List.<Node>of(a, c), box.getChildren());
		c.setVisible(false);
		assertEquals(List.<Node>of(a), box.getChildren());
		c.setVisible(true);
		b.setVisible(true);
		// The regions are shown again in reverse order, yet each returns to its own place, so the
		// original order a, b, c comes back.
		assertEquals(List.<Node>of(a, b, c), box.getChildren());
	}

	@Test
	void aResizableCanvasTakesTheSizeOfItsParent() throws Exception {
		onFx(() -> {
			ResizableCanvas canvas = new ResizableCanvas();
			StackPane pane = new StackPane(canvas);
			pane.resize(300, 200);
			// The layout pass is what makes the pane resize its child canvas to 300 by 200.
			pane.layout();
			assertEquals(300, canvas.getWidth());
			assertEquals(200, canvas.getHeight());
			return null;
		});
	}
}
