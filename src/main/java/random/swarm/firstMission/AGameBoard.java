/*
 * Entry point that fills a new board with 200 A, 200 B and 200 C units, in that order, then adds a
 * player controller followed by an A controller.
 */
package random.swarm.firstMission;

import random.swarm.base.SwarmGameBoard;

public class AGameBoard extends SwarmGameBoard
{
	public static void main(String[] args) {
		AGameBoard board = new AGameBoard();
		for (int i = 0; i < 200; i++) {
			board.units.add(new ASwarmUnit());
		}
		for (int i = 0; i < 200; i++) {
			board.units.add(new BSwarmUnit());
		}
		for (int i = 0; i < 200; i++) {
			board.units.add(new CSwarmUnit());
		}
		board.thatsYou.add(new PlayerSwarmController());
		board.thatsYou.add(new ASwarmController());
	}
}
