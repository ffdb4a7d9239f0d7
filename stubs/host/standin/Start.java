/*
 * The start: runs the app as Android would, under Robolectric, with the game server stand-in
 * on loopback, and plays the game page from a file, one line a step (see README.md).
 * Run by stubs/start, not by the test suite.
 */
package standin;

import android.webkit.WebResourceResponse;

import com.mivivan.myapplication.Gloable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void play() throws Exception {
        String folder = System.getProperty("start.folder", "");
        GameServer server = new GameServer(new File(folder.isEmpty() ? "stubs/www" : folder), System.out);
        Device device = new Device(System.out);
        device.pointAt(server);
        boolean answered = false;
        for (String line : Files.readAllLines(new File(System.getProperty("start.file")).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim().replace("${server}", server.base());
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (device.exitStatus != null) break;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 2);
            if (words[0].equals("network")) {
                device.network(words[1].equals("on"));
                continue;
            }
            if (words[0].equals("locale")) {
                Locale.setDefault(Locale.forLanguageTag(words[1]));
                continue;
            }
            if (words[0].equals("set")) {
                String[] setting = (words[1] + " ").split(" ", 2);
                Gloable.appinfo.put(setting[0], setting[1].trim());
                continue;
            }
            if (!answered) {
                answered = true;
                device.answerPermissions(!words[0].equals("deny"));
                if (words[0].equals("deny") || words[0].equals("allow")) continue;
            }
            switch (words[0]) {
                case "fetch":
                    WebResourceResponse response = device.fetch(words[1]);
                    System.out.println(response == null ? "fetch: left to the network"
                            : "fetch: " + response.getMimeType() + " " + response.getData().readAllBytes().length + " bytes from the app");
                    break;
                case "go":
                    device.navigate(words[1]);
                    break;
                case "back":
                    device.back();
                    break;
                case "tap":
                    device.tap(words[1]);
                    break;
                case "pause":
                    device.run(device.controller::pause);
                    break;
                case "resume":
                    device.run(device.controller::resume);
                    break;
                case "stop":
                    device.run(device.controller::stop);
                    break;
                case "destroy":
                    device.run(device.controller::destroy);
                    break;
                default:
                    Object result = device.call(words[0], new JSONArray(words.length > 1 ? words[1] : "[]"));
                    if (result != null) System.out.println("returned: " + result);
            }
        }
        if (!answered) device.answerPermissions(true);
        System.out.println("end" + (device.exitStatus == null ? "" : " (app exited " + device.exitStatus + ")"));
        server.stop();
    }
}
