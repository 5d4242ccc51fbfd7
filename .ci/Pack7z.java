// Packs the app's built-in hybrid packages: each folder src/main/webapp/<name> becomes
// src/main/assets/webapp/<name>.7z, entries "<name>/..." stored uncompressed, in name order and without
// times, so the same files always give the same archive. Run by .ci/webapp-7z.
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZMethod;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Pack7z {

  public static void main(String[] args) throws Exception {
    Path sources = Paths.get("src/main/webapp");
    try (Stream<Path> products = Files.list(sources)) {
      for (Path product : products.sorted().collect(Collectors.toList())) {
        File out = new File("src/main/assets/webapp/" + product.getFileName() + ".7z");
        out.delete();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(product)) {
          files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        try (SevenZOutputFile archive = new SevenZOutputFile(out)) {
          archive.setContentCompression(SevenZMethod.COPY);
          for (Path file : files) {
            SevenZArchiveEntry entry = new SevenZArchiveEntry();
            entry.setName(sources.relativize(file).toString().replace(File.separatorChar, '/'));
            archive.putArchiveEntry(entry);
            archive.write(Files.readAllBytes(file));
            archive.closeArchiveEntry();
          }
        }
        System.out.println(out + ": " + files.size() + " files");
      }
    }
  }
}
