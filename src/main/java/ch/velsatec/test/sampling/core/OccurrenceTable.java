package ch.velsatec.test.sampling.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A two dimensional counting table that keeps, per map, the count of each key
 * along with a list of all individual occurrences.
 */
public final class OccurrenceTable {

  Map<Integer, Integer>[] maps;
  List<Occurrence> entries;
  final int mapCount;

  public OccurrenceTable(int mapCount) {
    this.mapCount = mapCount;

    maps = new Map[mapCount];
    entries = new ArrayList<>();

    for (int i = 0; i < maps.length; ++i) {
      maps[i] = new HashMap<>();
    }
  }

  /**
   * Adds n occurrences of word to the map at position, which must lie in [0, mapCount). With n of
   * zero a new key is still stored with count 0, but no entry is listed.
   */
  public final void add(int word, int position, int n) {
    Integer current = maps[position].get(word);
    int value = current == null ? 0 : current;
    maps[position].put(word, value + n);
    for (int i = 0; i < n; ++i) {
      entries.add(new Occurrence(word, position));
    }
  }

  public final int getEntryCount() {
    return entries.size();
  }

  public final Occurrence getEntry(int index) {
    return entries.get(index);
  }
}
