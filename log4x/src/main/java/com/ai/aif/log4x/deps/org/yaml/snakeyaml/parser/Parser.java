package com.ai.aif.log4x.deps.org.yaml.snakeyaml.parser;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.events.Event;

/**
 * Node structure on the Parser.
 */
public interface Parser {
	
    /**
     * Check the type of the next event.
     */
    boolean checkEvent(Event.ID choice);

    /**
     * Return the next event.
     */
    Event peekEvent();

    /**
     * Return the next event, and exhaust it.
     */
    Event getEvent();
}
