/*
 * Board state: an environment that starts null, a list of units and a list of controllers.
 */
package random.swarm.base;

import java.util.LinkedList;
import java.util.List;

public class SwarmGameBoard
{
	public SwarmEnvironment environment = null;
	
	public List<BaseSwarmUnit> units = new LinkedList<>();
	
	public List<SwarmController> thatsYou = new LinkedList<>();
}
