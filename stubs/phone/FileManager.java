/*
 * Stand-in for the phone's file manager, the invoking side of the content handler registry: it
 * starts the emulator with the given arguments, then hands each file URL typed on standard input
 * (file:///e:/theme/NewTheme.thm) to the registry as an "open" request.
 */
package phone;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

public class FileManager {

    public static void main(String[] args) throws Exception {
        Thread reader = new Thread("file manager") {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
                    for (String line; (line = in.readLine()) != null;) {
                        line = line.trim();
                        if (!line.startsWith("file:///")) continue;
                        try {
                            Registry.getRegistry(FileManager.class.getName()).invoke(new Invocation(line, null, "open"));
                        } catch (IOException e) {
                            System.err.println(e.getMessage());
                        }
                    }
                } catch (IOException e) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
        Class.forName("org.microemu.app.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }
}
