/*
 * JUnit tests that drive the XspaceWorld game through two setups. started() launches the applet
 * through main once per JVM and shares it across tests that need the real window and loop.
 * canvas() builds a detached canvas with an empty SList that only advances when tick() calls
 * paint. Helpers place SpaceObjects and build key and mouse events fed to process and mprocess.
 * The tests then check the grid in values and the counters lost, modules, gegners and komets.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

public class XspaceWorldTest {

	// Das Applet, wie main es startet (einmal je JVM)

	static synchronized XspaceWorld started() {
		// The check runs under the class lock, so two tests calling started() concurrently still
		// run main only once; later calls reuse the same applet, including any world a previous
		// test replaced.
		if (XspaceWorld.app == null)
			XspaceWorld.main(new String[0]);
		return (XspaceWorld) XspaceWorld.app;
	}

	// Eine Leinwand ohne Game-Loop und mit leerer Welt, von Hand getaktet

	static XCanvasXspaceWorld canvas() {
		XspaceWorld w = new XspaceWorld();
		w.xc = new XCanvasXspaceWorld(w);
		w.xc.slist = new SList();
		return w.xc;
	}

	static void tick(XCanvasXspaceWorld c) {
		// painted is reset before each paint call; the 1x1 image only supplies a Graphics target,
		// and its pixels are never read.
		c.painted = false;
		c.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	static SpaceObject object(XCanvasXspaceWorld c, int type, double x, double y) {
		SpaceObject s = new SpaceObject();
		s.type = type;
		// Both the truncated int fields and the double fields are set, because some tests give
		// cell coordinates and others pixel coordinates; (int) truncates toward zero, so -10.5
		// becomes -10.
		s.x = (int) x;
		s.y = (int) y;
		s.xpos = x;
		s.ypos = y;
		c.slist.add(s);
		return s;
	}

	static KeyEvent key(XspaceWorld w, int code) {
		return new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	public void mainShowsTheAppletLoadsTheImagesAndTheLoopPaintsTheCanvas() throws Exception {
		XspaceWorld w = started();
		assertTrue(w.isShowing());
		assertEquals(640, w.getWidth());
		assertEquals(520, w.getHeight());
		assertEquals(MediaTracker.COMPLETE, w.tracker.statusAll(false));
		assertNull(XspaceWorld.getInputStream("fehlt.gif"));
		// Rahmen und Knoten in der Mitte auf dem Bildschirm
		int node = ImageIO.read(XspaceWorld.getInputStream("node.gif")).getRGB(0, 0);
		Robot r = new Robot();
		Rectangle a = new Rectangle(w.getLocationOnScreen(), w.getSize());
		BufferedImage screen = null;
		// Polls up to 50 times at 100 ms, about five seconds, until the screen pixel matches the
		// top-left colour of node.gif, because the loop paints asynchronously.
		for (int i = 0; i < 50 && (screen == null || screen.getRGB(330, 290) != node); i++) {
			Thread.sleep(100);
			screen = r.createScreenCapture(a);
		}
		assertEquals(node, screen.getRGB(330, 290));
		assertEquals(Color.darkGray.getRGB(), screen.getRGB(5, 45));
	}

	@Test
	public void arrowKeysSteerAndLeavingTheSectorLoses() {
		// Taste, Start eine Zelle vor der 800-px-Grenze (x, y), erwartete Drift (xd, yd)
		int[][] cases = { { KeyEvent.VK_LEFT, -39, 0, -1, 0 }, { KeyEvent.VK_RIGHT, 551, 0, 1, 0 },
				{ KeyEvent.VK_UP, 0, -39, 0, -1 }, { KeyEvent.VK_DOWN, 0, 551, 0, 1 } };
		// Each case starts one cell before the boundary: for VK_RIGHT, xpos 551 moves to 552 after
		// one tick with lost still 0, and to 553 after the second, which sets lost to 5.
		for (int[] k : cases) {
			XCanvasXspaceWorld c = canvas();
			c.xpos = k[1];
			c.ypos = k[2];
			c.xw.process(key(c.xw, k[0]));
			assertEquals(k[3], c.xd);
			assertEquals(k[4], c.yd);
			tick(c);
			assertEquals(k[1] + k[3], c.xpos);
			assertEquals(k[2] + k[4], c.ypos);
			assertEquals(0, c.lost);	// genau auf der Grenze
			tick(c);
			assertEquals(5, c.lost);	// eine Zelle darueber hinaus
		}
	}

	@Test
	public void modulesDockBesideTheNodeOrAPointingTunnelAndCrashIntoTheStation() {
		XCanvasXspaceWorld c = canvas();
		// The object offsets below are cells relative to the view origin xpos, ypos, so x + 16, y
		// + 11 is the cell right of the node.
		int x = c.xpos, y = c.ypos;			// Knoten bei [15][11]
		object(c, 5, x + 16, y + 11);		// rechts vom Knoten
		object(c, 3, x + 15, y + 12);		// tunnelou unter dem Knoten
		object(c, 6, x + 15, y + 13);		// unter dem tunnelou
		SpaceObject ou = object(c, 3, x + 14, y + 11);	// tunnelou links: nein
		SpaceObject lr = object(c, 2, x + 15, y + 10);	// tunnellr oben: nein
		tick(c);
		assertEquals(5, c.values[16][11]);
		assertEquals(3, c.values[15][12]);
		assertEquals(6, c.values[15][13]);
		// Four modules are the node plus the three docked objects; the two tunnels whose
		// orientation does not point at the node stay loose.
		assertEquals(4, c.modules);
		assertFalse(ou.inactive || lr.inactive);
		assertEquals(0, c.values[14][11] + c.values[15][10]);
		assertEquals(0, c.lost);
		object(c, 4, x + 15, y + 11);		// auf den Knoten
		tick(c);
		// Placing a type-4 object directly on the occupied node cell sets lost to 1.
		assertEquals(1, c.lost);
		c = canvas();
		object(c, 1, x + 16, y + 11);
		object(c, 1, x + 15, y + 10);
		object(c, 5, x + 16, y + 10);		// an zwei Knoten zugleich: zaehlt einmal
		tick(c);
		assertEquals(4, c.modules);
	}

	static void click(XspaceWorld w, int x, int y) {
		w.mprocess(new MouseEvent(w, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
	}

	@Test
	public void aCannonIsSelectedByAClickAndFiresWithTheNextAtEnemiesAndComets() {
		XCanvasXspaceWorld c = canvas();
		XspaceWorld w = c.xw;
		c.values[16][11] = 6;
		// The node cell is at (325, 285) on screen; (345, 285) is 20 px further right, inside the
		// cannon cell [16][11].
		click(w, 325, 285);				// auf den Knoten, keine Kanone
		assertFalse(w.selected);
		double x = (c.xpos + 16) * 20 + 10, y = (c.ypos + 11) * 20 + 10;	// Mitte der Kanone
		SpaceObject gegner = object(c, 11, x + 12, y - 10);
		SpaceObject komet = object(c, 21, x - 10, y + 12);
		click(w, 345, 285);
		assertTrue(w.selected);
		// The next click gives the firing direction; the enemy lies 12 px right of the cannon
		// centre and is hit, while the comet lies left and below and is not.
		click(w, 550, 280);				// nach rechts
		assertFalse(w.selected);
		tick(c);
		assertTrue(gegner.inactive);
		assertEquals(1, c.gegners);
		assertFalse(komet.inactive);
		click(w, 345, 285);
		click(w, 350, 480);				// nach unten
		tick(c);
		assertTrue(komet.inactive);
		assertEquals(1, c.komets);
		// After both shots no player bullet (yours) remains in the kugel array.
		for (Kugel k : c.kugel)
			assertTrue(k == null || !k.yours);
		object(c, 12, 0, 0);				// zwei Kugeln zugleich in einem Ziel: zaehlt einmal
		object(c, 22, 100, 0);
		// Bullets at x 5, 6 and 105, 106 pair up on the targets at 0 and 100, so each counter
		// rises by one, not two.
		for (int b : new int[] { 5, 6, 105, 106 })
			c.addKugel(b, 5, 0, 0, true);
		tick(c);
		assertEquals(2, c.gegners);
		assertEquals(2, c.komets);
	}

	@Test
	public void enemyBulletsEnemiesAndCometsOnTheStationLose() {
		for (int type : new int[] { 0, 11, 21 }) {	// 0: gegnerische Kugel
			XCanvasXspaceWorld c = canvas();
			// The cell origin plus 5 px lies inside the node cell [15][11].
			double x = (c.xpos + 15) * 20 + 5, y = (c.ypos + 11) * 20 + 5;
			if (type == 0)
				c.addKugel(x, y, 0, 0, false);
			else
				object(c, type, x, y);
			tick(c);
			// The lost code tells the cause: 2 for an enemy bullet, 3 for an enemy, 4 for a comet.
			assertEquals(type == 0 ? 2 : type == 11 ? 3 : 4, c.lost);
			// knapp links und ueber dem Sektor: kein Treffer, kein Abbruch des Zeichnens
			c = canvas();
			c.xpos = type == 0 ? -15 : -30;		// Knoten auf dem Rand bzw. Sicht 30 und 22 Zellen davor
			c.ypos = type == 0 ? -11 : -22;
			if (type == 0) {
				c.addKugel(-10, 5, 0, 0, false);
				c.addKugel(5, -10, 0, 0, false);
			} else {
				object(c, type, -10, -300);
				object(c, type, -300, -10);
			}
			tick(c);
			assertEquals(0, c.lost);
		}
	}

	@Test
	public void theWinLineShowsOnlyWithAllThreeCounters() {
		XCanvasXspaceWorld c = canvas();
		// Without stars, white pixels in the scanned band can only come from the text line.
		java.util.Arrays.fill(c.starsx, -1);	// keine Sterne
		c.modules = 101;
		c.gegners = 100;
		for (int komets = 99; komets <= 100; komets++) {
			c.komets = komets;
			tick(c);
			int white = 0;
			for (int i = 100; i < 400; i++)
				for (int j = 110; j < 136; j++)
					if (((BufferedImage) c.img).getRGB(i, j) == Color.white.getRGB())
						white++;
			assertEquals(komets == 100, white > 0);
		}
	}

	@Test
	public void escapeMakesTheLoopStartANewWorld() throws Exception {
		XspaceWorld w = started();
		XCanvasXspaceWorld old = w.xc;
		w.selected = true;
		w.keyPressed(key(w, KeyEvent.VK_ESCAPE));
		// Polls up to five seconds until the loop swaps in a new canvas after Escape.
		for (int i = 0; i < 50 && w.xc == old; i++)
			Thread.sleep(100);
		assertNotSame(old, w.xc);
		assertTrue(w.xc.isShowing());
		assertFalse(w.selected);
		int cells = 0;
		for (int[] column : w.xc.values)
			for (int v : column)
				cells += v;
		// The cell sum of 1 means the new world holds only the node value at [15][11].
		assertEquals(1, cells);
		assertEquals(1, w.xc.values[15][11]);
		assertEquals(1, w.xc.modules);
		assertEquals(0, w.xc.gegners + w.xc.komets);
	}
}
