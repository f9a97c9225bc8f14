package ch.velsatec.test.sampling.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A two dimensional counting table that keeps, per map, the count of each key
 * along with a list of all individual occurrences.
 */
public final class CountTable2 {

  Map[] maps;
  List entries;
  final int mapCount;

  public CountTable2(int mapCount) {
    this.mapCount = mapCount;

    maps = new Map[mapCount];
    entries = new ArrayList();

    for (int i = 0; i < maps.length; ++i) {
      maps[i] = new HashMap();
    }
  }

  public final void add(int key, int aux, int n) {
    Integer current = (Integer) maps[aux].get(key);
    int value = current == null ? 0 : current;
    maps[aux].put(key, value + n);
    for (int i = 0; i < n; ++i) {
      entries.add(new Occurrence(key, aux));
    }
  }

  public final int getEntryCount() {
    return entries.size();
  }

  public final Occurrence getEntry(int index) {
    return (Occurrence) entries.get(index);
  }
}
