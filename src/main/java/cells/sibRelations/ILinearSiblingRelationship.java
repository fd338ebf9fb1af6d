package cells.sibRelations;

/** a type of sibling relationship in which the cells are arranged in a line or a ring,
 * so each hop outward reaches cells on either side of the origin
 */
public interface ILinearSiblingRelationship<A> extends IHoppedTypedSiblingRelationship<A> {

}
