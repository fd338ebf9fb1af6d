/*
 * Untyped contract for pushing dirtiness or updates across a relationship in either direction.
 */
package cells.pcRelations;

public interface IParentChildRelationship {
    void dirtyChildren();
    void updateChildren();
    void dirtyParents();
    void updateParents();
}
