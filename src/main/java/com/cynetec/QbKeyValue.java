/*
 * String map guarded by the object's monitor, with listeners per key. A get listener can supply a
 * value in place of the stored one, and set listeners are told of each write. Typed accessors
 * convert through strings, so every value is kept as text and parsed on read. Listeners run while
 * the monitor is held.
 */
package com.cynetec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QbKeyValue {


    /**
     * Return null to defer to later listeners or the stored value.
     */
    public interface GetListener {
        String onGet(String key, QbKeyValue qb);
    }

    public interface SetListener {
        void onSet(String key, String new_value, QbKeyValue qb);
    }



    public QbKeyValue()
    {
        mMap = new HashMap<>();
        mSetListenerMap = new HashMap<>();
        mGetListenerMap = new HashMap<>();
    }

    /**
     * Adding the same listener twice means it is called twice; each remove takes out one
     * occurrence.
     */
    public void addSetListener(String key, SetListener l) {
        synchronized (this) {
            List<SetListener> list = mSetListenerMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mSetListenerMap.put(key, list);
            }
            list.add(l);
        }
    }
    /**
     * An emptied list stays in the map, so later adds reuse it.
     */
    public void removeSetListener(String key, SetListener l) {
        synchronized (this) {
            List<SetListener> list = mSetListenerMap.get(key);
            if (list != null)
                list.remove(l);
        }
    }

    public void addGetListener(String key, GetListener l) {
        synchronized (this) {
            List<GetListener> list = mGetListenerMap.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mGetListenerMap.put(key, list);
            }
            list.add(l);
        }
    }
    public void removeGetListener(String key, GetListener l) {
        synchronized (this) {
            List<GetListener> list = mGetListenerMap.get(key);
            if (list != null)
                list.remove(l);
        }
    }

    /**
     * Listeners are asked in the order they were added. The stored value is used only if all of
     * them return null, and the default only if that is also null.
     */
    public String get(String key, String def_value) {
        synchronized (this) {
            List<GetListener> list = mGetListenerMap.get(key);
            // the first listener returning a non-null value overrides the stored one
            if (list != null) {
                for (Iterator<GetListener> it = list.iterator(); it.hasNext(); ) {
                    GetListener l = it.next();
                    String value = l.onGet(key, this);
                    if (value != null)
                        return value;
                }
            }

            String value = mMap.get(key);
            return value != null ? value : def_value;
        }
    }
    public void set(String key, String value) {
        synchronized (this) {
            // The value is stored before listeners run. A listener that adds or removes listeners
            // for the same key during this loop makes the iterator throw
            // ConcurrentModificationException.
            mMap.put(key, value);
            List<SetListener> list = mSetListenerMap.get(key);
            if (list != null) {
                for (Iterator<SetListener> it = list.iterator(); it.hasNext(); ) {
                    SetListener l = it.next();
                    l.onSet(key, value, this);
                }
            }
        }
    }
    public long getLong(String key) {
        return getLong(key, 0);
    }
    public long getLong(String key, long def_value) {
        // The default goes in as text and is parsed back. Stored non-numeric text, such as "1.5",
        // makes parseLong throw NumberFormatException.
        String value = get(key, Long.valueOf(def_value).toString());
        return Long.parseLong(value);
    }
    public void setLong(String key, long value) {
        set(key, new Long(value).toString());
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }
    public int getInt(String key, int def_value) {
        String value = get(key, Integer.valueOf(def_value).toString());
        return Integer.parseInt(value);
    }
    public void setInt(String key, int value) {
        set(key, new Integer(value).toString());
    }


    public float getFloat(String key) {
        return getFloat(key, 0);
    }
    public float getFloat(String key, float def_value) {
        String value = get(key, Float.valueOf(def_value).toString());
        return Float.parseFloat(value);
    }
    public void setFloat(String key, float value) {
        set(key, new Float(value).toString());
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }
    public boolean getBoolean(String key, boolean def_value) {
        String value = get(key, Boolean.valueOf(def_value).toString());
        // Any text other than "true" in any letter case reads as false.
        return Boolean.parseBoolean(value);
    }
    public void setBoolean(String key, boolean value) {
        set(key, new Boolean(value).toString());
    }

    /**
     * Removes values only; registered listeners stay in place. The same holds for remove.
     */
    public void clear() {
        synchronized (this) {
            mMap.clear();
        }
    }

    public void remove(String key) {
        synchronized (this) {
            mMap.remove(key);
        }
    }


    private Map<String, String>                    	mMap;
    private Map<String, List<SetListener>>      	mSetListenerMap;
    private Map<String, List<GetListener>>      	mGetListenerMap;
}
