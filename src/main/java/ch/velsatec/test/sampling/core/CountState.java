/*
 * Keeps the topic counts a sampler reads for a TopicModel: for each word and local window
 * position, for each word, over all words, and per document. Word counts follow the topic of the
 * index a word is assigned to, where an index picks an offset and topic id from the model's
 * per-document lists. An index is active while at least one word is assigned to it, and active
 * indices are counted per topic per document, per topic overall and in total. allocate must run
 * before any update, and CountView objects read these arrays through a shared reference.
 */
package ch.velsatec.test.sampling.core;

import java.util.Iterator;

final class CountState
{
    final TopicModel model;
    /**
     * Indexed [word][local position][topic]; local position is the word's position minus its
     * index's offset, within 0 to windowSize-1.
     */
    CountVector[][] cellCounts;
    CountVector[] rowCounts;
    CountVector globalCounts;
    /**
     * Per document, the number of words assigned to each index.
     */
    CountVector[] docCounts;
    /**
     * Per document, the number of active indices having each topic.
     */
    CountVector[] docTotals;
    CountVector totalCounts;
    /**
     * Number of active indices over all documents.
     */
    int activeCount;

    CountState(TopicModel model)
    {
        this.model = model;
    }

    /**
     * Sizes come from model.numWords, model.windowSize and model.documents.length, so the model
     * must be set up first; calling again discards all counts.
     */
    final void allocate()
    {
        // Initialize counting arrays
        cellCounts = new CountVector[model.numWords][ model.windowSize ];
        rowCounts  = new CountVector[ model.numWords ];
        for(int i = 0; i < cellCounts.length; i++)
        {
            for(int j = 0; j < cellCounts[i].length; j++)
            {
                cellCounts[i][j] = new CountVector();
            }
            rowCounts[i] = new CountVector();
        }
        globalCounts = new CountVector();

        // Initialize merged documents maps
        docCounts = new CountVector[ model.documents.length ];
        for(int i = 0; i < docCounts.length; i++)
        {
            docCounts[ i ] = new CountVector();
        }

        // Initialize topic totals 
        docTotals = new CountVector[ model.documents.length ];
        for(int i = 0; i < docTotals.length; i++)
        {
            docTotals[i] = new CountVector();
        }
        totalCounts = new CountVector();

        activeCount = 0;
    }


    /**
     * Moves the word at entry pos of document doc from index oldInd to index newInd; -1 on either
     * side skips that half, so (-1, k) adds a first assignment and (k, -1) removes one. Only the
     * removal checks that the local position lies inside the window.
     */
    final void reassign(int doc, int pos, int oldInd, int newInd)
    {
        int w = model.documents[doc].getEntry(pos).word;
        int n = model.documents[doc].getEntry(pos).position;

        if(oldInd != -1)
        {
            // Compute local word position
            int lpos = n - model.offsets[doc].get(oldInd);
            int oldTopic = model.topicIds[doc].get(oldInd);

            // Update counts
            if(lpos >= 0 && lpos < model.windowSize)
            {
                cellCounts[w][lpos].addTo(oldTopic, -1);
            }
            rowCounts[w].addTo(oldTopic, -1);
            globalCounts.addTo(oldTopic, -1);

            // Update document maps
            docCounts[doc].addTo(oldInd, -1);

            // Update document maps
            if(docCounts[doc].getValue(oldInd) == 0)
            {
                docTotals[doc].addTo(oldTopic, -1);
                totalCounts.addTo(oldTopic, -1);
                activeCount--;
            }
        }

        if(newInd != -1)
        {
            // Compute local word position
            int lpos = n - model.offsets[doc].get(newInd);
            int newTopic = model.topicIds[doc].get(newInd);

            // Update counts
            cellCounts[w][lpos].addTo(newTopic, 1);
            rowCounts[w].addTo(newTopic, 1);
            globalCounts.addTo(newTopic, 1);

            // Update document maps
            if(docCounts[doc].getValue(newInd) == 0)
            {
                docTotals[doc].addTo(newTopic, 1);
                totalCounts.addTo(newTopic, 1);
                activeCount++;
            }
            docCounts[doc].addTo(newInd, 1);
        }
    }

    final CountTable createView(final int heldDoc, final int heldPhrase, final int heldWord, final int heldOffset, final int heldTopic)
    {
        return new CountView(this, heldWord, heldOffset, heldTopic, heldDoc, heldPhrase);
    }

    /**
     * No held value matches a real key, so this view gives the raw counts.
     */
    CountTable getTable()
    {
        return createView(-1, -1, -1, -1, -1);
    }

    /**
     * Renumbers the index counts of one document; only docCounts changes.
     */
    void remapDocument(int doc, int[] map)
    {
        docCounts[doc] = CorpusIO.remapCounts(map, docCounts[doc]);
    }

    /**
     * Renumbers topic ids in every topic-keyed counter; docCounts is keyed by index and left
     * alone.
     */
    void remapTopics(int[] map)
    {
        for(int i = 0; i < cellCounts.length; i++)
        {
            for(int j = 0; j < cellCounts[i].length; j++)
            {
                cellCounts[i][j] = CorpusIO.remapCounts(map, cellCounts[i][j]);
            }
            rowCounts[i] = CorpusIO.remapCounts(map, rowCounts[i]);
        }
        globalCounts = CorpusIO.remapCounts(map, globalCounts);
        for(int i = 0; i < docTotals.length; i++)
        {
            docTotals[i] = CorpusIO.remapCounts(map, docTotals[i]);
        }
        totalCounts = CorpusIO.remapCounts(map, totalCounts);
    }

    /**
     * Holds document, index and topic, but word and offset are -1, so cell and word counts are not
     * reduced while topic and phrase counts are.
     */
    CountTable createDocumentView(int doc, int ind, int topicId)
    {
        return createView(doc, ind, -1, -1, topicId);
    }

    /**
     * Changes the topic of one active index: moves one unit in docTotals and totalCounts, then
     * moves each listed word's counts from oldTopic to newTopic. activeCount and docCounts stay
     * the same.
     */
    void reassign(int doc, int ind, int oldTopic, int newTopic, Iterable<Integer> positions)
    {
        docTotals[doc].addTo(oldTopic, -1);
        totalCounts.addTo(oldTopic, -1);
        docTotals[doc].addTo(newTopic, 1);
        totalCounts.addTo(newTopic, 1);

        // Positions are given as consecutive (word, local position) pairs
        Iterator<Integer> iter = positions.iterator();
        while(iter.hasNext())
        {
            int w = iter.next();
            int lpos = iter.next();
            cellCounts[w][lpos].addTo(oldTopic, -1);
            rowCounts[w].addTo(oldTopic, -1);
            globalCounts.addTo(oldTopic, -1);
            cellCounts[w][lpos].addTo(newTopic, 1);
            rowCounts[w].addTo(newTopic, 1);
            globalCounts.addTo(newTopic, 1);
        }
    }

    /**
     * For each topic with a non-zero shift, moves cell counts along the position axis by that many
     * places; counts pushed past either end are lost and freed positions become 0. rowCounts and
     * globalCounts are not changed. Example with windowSize 4 and shift 1: positions 3, 2, 1 take
     * the values of 2, 1, 0 and position 0 is cleared.
     */
    void shiftTopics(int[] shifts)
    {
        for(int topic = 0; topic < shifts.length; topic++)
        {
            int shift;
            if((shift = shifts[topic]) == 0) { continue; }

            // Shift counts towards later positions
            if(shift > 0)
            {
                for(int w = 0; w < cellCounts.length; w++)
                {
                    // Runs from the top down so each source position is read before it is
                    // overwritten.
                    for(int n = model.windowSize - 1; n >= shift; n--)
                    {
                        cellCounts[w][n].setValue(topic, cellCounts[w][n - shift].getValue(topic));
                    }
                    for(int n = 0; n < shift; n++)
                    {
                        cellCounts[w][n].setValue(topic, 0);
                    }
                }
            }

            // Shift counts towards earlier positions
            if(shift < 0)
            {
                for(int w = 0; w < cellCounts.length; w++)
                {
                    // Runs upward for the same reason; with shift -1, position n takes the value
                    // from n+1.
                    for(int n = 0; n < model.windowSize + shift; n++)
                    {
                        cellCounts[w][n].setValue(topic, cellCounts[w][n - shift].getValue(topic));
                    }
                    for(int n = model.windowSize + shift; n < model.windowSize; n++)
                    {
                        cellCounts[w][n].setValue(topic, 0);
                    }
                }
            }
        }
    }
}
