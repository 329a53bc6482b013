/*
 * UP then FIRE on the mode menu quits: the midlet reference clears and the loop flag drops.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class QuitTest extends GameTest {

    @Test
    public void quitInTheMenuEndsTheMidlet() {
        press(UP);
        press(FIRE);
        assertNull(midlet.midlet);
        assertFalse(MainCanvas.running);
    }
}
