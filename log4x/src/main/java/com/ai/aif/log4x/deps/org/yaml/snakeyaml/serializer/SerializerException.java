package com.ai.aif.log4x.deps.org.yaml.snakeyaml.serializer;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.error.YAMLException;

/**
 * Serializer error.
 */
public class SerializerException extends YAMLException {

    /**
     * Fixed id keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 2632638197498912433L;

    /**
     * <p>
     * Constructor for SerializerException.
     * </p>
     * 
     * @param message
     *            a {@link java.lang.String} object.
     */
    public SerializerException(String message) {
        // Unchecked like other YAMLException subclasses, so callers need no throws clause.
        super(message);
    }

}
