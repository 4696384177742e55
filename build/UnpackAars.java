import java.io.*;
import java.nio.file.*;
import java.util.zip.*;

/**
 * Extracts the classes of every .aar in a folder (its classes.jar) into a class folder, since
 * Maven resolves type=aar dependencies but puts none on a class path.
 * Usage: java UnpackAars.java <folder with .aar files> <output class folder>
 */
public class UnpackAars {
    public static void main(String[] a) throws IOException {
        Path in = Paths.get(a[0]), out = Paths.get(a[1]);
        int aars = 0, classes = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(in, "*.aar")) {
            for (Path aar : ds) {
                aars++;
                try (ZipFile z = new ZipFile(aar.toFile());
                     ZipInputStream jar = new ZipInputStream(z.getInputStream(z.getEntry("classes.jar")))) {
                    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                        if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
                        Path p = out.resolve(e.getName());
                        Files.createDirectories(p.getParent());
                        Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
                        classes++;
                    }
                }
            }
        }
        System.out.println("UnpackAars: " + aars + " aar(s), " + classes + " files -> " + out);
    }
}
