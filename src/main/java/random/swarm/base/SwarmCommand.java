/*
 * Base for commands that, when called, produce a BaseSwarmUnit.
 */
package random.swarm.base;

import java.util.concurrent.Callable;

public abstract class SwarmCommand implements Callable< BaseSwarmUnit >
{
	
}
