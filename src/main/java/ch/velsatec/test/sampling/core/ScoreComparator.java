package ch.velsatec.test.sampling.core;

import java.util.Comparator;
import java.util.Map;

final class ScoreComparator implements Comparator
{
    private Map scores;

    ScoreComparator(Map scores)
    {
        this.scores = scores;
    }

    public final int compare(Object o1, Object o2)
    {
        NormalizedMatrix l = (NormalizedMatrix)o1;
        NormalizedMatrix r = (NormalizedMatrix)o2;

        return -Double.compare((Double)scores.get(l),
                               (Double)scores.get(r));
    }
}
