/*
 * Robocode robot that shuttles forward and back a random distance, sweeping the radar a full
 * circle before each leg so scans can occur. On a scan it aims the gun, hops 40 pixels when the
 * target's energy drops by a bullet-sized amount, then fires at bulletPower, which hits raise and
 * misses lower. Getting hit, hitting a wall or ramming a robot turns it side-on.
 */
package dhn;

import java.awt.Color;

import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.Robot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

public class Immortal extends Robot {
	double bulletPower = Rules.MAX_BULLET_POWER;
	double bulletSpeed = 20 - bulletPower*3;
	/**
	 * Static, so it is shared by all instances of the class rather than kept per robot.
	 */
	static double previousEnergy=100;

	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		setAdjustRadarForRobotTurn(true);

		setColors(Color.BLACK,Color.WHITE,Color.RED);
		while (true) {
			// Look for another robot.
			turnRadarRight(360);
			double distance = 200 + Math.random() * 300;
			ahead(distance);
			
			turnRadarRight(360);
			back(distance);
		}

	}

	/**
	 * onScannedRobot: Fire!
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		// The target's absolute heading is body heading plus bearing, so subtracting the gun
		// heading gives the turn. For example, heading 90, gun 0 and bearing 30 give a turn of
		// 120.
		double degreesToTurn = getHeading() - getGunHeading() + e.getBearing();

		turnGunRight(Utils.normalRelativeAngleDegrees(degreesToTurn));

		// if the other robot fires, go ahead action
		double curEnergy=e.getEnergy();
		// A drop above 0 and at most MAX_BULLET_POWER is read as the target firing. For example,
		// 100 to 98 triggers the hop.
		if(previousEnergy-curEnergy>0 && previousEnergy-curEnergy<=Rules.MAX_BULLET_POWER){	
			ahead(40);
		}
		previousEnergy=curEnergy;		
		
		fireBullet(bulletPower);
	}
	public void onBulletMissed(BulletMissedEvent e){
		// Half steps within the Rules limits, so a miss at 3 gives 2.5.
		bulletPower=Math.max(Rules.MIN_BULLET_POWER,bulletPower-0.5);
	}
	public void onBulletHit(BulletHitEvent e){
		bulletPower=Math.min(Rules.MAX_BULLET_POWER,bulletPower+0.5);
	}

	public void onHitByBullet(HitByBulletEvent e) {
		// Afterwards the shot's source sits at bearing 90, beside the body.
		turnLeft(90-e.getBearing());
		String attacker = e.getName();
		double attackHeading = e.getHeading();
		double attackBearing = e.getBearing();
		double bulletVelocity = e.getVelocity();
		// Local power from the event, which hides the field for the rest of this method.
		double bulletPower = e.getPower();

		System.out.printf(
				"Attacked by a bullet with the power of %.2f at a velocity of %.2f from %s from heading %4.0f° and bearing %4.0f°\n ",
				bulletPower, bulletVelocity, attacker, attackHeading, attackBearing);
		double gunHeading = getGunHeading();
		System.out.printf("Gun heading is %4.0f° ", gunHeading);
		// Reversing the bullet's heading points back along its path. For example, 270 becomes 450,
		// then 90 after wrapping.
		double headingToAim = attackHeading + 180;
		if (headingToAim > 180)
			headingToAim = headingToAim - 360;
		if (headingToAim < -180)
			headingToAim = headingToAim + 360;
		double angleToTurn = headingToAim - gunHeading;
		if (angleToTurn > 180)
			angleToTurn = angleToTurn - 360;
		if (angleToTurn < -180)
			angleToTurn = angleToTurn + 360;
		System.out.printf(" but should be %4.0f°. Turn gun %4.0f°. \n", headingToAim, angleToTurn);
		turnGunRight(angleToTurn);
		fire(2);
	}

	/**
	 * onHitWall: Handle collision with wall.
	 */
	public void onHitWall(HitWallEvent e) {
		double wallBearing = e.getBearing();
		// Leaves the wall at bearing 90, so the next move runs along it.
		turnLeft(Utils.normalRelativeAngleDegrees(90 - wallBearing));
		ahead(200);
	}

	/**
	 * onHitRobot: Turn side-on to the other robot.
	 */
	public void onHitRobot(HitRobotEvent e) {
		turnLeft(Utils.normalRelativeAngleDegrees(
				90 - e.getBearing()));
	}

	/**
	 * onWin: Do a victory dance!
	 */
	public void onWin(WinEvent e) {
		// Each pair of turns cancels out, so the heading ends where it started.
		for (int i = 0; i < 50; i++) {
			turnRight(30);

			turnLeft(30);
		}
	}
}
