/*
 * Holds the fixed chat strings used by the command, with § colour codes.
 */
package de.calbera.messageoftheday.utils;

public class Messages {

    //Bungeecord Messages
    public String getPREFIX() {
        return PREFIX;
    }
    public String getNO_PERMISSIONS() {
        return NO_PERMISSIONS;
    }
    public String getNEED_PLAYER() {
        return NEED_PLAYER;
    }

    private String PREFIX = "§8[§e§lMotd§8] §7";
    /**
     * Declared after PREFIX, so this initializer sees PREFIX's assigned value.
     */
    private String NO_PERMISSIONS = PREFIX + "§cYou don't have the permission to use this command";
    private String NEED_PLAYER;

}
