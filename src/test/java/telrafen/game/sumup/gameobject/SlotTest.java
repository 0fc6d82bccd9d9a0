/*
 * Checks Slot.replaceMaxSlot with a sum that is already listed: all three rows stay, laid out heg
 * apart from startY in the order 10, the active 12, then the locked 11.
 */
package telrafen.game.sumup.gameobject;

import static org.junit.Assert.*;

import org.junit.Test;

public class SlotTest {

    @Test
    public void replacingTheLockedSlotWithASumAlreadyListedKeepsEveryRow() {
        Slot.slots.clear();
        Slot ten = new Slot(10, true);
        Slot locked = new Slot(11, false);
        Slot bought = new Slot(12, true);
        Slot.replaceMaxSlot(12);
        assertEquals(3, Slot.slots.size());
        assertEquals(Slot.startY, ten.y);
        assertEquals(Slot.startY + Slot.heg, bought.y);
        assertEquals(Slot.startY + 2 * Slot.heg, locked.y);
    }
}
