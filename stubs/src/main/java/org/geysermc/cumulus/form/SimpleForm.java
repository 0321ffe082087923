// Stand-in for Cumulus's forms, written for this project.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** A form with a title, a content text and buttons, of which the player presses one. */
public final class SimpleForm {

    public interface Response {
        /**
         * Gives only the button id; Cumulus's response also gives the clicked button.
         */
        int clickedButtonId();
    }

    private final Builder builder;

    private SimpleForm(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The player presses button id; a button the form does not have is never pressed. */
    public void press(int id) {
        if (id >= 0 && id < builder.buttons.size()) builder.handler.accept(() -> id);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(builder.title + ": " + builder.content);
        for (int i = 0; i < builder.buttons.size(); i++) text.append("\n  [").append(i).append("] ").append(builder.buttons.get(i));
        return text.toString();
    }

    public static final class Builder {

        private String title = "";
        private String content = "";
        private final List<String> buttons = new ArrayList<>();
        private Consumer<Response> handler = response -> { };

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        /**
         * Text only; Cumulus buttons can also carry an image.
         */
        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        public Builder validResultHandler(Consumer<Response> handler) {
            this.handler = handler;
            return this;
        }

        public SimpleForm build() {
            return new SimpleForm(this);
        }
    }
}
