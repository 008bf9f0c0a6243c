package com.ai.aif.log4x.deps.org.yaml.snakeyaml.introspector;

/**
 * When a bean property has more than one source: property and AccessExpr. 
 * It is indicated what Property to choose.
 */

public enum BeanAccess {

    /**
     * accesses the properties without modifiers and having getter and setter 
     */
    DEFAULT,

    /**
     * accesses all the fields
     */
    FIELD,

    /**
     * Reordering or inserting constants changes the ordinal() of those after them.
     */
    PROPERTY,
    
}
