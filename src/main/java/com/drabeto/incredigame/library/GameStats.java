/*
 * Serializable holder of one player's rank, score, coins, gems and level, all ints that start at 0
 * and are accessed through plain getters and setters; level is private, while the other four are
 * protected and so also reachable from subclasses and this package.
 */
package com.drabeto.incredigame.library;

import java.io.Serializable;

public class GameStats implements Serializable {
    protected int rank;
    protected int score;
    protected int coins;
    protected int gems;
    private int level;

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
