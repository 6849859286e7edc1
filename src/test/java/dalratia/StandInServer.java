package dalratia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** Runs the stand-in server in a folder, as the README does, and feeds it console lines. */
final class StandInServer {
    private StandInServer() {
    }

    /** Starts the server with the mod, sends the lines, and returns all it printed once it stopped. */
    static String run(File dir, String... lines) throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "net.minecraft.server.MinecraftServer", "dalratia.DalraTiaMod")
            .directory(dir).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write((String.join("\n", lines) + "\n").getBytes("UTF-8"));
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream from = p.getInputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = from.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        p.waitFor();
        return out.toString("UTF-8");
    }

    /** Writes settings, {@code category.name=value} lines, before the server starts. */
    static void settings(File dir, String... lines) throws Exception {
        File cfg = file(dir, "dalratia.cfg");
        cfg.getParentFile().mkdirs();
        Files.write(cfg.toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    static File file(File dir, String name) {
        return new File(dir, "config/dalratia/" + name);
    }

    static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(file(dir, name).toPath()), "UTF-8");
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
