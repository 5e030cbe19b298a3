import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper, run with the JDK's source launcher (no compile step):
 *   java tools/AarClasses.java AAR_DIR OUT_CLASSES_DIR
 * For every *.aar in AAR_DIR, extracts the class files of its classes.jar and libs/*.jar
 * into OUT_CLASSES_DIR, so that Maven's class paths (which never take an AAR) see them.
 */
public class AarClasses {
  public static void main(String[] args) throws IOException {
    Path aarDir = Paths.get(args[0]);
    Path out = Paths.get(args[1]);
    Files.createDirectories(out);
    if (!Files.isDirectory(aarDir)) return;
    int aars = 0;
    long files = 0;
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) {
      for (Path aar : ds) {
        aars++;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            String n = e.getName();
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              try (InputStream in = zip.getInputStream(e)) {
                files += extractJar(in, out);
              }
            }
          }
        }
      }
    }
    System.out.println("AarClasses: " + aars + " AAR(s) from " + aarDir + " -> " + files + " file(s) in " + out);
  }

  private static long extractJar(InputStream jar, Path out) throws IOException {
    long n = 0;
    try (ZipInputStream zin = new ZipInputStream(jar)) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String name = e.getName();
        if (e.isDirectory() || name.equalsIgnoreCase("META-INF/MANIFEST.MF")
            || name.matches("(?i)META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
        Path target = out.resolve(name).normalize();
        if (!target.startsWith(out)) throw new IOException("bad entry " + name);
        Files.createDirectories(target.getParent());
        try (OutputStream os = Files.newOutputStream(target)) {
          zin.transferTo(os);
        }
        n++;
      }
    }
    return n;
  }
}
