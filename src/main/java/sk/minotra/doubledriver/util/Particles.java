package sk.minotra.doubledriver.util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Square particles. Each moves by its velocity, which follows the road, plus its own motion,
 * which grows by its acceleration every update, and lives for a number of updates.
 */
public class Particles {
	/**
	 * Indices into each particle's int array.
	 */
	private static final int X = 0, Y = 1, VEL_X = 2, VEL_Y = 3, MOVE_X = 4, MOVE_Y = 5, ACC_X = 6, ACC_Y = 7,
			SIZE = 8, COLOR = 9, LIFE = 10;

	private Vector particles = new Vector();

	public synchronized void createParticle2(int x, int y, int velX, int velY, int accX, int accY, int size,
			int color, int life) {
		// Own motion starts at 0 and builds up from the acceleration.
		particles.addElement(new int[] { x, y, velX, velY, 0, 0, accX, accY, size, color, life });
	}

	public synchronized void update2() {
		// Walks backwards so that removing element i doesn't skip the one after it.
		for (int i = particles.size() - 1; i >= 0; --i) {
			int[] p = (int[]) particles.elementAt(i);

			// Position moves before the motion grows, so the first update moves by velocity only.
			// With accX 2 the own motion goes 0, 2, 4, and so on.
			p[X] += p[VEL_X] + p[MOVE_X];
			p[Y] += p[VEL_Y] + p[MOVE_Y];
			p[MOVE_X] += p[ACC_X];
			p[MOVE_Y] += p[ACC_Y];

			// A life of 1 or less removes the particle after its first update.
			if (--p[LIFE] <= 0) {
				particles.removeElementAt(i);
			}
		}
	}

	public synchronized void paint2(Graphics g) {
		for (int i = 0; i < particles.size(); ++i) {
			int[] p = (int[]) particles.elementAt(i);
			g.setColor(p[COLOR]);
			// The square is centred on x, y. For example, size 5 starts at x - 2.
			g.fillRect(p[X] - (p[SIZE] >> 1), p[Y] - (p[SIZE] >> 1), p[SIZE], p[SIZE]);
		}
	}

	/** The road has stopped: live particles no longer follow it. */
	public synchronized void stopScrolling() {
		for (int i = 0; i < particles.size(); ++i) {
			int[] p = (int[]) particles.elementAt(i);
			p[VEL_X] = 0;
			p[VEL_Y] = 0;
		}
	}

	public synchronized void resetParticles() {
		particles.removeAllElements();
	}
}
