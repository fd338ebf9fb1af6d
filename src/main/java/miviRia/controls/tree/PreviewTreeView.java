/*
 * Lays out an EnhancedTreeView in the first cell of a grid and passes tree operations straight
 * through to it. The item and cell lookups, the visibility properties, editing, scrolling, row
 * lookups, refresh and the cell factory are forwarded unchanged, so callers can treat this pane
 * much like the tree view itself. Only the partly visible top and bottom items are forwarded, not
 * the fully visible ones.
 */
package miviRia.controls.tree;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyMapProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.control.ScrollToEvent;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

public class PreviewTreeView<T> extends GridPane {

	/**
	 * Created by each constructor and placed at column 0, row 0; every forwarding method relies on
	 * it being set.
	 */
	EnhancedTreeView<T> internalTreeView;
	VBox internalPreviewTreeView = new VBox(); 
	
	
	private final ObservableList<TreeItem<T>> previewItems = FXCollections.observableArrayList();
	private final ObservableList<TreeCell<T>> previewCells = FXCollections.observableArrayList();
	
	
	public PreviewTreeView() {
		super();
		internalTreeView = new EnhancedTreeView<>();
		add(internalTreeView, 0, 0);
	}

	public PreviewTreeView(TreeItem<T> root) {
		super();
		internalTreeView = new EnhancedTreeView<>(root);
		add(internalTreeView, 0, 0);
	}
	
	/**
	 * Comes from the inner view's cache, so the cell may be off screen or null.
	 */
	public TreeCell<T> getCell(TreeItem<T> item) {
		return internalTreeView.getCell(item);
	}

	public ReadOnlyObjectProperty<TreeItem<T>> getTopVisibleItemProperty() {
		return internalTreeView.getTopVisibleItemProperty();
	}

	public ReadOnlyObjectProperty<TreeItem<T>> getBottomVisibleItemProperty() {
		return internalTreeView.getBottomVisibleItemProperty();
	}

	public ReadOnlyMapProperty<TreeItem<T>, TreeCell<T>> getVisibleItemsProperty() {
		return internalTreeView.getVisibleItemsProperty();
	}

	public void edit(TreeItem<T> item) {
		internalTreeView.edit(item);
	}

	public void scrollTo(int index) {
		internalTreeView.scrollTo(index);
	}

	public void setOnScrollTo(EventHandler<ScrollToEvent<Integer>> value) {
		internalTreeView.setOnScrollTo(value);
	}

	public EventHandler<ScrollToEvent<Integer>> getOnScrollTo() {
		return internalTreeView.getOnScrollTo();
	}

	public ObjectProperty<EventHandler<ScrollToEvent<Integer>>> onScrollToProperty() {
		return internalTreeView.onScrollToProperty();
	}

	public int getRow(TreeItem<T> item) {
		return internalTreeView.getRow(item);
	}

	public TreeItem<T> getTreeItem(int row) {
		return internalTreeView.getTreeItem(row);
	}

	public int getTreeItemLevel(TreeItem<?> node) {
		return internalTreeView.getTreeItemLevel(node);
	}

	public void refresh() {
		internalTreeView.refresh();
	}

	/**
	 * This is the inner view's property, so its listener wraps any factory set through it.
	 */
	public ObjectProperty<Callback<TreeView<T>, TreeCell<T>>> cellFactoryProperty() {
		return internalTreeView.cellFactoryProperty();
	}

	/**
	 * Returns the inner view's wrapper rather than the factory last passed to setCellFactory.
	 */
	public Callback<TreeView<T>, TreeCell<T>> getCellFactory() {
		return internalTreeView.getCellFactory();
	}

	/**
	 * The inner view wraps the given factory, so its cells still feed the visibility tracking.
	 */
	public void setCellFactory(Callback<TreeView<T>, TreeCell<T>> cellFactory) {
		internalTreeView.setCellFactory(cellFactory);
	}

}
