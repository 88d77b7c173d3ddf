/*
 * Keeps the which value from the latest dialog click for reading later through getChoice; it is 0
 * until a click arrives.
 */
package com.talderex.daily.model;

import android.content.DialogInterface;

public class DialogClickListener implements DialogInterface.OnClickListener {
    private int choice;

    public int getChoice() {
        return choice;
    }

    public void onClick(DialogInterface dialog, int which) {
        choice = which;
    }
}
