/*
 * Samples a positional topic model in which each document's word entries are grouped into phrases,
 * and each phrase has a start offset and a topic. A word's position minus its phrase's offset
 * gives a delta inside a window of width windowSize. initialize must run first: it sizes the
 * per-document structures, gives each document an initial phrase 0 and allocates the shared
 * CountState. Each sweep reassigns every entry to an existing or new phrase, drops empty phrases
 * and topics and renumbers them, resamples each phrase's topic, and shifts each topic's phrases by
 * a sampled -1, 0 or +1. The export and plot methods read the same assignments, topicIds, offsets
 * and counts.
 */
package ch.velsatec.test.sampling.core;

import ch.velsatec.test.sampling.mixture.Distributions;
import ch.velsatec.visual.plot.Plot;
import ch.velsatec.visual.plot.Plots;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TopicModel extends CorpusIO {

    /**
     * Phrase index of entry n of document d. It indexes topicIds[d] and offsets[d], which are
     * always added to and truncated together and so keep equal length.
     */
    int[][] assignments;

    List<Integer>[] topicIds; // topic of each phrase, per document

    List<Integer>[] offsets; // start position of each phrase, per document
    int windowSize;
    int numWords;

    /**
     * Topics are numbered 0 to numActiveTopics - 1. In both samplers the index numActiveTopics
     * itself means a brand-new topic, and picking it increments this counter.
     */
    private int numActiveTopics;
    /**
     * Counts read by every sampling step; the sweep keeps them in step with assignments, topicIds
     * and offsets through its reassign, remap and shift calls.
     */
    private CountState counts = new CountState(this);
    /**
     * Set at the start of each sweep and read by windowPrior.
     */
    private double beta;
    /**
     * Length windowSize + 2. Slots 1 to windowSize weight in-window offsets 0 to windowSize - 1,
     * while slots 0 and windowSize + 1 are reached only by the -1 and +1 shift candidates.
     */
    private double[] windowWeights;
    private double[] logWindowWeights;

    public final int getNumActiveTopics() {
        return numActiveTopics;
    }

    /**
     * Number of phrases per document; before the first sweep every document has only its initial
     * phrase, so each length is 1.
     */
    public final int[] getListSizes() {

        int[] lengths = new int[topicIds.length];

        for (int d = 0; d < lengths.length; d++) {
            lengths[d] = topicIds[d].size();
        }

        return lengths;

    }

    /**
     * Must run before sweep or any export. Passing -1 for numWords uses vocabSize, and every word
     * index must stay below numWords because the positional arrays are sized by it.
     */
    public final void initialize(int numWords, int windowSize) {

        if (numWords == -1) {
            numWords = vocabSize;
        }

        this.numWords = numWords;
        this.windowSize = windowSize;
        this.numActiveTopics = 1;

        final int numDocuments = documents.length;

        assignments = new int[numDocuments][];

        topicIds = new List[numDocuments];
        offsets = new List[numDocuments];

        for (int d = 0; d < numDocuments; d++) {

            OccurrenceTable document = documents[d];

            // Java zero-fills this array, so every entry starts in phrase 0, the initial phrase
            // added below.
            assignments[d] = new int[document.entries.size()];

            topicIds[d] = new ArrayList();
            offsets[d] = new ArrayList();

            topicIds[d].add(0);
            // This offset makes position - offset overflow. For position 5, 5 - Integer.MIN_VALUE
            // wraps to -2147483643, so any non-negative position gets a negative delta and the
            // window test in sweep gives this phrase zero weight.
            offsets[d].add(Integer.MIN_VALUE);

        }

        initWindow();

        counts.allocate();

    }

    public final void sweep(double alpha, double gamma, double beta) {

        this.beta = beta;

        for (int d = 0; d < documents.length; d++) { // for each document

            // iterate over words in d
            for (int n = 0; n < documents[d].getEntryCount(); n++) {

                int word = documents[d].getEntry(n).word;
                int position = documents[d].getEntry(n).position;
                int oldPhrase = assignments[d][n];
                int oldOffset = position - offsets[d].get(assignments[d][n]);
                int oldTopicId = topicIds[d].get(assignments[d][n]);

                int m = topicIds[d].size(); // number of active phrases

                // Every count for this entry's decision is read through this view, built from its
                // current phrase, word, offset and topic; the shared counts change only
                // afterwards, in reassign.
                CountTable view = counts.createView(d, oldPhrase, word, oldOffset, oldTopicId);

                // roulette-wheel to select a proposed phrase
                double phraseTotal = 0;
                double[] t = new double[m + 1]; // last is the new phrase

                double globalTotal = 0;
                // Weight of each active topic for a new phrase, with the last slot for a brand-new
                // topic.
                double[] g = new double[numActiveTopics + 1];

                for (int k = 0; k < m; k++) {

                    int delta = position - offsets[d].get(k);

                    // A phrase covers positions offset to offset + windowSize - 1. With offset 10
                    // and windowSize 4, position 14 gives delta 4, so that phrase gets weight
                    // zero.
                    if (delta < 0 || delta >= windowSize) {
                        t[k] = 0;
                        continue;
                    }

                    int topic = topicIds[d].get(k);
                    // Phrase share of the document, with gamma added to the denominator,
                    // multiplied below by this word's smoothed probability at this delta under the
                    // phrase's topic.
                    double topicDocProb = view.getPhraseCount(d, k) / (view.getDocTotal(d) + gamma);
                    double window = view.getCountAt(word, delta, topic) + windowPrior(delta);
                    double windowProb = window / (view.getTopicCount(topic) + windowSize * numWords * beta);

                    t[k] = windowProb * topicDocProb;
                    phraseTotal += t[k];

                }

                double total = view.getTotal() + alpha;
                OccurrenceTable document = documents[d];
                // Every topic weight below, the new-topic one included, is divided by the
                // document's mapCount, which scales the whole new-phrase branch against the
                // existing-phrase weights in t.
                double c = document.mapCount;

                for (int k = 0; k < numActiveTopics; k++) {

                    double docTopicProb = view.getTopicDocumentCount(k) / total;
                    // The numerator's windowSize * beta, summed over all numWords words, equals
                    // the windowSize * numWords * beta added to the denominator.
                    double wordTopicProb = (view.getWordTopicCount(word, k) + windowSize * beta)
                            / (view.getTopicCount(k) + windowSize * numWords * beta);

                    globalTotal += g[k] = docTopicProb * wordTopicProb / c;

                }

                // A brand-new topic gets alpha / total with a uniform 1 / numWords word
                // probability.
                g[numActiveTopics] = (alpha / total / numWords) / c; // new topic

                int newPhraseId;
                // Java evaluates both arguments before the call, so t[m] is already set to gamma
                // times the summed topic weights when sampleIndex reads t; drawing index m means a
                // new phrase.
                if ((newPhraseId = Distributions.sampleIndex(t, phraseTotal + (t[m] = gamma * (globalTotal + g[numActiveTopics])))) == m) {

                    // take random position within window
                    int offset = position - random.nextInt(windowSize);

                    int topic = Distributions.sampleIndex(g, globalTotal + g[numActiveTopics]);

                    offsets[d].add(offset);
                    topicIds[d].add(topic);

                    if (topic == numActiveTopics) {
                        numActiveTopics++;
                    }

                }

                // For a new phrase, newPhraseId equals m, the index of the entries just appended
                // to both lists.
                assignments[d][n] = newPhraseId;

                // The initial phrase, recognised by its Integer.MIN_VALUE offset, is passed as -1
                // rather than as its index.
                counts.reassign(d, n, offsets[d].get(oldPhrase) == Integer.MIN_VALUE ? -1 : oldPhrase, newPhraseId);

            }

        }

        { // cleanup phrases and renumber

            CountTable table = counts.getTable();

            for (int d = 0; d < documents.length; d++) {

                // map[k] is the new index of phrase k, or -111 when phrase k has no words and is
                // dropped.
                int[] map = new int[topicIds[d].size()];
                int next = 0;

                for (int k = 0; k < map.length; k++) {

                    // Writes go to index next, which never exceeds k, so they only overwrite
                    // phrases that were already read.
                    if (table.getPhraseCount(d, k) != 0) {
                        map[k] = next;
                        topicIds[d].set(next, topicIds[d].get(k));
                        offsets[d].set(next, offsets[d].get(k));
                        next++;
                    } else {
                        map[k] = -111;
                    }

                }

                truncate(topicIds[d], next);
                truncate(offsets[d], next);

                for (int n = 0; n < assignments[d].length; n++) {
                    // An entry points only at a phrase with a nonzero count, so while the counts
                    // match the assignments no entry is mapped to -111.
                    assignments[d][n] = map[assignments[d][n]];
                }

                counts.remapDocument(d, map);

            }

            // cleanup topics

            int[] map = new int[numActiveTopics];

            // For four topics where only topic 1 has no documents, map becomes [0, -223, 1, 2] and
            // numActiveTopics drops to 3.
            int dim = 0;

            for (int k = 0; k < map.length; k++) {

                if (table.getTopicDocumentCount(k) != 0) {
                    map[k] = dim++;
                } else {
                    map[k] = -223;
                }

            }

            // renumber semantic topic from phrase
            for (int d = 0; d < documents.length; d++) {
                for (int k = 0; k < topicIds[d].size(); k++) {
                    topicIds[d].set(k, map[topicIds[d].get(k)]);
                }
            }

            // The counts are renumbered with the same map so their topic indices agree with
            // topicIds.
            counts.remapTopics(map);

            numActiveTopics = dim;
        }

        // resample the topic of each phrase
        {

            for (int d = 0; d < documents.length; d++) {

                for (int k = 0; k < topicIds[d].size(); k++) { // for each phrase of doc

                    int topic = topicIds[d].get(k);

                    CountTable view = counts.createDocumentView(d, k, topic);

                    // One log-weight per active topic plus a final slot for a brand-new topic.
                    double[] prob = new double[numActiveTopics + 1];

                    Arrays.fill(prob, 0);

                    List<Integer> pairs = new ArrayList<>();

                    // compute prob
                    for (int n = 0; n < assignments[d].length; n++) {
                        // Only entries in phrase k contribute. For every topic, each adds the log
                        // of its smoothed positional probability at its offset within this phrase.
                        if (assignments[d][n] == k) {

                            int word = documents[d].getEntry(n).word;
                            int position = documents[d].getEntry(n).position;
                            int offset = position - offsets[d].get(k);

                            for (int t = 0; t < numActiveTopics; t++) {
                                int windowCount = view.getCountAt(word, offset, t);
                                double windowPrior = windowPrior(offset);
                                double numerator = (windowCount + windowPrior);
                                double denominator = view.getTopicCount(t) + windowSize * numWords * beta;
                                double prob1 = numerator / denominator;
                                prob[t] += Math.log(prob1);
                            }

                            // Word and offset are stored alternately, so pairs.size() / 2 is the
                            // number of words in the phrase.
                            pairs.add(word);
                            pairs.add(offset);

                        }
                    }

                    // fix for zero's, replace with 1 (low proba, but book keeping fix)
                    for (int t = 0; t < numActiveTopics; t++) {
                        if (prob[t] == 0) {
                            prob[t] = 1;
                        }
                    }

                    // A brand-new topic scores each word uniformly as 1 / (numWords * windowSize);
                    // a 3-word phrase with numWords 10 and windowSize 2 gets log(0.05^3).
                    prob[numActiveTopics] = Math.log((Math.pow((1 / (double) numWords) / windowSize, pairs.size() / 2)));

                    double total = view.getTotal() + alpha;
                    double max = Double.NEGATIVE_INFINITY;

                    for (int t = 0; t < numActiveTopics; t++) {

                        // Adds the log document-topic weight, with alpha added to the total for
                        // the new-topic slot.
                        prob[t] += Math.log(view.getTopicDocumentCount(t) / total);
                        max = Math.max(max, prob[t]);

                    }

                    prob[numActiveTopics] += Math.log(alpha / total); // new topic

                    // The largest log-weight over all slots, the new topic included, is passed
                    // along with the weights.
                    int newTopic = Distributions.sampleFromLogs(prob, Math.max(max, prob[numActiveTopics]));

                    if (newTopic != topic) {

                        // Opening a topic grows the counter, so later phrases size their prob
                        // arrays to include it.
                        if (newTopic == numActiveTopics) {

                            numActiveTopics++;

                            topicIds[d].set(k, newTopic);

                            counts.reassign(d, k, topic, newTopic, pairs);

                        } else {

                            topicIds[d].set(k, newTopic);
                            counts.reassign(d, k, topic, newTopic, pairs);

                        }

                    }

                }

            }

        }

        { // shift the phrases of each topic by a sampled offset
            CountTable table = counts.getTable();

            int[] deltas = new int[numActiveTopics];

            for (int topic = 0; topic < deltas.length; topic++) {

                double max = Double.NEGATIVE_INFINITY;
                double[] sp = new double[3];

                for (int offset = -1; offset <= 1; offset++) { // candidate shifts of -1, 0 and +1
                    sp[offset + 1] = 0;

                    for (int x = 0; x < numWords; x++) {
                        for (int y = 0; y < windowSize; y++) {
                            // Index y + offset + 1 runs from 0 to windowSize + 1, exactly the
                            // bounds of logWindowWeights. For offset -1 and y = 0 it reads slot 0.
                            sp[offset + 1] += logWindowWeights[y + offset + 1] * table.getCountAt(x, y, topic);
                        }
                    }

                    max = Math.max(max, sp[offset + 1]);

                }

                // Sampled slot 0, 1 or 2 maps back to a shift of -1, 0 or +1.
                int shift = -1 + Distributions.sampleFromLogs(sp, max);

                deltas[topic] = shift;

            }

            for (int d = 0; d < documents.length; d++) {
                for (int k = 0; k < topicIds[d].size(); k++) {
                    // Each phrase moves opposite to its topic's sampled shift, and the same deltas
                    // array is then passed to counts.shiftTopics.
                    int shift = -deltas[topicIds[d].get(k)];
                    offsets[d].set(k, offsets[d].get(k) + shift);
                }
            }

            counts.shiftTopics(deltas);
        }

    }

    /**
     * Pseudo-count for a word at an in-window offset: the normalised weight of slot offset + 1,
     * scaled by beta * windowSize.
     */
    private double windowPrior(int offset) {
        return windowWeights[offset + 1] * beta * windowSize;
    }

    /**
     * For windowSize 3 the raw weights are [1, 3, 4.6, 4.3, 1], summing to 13.9, so slot 0
     * normalises to about 0.072; the logs are kept for the shift step.
     */
    private void initWindow() {

        windowWeights = new double[windowSize + 2];
        logWindowWeights = new double[windowSize + 2];

        windowWeights[0] = 1;
        windowWeights[1] = 3;

        for (int i = 1; i < windowSize; i++) {
            windowWeights[i + 1] = 4 + 0.3 * (windowSize - i);
        }

        windowWeights[windowSize + 1] = 1;

        double sum = 0;

        for (double x : windowWeights) {
            sum += x;
        }

        // normalize
        for (int i = 0; i < windowWeights.length; i++) {
            windowWeights[i] /= sum;
            logWindowWeights[i] = Math.log(windowWeights[i]);
        }

    }

    /**
     * Writes one line per matrix row, holding each topic's sum over that row's columns, then hands
     * the same topics to writeGrids.
     */
    public final void writeTopicMatrix(String file, String dotFilePrefix) throws FileNotFoundException {

        List<NormalizedMatrix> topics = Arrays.asList(buildTopics());

        Formatter output = new Formatter(new File(file));

        // Needs at least one topic, since next() on an empty list throws NoSuchElementException.
        int rows = topics.iterator().next().getRowCount();

        for (int r = 0; r < rows; r++) {

            String format = "%f";

            for (NormalizedMatrix topic : topics) {

                float total = 0;

                for (int c = 0; c < topic.getColumnCount(); c++) {
                    total += topic.valueAt(r, c);
                }

                output.format(format, total);

                // Only the first value on a line is written without a leading space.
                format = " %f";

            }

            output.format("%n");

        }

        output.close();

        writeGrids(dotFilePrefix, topics);

    }

    /**
     * Writes the document's word count per topic, one value per line, adding together all of its
     * phrases that share a topic. It then writes its phrases as (topic, offset) pairs, weighted by
     * their word counts, to the graph file.
     */
    public final void writeDocument(int document, String distrib, String graph) throws FileNotFoundException {

        CountTable ct = counts.getTable();

        List<NormalizedMatrix> topics = Arrays.asList(buildTopics());

        double[] distribution = new double[topics.size()];

        for (int i = 0; i < topics.size(); i++) {
            distribution[i] = 0;
        }

        for (int k = 0; k < topicIds[document].size(); k++) {
            distribution[topicIds[document].get(k)] += ct.getPhraseCount(document, k);
        }

        Formatter output = new Formatter(new File(distrib));

        for (double frequency : distribution) {
            output.format("%f%n", frequency);
        }

        output.close();

        List<IntPair> doc = Arrays.asList(buildTokens(document));

        double[] terms = topicWeights(document);

        writeSparseMatrix(graph, doc, terms, topics.size(), documents[document].mapCount);

    }

    /**
     * Counts, for each topic, word and in-window delta, how many entries sit there. Entries whose
     * delta falls outside the window, including any still in the initial phrase, are left out.
     */
    public final NormalizedMatrix[] buildTopics() {

        float[][][] positionalTopic = new float[numActiveTopics][numWords][windowSize];

        for (int d = 0; d < documents.length; d++) {
            for (int n = 0; n < documents[d].getEntryCount(); n++) {

                int word = documents[d].getEntry(n).word;

                int position = documents[d].getEntry(n).position;

                int delta = position - offsets[d].get(assignments[d][n]);

                int topic = topicIds[d].get(assignments[d][n]);

                if (delta >= 0 && delta < windowSize) {
                    positionalTopic[topic][word][delta] += 1;
                }

            }
        }

        NormalizedMatrix[] topics = new NormalizedMatrix[numActiveTopics];

        for (int i = 0; i < positionalTopic.length; i++) {
            topics[i] = new NormalizedMatrix(positionalTopic[i]);
        }

        return topics;

    }

    /**
     * One (topic, offset) pair per phrase of the document, in phrase order.
     */
    private IntPair[] buildTokens(int documentId) {

        IntPair[] pairs = new IntPair[topicIds[documentId].size()];

        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new IntPair(topicIds[documentId].get(i), offsets[documentId].get(i));
        }

        return pairs;

    }

    private double[] topicWeights(int document) {

        CountTable table = counts.getTable();

        double[] weights = new double[topicIds[document].size()];

        for (int k = 0; k < weights.length; k++) {
            weights[k] = table.getPhraseCount(document, k);
        }

        return weights;

    }

    public final Plot plotObservations(boolean words) {
        return plotDocuments(numWords, true);
    }

    public final Plot reconstructDocuments(boolean correct) {

        NormalizedMatrix[] topics = buildTopics();

        CountTable table = counts.getTable();

        Plot[] vis = new Plot[documents.length];

        for (int i = 0; i < vis.length; i++) {

            double[] phraseWeights = new double[topicIds[i].size()];

            for (int k = 0; k < phraseWeights.length; k++) {
                phraseWeights[k] = table.getPhraseCount(i, k);
            }

            // Each document is drawn with the shared topic matrices, its phrases and their word
            // counts as weights.
            vis[i] = new MatrixRenderer("Doc " + i, topics, documents[i], buildTokens(i), phraseWeights, true);

        }

        return newDocumentSet("Reconstructed documents", vis);

    }

    public final Plot buildTopicChart(String title, boolean sort) {

        NormalizedMatrix[] topics = buildTopics();

        CountTable table = counts.getTable();

        double[] weights = new double[topics.length];

        for (int k = 0; k < weights.length; k++) {
            weights[k] = table.getTopicCount(k);
        }

        if (weights != null) {

            // sort the topics using their weights
            Map<NormalizedMatrix, Double> byTopic = new HashMap<>();

            for (int k = 0; k < weights.length; k++) {
                byTopic.put(topics[k], weights[k]);
            }

            Arrays.sort(topics, new ScoreComparator(byTopic));

            // The weights are read back from the map after sorting, so weights[k] still belongs to
            // topics[k].
            for (int k = 0; k < weights.length; k++) {
                weights[k] = byTopic.get(topics[k]);
            }

        }

        Plot[] plots = new Plot[topics.length];

        for (int k = 0; k < plots.length; k++) {
            Double weight = weights != null ? Double.valueOf(weights[k]) : null;
            plots[k] = new GridRenderer(topics[k], true, weight);
        }

        return Plots.group(title, null, null, true, plots);

    }

}
