package standin;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the stand-in server (stubs/standin) once per test JVM, as its own process (an HTTPS server
 * inside the Robolectric sandbox resets its handshakes), and stops it when the JVM exits. Tests that
 * reach a stand-in host call ensureStarted().
 */
public final class StandIn {
    private static final String KEY = "standin.server.process";

    public static synchronized void ensureStarted() throws Exception {
        // kept in the system properties: each Robolectric sandbox loads this class anew
        Process running = (Process) System.getProperties().get(KEY);
        if (running != null && running.isAlive())
            return;
        File dir = new File("target/standin");
        File log = new File(dir, "server.log");
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // port 443 may be held by another checkout's run for a while: wait until it is free
        for (long end = System.currentTimeMillis() + 180_000; System.currentTimeMillis() < end; ) {
            Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", classPath, "standin.StandInServer", new File(dir, "standin.p12").getPath(), "443", "--exit-on-eof")
                    .redirectErrorStream(true).redirectOutput(log).start();
            while (process.isAlive() && !new String(Files.readAllBytes(log.toPath())).contains("ready"))
                Thread.sleep(50);
            if (process.isAlive()) {
                System.getProperties().put(KEY, process);
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                return;
            }
            Thread.sleep(1000);
        }
        throw new IllegalStateException("stand-in server did not start: " + new String(Files.readAllBytes(log.toPath())));
    }
}
