/*
 * YAMLException subtype for emitter errors that carries only a message.
 */
package com.ai.aif.log4x.deps.org.yaml.snakeyaml.emitter;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.error.YAMLException;

/**
 * Emitter error.
 */
public class EmitterException extends YAMLException {

    private static final long serialVersionUID = -8280070025452995908L;

    public EmitterException(String msg) {
        super(msg);
    }

}
