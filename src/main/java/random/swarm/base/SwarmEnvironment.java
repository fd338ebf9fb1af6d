/*
 * Empty class used as the type of environment fields.
 */
package random.swarm.base;

public class SwarmEnvironment
{
	
}
