/*
 * Finds fields and methods by name on an object's runtime class and then on each superclass in
 * turn, including non-public ones, makes them accessible, and then reads the field or invokes the
 * method.
 */
package raldezo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Reflection {
	
	public static Field findField(Object target, String name) throws NoSuchFieldException {
		Class<?> clazz = target.getClass();
		while (clazz != null) {
			try {
				// The most derived declaration wins, so a subclass field hides a same-named
				// superclass field.
				return clazz.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
			}
			
			clazz = clazz.getSuperclass();
		}

		throw new NoSuchFieldException(name);
	}

	private static Method findMethod(Object target, String name, int parameterCount) throws NoSuchMethodException {
		Class<?> clazz = target.getClass();
		while (clazz != null) {
			for (Method method : clazz.getDeclaredMethods()) {
				// Methods match on name and parameter count only; among overloads with equal
				// counts, the first one getDeclaredMethods returns is used.
				if (method.getName().equals(name) && method.getParameterTypes().length == parameterCount)
					return method;
			}
			
			clazz = clazz.getSuperclass();
		}

		throw new NoSuchMethodException(name);
	}

	public static Object getFieldValue(Object target, String name) throws IllegalAccessException, NoSuchFieldException {
		Field field = findField(target, name);
		field.setAccessible(true);
		
		return field.get(target);
	}

	public static Object invokeMethod(Object target, String name, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method method = findMethod(target, name, args.length);
		method.setAccessible(true);
		
		return method.invoke(target, args);
	}
	
}
