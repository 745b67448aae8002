package hob.phone.core;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Runs sipp (Debian's sip-tester) on 127.0.0.1:5060 with a scenario from the
 * test class path, in a temporary folder that receives its message and
 * error traces.
 */
public final class c_sipp {

    /**
     * Every run uses this one port, so only one sipp can run at a time; m_start waits until it is
     * free.
     */
    public static final int IMC_PORT = 5060;

    /** a To header with two tags (in get_messages()) */
    public static final Pattern DSC_TWOTAGS = Pattern.compile("To:[^\r\n]*;tag=[^\r\n]*;tag=");

    /** sipp runs not yet cleaned up */
    private static final List<c_sipp> DSC_RUNS = new ArrayList<>();

    private final Process ds_process;
    private final Path ds_dir;

    private c_sipp(Process dsp_process, Path dsp_dir) {
        ds_process = dsp_process;
        ds_dir = dsp_dir;
    }

    /**
     * Ends the sipp processes still running (a failed test leaves its sipp
     * waiting) and removes their folders; for @AfterEach.
     */
    public static synchronized void m_stop_all() throws InterruptedException, IOException {
        // Each run is stopped, then its folder's files are deleted, then the folder.
        for (c_sipp dsl_run : DSC_RUNS) {
            dsl_run.ds_process.destroy();
            dsl_run.ds_process.waitFor(2, TimeUnit.SECONDS);
            for (File dsl_file : dsl_run.ds_dir.toFile().listFiles()) {
                Files.delete(dsl_file.toPath());
            }
            Files.delete(dsl_run.ds_dir);
        }
        // Cleared only after all deletions succeed; if one throws, the runs stay listed.
        DSC_RUNS.clear();
    }

    /**
     * Waits until port 5060 is free, starts sipp and waits until it listens on it.
     *
     * @param strp_scenario scenario file, a class path resource
     * @param strrp_args further sipp arguments (-m, -t, -key, remote host...)
     */
    public static c_sipp m_start(String strp_scenario, String... strrp_args)
            throws IOException, InterruptedException, URISyntaxException {
        long il_end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s until neither UDP nor TCP 5060 is bound, then starts anyway; without
        // /proc, null counts as free.
        while ((m_bound(false) == Boolean.TRUE || m_bound(true) == Boolean.TRUE)
                && System.currentTimeMillis() < il_end) {
            Thread.sleep(50);
        }
        Path dsl_dir = Files.createTempDirectory("sipp");
        // sipp runs in the temporary folder, so its trace files land there; -timeout_error makes a
        // run longer than 20 s end as an error.
        List<String> dsl_cmd = new ArrayList<>(Arrays.asList("sipp",
                "-sf", Paths.get(c_sipp.class.getResource(strp_scenario).toURI()).toString(),
                "-i", "127.0.0.1", "-p", String.valueOf(IMC_PORT), "-nostdin",
                "-timeout", "20s", "-timeout_error", "-trace_msg", "-trace_err"));
        dsl_cmd.addAll(Arrays.asList(strrp_args));
        Process dsl_process = new ProcessBuilder(dsl_cmd).directory(dsl_dir.toFile())
                .redirectErrorStream(true).redirectOutput(dsl_dir.resolve("screen.out").toFile()).start();
        // Only a whole argument "t1", as in "-t t1", switches the wait to TCP.
        boolean bol_tcp = dsl_cmd.contains("t1");
        il_end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s, or until sipp dies. Without /proc the wait is a fixed 500 ms.
        while (m_bound(bol_tcp) != Boolean.TRUE && dsl_process.isAlive() && System.currentTimeMillis() < il_end) {
            if (m_bound(bol_tcp) == null) {
                Thread.sleep(500);
                break;
            }
            Thread.sleep(20);
        }
        c_sipp dsl_run = new c_sipp(dsl_process, dsl_dir);
        // This is the same lock as m_stop_all, which is static synchronized.
        synchronized (c_sipp.class) {
            DSC_RUNS.add(dsl_run);
        }
        return dsl_run;
    }

    /**
     * Whether port 5060 is bound (TCP: listening) on 127.0.0.1 or any
     * address, as /proc/net/udp or /proc/net/tcp tell; null without them.
     */
    private static Boolean m_bound(boolean bop_tcp) throws IOException {
        File dsl_table = new File(bop_tcp ? "/proc/net/tcp" : "/proc/net/udp");
        if (!dsl_table.exists()) {
            return null;
        }
        // 5060 becomes ":13C4", the form /proc/net prints the local port in.
        String str_port = String.format(":%04X", IMC_PORT);
        for (String str_line : Files.readAllLines(dsl_table.toPath())) {
            String[] strrl_cols = str_line.trim().split("\\s+");
            if (strrl_cols.length > 3 && strrl_cols[1].endsWith(str_port)
                    && (strrl_cols[1].startsWith("0100007F") || strrl_cols[1].startsWith("00000000"))
                    && (!bop_tcp || strrl_cols[3].equals("0A"))) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /**
     * Waits for sipp to end.
     *
     * @return sipp's exit code (0: all calls succeeded)
     */
    public int m_await(long ilp_timeout) throws InterruptedException {
        if (!ds_process.waitFor(ilp_timeout, TimeUnit.MILLISECONDS)) {
            ds_process.destroy();
            ds_process.waitFor(2, TimeUnit.SECONDS);
            // -100 tells a timeout apart from sipp's own exit codes.
            return -100;
        }
        return ds_process.exitValue();
    }

    /** sipp's message trace: every message it sent and received */
    public String get_messages() throws IOException {
        StringBuilder dsl_text = new StringBuilder();
        for (File dsl_file : ds_dir.toFile().listFiles()) {
            if (dsl_file.getName().endsWith("_messages.log")) {
                dsl_text.append(new String(Files.readAllBytes(dsl_file.toPath())));
            }
        }
        return dsl_text.toString();
    }

    /** the ends of sipp's screen, error trace and message trace, for failure messages */
    public String m_report() {
        StringBuilder dsl_report = new StringBuilder("sipp run in " + ds_dir + ":\n");
        try {
            for (File dsl_file : ds_dir.toFile().listFiles()) {
                if (dsl_file.getName().endsWith(".log") || dsl_file.getName().equals("screen.out")) {
                    String str_text = new String(Files.readAllBytes(dsl_file.toPath()));
                    dsl_report.append("== ").append(dsl_file.getName()).append('\n')
                            .append(str_text.substring(Math.max(0, str_text.length() - 4000))).append('\n');
                }
            }
        } catch (IOException e) {
            dsl_report.append(e);
        }
        return dsl_report.toString();
    }

    /**
     * this JVM's class path: java.class.path (under Maven a jar naming the
     * class path in its manifest) and what class loaders add to it (a test
     * launcher's own loader)
     */
    public static String m_classpath() throws Exception {
        // LinkedHashSet keeps the class path order and drops entries that the loaders repeat.
        Set<String> dsl_entries = new LinkedHashSet<>(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        for (ClassLoader dsl_loader = c_sipp.class.getClassLoader(); dsl_loader != null; dsl_loader = dsl_loader.getParent()) {
            if (dsl_loader instanceof URLClassLoader) {
                for (URL dsl_url : ((URLClassLoader) dsl_loader).getURLs()) {
                    dsl_entries.add(Paths.get(dsl_url.toURI()).toString());
                }
            }
        }
        return String.join(File.pathSeparator, dsl_entries);
    }
}
