/*
 * Drives the app from a line script inside one Robolectric test. run reads each line and hands it
 * to perform. perform either acts on the shared AppHost or passes a Model.method line to call.
 * call picks a public method by name and argument count, splits the rest of the line with
 * arguments, and turns each piece into a parameter value with convert; show formats what comes
 * back. The same host and the same model singletons serve every line, so each line sees the state
 * the earlier ones left.
 */
package com.dallalia.project.example;

import com.dallalia.project.AppHost;
import com.dallalia.project.speech.SpeechModel;
import com.dallalia.project.statistics.StatisticsModel;
import com.dallalia.project.yinghunsdk.YingHunSDKModel;
import com.iflytek.cloud.SpeechRecognizer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * The README's start: does Unity's part for the app under Robolectric. It builds the launcher
 * activity, starts the platform server stand-in and runs the script named by -Dscript, one line
 * each: a Lua-side call "Model.method [arguments]" on YingHunSDKModel, SpeechModel or
 * StatisticsModel, or a host action (grant, deny, click, type, back, stop, resume, wait, server,
 * speak). After each line it prints what the app sent to Unity, the return value and the texts of
 * the window on top.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        // The script path comes from the script system property; without it Paths.get gets null
        // and throws before any line runs. Lines are read as UTF-8, so Chinese text in arguments
        // survives.
        for (String raw : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            // Blank lines and lines starting with -- (Lua's comment mark) are skipped without any
            // report.
            if (line.isEmpty() || line.startsWith("--")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first run of whitespace only: "click OK button" gives command click
            // and argument "OK button"; a bare command gets "".
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : "";
            Object result = null;
            // Any exception, including one wrapped by Method.invoke, becomes an error line and the
            // report below still prints, so one bad line does not end the script.
            try {
                result = perform(host, parts[0], arg);
            } catch (Exception e) {
                System.out.println("  error: " + e);
            }
            host.waitMs(0);
            for (String[] call : host.messages()) {
                System.out.println("  Unity " + call[0] + "." + call[1] + " " + call[2]);
            }
            host.clearEvents();
            if (result != null) {
                System.out.println("  returns " + show(result));
            }
            System.out.println("  window: " + host.texts());
            if (host.banner() != null) {
                System.out.println("  banner: " + host.banner());
            }
        }
    }

    /**
     * Host action words are matched first; anything else is taken as Model.method and goes to
     * call, whose return value is the only non-null result.
     */
    private static Object perform(AppHost host, String command, String arg) throws Exception {
        switch (command) {
            case "grant":
                host.answerPermissions(true);
                return null;
            case "deny":
                host.answerPermissions(false);
                return null;
            case "click":
                host.click(arg);
                return null;
            case "type":
                // The first word names the field and the rest, spaces included, is the text; "type
                // name" alone types "".
                String[] field = arg.split("\\s+", 2);
                host.type(field[0], field.length > 1 ? field[1] : "");
                return null;
            case "back":
                host.back();
                return null;
            case "stop":
                host.stop();
                return null;
            case "resume":
                host.resume();
                return null;
            case "wait":
                host.waitMs(Long.parseLong(arg));
                return null;
            case "server":
                PlatformServer.configure(arg);
                return null;
            case "speak":
                SpeechRecognizer.hear(arg);
                return null;
            default:
                return call(host, command, arg);
        }
    }

    /** Model.method with the line's arguments, converted to the method's parameter types. */
    private static Object call(AppHost host, String command, String arg) throws Exception {
        // A command without a dot leaves name with one element, so a known model name alone fails
        // with an index error once methods are matched.
        String[] name = command.split("\\.", 2);
        Object model;
        if (name[0].equals("YingHunSDKModel")) {
            model = YingHunSDKModel.instance();
        } else if (name[0].equals("SpeechModel")) {
            model = SpeechModel.instance();
        } else if (name[0].equals("StatisticsModel")) {
            model = StatisticsModel.instance();
        } else {
            throw new IllegalArgumentException("unknown command " + command);
        }
        List<String> args = arguments(arg);
        // getMethods lists the public methods of the runtime class, inherited ones included, in no
        // set order; the first that fits by name and count is invoked, so among overloads with the
        // same count the pick is arbitrary.
        for (Method method : model.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            int required = 0;
            for (Class<?> type : types) {
                required += android.app.Activity.class.isAssignableFrom(type) ? 0 : 1;
            }
            // A method fits when its required count equals the number of split pieces, or when it
            // needs exactly one and the line has any argument; then the whole argument text goes
            // in unsplit. Example: pay(Activity, String) with the argument {"a": 1} extra has
            // required 1 and two pieces, and the String gets the full text.
            if (!method.getName().equals(name[1]) || (required != args.size() && !(required == 1 && !arg.isEmpty()))) {
                continue;
            }
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                boolean activity = android.app.Activity.class.isAssignableFrom(types[i]);
                // Activity slots get "" and are filled by convert; a lone required parameter gets
                // the raw argument; otherwise pieces are taken in order.
                String text = activity ? "" : required == 1 ? arg : args.get(next++);
                values[i] = convert(host, types[i], text);
            }
            return method.invoke(model, values);
        }
        throw new IllegalArgumentException("no method " + command + " taking " + args.size() + " arguments");
    }

    private static Object convert(AppHost host, Class<?> type, String text) {
        if (android.app.Activity.class.isAssignableFrom(type)) {
            return host.activity();
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == byte[].class) {
            // A byte[] parameter ignores the text and takes SpeechModel's last listen data.
            return SpeechModel.instance().readLastListen();
        }
        return text;
    }

    /** Splits arguments at spaces outside JSON brackets and quotes. */
    private static List<String> arguments(String arg) {
        List<String> out = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // depth counts open { and [ outside quotes, and whitespace splits only at depth 0 outside
        // quotes; brackets and quote marks stay in the piece. Example: {"a": 1} "x y" 3 gives
        // {"a": 1}, "x y" and 3.
        int depth = 0;
        boolean quoted = false;
        for (char c : arg.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            }
            if (Character.isWhitespace(c) && depth == 0 && !quoted) {
                if (current.length() > 0) {
                    out.add(current.toString());
                    current.setLength(0);
                }
            } else {
                current.append(c);
            }
        }
        if (current.length() > 0) {
            out.add(current.toString());
        }
        return out;
    }

    /**
     * Byte arrays print their length and at most the first 8 bytes, e.g. a 3-byte array prints 3
     * bytes [1, 2, 3]; anything else uses String.valueOf.
     */
    private static String show(Object result) {
        if (result instanceof byte[]) {
            byte[] bytes = (byte[]) result;
            return bytes.length + " bytes " + Arrays.toString(Arrays.copyOf(bytes, Math.min(8, bytes.length)));
        }
        return String.valueOf(result);
    }
}
