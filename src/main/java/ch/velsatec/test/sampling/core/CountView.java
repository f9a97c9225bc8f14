package ch.velsatec.test.sampling.core;

final class CountView implements CountTable
{
    private int heldDoc;
    private int heldW;
    private int heldTopic;
    private int heldN;
    private int topicPos;
    private CountState state;

    CountView(CountState state, int heldDoc, int heldW, int heldTopic, int heldN, int topicPos)
    {
        this.state = state;
        this.heldDoc = heldDoc;
        this.heldW = heldW;
        this.heldTopic = heldTopic;
        this.heldN = heldN;
        this.topicPos = topicPos;
    }

    public final int getCountAt(int w, int n, int topicId)
    {
        if(w == heldDoc && n == heldW && topicId == heldTopic)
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
        if(w == heldDoc && topicId == heldTopic)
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

    public final int getDocTopicCount(int doc, int topicId)
    {
        if(doc == heldN && topicId == topicPos)
        {
            return state.docCounts[doc].getValue(topicId) - 1;
        }
        else
        {
            return state.docCounts[doc].getValue(topicId);
        }
    }

    public final int getDocTotal(int doc)
    {
        return state.model.assignments[ doc ].length;
    }

    public final int getTopicDocumentCount(int topicId)
    {
        return state.totalCounts.getValue(topicId);
    }

    public final int getTotal()
    {
        return state.activeCount;
    }
}
