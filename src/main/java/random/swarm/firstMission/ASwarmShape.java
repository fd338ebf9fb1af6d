/*
 * Shape whose four tests return false for every argument, so a unit bounded by it never reports an
 * overlap.
 */
package random.swarm.firstMission;

import random.swarm.base.SwarmShape;

public class ASwarmShape extends SwarmShape
{
	@Override
	public boolean fullyInside( SwarmShape insideMe )
	{
		return false;
	}
	
	@Override
	public boolean fullyOutside( SwarmShape outsideMe )
	{
		return false;
	}
	
	@Override
	public boolean overlap( SwarmShape withMe )
	{
		return false;
	}
	
	@Override
	public boolean vectorTo( SwarmShape toMe )
	{
		return false;
	}
}
