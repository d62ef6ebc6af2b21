/*
 * Carries the server's code and message for a step-goal read or update, with the goal nested in
 * setting. Reading the goal takes getSetting().getTarget(), so setting must be present in the
 * reply.
 */
package com.caltenex.band.my.model.bean;

/**
 * health/setting/get and health/setting/update result.
 */
public class GoalStepInfo {
    private int code;
    private String message;
    private SettingEntity setting;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public SettingEntity getSetting() {
        return setting;
    }

    public static class SettingEntity {
        /**
         * Daily step goal.
         */
        private int target;

        public int getTarget() {
            return target;
        }
    }
}
