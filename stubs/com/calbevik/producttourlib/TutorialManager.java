// Small working replacement for the maker's tutorial library, which no registry serves: shows the added pages in
// order, one dialog at a time (title, text, image, the page's colour), with a button to the next page.
package com.calbevik.producttourlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TutorialManager {

    private final Activity activity;
    private final List<Object[]> pages = new ArrayList<>();

    public TutorialManager(Activity activity) {
        this.activity = activity;
    }

    public void addTutorialPage(String title, String text, int image, int color) {
        pages.add(new Object[]{title, text, image, color});
    }

    public void showTutorial() {
        showPage(0);
    }

    private void showPage(final int index) {
        if (index >= pages.size())
            return;
        Object[] page = pages.get(index);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(32, 32, 32, 32);
        layout.setBackgroundColor((Integer) page[3]);

        TextView title = new TextView(activity);
        title.setText((String) page[0]);
        title.setTextSize(22);
        title.setTextColor(Color.WHITE);
        layout.addView(title);

        ImageView image = new ImageView(activity);
        image.setImageResource((Integer) page[2]);
        layout.addView(image);

        TextView text = new TextView(activity);
        text.setText((String) page[1]);
        text.setTextColor(Color.WHITE);
        layout.addView(text);

        boolean last = index == pages.size() - 1;
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(last ? "Done" : "Next", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showPage(index + 1);
                    }
                })
                .show();
    }
}
