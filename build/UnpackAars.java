import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Extracts the classes of every .aar in a folder (its classes.jar and libs/*.jar) into a
 * class folder, since Maven resolves type=aar dependencies but puts none on a class path.
 * Usage: java UnpackAars.java <folder with .aar files> <output class folder>
 */
public class UnpackAars {
    public static void main(String[] a) throws IOException {
        Path in = Paths.get(a[0]), out = Paths.get(a[1]);
        Files.createDirectories(out);
        if (!Files.isDirectory(in)) { System.out.println("UnpackAars: no " + in); return; }
        int aars = 0, classes = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(in, "*.aar")) {
            for (Path aar : ds) {
                aars++;
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                            classes += extract(z.getInputStream(e), out);
                        }
                    }
                }
            }
        }
        System.out.println("UnpackAars: " + aars + " aar(s), " + classes + " files -> " + out);
    }

    static int extract(InputStream jar, Path out) throws IOException {
        int n = 0;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(jar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || name.startsWith("META-INF/") || name.equals("module-info.class")) continue;
                Path p = out.resolve(name).normalize();
                if (!p.startsWith(out)) continue;
                Files.createDirectories(p.getParent());
                Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
                n++;
            }
        }
        return n;
    }
}
