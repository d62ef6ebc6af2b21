package me.yokeyword.indexablerv;

/**
 * Stand-in for indexablerv's IndexableEntity (me.yokeyword.indexablerv, not served here): an item
 * of an {@link IndexableAdapter}, sorted and grouped by the text it returns.
 */
public interface IndexableEntity {
    String getFieldIndexBy();
}
