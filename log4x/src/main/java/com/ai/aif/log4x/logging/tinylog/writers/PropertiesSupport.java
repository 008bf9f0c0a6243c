package com.ai.aif.log4x.logging.tinylog.writers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for all classes, which can be initialized by tinylog configuration file.
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertiesSupport {

	/**
	 * Internal name
	 * 
	 * @return Name
	 */
	String name();

	/**
	 * All custom properties
	 * 
	 * @return Properties
	 */
	Property[] properties();

}
