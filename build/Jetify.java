/*
 * Rewrites a jar so its compiled classes refer to AndroidX and Material types instead of
 * support-library ones. main streams each entry of the input jar into the output jar in the same
 * order. Class entries pass through ASM's ClassReader, a ClassRemapper driven by an anonymous
 * Remapper, and a ClassWriter. Other entries are copied byte for byte. The Remapper rewrites the
 * annotation package by prefix and looks up outer class names in CLASSES.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Points the classes of a library built on the old Android support library at AndroidX, as Android's jetifier
 * does (no registry here serves it). Usage: java -cp asm.jar:asm-commons.jar build/Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * Keys and values are JVM internal names with slashes, and only outer classes are listed;
     * nested classes are matched through their outer part in map(). Map.ofEntries rejects a
     * duplicate key when the class initialises, so each support name has exactly one target.
     */
    static final Map<String, String> CLASSES = Map.ofEntries(
            Map.entry("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
            Map.entry("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
            Map.entry("android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"),
            Map.entry("android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"),
            Map.entry("android/support/v4/view/NestedScrollingChildHelper", "androidx/core/view/NestedScrollingChildHelper"),
            Map.entry("android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"),
            Map.entry("android/support/v4/view/NestedScrollingParentHelper", "androidx/core/view/NestedScrollingParentHelper"),
            Map.entry("android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"),
            Map.entry("android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"),
            Map.entry("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
            Map.entry("android/support/v4/view/PagerAdapter", "androidx/viewpager/widget/PagerAdapter"),
            Map.entry("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
            Map.entry("android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"),
            Map.entry("android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity"),
            Map.entry("android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager"),
            Map.entry("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"));

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                if (name.startsWith("android/support/annotation/")) {
                    // The whole annotation package moves by prefix; 27 is the length of
                    // "android/support/annotation/", so android/support/annotation/NonNull becomes
                    // androidx/annotation/NonNull.
                    return "androidx/annotation/" + name.substring(27);
                }
                // Splits at the first '$': android/support/v4/view/ViewPager$OnPageChangeListener
                // looks up the outer part and reattaches the suffix, giving
                // androidx/viewpager/widget/ViewPager$OnPageChangeListener. Names not listed come
                // back unchanged.
                int inner = name.indexOf('$');
                String outer = CLASSES.get(inner < 0 ? name : name.substring(0, inner));
                return outer == null ? name : outer + (inner < 0 ? "" : name.substring(inner));
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                byte[] bytes = readAll(in);
                if (entry.getName().endsWith(".class")) {
                    // With flags 0 nothing is recomputed, so no classes have to be loaded to work
                    // out common supertypes; stack sizes and frames are written as they are
                    // visited from the input.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                // Only the name is carried into the new entry; its other fields take
                // ZipOutputStream defaults. Directory entries read as empty and are written as
                // empty entries with the same name.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }

    /**
     * Reads only up to the end of the current zip entry, because ZipInputStream reports end of
     * stream there. The stream stays open so getNextEntry can continue.
     */
    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toByteArray();
    }
}
