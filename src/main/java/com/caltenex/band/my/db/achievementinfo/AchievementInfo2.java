/*
 * Holds the three totals that AchievementRecordDaoImpl.calculateAchievementInfo computes from the
 * step records; it is plain mutable data with no checks.
 */
package com.caltenex.band.my.db.achievementinfo;

public class AchievementInfo2 {
    /**
     * Largest step count of any single record, not a sum.
     */
    private int bestSteps;
    /**
     * Sum of every record's distance, in the records' own unit.
     */
    private float totalDistance;
    private int goalsMet;

    public AchievementInfo2(int bestSteps, float totalDistance, int goalsMet) {
        this.bestSteps = bestSteps;
        this.totalDistance = totalDistance;
        this.goalsMet = goalsMet;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public int getBestSteps() {
        return bestSteps;
    }

    public void setBestSteps(int bestSteps) {
        this.bestSteps = bestSteps;
    }

    public int getGoalsMet() {
        return goalsMet;
    }

    public void setGoalsMet(int goalsMet) {
        this.goalsMet = goalsMet;
    }


}
