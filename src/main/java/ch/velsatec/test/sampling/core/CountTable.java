/*
 * Declares read-only integer count lookups by word, window position, topic, document and phrase,
 * which the topic sampler queries.
 */
package ch.velsatec.test.sampling.core;

interface CountTable {

    int getCountAt(int word, int position, int topic);

    int getWordTopicCount(int word, int topic);

    int getTopicCount(int topic);

    int getPhraseCount(int doc, int phrase);

    int getDocTotal(int doc);

    int getTopicDocumentCount(int topic);

    int getTotal();

}
