/*
 * Player controller that answers false to both identifyPawn and focusOnPawn for every unit, so it
 * identifies no pawns.
 */
package random.swarm.firstMission;

import random.swarm.base.BaseSwarmUnit;
import random.swarm.base.SwarmController;

public class PlayerSwarmController extends SwarmController
{
	@Override
	public boolean identifyPawn( BaseSwarmUnit swarmy )
	{
		return false;
	}
	
	@Override
	public boolean focusOnPawn( BaseSwarmUnit swarmy )
	{
		return false;
	}
}
