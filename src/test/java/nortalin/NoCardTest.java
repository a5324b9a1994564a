/*
 * Starts with no e: folder at all. After half a second it checks that the log is still shown and
 * asks for the memory card, with no menu taking its place.
 */
package nortalin;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NoCardTest {

    @Test
    public void withoutTheCardTheLogAsksForItAndNoMenuIsShown() throws Exception {
        Emulator.start(false);
        Emulator.waitFor("TEA2 v2.1.0 log");
        Thread.sleep(500);
        assertTrue(Emulator.log(), Emulator.log().contains("Вставьте карту памяти!"));
        Emulator.waitFor("TEA2 v2.1.0 log");
    }
}
