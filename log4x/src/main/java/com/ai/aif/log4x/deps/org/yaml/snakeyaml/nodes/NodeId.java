package com.ai.aif.log4x.deps.org.yaml.snakeyaml.nodes;

/**
 * Describe the node kind.
 */
public enum NodeId {
    /**
     * A scalar node.
     */
    scalar,
    /**
     * A sequence node.
     */
    sequence,
    /**
     * A mapping node.
     */
    mapping,
    /**
     * Only title has been parsed, the entire node must be parsed for all the
     * details.
     */
    anchor
}
