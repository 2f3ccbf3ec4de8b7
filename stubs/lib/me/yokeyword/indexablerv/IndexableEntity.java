// Stand-in for the IndexableRecyclerView library (not served by the registry): only what this app calls.
package me.yokeyword.indexablerv;

/**
 * An item listed under the index letter of getFieldIndexBy().
 */
public interface IndexableEntity {
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /**
     * Receives the index title the item was listed under ("A" to "Z", or "#").
     */
    void setFieldPinyinIndexBy(String pinyin);
}
