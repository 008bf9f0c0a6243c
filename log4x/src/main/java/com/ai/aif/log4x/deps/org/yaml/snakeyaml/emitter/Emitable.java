package com.ai.aif.log4x.deps.org.yaml.snakeyaml.emitter;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.events.Event;

import java.io.IOException;

/**
 * Action interface to be processed by <code>Emitter</code>
 */
public interface Emitable {
    /**
     * Receives one event per call, in the order given by the stream grammar.
     */
    void emit(Event event) throws IOException;
}
