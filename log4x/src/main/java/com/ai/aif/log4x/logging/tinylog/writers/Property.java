package com.ai.aif.log4x.logging.tinylog.writers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a single configurable property.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {

	/**
	 * Name of property
	 * 
	 * @return Name
	 */
	String name();

	/**
	 * Type of property.
	 * 
	 * @return Class of property value
	 */
	Class<?> type();

	/**
	 * Whether this property is optional
	 * 
	 * @return Set {@code true} if property is optional, otherwise {@code false}
	 */
	boolean optional() default false;

}
