// Stand-in for ObjectSpace JGL's COM.objectspace.jgl.HashMapIterator: a position
// in a stand-in HashMap, with only the members PropertyGenerator calls.
package COM.objectspace.jgl;

public class HashMapIterator
{
    HashMap        theMap            = null;
    int            thePosition       = 0;

    HashMapIterator(HashMap map, int position)
    {
        theMap = map;
        thePosition = position;
    }

    // same map, same position
    public boolean equals(Object other)
    {
        return other instanceof HashMapIterator
            && ((HashMapIterator) other).theMap == theMap
            && ((HashMapIterator) other).thePosition == thePosition;
    }

    public Object key()
    {
        return theMap.theKeys.get(thePosition);
    }

    public Object value()
    {
        return theMap.theValues.get(thePosition);
    }

    public void advance()
    {
        thePosition++;
    }
}
