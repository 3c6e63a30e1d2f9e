package reflect.token;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

  final Type type;
  final Class<? super T> rawType;
  final int hash;

  /**
   * For anonymous subclasses, the type argument written on the subclass becomes this token's type.
   */
  protected TypeToken() {
    this.type = resolveSuperclassType(getClass());
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
    // The type never changes, so its hash is computed once here and returned by hashCode().
    this.hash = type.hashCode();
  }

  TypeToken(Type type) {
    $Gson$Preconditions.checkNotNull(type);
    this.type = $Gson$Types.canonicalize(type);
    this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
    this.hash = this.type.hashCode();
  }

  public static <T> TypeToken<T> of(Class<T> type) {
    return new TypeToken<T>(type);
  }

  public static TypeToken<?> of(Type type) {
    return new TypeToken<Object>(type);
  }

  /**
   * Only the direct superclass is read, so it must be parameterized. A raw subclass, or a subclass
   * of a subclass, throws. Only the first type argument is used.
   */
  static Type resolveSuperclassType(Class<?> subclass) {
    Type superclass = subclass.getGenericSuperclass();
    if (superclass instanceof Class) {
      throw new RuntimeException("Missing type parameter.");
    }
    ParameterizedType parameterized = (ParameterizedType) superclass;
    return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
  }

  public final Class<? super T> getRawType() {
    return rawType;
  }

  public final Type getType() {
    return type;
  }

  @Override public final boolean equals(Object o) {
    return o instanceof TypeToken<?> && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
  }

  @Override public final int hashCode() {
    return hash;
  }

  @Override public final String toString() {
    return $Gson$Types.typeToString(type);
  }
}
