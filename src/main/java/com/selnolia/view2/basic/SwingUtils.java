package com.selnolia.view2.basic;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Method;

import javax.swing.JComponent;

/**
 * Utilitários de busca de componentes.
 */
public class SwingUtils {

	/**
	 * Depth-first search of container's children for the first instance of clazz whose bean
	 * property (read through "get" + property) equals value; null when none matches.
	 */
	public static <T extends JComponent> T getDescendantOfType(Class<T> clazz, Container container, String property, Object value) {
		for (Component child : container.getComponents()) {
			if (clazz.isInstance(child) && value != null && value.equals(readProperty(child, property))) {
				return clazz.cast(child);
			}
			if (child instanceof Container) {
				T found = getDescendantOfType(clazz, (Container) child, property, value);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object readProperty(Component component, String property) {
		try {
			Method getter = component.getClass().getMethod("get" + property);
			return getter.invoke(component);
		} catch (Exception e) {
			return null;
		}
	}
}
