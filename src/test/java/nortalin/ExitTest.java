/*
 * Starts the MIDlet and chooses the menu's exit entry. It then polls for up to about five seconds
 * (100 rounds of 50 ms) until the emulator's current MIDlet is no longer this program.
 */
package nortalin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitDestroysTheMIDlet() throws Exception {
        Emulator.start(true);
        Emulator.waitFor("Меню");
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof TEA2M);
        Emulator.choose("Выход");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof TEA2M; i++) Thread.sleep(50);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof TEA2M);
    }
}
