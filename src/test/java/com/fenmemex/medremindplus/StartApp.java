/*
 * Launches ActivityMain under Robolectric the way the launcher does, drains the main looper, then
 * reads the live views and prints a plain-text picture of the screen. It prints the terms dialog
 * if one is showing, the toolbar title, the heading, the list's row count and visible rows, the
 * drawer header and the drawer's menu titles. It asserts nothing, so it passes whenever every view
 * it reads exists.
 */
package com.fenmemex.medremindplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command of the README (not part of the test run): launches ActivityMain as the
 * launcher would, under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, launcher).setup().get();
        // Runs work posted to the main thread during setup, so dialogs and list rows exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder("\n=== MedRemind+ : ActivityMain ===\n");
        // Null when no dialog has been created; the cast expects the support AlertDialog.
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            out.append("[dialog] ").append(((TextView) terms.findViewById(android.R.id.message)).getText())
                    .append("\n  buttons: ").append(terms.getButton(AlertDialog.BUTTON_POSITIVE).getText())
                    .append(" | ").append(terms.getButton(AlertDialog.BUTTON_NEGATIVE).getText()).append('\n');
        }
        out.append("title:   ").append(((CollapsingToolbarLayout) main.findViewById(R.id.toolbar_layout)).getTitle()).append('\n');
        out.append("heading: ").append(((TextView) main.findViewById(R.id.textViewHeading)).getText()).append('\n');
        RecyclerView list = main.findViewById(R.id.records_list);
        // The adapter count may exceed the rows printed below, which are only the children the
        // list has laid out.
        out.append("list rows: ").append(list.getAdapter().getItemCount()).append('\n');
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append("  - ").append(((TextView) row.findViewById(R.id.label)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.subtext)).getText()).append('\n');
        }
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Index 0 is the drawer's first header view; the two text views are looked up inside it.
        View header = nav.getHeaderView(0);
        out.append("drawer header: ").append(((TextView) header.findViewById(R.id.textViewName)).getText())
                .append(" / ").append(((TextView) header.findViewById(R.id.textViewDetail)).getText()).append('\n');
        Menu menu = nav.getMenu();
        out.append("drawer items:");
        // The first title gets a leading space and each later one a bar, so three items print as "
        // A | B | C".
        for (int i = 0; i < menu.size(); i++) out.append(i == 0 ? " " : " | ").append(menu.getItem(i).getTitle());
        System.out.println(out.append('\n'));
    }
}
