/*
 * Abstract swarm unit: subclasses list commands, handle a turn given a pending command and draw to
 * a JavaFX canvas, while overlap tests go through the boundaries shape.
 */
package random.swarm.base;

import java.util.List;

import javafx.scene.canvas.GraphicsContext;

public abstract class BaseSwarmUnit
{
	int typeId;
	String typeName;
	int health;
	
	SwarmShape boundaries;
	
	public abstract List<SwarmCommand> commandList( final Surroundings surr );
	
	public abstract void handleTurn( final Surroundings surr, final SwarmCommand pendingCommand );
	
	public boolean overlap( Surroundings surr, SwarmShape overlapRequest )
	{
		// A unit without boundaries never overlaps anything.
		if (boundaries == null)
		{
			return false;
		}
		return boundaries.overlap( overlapRequest );
	}
	public abstract void render( Surroundings surr, GraphicsContext gc );
}
