package cells.sibRelations;

import cells.baseCells.Cell;
import cells.baseCells.IndexedConnections;

import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class Pair<A extends Comparable<A>> implements ITypedSiblingRelationship<A>, IndexedConnections<A> {

    protected Cell<A> a;
    protected Cell<A> b;

    @Override
    public void replaceSiblings (List<Cell<A>> removed, List<Cell<A>> added) {
        throw new NotImplementedException("not impl");
    }

    @Override
    public List<Cell<A>> getSiblings() {
        throw new NotImplementedException("not impl");
    }

    @Override
    public Cell<A> getCell (int index) {
        return index == 0 ? a : b;
    }

}
