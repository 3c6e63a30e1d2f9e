package reflect.access;

import java.lang.reflect.AccessibleObject;

final class LegacyAccessor extends Accessor {

  @Override
  public void makeAccessible(AccessibleObject object) {
    // Turns off Java language access checks on this member, so later reflective calls ignore its
    // visibility.
    object.setAccessible(true);
  }
}
