package com.game.util;

/**
 * A coin grant the native game asks for.
 */
public class GameData {
    public int type;
    public int auto_Manual;
    public int location;
}
