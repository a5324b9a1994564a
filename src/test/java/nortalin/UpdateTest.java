/*
 * Checks the update check in About against a local HTTP server on a free port, which the MIDlet
 * reaches as its HTTP proxy; the release record is read from TEA2.txt in a temporary folder. There
 * are four rounds. A newer release offers a download, the same version is reported as the newest,
 * and a deleted record gives a 404 error. Finally, a handler that answers only after a second
 * shows the wait alert before the result.
 */
package nortalin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import nortalin.help.About;
import nortalin.theme.controls.Manager;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import updates.UpdateServer;

/** About → "Проверить обновления" against the update server stand-in, reached through a proxy setting. */
public class UpdateTest {

    /**
     * Presses the check link's item command and returns the text of the untitled result form.
     */
    private static String check(Form about) throws Exception {
        Emulator.press(Emulator.item(about, "Проверить обновления"), About.open);
        return Emulator.text((Form) Emulator.waitFor(null));
    }

    @Test
    public void checkReportsANewerReleaseTheNewestAndAServerError() throws Exception {
        File releases = Files.createTempDirectory("releases").toFile();
        File release = new File(releases, "TEA2.txt");
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        HttpServer server = UpdateServer.start(0, releases);
        int port = server.getAddress().getPort();
        // The proxy properties are set before the emulator starts, so the MIDlet's HTTP requests
        // go to the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
        Emulator.start(true);
        Emulator.waitFor("Меню");
        Emulator.choose("Справка");
        Emulator.waitFor("Разделы");
        Emulator.choose("О программе");
        Form about = (Form) Emulator.waitFor("О программе");

        // A #-separated record whose version, date, changes text, size and download URL appear in
        // the result checked below; the size 60 shows up in the download link's text.
        Files.write(release.toPath(), ("2.2.0#20.01.2027#0.0.0##Быстрее#60#http://theme-editor.example/TEA2.jad###\n").getBytes("UTF-8"));
        String result = check(about);
        assertTrue(result, result.contains("Найдена новая стабильная версия 2.2.0 от 20.01.2027"));
        assertTrue(result, result.contains("Изменения:\nБыстрее"));
        Form resultForm = (Form) Emulator.current();
        // The download is checked only by the log line that names the descriptor URL.
        Emulator.press(Emulator.item(resultForm, "Скачать (60 Кб)"), About.open);
        Emulator.waitForLog("Обновление: http://theme-editor.example/TEA2.jad");
        Emulator.press(Manager.cBack);
        Emulator.waitFor("О программе");

        // The record now carries the running version, so no newer release is reported.
        Files.write(release.toPath(), "2.1.0#17.12.2026#0.0.0##Первый выпуск#58#http://theme-editor.example/TEA2.jad###".getBytes("UTF-8"));
        result = check(about);
        assertTrue(result, result.contains("Текущая версия 2.1.0(стабильная) на данный момент новейшая"));
        Emulator.press(Manager.cBack);
        Emulator.waitFor("О программе");

        // With the record deleted the server answers 404, and the result form shows the status
        // line.
        release.delete();
        result = check(about);
        assertTrue(result, result.contains("Ошибка при проверке обновлений\n"));
        assertTrue(result, result.contains("Ответ сервера: 404 Not Found"));
        Emulator.press(Manager.cBack);
        Emulator.waitFor("О программе");

        // While the server is slow to answer, the check waits behind its alert.
        server.removeContext("/updates/");
        // The replacement handler sleeps one second and then answers 404 with no body; the delay
        // is long enough for the "Проверка обновлений" alert to be seen.
        server.createContext("/updates/", exchange -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Emulator.press(Emulator.item(about, "Проверить обновления"), About.open);
        Emulator.waitFor("Проверка обновлений");
        result = Emulator.text((Form) Emulator.waitFor(null));
        assertTrue(result, result.contains("Ответ сервера: 404 Not Found"));
    }
}
