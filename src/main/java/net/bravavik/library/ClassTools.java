package net.bravavik.library;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;

/**
 * Allows retrieval of runtime information about class types.
 *
 */
public enum ClassTools {
  /**
   * An enum with no constants, so it only serves as a holder for static helpers.
   */
  ;

  private abstract static class ClassGetter<T> {

    @SuppressWarnings("unchecked")
    public final Class<T> get() {
      // Reads the type argument recorded by a subclass's generic superclass declaration.
      ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
      return (Class<T>) type.getActualTypeArguments()[0];
    }

  }

  @SuppressWarnings("rawtypes")
  private static class GenericClassGetter extends ClassGetter {
  }

  /**
   * Reads the generic type argument of a class getter.
   * @return The generic type argument.
   */
  @SuppressWarnings("unchecked")
  public static <T> Class<T> getGenericClass() {
    return new GenericClassGetter().get();
  }

  /**
   * Instantiates the type returned by {@link #getGenericClass()}.
   * @return A new instance, or {@code null} if it could not be created.
   */
  public final static <T> T instantiate() {
    Class<T> genericClass = getGenericClass();
    T instance = null;
    try {
      // Looks up the public no-argument constructor.
      Constructor<T> defaultConstructor = genericClass.getConstructor((Class<?>[])null);
      instance =  defaultConstructor.newInstance();
    }
    catch (Exception e) {
      // Any reflective failure, such as no public constructor, yields null instead of an
      // exception.
      return null;
    }
    return instance;
  }

  /**
   * Reads a class name from the current thread's stack and strips its package.
   * @return The class name without its package.
   */
  public static String getThisClassName() {
    // Stack frame 4 depends on call depth. Wrapping this call in another method changes which
    // class is reported.
    final String classname = Thread.currentThread().getStackTrace()[4].getClassName();
    final int index = classname.lastIndexOf('.');
    // With no package separator the full name is returned; for "a.b.C" the result is "C".
    return index == -1 ? classname : classname.substring(index + 1);
  }

  /**
   * @return The qualified class name read from the current thread's stack.
   */
  public static String getThisClassQualifiedName() {
    return Thread.currentThread().getStackTrace()[4].getClassName();
  }

  public static String getThisMethodName() {
    // Uses the same stack frame as the class-name helpers, with the same call-depth dependence.
    return Thread.currentThread().getStackTrace()[4].getMethodName();
  }

}
