/*
 * Simulates and draws one frame of the space game per paint call into an off-screen buffer, then
 * copies that buffer to the panel. The player's station is the 30x22 grid values, which stays
 * fixed on screen while the view origin xpos, ypos (in 20-pixel tiles) moves through a
 * 512x512-tile world, so the ship and the camera move together. createworld fills one linked list
 * with 100 loose modules, 100 enemies and 100 comets, and places 2048 stars. Each frame, paint
 * walks that list to dock modules, move and bounce enemies and comets, and test collisions against
 * the grid and the bullet array kugel. The owning applet drives it: it clears painted, calls
 * repaint and waits, and routes input through process, mprocess and shoot.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

class XCanvasXspaceWorld extends JPanel 
{

  /* 
     Das eigentliche Raumschiff, realisiert als JPANEL, mit eigener PAINT-Methode
  */

  // Attributes

	XspaceWorld xw;
	/**
	 * Handshake with the game loop: the loop sets this false before each repaint and waits until
	 * paint sets it back to true.
	 */
	boolean painted = true;
	Image img;
	Graphics h;
	/**
	 * World size in tiles, so world pixel coordinates run from 0 to sizex*20 = 10240.
	 */
	int sizex = 512;
	int sizey = 512;
	/**
	 * Star positions in world pixels; each star is drawn only while it lies inside the 600-pixel
	 * view.
	 */
	int[] starsx = new int[2048];
	int[] starsy = new int[2048];
	SList slist;
	/**
	 * View origin in tiles: 256-15 = 241 and 256-11 = 245. This puts grid cell (15,11), the
	 * starting node, at world tile (256,256), the middle of the world.
	 */
	int xpos = sizex / 2 - 15;
	int ypos = sizey / 2 - 11;
	/**
	 * Station grid in view-relative cells: 0 is empty, and 1 to 6 are module types matching the
	 * images drawn in paint.
	 */
	int[][] values = new int[30][22];
	/**
	 * Fixed pool of bullets in which null slots are free.
	 */
	Kugel[] kugel = new Kugel[256];
	/**
	 * Ship velocity in tiles per frame, changed by the arrow keys.
	 */
	int xd = 0;
	int yd = 0;
	/**
	 * Cannon cell and target pixel of a pending shot, set by shoot and consumed once by paint.
	 */
	int xmp = 0;
	int ymp = 0;
	int xmb = 0;
	int ymb = 0;
	/**
	 * Start of the last shot in world pixels and its per-frame step; both are also used to draw
	 * the aim line.
	 */
	double x1,y1,x2,y2;
	boolean shoot = false;
	/**
	 * Counts of enemies and comets destroyed by player bullets.
	 */
	int gegners;
	int komets;
	/**
	 * Starts at 1 for the initial node, and each docked module adds one.
	 */
	int modules = 1;
	int counter=0;
	/**
	 * Loss reason: 0 means still playing, 1 a module crash, 2 an enemy hit, 3 an enemy crash, 4 a
	 * comet crash, and 5 leaving the sector.
	 */
	int lost=0;
	private static final long serialVersionUID = 4869004261139188948L;

  // Constructor

  public XCanvasXspaceWorld(XspaceWorld x)
  {
    xw = x;
    // Buffer drawn into through h and copied to the panel at the end of paint.
    img = (new ImFrameXspaceWorld()).img;
    h = img.getGraphics();
    // The station starts as a single node at the grid centre.
    values[15][11] = 1;
    slist = new SList();
    createworld();
  }

  // Methods

  public synchronized void process(XspaceWorld xw,KeyEvent event)
  {
    // Synchronized on this canvas like paint, so key input is never applied in the middle of a
    // frame.
    xw.process(event);
  }

  public synchronized void mprocess(XspaceWorld xw,MouseEvent event)
  {
    xw.mprocess(event);
  }

  /**
   * Only records the shot; paint turns it into a bullet on the next frame.
   */
  public void shoot(int xp,int yp,int xb,int yb)
  {
    xmp = xp;
    ymp = yp;
    xmb = xb;
    ymb = yb;
    shoot = true;
  }

  public void addKugel(double x,double y,double dx,double dy,boolean b)
  {
    int i = 0;
    // Takes the first free slot.
    while ((i < 256) && (kugel[i] != null))
    {
      i++;
    }
    // Kein freier Platz: zufaellige Kugel ersetzen
    if (i == 256)
      i = (int)(Math.random() * 256);
    kugel[i] = new Kugel(x,y,dx,dy,b);
  }

  public synchronized void paint(Graphics g)
  {
    // Ignores repaints the game loop did not request, so only the loop advances the simulation.
    if(painted) return;
    h.setColor(Color.black);		// Hintergrund malen
    h.fillRect(0,0,800,600);
    h.setColor(Color.darkGray);
    // Gray border. The buffer is drawn at (-80,-60), so the inner area starting at (100,80)
    // appears at (20,20) on the panel.
    h.fillRect(80,60,640,20);		// Rahmen
    h.fillRect(80,520,640,20);
    h.fillRect(80,60,20,540);
    h.fillRect(700,60,20,540);
    h.setColor(Color.white);
    // Modulo 1 leaves counter at 0, so the move below runs on every frame.
    counter=(counter+1)%1;
    if(counter==0) {
      xpos += xd;
      ypos += yd;
      // Moves the shot origin along with the view so the aim line stays attached to the cannon.
      x1+= xd*20;
      y1+= yd*20;
    }
    // The game is lost once the view origin is more than 800 pixels outside the world in any
    // direction.
    if(xpos*20<-800) { lost=5; }
    if(ypos*20<-800) { lost=5; }
    if(xpos*20>sizex*20+800) { lost=5; }
    if(ypos*20>sizey*20+800) { lost=5; }
    if (shoot){
      shoot=false;
      // Centre of the cannon cell in world pixels. For example, cell (16,11) at origin (241,245)
      // gives x1 = 320+10+4820 = 5150.
      x1 = (xmp*20) + 10 + xpos*20;
      y1 = (ymp*20) + 10 + ypos*20;
      // Vector from the corner of the cannon cell to the click, scaled to length 15. A click 80
      // pixels to the right on the same level gives (15,0), which moves the bullet 15 pixels per
      // frame.
      x2 = (xmb-(xmp*20));
      y2 = (ymb-(ymp*20));
      double k = Math.sqrt(x2*x2+y2*y2);
      x2 = (x2/k)*15;
      y2 = (y2/k)*15;
      addKugel(x1,y1,x2,y2,true);
    }
    // Stars are stored in world pixels and shifted by the view origin into buffer coordinates.
    for (int i = 0;i < 2048;i++){
      if ((starsx[i] >= xpos*20) && (starsx[i] < xpos*20+600) && (starsy[i] >= ypos*20) && (starsy[i] < ypos*20+600))
        h.drawRect(starsx[i]-xpos*20+20+80,starsy[i]-ypos*20+20+60,1,1);
    }
    // Moves and ages the bullets. Age starts at 50, so a bullet is dropped on its 51st update,
    // after about 750 pixels at speed 15.
    for (int i = 0;i < 256;i++)
      if (kugel[i] != null){
        kugel[i].xpos = kugel[i].xpos + kugel[i].xdrift;
        kugel[i].ypos = kugel[i].ypos + kugel[i].ydrift;
        kugel[i].age--;
        if (kugel[i].age < 0)
          kugel[i] = null;
      }
    // An enemy bullet that falls into an occupied station cell ends the game with loss 2.
    for (int i = 0;i < 256;i++)
      if ((kugel[i] != null) && (!kugel[i].yours)){
        // Bullet tile relative to the view, compared against every grid cell below.
        int x = (int)Math.floor(kugel[i].xpos/20) - xpos;
        int y = (int)Math.floor(kugel[i].ypos/20) - ypos;
        for (int j = 0;j < 30;j++)
          for (int k = 0;k < 22;k++)
            if ((values[j][k] != 0) && (x == j) && (y == k)){
              lost=2;
              kugel[i] = null;
            }
      }
    // Draws the station grid; cell i maps to panel x = i*20+20.
    for (int i = 0;i < 30;i++)
      for (int j = 0;j < 22;j++){
        if (values[i][j] == 1)
          h.drawImage(xw.node,i*20+20+80,j*20+20+60,this);
        if (values[i][j] == 2)
          h.drawImage(xw.tunnellr,i*20+20+80,j*20+20+60,this);
        if (values[i][j] == 3)
          h.drawImage(xw.tunnelou,i*20+20+80,j*20+20+60,this);
        if (values[i][j] == 4)
          h.drawImage(xw.endlab,i*20+20+80,j*20+20+60,this);
        if (values[i][j] == 5)
          h.drawImage(xw.solar,i*20+20+80,j*20+20+60,this);
        if (values[i][j] == 6)
          h.drawImage(xw.cannon,i*20+20+80,j*20+20+60,this);
      }
    // Walks every world object. Types 1-6 are modules on tile coordinates; types 11-15 (enemies)
    // and 21-25 (comets) use pixel coordinates.
    SpaceObject s = slist.start;
    while(s != null){
      if (!s.inactive){
        if (s.type <= 10){
          // Only modules inside the 30x22 view can touch the grid, which also keeps x and y within
          // array range below.
          if ((s.x >= xpos) && (s.y >= ypos) && (s.x < xpos+30) && (s.y < ypos+22)){
            if (s.type == 1)
              h.drawImage(xw.node,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            else if (s.type == 2)
              h.drawImage(xw.tunnellr,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            else if (s.type == 3)
              h.drawImage(xw.tunnelou,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            else if (s.type == 4)
              h.drawImage(xw.endlab,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            else if (s.type == 5)
              h.drawImage(xw.solar,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            else if (s.type == 6)
              h.drawImage(xw.cannon,((s.x-xpos)+1)*20+80,((s.y-ypos)+1)*20+60,this);
            int x = s.x-xpos;
            int y = s.y-ypos;
            // A module landing on an occupied cell counts as a crash.
            if (values[x][y] != 0){
              lost=1;
            }
            else {
              // Docks when the left or right neighbour is a node or a left-right tunnel, unless
              // the module is an up-down tunnel. The checks run left, right, up, down, and the
              // first match wins. A docked module turns inactive and is drawn from the grid from
              // then on.
              if ((x-1 >= 0) && ((values[x-1][y] == 1) && (s.type != 3) || (values[x-1][y] == 2) && (s.type != 3))){
                values[x][y] = s.type;
                s.inactive = true;
                modules++;
              }
              else if ((x+1 < 30) && ((values[x+1][y] == 1) && (s.type != 3) || (values[x+1][y] == 2) && (s.type != 3))){
                values[x][y] = s.type;
                s.inactive = true;
                modules++;
              }
              else if ((y-1 >= 0) && ((values[x][y-1] == 1) && (s.type != 2) || (values[x][y-1] == 3) && (s.type != 2))){
                values[x][y] = s.type;
                s.inactive = true;
                modules++;
              }
              else if ((y+1 < 22) && ((values[x][y+1] == 1) && (s.type != 2) || (values[x][y+1] == 3) && (s.type != 2))){
                values[x][y] = s.type;
                s.inactive = true;
                modules++;
              }
            }
          }
        }
        else if (s.type <= 20){
          // Collision, drawing and firing only happen while the enemy is inside the 600x440-pixel
          // view, which keeps x and y inside the grid.
          if ((!s.inactive) && (s.xpos >= xpos*20) && (s.ypos >= ypos*20) && (s.xpos < xpos*20+600) && (s.ypos < ypos*20+440)){
            int x = (int)Math.floor(s.xpos/20)-xpos;
            int y = (int)Math.floor(s.ypos/20)-ypos;
            if (values[x][y] != 0){
              lost=3;
              s.inactive = true;
            }
            if (s.type == 11)
              h.drawImage(xw.gegner,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 12)
              h.drawImage(xw.gegner2,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 13)
              h.drawImage(xw.gegner3,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 14)
              h.drawImage(xw.gegner4,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 15)
              h.drawImage(xw.gegner5,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            // On about one visible frame in ten, the enemy fires from its centre at twice its
            // drift speed.
            if (Math.random()*10 < 1){
              addKugel(s.xpos+10,s.ypos+10,s.xdrift*2,s.ydrift*2,false);
            }
          }
          if (!s.inactive){
            // Drift continues off-screen too, and reversing a component after crossing a world
            // edge bounces the object back.
            s.xpos = s.xpos+s.xdrift;
            s.ypos = s.ypos+s.ydrift;
            if (s.xpos < 0) s.xdrift = -s.xdrift;
            if (s.ypos < 0) s.ydrift = -s.ydrift;
            if (s.xpos > (sizex*20)) s.xdrift = -s.xdrift;
            if (s.ypos > (sizey*20)) s.ydrift = -s.ydrift;
            // A player bullet inside the enemy's 20x20 box destroys the enemy and is used up.
            for (int i = 0;i < 256;i++)
              if ((kugel[i] != null) && (kugel[i].yours) && (!s.inactive))
                if ((kugel[i].xpos >= s.xpos) && (kugel[i].ypos >= s.ypos))
                  if ((kugel[i].xpos < s.xpos+20) && (kugel[i].ypos < s.ypos+20)){
                    s.inactive = true;
                    gegners++;
                    kugel[i] = null;
                  }
          }
        }
        else if (s.type <= 30){
          // Comets follow the same rules as enemies but never fire, and their kills count toward
          // komets.
          if ((!s.inactive) && (s.xpos >= xpos*20) && (s.ypos >= ypos*20) && (s.xpos < xpos*20+600) && (s.ypos < ypos*20+440)){
            int x = (int)Math.floor(s.xpos/20)-xpos;
            int y = (int)Math.floor(s.ypos/20)-ypos;
            if (values[x][y] != 0){
              lost=4;
              s.inactive = true;
            }
            if (s.type == 21)
              h.drawImage(xw.komet,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 22)
              h.drawImage(xw.komet2,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 23)
              h.drawImage(xw.komet3,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 24)
              h.drawImage(xw.komet4,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
            if (s.type == 25)
              h.drawImage(xw.komet5,(int)(s.xpos-xpos*20+80+20),(int)(s.ypos-ypos*20+60+20),this);
          }
          if (!s.inactive){
            s.xpos = s.xpos+s.xdrift;
            s.ypos = s.ypos+s.ydrift;
            if (s.xpos < 0) s.xdrift = -s.xdrift;
            if (s.ypos < 0) s.ydrift = -s.ydrift;
            if (s.xpos > (sizex*20)) s.xdrift = -s.xdrift;
            if (s.ypos > (sizey*20)) s.ydrift = -s.ydrift;
            for (int i = 0;i < 256;i++)
              if ((kugel[i] != null) && (kugel[i].yours) && (!s.inactive))
                if ((kugel[i].xpos >= s.xpos) && (kugel[i].ypos >= s.ypos))
                  if ((kugel[i].xpos < s.xpos+20) && (kugel[i].ypos < s.ypos+20)){
                    s.inactive = true;
                    komets++;
                    kugel[i] = null;
                  }
          }
        }
      }
      s = s.next;
    }
    h.setColor(Color.black);
    // Aim line from the last shot origin along its step vector.
    h.drawLine((int)(x1+20+80-xpos*20),(int)(y1+20+60-ypos*20),(int)(x1+x2+20+80-xpos*20),(int)(y1+y2+20+60-ypos*20));
    h.setColor(Color.white);
    // Visible bullets are drawn as 4x4 dots centred on their position.
    for (int i = 0;i < 256;i++)
      if ((kugel[i] != null) && (kugel[i].xpos >= xpos*20) && (kugel[i].ypos >= ypos*20))
        if ((kugel[i].xpos < xpos*20+600) && (kugel[i].ypos < ypos*20+440))
          h.fillOval((int)kugel[i].xpos-2-xpos*20+20+80,(int)kugel[i].ypos-2-ypos*20+20+60,4,4);

    if(lost==0) {
      h.drawString("Module: "+modules+" Gegner: "+gegners+" Kometen: "+komets,100,100);

      // Winning needs every object from createworld: 100 docked modules plus the initial node, 100
      // enemies and 100 comets.
      if ((lost==0)&&(modules>=101)&&(gegners>=100)&&(komets>=100)) {
    	  h.drawString("Gewonnen! Alles erledigt!",100,130);
      }
    }
    else {
      if(lost==5) { h.drawString("Verloren: Verlassen des Raumsektors!",100,100); }
      if(lost==2) { h.drawString("Verloren: Gegnerischer Treffer!",100,100); }
      if(lost==1) { h.drawString("Verloren: Crash mit Modul!",100,100); }
      if(lost==3) { h.drawString("Verloren: Crash mit Gegner!",100,100); }
      if(lost==4) { h.drawString("Verloren: Crash mit Komet!",100,100); }
    }
    // The offset cancels the 80,60 margin of the buffer.
    g.drawImage(img,-80,-60,this);
    // Releases the game loop that is waiting in run.
    painted = true;
  }

  public void createworld()
  {
    // Stars are spread uniformly over the world in pixels.
    for (int i = 0;i < 2048;i++){
      starsx[i] = (int)(Math.random()*sizex*20);
      starsy[i] = (int)(Math.random()*sizey*20);
    }
    for (int m = 0;m < 100;m++){
      // Modules get types 1-6 at random world tiles.
      int type = ((int)(Math.random()*6))+1;
      int x = (int)(Math.random()*sizex);
      int y = (int)(Math.random()*sizey);
      SpaceObject s = new SpaceObject();
      s.type = type;
      s.x = x;
      s.y = y;
      slist.add(s);
    }
    for (int m = 0;m < 100;m++){
      // Enemies get types 11-15 at random pixel positions and move 5 pixels per frame in a random
      // direction.
      int type = ((int)(Math.random()*5))+11;
      double x = Math.random()*sizex*20;
      double y = Math.random()*sizey*20;
      double phi = Math.random()*2*Math.PI;
      double xd = Math.cos(phi)*5;
      double yd = Math.sin(phi)*5;
      SpaceObject s = new SpaceObject();
      s.type = type;
      s.xpos = x;
      s.ypos = y;
      s.xdrift = xd;
      s.ydrift = yd;
      slist.add(s);
    }
    for (int m = 0;m < 100;m++){
      // Comets get types 21-25 and move at 3 pixels per frame.
      int type = ((int)(Math.random()*5))+21;
      double x = Math.random()*sizex*20;
      double y = Math.random()*sizey*20;
      double phi = Math.random()*2*Math.PI;
      double xd = Math.cos(phi)*3;
      double yd = Math.sin(phi)*3;
      SpaceObject s = new SpaceObject();
      s.type = type;
      s.xpos = x;
      s.ypos = y;
      s.xdrift = xd;
      s.ydrift = yd;
      slist.add(s);
    }
  }
}
