/*
 * Read-only view of a CountState that reports counts as if one held assignment were removed: each
 * lookup whose keys all match the held word, offset, topic, document or phrase returns the stored
 * value minus one. Since keys are non-negative, a held value of -1 matches nothing.
 */
package ch.velsatec.test.sampling.core;

final class CountView implements CountTable
{
    private int heldWord;
    private int heldOffset;
    private int heldTopic;
    private int heldDoc;
    private int heldPhrase;
    private CountState state;

    CountView(CountState state, int heldWord, int heldOffset, int heldTopic, int heldDoc, int heldPhrase)
    {
        this.state = state;
        this.heldWord = heldWord;
        this.heldOffset = heldOffset;
        this.heldTopic = heldTopic;
        this.heldDoc = heldDoc;
        this.heldPhrase = heldPhrase;
    }

    /**
     * Only an exact match of word, offset and topic is reduced; e.g. held (5, 2, 3) lowers cell
     * [5][2] for topic 3 by one and leaves every other cell as stored.
     */
    public final int getCountAt(int w, int n, int topicId)
    {
        if(w == heldWord && n == heldOffset && topicId == heldTopic)
        {
            return state.cellCounts[w][n].getValue(topicId) - 1;
        }
        else
        {
            return state.cellCounts[w][n].getValue(topicId);
        }
    }

    public final int getWordTopicCount(int w, int topicId)
    {
        if(w == heldWord && topicId == heldTopic)
        {
            return state.rowCounts[w].getValue(topicId) - 1;
        }
        else
        {
            return state.rowCounts[w].getValue(topicId);
        }
    }

    public final int getTopicCount(int topicId)
    {
        if(topicId == heldTopic)
        {
            return state.globalCounts.getValue(topicId) - 1;
        }
        else
        {
            return state.globalCounts.getValue(topicId);
        }
    }

    public final int getPhraseCount(int doc, int phrase)
    {
        if(doc == heldDoc && phrase == heldPhrase)
        {
            return state.docCounts[doc].getValue(phrase) - 1;
        }
        else
        {
            return state.docCounts[doc].getValue(phrase);
        }
    }

    /**
     * Taken from the length of the model's assignment array, not from counts, so it ignores held
     * values.
     */
    public final int getDocTotal(int doc)
    {
        return state.model.assignments[ doc ].length;
    }

    /**
     * This count and getTotal are also returned without reduction for the held item.
     */
    public final int getTopicDocumentCount(int topicId)
    {
        return state.totalCounts.getValue(topicId);
    }

    public final int getTotal()
    {
        return state.activeCount;
    }
}
