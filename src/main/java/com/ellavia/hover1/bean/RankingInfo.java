/*
 * Carries one user's leaderboard entry as plain string fields. They are set and read through
 * accessors, with no parsing or checks.
 */
package com.ellavia.hover1.bean;

/**
 * 排行榜数据
 */
public class RankingInfo {

    public static class RankingBean {
        /**
         * uid can be set but has no getter, so nothing here reads it back.
         */
        private String uid;
        private String totalMileage;
        private String topSpeed;
        private String portraitUrl;
        private String nickName;
        /**
         * The rank is text like the other values and is not parsed here.
         */
        private String ranking;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTotalMileage() {
            return totalMileage;
        }

        public void setTotalMileage(String totalMileage) {
            this.totalMileage = totalMileage;
        }

        public String getTopSpeed() {
            return topSpeed;
        }

        public void setTopSpeed(String topSpeed) {
            this.topSpeed = topSpeed;
        }

        public String getPortraitUrl() {
            return portraitUrl;
        }

        public void setPortraitUrl(String portraitUrl) {
            this.portraitUrl = portraitUrl;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getRanking() {
            return ranking;
        }

        public void setRanking(String ranking) {
            this.ranking = ranking;
        }
    }
}
