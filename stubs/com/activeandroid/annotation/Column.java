/* Stand-in for ActiveAndroid (com.activeandroid), written for this project: marks a stored field. */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * No default here; in ActiveAndroid an empty name means the field's own name.
	 */
	String name();
}
