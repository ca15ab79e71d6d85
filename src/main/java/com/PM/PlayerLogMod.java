/*
 * Records player chat and join/leave events as timestamped lines in text files under config,
 * mirrors those files into config/PMServer, broadcasts a configurable message on a timer and
 * serves the PMServer directory over HTTP on port 80. Setup resolves the file fields, loads the
 * interval and message from config.properties, then starts the timer and the web server; after
 * that, Forge events drive the logging. Each logged entry is followed by a full rewrite of the
 * matching mirror file, so each mirror catches up with its source after every entry. The /pm
 * commands change the shared message and interval fields, save them and restart the timer.
 */
package com.PM;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * One instance holds all state. Forge builds it from the mod id, and its constructor wires setup
 * and the event handlers below.
 */
@Mod("playerlog")
public class PlayerLogMod {

    /**
     * The five File fields stay null until setup runs, so every handler that writes to them relies
     * on setup having happened first.
     */
    private File logFile;
    private File messagesFile;
    private File configFile;
    private File pmMessagesFile;
    private File pmPlayerLogFile;
    private Properties config;
    /**
     * Held in milliseconds. The config file stores milliseconds directly, while the setinterval
     * command takes seconds and multiplies them by 1000.
     */
    private int messageInterval = 30000; // Default to 30 seconds in milliseconds
    /**
     * Replaced by a new Timer on every restart, because a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    /**
     * Each timer tick reads this field, so a new message takes effect at the next tick without
     * rescheduling.
     */
    private String message = "This is a periodic message."; // Default message
    private HttpServer webServer; // Web server instance

    public PlayerLogMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Setup listens on the mod bus, while registering the instance on the Forge bus delivers
        // the @SubscribeEvent methods' game events.
        modEventBus.addListener(this::setup);
        MinecraftForge.EVENT_BUS.register(this);
        System.out.println("PlayerLogMod has loaded!");
    }

    private void setup(final FMLCommonSetupEvent event) {
        File pmServerDir = new File("config/PMServer");
        if (!pmServerDir.exists()) {
            // mkdirs also creates the parent config directory, so the createNewFile calls on
            // config/... paths later in setup have a directory to write into.
            pmServerDir.mkdirs();
        }
        logFile = new File("config/playerlog.txt");
        messagesFile = new File("config/messages.txt");  // File to store player messages
        configFile = new File("config/config.properties");
        pmMessagesFile = new File(pmServerDir, "messages.txt");
        pmPlayerLogFile = new File(pmServerDir, "playerlog.txt");

        // Runs before the source files are created. On a first start the sources don't exist yet,
        // so updateDuplicateFile skips them and the mirrors stay empty until the first entry is
        // logged.
        createOrUpdateDuplicateFiles();

        // Must run before startMessageTimer so the first schedule uses the loaded interval and
        // message instead of the defaults.
        loadConfig(); // Load the configuration from the file

        // If either createNewFile throws, copyHtmlFiles is skipped, but the timer and web server
        // still start because they sit outside this try.
        try {
            // Create log file if it doesn't exist
            if (logFile.createNewFile()) {
                System.out.println("Created playerlog.txt");
            }

            // Create messages file if it doesn't exist
            if (messagesFile.createNewFile()) {
                System.out.println("Created messages.txt");
            }

            // Copy HTML files to the PMServer directory
            copyHtmlFiles(pmServerDir);

        } catch (IOException e) {
            e.printStackTrace();
        }

        startMessageTimer(); // Start the automatic message timer

        // Start the web server
        try {
            // A failure here, such as port 80 already in use, is only printed; the mod keeps
            // logging and broadcasting without HTTP.
            startWebServer(pmServerDir); // Pass the server directory to the web server
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createOrUpdateDuplicateFiles() {
        try {
            if (!pmMessagesFile.exists()) {
                pmMessagesFile.createNewFile();
                System.out.println("Created PMServer messages.txt");
            }

            if (!pmPlayerLogFile.exists()) {
                pmPlayerLogFile.createNewFile();
                System.out.println("Created PMServer playerlog.txt");
            }

            // Copies each source over its mirror, but only when the source exists.
            updateDuplicateFile(messagesFile, pmMessagesFile);
            updateDuplicateFile(logFile, pmPlayerLogFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Read a text file line by line into a single string.
     */
    private String readFile(File file) throws IOException {
    // Every line gets a trailing "\n", including the last one, and "\r\n" endings become "\n"; an
    // empty file yields "".
    StringBuilder content = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
        String line;
        while ((line = reader.readLine()) != null) {
            content.append(line).append("\n");
        }
    }
    return content.toString();
}

    /**
     * Update the duplicate file with the latest entries from the original log file.
     */
private void updateDuplicateFile(File sourceFile, File destFile) {
    try {
        if (sourceFile.exists()) {
            String content = readFile(sourceFile);
            // FileWriter without append truncates the destination, so the whole source is
            // rewritten every time and the cost grows with the log's size.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(destFile))) {
                writer.write(content);
            }
            System.out.println("Updated duplicate for " + sourceFile.getName());
        }
    } catch (IOException e) {
        e.printStackTrace();
    }
}

    /**
     * Load the configuration from the properties file.
     */
    private void loadConfig() {
        config = new Properties();
        try {
            if (!configFile.exists()) {
                // An empty file loads as no properties, so both defaults stay in place.
                configFile.createNewFile();
            }
            FileInputStream inputStream = new FileInputStream(configFile);
            config.load(inputStream);
            inputStream.close();
            
            // The value is in milliseconds: messageInterval=30000 gives 30 seconds. Zero, negative
            // or non-numeric values leave the current interval unchanged.
            String intervalString = config.getProperty("messageInterval");
            if (intervalString != null) {
                try {
                    int interval = Integer.parseInt(intervalString);
                    if (interval > 0) {
                        messageInterval = interval;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace(); // keeps the default interval
                }
            }

            String savedMessage = config.getProperty("message");
            if (savedMessage != null) {
                message = savedMessage;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save the configuration to the properties file.
     */
    private void saveConfig() {
        try {
            FileOutputStream outputStream = new FileOutputStream(configFile);
            // store writes every entry in config, so any other keys read by loadConfig are kept
            // alongside these two.
            config.setProperty("messageInterval", String.valueOf(messageInterval));
            config.setProperty("message", message);
            config.store(outputStream, null);
            outputStream.close();

            updateDuplicateFile(messagesFile, pmMessagesFile);
            // Needed because a Timer's period is fixed when the task is scheduled; without a
            // restart, a new interval would not apply.
            restartMessageTimer(); // Restart the timer with the new interval
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the timer to send a message to the server at the specified interval.
     */
    private void startMessageTimer() {
        timer = new Timer();
        // The initial delay equals the period. With 30000, the first broadcast comes 30 seconds
        // after the timer starts, then one every 30 seconds on the Timer's own thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sendMessageToServer(message); // Send the message specified by the user
            }
        }, messageInterval, messageInterval);
    }

    /**
     * Restart the timer with the new message interval.
     */
    private void restartMessageTimer() {
        if (timer != null) {
            // Cancelling drops the old timer's pending runs, so two schedules never broadcast side
            // by side.
            timer.cancel();
        }
        startMessageTimer();
    }

    /**
     * Event handler for when a player chats.
     */
    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // This local holds the chat text and shadows the periodic-message field.
        String message = event.getMessage().getString();

        // The entry body is the m_7755_ string, a colon and a space, then the chat text.
        logMessageToFile(player.m_7755_().getString() + ": " + message); // Log the player's message to the file
    }

    /**
     * Log the player message to the messages file.
     */
    private void logMessageToFile(String message) {
        // "hh" with "a" gives a 12-hour clock with an AM/PM marker, so entries read like
        // "[yyyy-MM-dd hh:mm:ss PM] text".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String timestamp = dateFormat.format(new Date());
        String logEntry = "[" + timestamp + "] " + message;

        // Append mode keeps earlier entries; the mirror is refreshed afterwards from the full
        // file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(messagesFile, true))) {
            writer.write(logEntry);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        updateDuplicateFile(messagesFile, pmMessagesFile);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        saveWorldNameToFile(); // Save the world name to a file when the event loads
    }

    /**
     * Save the world name to a file in the PMServer directory.
     */
    private void saveWorldNameToFile() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            // When no server is current, nothing is written.
            String worldName = server.m_129880_(server.m_129783_().m_46472_()).m_7654_().m_129910_().m_5462_();
            File worldNameFile = new File("config/PMServer/worldname.txt");
            // Replaces the file's contents with the single line WorldName=<value>. The file relies
            // on config/PMServer, which setup creates.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(worldNameFile))) {
                writer.write("WorldName=" + worldName);
                System.out.println("Saved world name: " + worldName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copy the HTML files to the PMServer directory.
     */
    private void copyHtmlFiles(File pmServerDir) {
        // Only the names listed here are copied from the jar.
        String[] filesToCopy = {"index.html"};
        String resourcePath = "/assets/html/playerlog/";

        for (String fileName : filesToCopy) {
            // Loaded from the classpath; the stream is null when the resource is absent, which
            // leads to the error branch.
            InputStream inputStream = getClass().getResourceAsStream(resourcePath + fileName);
            if (inputStream != null) {
                File targetFile = new File(pmServerDir, fileName);
                // The target is overwritten on every setup, so the jar's copy replaces any edits
                // made in the directory.
                try (OutputStream outputStream = new FileOutputStream(targetFile)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    System.out.println("Copied " + fileName + " to PMServer directory.");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                System.err.println("Resource not found: " + resourcePath + fileName);
            }
        }
    }

    /**
     * Start the HTTP web server.
     */
    private void startWebServer(final File pmServerDir) throws IOException {
        // A backlog of 0 lets the system pick its default queue length.
        webServer = HttpServer.create(new InetSocketAddress(80), 0);
        webServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String requestPath = exchange.getRequestURI().getPath();
                // "/index.html" maps to index.html in the PMServer directory, and "/" maps to an
                // empty name, which is the directory itself.
                File requestedFile = new File(pmServerDir, requestPath.substring(1));
                // Only serve files located inside the PMServer directory
                boolean insideServerDir = requestedFile.getCanonicalPath()
                        .startsWith(pmServerDir.getCanonicalPath() + File.separator);

                // The canonical check turns "/../config.properties" into a path outside the
                // directory, which gives a 404. "/" also fails, because the directory's own
                // canonical path lacks the trailing separator. Appending the separator also stops
                // a sibling directory whose name only starts with PMServer from matching.
                if (insideServerDir && requestedFile.exists() && requestedFile.isFile()) {
                    byte[] fileContent = readFileBytes(requestedFile);
                    // The length is known up front because the whole file is read into memory
                    // first.
                    exchange.sendResponseHeaders(200, fileContent.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(fileContent);
                    os.close();
                } else {
                    String response = "404 (Not Found)";
                    // response.length() counts characters, which equals the byte count here
                    // because the text is ASCII.
                    exchange.sendResponseHeaders(404, response.length());
                    OutputStream os = exchange.getResponseBody();
                    os.write(response.getBytes());
                    os.close();
                }
            }
        });
        // With a null executor, the server's default runs each handler on the thread that start
        // creates, one request at a time.
        webServer.setExecutor(null); // Use default executor
        webServer.start();
        System.out.println("Web server started on port 80.");
    }

    /**
     * Read the content of a file as a byte array.
     */
    private byte[] readFileBytes(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // The array is sized from the file length cast to int.
            byte[] data = new byte[(int) file.length()];
            fis.read(data);
            return data;
        }
    }

    /**
     * Register the /pm setinterval and /pm setmessage commands.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The interval argument is bounded to 1–600 by IntegerArgumentType, so values outside that
        // range are rejected before executes runs.
        dispatcher.register(Commands.m_82127_("pm")
            .then(Commands.m_82127_("setinterval")
                .then(Commands.m_82129_("interval", IntegerArgumentType.integer(1, 600))
                    .executes(context -> {
                        int interval = IntegerArgumentType.getInteger(context, "interval");
                        // For example, 45 becomes 45000 ms, and the reply shows 45000 / 1000 = 45
                        // seconds.
                        messageInterval = interval * 1000; // Convert to milliseconds
                        saveConfig(); // Save new interval in config file
                        context.getSource().m_288197_(() -> Component.m_237113_("Message interval set to " + (messageInterval / 1000) + " seconds."), true);
                        // Returning 1 reports one successful execution to Brigadier.
                        return 1;
                    }))));

        // greedyString takes the rest of the input, spaces included: "/pm setmessage Hello all"
        // stores "Hello all".
        dispatcher.register(Commands.m_82127_("pm")
            .then(Commands.m_82127_("setmessage")
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                    .executes(context -> {
                        // The field changes right away; saveConfig then restarts the timer, so the
                        // next broadcast comes one full interval later.
                        message = StringArgumentType.getString(context, "message");
                        saveConfig(); // Save new message in config file
                        context.getSource().m_288197_(() -> Component.m_237113_("Message set to: " + message), true);
                        return 1;
                    }))));
    }

    /**
     * Log events to the specified file.
     */
    private void logEvent(File file, String message) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String timestamp = dateFormat.format(new Date());
        // Uses the same timestamp format as chat entries, and appends to whichever file is passed
        // in.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(file, true))) {
            writer.write("[" + timestamp + "] " + message);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Update duplicate after logging the event
        updateDuplicateFile(logFile, pmPlayerLogFile);
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Produces entries such as "<m_7755_ string> joined the game" in the player log.
        logEvent(logFile, event.getEntity().m_7755_().getString() + " joined the game");
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        // Same as a join, with "left the game" as the suffix.
        logEvent(logFile, event.getEntity().m_7755_().getString() + " left the game");
    }

    /**
     * Log player actions to the log file.
     */
    private void logPlayerAction(String action) {
        // Builds the same entry format as logEvent but always writes to logFile, then refreshes
        // its mirror.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a");
        String timestamp = dateFormat.format(new Date());
        String logEntry = "[" + timestamp + "] " + action;

        try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true))) {
            writer.write(logEntry);
            writer.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Update duplicate after logging the action
        updateDuplicateFile(logFile, pmPlayerLogFile);
    }
    
    /**
     * Sends a message to the server chat.
     */
    private void sendMessageToServer(String message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server, the tick does nothing.
        if (server != null) {
            // Each online player is sent the text separately, on the server thread.
            server.execute(() -> {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    player.m_213846_(Component.m_237113_(message)); // Sends the message to all players
                }
            });
        }
    }
}
