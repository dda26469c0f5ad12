/*
 * Copies a jar entry by entry, rewriting each class file with ASM so that references to the listed
 * support-library packages point to their AndroidX packages, while other entries are copied byte
 * for byte. The Remapper holds the package mapping, and the ClassReader, ClassRemapper and
 * ClassWriter chain applies it to every class name the bytecode mentions.
 */
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Build step (src/build/aapt.sh): rewrites a jar compiled against the old Android support library
 * (materialdatetimepicker 3.6.4) to the AndroidX classes of the same name, as Android's own build does.
 * Usage: java -cp asm.jar:asm-commons.jar Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * Keys use the slash-separated internal name form and end with a slash. Each key maps only
     * classes directly inside that package, so a subpackage such as view/accessibility needs its
     * own entry.
     */
    private static final Map<String, String> PACKAGES = Map.of(
            "android/support/annotation/", "androidx/annotation/",
            "android/support/v4/content/", "androidx/core/content/",
            "android/support/v4/util/", "androidx/collection/",
            "android/support/v4/view/accessibility/", "androidx/core/view/accessibility/",
            "android/support/v4/view/", "androidx/core/view/",
            "android/support/v4/widget/", "androidx/customview/widget/",
            "android/support/v7/widget/", "androidx/recyclerview/widget/");

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                String best = null;
                for (String from : PACKAGES.keySet()) {
                    // The indexOf test rejects any prefix followed by another slash. For
                    // android/support/v4/view/accessibility/X, only the accessibility key passes.
                    if (name.startsWith(from) && name.indexOf('/', from.length()) < 0
                            && (best == null || from.length() > best.length())) {
                        best = from;
                    }
                }
                // Example: android/support/v4/view/ViewCompat becomes
                // androidx/core/view/ViewCompat, while an unmatched name is returned unchanged.
                return best == null ? name : PACKAGES.get(best) + name.substring(best.length());
            }
        };
        try (JarFile in = new JarFile(args[0]); JarOutputStream out = new JarOutputStream(new FileOutputStream(args[1]))) {
            for (Enumeration<JarEntry> entries = in.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                byte[] bytes = in.getInputStream(entry).readAllBytes();
                if (entry.getName().endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // A fresh entry is built from the name only, because the original entry's size and
                // CRC would not match the rewritten class bytes.
                out.putNextEntry(new JarEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}
