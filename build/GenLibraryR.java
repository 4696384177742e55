import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Writes the R classes that AAR classes refer to (android.support.compat.R, ...), which an AAR
 * does not carry: one R.java per AAR package that has a non-empty R.txt. Each field takes the id
 * the app's checked-in R.java gives that type/name; a name the app lacks gets a fresh id above the
 * app's highest of that type (the same id in every library). Styleable arrays are rebuilt from
 * the attr ids, android: attrs kept as R.txt has them.
 * Usage: java GenLibraryR.java <folder with .aar files> <app R.java> <output source folder>
 */
public class GenLibraryR {
    static final Map<String, Integer> appIds = new HashMap<>();   // "type/name" -> id
    static final Map<String, Integer> next = new HashMap<>();     // type -> next free id
    static final Map<String, Integer> typeIds = new HashMap<>();  // type -> 0x7fTT0000

    public static void main(String[] a) throws IOException {
        readAppR(Paths.get(a[1]));
        Path out = Paths.get(a[2]);
        int n = 0;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(Paths.get(a[0]), "*.aar")) {
            List<Path> aars = new ArrayList<>();
            ds.forEach(aars::add);
            Collections.sort(aars);
            for (Path aar : aars) {
                try (ZipFile z = new ZipFile(aar.toFile())) {
                    ZipEntry rt = z.getEntry("R.txt"), mf = z.getEntry("AndroidManifest.xml");
                    if (rt == null || mf == null || rt.getSize() == 0) continue;
                    String manifest = new String(z.getInputStream(mf).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    if (!m.find()) continue;
                    List<String> lines = new String(z.getInputStream(rt).readAllBytes(), StandardCharsets.UTF_8).lines().toList();
                    write(out, m.group(1), lines);
                    n++;
                }
            }
        }
        System.out.println("GenLibraryR: " + n + " library R classes -> " + out);
    }

    static void readAppR(Path rjava) throws IOException {
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
        String type = null;
        for (String line : Files.readAllLines(rjava, StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) { type = m.group(1); continue; }
            m = fld.matcher(line);
            if (m.find() && type != null && !type.equals("styleable") && !type.equals("R")) {
                int v = (int) (Long.decode(m.group(2)) & 0xffffffffL);
                appIds.put(type + "/" + m.group(1), v);
                typeIds.putIfAbsent(type, v & 0xffff0000);
                next.merge(type, (v & 0xffff) + 1, Math::max);
            }
        }
    }

    static int id(String type, String name) {
        Integer v = appIds.get(type + "/" + name);
        if (v != null) return v;
        int base = typeIds.get(type);
        int e = next.merge(type, 0, Integer::sum);
        next.put(type, e + 1);
        appIds.put(type + "/" + name, base | e);
        return base | e;
    }

    /** The styleable array an index field belongs to: the longest array name that prefixes it. */
    static String owner(String field, List<String> lines) {
        String best = null;
        for (String l : lines) {
            String[] p = l.trim().split("\\s+", 4);
            if (p.length == 4 && p[0].equals("int[]") && p[1].equals("styleable") && field.startsWith(p[2] + "_")
                    && (best == null || p[2].length() > best.length())) best = p[2];
        }
        return best;
    }

    static void write(Path out, String pkg, List<String> lines) throws IOException {
        Map<String, StringBuilder> body = new TreeMap<>();
        for (String l : lines) {
            String[] p = l.trim().split("\\s+", 4);
            if (p.length < 4) continue;
            String type = p[1], name = p[2];
            StringBuilder sb = body.computeIfAbsent(type, k -> new StringBuilder());
            if (type.equals("styleable") && p[0].equals("int")) continue;   // indexes: written with their array
            if (!p[0].equals("int[]")) {
                sb.append("    public static final int ").append(name).append(String.format(" = 0x%08x;%n", id(type, name)));
                continue;
            }
            // styleable array: attr name of each index from the "<name>_<attr> <index>" lines
            String[] vals = p[3].replaceAll("[{}]", "").trim().split("\\s*,\\s*");
            String[] attrs = new String[vals.length];
            for (String l2 : lines) {
                String[] q = l2.trim().split("\\s+", 4);
                if (q.length == 4 && q[0].equals("int") && q[1].equals("styleable") && name.equals(owner(q[2], lines))) {
                    int i = Integer.decode(q[3]);
                    if (i < attrs.length) attrs[i] = q[2].substring(name.length() + 1);
                }
            }
            List<long[]> items = new ArrayList<>();          // {id, original index}
            for (int i = 0; i < vals.length; i++) {
                if (vals[i].isEmpty()) continue;
                long v = Long.decode(vals[i]) & 0xffffffffL;
                if ((v >>> 24) == 0x7f && attrs[i] != null) v = id("attr", attrs[i]) & 0xffffffffL;
                items.add(new long[]{v, i});
            }
            items.sort(Comparator.comparingLong(x -> x[0]));  // the platform wants attr arrays sorted
            List<String> hex = new ArrayList<>();
            for (int k = 0; k < items.size(); k++) {
                hex.add(String.format("0x%08x", items.get(k)[0]));
                String attr = attrs[(int) items.get(k)[1]];
                if (attr != null) sb.append("    public static final int ").append(name).append('_').append(attr).append(" = ").append(k).append(";\n");
            }
            sb.append("    public static final int[] ").append(name).append(" = { ").append(String.join(", ", hex)).append(" };\n");
        }
        StringBuilder src = new StringBuilder("// generated by GenLibraryR from the AAR's R.txt and the app's R.java\npackage " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : body.entrySet()) {
            if (e.getValue().length() == 0) continue;
            src.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src.toString(), StandardCharsets.UTF_8);
    }
}
