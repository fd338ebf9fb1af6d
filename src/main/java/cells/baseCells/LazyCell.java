package cells.baseCells;

import cells.pcRelations.ITypedParentChildRelationship;
import cells.sibRelations.ITypedSiblingRelationship;

import java.util.HashSet;
import java.util.Set;

/**
 * This is the lazy cell class. It stays dirty until getValue() is called on it,
 * unless it is caffeinated, in which case it cleans itself as soon as it is dirtied.
 * @param <A> the type of the cell's stored value
 */
public class LazyCell<A extends Comparable<A>> implements Cell<A>, SingleConnection<A> {
    protected A value;
    /**
     * Starts dirty, so the first getValue runs updateSelf.
     */
    protected boolean dirty = true;
    protected boolean caffeinated = false;//use caffeine to trigger value updating when it is dirty
    /**
     * Set only while clean runs; guards against re-entering clean from this cell's own update.
     */
    protected boolean cleaning = false;
    protected Set<ITypedParentChildRelationship<?,A>> parentRelationships = new HashSet<>();
    protected Set<ITypedParentChildRelationship<A,?>> childRelationships = new HashSet<>();
    protected Set<ITypedSiblingRelationship<A>> siblingRelationships     = new HashSet<>();

    //---Relationship Methods------------------------------------
    @Override
    public void addParentRelationship(ITypedParentChildRelationship<?, A> relationship) {
        // Any relationship change means different inputs, so the cell is dirtied. A caffeinated
        // cell cleans at once.
        parentRelationships.add( relationship );
        dirtySelf();
    }
    @Override
    public Set<ITypedParentChildRelationship<?, A>> getParentRelationships() {
        return parentRelationships;
    }
    @Override
    public void removeParentRelationship(ITypedParentChildRelationship<?, A> relationship) {
        parentRelationships.remove( relationship );
        dirtySelf();
    }
    @Override
    public void addChildRelationship(ITypedParentChildRelationship<A, ?> relationship) {
        childRelationships.add( relationship );
        dirtySelf();
    }
    @Override
    public Set<ITypedParentChildRelationship<A, ?>> getChildRelationships() {
        return childRelationships;
    }
    @Override
    public void removeChildRelationship(ITypedParentChildRelationship<A, ?> relationship) {
        childRelationships.remove( relationship );
        dirtySelf();
    }

    @Override
    public void addSiblingRelationship(ITypedSiblingRelationship<A> relationship) {
        siblingRelationships.add( relationship );
        dirtySelf();
    }
    @Override
    public Set<ITypedSiblingRelationship<A>> getSiblingRelationships() {
        return siblingRelationships;
    }
    @Override
    public void removeSiblingRelationship(ITypedSiblingRelationship<A> relationship) {
        siblingRelationships.remove( relationship );
        dirtySelf();
    }

    //---Dirtiness------------------------------------
    @Override
    public void dirtySelf(){
        dirty = true;
        // A caffeinated cell does not wait for getValue; it cleans as soon as it is dirtied.
        if( caffeinated ) clean();
    }
    @Override
    public void unDirtySelf(){
        dirty = false;
    }
    @Override
    public boolean isDirty(){
        return dirty;
    }
    /**
     * A cell that is being cleaned is not cleaned again from inside its own update.
     */
    @Override
    public void clean(){
        // A re-entrant clean, for example a caffeinated dirtySelf reached during this cell's own
        // update, returns here. If updateSelf throws, cleaning stays true and later clean calls
        // return at once.
        if( cleaning ) return;
        cleaning = true;
        Cell.super.clean();
        cleaning = false;
    }

    //---Value and clean() Methods------------------------------------

    /**
     * Note: lazy cell triggers clean() when getValue() is called.
     * @return the contained value
     */
    @Override
    public A getValue() {
        clean();
        return value;
    }
    @Override
    public void setValue(A value) {
        // Only the children are dirtied. If this cell is still dirty, the next getValue runs clean
        // first.
        this.value = value;
        dirtyChildren();
    }

    /**
     * Switching caffeine on cleans pending dirt immediately; switching it off leaves the dirty
     * flag as it is.
     */
    public void setCaffeinated( boolean coffee ){
        caffeinated = coffee;
        if( caffeinated && dirty ){
            clean();
        }
    }
    public boolean isCaffeinated(){
        return caffeinated;
    }

    //--Connection--
    @Override
    public Cell<A> getCell(){
        return this;
    }
}
