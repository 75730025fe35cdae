/**
 * Singly linked list of SpaceObject entries, chained through next.
 */
class SList                                              // Eine verkettete Liste
{
  // Attributes

  SpaceObject start;					// Startwert
  SpaceObject end;					// Endwert

  // Constructor

  public SList()
  {
    start=null;
    end=null;
  }

  // Methods

  public void add(SpaceObject s)
  {
    // end is null only while the list is empty; new entries go to the tail.
    if(end==null)
    {
      start=s;
      end=s;
    }
    else
    {
      end.next=s; 
      end=end.next;
    }
  }
}
