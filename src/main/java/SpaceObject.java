/**
 * type 1..6 is a module on cell x,y; 11..15 an enemy and 21..25 a comet, both at pixels xpos,ypos.
 */
class SpaceObject					// Ein Raumobjekt
{

  // Attributes

  int type;						// Einfache Variablen
  boolean inactive=false;
  int x,y;
  double xpos,ypos,xdrift,ydrift;
  SpaceObject next;					// Naechstes Element in der Liste

  // Constructor

  public SpaceObject()
  {
  }
}
