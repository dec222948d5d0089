/*
 * Builds MainActivity at a fixed 480x800 mdpi size with native graphics and reports it three ways:
 * one line for each visible view that has an id or text, one line for each screen it started, and
 * a PNG of the window. The decor view is measured and laid out explicitly first, because print
 * skips views with no visible area and the bitmap is drawn at those bounds.
 */
package xyz.talrolor.zingo.zingoapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import xyz.talrolor.zingo.zingoapp.HomeScreen.MainActivity;

/**
 * The start: runs the launcher screen as a new install would (the stand-in's signed-in account,
 * an empty backend), prints what it shows and the screens it opens, and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        View screen = activity.getWindow().getDecorView();
        // At mdpi 1 dp is 1 px, so exact 480x800 px specs match the w480dp-h800dp qualifiers.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        print(screen);
        Intent intent;
        // Drains every started intent; an implicit intent has no component, so it is printed by
        // its action.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("opens " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction()));
        }

        // Draws the laid-out window into an ARGB_8888 bitmap of the same size. The file is written
        // to target/start.png, relative to the working directory, and try-with-resources closes
        // the stream even on an exception.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Each view on screen that has an id or a text, in drawing order: id "text" ("-" for no id). */
    private static void print(View view) {
        // A hidden view, or one with no area on screen, is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids made at run time have no resource entry and throw NotFoundException, so such a
            // view is treated as having no id.
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = "";
            }
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Example: a TextView with id x showing Hi prints x "Hi"; the same text with no id prints
        // - "Hi"; a view with an id but no text prints just the id.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println((id.isEmpty() ? "-" : id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
