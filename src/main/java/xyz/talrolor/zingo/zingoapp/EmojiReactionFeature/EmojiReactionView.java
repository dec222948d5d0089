/*
 * Draws a batch of rising emoji copies per reaction, with one animator per copy. The risers list
 * is shared: each animator writes its riser's progress and invalidates, onDraw reads every riser
 * in the list, and the end listener removes it. The public sizes must be set before
 * emojiRisinginit(), since each copy's size and position come from them when it is created.
 */
package xyz.talrolor.zingo.zingoapp.EmojiReactionFeature;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import xyz.talrolor.zingo.zingoapp.R;

/**
 * Shows reactions over the broadcast: each emojiRisinginit() lets numberOfRisers copies of the
 * chosen emoji rise from the bottom edge by emojisRisingHeight, fading out on the way. The owner
 * sets the public sizes, then calls init().
 */
public class EmojiReactionView extends View {

    /**
     * Picked by clickedEmojiNumber modulo three, so 4 selects the laugh emoji.
     */
    private static final int[] EMOJIS = {R.drawable.emoji_heart, R.drawable.emoji_laugh, R.drawable.emoji_wow};

    public int myHeight;
    public int myWidth;
    public int emojisRisingHeight;
    public int numberOfRisers;
    public int panelEmojiSide;

    private int clickedEmojiNumber;
    private final List<Riser> risers = new ArrayList<>();
    private final Random random = new Random();

    public EmojiReactionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops the emojis still rising, for sizes that have just been set.
     */
    public void init() {
        risers.clear();
        invalidate();
    }

    public void setClickedEmojiNumber(int clickedEmojiNumber) {
        this.clickedEmojiNumber = clickedEmojiNumber;
    }

    public void emojiRisinginit() {
        for (int i = 0; i < numberOfRisers; i++) {
            final Riser riser = new Riser();
            // mutate() gives this copy its own drawable state, so setting one riser's alpha does
            // not fade the other copies.
            riser.emoji = getContext().getDrawable(EMOJIS[clickedEmojiNumber % EMOJIS.length]).mutate();
            // Side ranges from half to the full panel side: 60 gives 30 + 0..30, that is 30 to 60.
            riser.side = panelEmojiSide / 2 + random.nextInt(panelEmojiSide / 2 + 1);
            // The centre keeps the emoji inside the width: width 500, side 40 gives 20 + 0..459.
            // Math.max keeps nextInt's bound positive when the emoji is as wide as the view.
            riser.x = riser.side / 2 + random.nextInt(Math.max(1, myWidth - riser.side));
            risers.add(riser);

            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            // 2000–2999 ms to rise, started after 0–799 ms, so copies of one tap spread out.
            animator.setDuration(2000 + random.nextInt(1000));
            animator.setStartDelay(random.nextInt(800));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    riser.progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing at the end keeps the list to copies still animating.
                    risers.remove(riser);
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Riser riser : risers) {
            // A copy still waiting out its start delay has progress 0 and would sit fully opaque
            // at the bottom edge.
            if (riser.progress == 0f) {
                continue;
            }
            // Height 800, rise 400, progress 0.5 puts the bottom at 600.
            int bottom = (int) (myHeight - riser.progress * emojisRisingHeight);
            riser.emoji.setBounds(riser.x - riser.side / 2, bottom - riser.side, riser.x + riser.side / 2, bottom);
            // Fades linearly: at progress 0.5 alpha is 127, at 1 it is 0.
            riser.emoji.setAlpha((int) (255 * (1f - riser.progress)));
            riser.emoji.draw(canvas);
        }
    }

    private static class Riser {
        Drawable emoji;
        int side;
        int x;
        float progress;
    }
}
