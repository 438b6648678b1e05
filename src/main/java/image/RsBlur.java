/*
 * blur copies the bitmap into a RenderScript allocation and runs the blur intrinsic into a second
 * allocation of the same type. It then copies that into a fresh bitmap of the source's size and
 * config, leaving the source as it was.
 */
package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur through RenderScript's intrinsic; radius 1 to 25. Returns a new bitmap.
 */
public class RsBlur {

    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        // Each call builds its own RenderScript context, which is released in finally even when
        // the blur throws.
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setRadius(radius);
            script.setInput(input);
            script.forEach(output);
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            output.copyTo(result);
            script.destroy();
            input.destroy();
            output.destroy();
            return result;
        } finally {
            rs.destroy();
        }
    }
}
