/*
 * Helpers for reflective member lookup, invocation and field access. Each lookup first tries
 * members declared on the given class at any access level, then public members including inherited
 * ones, and makes the result accessible. The varargs overloads infer parameter types from the
 * arguments through getArgTypes, and the obj-based variants take the class from obj.getClass().
 */
package app.files2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class Reflection {

	/**
	 * Invokes the method found for the exact parameter types; obj may be null when the method is
	 * static.
	 */
	public static Object invokeWithTypes(Class cls, Object obj, String name, Class[] types, Object[] values) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method method = getMethod(cls, name, types);
		Object result = null;
		if (method != null) {
			result = method.invoke(obj, values);
		}
		return result;
	}

	public static Object invokeStaticWithTypes(Class cls, String name, Class[] types, Object[] values) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method method = getMethod(cls, name, types);
		Object result = null;
		if (method != null) {
			result = method.invoke(null, values);
		}
		return result;
	}

	public static Object newInstanceWithTypes(Class cls, Class[] types, Object[] values) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Constructor ctor = getConstructor(cls, types);
		Object result = null;
		if (ctor != null) {
			result = ctor.newInstance(values);
		}
		return result;
	}

	/**
	 * Calls the no-argument constructor; any failure, whether the constructor is missing,
	 * inaccessible or throws, becomes an IllegalStateException.
	 */
	public static Object newEmptyInstance(Class cls) {
		Object instance = null;
		try {
			instance = newInstance(cls);
		} catch (Exception e) {
			throw new IllegalStateException("No empty constructor: " + cls);
		}
		return instance;
	}

	/**
	 * Tries constructors declared on cls of any access, then public ones, and makes the one found
	 * callable even if private.
	 */
	public static Constructor getConstructor(Class cls, Class[] clsTypes) throws NoSuchMethodException {
		Constructor ctor = null;
		try {
			ctor = cls.getDeclaredConstructor(clsTypes);
		} catch (NoSuchMethodException e) {
			ctor = cls.getConstructor(clsTypes);
		}
		if (ctor != null) {
			ctor.setAccessible(true);
		}
		return ctor;
	}

	/**
	 * Looks in declared fields of cls first, then in public fields including inherited ones; a
	 * non-public field of a superclass is found by neither.
	 */
	public static Field getField(Class cls, String name) throws NoSuchFieldException {
		Field ctor = null;
		try {
			ctor = cls.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			ctor = cls.getField(name);
		}
		if (ctor != null) {
			ctor.setAccessible(true);
		}
		return ctor;
	}

	/**
	 * Method lookup follows the same declared-then-public order as getField, and the parameter
	 * types must match exactly.
	 */
	public static Method getMethod(Class cls, String name, Class[] clsTypes) throws NoSuchMethodException {
		Method ctor = null;
		try {
			ctor = cls.getDeclaredMethod(name, clsTypes);
		} catch (NoSuchMethodException e) {
			ctor = cls.getMethod(name, clsTypes);
		}
		if (ctor != null) {
			ctor.setAccessible(true);
		}
		return ctor;
	}

	/**
	 * Derives parameter types from the runtime classes of the arguments, so a parameter declared
	 * as a supertype or interface is not matched. Wrappers turn into primitives, so an Integer
	 * argument selects m(int), not m(Integer). Every element must be non-null because getClass is
	 * called on each.
	 */
	public static Class[] getArgTypes(Object... values) {
		if (values == null || values.length == 0) {
			return new Class[0];
		}
		Class[] valueTypes = new Class[values.length];
		for (int i = 0; i < values.length; i++) {
			Class type = values[i].getClass();
			try {
				// Boxed primitives expose their primitive class through a static TYPE field
				Object primitive = type.getField("TYPE").get(null);
				if (primitive instanceof Class) {
					type = (Class) primitive;
				}
			} catch (Exception e) {
			}
			valueTypes[i] = type;
		}
		return valueTypes;
	}

	public static Object readField(Class cls, Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
		Field field = getField(cls, name);
		if (field != null) {
			return field.get(obj);
		}
		return null;
	}

	public static boolean writeField(Class cls, Object obj, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
		Field field = getField(cls, name);
		if (field != null) {
			field.set(obj, value);
			return true;
		}
		return false;
	}

	public static Object invokeMethod(Class cls, Object obj, String name, Object... values) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class[] types = getArgTypes(values);
		return invokeWithTypes(cls, obj, name, types, values);
	}

	/**
	 * Uses the runtime class of obj, so a method declared only on a superclass is reached only if
	 * it is public.
	 */
	public static Object callMethod(Object obj, String name, Object... values) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		return invokeMethod(obj.getClass(), obj, name, values);
	}

	public static Object invokeStatic(Class cls, String name, Object... values) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Class[] types = getArgTypes(values);
		return invokeStaticWithTypes(cls, name, types, values);
	}

	public static Object newInstance(Class cls, Object... values) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class[] types = getArgTypes(values);
		return newInstanceWithTypes(cls, types, values);
	}

	public static Object readFieldOf(Object obj, String name) throws IllegalAccessException, NoSuchFieldException {
		return readField(obj.getClass(), obj, name);
	}

	public static boolean writeFieldOf(Object obj, String name, Object value) throws IllegalAccessException, NoSuchFieldException {
		return writeField(obj.getClass(), obj, name, value);
	}

}
