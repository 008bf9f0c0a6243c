/*
 * Single grammar step that yields the next parser Event when invoked.
 */
package com.ai.aif.log4x.deps.org.yaml.snakeyaml.parser;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.events.Event;

/**
 * EBNF: [# Nodes]
 */
interface Production {
    public Event produce();
}
