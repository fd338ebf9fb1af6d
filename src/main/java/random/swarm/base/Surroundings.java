/*
 * Holds what a unit can see: neighboring units, its location and the environment.
 */
package random.swarm.base;

import java.util.Iterator;

public class Surroundings
{
	Iterator<BaseSwarmUnit> neighboringSwarmUnits;
	Object location;
	SwarmEnvironment environment;
	
}
