package com.pelrimex.common.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射调用工具类
 */
public final class Reflection {

	/**
	 * 调用对象的方法(包括父类中声明的非公开方法)
	 * 
	 * @param target 目标对象
	 * @param method 方法名
	 * @param args   参数，可为null
	 * @return 方法的返回值
	 * @throws Exception 找不到方法或调用失败
	 */
	public static Object invoke(Object target, String method, Object[] args) throws Exception {
		return call(target.getClass(), target, method, args);
	}

	/**
	 * 调用类的静态方法
	 * 
	 * @param className 类的全名
	 * @param method    方法名
	 * @param args      参数，可为null
	 * @return 方法的返回值
	 * @throws Exception 找不到类、方法或调用失败
	 */
	public static Object invoke(String className, String method, Object[] args) throws Exception {
		return call(Class.forName(className), null, method, args);
	}

	/**
	 * 判断对象是否为空
	 */
	public static boolean isNull(Object obj) {
		return obj == null;
	}

	private static Object call(Class<?> clazz, Object target, String name, Object[] args) throws Exception {
		Object[] params = args == null ? new Object[0] : args;
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (!m.getName().equals(name) || !accepts(m.getParameterTypes(), params)) continue;
				if (target == null && !Modifier.isStatic(m.getModifiers())) continue;
				m.setAccessible(true);
				return m.invoke(target, params);
			}
		}
		throw new NoSuchMethodException(clazz.getName() + "." + name);
	}

	private static boolean accepts(Class<?>[] types, Object[] params) {
		if (types.length != params.length) return false;
		for (int i = 0; i < types.length; i++) {
			// 基本类型不收null，按其包装类比较(包装类即该类型数组元素默认值的类)
			Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
			if (params[i] == null ? types[i].isPrimitive() : !type.isInstance(params[i])) return false;
		}
		return true;
	}
}
