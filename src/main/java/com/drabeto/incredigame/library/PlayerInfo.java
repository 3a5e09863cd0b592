/*
 * Serializable record of a player's name, email, phone, avatar URL, level, active flag and rank,
 * written through setters only; with no getters, the five package-private fields can be read only
 * from within this package.
 */
package com.drabeto.incredigame.library;

import java.io.Serializable;

public class PlayerInfo implements Serializable {
    String name;
    String email;
    String phone;
    String avatarUrl;
    int level;
    private boolean active;
    /**
     * Starts at -1 instead of Java's default 0 until setRank is called.
     */
    private int rank = -1;

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
