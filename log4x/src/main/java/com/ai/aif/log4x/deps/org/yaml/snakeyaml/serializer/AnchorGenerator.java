/*
 * Supplies the anchor name that the serializer uses for a given node.
 */
package com.ai.aif.log4x.deps.org.yaml.snakeyaml.serializer;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.nodes.Node;

/**
 * Generate anchor names.
 */
public interface AnchorGenerator {

    String nextAnchor(Node node);
}
