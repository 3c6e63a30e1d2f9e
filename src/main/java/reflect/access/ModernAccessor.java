package reflect.access;

import com.google.gson.internal.reflect.ReflectionAccessor;

import java.lang.reflect.AccessibleObject;

/**
 * The accessor for Java 9 and later, where setAccessible alone may be refused: it hands on to
 * Gson's own accessor for that platform.
 */
final class ModernAccessor extends Accessor {

  @Override
  public void makeAccessible(AccessibleObject object) {
    ReflectionAccessor.getInstance().makeAccessible(object);
  }
}
