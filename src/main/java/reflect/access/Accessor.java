package reflect.access;

import d.c.b.w.e_2;

import java.lang.reflect.AccessibleObject;

public abstract class Accessor {
  /**
   * Chosen once when the class loads; every getInstance() caller shares this one object.
   */
  private static final Accessor instance =
      e_2.b() < 9 ? new LegacyAccessor() : new ModernAccessor();

  public static Accessor getInstance() {
    return instance;
  }

  public abstract void makeAccessible(AccessibleObject object);
}
