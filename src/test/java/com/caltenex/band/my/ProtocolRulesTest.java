/*
 * Checks CommandQueue without an Android runtime. Commands inserted with NO_QUEUE go into a common
 * queue, and remove() drains that queue before it hands out a push-slot command. A push slot holds
 * one command at a time.
 */
package com.caltenex.band.my;

import com.caltenex.band.my.ble.command.BleCommand;
import com.caltenex.band.my.ble.command.CommandQueue;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules of the band protocol that run without the Android host. */
public class ProtocolRulesTest {

    @Test
    public void commandQueueServesCommonFirstThenPushSlotsAndReplacesSameCode() {
        CommandQueue queue = new CommandQueue();
        BleCommand push = new BleCommand(8193);
        BleCommand sleep = new BleCommand(8197);
        BleCommand sleepAgain = new BleCommand(8197);
        BleCommand alarm1 = new BleCommand(8194);
        BleCommand alarm2 = new BleCommand(8194);
        queue.insertCmdQueue(push, CommandQueue.PUSH_QUEUE_1);
        queue.insertCmdQueue(sleep, CommandQueue.NO_QUEUE);
        queue.insertCmdQueue(alarm1, CommandQueue.NO_QUEUE);
        queue.insertCmdQueue(alarm2, CommandQueue.NO_QUEUE);
        queue.insertCmdQueue(sleepAgain, CommandQueue.NO_QUEUE);
        // Four NO_QUEUE inserts give three entries. The second 8197 command takes the first one's
        // place at the front, while both 8194 commands stay, so not every repeated code is
        // replaced.
        assertEquals(3, queue.commonQueueSize());
        assertSame(sleepAgain, queue.remove());
        assertSame(alarm1, queue.remove());
        assertSame(alarm2, queue.remove());
        // isEmpty looks only at the common queue, while hasCmd also counts the filled push slot.
        assertTrue(queue.isEmpty());
        assertTrue(queue.hasCmd());
        assertSame(push, queue.remove());
        assertFalse(queue.hasCmd());
        assertNull(queue.remove());
    }

    @Test
    public void pushSlotKeepsOnlyTheNewestCommand() {
        CommandQueue queue = new CommandQueue();
        BleCommand older = new BleCommand(8193);
        BleCommand newer = new BleCommand(8193);
        queue.insertCmdQueue(older, CommandQueue.PUSH_QUEUE_2);
        // PUSH_QUEUE_2 and PUSH_QUEUE_2_ALT land in one slot, so the second insert overwrites the
        // first and a single remove() empties the queue.
        queue.insertCmdQueue(newer, CommandQueue.PUSH_QUEUE_2_ALT);
        assertSame(newer, queue.remove());
        assertNull(queue.remove());
    }
}
