/*
 * Checks the grid layout of Board, built on the FX thread. The board is a 6 by 4 GridPane holding
 * four decks that each span two rows, and sixteen single-cell resource tiles. Each resource tile
 * is itself a GridPane with a title spanning three columns and six worker places.
 */
package projects.hallertau;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

import miviRia.FxToolkit;

class BoardTest {

    /**
     * GridPane returns null when no span was set, which means a span of 1.
     */
    private static int span(Integer span) {
        return span == null ? 1 : span;
    }

    @Test
    void boardLaysOutDecksAndResourceTilesWithTheirSpans() throws Exception {
        Board board = FxToolkit.onFx(Board::new);
        assertEquals(6, board.getColumnConstraints().size());
        assertEquals(4, board.getRowConstraints().size());
        List<Node> tiles = board.getChildren();
        // four decks of two rows each and sixteen resource tiles, each added once
        assertEquals(20, tiles.size());
        Node deck0 = tiles.get(0);
        assertEquals(0, GridPane.getColumnIndex(deck0));
        assertEquals(0, GridPane.getRowIndex(deck0));
        assertEquals(2, span(GridPane.getRowSpan(deck0)));
        // The last deck is found by its cell, column 5 and row 2, rather than by its position in
        // the child list.
        Node deck3 = tiles.stream().filter(n -> GridPane.getColumnIndex(n) == 5 && GridPane.getRowIndex(n) == 2).findFirst().orElseThrow();
        assertEquals(2, span(GridPane.getRowSpan(deck3)));
        // Only tiles spanning one row and one column are counted; together with the four decks
        // they make 20.
        long resources = tiles.stream().filter(n -> span(GridPane.getRowSpan(n)) == 1 && span(GridPane.getColumnSpan(n)) == 1).count();
        assertEquals(16, resources);

        // a resource tile: the title spans its three columns, then six worker places, three cells left empty
        GridPane resource = (GridPane) tiles.get(1);
        Node title = resource.getChildren().get(0);
        assertEquals(3, span(GridPane.getColumnSpan(title)));
        assertEquals(7, resource.getChildren().size());
        Node lastPlace = resource.getChildren().get(6);
        assertEquals(0, GridPane.getColumnIndex(lastPlace));
        assertEquals(3, GridPane.getRowIndex(lastPlace));
    }
}
