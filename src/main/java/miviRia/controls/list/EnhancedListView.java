/*
 * Extends ListView so it can report which items are on screen. Each cell the view creates comes
 * from a wrapper around the cell factory. The wrapper records which item each cell holds in a
 * cache and, whenever a cell moves, schedules one deferred check on the JavaFX thread. That check
 * compares each cached cell's scene bounds with the view's own and rewrites the observable
 * visible-items map and the top and bottom item properties. The cache is changed only by the cell
 * listeners, and the published values only by that check.
 */
package miviRia.controls.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyMapProperty;
import javafx.beans.property.ReadOnlyMapWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class EnhancedListView<T> extends ListView<T> {

	/**
	 * Writable halves of the published read-only properties. Only assessVisibleCell sets them, so
	 * outside code can observe them but never change them.
	 */
	private final ReadOnlyObjectWrapper<T> _topVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<T> topVisibleItemProperty = _topVisibleItemWrapper.getReadOnlyProperty();

	private final ReadOnlyObjectWrapper<T> _bottomVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<T> bottomVisibleItemProperty = _bottomVisibleItemWrapper.getReadOnlyProperty();

	/**
	 * Maps each item to the cell now showing it, for every cell holding a non-null item, whether
	 * or not that cell lies inside the viewport.
	 */
	private final Map<T, ListCell<T>> _probVisCache = new HashMap<T, ListCell<T>>();

	private final ReadOnlyMapWrapper<T, ListCell<T>> _visibleItemsWrapper = new ReadOnlyMapWrapper<T, ListCell<T>>(FXCollections.observableHashMap());
	private final ReadOnlyMapProperty<T, ListCell<T>> visibleItemsProperty = _visibleItemsWrapper.getReadOnlyProperty();



	public EnhancedListView() {
		super();
		listenToCellFactory();

	}

	public EnhancedListView(ObservableList<T> items) {
		super(items);
		listenToCellFactory();
	}


	private void listenToCellFactory() {
		ChangeListener<Callback<ListView<T>,ListCell<T>>> wrapper = new ChangeListener<Callback<ListView<T>,ListCell<T>>>() {
			Callback<ListView<T>,ListCell<T>> lastWrap = null;

			@Override
			public void changed(ObservableValue<? extends Callback<ListView<T>, ListCell<T>>> observable,
					Callback<ListView<T>, ListCell<T>> oldFactory, Callback<ListView<T>, ListCell<T>> newFactory) {
				// Wrapping makes setCellFactory fire this listener again with the wrapper itself;
				// lastWrap is assigned before that call, so the repeat is recognised and stops. A
				// null factory is still wrapped, so default cells are tracked too.
				if (newFactory == null || newFactory != lastWrap) // no factory: the default cells, followed as well
					setCellFactory(lastWrap = wrapCellFactory(newFactory));
			}
		};
		cellFactoryProperty().addListener(wrapper);
		// Applies the wrapper to whatever factory is already set (null by default), since the
		// listener alone only sees later changes.
		wrapper.changed(cellFactoryProperty(), null, getCellFactory());
	}


	private Callback<ListView<T>, ListCell<T>> wrapCellFactory(Callback<ListView<T>, ListCell<T>> foreignCellFactory) {
		return view -> {
			final ListCell<T> cell = foreignCellFactory != null ? foreignCellFactory.call(view) : new ListCell<T>() {
				@Override
				protected void updateItem(T item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : String.valueOf(item));
				}
			};
			// The two-argument remove drops the pairing only if it still points to this cell, so a
			// cell that has since taken the item keeps its entry.
			cell.itemProperty().addListener((observable, oldItem, newItem) -> {
				if (oldItem != null)
					_probVisCache.remove(oldItem, cell); // unless another cell has taken the item since
				if (newItem != null)
					_probVisCache.put(newItem, cell);
			});
			// Scrolling repositions cells, which changes their bounds in the parent and triggers a
			// re-check.
			cell.boundsInParentProperty().addListener((observable, oldBounds, newBounds) -> {
				pendVisibleCellsAssessment();
			});
			return cell;
		};
	}


	/**
	 * Coalesces bursts of bounds changes: while one runnable is queued, further requests add
	 * nothing, and the flag is cleared before the check runs, so changes during it queue a new
	 * one.
	 */
	boolean pending = false;
	private void pendVisibleCellsAssessment() {
		if (!pending) {
			pending = true;
			Platform.runLater(() -> {
				pending = false;
				assessVisibleCell();
			});
		}
	}


	private void assessVisibleCell() {
		// The whole control's bounds, converted to scene coordinates so they compare directly with
		// each cell's scene bounds.
		final Bounds pb = localToScene(getBoundsInLocal()); 

		int mindex = Integer.MAX_VALUE;
		int maxdex = Integer.MIN_VALUE;
		T min = null; T max = null;

		final List<T> removals = new ArrayList<>(_visibleItemsWrapper.size());
		final Map<T,ListCell<T>> additions = new HashMap<>(_visibleItemsWrapper.size());

		// Entries whose item no longer has a cell at all are dropped; the next loop only sees
		// cached items.
		for (Map.Entry<T,ListCell<T>> entry: _visibleItemsWrapper.entrySet()) {
			if (!_probVisCache.containsKey(entry.getKey())) {
				removals.add(entry.getKey());
			}
		}

		// A cell counts as visible if its scene bounds touch the view's at all, even by one pixel.
		// For example, intersecting cells at indices 7, 8 and 9 give top item 7 and bottom item 9.
		for (Map.Entry<T,ListCell<T>> entry: _probVisCache.entrySet()) {
			T item = entry.getKey();
			ListCell<T> cell = entry.getValue();
			Bounds b = cell.localToScene(cell.getBoundsInLocal());
			boolean intercepts = pb.intersects(b);

			if (intercepts) {
				additions.put(item, cell);
				if (cell.getIndex() < mindex) { mindex = cell.getIndex(); min = item; }
				if (cell.getIndex() > maxdex) { maxdex = cell.getIndex(); max = item; }
			} else {
				removals.add(item);
			}
		}

		for (T item: removals) 
			_visibleItemsWrapper.remove(item);
		_visibleItemsWrapper.putAll(additions);


		// With no intersecting cell both become null.
		_topVisibleItemWrapper.set(min);
		_bottomVisibleItemWrapper.set(max);
	}





	/**
	 * Looks up the cache, so the cell returned may be off screen; null for an item that no cell
	 * holds.
	 */
	public ListCell<T> getCell(T item) {
		if (item == null) return null;
		return _probVisCache.get(item);
	}


	public ReadOnlyObjectProperty<T> getTopVisibleItemProperty() {
		return topVisibleItemProperty;
	}

	public ReadOnlyObjectProperty<T> getBottomVisibleItemProperty() {
		return bottomVisibleItemProperty;
	}

	public ReadOnlyMapProperty<T, ListCell<T>> getVisibleItemsProperty() {
		return visibleItemsProperty;
	}
}
