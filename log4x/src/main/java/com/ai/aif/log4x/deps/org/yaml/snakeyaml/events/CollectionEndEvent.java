/*
 * Abstract base for events that close a collection, passing its start and end marks to Event.
 */
package com.ai.aif.log4x.deps.org.yaml.snakeyaml.events;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.error.Mark;

public abstract class CollectionEndEvent extends Event {

    public CollectionEndEvent(Mark startMark, Mark endMark) {
        super(startMark, endMark);
    }

}
