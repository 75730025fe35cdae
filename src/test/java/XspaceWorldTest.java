import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

public class XspaceWorldTest {

	// Das Applet, wie main es startet (einmal je JVM)

	static synchronized XspaceWorld started() {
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
		c.painted = false;
		c.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
	}

	static SpaceObject object(XCanvasXspaceWorld c, int type, double x, double y) {
		SpaceObject s = new SpaceObject();
		s.type = type;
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
		assertNotNull(XspaceWorld.getInputStream("node.gif"));
		assertNull(XspaceWorld.getInputStream("fehlt.gif"));
		// Rahmen und Knoten in der Mitte auf dem Bildschirm
		int node = ImageIO.read(XspaceWorld.getInputStream("node.gif")).getRGB(0, 0);
		Robot r = new Robot();
		Rectangle a = new Rectangle(w.getLocationOnScreen(), w.getSize());
		BufferedImage screen = null;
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
			assertEquals(0, c.loso);	// genau auf der Grenze
			tick(c);
			assertEquals(5, c.loso);	// eine Zelle darueber hinaus
		}
	}
}
