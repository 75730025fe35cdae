/*
 * Hidden frame used only to supply an 800x600 off-screen image; pack makes it displayable so
 * createImage can return a buffer.
 */
import java.awt.Image;

import javax.swing.JFrame;

class ImFrameXspaceWorld extends JFrame
{
  // Attributes

  Image img;

  // Constructor

  public ImFrameXspaceWorld()
    {
      pack ( );
      img=createImage(800,600);		// Erzeugen eines Puffers
    }

    private static final long serialVersionUID = 2857758996227759247L;
}
