// Stand-in for me.yokeyword.indexablerv.IndexableEntity (IndexableRecyclerView library), written from its callers.
package me.yokeyword.indexablerv;

public interface IndexableEntity {
    /** The text the list is indexed and sorted by. */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    /** Receives the Latin spelling of the index text the layout worked out. */
    void setFieldPinyinIndexBy(String pinyin);
}
