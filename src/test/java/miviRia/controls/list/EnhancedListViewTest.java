/*
 * Checks that the list reports its top, bottom and visible items, and the cell showing each item,
 * as it scrolls through 100 text items in a shown window. Work on the list runs on the FX thread
 * through onFx, while waitFor polls from the test thread until layout has caught up. Because of
 * that, each block of assertions follows a wait.
 */
package miviRia.controls.list;

import static miviRia.FxToolkit.onFx;
import static miviRia.FxToolkit.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class EnhancedListViewTest {

	@Test
	void theVisibleItemsFollowScrolling() throws Exception {
		EnhancedListView<String> list = onFx(() -> {
			EnhancedListView<String> l = new EnhancedListView<>();
			for (int i = 0; i < 100; i++) {
				l.getItems().add("item " + i);
			}
			l.setCellFactory(view -> new ListCell<>() {
				@Override
				protected void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : item);
				}
			});
			Stage stage = new Stage();
			stage.setScene(new Scene(l, 300, 240));
			stage.show();
			return l;
		});
		// The visible-item properties only fill once a layout pass has placed cells, so the test
		// waits before it asserts.
		waitFor(() -> "item 0".equals(list.getTopVisibleItemProperty().get()));
		onFx(() -> {
			assertTrue(list.getVisibleItemsProperty().containsKey("item 1"));
			assertEquals("item 1", list.getCell("item 1").getItem());
			list.scrollTo(50);
			return null;
		});
		waitFor(() -> "item 50".equals(list.getTopVisibleItemProperty().get()));
		onFx(() -> {
			int bottom = Integer.parseInt(list.getBottomVisibleItemProperty().get().substring(5));
			// A range is checked rather than a fixed index, so the test does not depend on the
			// exact row height.
			assertTrue(bottom > 55 && bottom < 65, "bottom " + bottom);
			// Items 50 through bottom make up the visible set, bottom - 49 entries; for example, a
			// bottom of 60 gives 11.
			assertEquals(bottom - 49, list.getVisibleItemsProperty().size());
			assertFalse(list.getVisibleItemsProperty().containsKey("item 0"));
			assertEquals("item 50", list.getCell("item 50").getItem());

			// a cell that leaves an item another cell has taken leaves that cell as the item's cell
			ListCell<String> a = list.getCellFactory().call(list), b = list.getCellFactory().call(list);
			// These cells are made by hand, outside layout, so index changes can be driven
			// directly: a takes item 90, then b takes it, then a moves on to 91.
			a.updateListView(list);
			b.updateListView(list);
			a.updateIndex(90);
			b.updateIndex(90);
			a.updateIndex(91);
			assertSame(b, list.getCell("item 90"));

			// back to the default cells, which show the item and are followed as well
			list.setCellFactory(null);
			ListCell<String> plain = list.getCellFactory().call(list);
			plain.updateListView(list);
			plain.updateIndex(93);
			assertEquals("item 93", plain.getText());
			assertSame(plain, list.getCell("item 93"));
			return null;
		});
	}
}
