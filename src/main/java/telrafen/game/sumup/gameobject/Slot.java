package telrafen.game.sumup.gameobject;

import android.graphics.Canvas;

import telrafen.game.sumup.screen.MenuScreen;

import java.util.ArrayList;

import fenrera.Line;

/**
 * Keeps a static list of menu rows, each with a value and an active flag, and lays them out
 * vertically. A slot with value 10 is pinned to the top row at startY. Each other new slot takes
 * the row just below it and pushes the earlier non-10 slots down one row. removeInactiveSlot()
 * removes the first inactive slot and moves the remaining non-10 slots up one row. The lock is
 * held while adding, removing and drawing.
 */
public class Slot {
    public int value;
    public boolean active;
    public static final Object lock = new Object();
    public static ArrayList<Slot> slots = new ArrayList<>();
    public static int startX = 0;
    public static int startY = 252 + 66;
    public static int wid = 1080;
    public static int heg = 222;
    public int x;
    public int y;

    public Slot(int value, boolean active) {
        // a value already present is not registered again
        for (Slot s : slots) {
            if (s.value == value) {
                return;
            }
        }
        this.value = value;
        this.active = active;
        synchronized (lock) {
            slots.add(this);
        }
        x = startX;
        // With startY 318 and heg 222, value 10 sits at y 318 and other new slots start at 540.
        if (value == 10) {
            y = startY;
        } else {
            y = startY + heg;
        }
        // The new slot is skipped, so it keeps row 540 while an older slot at 540 moves to 762.
        for (Slot s : slots) {
            if (!s.equals(this) && s.value != 10) {
                s.y += heg;
            }
        }
    }

    public void paint(Canvas c) {
        if (active) {
            c.drawBitmap(MenuScreen.activeSlot, x, y, null);
            // Both states draw the same text at the same offset; only the background bitmap
            // differs.
            c.drawText("" + value, x + 470, y + 155, MenuScreen.pr130);
        } else {
            c.drawBitmap(MenuScreen.inactiveSlot, x, y, null);
            c.drawText("" + value, x + 470, y + 155, MenuScreen.pr130);
        }
    }

    public static void drawSlots(Canvas c) {
        synchronized (lock) {
            for (Slot s : slots) {
                s.paint(c);
            }
        }
    }

    public boolean isIn(float x, float y) {
        // Passes the slot's top-left corner and the shared wid and heg sizes.
        return Line.isInside(x, y, this.x, this.y, wid, heg);
    }

    public static Slot getPressedSlot(float x, float y) {
        // Returns the first slot containing the point, or null when none does.
        for (Slot s : slots) {
            if (s.isIn(x, y)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Removes one inactive slot before adding sum as inactive, so repeated calls keep replacing
     * rather than piling up inactive slots. A sum already listed changes nothing.
     */
    public static void replaceMaxSlot(int sum) {
        for (Slot s : slots) {
            if (s.value == sum) {
                return;
            }
        }
        removeInactiveSlot();
        new Slot(sum, false);
    }

    public static void removeInactiveSlot() {
        ArrayList<Slot> cloneSlots;
        synchronized (lock) {
            // The copy is iterated, so removing from slots does not disturb the loop.
            cloneSlots = new ArrayList<>(slots);
            for (Slot s : cloneSlots) {
                if (!s.active) {
                    slots.remove(s);
                    // Only the first inactive slot is removed, because the return ends the method
                    // after one shift.
                    for (Slot s2 : slots) {
                        if (s2.value != 10) {
                            s2.y -= heg;
                        }
                    }
                    return;
                }
            }
        }
    }
}
