// Stand-in for the game (stubs/): loads the mods as NeoForge does, opens the sound device as the
// game's sound engine does, and takes typed commands in place of the player's keyboard, mouse and
// world, until "quit" or the end of input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class Main {
    private static long device, context;

    public static void main(String[] args) throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            try {
                String out = run(line.trim());
                if (out != null) System.out.println(out);
            } catch (Exception e) {
                System.out.println("error: " + e);
                e.printStackTrace();
            }
        }
        closeSound();
    }

    /** The world with its player, the mods loaded, and the sound device open. */
    public static void start() throws Exception {
        Minecraft mc = Minecraft.getInstance();
        mc.level = new Level();
        mc.player = EntityType.PLAYER.create(mc.level);
        mc.level.addFreshEntity(mc.player);
        mc.hitResult = new HitResult();
        loadMods(mc);
        device = ALC10.alcOpenDevice((ByteBuffer) null);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(ALC.createCapabilities(device));
    }

    public static void closeSound() {
        ALC10.alcMakeContextCurrent(0);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }

    /** Each root holding a META-INF/neoforge.mods.toml is a mod: its @Mod classes are built. */
    private static void loadMods(Minecraft mc) throws Exception {
        IEventBus modBus = BusBuilder.builder().build();
        Enumeration<URL> tomls = Main.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            Path root = Path.of(tomls.nextElement().toURI()).getParent().getParent();
            try (Stream<Path> langs = Files.walk(root.resolve("assets"))) {
                for (Path lang : langs.filter(p -> p.endsWith("lang/en_us.json")).toList())
                    Component.LANGUAGE.putAll(new Gson().<Map<String, String>>fromJson(Files.readString(lang), Map.class));
            }
            List<Class<?>> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(p -> p.toString().endsWith(".class")).map(Main::annotated)
                        .filter(name -> name != null).map(Main::load).toList();
            }
            for (Class<?> c : classes) {
                Mod mod = c.getAnnotation(Mod.class);
                if (mod == null || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
                // Only the first public constructor is used, and it may take either nothing or the
                // mod bus; NeoForge can also inject the mod container and the dist into a mod's
                // constructor.
                Constructor<?> constructor = c.getConstructors()[0];
                constructor.newInstance(constructor.getParameterCount() == 1 ? new Object[] {modBus} : new Object[0]);
            }
            for (Class<?> c : classes) {
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        modBus.post(new FMLClientSetupEvent());
    }

    /** The class's name when it carries @Mod or @EventBusSubscriber, read without loading it. */
    private static String annotated(Path file) {
        try {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            if (node.visibleAnnotations == null) return null;
            return node.visibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lnet/neoforged/fml/common/Mod;")
                    || a.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) ? node.name.replace('/', '.') : null;
        } catch (Exception e) {
            throw new IllegalStateException(file.toString(), e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Main.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs one typed command; returns what it prints, or null. */
    public static String run(String line) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        String[] a = line.split("\\s+");
        Screen screen = mc.screen;
        switch (a[0]) {
            case "spawn" -> {
                EntityType<?> type = EntityType.REGISTRY.get(new ResourceLocation("minecraft", a[1]));
                if (type == null) return "unknown entity type: " + a[1];
                Entity entity = type.create(mc.level);
                entity.setPos(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                mc.level.addFreshEntity(entity);
                return entity.getUUID().toString();
            }
            case "look" -> {
                if (a[1].equals("none")) {
                    mc.hitResult = new HitResult();
                    return null;
                }
                Entity target = find(a[1]);
                if (target == null) return "unknown entity: " + a[1];
                mc.hitResult = new EntityHitResult(target);
                double dx = target.getX() - mc.player.getX(), dy = target.getY() - mc.player.getY(), dz = target.getZ() - mc.player.getZ();
                mc.player.setRot((float) Math.toDegrees(Math.atan2(-dx, dz)), (float) Math.toDegrees(Math.atan2(-dy, Math.hypot(dx, dz))));
                return null;
            }
            case "tp" -> mc.player.setPos(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "key" -> {
                // 256: escape; letters are their upper-case character codes.
                int key = a[1].equalsIgnoreCase("ESC") ? 256 : Character.toUpperCase(a[1].charAt(0));
                // With a screen open, keys go to the screen and key mappings are not clicked.
                if (screen != null) screen.keyPressed(key, 0, 0);
                else for (KeyMapping mapping : mc.options.keyMappings) if (mapping.getKey() == key) mapping.click();
                NeoForge.EVENT_BUS.post(new InputEvent.Key(key));
                return "screen " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName() + " " + mc.screen.getTitle().getString());
            }
            case "widgets" -> {
                if (screen == null) return "no screen";
                StringBuilder out = new StringBuilder();
                List<AbstractWidget> widgets = screen.children();
                for (int i = 0; i < widgets.size(); i++) {
                    AbstractWidget w = widgets.get(i);
                    String label = w instanceof EditBox box ? "[" + box.getValue() + "]" : w.getMessage().getString();
                    out.append(i == 0 ? "" : "\n").append(i).append(' ').append(label).append(' ').append(w.getX()).append(',')
                            .append(w.getY()).append(' ').append(w.getWidth()).append('x').append(w.getHeight());
                }
                return out.toString();
            }
            case "click" -> {
                if (screen == null) return "no screen";
                if (!screen.mouseClicked(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0)) return "nothing there";
            }
            case "type" -> {
                if (screen == null) return "no screen";
                for (char c : line.substring(4).trim().toCharArray()) screen.charTyped(c, 0);
            }
            case "scroll" -> {
                if (screen == null) return "no screen";
                screen.mouseScrolled(screen.width / 2.0, screen.height / 2.0, 0, Double.parseDouble(a[1]));
            }
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                long start = System.nanoTime();
                for (int i = 1; i <= n; i++) {
                    if (mc.screen != null) mc.screen.tick();
                    NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(mc.level));
                    // 20 ticks a second
                    long wait = start + i * 50_000_000L - System.nanoTime();
                    if (wait > 0) Thread.sleep(wait / 1_000_000);
                }
            }
            case "ambient", "hurt", "kill", "explode" -> {
                Entity target = find(a[1]);
                if (!(target instanceof LivingEntity mob)) return "unknown entity: " + a[1];
                if (a[0].equals("ambient")) mob.playAmbientSound();
                else if (a[0].equals("hurt")) mob.hurt(new DamageSource("generic"));
                else if (a[0].equals("kill")) mob.die(new DamageSource("generic"));
                else if (mob instanceof Creeper creeper) creeper.explodeCreeper();
                else return "not a creeper: " + a[1];
            }
            case "pause" -> mc.pause = true;
            case "resume" -> mc.pause = false;
            case "shot" -> {
                GuiGraphics g = new GuiGraphics(mc.width, mc.height);
                if (screen != null) screen.render(g, 0, 0, 0);
                ImageIO.write(g.image(), "png", new File(a[1]));
                return "saved " + a[1];
            }
            case "" -> { }
            default -> { return "unknown command: " + a[0]; }
        }
        return null;
    }

    /** An entity by UUID, or the first living one of a type. */
    private static Entity find(String id) {
        for (Entity e : Minecraft.getInstance().level.getEntities()) {
            if (e.getUUID().toString().equals(id)) return e;
            if (e.isAlive() && EntityType.REGISTRY.getKey(e.getType()).getPath().equals(id)) return e;
        }
        return null;
    }
}
