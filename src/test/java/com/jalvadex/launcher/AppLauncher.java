package com.jalvadex.launcher;

import com.jalvadex.standin.CloudState;
import com.jalvadex.standin.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: boots the Application from the manifest, shows the launcher activity and runs a
 * script of commands, e.g.
 * mvn -B test -Dtest=AppLauncher -Dlauncher.script="wait 2000;shot;dump"
 * Commands: shot [name], click id, text id words, item list-id row-text, dump, back, wait ms, quit,
 * code id address (types the last code the stand-ins sent to that address or number).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StandIns.start();
        CloudState.addAccount(System.getProperty("launcher.email", "demo@camhub.example"), "Demo12345");
        System.out.println("[launcher] account demo@camhub.example, password Demo12345");
        AppDriver driver = new AppDriver().start();
        String script = System.getProperty("launcher.script", "wait 2000;shot;dump");
        int shots = 0;
        for (String step : script.split(";")) {
            String line = step.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] words = line.split("\\s+", 3);
            String result;
            try {
                switch (words[0]) {
                    case "shot":
                        result = driver.shot(words.length > 1 ? words[1] : "screen" + (++shots)).getPath();
                        break;
                    case "click":
                        driver.click(words[1]);
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "item":
                        driver.item(words[1], words.length > 2 ? words[2] : "");
                        result = "now " + driver.top().getClass().getSimpleName();
                        break;
                    case "text":
                        driver.text(words[1], words.length > 2 ? words[2] : "");
                        result = "ok";
                        break;
                    case "code":
                        driver.text(words[1], CloudState.lastCode(words[2]));
                        result = "ok";
                        break;
                    case "dump":
                        result = "\n" + driver.dump();
                        break;
                    case "back":
                        driver.back();
                        result = "now " + (driver.top() == null ? "(none)" : driver.top().getClass().getSimpleName());
                        break;
                    case "wait":
                        driver.waitFor(Long.parseLong(words[1]));
                        result = "now " + (driver.top() == null ? "(none)" : driver.top().getClass().getSimpleName());
                        break;
                    case "quit":
                        System.out.println("[launcher] quit");
                        return;
                    default:
                        result = "unknown command";
                }
            } catch (RuntimeException e) {
                result = "failed: " + e;
            }
            System.out.println("[launcher] " + line + " -> " + result);
        }
    }
}
