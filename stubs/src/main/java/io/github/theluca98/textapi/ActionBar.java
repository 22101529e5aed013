package io.github.theluca98.textapi;

import org.bukkit.entity.Player;

/**
 * Stand-in for TextAPI's ActionBar: the text above a player's hotbar, which the stand-in server
 * prints as "[NAME action bar] text".
 */
public class ActionBar {

    private final String text;

    public ActionBar(String text) {
        this.text = text;
    }

    public void send(Player player) {
        player.show(" action bar", text);
    }
}
