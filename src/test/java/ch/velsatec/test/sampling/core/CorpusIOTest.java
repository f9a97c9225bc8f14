package ch.velsatec.test.sampling.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CorpusIOTest {

  @Rule
  public TemporaryFolder dir = new TemporaryFolder();

  @Test
  public void parsesLabelsCommentsAndScaledCounts() throws Exception {
    File file = dir.newFile("doc.txt");
    Files.write(file.toPath(), "# comment 9:9\nlabel 2:3 5:1\n7:4.9\n".getBytes());
    CorpusIO corpus = new CorpusIO();

    corpus.loadDocument(-1, file.getPath(), 0.5f);

    CountTable2 doc = corpus.documents[0];
    assertEquals(1, corpus.documents.length);
    assertEquals("label skipped, 3 * 0.5 truncated to 1", 1, doc.maps[0].get(2));
    assertEquals("1 * 0.5 truncates to nothing", null, doc.maps[0].get(5));
    assertEquals("a line without label", 2, doc.maps[1].get(7));
    assertEquals(3, doc.getEntryCount());
    assertEquals("comment's word 9 not counted", 8, (int) corpus.vocabSize);
  }
}
