/*
 * Hosts the game as an applet, or in a window through main. It loads the sprite images from the
 * class path, starts a loop thread that requests one canvas frame every 100 ms, and turns keyboard
 * and mouse input into canvas state. Input handlers pass through the canvas's synchronized methods
 * back to process and mprocess, so they share the canvas lock with painting. ESC sets cancel, and
 * the loop thread then swaps in a freshly generated canvas between frames.
 */
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;

public class XspaceWorld extends JApplet implements Runnable, KeyListener,
		MouseListener {
	// Attributes

	Thread t;
	/**
	 * Replaced by run on reset; the input handlers skip events while it is null.
	 */
	XCanvasXspaceWorld xc;
	Image node;
	Image tunnellr;
	Image tunnelou;
	Image endlab;
	Image solar;
	Image cannon;
	Image komet;
	Image komet2;
	Image komet3;
	Image komet4;
	Image komet5;
	Image gegner;
	Image gegner2;
	Image gegner3;
	Image gegner4;
	Image gegner5;
	/**
	 * Becomes true after a click on a cannon cell; xmp and ymp keep that cell until the next click
	 * fires.
	 */
	boolean selected = false;
	boolean cancel = false;
	int xm = 0;
	int ym = 0;
	int xmp = 0;
	int ymp = 0;
	MediaTracker tracker;

	// Referenz auf das Applet zum Laden der Ressourcen

	static JApplet app;

	/**
	 * Resolves paths from the class path root through app's class, so init must set app first;
	 * returns null on failure.
	 */
	public static InputStream getInputStream(String filename) {
		try {
			return app.getClass().getResourceAsStream("/" + filename);
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return null;
	}

	public static Image getImage(String filenameInJar) {
		try {
			/* Bild aus der JAR-Datei laden */
			URL url = app.getClass().getResource("/" + filenameInJar);
			// The toolkit loads asynchronously, so init waits through the MediaTracker.
			return app.getToolkit().getImage(url);
		} catch (Exception e) {
			return null;
		}
	}

	// JApplet initialisieren

	public void init() {
		// Must come before the getImage calls below.
		app = this;
		setSize(640, 520);
		setLayout(null);
		xc = new XCanvasXspaceWorld(this);
		add(xc);
		// The canvas sits 40 pixels below the top, which mprocess allows for together with the
		// 20-pixel border.
		xc.setBounds(0, 40, 640, 480);
		setVisible(true);
		node = getImage("node.gif");
		tunnelou = getImage("tunnelou.gif");
		tunnellr = getImage("tunnellr.gif");
		endlab = getImage("endlab.gif");
		solar = getImage("solar.gif");
		cannon = getImage("cannon.gif");
		komet = getImage("komet.gif");
		komet2 = getImage("komet2.gif");
		komet3 = getImage("komet3.gif");
		komet4 = getImage("komet4.gif");
		komet5 = getImage("komet5.gif");
		gegner = getImage("gegner.gif");
		gegner2 = getImage("gegner2.gif");
		gegner3 = getImage("gegner3.gif");
		gegner4 = getImage("gegner4.gif");
		gegner5 = getImage("gegner5.gif");
		// All images share id 0, so waitForID blocks until every one has loaded or failed.
		tracker = new MediaTracker(this);
		tracker.addImage(node, 0);
		tracker.addImage(tunnelou, 0);
		tracker.addImage(tunnellr, 0);
		tracker.addImage(endlab, 0);
		tracker.addImage(solar, 0);
		tracker.addImage(cannon, 0);
		tracker.addImage(komet, 0);
		tracker.addImage(komet2, 0);
		tracker.addImage(komet3, 0);
		tracker.addImage(komet4, 0);
		tracker.addImage(komet5, 0);
		tracker.addImage(gegner, 0);
		tracker.addImage(gegner2, 0);
		tracker.addImage(gegner3, 0);
		tracker.addImage(gegner4, 0);
		tracker.addImage(gegner5, 0);
		try {
			tracker.waitForID(0);
		} catch (Exception e) {
		}
		setFocusable(true);
		requestFocus();
		addKeyListener(this);
		addMouseListener(this);

		// Game-Loop in eigenem Thread starten
		// (nachdem alle notwendigen Objekte erzeugt wurden)
		t = new Thread(this);
		t.start();
	}

	// Implementation of Runnable Interface

	public void run() {
		// Hier wird die Game-Loop gestartet!

		while (true) {
			try {
				// Gives roughly ten frames per second, plus the time each frame takes.
				Thread.sleep(100L);
				if (xc != null) {
					// Clears the flag, requests a paint and yields until paint sets it again, so
					// frames never overlap and a reset only happens between frames.
					xc.painted = false;
					xc.repaint();
					while (!xc.painted) {
						Thread.yield();
					}
				}
				// The reset runs on the loop thread after a frame; the new canvas generates a new
				// world.
				if (cancel) {
					cancel = false;
					selected = false;
					xm = 0;
					ym = 0;
					xmp = 0;
					ymp = 0;
					remove(xc);
					xc = new XCanvasXspaceWorld(this);
					add(xc);
					xc.setBounds(0, 40, 640, 480);
				}
			} catch (Exception e) {
			}
		}
	}

	public static void main(String[] arg) {
		// Main-Methode im Beispielapplet erzeugt ein Applet ...
		XspaceWorld x = new XspaceWorld();
		// ... zeigt es in einem Fenster und startet es
		JFrame f = new JFrame("XspaceWorld");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		x.setPreferredSize(new Dimension(640, 520));
		f.add(x);
		f.pack();
		f.setVisible(true);
		// Called directly because no applet host calls init here.
		x.init();
	}

	// Implements the KeyListener Interface

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
		// Keeps keyboard focus on the applet after clicks.
		requestFocus();
		if (xc != null)
			xc.process(this, e);
	}

	public void keyReleased(KeyEvent e) {
	}

	// Implements the MouseListener Interface

	public void mousePressed(MouseEvent e) {
		requestFocus();
		if (xc != null)
			xc.mprocess(this, e);
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	// Laesst das Applet auf alle TASTATUREingaben reagieren

	public void process(KeyEvent e) {
		int code = e.getKeyCode();

		// Taste ESC startet das Spiel neu

		if (code == KeyEvent.VK_ESCAPE)
			cancel = true;
		// Pfeiltasten: Bewegungsrichtung aendern
		if (code == KeyEvent.VK_LEFT)
			xc.xd -= 1;
		// Each press adds one tile per frame. For example, pressing right twice makes xd 2, which
		// moves the view 40 pixels per frame; the opposite key slows it again.
		if (code == KeyEvent.VK_RIGHT)
			xc.xd += 1;
		if (code == KeyEvent.VK_UP)
			xc.yd -= 1;
		if (code == KeyEvent.VK_DOWN)
			xc.yd += 1;
	}

	// Laesst das Applet auf alle MAUSEingaben reagieren

	public void mprocess(MouseEvent m) {
		if (!selected) {
			// Converts applet coordinates to a grid cell by removing the 20-pixel border
			// horizontally and the 40-pixel panel offset plus the border vertically. For example,
			// a click at (340,280) becomes (320,220), which is cell (16,11).
			xm = m.getX() - 20;
			ym = m.getY() - 60;
			xmp = xm / 20;
			ymp = ym / 20;
			// The first click only selects when it lands inside the grid on a cannon.
			if ((xmp >= 0) && (ymp >= 0) && xmp < 30 && ymp < 22)
				if (xc.values[xmp][ymp] == 6)
					selected = true;
		} else {
			// The second click is the target: it fires wherever it lands and clears the selection.
			int xmb = m.getX() - 20;
			int ymb = m.getY() - 60;
			xc.shoot(xmp, ymp, xmb, ymb);
			selected = false;
		}
	}

	private static final long serialVersionUID = 4830849767778078834L;
}
