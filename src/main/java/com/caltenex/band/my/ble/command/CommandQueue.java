/*
 * Holds pending band commands in two tiers: a FIFO common list, and nine push slots numbered 0 to
 * 8 that each hold at most one command. insertCmdQueue sends any number of 0 or more to a slot and
 * any negative number, such as NO_QUEUE, to the common list. remove empties the common list first,
 * and only when it is empty does it take and clear the lowest-numbered filled slot.
 */
package com.caltenex.band.my.ble.command;

import com.caltenex.band.my.ble.utils.BleConstant;

import java.util.ArrayList;
import java.util.LinkedList;

public class CommandQueue {

    public static final int NO_QUEUE = -1;
    public static final int PUSH_QUEUE_0 = 0;
    public static final int PUSH_QUEUE_1 = 1;
    public static final int PUSH_QUEUE_2 = 2;
    public static final int PUSH_QUEUE_3 = 3;
    public static final int PUSH_QUEUE_4 = 4;
    public static final int PUSH_QUEUE_5 = 5;
    public static final int PUSH_QUEUE_6 = 6;
    public static final int PUSH_QUEUE_7 = 7;
    public static final int PUSH_QUEUE_8 = 8;

    /**
     * Each ALT constant names the same slot as its base constant, so commands stored under either
     * name overwrite each other.
     */
    public static final int PUSH_QUEUE_2_ALT = PUSH_QUEUE_2;
    public static final int PUSH_QUEUE_3_ALT = PUSH_QUEUE_3;

    public static final int PUSH_QUEUE_7_ALT = PUSH_QUEUE_7;
    public static final int PUSH_QUEUE_8_ALT = PUSH_QUEUE_8;
    /**
     * Once the list holds this many commands, a new one goes in at index limit−1 instead of at the
     * end. With 20 queued, the new command becomes the 20th and the old 20th moves to 21st, so the
     * list can still grow past the limit.
     */
    private int commonQueueLimit = 20;
    private LinkedList<BleCommand> commonQueue;
    private ArrayList<BleCommand> pushQueue;

    public CommandQueue() {
        commonQueue = new LinkedList<>();
        pushQueue = new ArrayList<>();
        initPushQueue();
    }

    /**
     * Fills slots 0 to 8 with null so that set(index) works; ArrayList.set throws for an index
     * that has never been added.
     */
    private void initPushQueue() {
        for (int i = PUSH_QUEUE_0; i <= PUSH_QUEUE_8; i++) {
            pushQueue.add(i, null);
        }

    }

    public void insertCommonQueue(BleCommand bleCommand) {
        // Commands with the listed codes are always appended, even when the same code is already
        // queued. Any other code replaces the first queued command with that code, keeping its
        // place in line, and is not appended.
        switch (bleCommand.getCmd()) {
            case 8195:
            case 8194:
            case 4:
            case BleConstant.SYNC_OUT_DATA:
            case BleConstant.TRANS_UPGRADE:
                break;
            default:
                // 相同命令只保留最新的一条
                for (BleCommand command : commonQueue) {
                    if (command.getCmd() == bleCommand.getCmd()) {
                        // set does not change the list's structure, and the method returns at
                        // once, so the surrounding for-each loop does not fail.
                        commonQueue.set(commonQueue.indexOf(command), bleCommand);
                        return;
                    }
                }
                break;
        }
        if (commonQueue.size() >= commonQueueLimit) {
            commonQueue.add(commonQueueLimit - 1, bleCommand);
        } else {
            commonQueue.add(bleCommand);
        }
    }

    public void insertPushQueue(BleCommand bleCommand, int pushQueueNumber) {
        // The slot number must be between 0 and 8, otherwise ArrayList.set throws. Any command
        // already in the slot is dropped.
        pushQueue.set(pushQueueNumber, bleCommand);
    }

    public void insertCmdQueue(BleCommand command, int queueNumber) {
        if (queueNumber >= PUSH_QUEUE_0) {
            insertPushQueue(command, queueNumber);
        } else {
            insertCommonQueue(command);
        }
    }

    /**
     * Returns null when the common list and every slot are empty.
     */
    public BleCommand remove() {
        BleCommand command = null;
        if (commonQueue.size() <= 0) {
            int i = 0;
            while (i < pushQueue.size()) {
                command = pushQueue.get(i);
                if (command != null) {
                    pushQueue.set(i, null);
                    break;
                }
                i++;
            }
        } else {
            command = commonQueue.remove(0);
        }
        return command;
    }

    /**
     * Checks only the common list; commands waiting in slots are not counted here, but hasCmd
     * counts them.
     */
    public boolean isEmpty() {
        return commonQueue.isEmpty();
    }

    public int commonQueueSize() {
        return commonQueue.size();
    }

    public boolean hasCmd() {
        for (BleCommand command : pushQueue) {
            if (command != null) {
                return true;
            }
        }
        return commonQueueSize() > 0;
    }
}
