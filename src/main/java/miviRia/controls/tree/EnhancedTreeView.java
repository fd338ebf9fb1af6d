/*
 * Extends TreeView so it can report which tree items are on screen, partly or wholly. Each cell
 * comes from a wrapper around the cell factory that records the tree item each cell holds in a
 * cache and schedules one deferred check on the JavaFX thread whenever a cell moves. That check
 * compares each cached cell's scene bounds with the view's own. It then rewrites the observable
 * visible-items map, the top and bottom partly visible items and the top and bottom fully visible
 * items. Keys are TreeItem instances, not their values.
 */
package miviRia.controls.tree;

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
import javafx.geometry.Bounds;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class EnhancedTreeView<T> extends TreeView<T> {

	/**
	 * Writable halves of the published read-only properties; only assessVisibleCell sets them.
	 */
	private final ReadOnlyObjectWrapper<TreeItem<T>> _topVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<TreeItem<T>> topVisibleItemProperty = _topVisibleItemWrapper.getReadOnlyProperty();

	private final ReadOnlyObjectWrapper<TreeItem<T>> _bottomVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<TreeItem<T>> bottomVisibleItemProperty = _bottomVisibleItemWrapper.getReadOnlyProperty();

	/**
	 * Same as the pair above but limited to cells lying wholly inside the view, so these can
	 * differ when a row is cut off at an edge.
	 */
	private final ReadOnlyObjectWrapper<TreeItem<T>> _topFullyVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<TreeItem<T>> topFullyVisibleItemProperty = _topFullyVisibleItemWrapper.getReadOnlyProperty();

	private final ReadOnlyObjectWrapper<TreeItem<T>> _bottomFullyVisibleItemWrapper = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectProperty<TreeItem<T>> bottomFullyVisibleItemProperty = _bottomFullyVisibleItemWrapper.getReadOnlyProperty();


	/**
	 * Maps each tree item to the cell now showing it, for every cell holding a non-null tree item,
	 * on screen or not.
	 */
	private final Map<TreeItem<T>, TreeCell<T>> _probVisCache = new HashMap<TreeItem<T>, TreeCell<T>>();

	private final ReadOnlyMapWrapper<TreeItem<T>, TreeCell<T>> _visibleItemsWrapper = new ReadOnlyMapWrapper<TreeItem<T>, TreeCell<T>>(FXCollections.observableHashMap());
	private final ReadOnlyMapProperty<TreeItem<T>, TreeCell<T>> visibleItemsProperty = _visibleItemsWrapper.getReadOnlyProperty();



	public EnhancedTreeView() {
		super();
		listenToCellFactory();
	}

	public EnhancedTreeView(TreeItem<T> root) {
		super(root);
		listenToCellFactory();
	}

	private void listenToCellFactory() {
		ChangeListener<Callback<TreeView<T>, TreeCell<T>>> wrapper = new ChangeListener<Callback<TreeView<T>, TreeCell<T>>>() {
			Callback<TreeView<T>, TreeCell<T>> lastWrap = null;

			@Override
			public void changed(ObservableValue<? extends Callback<TreeView<T>, TreeCell<T>>> observable,
					Callback<TreeView<T>, TreeCell<T>> oldFactory, Callback<TreeView<T>, TreeCell<T>> newFactory) {
				// setCellFactory inside this branch fires the listener again with the wrapper;
				// lastWrap is assigned first, so that repeat is skipped. A null factory is wrapped
				// as well, giving tracked default cells.
				if (newFactory == null || newFactory != lastWrap) // no factory: the default cells, followed as well
					setCellFactory(lastWrap = wrapCellFactory(newFactory));
			}
		};
		cellFactoryProperty().addListener(wrapper);
		// Wraps the factory already present, since the listener only reacts to later changes.
		wrapper.changed(cellFactoryProperty(), null, getCellFactory());
	}


	private Callback<TreeView<T>, TreeCell<T>> wrapCellFactory(Callback<TreeView<T>, TreeCell<T>> foreignCellFactory) {
		return view -> {
			final TreeCell<T> cell = foreignCellFactory != null ? foreignCellFactory.call(view) : new TreeCell<T>() {
				@Override
				protected void updateItem(T item, boolean empty) {
					super.updateItem(item, empty);
					setText(empty ? null : String.valueOf(item));
					// Unlike the list version, the default cell also shows the tree item's
					// graphic.
					setGraphic(empty ? null : getTreeItem().getGraphic());
				}
			};
			// The two-argument remove leaves the entry alone if another cell has already claimed
			// the tree item.
			cell.treeItemProperty().addListener((observable, oldItem, newItem) -> {
				if (oldItem != null)
					_probVisCache.remove(oldItem, cell); // unless another cell has taken the item since
				if (newItem != null)
					_probVisCache.put(newItem, cell);
			});
			// Any change of a cell's bounds in its parent, as during scrolling or expanding,
			// requests a re-check.
			cell.boundsInParentProperty().addListener((observable, oldBounds, newBounds) -> {
				pendVisibleCellsAssessment();
			});
			return cell;
		};
	}


	/**
	 * While a check is queued, further requests are ignored; the flag is reset before the check so
	 * later changes queue another.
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
		// The control's bounds in scene coordinates, the frame against which every cell is
		// measured.
		final Bounds pb = localToScene(getBoundsInLocal()); 

		int mindex = Integer.MAX_VALUE;
		int maxdex = Integer.MIN_VALUE;
		TreeItem<T> min = null; TreeItem<T> max = null;

		// Kept separately from the partly visible extremes because the two sets differ whenever a
		// row is clipped.
		int minFullDex = Integer.MAX_VALUE;
		int maxFullDex = Integer.MIN_VALUE;
		TreeItem<T> minFull = null; TreeItem<T> maxFull = null;

		final List<TreeItem<T>> removals = new ArrayList<>(_visibleItemsWrapper.size());
		final Map<TreeItem<T>,TreeCell<T>> additions = new HashMap<>(_visibleItemsWrapper.size());

		// Visible entries whose tree item no longer has any cell are removed, as the next loop
		// cannot reach them.
		for (Map.Entry<TreeItem<T>,TreeCell<T>> entry: _visibleItemsWrapper.entrySet()) {
			if (!_probVisCache.containsKey(entry.getKey())) {
				removals.add(entry.getKey());
			}
		}

		for (Map.Entry<TreeItem<T>,TreeCell<T>> entry: _probVisCache.entrySet()) {
			TreeItem<T> item = entry.getKey();
			TreeCell<T> cell = entry.getValue();
			Bounds b = cell.localToScene(cell.getBoundsInLocal());
			// Any overlap with the view counts, so rows cut off at the top or bottom are included
			// here.
			boolean intercepts = pb.intersects(b);

			if (intercepts) {
				additions.put(item, cell);
				if (cell.getIndex() < mindex) { mindex = cell.getIndex(); min = item; }
				if (cell.getIndex() > maxdex) { maxdex = cell.getIndex(); max = item; }

			} else {
				removals.add(item);
			}

			// Checked for every cached cell; containment implies intersection, so fully visible
			// cells are always among the visible ones. For example, rows 4 to 10 intersecting with
			// rows 4 and 10 clipped give top 4, bottom 10, top fully visible 5 and bottom fully
			// visible 9.
			boolean fullyVisible = pb.contains(b);
			if (fullyVisible) {
				if (cell.getIndex() < minFullDex) { minFullDex = cell.getIndex(); minFull = item; }
				if (cell.getIndex() > maxFullDex) { maxFullDex = cell.getIndex(); maxFull = item; }
			}

		}

		for (TreeItem<T> item: removals) 
			_visibleItemsWrapper.remove(item);
		_visibleItemsWrapper.putAll(additions);


		// Each of these becomes null when no cell qualifies.
		_topVisibleItemWrapper.set(min);
		_bottomVisibleItemWrapper.set(max);

		_topFullyVisibleItemWrapper.set(minFull);
		_bottomFullyVisibleItemWrapper.set(maxFull);
	}




	/**
	 * Read from the cache, so the cell may lie outside the viewport; null when no cell holds the
	 * item.
	 */
	public TreeCell<T> getCell(TreeItem<T> item) {
		if (item == null) return null;
		return _probVisCache.get(item);
	}


	public ReadOnlyObjectProperty<TreeItem<T>> getTopVisibleItemProperty() {
		return topVisibleItemProperty;
	}

	public ReadOnlyObjectProperty<TreeItem<T>> getBottomVisibleItemProperty() {
		return bottomVisibleItemProperty;
	}

	public ReadOnlyObjectProperty<TreeItem<T>> getTopFullyVisibleItemProperty() {
		return topFullyVisibleItemProperty;
	}

	public ReadOnlyObjectProperty<TreeItem<T>> getBottomFullyVisibleItemProperty() {
		return bottomFullyVisibleItemProperty;
	}

	public ReadOnlyMapProperty<TreeItem<T>, TreeCell<T>> getVisibleItemsProperty() {
		return visibleItemsProperty;
	}
}
