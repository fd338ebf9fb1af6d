/*
 * Contract for dirtySiblings and updateSiblings applied across a relationship's cells.
 */
package cells.sibRelations;

public interface ISiblingRelationship {

    void dirtySiblings();

    void updateSiblings();

}
