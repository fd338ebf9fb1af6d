/*
 * Kind C unit: commandList yields null, handleTurn and render do nothing, and overlap comes from
 * the base class.
 */
package random.swarm.firstMission;

import java.util.List;

import javafx.scene.canvas.GraphicsContext;

import random.swarm.base.BaseSwarmUnit;
import random.swarm.base.Surroundings;
import random.swarm.base.SwarmCommand;

public class CSwarmUnit extends BaseSwarmUnit
{
	@Override
	public List< SwarmCommand > commandList( Surroundings surr )
	{
		// Callers receive null rather than an empty list, so they must check before iterating.
		return null;
	}
	
	@Override
	public void handleTurn( Surroundings surr, SwarmCommand pendingCommand )
	{
	
	}
	
	@Override
	public void render( Surroundings surr, GraphicsContext gc )
	{
	
	}
}
