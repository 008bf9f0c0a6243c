package com.ai.aif.log4x.deps.org.yaml.snakeyaml.external.com.google.gdata.util.common.base;

/**
 * An object that converts literal text into a format safe for inclusion in a
 * particular context (such as an XML document). Typically (but not always), the
 * inverse process of "unescaping" the text is performed automatically by the
 * relevant parser.
 * 
 * <p>
 * For example, an XML escaper would convert the literal string "Foo<Bar>" into
 * "Foo&lt;Bar&gt;" to prevent "<Bar>" from being confused with an XML tag.
 * However, the <em>escaper</em> should not be responsible for ensuring that
 * the final XML document has escaped the unicode character values - that is the
 * responsibility of the <em>output encoder</em>.
 * </p>
 * 
 * <p>
 * There are important reasons to keep these two types of escaping
 * (entity-escaping and encoding) separate. First, it may not even be possible
 * to escape certain unicode code points depending on the underlying encoding.
 * Second, by escaping only the characters that need to be escaped for the
 * <em>XML document structure</em>, the output containing the escaped entities
 * can still be manipulated (for example, split across word boundaries) before
 * it is finally encoded in a format where all the non-ASCII characters are
 * escaped.
 * </p>
 * 
 *
 */
public interface Escaper {
  
  /**
   * Returns the escaped form of a given literal string.
   * 
   * <p>Note that this method may treat input characters differently depending
   * on the specific escaper implementation.
   * 
   * @param str the literal string to be escaped
   * @return the escaped form of {@code str}
   * @throws NullPointerException if {@code str} is null
   */
  String escape(String str);

  /**
   * Returns an <code>Appendable</code> instance which passes text through this
   * escaper before reaching the destination appendable.
   * 
   * <p>Note that it is important that <em>all</em> text is appended via the
   * resulting appendable otherwise the escaping process may be compromised.
   * <ul>
   * <li>Escapers can choose to operate on single characters or sequences.
   * <li>The correct escaping of characters may depend on the surrounding text.
   * </ul>
   * 
   * @param out the appendable object to which escaped output is written.
   * @return the appendable to use for all input
   * @throws NullPointerException if {@code out} is null
   */
  Appendable escape(Appendable out);
}
