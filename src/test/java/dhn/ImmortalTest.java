/*
 * Checks the Immortal robot's behaviour by running real one-round Robocode battles and inspecting
 * the snapshot of every turn. battle starts robot 0 (Immortal) and robot 1 (an opponent) at fixed
 * positions and collects each turn's snapshot through a listener. from and steps then cut that
 * list at a robot state or count moves in it. The duck battle runs once when the class loads and
 * is shared by several tests, while the other tests run their own battles.
 */
package dhn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.Test;

import robocode.control.*;
import robocode.control.events.*;
import robocode.control.snapshot.*;
import robocode.util.Utils;

public class ImmortalTest {
	/** Immortal 40 px below the top wall, facing it; SittingDuck off every line Immortal drives along. */
	static final List<ITurnSnapshot> duck = battle("sample.SittingDuck", 400, 560, 0, 400, 300);

	/** One round of Immortal (robot 0) from the robots directory, every turn kept. */
	static List<ITurnSnapshot> battle(String opponent, double x, double y, double heading, double x2, double y2) {
		var turns = new ArrayList<ITurnSnapshot>();
		var engine = new RobocodeEngine(new File("target"));
		engine.addBattleListener(new BattleAdaptor() {
			public void onTurnEnded(TurnEndedEvent e) {
				turns.add(e.getTurnSnapshot());
			}
		});
		// One round, 450 turns of inactivity, gun cooling 0.1, sentry border 100, enemy names
		// shown. Setup headings are in degrees with 0 as north, while snapshots report radians.
		// The true flag makes runBattle wait until the round is over, so turns is complete when it
		// is returned.
		engine.runBattle(new BattleSpecification(new BattlefieldSpecification(), 1, 450, 0.1, 100, false,
				engine.getLocalRepository("dhn.Immortal*," + opponent),
				new RobotSetup[] { new RobotSetup(x, y, heading), new RobotSetup(x2, y2, 270.0) }), true);
		engine.close();
		return turns;
	}

	/** Immortal from the first turn in which robot 0 or 1 is in the state. */
	static List<IRobotSnapshot> from(List<ITurnSnapshot> turns, int robot, RobotState state) {
		// Robot 1's state can choose the cut, but Immortal's snapshots are always what is
		// returned; the list is empty if the state never occurs.
		return turns.stream().dropWhile(turn -> turn.getRobots()[robot].getState() != state)
				.map(turn -> turn.getRobots()[0]).toList();
	}

	/** Counts Immortal's moves of 40 px from rest to rest. */
	static int steps(List<ITurnSnapshot> turns) {
		int steps = 0;
		// The first turn's position counts as the first rest, so a first 40 px move is counted.
		var rest = turns.get(0).getRobots()[0];
		for (var now : from(turns, 0, RobotState.ACTIVE)) {
			if (now.getVelocity() == 0) {
				// Consecutive turns at rest give distance 0 and are not counted; e.g. a rest at
				// (100, 300) and then a stop at (100, 340) gives hypot 40, which is one step.
				steps += Math.abs(Math.hypot(now.getX() - rest.getX(), now.getY() - rest.getY()) - 40) < 1e-6 ? 1 : 0;
				rest = now;
			}
		}
		return steps;
	}

	@Test
	public void patrolsWithRadarSweeps() {
		var first = duck.get(0).getRobots()[0];
		assertEquals(List.of(Color.BLACK.getRGB(), Color.WHITE.getRGB(), Color.RED.getRGB()),
				List.of(first.getBodyColor(), first.getGunColor(), first.getRadarColor()));
		// In the first turn the radar sweeps 45 degrees on its own.
		assertEquals(first.getGunHeading() + Math.PI / 4, first.getRadarHeading(), 1e-9);
		// Positive and negative velocities show that it drives both ahead and back.
		assertTrue(duck.stream().anyMatch(turn -> turn.getRobots()[0].getVelocity() > 0));
		assertTrue(duck.stream().anyMatch(turn -> turn.getRobots()[0].getVelocity() < 0));
	}

	@Test
	public void firesPowerThreeAndDestroysSittingDuck() {
		// A bullet of power 3 takes 16 energy.
		assertTrue(duck.stream().anyMatch(turn -> turn.getRobots()[1].getEnergy() == 84));
		// Turns from the duck's death onward exist only if it was destroyed.
		assertTrue(from(duck, 1, RobotState.DEAD).size() > 0);
	}

	@Test
	public void stepsAheadWhenScannedEnergyDropsByAShot() {
		// Fire shoots at Immortal, while SittingDuck never fires, so no step is expected against
		// it.
		assertTrue(steps(battle("sample.Fire", 100, 300, 0, 700, 300)) > 0);
		assertEquals(0, steps(duck));
	}

	@Test
	public void lowersBulletPowerAfterMiss() {
		// A bullet appears in every turn it flies, so powers repeat; only their order matters.
		var powers = battle("sample.Walls", 750, 550, 90, 400, 300).stream().flatMap(turn -> Stream.of(turn.getBullets()))
				.filter(bullet -> bullet.getOwnerIndex() == 0).map(bullet -> bullet.getPower()).toList();
		// A 2.5 somewhere after the first 3.0 means the power was lowered after a full-power shot.
		assertTrue(powers.contains(3.0) && powers.lastIndexOf(2.5) > powers.indexOf(3.0));
	}

	@Test
	public void reportsAndFiresBackWhenHit() {
		String out = battle("sample.Fire", 50, 300, 90, 750, 300).stream()
				.map(turn -> turn.getRobots()[0].getOutputStreamSnapshot()).reduce("", String::concat);
		// Velocity 17 follows from 20 - 3 × power for a bullet of power 1.
		assertTrue(out.contains("Attacked by a bullet with the power of 1.00 at a velocity of 17.00 from sample.Fire")
				&& out.contains("Turn gun"));
	}

	@Test
	public void runsWestAlongTopWallAfterHittingIt() {
		var after = from(duck, 0, RobotState.HIT_WALL);
		// The expected x is 200 px west of where the wall was hit.
		double x = after.get(0).getX() - 200;
		// A heading of 1.5π radians points west.
		assertTrue(after.stream()
				.anyMatch(immortal -> immortal.getBodyHeading() == 1.5 * Math.PI && Math.abs(immortal.getX() - x) < 1e-6));
	}

	@Test
	public void turnsSideOnAfterHittingRobot() {
		// The duck starts 45 px straight ahead of Immortal, which faces it, so the two collide.
		var after = from(battle("sample.SittingDuck", 400, 300, 0, 400, 345), 0, RobotState.HIT_ROBOT);
		// The first moving turn after the collision must already face west, with zero tolerance.
		assertEquals(1.5 * Math.PI, after.stream().filter(immortal -> immortal.getVelocity() != 0).findFirst().get()
				.getBodyHeading(), 0);
	}

	@Test
	public void dancesAfterWinning() {
		var after = from(duck, 1, RobotState.DEAD);
		// Each heading change is normalized to within ±π so that crossing north does not flip its
		// sign; seeing both signs means it turned both ways.
		var turns = IntStream.range(1, after.size()).mapToObj(t -> Math.signum(
				Utils.normalRelativeAngle(after.get(t).getBodyHeading() - after.get(t - 1).getBodyHeading()))).toList();
		assertTrue(turns.contains(1.0) && turns.contains(-1.0));
	}
}
