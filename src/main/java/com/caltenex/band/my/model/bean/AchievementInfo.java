package com.caltenex.band.my.model.bean;

import java.util.List;

/**
 * health/achievement/my result.
 */
public class AchievementInfo {
    private int code;
    private List<AchievementEntity> achievement;

    public int getCode() {
        return code;
    }

    public List<AchievementEntity> getAchievement() {
        return achievement;
    }

    /**
     * One achievement: value is the grade, value2 the present value, text and text2 the achievement
     * and target texts, created_at in seconds.
     */
    public static class AchievementEntity {
        private int id;
        private int type;
        private int value;
        private int value2;
        private String text;
        private String text2;
        private long created_at;

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public int getValue2() {
            return value2;
        }

        public String getText() {
            return text;
        }

        public String getText2() {
            return text2;
        }

        public long getCreated_at() {
            return created_at;
        }
    }
}
