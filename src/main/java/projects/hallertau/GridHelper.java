package projects.hallertau;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class GridHelper {

    /**
     * Gives the grid that many equal columns and rows.
     */
    public static void size(GridPane grid, int columns, int rows) {
        grid.getColumnConstraints().clear();
        grid.getRowConstraints().clear();
        for (int c = 0; c < columns; c++) {
            ColumnConstraints cc = new ColumnConstraints();
            cc.setPercentWidth(100d / columns);
            grid.getColumnConstraints().add(cc);
        }
        for (int r = 0; r < rows; r++) {
            RowConstraints rc = new RowConstraints();
            rc.setPercentHeight(100d / rows);
            grid.getRowConstraints().add(rc);
        }
    }

    /**
     * Fills the cells row by row, as many to a row as the grid has columns; null leaves a cell empty.
     * A node that stands in neighbouring cells is added once, spanning them.
     */
    public static void layout(GridPane grid, Node... cells) {
        int columns = grid.getColumnConstraints().size();
        // node -> {column, row, last column, last row}
        Map<Node, int[]> spots = new LinkedHashMap<>();
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == null) continue;
            int col = i % columns, row = i / columns;
            int[] spot = spots.computeIfAbsent(cells[i], n -> new int[]{col, row, col, row});
            spot[2] = Math.max(spot[2], col);
            spot[3] = Math.max(spot[3], row);
        }
        for (Map.Entry<Node, int[]> e : spots.entrySet()) {
            int[] s = e.getValue();
            grid.add(e.getKey(), s[0], s[1], s[2] - s[0] + 1, s[3] - s[1] + 1);
        }
    }
}
