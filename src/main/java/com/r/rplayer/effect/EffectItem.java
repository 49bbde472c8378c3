/*
 * Effect settings holder whose strength is fixed at 40.
 */
package com.r.rplayer.effect;

public class EffectItem {
    private int strength = 40;

    public int getStrength() {
        return strength;
    }
}
