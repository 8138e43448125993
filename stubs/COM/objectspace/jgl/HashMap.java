// Stand-in for ObjectSpace JGL's COM.objectspace.jgl.HashMap, with only the
// members PropertyGenerator calls. Entries keep the order they were added in.
package COM.objectspace.jgl;

import java.util.ArrayList;

public class HashMap
{
    ArrayList      theKeys           = new ArrayList();
    ArrayList      theValues         = new ArrayList();

    // add the entry, or replace the value of a key already there
    public void put(Object key, Object value)
    {
        int  idx = theKeys.indexOf(key);

        if (idx < 0)
            add(key, value);
        else
            theValues.set(idx, value);
    }

    // add the entry only when the key is absent
    public void add(Object key, Object value)
    {
        if (count(key) == 0)
        {
            theKeys.add(key);
            theValues.add(value);
        }
    }

    public int size()
    {
        return theKeys.size();
    }

    public int count(Object key)
    {
        return theKeys.contains(key) ? 1 : 0;
    }

    // iterator at the key, or end() when it is absent
    public HashMapIterator find(Object key)
    {
        int  idx = theKeys.indexOf(key);

        return new HashMapIterator(this, idx < 0 ? size() : idx);
    }

    // remove the entry the iterator stands at
    public void remove(HashMapIterator it)
    {
        theKeys.remove(it.thePosition);
        theValues.remove(it.thePosition);
    }

    public HashMapIterator begin()
    {
        return new HashMapIterator(this, 0);
    }

    public HashMapIterator end()
    {
        return new HashMapIterator(this, size());
    }
}
