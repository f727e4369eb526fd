// Stand-in for the part of Forge's mod launcher that applies mixins: a java agent that boots sponge-mixin and passes
// every stand-in and mod class through its transformer as the class loads, in the start's JVM and the tests' JVM alike.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Manifest;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Boots Mixin in premain, registers every MixinConfigs entry found in classpath manifests, then
 * hands each newly loaded class whose name passes the prefix filter to Mixin's transformer,
 * recording merged mixin names in APPLIED and errors in FAILURES for later checks.
 */
public final class MixinAgent {

    /** The packages whose classes pass through the transformer: the stand-ins and the mods. */
    private static final String[] TRANSFORMED = {"net/minecraft/", "net/minecraftforge/", "net/mcreator/", "com/mojang/",
            "software/bernie/", "dev/kosmx/", "virtuoel/", "com/Lansano/", "com/yourname/"};
    private static final String[] SKIPPED = {"net/minecraftforge/fml/loading/", "com/Lansano/jujutsu_origins/mixins/",
            "com/yourname/jujutsu_origins/mixins/"};

    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    public static final Set<String> APPLIED = Collections.synchronizedSet(new TreeSet<>());
    public static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> CONFIGS = new ArrayList<>();
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static boolean active() {
        return transformer != null;
    }

    public static void premain(String args, Instrumentation inst) throws IOException {
        PrintStream out = System.out;
        // Mixin logs while it boots, before a test runner owns standard output.
        System.setOut(System.err);
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(
                    "client".equals(args) ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            Enumeration<URL> manifests = MixinAgent.class.getClassLoader().getResources("META-INF/MANIFEST.MF");
            while (manifests.hasMoreElements()) {
                try (InputStream in = manifests.nextElement().openStream()) {
                    String configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                    if (configs != null) {
                        for (String config : configs.split(",")) {
                            CONFIGS.add(config.trim());
                            Mixins.addConfiguration(config.trim());
                        }
                    }
                }
            }
            MixinService.gotoDefaultPhase();
            transformer = MixinService.factory.createTransformer();
        } finally {
            System.setOut(out);
        }
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return name != null && redefined == null && transformed(name) ? MixinAgent.transform(name, bytes) : null;
            }
        });
        for (Class<?> loaded : inst.getAllLoadedClasses()) {
            if (transformed(loaded.getName().replace('.', '/'))) {
                FAILURES.add(loaded.getName() + " was loaded before the mixins could be applied");
            }
        }
    }

    private static boolean transformed(String name) {
        for (String skipped : SKIPPED) {
            if (name.startsWith(skipped)) {
                return false;
            }
        }
        for (String prefix : TRANSFORMED) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Mixin marks each member it merges into a class with the mixin it came from. */
    private static void recordApplied(byte[] bytes) {
        new ClassReader(bytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotation, boolean visible) {
                        return MERGED.equals(annotation) ? new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                if ("mixin".equals(key)) {
                                    APPLIED.add((String) value);
                                }
                            }
                        } : null;
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
    }

    private static byte[] transform(String name, byte[] bytes) {
        String className = name.replace('/', '.');
        try {
            byte[] result = transformer.transformClassBytes(className, className, bytes);
            if (result != bytes) {
                recordApplied(result);
            }
            return result;
        } catch (Throwable t) {
            // The JVM would swallow this and define the class untransformed: keep and report it.
            String failure = className + ": " + t;
            FAILURES.add(failure);
            System.err.println("[mixin] " + failure);
            for (Throwable cause = t.getCause(); cause != null; cause = cause.getCause()) {
                System.err.println("[mixin]   caused by " + cause);
            }
            // Returning null lets the class load without its mixins, with the error kept in
            // FAILURES, whereas under Forge a failed mixin application propagates out of the class
            // loader and the load fails.
            return null;
        }
    }
}
