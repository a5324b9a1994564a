package nortalin;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheMenuWithItsSevenEntries() throws Exception {
        Emulator.start(true);
        List menu = (List) Emulator.waitFor("Меню");
        assertEquals("Создать|Открыть...|Открыть последнюю тему|Настройки|Журнал|Справка|Выход",
                Emulator.entries(menu));
    }
}
