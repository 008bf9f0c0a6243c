package com.ai.aif.log4x.deps.org.yaml.snakeyaml.scanner;

import com.ai.aif.log4x.deps.org.yaml.snakeyaml.tokens.Token;

/**
 * <p>
 * Read a text into a list of <code>Token</code>s.</p>
 * <p>
 * See the <code>Token</code> class for the information about all the tokens.
 * </p>
 */
public interface Scanner {
    /**
     * Check whether the next token is one of the given types.
     */
    boolean checkToken(Token.ID... choices);

    /**
     * Return the next token, but do not delete it from the stream.
     */
    Token peekToken();

    /**
     * Return the next token, removing this from the stream.
     */
    Token getToken();
}
