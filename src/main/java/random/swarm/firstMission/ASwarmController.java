/*
 * Controller that identifies only ASwarmUnit instances as pawns and never focuses on any unit.
 */
package random.swarm.firstMission;

import random.swarm.base.BaseSwarmUnit;
import random.swarm.base.SwarmController;

public class ASwarmController extends SwarmController
{
	@Override
	public boolean identifyPawn( BaseSwarmUnit swarmy )
	{
		// instanceof also accepts subclasses of ASwarmUnit and is false for null.
		return swarmy instanceof ASwarmUnit;
	}
	
	@Override
	public boolean focusOnPawn( BaseSwarmUnit swarmy )
	{
		return false;
	}
}
