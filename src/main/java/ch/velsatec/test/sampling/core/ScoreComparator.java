/*
 * Orders matrices by their scores in a shared map, highest first.
 */
package ch.velsatec.test.sampling.core;

import java.util.Comparator;
import java.util.Map;

final class ScoreComparator implements Comparator<NormalizedMatrix>
{
    private Map<NormalizedMatrix, Double> scores;

    ScoreComparator(Map<NormalizedMatrix, Double> scores)
    {
        this.scores = scores;
    }

    public final int compare(NormalizedMatrix l, NormalizedMatrix r)
    {
        // Negating the comparison reverses the ascending order of the scores.
        return -Double.compare(scores.get(l),
                               scores.get(r));
    }
}
