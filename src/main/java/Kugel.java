class Kugel							// Das Teil in der Luft
{

  // Attributes

  boolean yours;					// Gehoert die Kugel dem Spieler
  double xpos;						// Position und Flugrichtung der Kugel
  double ypos; 
  double xdrift;
  double ydrift;
  int age;						// Alter = "Haltbarkeit"

  // Constructor

  public Kugel(double x,double y,double dx,double dy,boolean b) // Was wann wo wohin
  {
    xpos=x;
    ypos=y;
    xdrift=dx;
    ydrift=dy;
    yours=b;
    // paint drops the bullet when age falls below zero, after 51 frames.
    age=50;
  }
}
