/*
 * Base for controllers that answer two yes/no questions about a given unit.
 */
package random.swarm.base;

public abstract class SwarmController
{
	public abstract boolean identifyPawn( BaseSwarmUnit swarmy );
	public abstract boolean focusOnPawn( BaseSwarmUnit swarmy );
}
