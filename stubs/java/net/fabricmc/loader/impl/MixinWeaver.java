// Stand-in for Fabric Loader's Mixin integration: applies the mod's mixins to the compiled
// Minecraft stand-in classes at build time and writes the woven classes back in place.
package net.fabricmc.loader.impl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class MixinWeaver {
    /** Argument: the compiled classes directory. */
    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        MixinBootstrap.init();
        Mixins.addConfiguration("chatreworked.mixins.json");
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = MixinService.start();
        Set<Config> configs = Set.copyOf(Mixins.getConfigs()); // Mixin drops them from its queue once selected
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            // The mixins' nested classes last: Mixin learns of them while it weaves their targets.
            files = walk.filter(p -> p.toString().endsWith(".class"))
                    .sorted(Comparator.comparing((Path p) -> p.toString().contains("/mixin/")).thenComparing(Comparator.naturalOrder()))
                    .toList();
        }
        Set<String> woven = new HashSet<>();
        for (Path file : files) {
            String path = dir.relativize(file).toString().replace('\\', '/');
            // The Minecraft stand-in, and the mixins' synthetic nested classes (such as switch maps), which Mixin
            // makes public for the woven code.
            byte[] bytes = Files.readAllBytes(file);
            boolean syntheticInner = path.startsWith("net/landano/chatreworked/mixin/") && path.contains("$")
                    && (new ClassReader(bytes).getAccess() & Opcodes.ACC_SYNTHETIC) != 0;
            if (!path.startsWith("net/minecraft/") && !syntheticInner) continue;
            String name = path.substring(0, path.length() - 6).replace('/', '.');
            if (!syntheticInner && isWoven(bytes)) {
                woven.add(name);
                continue;
            }
            byte[] result = transformer.transformClassBytes(name, name, bytes);
            check(MixinService.errors == 0, "Mixin reported errors while weaving " + name);
            if (!Arrays.equals(result, bytes)) {
                Files.write(file, result);
                woven.add(name);
                System.out.println("Mixins woven into " + name);
                writeSyntheticClasses(transformer, dir, result);
            }
        }
        check(MixinService.errors == 0, "Mixin reported errors");
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                check(woven.contains(target), "Mixins of " + config.getName() + " were not applied to " + target);
            }
        }
    }

    /** Writes the classes Mixin makes up for a woven class, such as the mixin's own nested classes, renamed. */
    private static void writeSyntheticClasses(IMixinTransformer transformer, Path dir, byte[] woven) throws Exception {
        ClassReader reader = new ClassReader(woven);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int item = 1; item < reader.getItemCount(); item++) {
            int offset = reader.getItem(item);
            String name = offset > 0 && reader.readByte(offset - 1) == 7 ? reader.readUTF8(offset, buffer) : null;
            Path file = name == null ? null : dir.resolve(name + ".class");
            if (name != null && name.startsWith(reader.getClassName() + "$") && !Files.exists(file)) {
                byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name.replace('/', '.'));
                check(generated != null, "Mixin did not generate " + name);
                Files.write(file, generated);
            }
        }
    }

    /** Whether a previous build already wove mixin members into this class. */
    private static boolean isWoven(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        return Stream.concat(node.fields.stream().map(f -> f.name), node.methods.stream().map(m -> m.name))
                .anyMatch(n -> n.contains("chatreworked$"));
    }

    private static void check(boolean ok, String message) {
        if (!ok) {
            System.err.println("MixinWeaver: " + message);
            System.exit(1);
        }
    }
}
