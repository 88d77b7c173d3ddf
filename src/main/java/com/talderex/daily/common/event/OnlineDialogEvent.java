/*
 * Carries the title, body text and button label for a dialog as public, changeable fields.
 */
package com.talderex.daily.common.event;

public class OnlineDialogEvent implements IEvent{

    public String title;
    public String text;
    public String button;


    public OnlineDialogEvent(String title, String text, String button) {
        this.title = title;
        this.text = text;
        this.button = button;
    }

    @Override
    public String toString() {
        // Leaves out the button, so two events that differ only in their button print the same.
        return "OnlineDialogEvent{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
