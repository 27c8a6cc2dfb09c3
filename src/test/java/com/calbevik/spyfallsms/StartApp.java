/*
 * Draws what Robolectric renders for MenuActivity into one ARGB_8888 bitmap: first the activity
 * window's decor view, then the latest dialog's decor view on top and centred, since a dialog
 * lives in its own window. printTexts then walks both view trees recursively and prints the text
 * of each shown, non-empty TextView.
 */
package com.calbevik.spyfallsms;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbevik.spyfallsms.activity.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app on its host, Robolectric: MenuActivity as the launcher starts it. Writes the screen to
 * target/start.png and prints the texts it shows. Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // visible() attaches and lays out the window, so the decor view has a nonzero size; a zero
        // width or height would make createBitmap throw.
        Activity activity = Robolectric.buildActivity(MenuActivity.class).setup().visible().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (ShadowDialog.getLatestDialog() != null) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // For a 480x800 screen and a 400x300 dialog, the canvas shifts by 40 and 250 before
            // the dialog is drawn.
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
        printTexts(screen);
        if (ShadowDialog.getLatestDialog() != null)
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // isShown() also needs every ancestor to be visible, so texts inside hidden containers are
        // skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
