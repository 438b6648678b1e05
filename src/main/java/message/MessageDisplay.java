/*
 * Builds a white TextView on a rounded background from the builder's TextStyle and adds it to the
 * activity's content frame at the builder's gravity, with a margin from the matching edge. The
 * view is removed after a fixed delay. Nothing is queued, so two messages shown close together at
 * the same gravity overlap.
 */
package message;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows a message over the activity's content for a moment, like a toast with its own look and
 * place. May be called from any thread: the view is added on the main thread, and nothing is
 * shown once the activity is finishing.
 */
public final class MessageDisplay {

    /**
     * Milliseconds a message stays before it is removed.
     */
    private static final long DURATION = 2500;

    private MessageDisplay() {
    }

    public static void show(final MessageBuilder builder) {
        builder.activity.runOnUiThread(() -> {
            // Checked inside the posted block, since the activity may start finishing between the
            // call and the main thread running it.
            if (builder.activity.isFinishing()) {
                return;
            }
            ViewGroup content = builder.activity.findViewById(android.R.id.content);
            TextView text = new TextView(builder.activity);
            text.setText(builder.message);
            text.setTextColor(0xffffffff);
            TextStyle style = builder.textStyle;
            // Horizontal padding is twice the vertical: a padding of 8 gives 16 on the left and
            // right and 8 above and below.
            text.setPadding(style.padding * 2, style.padding, style.padding * 2, style.padding);
            GradientDrawable background = new GradientDrawable();
            background.setColor(style.backgroundColor);
            background.setCornerRadius(style.cornerRadius);
            text.setBackground(background);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, builder.position.gravity);
            // Only a top gravity puts the offset in the top margin. Every other vertical gravity,
            // centre included, uses the bottom margin.
            if ((builder.position.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                params.topMargin = builder.position.offsetY;
            } else {
                params.bottomMargin = builder.position.offsetY;
            }
            content.addView(text, params);
            // The removal is posted on the text view itself, so it runs on the main thread
            // DURATION ms later.
            text.postDelayed(() -> content.removeView(text), DURATION);
        });
    }
}
