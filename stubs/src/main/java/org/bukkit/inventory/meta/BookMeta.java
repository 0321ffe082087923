// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

public class BookMeta extends ItemMeta {

    private String title;
    private String author;
    private List<BaseComponent[]> pages = new ArrayList<>();

    public boolean hasTitle() {
        return title != null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {
        public void setPages(List<BaseComponent[]> pages) {
            BookMeta.this.pages = new ArrayList<>(pages);
        }
    }

    /** The title, the author, then each page as plain text with the command of each click. */
    @Override
    public String toString() {
        // Bukkit's meta prints serialized fields instead; the tests match on this layout.
        StringBuilder text = new StringBuilder(super.toString() + " " + title + " by " + author);
        for (BaseComponent[] page : pages) {
            text.append("\n  page: ").append(BaseComponent.toPlainText(page).replace('\n', ' '));
            for (BaseComponent part : page) {
                if (part.getClickEvent() != null) text.append(" -> ").append(part.getClickEvent().getValue());
            }
        }
        return text.toString();
    }
}
