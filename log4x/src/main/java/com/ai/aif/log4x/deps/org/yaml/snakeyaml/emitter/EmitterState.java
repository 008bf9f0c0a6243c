package com.ai.aif.log4x.deps.org.yaml.snakeyaml.emitter;

import java.io.IOException;

/*
 * Emitter expects events obeying the following grammar: 
 * stream ::= STREAM-START document* STREAM-END 
 * document ::= DOCUMENT-START node DOCUMENT-END 
 * node ::= SCALAR | sequence | mapping 
 * sequence ::= SEQUENCE-START node* SEQUENCE-END 
 * mapping ::= MAPPING-START (node node)* MAPPING-END
 */
interface EmitterState {
    /**
     * Handles the next event by the grammar above; output writes can raise IOException.
     */
    public void expect() throws IOException;
}
