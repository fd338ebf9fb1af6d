/*
 * Checks that an ASwarmController added to an AGameBoard picks out, through identifyPawn, only the
 * ASwarmUnit among one unit each of the A, B and C kinds.
 */
package random.swarm.firstMission;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import random.swarm.base.SwarmController;

class ASwarmControllerTest {

	@Test
	void controllerIdentifiesOnlyItsOwnUnits() {
		AGameBoard board = new AGameBoard();
		board.units.add(new ASwarmUnit());
		board.units.add(new BSwarmUnit());
		board.units.add(new CSwarmUnit());
		board.thatsYou.add(new ASwarmController());
		SwarmController controller = board.thatsYou.get(0);
		// Exactly one of the three units is claimed.
		assertEquals(1, board.units.stream().filter(controller::identifyPawn).count());
		assertEquals(ASwarmUnit.class, board.units.stream().filter(controller::identifyPawn).findFirst().orElseThrow().getClass());
	}
}
