// Build tool (run by build/prepare.sh with java's source launcher): rewrites library jars so that the
// plain Maven build can use them.
//   relocate IN OUT  - the synthetic-views compiler plugin is built for the embeddable compiler:
//                      point its org.jetbrains.kotlin.com.intellij references at com.intellij
//   jetify IN OUT    - rewrites an android.support library to androidx (Jetifier, as Gradle does)
//   java6 IN OUT     - marks Java 7 classes without stack maps as version 50 so the JVM verifies them
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.util.Set;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

public class Tools {
    public static void main(String[] args) throws Exception {
        File in = new File(args[1]), out = new File(args[2]);
        switch (args[0]) {
            case "jetify" -> {
                Processor p = Processor.Companion.createProcessor3(
                        ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
                p.transform2(Set.of(new FileMapping(in, out)), true, false);
            }
            case "relocate" -> rewrite(in, out, b -> {
                ClassReader r = new ClassReader(b);
                ClassWriter w = new ClassWriter(0);
                r.accept(new ClassRemapper(w, new Remapper() {
                    @Override public String map(String name) {
                        return name.startsWith("org/jetbrains/kotlin/com/intellij/") ? name.substring(21) : name;
                    }
                }), 0);
                return w.toByteArray();
            });
            case "java6" -> rewrite(in, out, b -> {
                if ((b[7] & 0xff) == 51) b[7] = 50;
                return b;
            });
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    interface ClassFix { byte[] apply(byte[] b); }

    static void rewrite(File in, File out, ClassFix fix) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new FileInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] b = zin.readAllBytes();
                if (e.getName().endsWith(".class")) b = fix.apply(b);
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(b);
            }
        }
    }
}
