import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;

/**
 * Reads the checked-in R.java and writes an aapt2 --stable-ids file
 * ("package:type/name = 0x7fTTEEEE"), so aapt2 link gives every resource the id R.java has.
 * Usage: java GenStableIds.java <R.java> <package> <out.txt>
 */
public class GenStableIds {
    public static void main(String[] a) throws Exception {
        Pattern cls = Pattern.compile("class\\s+(\\w+)\\s*\\{");
        Pattern fld = Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|-?\\d+)\\s*;");
        String type = null;
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(a[0]), StandardCharsets.UTF_8)) {
            Matcher m = cls.matcher(line);
            if (m.find()) { type = m.group(1); continue; }
            m = fld.matcher(line);
            if (m.find() && type != null && !type.equals("R") && !type.equals("styleable")) {
                long v = Long.decode(m.group(2)) & 0xffffffffL;
                out.add(String.format("%s:%s/%s = 0x%08x", a[1], type, m.group(1), v));
            }
        }
        Path o = Paths.get(a[2]);
        Files.createDirectories(o.toAbsolutePath().getParent());
        Files.write(o, out, StandardCharsets.UTF_8);
        System.out.println("GenStableIds: " + out.size() + " ids -> " + o);
    }
}
