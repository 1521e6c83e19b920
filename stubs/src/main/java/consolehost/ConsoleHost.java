// Console host: does Forge's part of loading the mod (the example start of the stand-in host), then takes one action a line.
package consolehost;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ConsoleHost {
    private static boolean loaded;
    public final MinecraftServer server;
    private String pendingClient;

    /** Loads the mod as Forge would and starts the server; extraMods are other mods reported as loaded. */
    public ConsoleHost(Collection<String> extraMods) throws Exception {
        if (loaded) throw new IllegalStateException("the host loads the mod once per JVM");
        loaded = true;
        URL toml = ConsoleHost.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("META-INF/mods.toml not found");
        Set<String> modIds = new LinkedHashSet<>();
        String section = "";
        for (String tomlLine : new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
            if (tomlLine.startsWith("[")) section = tomlLine.strip();
            Matcher m = Pattern.compile("^modId\\s*=\\s*\"([^\"]+)\"").matcher(tomlLine.strip());
            if (section.equals("[[mods]]") && m.find()) modIds.add(m.group(1));
        }
        Set<String> loadedMods = new LinkedHashSet<>(modIds);
        loadedMods.addAll(extraMods);
        ModList.get().setLoaded(loadedMods);

        List<Class<?>> classes = scan(toml);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (String modId : modIds) {
            Class<?> main = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                    .orElseThrow(() -> new IllegalStateException("no @Mod class with id " + modId + " (mods.toml and the mod must agree)"));
            main.getConstructor().newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                // Unlike Forge, which fills an unset modid with the owning mod's id and skips a
                // subscriber whose sides exclude the running one, this host registers only classes
                // whose modid names this mod exactly, on any side.
                if (sub == null || !sub.modid().equals(modId)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        }
        for (Class<?> c : classes) {
            // a stand-in of another mod named by --mods is constructed too, where it has an entry class
            if (c.isAnnotationPresent(Mod.class) && extraMods.contains(c.getAnnotation(Mod.class).value())) c.getConstructor().newInstance();
        }
        // Forge posts one RegisterEvent per registry, each carrying its registry key; this host
        // posts a single one.
        modBus.post(new RegisterEvent());
        Minecraft.m_91087_().registerKeyMappings(modBus);

        server = new MinecraftServer();
        ServerLifecycleHooks.setCurrentServer(server);
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        reload.getListeners().forEach(l -> l.reload());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
    }

    /** The mod's compiled classes: the classpath root that holds its mods.toml. */
    private static List<Class<?>> scan(URL toml) throws Exception {
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> out = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(root)) {
            files = s.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path p : files) {
            String name = root.relativize(p).toString().replace(File.separatorChar, '.');
            name = name.substring(0, name.length() - 6);
            try {
                out.add(Class.forName(name, false, ConsoleHost.class.getClassLoader()));
            } catch (Throwable ignored) {
                // a class that cannot load cannot carry a subscriber
            }
        }
        return out;
    }

    public ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private ServerLevel level(String name) {
        return switch (name) {
            case "overworld" -> server.m_129880_(Level.f_46428_);
            case "nether" -> server.m_129880_(Level.f_46429_);
            case "end" -> server.m_129880_(Level.f_46430_);
            default -> throw new IllegalArgumentException("unknown level " + name);
        };
    }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static void note(String text) {
        System.out.println("* " + text);
    }

    /** Runs one action line; returns false on quit. */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        try {
            return act(line);
        } catch (IllegalArgumentException e) {
            note(e.getMessage());
        } catch (Throwable e) {
            note("error: " + e);
            e.printStackTrace();
        }
        return true;
    }

    private boolean act(String line) {
        String[] w = line.split("\\s+");
        Minecraft mc = Minecraft.m_91087_();
        switch (w[0]) {
            case "quit" -> { return false; }
            case "join" -> join(w[1]);
            case "leave" -> leave(w[1]);
            case "op" -> server.op(w[1]);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    mc.tick();
                }
            }
            case "restart" -> {
                for (ServerLevel level : server.m_129785_()) level.m_8895_().saveAll();
                for (ServerLevel level : server.m_129785_()) level.m_8895_().reloadAll();
                note("restarted: saved data written and read back");
            }
            case "spawn" -> {
                Entity e = EntityType.byId(new ResourceLocation(w[1])).create(null);
                BlockPos at = pos(w, 2);
                e.m_6021_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
                server.m_129783_().addEntity(e);
                note("spawned " + w[1] + " at " + at.m_123341_() + " " + at.m_123342_() + " " + at.m_123343_());
            }
            case "client" -> client(w[1]);
            case "key" -> SimpleChannel.holdWhile(() -> { if (!mc.pressKey(line.substring(4).strip())) note("no such key"); });
            case "screen" -> System.out.println(mc.describeScreen());
            case "click" -> SimpleChannel.holdWhile(() -> { if (!mc.click(line.substring(6).strip())) note("no such button"); });
            case "type" -> SimpleChannel.holdWhile(() -> mc.type(line.substring(5)));
            case "scroll" -> SimpleChannel.holdWhile(() -> { if (!mc.scroll(Integer.parseInt(w[1]), w.length > 2 ? line.split("\\s+", 3)[2] : null)) note("nothing there takes the wheel"); });
            case "window" -> mc.resizeWindow(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "close" -> SimpleChannel.holdWhile(mc::closeScreen);
            case "hud" -> System.out.println(mc.renderHud());
            case "tooltip" -> System.out.println(mc.tooltip());
            default -> playerAction(w, line);
        }
        return true;
    }

    private void join(String name) {
        if (server.m_6846_().m_11255_(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel level = server.m_129783_();
        ServerPlayer p = new ServerPlayer(server, level, profile);
        p.m_6021_(0.5, Level.GROUND, 0.5);
        level.addEntity(p);
        server.m_6846_().m_11314_().add(p);
        server.m_129927_().add(profile);
        if (name.equals(pendingClient)) attachClient(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        note(name + " joined");
    }

    private void leave(String name) {
        ServerPlayer p = player(name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        server.m_6846_().m_11314_().remove(p);
        p.m_9236_().removeEntity(p);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(p.m_20148_())) {
            mc.m_91152_(null);
            mc.f_91074_ = null;
            mc.f_91073_ = null;
        }
        note(name + " left");
    }

    /** The client plays NAME from now on; if NAME is online the client connects at once, which is a login. */
    private void client(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) {
            pendingClient = name;
            note("the client will play " + name + " when " + name + " joins");
            return;
        }
        attachClient(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        note("the client plays " + name);
    }

    private void attachClient(ServerPlayer p) {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        ClientLevel level = new ClientLevel(p.m_284548_());
        mc.f_91073_ = level;
        mc.f_91074_ = new LocalPlayer(level, p);
    }

    private void playerAction(String[] w, String line) {
        if (w.length < 2) throw new IllegalArgumentException("unknown action: " + line);
        ServerPlayer p = player(w[0]);
        ServerLevel level = p.m_284548_();
        String verb = w[1];
        if (verb.startsWith("/")) {
            server.m_129892_().m_230957_(p.m_20203_(), line.substring(w[0].length()).strip());
            return;
        }
        switch (verb) {
            case "chat" -> server.chat(p, line.substring(line.indexOf("chat") + 4).strip());
            case "tp" -> {
                ServerLevel target = w.length > 5 ? level(w[5]) : level;
                p.m_8999_(target, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), p.m_146908_(), p.m_146909_());
            }
            case "give" -> {
                Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(w[2]));
                if (item == null) throw new IllegalArgumentException("unknown item " + w[2]);
                ItemStack stack = new ItemStack(item, w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (!p.m_150109_().m_36054_(stack)) note("inventory full");
            }
            case "sneak" -> p.setShiftKeyDown(w[2].equals("on"));
            case "place" -> place(p, level, w[2], pos(w, 3));
            case "break" -> {
                BlockPos at = pos(w, 2);
                BlockState state = level.m_8055_(at);
                if (state.m_60713_(Blocks.AIR)) throw new IllegalArgumentException("nothing to break there");
                // Unlike the game, which on an uncancelled break also runs the block's break logic
                // and drops its items, this host only sets the block to air.
                if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, p))) note("the block stays");
                else level.m_7731_(at, Blocks.AIR.m_49966_(), 3);
            }
            case "use" -> use(p, level, pos(w, 2));
            case "useitem" -> {
                ItemStack held = p.m_21205_();
                if (held.m_41619_()) throw new IllegalArgumentException("nothing in hand");
                // In the game Forge posts PlayerInteractEvent.RightClickItem before the item's
                // use, and a cancelled event stops it; this host calls the item's use directly
                // with no event.
                InteractionResultHolder<ItemStack> r = held.m_41720_().m_7203_(level, p, InteractionHand.MAIN_HAND);
                if (r.m_19095_() != held) p.m_150109_().m_6836_(p.m_150109_().f_35977_, r.m_19095_());
            }
            case "kill" -> kill(p, w[2]);
            default -> throw new IllegalArgumentException("unknown action: " + line);
        }
    }

    private void place(ServerPlayer p, ServerLevel level, String id, BlockPos at) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        BlockState old = level.m_8055_(at);
        BlockState state = block.m_5573_(new BlockPlaceContext(p, at));
        level.m_7731_(at, state, 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, state, p))) {
            level.m_7731_(at, old, 3);
            note("the block is not placed");
        }
    }

    private void use(ServerPlayer p, ServerLevel level, BlockPos at) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, at))) {
            note("the use is refused");
            return;
        }
        BlockState state = level.m_8055_(at);
        // Unlike the game, a sneaking player with an item in hand still triggers the block's use
        // here, and the held item's useOn runs only after PASS, where the game runs it after any
        // result that does not consume the action, FAIL included.
        InteractionResult r = state.m_60734_().m_6227_(state, level, at, p, InteractionHand.MAIN_HAND, new BlockHitResult(at));
        if (r == InteractionResult.PASS && !p.m_21205_().m_41619_()) p.m_21205_().m_41720_().m_6225_(new UseOnContext(p, at));
    }

    private void kill(ServerPlayer killer, String target) {
        LivingEntity victim = server.m_6846_().m_11255_(target);
        if (victim == null) {
            Entity e = EntityType.byId(new ResourceLocation(target)).create(null);
            e.m_6021_(killer.m_20185_() + 1, killer.m_20186_(), killer.m_20189_());
            killer.m_284548_().addEntity(e);
            victim = (LivingEntity) e;
        }
        // LivingDeathEvent is cancellable in Forge, and in the game a cancelled one keeps the
        // entity alive; here the post's result is ignored and a victim that is not a player is
        // removed regardless.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(victim, new DamageSource(killer)));
        if (!(victim instanceof ServerPlayer)) victim.m_9236_().removeEntity(victim);
        note(target + " died by " + killer.m_36316_().getName() + "'s hand");
    }

    public static void main(String[] args) throws Exception {
        List<String> extra = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--mods") && i + 1 < args.length) extra.addAll(Arrays.asList(args[++i].split(",")));
        }
        ConsoleHost host = new ConsoleHost(extra);
        note("server started; one action a line (join NAME, NAME /command, tick N, quit ...)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!host.run(line)) break;
        }
        System.exit(0);
    }
}
