/*
 * Wraps one private SharedPreferences file, named after the app's package, behind a lazily created
 * singleton. Getters take an optional trailing default, and every setter writes its single value
 * through its own editor with a synchronous commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences
{
        private static Preferences instance;
        private SharedPreferences prefs;

        private Preferences(Context context)
        {
                prefs = context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        }

        /**
         * The first caller's context opens the store; contexts passed on later calls are ignored.
         */
        public static Preferences getInstance(Context context)
        {
                if (instance == null)
                {
                        instance = new Preferences(context);
                }
                return instance;
        }

        /**
         * Only the first extra argument is used as the default; with none given the default is 0,
         * so getInt("k") on a missing key returns 0.
         */
        public int getInt(String name, int... defValue)
        {
                int value;
                if (defValue.length > 0)
                {
                        value = defValue[0];
                }

                else
                {
                        value = 0;
                }
                // The getters fall back to the computed default when prefs is null, and the
                // setters then do nothing.
                if (prefs != null)
                {
                        value = prefs.getInt(name,value);
                }
                return value;
        }

        public long getLong(String name, long... defValue)
        {
                long value;
                if (defValue.length > 0)
                {
                        value = defValue[0];
                }
                else
                {
                        value = 0;
                }
                if (prefs != null)
                {
                        value = prefs.getLong(name,value);
                }
                return value;
        }

        public String getString(String key, String... defValue)
        {
                // Without a default, a missing key yields null.
                String value = null;
                if (defValue.length > 0)
                {
                        value = defValue[0];
                }
                if (prefs != null)
                {
                        value = prefs.getString(key,value);
                }
                return value;
        }

        public void clear()
        {
                if (prefs != null)
                {
                        // commit writes to disk before returning; its success result is discarded.
                        prefs.edit().clear().commit();
                }
        }

        public void putInt(String key,int val)
        {
                if (prefs != null)
                {
                        // Each put opens a new editor and commits it, so storing several keys
                        // costs one write per key.
                        prefs.edit().putInt(key,val).commit();
                }
        }

        public void putLong(String key,long val)
        {
                if (prefs != null)
                {
                        prefs.edit().putLong(key,val).commit();
                }
        }

        public void putString(String key,String val)
        {
                if (prefs != null)
                {
                        prefs.edit().putString(key,val).commit();
                }
        }

        public void putBoolean(String key,boolean val)
        {
                if (prefs != null)
                {
                        prefs.edit().putBoolean(key,val).commit();
                }
        }

        public boolean getBoolean(final String key, boolean... defValue)
        {
                // Missing keys read as false unless a default is passed.
                boolean value = false;
                if (defValue.length > 0)
                {
                        value = defValue[0];
                }
                if (prefs != null)
                {
                        value = prefs.getBoolean(key, value);
                }
                return value;
        }
}
