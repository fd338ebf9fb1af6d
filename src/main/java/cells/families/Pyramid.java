/*
 * Builds a triangle of caffeinated lazy cells. It starts with a base row, then adds layers in
 * which each new cell gets a neighbouring pair from the row below as its parents through an
 * N-to-one relationship. Cycling shifts every row, base included, in the same direction. Cells are
 * addressed by layer and then by position.
 */
package cells.families;

import cells.baseCells.Cell;
import cells.baseCells.LazyCell;
import cells.baseCells.MultiIndexConnections;
import cells.pcRelations.NToOne;
import cells.sibRelations.LinkedLine;

import java.util.ArrayList;
import java.util.List;

public class Pyramid<A extends Comparable<A>> extends CellularHierarchy implements MultiIndexConnections<A> {

    LinkedLine<A> base;
    /**
     * Index 0 is the base; after construction the list holds maxLayers + 1 rows.
     */
    List<LinkedLine<A>> layers;

    public Pyramid(int width, int maxLayers) {
        ArrayList<Cell<A>> baseCells = new ArrayList<>(width);
        for (int i = 0; i < width; i++) {
            LazyCell<A> c = new LazyCell<>();
            // Caffeinated cells clean themselves as soon as they are dirtied, so changes propagate
            // without waiting for a read.
            c.setCaffeinated(true);
            baseCells.add(c);
        }
        base = new LinkedLine<>(baseCells);
        layers = new ArrayList<>(maxLayers);
        layers.add(base);
        LinkedLine<A> curr = base;
        for(int i = 0; i < maxLayers; i++){
            List<Cell<A>> fill = new ArrayList<>(width-1);
            curr.betweenEach( (a,b) -> {
                // Attaching the parents dirties next, and because it is already caffeinated it
                // cleans at once.
                LazyCell<A> next = new LazyCell<>();
                next.setCaffeinated(true);
                new NToOne<>( List.of(a, b), next ); //links the neighbouring pair to the cell above them
                fill.add( next );
            });
            curr = new LinkedLine<>( fill );
            layers.add( curr );
        }
    }

    public void cycleLeft(){
        for( LinkedLine<A> layer : layers ){
            layer.cycleLeft();
        }
    }

    public void cycleRight(){
        for( LinkedLine<A> layer : layers ){
            layer.cycleRight();
        }
    }

    @Override
    public Cell<A> getCell(int... indexes) {
        // indexes[0] selects the layer and indexes[1] the position in it; fewer than two indexes
        // throw, and extra ones are ignored.
        return layers.get( indexes[0] ).getCell(indexes[1]);
    }
}
