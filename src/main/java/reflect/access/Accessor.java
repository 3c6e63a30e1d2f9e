package reflect.access;

import com.google.gson.internal.JavaVersion;

import java.lang.reflect.AccessibleObject;

public abstract class Accessor {
  /**
   * Chosen once when the class loads; every getInstance() caller shares this one object.
   */
  private static final Accessor instance =
      JavaVersion.getMajorJavaVersion() < 9 ? new LegacyAccessor() : new ModernAccessor();

  public static Accessor getInstance() {
    return instance;
  }

  public abstract void makeAccessible(AccessibleObject object);
}
