/*
 * Abstract shape with boolean tests against another shape: inside, outside, overlap and vectorTo.
 */
package random.swarm.base;

public abstract class SwarmShape
{
	public abstract boolean fullyInside( SwarmShape insideMe );
	public abstract boolean fullyOutside( SwarmShape outsideMe );
	public abstract boolean overlap( SwarmShape withMe );
	public abstract boolean vectorTo( SwarmShape toMe );
}
