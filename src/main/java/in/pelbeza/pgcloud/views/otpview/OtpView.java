/*
 * Draws a row of square boxes with one digit centred in each, using the same text the EditText
 * edits. The constructor fixes the box count and input rules. onMeasure asks for default box
 * sizes, and onDraw fits the boxes into whatever size the view was given.
 */
package in.pelbeza.pgcloud.views.otpview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Numeric input that draws one box per digit instead of a plain text line. The number of boxes
 * comes from android:maxLength in the layout, 6 when it is not set; input is limited to it.
 */
public class OtpView extends AppCompatEditText {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final int DEFAULT_ITEM_COUNT = 6;
    private static final int BOX_SIZE_DP = 48;
    private static final int SPACING_DP = 8;

    private final int itemCount;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF boxRect = new RectF();

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs must not be null here; the count is read straight from the layout's attributes.
        this.itemCount = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", DEFAULT_ITEM_COUNT);
        // Replaces any filters from the layout with a length limit equal to the box count.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.itemCount)});
        this.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.setCursorVisible(false);
        // Removing the background drops the usual underline, so only the boxes show.
        this.setBackground(null);
        this.boxPaint.setStyle(Paint.Style.STROKE);
        this.boxPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Number of digit boxes, which is also the length a complete code has.
     */
    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * Without an exact size the view asks for 48dp boxes 8dp apart.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int box = (int) (BOX_SIZE_DP * density);
        int spacing = (int) (SPACING_DP * density);
        // At density 2 with six boxes: 6 * 96 + 5 * 16 = 656 px wide and 96 px high, plus padding.
        int width = this.itemCount * box + (this.itemCount - 1) * spacing + getPaddingLeft() + getPaddingRight();
        int height = box + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps this request within what the parent allows.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the EditText's own text line is not drawn; only these
        // boxes and digits are.
        float spacing = SPACING_DP * getResources().getDisplayMetrics().density;
        float available = getWidth() - getPaddingLeft() - getPaddingRight() - spacing * (this.itemCount - 1);
        // Boxes are square, so each side is the smaller of the width share and the inner height.
        float boxWidth = Math.min(available / this.itemCount, getHeight() - getPaddingTop() - getPaddingBottom());
        float top = getPaddingTop();
        float left = getPaddingLeft();
        CharSequence text = getText() == null ? "" : getText();
        Paint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.boxPaint.setColor(getCurrentTextColor());
        // Centres the digits vertically in the box; ascent is negative, so subtracting half of
        // descent + ascent moves the baseline below the middle.
        float textBaseline = top + boxWidth / 2 - (textPaint.descent() + textPaint.ascent()) / 2;

        for (int i = 0; i < this.itemCount; i++) {
            float boxLeft = left + i * (boxWidth + spacing);
            this.boxRect.set(boxLeft, top, boxLeft + boxWidth, top + boxWidth);
            canvas.drawRoundRect(this.boxRect, boxWidth / 8, boxWidth / 8, this.boxPaint);
            // Boxes past the text's length stay empty.
            if (i < text.length()) {
                canvas.drawText(text, i, i + 1, this.boxRect.centerX(), textBaseline, textPaint);
            }
        }
    }
}
