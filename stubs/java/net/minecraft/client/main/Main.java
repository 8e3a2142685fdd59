// Stand-in game: the host program Minecraft would be. It starts an integrated server and one local client in one process,
// loads the mods on the class path as Fabric does (the main, client and modmenu entrypoints of each fabric.mod.json),
// connects the local player and reads commands, one a line; the README lists the start options and the commands.
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypherionmc.sdlink.core.config.SDLinkConfig;
import com.hypherionmc.sdlink.core.discord.BotController;
import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.yurisuika.raised.api.RaisedApi;
import dev.yurisuika.raised.util.properties.Element;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.blay09.mods.balm.api.Balm;
import net.blay09.mods.balm.api.event.PlayerLoginEvent;
import net.blay09.mods.balm.api.event.PlayerLogoutEvent;
import net.blay09.mods.balm.api.event.server.ServerStartingEvent;
import net.blay09.mods.balm.api.network.BalmNetworking;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.landano.chatreworked.common.network.packets.PlayerMessageC2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.server.MinecraftServer;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.ofEntries(Map.entry("escape", 256), Map.entry("enter", 257),
            Map.entry("tab", 258), Map.entry("backspace", 259), Map.entry("delete", 261), Map.entry("right", 262),
            Map.entry("left", 263), Map.entry("down", 264), Map.entry("up", 265), Map.entry("pageup", 266),
            Map.entry("pagedown", 267), Map.entry("home", 268), Map.entry("end", 269));
    public final MinecraftServer server = new MinecraftServer();
    public final class_310 client;
    public final class_3222 player;
    private final Map<String, class_3222> others = new HashMap<>();
    private final List<JsonObject> mods = new ArrayList<>();
    private final BalmNetworking networking = Balm.getNetworking();
    private final PrintStream out;
    private int mouseX;
    private int mouseY;

    /**
     * Unlike Minecraft's Main, which opens a window and runs the game loop, this one reads text
     * commands from standard input until it ends.
     */
    public static void main(String[] args) throws Exception {
        Main game = new Main(args, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            game.command(line);
        }
    }

    // Options: --name NAME, --op LEVEL, --run DIR, --mods ID,ID, --raised X,Y, --sdlink-config FILE, --sdlink-webhook URL.
    public Main(String[] args, PrintStream out) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        String name = options.getOrDefault("name", "Player");
        int op = Integer.parseInt(options.getOrDefault("op", "0"));
        Path run = Path.of(options.getOrDefault("run", "run")).toAbsolutePath();
        this.out = out;
        class_310.log = out::println;
        Files.createDirectories(run);
        Balm.getConfig().configDir = run.resolve("config");
        Balm.loadedMods.addAll(List.of("minecraft", "fabricloader", "balm"));
        // Takes only the id and entrypoints of each fabric.mod.json found, whereas Fabric Loader
        // also resolves dependencies and versions, which nothing here checks.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod);
                Balm.loadedMods.add(mod.get("id").getAsString());
            }
        }
        if (options.containsKey("mods")) {
            Balm.loadedMods.addAll(Arrays.asList(options.get("mods").split(",")));
        }
        if (options.containsKey("raised")) {
            String[] offset = options.get("raised").split(",");
            RaisedApi.setX(Element.CHAT, Integer.parseInt(offset[0]));
            RaisedApi.setY(Element.CHAT, Integer.parseInt(offset[1]));
        }
        if (options.containsKey("sdlink-config")) {
            try (Reader reader = Files.newBufferedReader(Path.of(options.get("sdlink-config")))) {
                SDLinkConfig.INSTANCE = new Gson().fromJson(reader, SDLinkConfig.class);
            }
        }
        if (options.containsKey("sdlink-webhook")) {
            SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks.enabled = true;
            SDLinkConfig.INSTANCE.channelsAndWebhooks.webhooks.chatWebhook = options.get("sdlink-webhook");
        }
        if (options.containsKey("sdlink-config") || options.containsKey("sdlink-webhook")) {
            BotController.INSTANCE = new BotController(true);
        }

        client = new class_310(run.toFile(), name);
        for (ModInitializer initializer : entrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        for (ClientModInitializer initializer : entrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }

        Balm.getCommands().registerAll(server.method_3734().method_9235());
        Balm.getEvents().fireEvent(new ServerStartingEvent(server));

        GameProfile profile = profile(name);
        player = new class_3222(server, profile, op);
        player.packets = packet -> client.execute(() -> networking.receiveOnClient(packet));
        player.messages = (message, overlay) -> client.execute(() -> client.field_1724.method_7353(message, overlay));
        class_634 connection = new class_634();
        connection.packets = packet -> server.execute(() -> networking.receiveOnServer(player, packet));
        // The line goes straight to the player list as a chat.type.text message, with no message
        // signing or chat-type registry as in Minecraft.
        connection.chat = message -> server.execute(() -> server.method_3760().method_43514(
                class_2561.method_43469("chat.type.text", name, message), false));
        connection.commands = command -> server.execute(() -> server.method_3734().method_44252(new class_2168(player), command));
        client.join(connection, profile, op);
        join(player);
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private <T> List<T> entrypoints(String kind, Class<T> type) throws ReflectiveOperationException {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            JsonArray classes = all == null ? null : all.getAsJsonArray(kind);
            for (JsonElement className : classes == null ? new JsonArray() : classes) {
                // Each entrypoint must be a plain class name with a public no-argument
                // constructor, while Fabric Loader also accepts field or method references and
                // language adapters.
                entrypoints.add(type.cast(Class.forName(className.getAsString()).getConstructor().newInstance()));
            }
        }
        return entrypoints;
    }

    private void join(class_3222 joining) {
        server.method_3760().method_43514(class_2561.method_43469("multiplayer.player.joined", joining.method_7334().getName()).method_27692(class_124.field_1054), false);
        server.method_3760().method_14571().add(joining);
        client.method_1562().method_2880().add(new class_640(joining.method_7334()));
        Balm.getEvents().fireEvent(new PlayerLoginEvent(joining));
    }

    private void leave(class_3222 leaving) {
        Balm.getEvents().fireEvent(new PlayerLogoutEvent(leaving));
        server.method_3760().method_14571().remove(leaving);
        client.method_1562().method_2880().removeIf(entry -> entry.method_2966().getId().equals(leaving.method_5667()));
        server.method_3760().method_43514(class_2561.method_43469("multiplayer.player.left", leaving.method_7334().getName()).method_27692(class_124.field_1054), false);
    }

    // Runs one command line; a failure is printed and the game goes on.
    public void command(String line) {
        String trimmed = line.trim();
        String[] words = trimmed.split(" +");
        String rest = trimmed.contains(" ") ? trimmed.substring(trimmed.indexOf(' ') + 1) : "";
        List<String> flags = Arrays.asList(words);
        try {
            switch (words[0]) {
                case "", "#" -> {
                }
                // Keys, clicks, scrolling and dropped files go to the open screen; with none, they do nothing here.
                case "key", "click", "scroll", "drop" -> {
                    if (client.field_1755 != null) {
                        input(words, flags);
                    }
                }
                case "join" -> {
                    class_3222 joining = new class_3222(server, profile(words[1]), flags.contains("op") ? 4 : 0);
                    joining.packets = packet -> out.println(words[1] + " <- " + packet);
                    joining.messages = (message, overlay) -> out.println(words[1] + " <- message " + message.getString());
                    others.put(words[1], joining);
                    join(joining);
                }
                case "leave" -> leave(words[1].equals(player.method_7334().getName()) ? player : others.remove(words[1]));
                case "say" -> {
                    class_3222 sender = others.get(words[1]);
                    PlayerMessageC2SPacket packet = networking.wire(new PlayerMessageC2SPacket(rest.substring(words[1].length() + 1), Optional.empty()));
                    server.execute(() -> networking.receiveOnServer(sender, packet));
                }
                case "chat" -> client.method_1507(new class_408(""));
                case "type" -> rest.chars().forEach(c -> {
                    if (client.field_1755 != null) {
                        boolean key = c < 128 && (Character.isLetterOrDigit(c) || c == ' ');
                        client.field_1755.method_25404(key ? Character.toUpperCase(c) : -1, 0, 0);
                        client.field_1755.method_25400((char) c, 0);
                    }
                });
                case "move" -> move(words);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "render" -> render();
                case "config" -> {
                    for (ModMenuApi api : entrypoints("modmenu", ModMenuApi.class)) {
                        client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                    }
                }
                default -> out.println("unknown command " + words[0]);
            }
        } catch (Exception exception) {
            out.println("error " + exception);
        }
    }

    private void input(String[] words, List<String> flags) {
        switch (words[0]) {
            case "key" -> {
                String key = words[1].toLowerCase();
                int code = KEYS.containsKey(key) ? KEYS.get(key) : Character.toUpperCase(key.charAt(0));
                withModifiers(flags, () -> client.field_1755.method_25404(code, 0, client.field_1774.modifiers));
            }
            case "click" -> {
                move(words);
                int button = flags.contains("right") ? 1 : 0;
                withModifiers(flags, () -> {
                    client.field_1755.method_25402(mouseX, mouseY, button);
                    if (client.field_1755 != null) {
                        client.field_1755.method_25406(mouseX, mouseY, button);
                    }
                });
            }
            case "scroll" -> {
                move(words);
                client.field_1755.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[3]));
            }
            case "drop" -> client.field_1755.method_29638(Arrays.stream(words).skip(1).map(Path::of).toList());
        }
    }

    private void move(String[] words) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        double scale = client.method_22683().method_4495();
        client.field_1729.x = mouseX * scale;
        client.field_1729.y = mouseY * scale;
    }

    private void withModifiers(List<String> flags, Runnable action) {
        client.field_1774.modifiers = (flags.contains("shift") ? 1 : 0) | (flags.contains("ctrl") ? 2 : 0);
        try {
            action.run();
        } finally {
            client.field_1774.modifiers = 0;
        }
    }

    // Each tick is 50 ms of real time: the server's and the client's queued tasks, then the HUD's and the screen's tick.
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(50);
            server.runTasks();
            client.runTasks();
            client.field_1705.tick();
            if (client.field_1755 != null) {
                client.field_1755.method_25393();
            }
        }
    }

    // One frame: the HUD, then the open screen; every text, image and tooltip drawn, then the screen's class.
    private void render() {
        class_332 context = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        context.method_51448().method_22903();
        if (Balm.isModLoaded("raised")) {
            // What Raised does in the game: it moves the chat by its offset.
            context.method_51448().method_46416(RaisedApi.getX(Element.CHAT), RaisedApi.getY(Element.CHAT), 0);
        }
        client.field_1705.render(context, mouseX, mouseY);
        context.method_51448().method_22909();
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, 0);
        }
        context.drawn.add("screen " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getSimpleName()));
        context.drawn.forEach(out::println);
    }
}
