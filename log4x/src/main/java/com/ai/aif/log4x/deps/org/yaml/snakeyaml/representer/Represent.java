package com.ai.aif.log4x.deps.org.yaml.snakeyaml.representer;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.nodes.Node;

/**
 * Provide a representation for certain representableObject.
 * 
 * @see BaseRepresenter
 */
public interface Represent {
    /**
     * Turns one object into the node that is later serialized.
     */
    public Node representData(Object data);
}
